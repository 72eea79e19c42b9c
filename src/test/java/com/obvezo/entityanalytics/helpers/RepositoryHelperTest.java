/*
 * Checks parsing and model rules with no server. A fixed reply string goes through
 * RepositoryHelper.parseRepository, and each field of the result is compared with the text it came
 * from, tags spelled Yes or No becoming booleans and numeric tags becoming ints. The other tests
 * build model objects, service configurations and a DOM directly. The only shared value is the
 * immutable reply constant, so the tests can run in any order.
 */
package com.obvezo.entityanalytics.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvezo.entityanalytics.config.Datasource;
import com.obvezo.entityanalytics.config.EntityBill;
import com.obvezo.entityanalytics.config.EntityType;
import com.obvezo.entityanalytics.config.Feature;
import com.obvezo.entityanalytics.config.FeatureElement;
import com.obvezo.entityanalytics.config.RawDatasource;
import com.obvezo.entityanalytics.config.Repository;
import com.obvezo.entityanalytics.helpers.requests.ResponseItem;
import com.obvezo.entityanalytics.util.StringUtils;
import com.obvezo.framework.common.core.Structure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * RepositoryHelper.parseRepository on the connect reply of a repository with two features, one
 * entity type and one data source (as CacheRequestHelperImp.doRequestRepository calls it), and the
 * rules the configuration editor and the nodes rest on: copies, service configurations and item
 * results.
 */
public class RepositoryHelperTest {

    /**
     * One feature class, one entity class, one data source, two features with one element each and
     * one entity type with two bills. NAME carries empty SFUNC_CODE and EFUNC_CODE tags while
     * PHONE omits them, so both an empty and an absent tag go through the parser; the first bill
     * also has an empty UTYPE_CODE.
     */
    private static final String CONNECT_REPLY = "<G2_CONFIG>"
            + "<ADD_FCLASS><FCLASS_CODE>OTHER</FCLASS_CODE><FCLASS_DESC>Other</FCLASS_DESC></ADD_FCLASS>"
            + "<ADD_ECLASS><ECLASS_CODE>ACTOR</ECLASS_CODE><ECLASS_DESC>Actor</ECLASS_DESC></ADD_ECLASS>"
            + "<ADD_DSRC><DSRC_CODE>CRM</DSRC_CODE><DSRC_DESC>CRM system</DSRC_DESC><DSRC_RELY>1</DSRC_RELY></ADD_DSRC>"
            + "<ADD_FEAT><FTYPE_CODE>NAME</FTYPE_CODE><FTYPE_DESC>Name</FTYPE_DESC><FCLASS_CODE>OTHER</FCLASS_CODE>"
            + "<FTYPE_FREQ>NAME</FTYPE_FREQ><FTYPE_EXCL>No</FTYPE_EXCL><FTYPE_STAB>No</FTYPE_STAB>"
            + "<PERSIST_HISTORY>Yes</PERSIST_HISTORY><ANONYMIZE>No</ANONYMIZE><DERIVED>No</DERIVED>"
            + "<SFUNC_CODE></SFUNC_CODE><EFUNC_CODE></EFUNC_CODE><CFUNC_CODE>EXACT_COMP</CFUNC_CODE>"
            + "<FBOM><EXEC_ORDER>1</EXEC_ORDER><FELEM_CODE>FIRST</FELEM_CODE><FELEM_DESC>First</FELEM_DESC>"
            + "<DATA_TYPE>string</DATA_TYPE><DISPLAY>Yes</DISPLAY><EFUNC_BOM>No</EFUNC_BOM><CFUNC_BOM>Yes</CFUNC_BOM>"
            + "<DERIVED>No</DERIVED></FBOM></ADD_FEAT>"
            + "<ADD_FEAT><FTYPE_CODE>PHONE</FTYPE_CODE><FTYPE_DESC>Phone</FTYPE_DESC><FCLASS_CODE>OTHER</FCLASS_CODE>"
            + "<FTYPE_FREQ>FF</FTYPE_FREQ><FTYPE_EXCL>No</FTYPE_EXCL><FTYPE_STAB>No</FTYPE_STAB>"
            + "<PERSIST_HISTORY>Yes</PERSIST_HISTORY><ANONYMIZE>No</ANONYMIZE><DERIVED>No</DERIVED>"
            + "<CFUNC_CODE>EXACT_COMP</CFUNC_CODE>"
            + "<FBOM><EXEC_ORDER>1</EXEC_ORDER><FELEM_CODE>PHONE_NUM</FELEM_CODE><FELEM_DESC>Number</FELEM_DESC>"
            + "<DATA_TYPE>string</DATA_TYPE><DISPLAY>Yes</DISPLAY><EFUNC_BOM>No</EFUNC_BOM><CFUNC_BOM>Yes</CFUNC_BOM>"
            + "<DERIVED>No</DERIVED></FBOM></ADD_FEAT>"
            + "<ADD_ENT><ETYPE_CODE>PERSON</ETYPE_CODE><ETYPE_DESC>Person</ETYPE_DESC><ECLASS_CODE>ACTOR</ECLASS_CODE>"
            + "<EBOM><EXEC_ORDER>1</EXEC_ORDER><FTYPE_CODE>NAME</FTYPE_CODE><UTYPE_CODE></UTYPE_CODE></EBOM>"
            + "<EBOM><EXEC_ORDER>2</EXEC_ORDER><FTYPE_CODE>PHONE</FTYPE_CODE><UTYPE_CODE>HOME</UTYPE_CODE></EBOM>"
            + "</ADD_ENT>"
            + "</G2_CONFIG>";

    @Test
    public void parsesConnectReply() throws Exception {
        // No peer is passed to the parser; it works on the credential and the reply text alone.
        Structure credential = RepositoryHelper.createCredential("REPO1", "admin", "secret");

        Repository repository = RepositoryHelper.parseRepository(credential, CONNECT_REPLY);

        assertNotNull(repository);
        // The repository keeps the very credential object it was given, not a copy.
        assertSame(credential, repository.getCredential());

        // Features with their elements
        assertEquals(Arrays.asList("NAME", "PHONE"), repository.getFeatureNames());
        Feature name = repository.getFeature("NAME");
        assertEquals("Name", name.getDescription());
        assertEquals("OTHER", name.getClassName());
        assertEquals("EXACT_COMP", name.getComparisonFunction());
        assertFalse(name.isDerived());
        // PERSIST_HISTORY text Yes is read as true, and DERIVED No above as false.
        assertTrue(name.getPesisitHistory());
        assertEquals(Arrays.asList("FIRST"), name.getElementNames());
        FeatureElement first = name.getElement("FIRST");
        // EXEC_ORDER text 1 becomes the int 1.
        assertEquals(1, first.getExecuteOrder());
        assertEquals("First", first.getDescription());
        assertEquals("string", first.getDataType());
        assertTrue(first.getDisplay());
        // CFUNC_BOM Yes and EFUNC_BOM No land in the two separate flags.
        assertTrue(first.getCFunBom());
        assertFalse(first.getEFunBom());
        Feature phone = repository.getFeature("PHONE");
        assertEquals(Arrays.asList("PHONE_NUM"), phone.getElementNames());
        assertEquals("Number", phone.getElement("PHONE_NUM").getDescription());

        // Entity types with their bills
        assertEquals(Arrays.asList("PERSON"), repository.getEntityTypeNames());
        EntityType person = repository.getEntityType("PERSON");
        assertEquals("Person", person.getDescription());
        assertEquals("ACTOR", person.getEntityClass());
        // The EBOM elements in the reply already appear in EXEC_ORDER sequence, so this checks
        // that the order is kept but cannot tell whether bills are sorted.
        List<EntityBill> bills = person.getEntityBills();
        assertEquals(2, bills.size());
        assertEquals(1, bills.get(0).getExecuteOrder());
        assertEquals("NAME", bills.get(0).getFeatureName());
        // The empty UTYPE_CODE tag of the first bill is read as "" rather than null.
        assertEquals("", bills.get(0).getUsageTypeName());
        assertEquals(2, bills.get(1).getExecuteOrder());
        assertEquals("PHONE", bills.get(1).getFeatureName());
        assertEquals("HOME", bills.get(1).getUsageTypeName());

        // Data sources
        assertEquals(Arrays.asList("CRM"), repository.getRawDatasourceNames());
        RawDatasource crm = repository.getRawDatasources().get(0);
        assertEquals("CRM system", crm.getDescription());
        // DSRC_RELY text 1 is read as the int reliability.
        assertEquals(1, crm.getReliability());

        // Entity and feature classes
        assertEquals(1, repository.getEntityClasses().size());
        assertEquals("ACTOR", repository.getEntityClasses().get(0).getName());
        assertEquals("Actor", repository.getEntityClasses().get(0).getDescription());
        assertEquals(1, repository.getFeatureClasses().size());
        assertEquals("OTHER", repository.getFeatureClasses().get(0).getName());
        assertEquals("Other", repository.getFeatureClasses().get(0).getDescription());
    }

    /** The editor works on copies: setting lists on a copy leaves the original's names alone. */
    @Test
    public void copiesGetTheirOwnNamesAndMaps() throws Exception {
        // The original starts with only a derived feature; its other lists are never set in this
        // test.
        Repository original = new Repository(RepositoryHelper.createCredential("REPO1", "admin", "secret"));
        Feature derived = new Feature();
        derived.setName("DERIVED");
        derived.setDerived(true);
        original.setFeatures(new ArrayList<Feature>(Arrays.asList(derived)));
        // The clone is taken before any list is set on the copy, so the setters below must not
        // reach the original's lists.
        Repository copy = original.clone();
        Repository parsed = RepositoryHelper.parseRepository(original.getCredential(), CONNECT_REPLY);
        copy.setFeatures(parsed.getFeatures());
        copy.setDatasources(Arrays.asList(new Datasource()));
        copy.setRawDatasources(parsed.getRawDatasources());
        copy.setEntityTypes(parsed.getEntityTypes());
        // The derived feature shows up only among the hidden names, not in getFeatureNames.
        assertEquals(Arrays.asList("DERIVED"), original.getHiddenFeatureNames());
        // Sizes are never negative, so a sum of 0 means all four name lists of the original are
        // empty, even though the copy got two features, one data source, one raw data source and
        // one entity type.
        assertEquals(0, original.getFeatureNames().size() + original.getDatasourceNames().size()
                + original.getRawDatasourceNames().size() + original.getEntityTypeNames().size());

        Feature feature = new Feature();
        // The elements go to a clone of an empty feature, so the feature itself must still count 0
        // elements.
        feature.clone().setElements(parsed.getFeature("NAME").getElements());
        assertEquals(0, feature.getElementsCount());
    }

    /** Without a connection string an empty host is this machine, and the ports must match. */
    @Test
    public void serviceConfigurationsCompareHostAndPort() {
        Structure config = RepositoryConfigHelper.createConfig("", "", "1", "g2", "", "2");
        // The second config differs only in its second argument, empty against localhost, and
        // still counts as identical.
        assertTrue(RepositoryConfigHelper.isIdentical(config, RepositoryConfigHelper.createConfig("", "localhost", "1", "g2", "", "2")));
        // This one differs only in its third argument, 1 against 3, and is not identical.
        assertFalse(RepositoryConfigHelper.isIdentical(config, RepositoryConfigHelper.createConfig("", "", "3", "g2", "", "2")));
    }

    /** Item results are read from an indented reply with comments. */
    @Test
    public void itemResultsOfAnIndentedReply() throws Exception {
        // The reply has newlines, indentation and a comment between elements. stringToDom drops
        // only the whitespace text, so the comment node stays among the children.
        Element root = StringUtils.stringToDom("<G2_CONFIG>\n  <RESPONSE_CODE>0</RESPONSE_CODE>\n  <!-- items -->\n"
                + "  <ADD_DSRC><DSRC_CODE>WEB</DSRC_CODE><RETURN_CODE>1</RETURN_CODE></ADD_DSRC>\n</G2_CONFIG>").getDocumentElement();
        List<ResponseItem> items = ResponseHelper.parseReponseItems(root);
        // Only ADD_DSRC counts as an item; neither RESPONSE_CODE nor the comment adds to the
        // count.
        assertEquals(1, items.size());
    }
}
