// Stand-in for the host workbench API: a module's localized text bundle.
package com.obvezo.framework.common.core;

public interface ResourceProvider {

    /**
     * The text for the key, or null when the key is missing.
     */
    String getString(String key);
}
