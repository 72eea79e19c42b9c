// Stand-in for the host workbench API: a field's modelling role.
package com.obvezo.framework.common.data;

public enum RoleType {
    input
}
