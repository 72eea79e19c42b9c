// Stand-in for the host workbench API: notice that a node's containers changed (no members used).
package com.obvezo.core.container;

public class ContainerSetEvent {
}
