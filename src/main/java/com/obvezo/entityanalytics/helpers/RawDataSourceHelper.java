package com.obvezo.entityanalytics.helpers;

import com.obvezo.entityanalytics.config.RawDatasource;
import com.obvezo.entityanalytics.config.Repository;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@Copyright("\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Products: Modeler Common\r\n\r\n" + "© Copyright Northwind Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, " + "duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Northwind Corp.\r\n\r\n")
public class RawDataSourceHelper {

	private static final String TAG_UMF_EXPORT = "UMF_EXPORT";
	private static final String TAG_EXPORT_TYPE = "EXPORT_TYPE";
	private static final String TAG_RESULTS = "RESULTS";
	private static final String TAG_DSRC_COUNT = "DSRC_COUNT";
	private static final String TAG_COUNT = "COUNT";

	/**
	 * Generate the XML-based request for acquiring all raw data sources
	 * 
	 * @return THe XML-based request for acquiring all raw data sources.
	 */
	public static String genGetAllRequest() {
		// The response to this request is read by parseGetAllResponse.
		return "<G2_CONFIG><GET_DSRC><ALL/></GET_DSRC></G2_CONFIG>";
	}

	/**
	 * Parse the response XML string and acquire all the raw data sources defined
	 * on the repository.
	 * 
	 * @param xml
	 *        XML-based response
	 * @return A list of raw data sources
	 */
	public static List<RawDatasource> parseGetAllResponse(Repository repository, String xml) {
		try {
			Document doc = StringUtils.stringToDom(xml);
			// The response lists data sources as ADD_DSRC elements, not DSRC elements.
			return parseAddRawDatasources(doc.getDocumentElement());

		} catch (ParserConfigurationException e) {
			// Any parse failure is printed and ends in a null return. Callers can tell failure
			// (null) apart from a response with no data sources (empty list).
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A raw data source is defined by G2 as "SEARCH" is reserved for the results
	 * returned from G2 engine.
	 * 
	 * @param rawDataSourceName
	 *        raw data source name
	 * @return true if the raw data source is reserved
	 */
	public static boolean isReservedRawDataSourceName(String rawDataSourceName) {
		// The match is case-sensitive, and the name must not be null.
		return rawDataSourceName.equals("SEARCH");
	}

	public static boolean isExternalRawDataSource(RawDatasource rawDatasource) {
		return !isReservedRawDataSourceName(rawDatasource.getName());
	}

	/**
	 * Parse a list of RawDataSource from the <tt>DSRC</tt> children of a XML DOM Element.
	 * 
	 * @param element
	 *        XML DOM Element containing the raw data sources.
	 * @return a list of parsed RawDataSource.
	 */
	public static List<RawDatasource> parseRawDataSources(Element element) {
		List<RawDatasource> result = new ArrayList<RawDatasource>();
		// Matches DSRC elements at any depth, not only direct children.
		NodeList children = element.getElementsByTagName("DSRC");
		int n = children.getLength();
		for (int i = 0; i < n; i++) {
			Element child = (Element) children.item(i);
			RawDatasource rawDatasource = new RawDatasource();
			// Malformed entries (null) and the reserved SEARCH source are both dropped from the
			// result.
			rawDatasource = parseRawDataSource(rawDatasource, child);
			if (rawDatasource != null && isExternalRawDataSource(rawDatasource)) {
				result.add(rawDatasource);
			}
		}
		return result;
	}

	/**
	 * Parse a list of RawDataSource from the <tt>ADD_DSRC</tt> children of a XML DOM Element.
	 * 
	 * @param element
	 *        XML DOM Element containing the raw data sources.
	 * @return a list of parsed RawDataSource.
	 */
	public static List<RawDatasource> parseAddRawDatasources(Element element) {
		List<RawDatasource> result = new ArrayList<RawDatasource>();
		// Matches ADD_DSRC elements at any depth, not only direct children.
		NodeList children = element.getElementsByTagName("ADD_DSRC");
		int n = children.getLength();
		for (int i = 0; i < n; i++) {
			Element child = (Element) children.item(i);
			RawDatasource rawDatasource = new RawDatasource();
			rawDatasource = parseRawDataSource(rawDatasource, child);
			if (rawDatasource != null && isExternalRawDataSource(rawDatasource)) {
				result.add(rawDatasource);
			}
		}
		return result;
	}

	/**
	 * Parse a RawDataSource from a XML DOM Element.
	 * 
	 * @param dsrc_elem
	 *        XML DOM Element representing a RawDataSource
	 * @return The parsed RawDataSource.
	 */
	public static RawDatasource parseRawDataSource(RawDatasource rawDatasource, Element dsrc_elem) {
		// Exactly one DSRC_CODE is required, searched at any depth. Zero or several rejects the
		// whole entry.
		NodeList codes = dsrc_elem.getElementsByTagName("DSRC_CODE");
		if (codes.getLength() != 1)
			return null;
		// The name is set before the later checks. If a later check rejects the entry, the
		// caller's object is left partly filled even though null is returned.
		rawDatasource.setName(codes.item(0).getTextContent());

		// The description is optional, but more than one rejects the entry.
		NodeList descs = dsrc_elem.getElementsByTagName("DSRC_DESC");
		if (descs.getLength() > 1)
			return null;
		else if (descs.getLength() == 1)
			rawDatasource.setDesctiption(descs.item(0).getTextContent());

		// The reliability is optional, but more than one rejects the entry. Non-numeric text
		// throws NumberFormatException, which the callers in this class do not catch.
		NodeList relies = dsrc_elem.getElementsByTagName("DSRC_RELY");
		if (relies.getLength() > 1)
			return null;
		else if (relies.getLength() == 1)
			rawDatasource.setReliability(Integer.parseInt(relies.item(0).getTextContent()));
		return rawDatasource;
	}

	/**
	 * Parse an XML Document represented by an XML string and extract the record
	 * counts of every predefined raw data source.
	 * <p/>
	 * The record count of every predefined raw data source will be set to the
	 * corresponding RawDatasource object.
	 * 
	 * @param xml
	 *        The well-formatted XML string.
	 */
	public static void parseRecordCount(List<RawDatasource> datasources, String xml) {
		// On a parse failure the error is printed and the data sources are left unchanged.
		try {
			Document doc = StringUtils.stringToDom(xml);
			Element root = doc.getDocumentElement();
			parseRecordCount(datasources, root);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Extract the record counts of every predefined raw data source.
	 * <p/>
	 * The record count of every predefined raw data source will be set to the
	 * corresponding RawDatasource object.
	 * 
	 * @param results
	 *        The root results XML DOM Element.
	 */
	public static void parseRecordCount(List<RawDatasource> datasources, Element results) {
		// A DSRC_COUNT is skipped if it lacks exactly one DSRC_CODE, names an unknown source, or
		// lacks exactly one COUNT.
		NodeList dsrc_counts = results.getElementsByTagName(TAG_DSRC_COUNT);
		for (int i = 0; i < dsrc_counts.getLength(); i++) {
			Element dsrc_count = (Element) dsrc_counts.item(i);
			NodeList dsrc_codes = dsrc_count.getElementsByTagName("DSRC_CODE");
			if (dsrc_codes.getLength() == 1) {
				String dsrc_code = dsrc_codes.item(0).getTextContent();
				RawDatasource rawDatasource = null;
				// This is a linear search by exact name. The first match wins.
				for (RawDatasource rawDS : datasources) {
					if (rawDS.getName().equals(dsrc_code)) {
						rawDatasource = rawDS;
						break;
					}
				}

				if (rawDatasource != null) {
					NodeList counts = dsrc_count.getElementsByTagName(TAG_COUNT);
					if (counts.getLength() == 1) {
						// Non-numeric COUNT text throws NumberFormatException, which is not caught
						// in either overload.
						rawDatasource.setRecordCount(Integer.parseInt(counts.item(0).getTextContent()));
					}
				}
			}
		}
	}
}
