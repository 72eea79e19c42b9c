// Stand-in for the host workbench API: registry of the loaded extension modules.
package com.obvezo.core.extension.manager;

import java.util.HashMap;
import java.util.Map;

public class ExtensionManager {

    private final Map<String, ModuleDescriptor> modules = new HashMap<String, ModuleDescriptor>();

    public void addModuleDescriptor(String moduleId, ModuleDescriptor module) {
        modules.put(moduleId, module);
    }

    /**
     * Null for an unknown module id.
     */
    public ModuleDescriptor getModuleDescriptor(String moduleId) {
        return modules.get(moduleId);
    }
}
