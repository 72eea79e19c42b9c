/*
 * Turns the XML response to a batch of configuration operations into typed response items, then
 * into localized report strings. parseReponseItems walks the direct children of the response root
 * and hands each element to parseResponseItem. That method picks a response item class by tag name
 * and lets the item read its own fields. generateRepots then maps each item, in order, to a label
 * whose resource key depends on the item's type and result code, and fills the label with the
 * item's name and return text. The class holds no state, and every method is static, so calls can
 * be made in any order.
 */
package com.obvezo.entityanalytics.helpers;

import com.obvezo.entityanalytics.helpers.requests.ADD_DSRC_RespItem;
import com.obvezo.entityanalytics.helpers.requests.ADD_ENT_RespItem;
import com.obvezo.entityanalytics.helpers.requests.ADD_FEAT_RespItem;
import com.obvezo.entityanalytics.helpers.requests.DEL_ENT_RespItem;
import com.obvezo.entityanalytics.helpers.requests.DEL_FEAT_RespItem;
import com.obvezo.entityanalytics.helpers.requests.ResponseItem;
import com.obvezo.entityanalytics.helpers.requests.SET_ERLEVEL_RespItem;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.StringUtils;
import com.obvezo.entityanalytics.util.UIUtilities;
import com.obvezo.framework.ui.swing.SwingResourceProvider;

import java.util.ArrayList;
import java.util.List;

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
public class ResponseHelper {

    /**
     * Resource keys for the report labels, one success key and one failure key per operation type;
     * they are passed to UIUtilities.getLabel as lookup keys and are not display text themselves.
     */
    private static final String ADD_DATA_SOURCE_SUCCESS = "operation_add_data_source_success";
    private static final String ADD_DATA_SOURCE_FAILED = "operation_add_data_source_failed";
    private static final String ADD_FEAT_SUCCESS = "operation_add_feature_success";
    private static final String ADD_FEAT_FAILED = "operation_add_feature_failed";
    private static final String DEL_FEAT_SUCCESS = "operation_del_feature_success";
    private static final String DEL_FEAT_FAILED = "operation_del_feature_failed";
    private static final String ADD_ENT_SUCCESS = "operation_add_entity_type_success";
    private static final String ADD_ENT_FAILED = "operation_add_entity_type_failed";
    private static final String DEL_ENT_SUCCESS = "operation_del_entity_type_success";
    private static final String DEL_ENT_FAILED = "operation_del_entity_type_failed";
    private static final String SET_ERLEVEL_SUCCESS = "operation_set_error_level_success";
    private static final String SET_ERLEVEL_FAILED = "operation_set_error_level_failed";

    /**
     * Returns one item per direct child element whose tag parseResponseItem recognizes, in
     * document order. Only direct children are examined, never deeper descendants. A root with no
     * element children gives an empty list, and unrecognized tags are dropped, so the result can
     * be shorter than the number of child elements.
     */
    public static List<ResponseItem> parseReponseItems(
            Element reponseRoot) {
        List<ResponseItem> items = new ArrayList<ResponseItem>();
        NodeList children = reponseRoot.getChildNodes();
        for (int i = 0; i < children.getLength(); ++i) {
            // Text and comments between the items are no items.
            if (!(children.item(i) instanceof Element)) {
                continue;
            }
            Element element = (Element) children.item(i);
            ResponseItem item = parseResponseItem(element);
            // parseResponseItem returns null for a tag it does not handle; skipping null keeps the
            // returned list free of holes.
            if (item != null) {
                items.add(item);
            }
        }
        return items;

    }

    /**
     * Compares the tag name case-sensitively against six operation tags, creates the matching
     * response item and lets it parse the element, including the return code and text read by
     * AbstractResponseItem. Any other tag, for example a lowercase add_feat, returns null and
     * leaves the element unread.
     */
    public static ResponseItem parseResponseItem(Element reponseItem) {
        String tagName = StringUtils.getNonNullString(reponseItem.getTagName());
        ResponseItem item = null;
        if (tagName.equals("ADD_DSRC")) {
            item = new ADD_DSRC_RespItem();
            item.parseElement(reponseItem);
        } else if (tagName.equals("ADD_FEAT")) {
            item = new ADD_FEAT_RespItem();
            item.parseElement(reponseItem);
        } else if (tagName.equals("DEL_FEAT")) {
            item = new DEL_FEAT_RespItem();
            item.parseElement(reponseItem);
        } else if (tagName.equals("ADD_ENT")) {
            item = new ADD_ENT_RespItem();
            item.parseElement(reponseItem);
        } else if (tagName.equals("DEL_ENT")) {
            item = new DEL_ENT_RespItem();
            item.parseElement(reponseItem);
        } else if (tagName.equals("SET_ERLEVEL")) {
            item = new SET_ERLEVEL_RespItem();
            item.parseElement(reponseItem);
        }
        return item;
    }

    /**
     * Builds one report per item, in the same order as the items; a null list gives an empty list
     * rather than null.
     */
    public static List<String> generateRepots(SwingResourceProvider resourceProvider, List<ResponseItem> items) {
        List<String> reports = new ArrayList<String>();
        if (items != null) {
            for (ResponseItem item : items) {
                reports.add(generateRepot(resourceProvider, item));
            }
        }
        return reports;
    }

    /**
     * Chooses a label key from the item's concrete type and result code, then fills the label with
     * two parameters: first the value the response echoed (data source, feature or entity type
     * code, or for SET_ERLEVEL the rules level), then the item's return text. Warning shares the
     * success label, so only error selects the failed label. For example, an ADD_FEAT item with
     * code warning, feature code PERSON_NAME and text "ok" gets the operation_add_feature_success
     * label with parameters [PERSON_NAME, ok].
     */
    public static String generateRepot(SwingResourceProvider resourceProvider, ResponseItem item) {
        String report = "";
        List<String> parameters = new ArrayList<String>();
        if (item instanceof ADD_DSRC_RespItem) {
            ADD_DSRC_RespItem theItem = (ADD_DSRC_RespItem) item;
            parameters.add(theItem.getRawDataSourceName());
            switch (item.getCode()) {
                case error:
                    report = UIUtilities.getLabel(resourceProvider, ADD_DATA_SOURCE_FAILED);
                    break;
                case warning:
                case success:
                    report = UIUtilities.getLabel(resourceProvider, ADD_DATA_SOURCE_SUCCESS);
                    break;
                // A result code outside error, warning and success leaves report as the empty
                // string, and the parameters are still applied to it below.
                default:
                    break;
            }
        } else if (item instanceof ADD_FEAT_RespItem) {
            ADD_FEAT_RespItem theItem = (ADD_FEAT_RespItem) item;
            parameters.add(theItem.getFeatureName());
            switch (item.getCode()) {
                case error:
                    report = UIUtilities.getLabel(resourceProvider, ADD_FEAT_FAILED);
                    break;
                case warning:
                case success:
                    report = UIUtilities.getLabel(resourceProvider, ADD_FEAT_SUCCESS);
                    break;
                default:
                    break;
            }
        } else if (item instanceof DEL_FEAT_RespItem) {
            DEL_FEAT_RespItem theItem = (DEL_FEAT_RespItem) item;
            parameters.add(theItem.getFeatureName());
            switch (item.getCode()) {
                case error:
                    report = UIUtilities.getLabel(resourceProvider, DEL_FEAT_FAILED);
                    break;
                case warning:
                case success:
                    report = UIUtilities.getLabel(resourceProvider, DEL_FEAT_SUCCESS);
                    break;
                default:
                    break;
            }
        } else if (item instanceof ADD_ENT_RespItem) {
            ADD_ENT_RespItem theItem = (ADD_ENT_RespItem) item;
            parameters.add(theItem.getEntityTypeName());
            switch (item.getCode()) {
                case error:
                    report = UIUtilities.getLabel(resourceProvider, ADD_ENT_FAILED);
                    break;
                case warning:
                case success:
                    report = UIUtilities.getLabel(resourceProvider, ADD_ENT_SUCCESS);
                    break;
                default:
                    break;
            }
        } else if (item instanceof DEL_ENT_RespItem) {
            DEL_ENT_RespItem theItem = (DEL_ENT_RespItem) item;
            parameters.add(theItem.getEntityTypeName());
            switch (item.getCode()) {
                case error:
                    report = UIUtilities.getLabel(resourceProvider, DEL_ENT_FAILED);
                    break;
                case warning:
                case success:
                    report = UIUtilities.getLabel(resourceProvider, DEL_ENT_SUCCESS);
                    break;
                default:
                    break;
            }
        } else if (item instanceof SET_ERLEVEL_RespItem) {
            SET_ERLEVEL_RespItem theItem = (SET_ERLEVEL_RespItem) item;
            parameters.add(theItem.getERRulesLevel());
            switch (item.getCode()) {
                case error:
                    report = UIUtilities.getLabel(resourceProvider, SET_ERLEVEL_FAILED);
                    break;
                case warning:
                case success:
                    report = UIUtilities.getLabel(resourceProvider, SET_ERLEVEL_SUCCESS);
                    break;
                default:
                    break;
            }
        }
        // The return text is always the last parameter. For an item of none of the six handled
        // types, report stays empty and this is the only parameter.
        parameters.add(item.getText());
        // Substitution runs once, after both parameters are collected, so the label always
        // receives them in the order name first, return text second.
        report = StringUtils.replaceParameters(report, parameters);
        return report;
    }
}
