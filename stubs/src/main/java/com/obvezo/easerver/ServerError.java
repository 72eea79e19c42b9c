// In-process replacement for the analytic server's entity-analytics repository service: a failed request.
package com.obvezo.easerver;

import java.util.Arrays;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A request that failed. The id names a text "ID.LABEL" in the plug-in's bundle, and the parameters
 * fill its {0}, {1}, ... The interactor sends {@link #toXML()} to the client as an error event.
 */
public class ServerError extends Exception {

    private static final long serialVersionUID = 1L;

    private final String errorId;
    private final String[] params;

    public ServerError(String id, String... params) {
        super(id + Arrays.toString(params));
        this.errorId = id;
        this.params = params == null ? new String[0] : params.clone();
    }

    public String getErrorId() {
        return errorId;
    }

    public String[] getParams() {
        return params.clone();
    }

    /**
     * The error event text: {@code <Error id="ID"><Param>p</Param>...</Error>}, compact.
     */
    public String toXML() {
        Document doc = RepositoryServer.newDocument();
        Element root = doc.createElement("Error");
        root.setAttribute("id", errorId);
        for (String param : params) {
            Element p = doc.createElement("Param");
            p.setTextContent(param == null ? "" : param);
            root.appendChild(p);
        }
        doc.appendChild(root);
        return RepositoryServer.toText(doc, false);
    }
}
