// In-process replacement for the analytic server's entity-analytics repository service: one stored repository.
package com.obvezo.easerver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One repository, kept as the DOM of its file NAME.xml:
 *
 * <pre>
 * &lt;REPOSITORY&gt;
 *   &lt;USER&gt;admin&lt;/USER&gt;&lt;PASSWORD&gt;secret&lt;/PASSWORD&gt;
 *   &lt;EXTERNAL&gt;false&lt;/EXTERNAL&gt;&lt;INI_FILE/&gt;
 *   &lt;ER_LEVEL&gt;0&lt;/ER_LEVEL&gt;&lt;ENABLE_RELATIONSHIPS&gt;N&lt;/ENABLE_RELATIONSHIPS&gt;
 *   &lt;G2_CONFIG&gt;ADD_FCLASS, ADD_ECLASS, ADD_DSRC, ADD_FEAT, ADD_ENT items&lt;/G2_CONFIG&gt;
 *   &lt;DSRC_COUNT&gt;&lt;DSRC_CODE&gt;CRM&lt;/DSRC_CODE&gt;&lt;COUNT&gt;42&lt;/COUNT&gt;&lt;/DSRC_COUNT&gt;
 *   &lt;Datasource name="CRM" entityType="PERSON" uniqueKey="ID"&gt;&lt;mapping&gt;&lt;map .../&gt;&lt;/mapping&gt;&lt;/Datasource&gt;
 * &lt;/REPOSITORY&gt;
 * </pre>
 *
 * Every element is optional. A repository without a USER accepts any user name and password; a data
 * source without a DSRC_COUNT holds no records.
 */
class Repository {

    static final String USER = "USER";
    static final String PASSWORD = "PASSWORD";
    static final String EXTERNAL = "EXTERNAL";
    static final String INI_FILE = "INI_FILE";
    static final String ER_LEVEL = "ER_LEVEL";
    static final String ENABLE_RELATIONSHIPS = "ENABLE_RELATIONSHIPS";

    private final String name;
    private final Document doc;
    private final Element root;

    private Repository(String name, Document doc) {
        this.name = name;
        this.doc = doc;
        this.root = doc.getDocumentElement();
    }

    /**
     * A new, empty repository.
     */
    static Repository create(String name) {
        Document doc = RepositoryServer.newDocument();
        doc.appendChild(doc.createElement("REPOSITORY"));
        return new Repository(name, doc);
    }

    /**
     * Reads the file; whitespace between elements is dropped.
     */
    static Repository load(String name, File file) throws ServerError {
        try {
            return new Repository(name, RepositoryServer.parse(file));
        } catch (Exception e) {
            throw new ServerError("EA_STORE_FAILED", name, file + ": " + e.getMessage());
        }
    }

    void save(File file) throws ServerError {
        File dir = file.getAbsoluteFile().getParentFile();
        File temp = new File(dir, file.getName() + ".tmp");
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new java.io.IOException("cannot create folder " + dir);
            }
            RepositoryServer.write(doc, temp);
            if (!temp.renameTo(file)) {
                // Some platforms do not replace an existing file on rename.
                if (!file.delete() || !temp.renameTo(file)) {
                    throw new java.io.IOException("cannot replace " + file);
                }
            }
        } catch (Exception e) {
            temp.delete();
            throw new ServerError("EA_STORE_FAILED", name, e.getMessage());
        }
    }

    String getName() {
        return name;
    }

    Document getDocument() {
        return doc;
    }

    /**
     * The text of a top-level setting, or the default when it is missing.
     */
    String get(String tag, String defaultValue) {
        Element e = RepositoryServer.child(root, tag);
        return e == null ? defaultValue : e.getTextContent().trim();
    }

    void set(String tag, String value) {
        Element e = RepositoryServer.child(root, tag);
        if (e == null) {
            // Settings go before the configuration, in the order they are first set.
            e = doc.createElement(tag);
            root.insertBefore(e, RepositoryServer.child(root, "G2_CONFIG"));
        }
        e.setTextContent(value);
    }

    boolean isExternal() {
        return "true".equalsIgnoreCase(get(EXTERNAL, "false"));
    }

    /**
     * The G2_CONFIG element holding the configuration items, created when missing.
     */
    Element config() {
        Element config = RepositoryServer.child(root, "G2_CONFIG");
        if (config == null) {
            config = doc.createElement("G2_CONFIG");
            root.appendChild(config);
        }
        return config;
    }

    /**
     * The configuration items with this tag, in stored order.
     */
    List<Element> items(String tag) {
        return RepositoryServer.children(config(), tag);
    }

    /**
     * The item with this tag whose code child holds code, or null.
     */
    Element item(String tag, String codeTag, String code) {
        for (Element e : items(tag)) {
            if (code.equals(RepositoryServer.text(e, codeTag))) {
                return e;
            }
        }
        return null;
    }

    /**
     * Adds the item, or replaces in place the item with the same tag and code.
     */
    void putItem(Element item, String codeTag) {
        Element copy = (Element) doc.importNode(item, true);
        Element old = item(item.getTagName(), codeTag, RepositoryServer.text(item, codeTag));
        if (old != null) {
            config().replaceChild(copy, old);
        } else {
            config().appendChild(copy);
        }
    }

    void removeItem(Element item) {
        item.getParentNode().removeChild(item);
    }

    List<String> dataSourceNames() {
        List<String> names = new ArrayList<String>();
        for (Element e : items("ADD_DSRC")) {
            names.add(RepositoryServer.text(e, "DSRC_CODE"));
        }
        return names;
    }

    private Element countElement(String dataSource) {
        for (Element e : RepositoryServer.children(root, "DSRC_COUNT")) {
            if (dataSource.equals(RepositoryServer.text(e, "DSRC_CODE"))) {
                return e;
            }
        }
        return null;
    }

    int count(String dataSource) throws ServerError {
        Element e = countElement(dataSource);
        String text = e == null ? null : RepositoryServer.text(e, "COUNT");
        if (text == null || text.trim().length() == 0) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException ex) {
            throw new ServerError("EA_STORE_FAILED", name, "COUNT of " + dataSource + ": " + text);
        }
    }

    /**
     * Sets the record count; 0 removes the count entry.
     */
    void setCount(String dataSource, int count) {
        Element e = countElement(dataSource);
        if (e != null) {
            root.removeChild(e);
        }
        if (count != 0) {
            e = doc.createElement("DSRC_COUNT");
            RepositoryServer.add(e, "DSRC_CODE", dataSource);
            RepositoryServer.add(e, "COUNT", Integer.toString(count));
            root.appendChild(e);
        }
    }

    /**
     * The stored mapping of a data source (a Datasource element as listDatasources sends it), or null.
     */
    Element mapping(String dataSource) {
        for (Element e : RepositoryServer.children(root, "Datasource")) {
            if (dataSource.equals(e.getAttribute("name"))) {
                return e;
            }
        }
        return null;
    }

    /**
     * Renames the data source tag with its count and mapping.
     */
    void renameDataSource(String oldName, String newName) {
        Element dsrc = item("ADD_DSRC", "DSRC_CODE", oldName);
        RepositoryServer.child(dsrc, "DSRC_CODE").setTextContent(newName);
        Element count = countElement(oldName);
        if (count != null) {
            RepositoryServer.child(count, "DSRC_CODE").setTextContent(newName);
        }
        Element mapping = mapping(oldName);
        if (mapping != null) {
            mapping.setAttribute("name", newName);
        }
    }

    /**
     * Removes the data source tag with its count and mapping.
     */
    void removeDataSource(String dataSource) {
        Element dsrc = item("ADD_DSRC", "DSRC_CODE", dataSource);
        if (dsrc != null) {
            removeItem(dsrc);
        }
        setCount(dataSource, 0);
        Element mapping = mapping(dataSource);
        if (mapping != null) {
            root.removeChild(mapping);
        }
    }

    /**
     * Replaces this repository's configuration items and rules settings by a copy of the given ones.
     */
    void copyConfiguration(Element g2Config, String erLevel, String relationships) {
        Element config = config();
        while (config.getFirstChild() != null) {
            config.removeChild(config.getFirstChild());
        }
        for (Node n = g2Config.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                config.appendChild(doc.importNode(n, true));
            }
        }
        set(ER_LEVEL, erLevel);
        set(ENABLE_RELATIONSHIPS, relationships);
    }
}
