// Stand-in for the host workbench API: the checked exception of host services such as Interactor.
package com.obvezo.framework.common;

public class PaswException extends Exception {

    private static final long serialVersionUID = 1L;

    public PaswException(String message) {
        super(message);
    }

    public PaswException(String message, Throwable cause) {
        super(message, cause);
    }
}
