/*
 * Drives the cache helper and the data-source request against one host and one repository, both
 * built once in start() for the whole class. The tests therefore share server state: the data
 * source WEB added in the first test stays on the server for the others. Each test makes its own
 * CacheRequestHelperImp from the shared peer.
 */
package com.obvezo.entityanalytics.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvezo.entityanalytics.config.EntityType;
import com.obvezo.entityanalytics.config.Repository;
import com.obvezo.entityanalytics.helpers.requests.ADD_DSRC_Req;
import com.obvezo.entityanalytics.helpers.requests.ADD_DSRC_ReqItem;
import com.obvezo.entityanalytics.helpers.requests.G2Request.RequestResult;
import com.obvezo.entityanalytics.peer.EntityAnalyticsPeer;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.workbench.UiTestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The server side as the dialogs reach it: the node's peer and its cache helper.
 */
class CacheRequestHelperImpTest {

    private static EntityAnalyticsPeer peer;
    private static Structure credential;

    @BeforeAll
    static void start() throws Exception {
        // Peer of the node named process on a host from the UI test support; every helper and
        // request in these tests reaches the server through it.
        peer = (EntityAnalyticsPeer) UiTestSupport.newHost("NAME").getNode("process").getExtensionObjectPeer();
        // Credential of the repository created once for the class; the wrong-password test builds
        // its own credentials instead.
        credential = UiTestSupport.createRepository("SRV_ONE");
    }

    @Test
    void connectThenChangeTheConfigurationAndConnectAgain() {
        CacheRequestHelperImp cache = new CacheRequestHelperImp(peer);
        Repository repository = cache.doRequestRepository(credential);
        assertTrue(repository.getEntityTypeNames().contains("PERSON"));
        assertTrue(repository.getFeatureNames().contains("ADDRESS"));
        // A new repository has no data sources, so after the single add below WEB is the only
        // entry and get(0) finds it.
        assertTrue(repository.getRawDatasources().isEmpty());

        ADD_DSRC_Req request = new ADD_DSRC_Req(peer, credential);
        request.addOperation(new ADD_DSRC_ReqItem("WEB"));
        request.doRequest();
        assertEquals(RequestResult.success, request.getCode());
        // The same tag again is only a warning.
        request = new ADD_DSRC_Req(peer, credential);
        request.addOperation(new ADD_DSRC_ReqItem("WEB"));
        request.doRequest();
        assertEquals(RequestResult.warning, request.getCode());

        // Connecting again through a new helper reads the configuration back from the server,
        // where WEB is now the first data source.
        assertEquals("WEB", new CacheRequestHelperImp(peer).doRequestRepository(credential)
                .getRawDatasources().get(0).getName());
    }

    /** Features and entity types are asked for on a connected repository only. */
    @Test
    void featuresAndEntityTypesOfAConnectedRepository() {
        CacheRequestHelperImp cache = new CacheRequestHelperImp(peer);
        // For a credential whose repository has not been added to the cache, getFeatures gives
        // null.
        assertNull(cache.getFeatures(credential));
        cache.addCacheRepoistory(cache.doRequestRepository(credential));
        List<String> names = new ArrayList<String>();
        for (EntityType entityType : cache.doRequestEntityTypes(credential)) {
            names.add(entityType.getName());
        }
        // The list comparison also checks order, PERSON before ORGANIZATION, so a reply in any
        // other order fails.
        assertEquals(Arrays.asList("PERSON", "ORGANIZATION"), names);
    }

    @Test
    void aWrongPasswordIsRefusedWithTheServersText() {
        CacheRequestHelperImp cache = new CacheRequestHelperImp(peer);
        // A wrong password on an existing repository and an unknown repository name both give
        // null, and in each case the error message names the repository; the message is passed as
        // the assertion text so a failure shows it.
        assertNull(cache.doRequestRepository(RepositoryHelper.createCredential("SRV_ONE", "admin", "wrong")));
        assertTrue(cache.getErrorMessage().contains("SRV_ONE"), cache.getErrorMessage());
        assertNull(cache.doRequestRepository(RepositoryHelper.createCredential("SRV_NONE", "admin", "secret")));
        assertTrue(cache.getErrorMessage().contains("SRV_NONE"), cache.getErrorMessage());
    }
}
