/*
 * Wraps a Feature and an isNew flag, and renders them through FeatureHelper.generateAddFeature
 * with false as the third argument and isNew as the fourth; that helper decides the element's
 * layout. getFeature returns the same instance that was passed in.
 */
package com.obvezo.entityanalytics.helpers.requests;

import com.obvezo.entityanalytics.config.Feature;
import com.obvezo.entityanalytics.helpers.FeatureHelper;
import com.obvezo.entityanalytics.util.Copyright;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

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
public class ADD_FEAT_ReqItem implements RequestItem {

    private Feature feature;
    private boolean isNew;

    /**
     * isNew is fixed at construction and is passed on unchanged on every generateRequest call.
     */
    public ADD_FEAT_ReqItem(Feature newFeature, boolean isNew) {
        feature = newFeature;
        this.isNew = isNew;
    }

    @Override
    public Element generateRequest(Document doc) {
        return FeatureHelper.generateAddFeature(doc, feature, false, isNew);
    }

    public Feature getFeature() {
        return feature;
    }
}
