/*
 * Base response item that reads the RETURN_CODE and RETURN_TEXT elements shared by operation
 * responses and exposes them through getCode and getText. Each subclass shown reads its own code
 * element first and then calls parseElement here. An item that was never parsed, or whose response
 * has no usable RETURN_CODE, reports success.
 */
package com.obvezo.entityanalytics.helpers.requests;

import com.obvezo.entityanalytics.util.Copyright;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@Copyright(
        "\r\n" +
        "\r\n" +
        "Licensed Materials - Property of Example\r\n" +
        "\r\n" +
        "Example SPSS Products: Modeler Common\r\n" +
        "\r\n" +
        "© " +
        "Copyright Example Corp. 2011, 2012\r\n" +
        "\r\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
        "Schedule Contract with Example Corp.\r\n" +
        "\r\n")
public class AbstractResponseItem implements ResponseItem {

    /**
     * Starts as success, so a missing RETURN_CODE, more than one RETURN_CODE, or an unmapped
     * number such as 2 leaves success in place on a first parse.
     */
    private G2Request.RequestResult returnCode = G2Request.RequestResult.success;
    private String returnText;

    public static final String TAG_RETURN_CODE = "RETURN_CODE";
    public static final String TAG_RETURN_TEXT = "RETURN_TEXT";

    public AbstractResponseItem() {
    }

    @Override
    public void parseElement(Element root) {

        // getElementsByTagName searches all descendants, so a RETURN_CODE nested deeper in the
        // item also counts toward the exactly-one rule.
        NodeList response_codes = root.getElementsByTagName(TAG_RETURN_CODE);
        if (response_codes.getLength() == 1) {
            // Integer.parseInt throws NumberFormatException for text that is not a plain integer,
            // including text with surrounding whitespace such as " 0", so such a response aborts
            // the parse.
            int code = Integer.parseInt(response_codes.item(0).getTextContent());
            switch (code) {
                case -1:
                    this.returnCode = G2Request.RequestResult.error;
                    break;
                case 0:
                    this.returnCode = G2Request.RequestResult.success;
                    break;
                case 1:
                    this.returnCode = G2Request.RequestResult.warning;
                    break;
                default:
                    break;
            }
        }

        NodeList reponse_texts = root.getElementsByTagName(TAG_RETURN_TEXT);
        // Without exactly one RETURN_TEXT, the text stays null, and generateRepot then passes null
        // as its last parameter.
        if (reponse_texts.getLength() == 1) {
            this.returnText = reponse_texts.item(0).getTextContent();
        }
    }

    @Override
    public G2Request.RequestResult getCode() {
        return this.returnCode;
    }

    @Override
    public String getText() {
        return this.returnText;
    }
}
