// Stand-in for the host workbench API: listener for changes of a node's containers.
package com.obvezo.core.container;

public interface ContainerSetListener {

    void containerChanged(ContainerSetEvent event);

    void updateContainer(ContainerSetEvent event);
}
