/*
 * Opens the dialog of each of three node ids through one shared Host, built once in start()
 * together with a repository credential, and runs all of its Swing work on the event dispatch
 * thread through UiTestSupport.onEdt. For each dialog it walks the node's spec tabs and checks
 * every control, panel and managed element against the UI. It then sets the repository control to
 * the credential and expects the entity type combo box to grow. The dialog is closed in a finally
 * block and must then no longer be displayable.
 */
package com.obvezo.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvezo.entityanalytics.helpers.CacheRequestHelper;
import com.obvezo.entityanalytics.ui.peer.EntityAnalyticsUIPeer;
import com.obvezo.entityanalytics.util.DefaultManagedUIElement;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.ui.swing.spi.AdvancedPropertyControl;
import com.obvezo.ui.swing.common.SwingFeatureUI;
import com.obvezo.workbench.Spec.Item;


import javax.swing.JComboBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Opens each node's dialog through the host runtime, as the Workbench window's buttons do.
 */
class WorkbenchTest {

    private static Host host;
    private static Structure credential;

    @BeforeAll
    static void start() throws Exception {
        // Created once and shared by all three parameterized runs.
        credential = UiTestSupport.createRepository("WORKBENCH");
        host = UiTestSupport.newHost("name", "age:integer");
    }

    @ParameterizedTest
    @ValueSource(strings = { "source", "process", "export" })
    void dialogHasItsControlsAndTalksToItsPeer(final String id) throws Exception {
        // The task runs on the event dispatch thread.
        UiTestSupport.onEdt(new UiTestSupport.EdtTask<Void>() {
            public Void run() throws Exception {
                SwingFeatureUI ui = host.openDialog(id, null, null);
                try {
                    assertTrue(ui.isShowing());
                    for (Item tab : host.getSpec().getNode(id).tabs) {
                        checkItems(ui, tab);
                    }
                    // Choosing a connected repository makes the UI peer fill the entity type list.
                    CacheRequestHelper cache = ((EntityAnalyticsUIPeer) ui.getUIPeer()).getCacheRequestHelper();
                    // All runs share one credential, so the cache may already hold it from an
                    // earlier id. The repository is requested and added only on a miss.
                    if (!cache.hitTestRepository(credential)) {
                        cache.addCacheRepoistory(cache.doRequestRepository(credential));
                    }
                    // The property name for the combo box is built from the id: "source" maps to
                    // "source.output_entitytype", "process" to "process.entitytype", and "export"
                    // to "export.entitytype".
                    String entityType = id.equals("source") ? "source.output_entitytype" : id + ".entitytype";
                    JComboBox<?> types = (JComboBox<?>) ((AdvancedPropertyControl) ui.getPropertyControl(entityType))
                            .getLabeledComponent();
                    // The count taken before the change makes the check below require strictly
                    // more items after it, whatever the list held at first.
                    int before = types.getItemCount();
                    ui.setControlValue(id + ".repository", credential);
                    assertTrue(types.getItemCount() > before, "entity types listed after the repository change");
                } finally {
                    // Closing in finally means a failed assertion still closes the dialog before
                    // the next id opens its own.
                    ui.close();
                }
                // Checked after close, outside the try, so it holds only once close has run.
                assertFalse(ui.isDisplayable());
                return null;
            }
        });
    }

    /** Every control, host panel and managed element of the spec exists; labels come from the bundle. */
    private static void checkItems(SwingFeatureUI ui, Item parent) {
        // Only the kinds "control", "panel" and "managedPanel" are checked; items of any other
        // kind are skipped.
        for (Item item : parent.children) {
            if (item.kind.equals("control")) {
                String name = item.get("property");
                assertNotNull(ui.getPropertyControl(name), name);
                // The label must match the bundle text and, per the next assertion, be non-empty.
                assertEquals(host.getResources().getLabel(name), ui.getPropertyLabel(name).getText());
                assertFalse(ui.getPropertyLabel(name).getText().isEmpty(), name);
            } else if (item.kind.equals("panel")) {
                assertNotNull(ui.getControlManager().getUIElement(item.get("id")));
                // Panels can nest, so their children go through the same checks.
                checkItems(ui, item);
            } else if (item.kind.equals("managedPanel")) {
                // Children of a managed panel are not walked further; only each element's UI peer
                // is compared.
                for (Item element : item.children) {
                    // Each element has been handed the dialog's UI peer (a refresh button click needs it).
                    assertSame(ui.getUIPeer(),
                            ((DefaultManagedUIElement<?>) ui.getManagedUIElement(element.get("id"))).getUIPeer());
                }
            }
        }
    }
}
