// Stand-in for the host workbench API: the host's record of a node type an extension provides.
package com.obvezo.core.extension.manager;

public class FeatureDescriptor {

    private final ExtensionDescriptor extension;
    private final String id;

    public FeatureDescriptor(ExtensionDescriptor extension, String id) {
        this.extension = extension;
        this.id = id;
    }

    public ExtensionDescriptor getExtension() {
        return extension;
    }

    public String getId() {
        return id;
    }
}
