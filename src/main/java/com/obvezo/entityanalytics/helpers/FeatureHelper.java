/*
 * Converts feature definitions between DOM XML and Feature/FeatureElement objects, and compares
 * and names them. Reading starts in parseFeatures(String), which turns the text into a DOM and
 * collects FEAT elements; parseAddFeatures does the same for ADD_FEAT. Both hand each element to
 * parseFeatureAttributes, which fills a fresh Feature or returns null when a required tag is
 * missing or repeated. Writing goes through addAddFeatures and generateAddFeature, which choose
 * between a simplified writer that skips values equal to the Feature/FeatureElement defaults and a
 * full writer that emits every tag. Both writers share one rule that decides CFUNC_CODE and each
 * FBOM's CFUNC_BOM; the remaining helpers map type text to StorageType, look up and compare
 * features, and build or split "feature.element" names.
 */
package com.obvezo.entityanalytics.helpers;

import com.obvezo.entityanalytics.config.Feature;
import com.obvezo.entityanalytics.config.FeatureElement;
import com.obvezo.entityanalytics.config.Repository;
import com.obvezo.entityanalytics.helpers.requests.G2Tags;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.StringUtils;
import com.obvezo.framework.common.data.StorageType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@Copyright(
"\r\n" + 
"\r\n" + 
"Licensed Materials - Property of Example Corp\r\n" + 
"\r\n" + 
"Example Analytics Products: Modeler Common\r\n" + 
"\r\n" + 
"© Copyright Example Corp. 2011, 2013\r\n" + 
"\r\n" + 
"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" + 
"Schedule Contract with Example Corp.\r\n" + 
"\r\n"
)

/**
 * 
 * The class is a helper class to parse and generate XML for features.
 */

public class FeatureHelper {
	
	/**
	 * Type names used by parseDataType: DATE_TYPE must match exactly, while the other three are
	 * found by substring.
	 */
	public static final String STRING_TYPE = "string";
	public static final String INTEGER_TYPE = "integer";
	public static final String REAL_TYPE = "real";
	public static final String DATE_TYPE = "date";
	
	/**
	 * @param repository not used
	 * @param xmlString the XML holding FEAT nodes
	 * @return a list of features, or null if the XML cannot be parsed
	 */
	public static List<Feature> parseFeatures(Repository repository, String xmlString) {
		
		// Parse failures are printed and swallowed, so a caller gets null for unreadable XML and
		// an empty list for valid XML with no FEAT tags.
		try {
			Document doc = StringUtils.stringToDom(xmlString);
			Element root = doc.getDocumentElement();
		
			// getElementsByTagName searches all descendants, so FEAT elements at any depth below
			// the root are collected, in document order.
			return parseFeatures(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
		
	}
	
	/**
	 * Each feature becomes one ADD_FEAT child of root, in list order, always with isNew false;
	 * features must not be null.
	 */
	public static void addAddFeatures(Document doc, Element root, List<Feature> features, boolean simplified) {
		
		for( Feature feature : features ){
			Element add_feat = generateAddFeature(doc, feature, simplified, false);
			root.appendChild(add_feat);
		}
	}
	
	/**
	 * The new element is returned unattached; the caller must append it, as addAddFeatures does.
	 */
	public static Element generateAddFeature(Document doc, Feature feature, boolean simplified, boolean isNew) {
		Element add_feat = doc.createElement( "ADD_FEAT" );
		if( simplified )
			generateSimplifiedFeatureAttributes(doc, add_feat, feature, isNew);
		else
			generateFeatureAttributes(doc, add_feat, feature, isNew);
		return add_feat;
	}
	
	/**
	 * This method generates the attributes of a feature,
	 * leaving out those that hold their default values.
	 */
	public static void generateSimplifiedFeatureAttributes(Document doc, Element feature_node, Feature feature, boolean isNew) {
		
		// FTYPE_CODE is written unconditionally, even in the simplified form, because it names the
		// feature.
		Element code_node = doc.createElement("FTYPE_CODE");
		code_node.setTextContent(feature.getName());
		feature_node.appendChild(code_node);
		
		String featureName = feature.getName();
		String desc = feature.getDescription();
		// Omitted when null or equal to the name, e.g. name "PHONE" with description "PHONE"
		// writes no FTYPE_DESC.
		if( desc != null && !desc.equals(featureName))
		{
			Element desc_node = doc.createElement("FTYPE_DESC");
			desc_node.setTextContent(desc);
			feature_node.appendChild(desc_node);
		}
		
		String cls = feature.getClassName();
		// String values are compared with equals against the Feature defaults; the boolean and
		// frequency checks below use != instead, and the enum comparison by reference is exact for
		// enum constants.
		if( cls != null && !cls.equals(Feature.defaultFclassCode) ){
			Element cls_node = doc.createElement("FCLASS_CODE");
			cls_node.setTextContent(cls);
			feature_node.appendChild(cls_node);
		}
		
		G2Tags.Frequency freq = feature.getFrequency();
		if( freq != Feature.defaultFtypeFreq ){
			Element freq_node = doc.createElement("FTYPE_FREQ");
			String freqString = G2Tags.getFrequencyString(freq);
			freq_node.setTextContent(freqString);
			feature_node.appendChild(freq_node);
		}
		
		boolean excl = feature.getExclusivity();
		// Each yes/no flag below is written only when it differs from its Feature default, using
		// the text from G2Tags.getYesNoValue.
		if( excl != Feature.defaultFtypeExcl )
		{
			Element excl_node = doc.createElement("FTYPE_EXCL");
			excl_node.setTextContent(G2Tags.getYesNoValue(excl));
			feature_node.appendChild(excl_node);
		}
		
		boolean stab = feature.getStability();
		if( stab != Feature.defaultFtypeStab )
		{
			Element stab_node = doc.createElement("FTYPE_STAB");
			stab_node.setTextContent(G2Tags.getYesNoValue(stab));
			feature_node.appendChild(stab_node);
		}
		
		boolean pesi = feature.getPesisitHistory();
		if( pesi != Feature.defaultPesistHistory )
		{
			Element pesi_node = doc.createElement("PERSIST_HISTORY");
			pesi_node.setTextContent(G2Tags.getYesNoValue(pesi));
			feature_node.appendChild(pesi_node);
		}
		
		boolean anon = feature.getAnonymize();
		if( anon != Feature.defaultFtypeAnon )
		{
			Element anon_node = doc.createElement("ANONYMIZE");
			anon_node.setTextContent(G2Tags.getYesNoValue(anon));
			feature_node.appendChild(anon_node);
		}
		
		boolean derived = feature.isDerived();
		if( derived != Feature.defaultDerived )
		{
			Element derived_node = doc.createElement("DERIVED");
			derived_node.setTextContent(G2Tags.getYesNoValue(derived));
			feature_node.appendChild(derived_node);
		}
		
		String sfcode = feature.getStandardlizationFunction();
		if( sfcode != null && !sfcode.equals(Feature.defaultSfuncCode)){
			Element sfcode_node = doc.createElement("SFUNC_CODE");
			sfcode_node.setTextContent(sfcode);
			feature_node.appendChild(sfcode_node);
		}
		
		String efcode = feature.getExpressionFunction();
		if( efcode != null && !efcode.equals(Feature.defaultEfuncCode)){
			Element efcode_node = doc.createElement("EFUNC_CODE");
			efcode_node.setTextContent(efcode);
			feature_node.appendChild(efcode_node);
		}
		
		
		/** 
		 * compare func code
		 * follow the rules as below
		 * when Freq is many and Excl and Stab are both false
		 *          then empty Cfunc_Code and all CFUNC_BOM set to No
		 * under all other conditions
		 *          if Cfun_code is null or empty string 
		 *              	use EXACT_COMP
		 *                  set all CFUNC_BOM to Yes
		 *          if Cfun_code is not null or empty string 
		 *              	use Cfunc_code as-is 
		 *                  set each CFUNC_BOM from the element
		 * 
		 */
		String cfcode = feature.getComparisonFunction();
		// Unlike the other optional tags, CFUNC_CODE is always written, because its final value
		// also decides every CFUNC_BOM below.
		Element cfcode_node = doc.createElement("CFUNC_CODE");
		boolean forceCfuncBomToYes = false;
		// A missing or empty comparison function falls back to EXACT_COMP, and every element is
		// then marked as part of the comparison.
		if( cfcode == null || cfcode.length() == 0 ){
			cfcode = "EXACT_COMP";
			forceCfuncBomToYes = true;
		}
		
		//  if Freq is many and Excl and Stab are both false
		if(freq == G2Tags.Frequency.MANY && excl == false && stab == false){
			cfcode = "";
			forceCfuncBomToYes = false;
		}
		
		cfcode_node.setTextContent(cfcode);
		feature_node.appendChild(cfcode_node);
		
		List<FeatureElement> elements = feature.getElements();
		// A null element list writes no FBOM children; an empty list behaves the same.
		if( elements != null ) {
			for( FeatureElement element : elements ){
				Element fbom_node = doc.createElement("FBOM");
				
				Element order_node = doc.createElement("EXEC_ORDER");
				// The execution order is written as plain decimal text, which
				// parseFeatureAttributes reads back with Integer.parseInt.
				order_node.setTextContent(Integer.valueOf(element.getExecuteOrder()).toString());
				fbom_node.appendChild(order_node);
				
				String elementName = element.getName();
				Element felem_code_node = doc.createElement("FELEM_CODE");
				felem_code_node.setTextContent(element.getName());
				fbom_node.appendChild(felem_code_node);
				
				String felem_desc = element.getDescription();
				if( felem_desc != null && !felem_desc.equals(elementName)){
					Element felem_desc_node = doc.createElement("FELEM_DESC");
					felem_desc_node.setTextContent(felem_desc);
					fbom_node.appendChild(felem_desc_node);
				}
				
				String felem_type = element.getDataType();
				// DATA_TYPE is left out when null or equal to FeatureElement.defaultDataType.
				if( felem_type != null && !felem_type.equals(FeatureElement.defaultDataType)){
					Element felem_type_node = doc.createElement("DATA_TYPE");
					felem_type_node.setTextContent(felem_type);
					fbom_node.appendChild(felem_type_node);
				}
				
				boolean felem_disp = element.getDisplay();
				if( felem_disp != FeatureElement.defaultDisplay){
					Element felem_disp_node = doc.createElement("DISPLAY");
					felem_disp_node.setTextContent(G2Tags.getYesNoValue(felem_disp));
					fbom_node.appendChild(felem_disp_node);
				}
				
				boolean felem_efunc = element.getEFunBom();
				if( felem_efunc != FeatureElement.defaultEfuncBom ){
					Element felem_efunc_node = doc.createElement("EFUNC_BOM");
					felem_efunc_node.setTextContent(G2Tags.getYesNoValue(felem_efunc));
					fbom_node.appendChild(felem_efunc_node);
				}
				
				// CFUNC_BOM is always written with one of three outcomes: false when cfcode ended
				// empty, true when the fallback forced it, otherwise the element's own flag.
				Element felem_cfunc_node = doc.createElement("CFUNC_BOM");
				// cfcode cannot be null here, because the null case was replaced above.
				if( cfcode.length() > 0 ){
					boolean felem_cfunc = element.getCFunBom();
					felem_cfunc_node.setTextContent(forceCfuncBomToYes?G2Tags.getYesNoValue(true):G2Tags.getYesNoValue(felem_cfunc));
				} else{
					felem_cfunc_node.setTextContent(G2Tags.getYesNoValue(false));
				}
				fbom_node.appendChild(felem_cfunc_node);
				
				feature_node.appendChild(fbom_node);
			}
		}
	}
	
	/**
	 * This method generates all attributes of a feature,
	 * writing empty text for missing string values.
	 */
	public static void generateFeatureAttributes(Document doc, Element feature_node, Feature feature, boolean isNew) {
		
		// The full writer emits every feature tag; a missing string becomes an empty tag, so the
		// tag set stays fixed and each shared tag occurs once, as parseFeatureAttributes demands.
		Element code_node = doc.createElement("FTYPE_CODE");
		code_node.setTextContent(feature.getName());
		feature_node.appendChild(code_node);
		
		String desc = feature.getDescription();
		if( desc != null && desc.length() != 0)
		{
			Element desc_node = doc.createElement("FTYPE_DESC");
			desc_node.setTextContent(desc);
			feature_node.appendChild(desc_node);
		} else {
			Element desc_node = doc.createElement("FTYPE_DESC");
			desc_node.setTextContent("");
			feature_node.appendChild(desc_node);
		}
		
		String cls = feature.getClassName();
		if( cls != null && cls.length() != 0){
			Element cls_node = doc.createElement("FCLASS_CODE");
			cls_node.setTextContent(cls);
			feature_node.appendChild(cls_node);
		} else {
			Element cls_node = doc.createElement("FCLASS_CODE");
			cls_node.setTextContent("");
			feature_node.appendChild(cls_node);
		}
		
		// Frequency is written whatever its value, through G2Tags.getFrequencyString, with no
		// default filtering.
		G2Tags.Frequency freq = feature.getFrequency();
		Element freq_node = doc.createElement("FTYPE_FREQ");
		String freqString = G2Tags.getFrequencyString(freq);
		freq_node.setTextContent(freqString);
		feature_node.appendChild(freq_node);
		
		
		// Unlike the simplified writer, each flag is written even when it equals its default.
		boolean excl = feature.getExclusivity();
		Element excl_node = doc.createElement("FTYPE_EXCL");
		excl_node.setTextContent(G2Tags.getYesNoValue(excl));
		feature_node.appendChild(excl_node);
		
		boolean stab = feature.getStability();
		Element stab_node = doc.createElement("FTYPE_STAB");
		stab_node.setTextContent(G2Tags.getYesNoValue(stab));
		feature_node.appendChild(stab_node);
		
		boolean pesi = feature.getPesisitHistory();
		Element pesi_node = doc.createElement("PERSIST_HISTORY");
		pesi_node.setTextContent(G2Tags.getYesNoValue(pesi));
		feature_node.appendChild(pesi_node);
		
		boolean anon = feature.getAnonymize();
		Element anon_node = doc.createElement("ANONYMIZE");
		anon_node.setTextContent(G2Tags.getYesNoValue(anon));
		feature_node.appendChild(anon_node);
		
		
		boolean derived = feature.isDerived();
		Element derived_node = doc.createElement("DERIVED");
		derived_node.setTextContent(G2Tags.getYesNoValue(derived));
		feature_node.appendChild(derived_node);
		
		
		String sfcode = feature.getStandardlizationFunction();
		if( sfcode != null && sfcode.length() != 0){
			Element sfcode_node = doc.createElement("SFUNC_CODE");
			sfcode_node.setTextContent(sfcode);
			feature_node.appendChild(sfcode_node);
		} else {
			Element sfcode_node = doc.createElement("SFUNC_CODE");
			sfcode_node.setTextContent("");
			feature_node.appendChild(sfcode_node);
		}
		
		String efcode = feature.getExpressionFunction();
		if( efcode != null && efcode.length() != 0){
			Element efcode_node = doc.createElement("EFUNC_CODE");
			efcode_node.setTextContent(efcode);
			feature_node.appendChild(efcode_node);
		} else {
			Element efcode_node = doc.createElement("EFUNC_CODE");
			efcode_node.setTextContent("");
			feature_node.appendChild(efcode_node);
		}
		
		/** 
		 * compare func code
		 * follow the rules as below
		 * when Freq is many and Excl and Stab are both false
		 *          then empty Cfunc_Code and all CFUNC_BOM set to No
		 * under all other conditions
		 *          if Cfun_code is null or empty string 
		 *              	use EXACT_COMP
		 *                  set all CFUNC_BOM to Yes
		 *          if Cfun_code is not null or empty string 
		 *              	use Cfunc_code as-is 
		 *                  set each CFUNC_BOM from the element
		 * 
		 */
		String cfcode = feature.getComparisonFunction();
		
		Element cfcode_node = doc.createElement("CFUNC_CODE");
		
		boolean forceCfuncBomToYes = false;
		// Same comparison-function rule as in the simplified writer; both copies must stay in step
		// or the two outputs will disagree.
		if( cfcode == null || cfcode.length() == 0 ){
			cfcode = "EXACT_COMP";
			forceCfuncBomToYes = true;
		}
		
		//  if Freq is many and Excl and Stab are both false
		if(freq == G2Tags.Frequency.MANY && excl == false && stab == false){
			cfcode = "";
			forceCfuncBomToYes = false;
		}
		
		cfcode_node.setTextContent(cfcode);
		feature_node.appendChild(cfcode_node);
		
		List<FeatureElement> elements = feature.getElements();
		if( elements != null ) {
			for( FeatureElement element : elements ){
				// Each element gets its own FBOM with every element tag, in the same order as the
				// simplified writer.
				Element fbom_node = doc.createElement("FBOM");
				
				Element order_node = doc.createElement("EXEC_ORDER");
				order_node.setTextContent(Integer.valueOf(element.getExecuteOrder()).toString());
				fbom_node.appendChild(order_node);
				
				Element felem_code_node = doc.createElement("FELEM_CODE");
				felem_code_node.setTextContent(element.getName());
				fbom_node.appendChild(felem_code_node);
				
				String felem_desc = element.getDescription();
				// A null or empty description is written as an empty FELEM_DESC rather than left
				// out.
				if( felem_desc != null && felem_desc.length() != 0){
					Element felem_desc_node = doc.createElement("FELEM_DESC");
					felem_desc_node.setTextContent(felem_desc);
					fbom_node.appendChild(felem_desc_node);
				} else {
					Element felem_desc_node = doc.createElement("FELEM_DESC");
					felem_desc_node.setTextContent("");
					fbom_node.appendChild(felem_desc_node);
				}
				
				String felem_type = element.getDataType();
				if( felem_type != null && felem_type.length() != 0){
					Element felem_type_node = doc.createElement("DATA_TYPE");
					felem_type_node.setTextContent(felem_type);
					fbom_node.appendChild(felem_type_node);
				} else {
					Element felem_type_node = doc.createElement("DATA_TYPE");
					felem_type_node.setTextContent("");
					fbom_node.appendChild(felem_type_node);
				}
				
				boolean felem_disp = element.getDisplay();
				Element felem_disp_node = doc.createElement("DISPLAY");
				felem_disp_node.setTextContent(G2Tags.getYesNoValue(felem_disp));
				fbom_node.appendChild(felem_disp_node);
				
				boolean felem_efunc = element.getEFunBom();
				Element felem_efunc_node = doc.createElement("EFUNC_BOM");
				felem_efunc_node.setTextContent(G2Tags.getYesNoValue(felem_efunc));
				fbom_node.appendChild(felem_efunc_node);
				
				Element felem_cfunc_node = doc.createElement("CFUNC_BOM");
				// Same three-way choice as the simplified writer: empty code gives false, a forced
				// fallback gives true, otherwise the element's flag is used.
				if( cfcode.length() > 0 ){
					boolean felem_cfunc = element.getCFunBom();
					felem_cfunc_node.setTextContent(forceCfuncBomToYes?G2Tags.getYesNoValue(true):G2Tags.getYesNoValue(felem_cfunc));
				} else{
					felem_cfunc_node.setTextContent(G2Tags.getYesNoValue(false));
				}
				fbom_node.appendChild(felem_cfunc_node);
				
				feature_node.appendChild(fbom_node);
			}
		}
	}

	/**
	 * @param repositoryElement the element holding ADD_FEAT nodes
	 * @return a list of features
	 */
	public static List<Feature> parseAddFeatures(Element repositoryElement) {
		
		// Features whose tags fail the checks in parseFeatureAttributes are dropped silently, so
		// the list may be shorter than the number of ADD_FEAT tags.
		List<Feature> features = new ArrayList<Feature>();
				
		NodeList children = repositoryElement.getElementsByTagName("ADD_FEAT");
		int n = children.getLength();
		
		for( int i = 0; i < n; i++){
			// The cast is safe because getElementsByTagName returns only element nodes.
			Element feat = (Element) children.item(i);
		
			Feature feature = new Feature();
			feature = parseFeatureAttributes(feat,feature);
			if(feature != null)
				features.add(feature);
		}
		
		return(features);
	}
	
	public static List<Feature> parseFeatures(Element repositoryElement) {
		
		List<Feature> features = new ArrayList<Feature>();
				
		NodeList children = repositoryElement.getElementsByTagName("FEAT");
		int n = children.getLength();
		
		for( int i = 0; i < n; i++){
			Element feat = (Element) children.item(i);
		
			// A new Feature per tag keeps each parsed feature separate; the returned object is the
			// same one that was passed in, or null.
			Feature feature = new Feature();
			
			feature = parseFeatureAttributes(feat,feature);
			if(feature != null)
				features.add(feature);
		}
		
		return(features);
	}
	
	public static Feature parseFeatureAttributes(Element feat,Feature feature){
	    
		// Each required tag must occur exactly once among the descendants of feat, or the whole
		// feature is rejected; fields set before the rejection stay on the discarded object.
		NodeList codes = feat.getElementsByTagName("FTYPE_CODE");
		if(codes.getLength() != 1)
			return null;
		String name =  codes.item(0).getTextContent();
		feature.setName(name);
		
		NodeList descs = feat.getElementsByTagName("FTYPE_DESC");
		if(descs.getLength() != 1)
			return null;
		String desc =  descs.item(0).getTextContent();
		feature.setDescription(desc);
		
		NodeList fClasses = feat.getElementsByTagName("FCLASS_CODE");
		if(fClasses.getLength() != 1)
			return null;
		String fClass =  fClasses.item(0).getTextContent();
		feature.setClassName(fClass);
		
		NodeList freqes = feat.getElementsByTagName("FTYPE_FREQ");
		if(freqes.getLength() != 1)
			return null;
		String freqStirng =  freqes.item(0).getTextContent();
		// The frequency text is turned back into the enum by G2Tags.getFrequency, the reverse of
		// getFrequencyString used by the writers.
		G2Tags.Frequency freq = G2Tags.getFrequency(freqStirng);
		feature.setFrequency(freq);
		
		NodeList excls = feat.getElementsByTagName("FTYPE_EXCL");
		if(excls.getLength() != 1)
			return null;
		String excl =  excls.item(0).getTextContent();
		feature.setExclusivity(G2Tags.getBoolean(excl));
		
		NodeList stabs = feat.getElementsByTagName("FTYPE_STAB");
		if(stabs.getLength() != 1)
			return null;
		String stab =  stabs.item(0).getTextContent();
		feature.setStability(G2Tags.getBoolean(stab));
		
		NodeList hiss = feat.getElementsByTagName("PERSIST_HISTORY");
		if(hiss.getLength() != 1)
			return null;
		String his =  hiss.item(0).getTextContent();
		feature.setPesisitHistory(G2Tags.getBoolean(his));
		
		NodeList anons = feat.getElementsByTagName("ANONYMIZE");
		if(anons.getLength() != 1)
			return null;
		String anon =  anons.item(0).getTextContent();
		feature.setAnonymize(G2Tags.getBoolean(anon));
		
		NodeList deriveds = feat.getElementsByTagName("DERIVED");
		// This check is "< 1" because the search also reaches DERIVED tags inside FBOM children;
		// item(0) is the first in document order, which is the feature-level tag when it comes
		// before the FBOMs, as both writers place it.
		if(deriveds.getLength() < 1)
			return null;
		String derived =  deriveds.item(0).getTextContent();
		feature.setDerived(G2Tags.getBoolean(derived));
		
		// The three function codes are optional: none keeps the Feature's own value, one is
		// copied, and more than one rejects the feature.
		NodeList sfuns = feat.getElementsByTagName("SFUNC_CODE");
		if(sfuns.getLength() > 1)
			return null;
		if( sfuns.getLength() == 1)
    	{
			String sfun =  sfuns.item(0).getTextContent();
			feature.setStandardlizationFunction(sfun);
    	}
		
		NodeList efuns = feat.getElementsByTagName("EFUNC_CODE");
		if(efuns.getLength() > 1)
			return null;
		if( efuns.getLength() == 1)
    	{
			String efun =  efuns.item(0).getTextContent();
			feature.setExpressionFunction(efun);
    	}
		
		NodeList cfuns = feat.getElementsByTagName("CFUNC_CODE");
		if(cfuns.getLength() > 1)
			return null;
		if( cfuns.getLength() == 1)
    	{
			String cfun =  cfuns.item(0).getTextContent();
			feature.setComparisonFunction(cfun);
    	}
		
		// An element is kept only if its FBOM has exactly one each of EXEC_ORDER, FELEM_CODE,
		// FELEM_DESC, DATA_TYPE, DISPLAY, EFUNC_BOM, CFUNC_BOM and DERIVED; otherwise it is
		// skipped, but the feature is still returned.
		NodeList fboms = feat.getElementsByTagName("FBOM");
		List<FeatureElement> elements = new ArrayList<FeatureElement>();
		for( int e = 0; e < fboms.getLength(); e++ ){
			
			Element fbom = (Element) fboms.item(e);
			
			FeatureElement fe = new FeatureElement();
			
			NodeList orders = fbom.getElementsByTagName("EXEC_ORDER");
			if(orders.getLength() == 1){
				String order =  orders.item(0).getTextContent();
				// A non-numeric EXEC_ORDER throws NumberFormatException, which is not caught here
				// or in either parseFeatures method.
				fe.setExecuteOrder(Integer.parseInt(order));
				
				NodeList fcodes = fbom.getElementsByTagName("FELEM_CODE");
				if(fcodes.getLength() == 1){
					String fcode = fcodes.item(0).getTextContent();
					fe.setName(fcode);
					
					NodeList fe_descs = fbom.getElementsByTagName("FELEM_DESC");
					if(fe_descs.getLength() == 1){
						String fe_desc = fe_descs.item(0).getTextContent();
						fe.setDescription(fe_desc);
						
						NodeList datatypes = fbom.getElementsByTagName("DATA_TYPE");
						if(fcodes.getLength() == 1 && datatypes.getLength() == 1){
							String datatype = datatypes.item(0).getTextContent();
							fe.setDataType(datatype);
													
							NodeList displays = fbom.getElementsByTagName("DISPLAY");
							if(displays.getLength() == 1) {
								String display = displays.item(0).getTextContent();
								fe.setDisplay(G2Tags.getBoolean(display));
								
								NodeList efunc_boms = fbom.getElementsByTagName("EFUNC_BOM");
								if(efunc_boms.getLength() == 1) {
									String efun_bom = efunc_boms.item(0).getTextContent();
									fe.setEFunBom(G2Tags.getBoolean(efun_bom));
									
									NodeList cfun_boms = fbom.getElementsByTagName("CFUNC_BOM");
									if(cfun_boms.getLength() == 1){
										String cfun_bom = cfun_boms.item(0).getTextContent();
										fe.setCFunBom(G2Tags.getBoolean(cfun_bom));
										
										NodeList derived_els = fbom.getElementsByTagName("DERIVED");
										if(derived_els.getLength() == 1){
											String is_derived = derived_els.item(0).getTextContent();
											fe.setDerived(G2Tags.getBoolean(is_derived));
											elements.add(fe);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// Elements are kept in document order; a feature with no usable FBOM gets an empty list,
		// not null.
		feature.setElements(elements);
		return feature;
	}
	
	public static StorageType parseDataType(String dataType){
		
		// The order of checks matters: "date" must match exactly, then substrings are tried as
		// integer, real, string, so "integer string" maps to integer and "varchar string" maps to
		// string; anything else is unknown, and a null argument throws.
		if( dataType.equals(DATE_TYPE))
			return StorageType.date;
		if( dataType.contains(INTEGER_TYPE))
			return StorageType.integer;
		if( dataType.contains(REAL_TYPE))
			return StorageType.real;
		if( dataType.contains(STRING_TYPE))
			return StorageType.string;
		
		return StorageType.unknown;
		
	}
	
	public static Feature findFeature(List<Feature> features, String featureName){
		// Returns the first feature whose name equals featureName exactly, or null when none does;
		// a feature with a null name throws.
		for( Feature feature : features ){
			if( feature.getName().equals(featureName))
				return feature;
		}
		return null;
	}
	
	/**
	 * Compares description, class, frequency, the five flags and the elements, but not the name or
	 * the three function codes; description and class name of feature1 must not be null.
	 */
	public static boolean isIdentiaFeaturelWeak(
		Feature feature1,
		Feature feature2){
		
		if( !feature1.getDescription().equals(feature2.getDescription()))
			return false;
		if( !feature1.getClassName().equals(feature2.getClassName()))
			return false;
		if(feature1.getFrequency() != feature2.getFrequency())
			return false;
		if(feature1.getExclusivity() != feature2.getExclusivity())
			return false;
		if(feature1.getStability() != feature2.getStability())
			return false;
		if(feature1.getAnonymize() != feature2.getAnonymize())
			return false;
		if(feature1.getPesisitHistory() != feature2.getPesisitHistory())
			return false;
		if(feature1.isDerived() != feature2.isDerived())
			return false;
		
		// Element counts must match before the pairwise check, which walks the ordered map by key
		// from 1 to n, so element order matters.
		int n1 = feature1.getOrderedElementMap().size();
		int n2 = feature2.getOrderedElementMap().size();
		
		if( n1 != n2 )
			return false;
		
		for( int i = 0; i < n1; i++ ){
			// Keys are looked up as i+1, e.g. with three elements the keys read are 1, 2 and 3.
			FeatureElement element1 = feature1.getOrderedElementMap().get(i+1);
			FeatureElement element2 = feature2.getOrderedElementMap().get(i+1);
			if( !isIdenticalElementWeak(element1, element2))
				return false;
		}		
		return true;	
	}
	
	/**
	 * Compares name, description, data type and the display, comparison and expression flags;
	 * execution order and the derived flag are not compared, and element1's strings must not be
	 * null.
	 */
	public static boolean isIdenticalElementWeak(
			FeatureElement element1,
			FeatureElement element2 ){
			
			if( !element1.getName().equals(element2.getName()))
				return false;
			if( !element1.getDescription().equals(element2.getDescription()))
				return false;
			if( !element1.getDataType().equals(element2.getDataType()))
				return false;
			if(element1.getDisplay() != element2.getDisplay())
				return false;
			if(element1.getCFunBom() != element2.getCFunBom())
				return false;
			if(element1.getEFunBom() != element2.getEFunBom())
				return false;
					
			return true;
			
		}
	
	/**
	 * A single separator used both to build and to split composite names; splitting uses its first
	 * occurrence.
	 */
	private static String FEATURE_ELEMENT_SEPERATOR =".";
	
	/**
	 * Joins the two names, e.g. "ADDR" and "LINE1" give "ADDR.LINE1"; null parts become the text
	 * "null" through string concatenation.
	 */
	public static String getFeatureElementName(String featureName,String elementName){
		return (featureName+FEATURE_ELEMENT_SEPERATOR+elementName);
	}
	
    // extract feature name from the composite name "feature.element"
	public static String getFeatureName(String featureElementName){
		// The input is normalised through StringUtils.getNonNullString before the search, and
		// everything before the first separator is returned, e.g. "ADDR.LINE1.X" gives "ADDR".
		featureElementName = StringUtils.getNonNullString(featureElementName);
		if ( featureElementName.contains(FEATURE_ELEMENT_SEPERATOR)  ){
			int i = featureElementName.indexOf(FEATURE_ELEMENT_SEPERATOR);
			return (featureElementName.substring(0, i));
		}
		// With no separator the result is whatever getNonNullString yields for null, the same
		// fallback getElementName uses.
		return StringUtils.getNonNullString(null);
	}
	
    // extract element name from the composite name "feature.element"
	public static String getElementName(String featureElementName){
		featureElementName = StringUtils.getNonNullString(featureElementName);
		if ( featureElementName.contains(FEATURE_ELEMENT_SEPERATOR) ){
			int i = featureElementName.indexOf(FEATURE_ELEMENT_SEPERATOR);
			// Everything after the first separator is returned, so "ADDR.LINE1.X" gives "LINE1.X"
			// and "ADDR." gives an empty string.
			return(featureElementName.substring(i+1));
		}
		return StringUtils.getNonNullString(null);
	}
}
