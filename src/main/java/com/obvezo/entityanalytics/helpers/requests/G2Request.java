package com.obvezo.entityanalytics.helpers.requests;

import com.obvezo.entityanalytics.helpers.ResponseHelper;
import com.obvezo.entityanalytics.peer.EntityAnalyticsPeer;
import com.obvezo.entityanalytics.util.StringUtils;
import com.obvezo.framework.common.core.Structure;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Base class for any request.<br>
 *
 * A G2 request contains multiple RequestItems, which are sent together in one G2_CONFIG document.
 */
public class G2Request {

    /**
     * Maps the server RESPONSE_CODE values: 0 is success, -1 is error, 1 is warning.
     */
    public enum RequestResult {
        success,
        error,
        warning
    }

    private EntityAnalyticsPeer peer;
    private Structure credential;

    /**
     * The second argument is kept as the credential passed to updateRepositoryConfig.
     */
    public G2Request(EntityAnalyticsPeer peer, Structure repository) {
        this.peer = peer;
        this.credential = repository;
    }

    public EntityAnalyticsPeer getPeer() {
        return peer;
    }

    public Structure getCredential() {
        return credential;
    }

    // the individual requests that are part of this G2 request
    private List<RequestItem> operations = new ArrayList<RequestItem>();

    /**
     * Adds a request item to this request
     */
    public void addOperation(RequestItem requestItem) {
        operations.add(requestItem);
    }

    /**
     * Adds a collection of request items to this request
     */
    public void addAllOperations(Collection<RequestItem> requestItems) {
        operations.addAll(requestItems);
    }


    /**
     * Request XML that was sent to the server for execution.
     */
    private String requestXML;

    public String getRequestXML() {
        return requestXML;
    }

    public void setRequestXML(String requestXML) {
        this.requestXML = requestXML;
    }

    /**
     * Returns null when no items were added; a parser or transformer failure prints a stack trace
     * and also returns null.
     */
    protected String getConfigureXML() {

        if (operations.size() < 1)
            return null;

        String configXML = null;
        try {
            Document doc = StringUtils.newDocument();
            Element root = doc.createElement(TAG_G2_CONFIG);

            // append all requests that was submitted
            for (RequestItem operation : operations) {
                // Items are appended in the order they were added, so the server sees them in that
                // order.
                Element op = operation.generateRequest(doc);
                root.appendChild(op);
            }
            doc.appendChild(root);

            configXML = StringUtils.domToString(doc);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return configXML;

    }

    /**
     * Does the request - this sends the composed xml to the server. This involves interactions with the
     * remote component at repository level.
     *
     */
    public void doRequest() {

        String config_xml = getConfigureXML();
        setRequestXML(config_xml);

        // Needs at least one item or an overriding getConfigureXML; the assert runs only when
        // assertions are enabled.
        assert (config_xml != null);
        String result = getPeer().updateRepositoryConfig(getCredential(), config_xml);
        setResponseXMl(result);
        // A null or empty reply is an error, and the message comes from the peer rather than from
        // a response document.
        if (result == null || result.length() == 0) {
            this.result_code = RequestResult.error;
            this.errorMessage = getPeer().getErrorMessage();
        } else
            parseG2result(result);
    }


    /**
     * stock response xml as returned by the server. Provides for every child class access
     * to this result xml.
     */
    private String responseXMl;

    public String getResponseXMl() {
        return responseXMl;
    }

    public void setResponseXMl(String resultXMl) {
        this.responseXMl = resultXMl;
    }

    private Document result;

    /**
     * Null until a reply has been parsed successfully.
     */
    public Element getResult() {
        return result == null ? null : result.getDocumentElement();
    }

    protected void parseG2result(String response_xml) {
        try {
            result = StringUtils.stringToDom(response_xml);
            Element root = result.getDocumentElement();

            NodeList response_codes = root.getElementsByTagName(TAG_RESPONSE_CODE);
            // Only an exactly single RESPONSE_CODE counts. Values other than 0, -1 and 1 keep the
            // previous code, and non-numeric text throws NumberFormatException out of this method.
            if (response_codes.getLength() == 1) {
                String response_code = response_codes.item(0).getTextContent();
                int code = Integer.parseInt(response_code);
                switch (code) {
                    case 0:
                        result_code = RequestResult.success;
                        break;
                    case -1:
                        result_code = RequestResult.error;
                        break;
                    case 1:
                        result_code = RequestResult.warning;
                        break;
                }
            }
            NodeList response_texts = root.getElementsByTagName(TAG_RESPONSE_TEXT);
            // The text is kept for success and warning replies too, not only for errors.
            if (response_texts.getLength() == 1)
                errorMessage = response_texts.item(0).getTextContent();

            responseItems = ResponseHelper.parseReponseItems(root);

            // Skips the error fallback below once the reply has been parsed.
            return;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when the reply cannot be parsed; the message is cleared because no server
        // text is known.
        result_code = RequestResult.error;
        errorMessage = null;
    }

    /**
     * For requests and response.<br>
     *
     * Request: All requests are bracketed by G2_CONFIG start end request tag
     *
     * Response: root response tag for the parsing result status of a request
     *
     */
    public static final String TAG_G2_CONFIG = "G2_CONFIG";
    public static final String TAG_RESPONSE_CODE = "RESPONSE_CODE";
    public static final String TAG_RESPONSE_TEXT = "RESPONSE_TEXT";

    /**
     * State of request - is set during doRequest()
     */
    private RequestResult result_code = RequestResult.success;

    public RequestResult getCode() {
        return result_code;
    }

    public void setCode(RequestResult result_code) {
        this.result_code = result_code;
    }

    /**
     * Error message as returned by the server
     */
    private String errorMessage = null;

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Null until a reply has been parsed.
     */
    private List<ResponseItem> responseItems;

    public List<ResponseItem> getReponseItems() {
        return responseItems;
    }
}
