// In-process replacement for the analytic server's entity-analytics repository service: answers the plug-in's interactor requests from repositories stored as XML files.
package com.obvezo.easerver;

import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The repository service behind the interactor "interactor". Each repository is a file NAME.xml in
 * one folder (see {@link Repository} for the format), read on every request and written after every
 * change, so repositories live between runs. Replies are compact UTF-8 XML or plain text in the
 * formats the plug-in parses; a failure throws {@link ServerError}.
 */
public class RepositoryServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String DEFAULT_TEMPLATE = "default-config.xml";
    /** Repository name the plug-in uses for the runtime's default repository (data model only). */
    private static final String DEFAULT_REPOSITORY = "_G2DEFAULT_";
    private static final String YES = "Yes";
    private static final String NO = "No";

    private static RepositoryServer defaultServer;

    private final File folder;

    public RepositoryServer(File folder) {
        this.folder = folder;
    }

    /**
     * The server on the folder named by the system property ea.repository.dir, by default
     * ${user.home}/.ea-repositories.
     */
    public static synchronized RepositoryServer getDefault() {
        if (defaultServer == null) {
            String dir = System.getProperty("ea.repository.dir");
            if (dir == null || dir.trim().length() == 0) {
                dir = new File(System.getProperty("user.home"), ".ea-repositories").getPath();
            }
            defaultServer = new RepositoryServer(new File(dir));
        }
        return defaultServer;
    }

    public File getFolder() {
        return folder;
    }

    /**
     * The stored {user, password} of a repository (what the runtime's service start hands the node),
     * or null when there is no such repository.
     */
    public synchronized String[] getLogin(String name) {
        try {
            Repository repository = load(name);
            return new String[] { repository.get(Repository.USER, ""), repository.get(Repository.PASSWORD, "") };
        } catch (ServerError e) {
            return null;
        }
    }

    /**
     * Runs one service. The body is empty except for getProcessDataModel.
     */
    public synchronized byte[] request(String serviceId, Properties params, byte[] body) throws ServerError {
        String text = body == null ? "" : new String(body, UTF8);
        return answer(serviceId == null ? "" : serviceId, params, text).getBytes(UTF8);
    }

    private String answer(String serviceId, Properties params, String body) throws ServerError {
        if (serviceId.equals("getG2ReleaseMode")) {
            return System.getProperty("ea.release.mode", "2").trim();
        } else if (serviceId.equals("requestRepositoryNames")) {
            return repositoryNames();
        } else if (serviceId.equals("connect")) {
            return configuration(open(params, "repository"));
        } else if (serviceId.equals("getDatasourceCounts")) {
            return counts(open(params, "repository"));
        } else if (serviceId.equals("isExternalRepository")) {
            String name = string(params, "repository_name");
            return Boolean.toString(load(name).isExternal());
        } else if (serviceId.equals("createNewRepository")) {
            return createRepository(params);
        } else if (serviceId.equals("createNewExternalRepository")) {
            return createExternalRepository(string(params, "repository_name"), string(params, "ini_file"));
        } else if (serviceId.equals("deleteRepository")) {
            Repository repository = open(params, "repository");
            if (!file(repository.getName()).delete()) {
                throw new ServerError("EA_STORE_FAILED", repository.getName(), "cannot delete " + file(repository.getName()));
            }
            return "ok";
        } else if (serviceId.equals("purgeRepositoryDatasources")) {
            Repository repository = open(params, "repository");
            for (String dataSource : repository.dataSourceNames()) {
                repository.setCount(dataSource, 0);
            }
            save(repository);
            return "ok";
        } else if (serviceId.equals("deleteUnusedDatasourceTags")) {
            return deleteUnusedDataSources(open(params, "repository"), list(params, "data_sources"));
        } else if (serviceId.equals("renameDatasource")) {
            return renameDataSource(open(params, "repository"), list(params, "data_sources"));
        } else if (serviceId.equals("restartRepository") || serviceId.equals("resolveRepository")) {
            // Nothing is cached or pending in memory, so both only check the credential.
            open(params, "repository");
            return "ok";
        } else if (serviceId.equals("listDatasources")) {
            return dataSources(open(params, "repository"));
        } else if (serviceId.equals("updateRepositoryConfig")) {
            return updateConfiguration(open(params, "repository"), string(params, "config_xml"));
        } else if (serviceId.equals("getProcessDataModel")) {
            return dataModel(params, body);
        }
        throw new ServerError("EA_BAD_REQUEST", "unknown service " + serviceId);
    }

    // ---------------------------------------------------------------- repositories and credentials

    private File file(String name) {
        return new File(folder, name + ".xml");
    }

    private static boolean isValidName(String name) {
        return name != null && name.matches("[A-Za-z0-9_]{1,64}");
    }

    private String repositoryNames() {
        List<String> names = new ArrayList<String>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                String n = f.getName();
                if (f.isFile() && n.endsWith(".xml") && isValidName(n.substring(0, n.length() - 4))) {
                    names.add(n.substring(0, n.length() - 4));
                }
            }
        }
        Collections.sort(names);
        Document doc = newDocument();
        Element root = doc.createElement("RepositoryNames");
        doc.appendChild(root);
        for (String n : names) {
            add(root, "Name", n);
        }
        return toText(doc, false);
    }

    private Repository load(String name) throws ServerError {
        if (!isValidName(name) || !file(name).isFile()) {
            throw new ServerError("EA_REPO_NOT_FOUND", name == null ? "" : name);
        }
        return Repository.load(name, file(name));
    }

    private void save(Repository repository) throws ServerError {
        repository.save(file(repository.getName()));
    }

    /**
     * The stored repository named by the credential property, if its user name and password match.
     */
    private Repository open(Properties params, String key) throws ServerError {
        Structure credential = credential(params, key);
        Repository repository = load(attribute(credential, "name"));
        checkLogin(repository, credential);
        return repository;
    }

    private static void checkLogin(Repository repository, Structure credential) throws ServerError {
        String user = repository.get(Repository.USER, "");
        // A repository without a stored user (e.g. an external one whose .ini names none) takes any login.
        if (user.length() > 0 && !(user.equals(attribute(credential, "userName"))
                && repository.get(Repository.PASSWORD, "").equals(attribute(credential, "password")))) {
            throw new ServerError("EA_LOGIN_FAILED", repository.getName());
        }
    }

    private static Structure credential(Properties params, String key) throws ServerError {
        Object value = params == null ? null : params.getProperty(key);
        if (!(value instanceof Structure)) {
            throw new ServerError("EA_BAD_REQUEST", "missing " + key);
        }
        return (Structure) value;
    }

    private static String attribute(Structure credential, String name) {
        Object value = credential.getAttributeValue(name);
        return value == null ? "" : value.toString();
    }

    private static String string(Properties params, String key) throws ServerError {
        Object value = params == null ? null : params.getProperty(key);
        if (!(value instanceof String)) {
            throw new ServerError("EA_BAD_REQUEST", "missing " + key);
        }
        return (String) value;
    }

    private static List<String> list(Properties params, String key) throws ServerError {
        Object value = params == null ? null : params.getProperty(key);
        if (!(value instanceof List)) {
            throw new ServerError("EA_BAD_REQUEST", "missing " + key);
        }
        List<String> result = new ArrayList<String>();
        for (Object o : (List<?>) value) {
            result.add(String.valueOf(o));
        }
        return result;
    }

    /**
     * Replies "success" or, on failure, "CREATE_" and the error id: the plug-in shows the reply as a
     * text key without parameters, so each of these keys has a complete text of its own.
     */
    private String createRepository(Properties params) throws ServerError {
        Structure credential = credential(params, "repository");
        String name = attribute(credential, "name");
        String user = attribute(credential, "userName");
        String password = attribute(credential, "password");
        try {
            if (!isValidName(name) || user.length() == 0 || password.length() == 0) {
                throw new ServerError("EA_BAD_REQUEST", name);
            }
            if (file(name).exists()) {
                throw new ServerError("EA_REPO_EXISTS", name);
            }
            Repository repository = Repository.create(name);
            repository.set(Repository.USER, user);
            repository.set(Repository.PASSWORD, password);
            repository.set(Repository.EXTERNAL, "false");
            Structure base = credential(params, "repository2");
            if (attribute(base, "name").length() == 0) {
                repository.copyConfiguration(template(), "0", "N");
            } else {
                // The base's configuration, rules and data source tags are copied; its records are not.
                Repository from = load(attribute(base, "name"));
                checkLogin(from, base);
                repository.copyConfiguration(from.config(), from.get(Repository.ER_LEVEL, "0"),
                        from.get(Repository.ENABLE_RELATIONSHIPS, "N"));
            }
            save(repository);
        } catch (ServerError e) {
            return "CREATE_" + e.getErrorId();
        }
        return "success";
    }

    /**
     * An external repository names a .ini file, which must exist. Its configuration starts from the
     * default template; "user=" and "password=" lines of the .ini file, if any, become its login.
     */
    private String createExternalRepository(String name, String iniPath) throws ServerError {
        if (!isValidName(name)) {
            throw new ServerError("EA_BAD_REQUEST", "repository name " + name);
        }
        if (file(name).exists()) {
            throw new ServerError("EA_REPO_EXISTS", name);
        }
        File ini = new File(iniPath);
        if (!ini.isFile()) {
            throw new ServerError("EA_INI_NOT_FOUND", iniPath);
        }
        Repository repository = Repository.create(name);
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(ini), UTF8));
            try {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    int eq = line.indexOf('=');
                    String key = eq < 0 ? "" : line.substring(0, eq).trim().toLowerCase();
                    if (key.equals("user") || key.equals("username")) {
                        repository.set(Repository.USER, line.substring(eq + 1).trim());
                    } else if (key.equals("password")) {
                        repository.set(Repository.PASSWORD, line.substring(eq + 1).trim());
                    }
                }
            } finally {
                in.close();
            }
        } catch (java.io.IOException e) {
            throw new ServerError("EA_INI_NOT_FOUND", iniPath);
        }
        repository.set(Repository.EXTERNAL, "true");
        repository.set(Repository.INI_FILE, ini.getAbsolutePath());
        repository.copyConfiguration(template(), "0", "N");
        save(repository);
        return "success";
    }

    /**
     * The default configuration template (a G2_CONFIG document), a resource next to this class.
     */
    private static Element template() throws ServerError {
        InputStream in = RepositoryServer.class.getResourceAsStream(DEFAULT_TEMPLATE);
        try {
            if (in == null) {
                throw new java.io.IOException("missing resource " + DEFAULT_TEMPLATE);
            }
            try {
                return parse(in).getDocumentElement();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new ServerError("EA_STORE_FAILED", DEFAULT_TEMPLATE, String.valueOf(e.getMessage()));
        }
    }

    // ---------------------------------------------------------------- data sources

    private static String counts(Repository repository) throws ServerError {
        Document doc = newDocument();
        Element root = doc.createElement("UMF_EXPORT");
        doc.appendChild(root);
        add(root, "EXPORT_TYPE", "DSRC_COUNT");
        Element results = add(root, "RESULTS", null);
        for (String dataSource : repository.dataSourceNames()) {
            Element count = add(results, "DSRC_COUNT", null);
            add(count, "DSRC_CODE", dataSource);
            add(count, "COUNT", Integer.toString(repository.count(dataSource)));
        }
        return toText(doc, false);
    }

    /**
     * The data sources that have a stored field mapping, each with its mapping as its first child.
     */
    private static String dataSources(Repository repository) {
        Document doc = newDocument();
        Element root = doc.createElement("repository");
        doc.appendChild(root);
        for (String dataSource : repository.dataSourceNames()) {
            Element stored = repository.mapping(dataSource);
            if (stored == null) {
                continue;
            }
            Element out = doc.createElement("Datasource");
            out.setAttribute("name", dataSource);
            out.setAttribute("entityType", stored.getAttribute("entityType"));
            out.setAttribute("uniqueKey", stored.getAttribute("uniqueKey"));
            Element mapping = add(out, "mapping", null);
            Element storedMapping = child(stored, "mapping");
            for (Element map : storedMapping == null ? new ArrayList<Element>() : children(storedMapping, "map")) {
                Element m = add(mapping, "map", null);
                for (String a : new String[] { "feature", "element", "usageType", "field", "dataType" }) {
                    m.setAttribute(a, map.getAttribute(a));
                }
            }
            root.appendChild(out);
        }
        return toText(doc, false);
    }

    /**
     * Removes the named data sources that hold no records; named ones that hold records stay.
     */
    private String deleteUnusedDataSources(Repository repository, List<String> names) throws ServerError {
        List<String> existing = repository.dataSourceNames();
        for (String name : names) {
            if (!existing.contains(name)) {
                throw new ServerError("EA_DATASOURCE_NOT_FOUND", name);
            }
        }
        for (String name : names) {
            if (repository.count(name) == 0) {
                repository.removeDataSource(name);
            }
        }
        save(repository);
        return "ok";
    }

    private String renameDataSource(Repository repository, List<String> names) throws ServerError {
        if (names.size() != 2 || names.get(1).trim().length() == 0 || names.get(1).equals("SEARCH")) {
            throw new ServerError("EA_BAD_REQUEST", "renameDatasource needs [old name, new name], got " + names);
        }
        List<String> existing = repository.dataSourceNames();
        if (!existing.contains(names.get(0))) {
            throw new ServerError("EA_DATASOURCE_NOT_FOUND", names.get(0));
        }
        if (existing.contains(names.get(1))) {
            throw new ServerError("EA_DATASOURCE_EXISTS", names.get(1));
        }
        repository.renameDataSource(names.get(0), names.get(1));
        save(repository);
        return "ok";
    }

    // ---------------------------------------------------------------- configuration

    /**
     * The whole configuration in G2_CONFIG form: classes, data sources, features, entity types.
     */
    private static String configuration(Repository repository) throws ServerError {
        Document doc = newDocument();
        Element root = doc.createElement("G2_CONFIG");
        doc.appendChild(root);
        try {
            for (String tag : new String[] { "ADD_FCLASS", "ADD_ECLASS", "ADD_DSRC" }) {
                for (Element item : repository.items(tag)) {
                    root.appendChild(doc.importNode(item, true));
                }
            }
            for (Element item : repository.items("ADD_FEAT")) {
                root.appendChild(feature(item, doc, "ADD_FEAT"));
            }
            for (Element item : repository.items("ADD_ENT")) {
                root.appendChild(entityType(item, doc, "ADD_ENT"));
            }
        } catch (ItemProblem e) {
            throw new ServerError("EA_STORE_FAILED", repository.getName(), e.getMessage());
        }
        return toText(doc, false);
    }

    /**
     * Runs the items in order and answers one result per item. Nothing is saved when any item
     * fails (RETURN_CODE -1): the reply then has RESPONSE_CODE -1 and the stored repository is
     * unchanged. Warnings (1) mark items that changed nothing.
     */
    private String updateConfiguration(Repository repository, String configXml) throws ServerError {
        Element request;
        try {
            request = parse(new ByteArrayInputStream(configXml.getBytes(UTF8))).getDocumentElement();
        } catch (Exception e) {
            throw new ServerError("EA_BAD_REQUEST", "config_xml: " + e.getMessage());
        }
        Document doc = newDocument();
        Element root = doc.createElement("G2_CONFIG");
        doc.appendChild(root);
        Map<String, Element> deletedFeatures = new HashMap<String, Element>();
        boolean changed = false;
        for (Element item : children(request, null)) {
            String tag = item.getTagName();
            Element result = add(root, tag, null);
            try {
                changed |= runItem(repository, item, result, deletedFeatures);
                setResult(result, 0, "");
            } catch (ItemProblem p) {
                setResult(result, p.code, p.getMessage());
            }
        }
        // A feature may be deleted before the entity types that used it are re-sent without it,
        // so references are checked once all items have run.
        for (Element ent : repository.items("ADD_ENT")) {
            for (Element bill : children(ent, "EBOM")) {
                String feature = text(bill, "FTYPE_CODE");
                Element result = deletedFeatures.get(feature);
                if (result != null && repository.item("ADD_FEAT", "FTYPE_CODE", feature) == null) {
                    setResult(result, -1, "Feature " + feature + " is still used by entity type "
                            + text(ent, "ETYPE_CODE") + ".");
                }
            }
        }
        int code = 0;
        StringBuilder texts = new StringBuilder();
        for (Element result : children(root, null)) {
            int c = Integer.parseInt(text(result, "RETURN_CODE"));
            if (c != 0) {
                code = (code == -1 || c == -1) ? -1 : 1;
                texts.append(texts.length() == 0 ? "" : " ").append(text(result, "RETURN_TEXT"));
            }
        }
        if (code == -1) {
            texts.insert(0, "Nothing was applied. ");
        } else if (changed) {
            save(repository);
        }
        Element first = root.getFirstChild() == null ? null : (Element) root.getFirstChild();
        root.insertBefore(element(doc, "RESPONSE_CODE", Integer.toString(code)), first);
        root.insertBefore(element(doc, "RESPONSE_TEXT", texts.toString()), first);
        return toText(doc, false);
    }

    /**
     * Runs one item against the repository and adds its identifying code and any answer to result.
     * Returns whether the repository changed.
     */
    private static boolean runItem(Repository repo, Element item, Element result, Map<String, Element> deletedFeatures)
            throws ItemProblem {
        String tag = item.getTagName();
        Document doc = repo.getDocument();
        String codeTag = codeTag(tag);
        if (codeTag != null && child(item, codeTag) != null) {
            add(result, codeTag, text(item, codeTag));
        } else if (child(item, "ALL") != null) {
            add(result, "ALL", null);
        }
        if (tag.equals("ADD_FEAT")) {
            Element feature = feature(item, doc, "ADD_FEAT");
            repo.putItem(feature, "FTYPE_CODE");
            deletedFeatures.remove(text(feature, "FTYPE_CODE"));
            return true;
        } else if (tag.equals("ADD_ENT")) {
            Element ent = entityType(item, doc, "ADD_ENT");
            for (Element bill : children(ent, "EBOM")) {
                String feature = text(bill, "FTYPE_CODE");
                if (repo.item("ADD_FEAT", "FTYPE_CODE", feature) == null) {
                    throw new ItemProblem(-1, "Entity type " + text(ent, "ETYPE_CODE") + " uses unknown feature " + feature + ".");
                }
            }
            repo.putItem(ent, "ETYPE_CODE");
            return true;
        } else if (tag.equals("ADD_DSRC")) {
            Element dsrc = simpleItem(item, "DSRC", "DSRC_RELY");
            String code = text(dsrc, "DSRC_CODE");
            if (code.equals("SEARCH")) {
                throw new ItemProblem(-1, "Data source name SEARCH is reserved.");
            }
            if (repo.item("ADD_DSRC", "DSRC_CODE", code) != null) {
                throw new ItemProblem(1, "Data source " + code + " already exists.");
            }
            repo.putItem(dsrc, "DSRC_CODE");
            return true;
        } else if (tag.equals("ADD_ECLASS") || tag.equals("ADD_FCLASS")) {
            repo.putItem(simpleItem(item, tag.substring(4), null), codeTag);
            return true;
        } else if (tag.equals("DEL_FEAT") || tag.equals("DEL_ENT") || tag.equals("DEL_ECLASS") || tag.equals("DEL_FCLASS")) {
            String addTag = "ADD_" + tag.substring(4);
            String selected = selector(item, codeTag);
            List<Element> victims = selected == null ? repo.items(addTag)
                    : new ArrayList<Element>(Arrays.asList(repo.item(addTag, codeTag, selected)));
            if (victims.contains(null)) {
                throw new ItemProblem(1, tag.substring(4) + " " + selected + " does not exist; nothing was deleted.");
            }
            for (Element victim : victims) {
                if (tag.equals("DEL_FEAT")) {
                    deletedFeatures.put(text(victim, "FTYPE_CODE"), result);
                }
                repo.removeItem(victim);
            }
            return !victims.isEmpty();
        } else if (tag.equals("DEL_SFCALL") || tag.equals("DEL_EFCALL") || tag.equals("DEL_CFCALL")) {
            // Function calls are not stored, so there is nothing to delete.
            return false;
        } else if (tag.equals("SET_ERLEVEL")) {
            String level = text(item, "ER_LEVEL");
            if (!Arrays.asList("0", "1", "2").contains(level)) {
                throw new ItemProblem(-1, "ER_LEVEL must be 0, 1 or 2, not " + level + ".");
            }
            String relationships = text(item, "ENABLE_RELATIONSHIPS");
            if (relationships != null) {
                if (Arrays.asList("Y", "1", YES).contains(relationships)) {
                    repo.set(Repository.ENABLE_RELATIONSHIPS, "Y");
                } else if (Arrays.asList("N", "0", NO).contains(relationships)) {
                    repo.set(Repository.ENABLE_RELATIONSHIPS, "N");
                } else {
                    throw new ItemProblem(-1, "ENABLE_RELATIONSHIPS must be Y or N, not " + relationships + ".");
                }
            }
            repo.set(Repository.ER_LEVEL, level);
            add(result, "ER_LEVEL", level);
            return true;
        } else if (tag.equals("GET_ERLEVEL")) {
            add(result, "ER_LEVEL", repo.get(Repository.ER_LEVEL, "0"));
            add(result, "ENABLE_RELATIONSHIPS", relationshipsEnabled(repo) ? "1" : "0");
            return false;
        } else if (tag.equals("GET_DSRC") || tag.equals("GET_FEAT") || tag.equals("GET_ENT")) {
            String kind = tag.substring(4);
            String selected = selector(item, codeTag(kind));
            boolean found = false;
            for (Element stored : repo.items("ADD_" + kind)) {
                if (selected == null || selected.equals(text(stored, codeTag(kind)))) {
                    Document out = result.getOwnerDocument();
                    result.appendChild(kind.equals("FEAT") ? feature(stored, out, "FEAT")
                            : kind.equals("ENT") ? entityType(stored, out, "ENT") : rename(stored, out, "DSRC"));
                    found = true;
                }
            }
            if (!found && selected != null) {
                throw new ItemProblem(1, kind + " " + selected + " does not exist.");
            }
            return false;
        }
        throw new ItemProblem(1, "Item " + tag + " is not supported and was ignored.");
    }

    private static boolean relationshipsEnabled(Repository repo) {
        return Arrays.asList("Y", "1", YES, "true").contains(repo.get(Repository.ENABLE_RELATIONSHIPS, "N"));
    }

    /**
     * The child naming the subject of an item, e.g. FTYPE_CODE for ADD_FEAT, DEL_FEAT and FEAT.
     */
    private static String codeTag(String tag) {
        if (tag.endsWith("FEAT")) {
            return "FTYPE_CODE";
        } else if (tag.endsWith("_ENT") || tag.equals("ENT")) {
            return "ETYPE_CODE";
        } else if (tag.endsWith("DSRC")) {
            return "DSRC_CODE";
        } else if (tag.endsWith("ECLASS")) {
            return "ECLASS_CODE";
        } else if (tag.endsWith("FCLASS")) {
            return "FCLASS_CODE";
        }
        return null;
    }

    /**
     * The code an item selects, or null for &lt;ALL/&gt; (directly or inside the code element).
     */
    private static String selector(Element item, String codeTag) throws ItemProblem {
        Element code = child(item, codeTag);
        if (child(item, "ALL") != null || (code != null && child(code, "ALL") != null)) {
            return null;
        }
        if (code == null || code.getTextContent().length() == 0) {
            throw new ItemProblem(-1, item.getTagName() + " names nothing.");
        }
        return code.getTextContent();
    }

    private static Element rename(Element item, Document doc, String tag) {
        Element out = doc.createElement(tag);
        for (Element c : children(item, null)) {
            out.appendChild(doc.importNode(c, true));
        }
        return out;
    }

    // ---------------------------------------------------------------- item forms

    /** Feature-level tags in the order the plug-in writes them, each with its default. */
    private static final String[][] FEATURE_TAGS = { { "FTYPE_DESC", null }, { "FCLASS_CODE", "OTHER" },
        { "FTYPE_FREQ", "FM" }, { "FTYPE_EXCL", NO }, { "FTYPE_STAB", NO }, { "PERSIST_HISTORY", YES },
        { "ANONYMIZE", NO }, { "DERIVED", NO }, { "SFUNC_CODE", "" }, { "EFUNC_CODE", "" }, { "CFUNC_CODE", "" } };
    /** Element (FBOM) tags after EXEC_ORDER and FELEM_CODE, each with its default (CFUNC_BOM: Yes when the feature has a comparison function). */
    private static final String[][] ELEMENT_TAGS = { { "FELEM_DESC", null }, { "DATA_TYPE", "string" },
        { "DISPLAY", YES }, { "EFUNC_BOM", NO }, { "CFUNC_BOM", NO }, { "DERIVED", NO } };
    private static final List<String> FREQUENCIES = Arrays.asList("NONE", "NAME", "F1", "FF", "FM");

    /**
     * A feature in full form with every tag the plug-in's reader needs (a DERIVED in each FBOM
     * included); missing tags get the plug-in's defaults, a missing description the code, a missing
     * comparison function what the plug-in would write (EXACT_COMP, or none for FM/No/No).
     */
    private static Element feature(Element src, Document doc, String tag) throws ItemProblem {
        Element out = doc.createElement(tag);
        String code = single(src, "FTYPE_CODE", "");
        if (code.length() == 0) {
            throw new ItemProblem(-1, "A feature has no FTYPE_CODE.");
        }
        add(out, "FTYPE_CODE", code);
        for (String[] t : FEATURE_TAGS) {
            String value = single(src, t[0], t[1] == null ? code : t[1]);
            if (t[1] != null && (t[1].equals(YES) || t[1].equals(NO)) && !value.equals(YES) && !value.equals(NO)) {
                throw new ItemProblem(-1, "Feature " + code + ": " + t[0] + " must be Yes or No, not " + value + ".");
            }
            if (t[0].equals("FTYPE_FREQ") && !FREQUENCIES.contains(value)) {
                throw new ItemProblem(-1, "Feature " + code + ": unknown FTYPE_FREQ " + value + ".");
            }
            add(out, t[0], value);
        }
        if (child(src, "CFUNC_CODE") == null) {
            // As the plug-in writes it: none for a "many" feature that is neither exclusive nor stable.
            boolean none = text(out, "FTYPE_FREQ").equals("FM") && text(out, "FTYPE_EXCL").equals(NO)
                    && text(out, "FTYPE_STAB").equals(NO);
            child(out, "CFUNC_CODE").setTextContent(none ? "" : "EXACT_COMP");
        }
        String compareDefault = text(out, "CFUNC_CODE").length() == 0 ? NO : YES;
        Set<String> names = new HashSet<String>();
        int position = 0;
        for (Element fbom : children(src, "FBOM")) {
            position++;
            Element element = add(out, "FBOM", null);
            add(element, "EXEC_ORDER", Integer.toString(integer(single(fbom, "EXEC_ORDER", Integer.toString(position)),
                    "Feature " + code + ": EXEC_ORDER")));
            String name = single(fbom, "FELEM_CODE", "");
            if (name.length() == 0 || !names.add(name)) {
                throw new ItemProblem(-1, "Feature " + code + ": element names must be present and unique (" + name + ").");
            }
            add(element, "FELEM_CODE", name);
            for (String[] t : ELEMENT_TAGS) {
                String value = single(fbom, t[0], t[1] == null ? name : t[0].equals("CFUNC_BOM") ? compareDefault : t[1]);
                if (t[0].equals("DATA_TYPE") && value.length() == 0) {
                    value = "string";
                }
                if ((YES.equals(t[1]) || NO.equals(t[1])) && !value.equals(YES) && !value.equals(NO)) {
                    throw new ItemProblem(-1, "Feature " + code + "." + name + ": " + t[0] + " must be Yes or No, not " + value + ".");
                }
                add(element, t[0], value);
            }
        }
        return out;
    }

    /**
     * An entity type in full form: the description defaults to the code, the class to ACTOR, the
     * usage type of a bill to "".
     */
    private static Element entityType(Element src, Document doc, String tag) throws ItemProblem {
        Element out = doc.createElement(tag);
        String code = single(src, "ETYPE_CODE", "");
        if (code.length() == 0) {
            throw new ItemProblem(-1, "An entity type has no ETYPE_CODE.");
        }
        add(out, "ETYPE_CODE", code);
        add(out, "ETYPE_DESC", single(src, "ETYPE_DESC", code));
        add(out, "ECLASS_CODE", single(src, "ECLASS_CODE", "ACTOR"));
        int position = 0;
        for (Element ebom : children(src, "EBOM")) {
            position++;
            Element bill = add(out, "EBOM", null);
            add(bill, "EXEC_ORDER", Integer.toString(integer(single(ebom, "EXEC_ORDER", Integer.toString(position)),
                    "Entity type " + code + ": EXEC_ORDER")));
            String feature = single(ebom, "FTYPE_CODE", "");
            if (feature.length() == 0) {
                throw new ItemProblem(-1, "Entity type " + code + ": a bill has no FTYPE_CODE.");
            }
            add(bill, "FTYPE_CODE", feature);
            add(bill, "UTYPE_CODE", single(ebom, "UTYPE_CODE", ""));
        }
        return out;
    }

    /**
     * A data source or class item: the code, then the optional description and (for data sources)
     * the optional integer reliability.
     */
    private static Element simpleItem(Element src, String kind, String numberTag) throws ItemProblem {
        Element out = src.getOwnerDocument().createElement(src.getTagName());
        String code = single(src, kind + "_CODE", "");
        if (code.length() == 0) {
            throw new ItemProblem(-1, src.getTagName() + " has no " + kind + "_CODE.");
        }
        add(out, kind + "_CODE", code);
        String desc = single(src, kind + "_DESC", null);
        if (desc != null) {
            add(out, kind + "_DESC", desc);
        }
        String number = numberTag == null ? null : single(src, numberTag, null);
        if (number != null) {
            add(out, numberTag, Integer.toString(integer(number, code + ": " + numberTag)));
        }
        return out;
    }

    private static String single(Element src, String tag, String defaultValue) throws ItemProblem {
        List<Element> found = children(src, tag);
        if (found.size() > 1) {
            throw new ItemProblem(-1, src.getTagName() + " has " + tag + " more than once.");
        }
        return found.isEmpty() ? defaultValue : found.get(0).getTextContent();
    }

    private static int integer(String text, String what) throws ItemProblem {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw new ItemProblem(-1, what + " must be an integer, not " + text + ".");
        }
    }

    private static void setResult(Element result, int code, String text) {
        for (String tag : new String[] { "RETURN_CODE", "RETURN_TEXT" }) {
            Element old = child(result, tag);
            if (old != null) {
                result.removeChild(old);
            }
        }
        add(result, "RETURN_CODE", Integer.toString(code));
        add(result, "RETURN_TEXT", text);
    }

    /** A failed or ineffective item: code -1 (error) or 1 (warning). */
    private static class ItemProblem extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        ItemProblem(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    // ---------------------------------------------------------------- output data model

    /**
     * The fields a Source or Process node adds: $EA-ENTITY_ID, one field per element of each
     * feature of the output entity type ($EA-[USAGE_]FEATURE.ELEMENT, storage from DATA_TYPE), and
     * with a relationships mode other than None $EA-RELATED_ENTITY_ID, $EA-MATCH_KEY,
     * $EA-MATCH_LEVEL. Every name starts with $EA-; the plug-in itself moves them to a free prefix
     * ($EA1-, ...) when input fields use $EA-, so they never meet an input field name. No entity
     * type gives the entity id (and relationship) fields only; an unknown one is an error.
     */
    private String dataModel(Properties params, String body) throws ServerError {
        Structure credential = credential(params, "repository");
        Repository repository;
        if (DEFAULT_REPOSITORY.equals(attribute(credential, "name")) && !file(DEFAULT_REPOSITORY).isFile()) {
            // The runtime's default repository has the default configuration.
            repository = Repository.create(DEFAULT_REPOSITORY);
            repository.copyConfiguration(template(), "0", "N");
        } else {
            repository = open(params, "repository");
        }
        if (body.trim().length() > 0) {
            try {
                parse(new ByteArrayInputStream(body.getBytes(UTF8)));
            } catch (Exception e) {
                throw new ServerError("EA_BAD_REQUEST", "input data model: " + e.getMessage());
            }
        }
        Object entityType = params.getProperty("output_entitytype");
        Object mode = params.getProperty("relationships_mode");
        String modeLabel = mode instanceof CFEnum ? ((CFEnum) mode).getLabel() : mode == null ? "None" : mode.toString();

        Document doc = newDocument();
        Element root = doc.createElement("DataModel");
        doc.appendChild(root);
        Element fields = add(root, "Fields", null);
        Set<String> names = new HashSet<String>();
        field(fields, names, "$EA-ENTITY_ID", "integer");
        if (entityType != null && entityType.toString().length() > 0) {
            Element stored = repository.item("ADD_ENT", "ETYPE_CODE", entityType.toString());
            if (stored == null) {
                throw new ServerError("EA_BAD_REQUEST", "unknown entity type " + entityType);
            }
            try {
                for (Element bill : ordered(children(entityType(stored, doc, "ENT"), "EBOM"))) {
                    String featureName = text(bill, "FTYPE_CODE");
                    String usage = text(bill, "UTYPE_CODE");
                    Element feature = repository.item("ADD_FEAT", "FTYPE_CODE", featureName);
                    if (feature == null) {
                        continue;
                    }
                    for (Element element : ordered(children(feature(feature, doc, "FEAT"), "FBOM"))) {
                        field(fields, names, "$EA-" + (usage.length() > 0 ? usage + "_" : "") + featureName + "."
                                + text(element, "FELEM_CODE"), storage(text(element, "DATA_TYPE")));
                    }
                }
            } catch (ItemProblem e) {
                throw new ServerError("EA_STORE_FAILED", repository.getName(), e.getMessage());
            }
        }
        if (!"None".equals(modeLabel)) {
            field(fields, names, "$EA-RELATED_ENTITY_ID", "integer");
            field(fields, names, "$EA-MATCH_KEY", "string");
            field(fields, names, "$EA-MATCH_LEVEL", "integer");
        }
        return toText(doc, false);
    }

    /**
     * Adds a Field; a name already generated gets a suffix _2, _3, ...
     */
    private static void field(Element fields, Set<String> names, String name, String storage) {
        String unique = name;
        for (int i = 2; !names.add(unique); i++) {
            unique = name + "_" + i;
        }
        Element field = add(fields, "Field", null);
        field.setAttribute("name", unique);
        field.setAttribute("storage", storage);
    }

    /**
     * Bills or elements sorted by EXEC_ORDER (the list comes from a normalised item).
     */
    private static List<Element> ordered(List<Element> items) {
        List<Element> sorted = new ArrayList<Element>(items);
        Collections.sort(sorted, new java.util.Comparator<Element>() {
            public int compare(Element a, Element b) {
                return Integer.valueOf(text(a, "EXEC_ORDER")).compareTo(Integer.valueOf(text(b, "EXEC_ORDER")));
            }
        });
        return sorted;
    }

    /**
     * The storage name for an element's DATA_TYPE, as the plug-in reads types.
     */
    private static String storage(String dataType) {
        String type = dataType.toLowerCase();
        if (type.equals("date")) {
            return "date";
        } else if (type.contains("int")) {
            return "integer";
        } else if (type.contains("real") || type.contains("float") || type.contains("double")) {
            return "real";
        }
        return "string";
    }

    // ---------------------------------------------------------------- XML helpers

    static Document newDocument() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Document parse(File file) throws Exception {
        InputStream in = new FileInputStream(file);
        try {
            return parse(in);
        } finally {
            in.close();
        }
    }

    /**
     * Parses XML and drops comments and the whitespace between elements, so that stored items can
     * be sent on in compact form.
     */
    static Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setIgnoringComments(true);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document doc = factory.newDocumentBuilder().parse(in);
        strip(doc.getDocumentElement());
        return doc;
    }

    private static void strip(Element e) {
        boolean hasElements = !children(e, null).isEmpty();
        Node n = e.getFirstChild();
        while (n != null) {
            Node next = n.getNextSibling();
            if (n instanceof Element) {
                strip((Element) n);
            } else if (hasElements && (n.getNodeType() != Node.TEXT_NODE || n.getTextContent().trim().length() == 0)) {
                e.removeChild(n);
            }
            n = next;
        }
    }

    /**
     * Compact text without an XML declaration, or (indent) an indented document for files.
     */
    static String toText(Document doc, boolean indent) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, indent ? "no" : "yes");
            transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            doc.setXmlStandalone(true);
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void write(Document doc, File file) throws Exception {
        java.io.Writer out = new java.io.OutputStreamWriter(new java.io.FileOutputStream(file), UTF8);
        try {
            out.write(toText(doc, true));
        } finally {
            out.close();
        }
    }

    /** The first child element with this tag, or null. */
    static Element child(Element parent, String tag) {
        List<Element> found = children(parent, tag);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The child elements with this tag (any tag when null), in order. */
    static List<Element> children(Element parent, String tag) {
        List<Element> result = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (tag == null || tag.equals(((Element) n).getTagName()))) {
                result.add((Element) n);
            }
        }
        return result;
    }

    /** The text of the first child element with this tag, or null. */
    static String text(Element parent, String tag) {
        Element e = child(parent, tag);
        return e == null ? null : e.getTextContent();
    }

    /** Appends a child element with this text (none when null). */
    static Element add(Element parent, String tag, String text) {
        Element e = element(parent.getOwnerDocument(), tag, text);
        parent.appendChild(e);
        return e;
    }

    private static Element element(Document doc, String tag, String text) {
        Element e = doc.createElement(tag);
        if (text != null) {
            e.setTextContent(text);
        }
        return e;
    }
}
