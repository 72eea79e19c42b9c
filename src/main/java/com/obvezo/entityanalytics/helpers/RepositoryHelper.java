package com.obvezo.entityanalytics.helpers;

import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.core.property.descriptor.DefaultStructureDefinition;
import com.obvezo.core.property.descriptor.EncryptedStringProperty;
import com.obvezo.core.property.descriptor.StringProperty;
import com.obvezo.entityanalytics.config.EntityBill;
import com.obvezo.entityanalytics.config.EntityClass;
import com.obvezo.entityanalytics.config.EntityType;
import com.obvezo.entityanalytics.config.Feature;
import com.obvezo.entityanalytics.config.FeatureClass;
import com.obvezo.entityanalytics.config.Repository;
import com.obvezo.entityanalytics.helpers.requests.G2Tags;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.StringUtils;
import com.obvezo.framework.common.core.Structure;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Class provides various Repository helper methods
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Analytics Common\r\n\r\n\u00a9 Copyright Example Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class RepositoryHelper {

    /**
     * At 11 characters, this name is longer than isValidRepositoryName allows.
     */
    public static final String ANONYMOUS_REPOSITORY_NAME = "_G2DEFAULT_";
    
    private static final String REPOSITORY_TYPE = "repository";
    private static DefaultStructureDefinition REPOSITORY_TYPE_DEFINE = new DefaultStructureDefinition(REPOSITORY_TYPE);
    private static final String attributeName = "name";
    private static final String attributeUserName = "userName";
    private static final String attributePassword = "password";
    private static final Structure nonNullCredential;
    private static final List<Structure> nonNullCredentialList;

    static {
        // Attributes must be added in the order name, userName, password, because createCredential
        // passes its values positionally in that same order.
        REPOSITORY_TYPE_DEFINE.addAttribute(new StringProperty(attributeName));
        REPOSITORY_TYPE_DEFINE.addAttribute(new StringProperty(attributeUserName));
        REPOSITORY_TYPE_DEFINE.addAttribute(new EncryptedStringProperty(attributePassword));
        // This must run after the three attributes are added, since it builds a credential from
        // the definition. Every caller that passes a null credential gets this one shared instance
        // back.
        nonNullCredential = createCredential(null, null, null);
        // This is one shared list that is handed to every caller passing null. Adding to it would
        // make those entries visible to all later null callers.
        nonNullCredentialList = new ArrayList<Structure>();
    }

    /**
     * Builds the identity key as user@name, or just the name when the user name is empty. For
     * example, USER1 and REPO1 give "USER1@REPO1", while an empty user gives "REPO1". The password
     * never takes part, so credentials that differ only in password share an ID.
     */
    public static String getID(Structure credential) {
        credential = getNonNullCredential(credential);
        if (credential != null) {
            String userName = getUserName(credential);
            String name = getName(credential);
            if (userName   == null || 
                userName.length() == 0  ) {
                return name;
            } else {
                return userName + "@" + name;
            }
        } else {
            return "";    
        }
    }

    /**
     * Gets the repository name
     * 
     * @param credential
     *            The credential
     * @return the credential name
     */
    public static String getName(Structure credential) {
        credential = getNonNullCredential(credential);
        String value = (String) credential.getAttributeValue(attributeName);
        return StringUtils.getNonNullString(value);
    }

    /**
     * Gets the credential user name
     * 
     * @param credential
     *            the credential
     * @return the credential user name
     */
    public static String getUserName(Structure credential) {
        credential = getNonNullCredential(credential);
        String value = (String) credential.getAttributeValue(attributeUserName);
        return StringUtils.getNonNullString(value);
    }

    /**
     * Gets the credential password
     * 
     * @param credential
     *            The credential
     * @return the credential password
     */
    public static String getPassword(Structure credential) {
        credential = getNonNullCredential(credential);
        String value = (String) credential.getAttributeValue(attributePassword);
        return StringUtils.getNonNullString(value);
    }

    /**
     * Test if two weak credentials are identical All attributes are treated as Strings
     * 
     * @param credential1
     *            The first credential
     * @param credential2
     *            The second credential
     * @return true if the two credentials are identical, false otherwise.
     */
    public static boolean isIdenticalWeakCredential(Structure credential1, Structure credential2) {
        // The password is ignored, and null credentials compare as the shared empty credential.
        String name1 = getName(credential1);
        String name2 = getName(credential2);
        if (!name1.equals(name2)) {
            return false;
        }
        String userName1 = getUserName(credential1);
        String userName2 = getUserName(credential2);
        if (!userName1.equals(userName2)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the credential if not null, or a non-NullCredential otherwise
     * 
     * @param credential
     *            The credential
     * @return the credential if not null, or a non-NullCredential otherwise
     */
    public static Structure getNonNullCredential(Structure credential) {
        if (credential == null) {
            return nonNullCredential;
        } else {
            return credential;
        }
    }

    /**
     * Test if two credential are identical. All attributes are treated as Strings.
     * 
     * @param credential1
     *            The first credential
     * @param credential2
     *            The second credential
     * @return true if the two credentials are identical, false otherwise
     */
    public static boolean isIdenticalCredential(Structure credential1, Structure credential2) {
        credential1 = getNonNullCredential(credential1);
        credential2 = getNonNullCredential(credential2);

        // Name and user name are checked first, then the password.
        if (!isIdenticalWeakCredential(credential1, credential2)) {
            return false;
        }

        String password1 = StringUtils.getNonNullString(getPassword(credential1));
        String password2 = StringUtils.getNonNullString(getPassword(credential2));
        if (!password1.equals(password2)) {
            return false;
        }
        return true;
    }

    /**
     * Create a new repository credential
     * 
     * @param name
     *            The repository name
     * @param username
     *            The username associated with the repository
     * @param password
     *            The password associated with the user
     * @return the created repository credential
     */
    public static Structure createCredential(String name, String username, String password) {
        // Null arguments are normalised before the positional structure is built.
        name = StringUtils.getNonNullString(name);
        username = StringUtils.getNonNullString(username);
        password = StringUtils.getNonNullString(password);

        return new DefaultStructure(REPOSITORY_TYPE_DEFINE, new Object[] { name, username, password });
    }

    /**
     * Performs an initial quick check of a credential. The only check is for a user name of zero length; the password
     * is not checked.
     * 
     * @param userName
     *            The user name
     * @param password
     *            The password
     * @return false if the user name is empty, true otherwise
     */
    public static boolean quickCheckCredenital(String userName, String password) {
        userName = StringUtils.getNonNullString(userName);
        // Only the user name is tested. The password parameter is not read.
        if (StringUtils.getNonNullString(userName).length() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Performs an initial quick check of the repository name and credential.
     * 
     * @param credential
     *            The credential
     * @return false if the repository name or user name is empty, true otherwise
     */
    public static boolean quickCheckRepository(Structure credential) {
        String repositoryName = getName(credential);
        // An empty repository name fails before the user name is looked at.
        if (repositoryName.length() == 0) {
            return false;
        }
        return quickCheckCredenital(getUserName(credential), getPassword(credential));
    }

    public static List<Structure> getNonNullCredentialList(List<Structure> credentials) {
        if (credentials == null) {
            return nonNullCredentialList;
        } else {
            return credentials;
        }
    }

    /**
     * Test if the repository is contained within the specified list based on ID. The ID of a repository is user@repository, or if the user is an empty string the
     * ID is just the repository name.
     * 
     * @param repositories
     *            The list of repository
     * @param credential
     *            The repository to check
     * @return true if the list of repositories contains the specified repository. False otherwise.
     */
    public static boolean containsRepository(List<Structure> repositories, Structure credential) {
        credential = getNonNullCredential(credential);
        repositories = getNonNullCredentialList(repositories);

        for (Structure r : repositories) {
            // Matching is done by ID, so an entry with the same name and user name but a different
            // password still counts as contained. A null list yields false.
            if (getID(r).equals(getID(credential))) {
                return true;
            }
        }
        return false;
    }

    public static List<String> getIds(List<Structure> repositories) {
        repositories = getNonNullCredentialList(repositories);
        List<String> result = new ArrayList<String>();
        // After the null substitution above this is always true. A null input gives an empty list,
        // and the IDs follow input order.
        if (repositories != null) {
            for (Structure credential : repositories) {
                result.add(getID(credential));
            }
        }
        return result;
    }

    /**
     * Parse the XML string, create a repository model for parsed result and return it
     * 
     * @param newCredential
     *            repository credential
     * @param configXML
     *            XML string to parse
     * @return repository model
     * @throws ParserConfigurationException
     */
    public static Repository parseRepository(Structure newCredential, String configXML) throws ParserConfigurationException {
        newCredential = getNonNullCredential(newCredential);
        configXML = StringUtils.getNonNullString(configXML);
        Document doc;
        try {
            doc = StringUtils.stringToDom(configXML);
            Element root = doc.getDocumentElement();
            // The repository keeps the credential passed in, or the shared empty one when null was
            // given.
            Repository repository = new Repository(newCredential);
            repository = parseRepositoryConfig(repository, root);
            return repository;
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null is returned when the XML cannot be parsed or read. ParserConfigurationException is
        // still thrown to the caller.
        return null;
    }

    /**
     * Exports remote repository's content to a string
     * 
     * @param configXML
     *            repository's content (echo)
     * @return repository's content (export)
     * @throws ParserConfigurationException
     */
    public static String exportRepositoryConfig(String configXML) throws ParserConfigurationException {
        configXML = StringUtils.getNonNullString(configXML);
        Document doc;
        try {
            doc = StringUtils.stringToDom(configXML);
            Element root = doc.getDocumentElement();
            // Drops the message-type attribute and, further down, the response-only children so
            // the export holds configuration alone. Only direct children of the root are removed.
            root.removeAttribute("MSG_TYPE");
            NodeList ns = root.getChildNodes();
            for (int i = 0; i < ns.getLength(); i++) {
                Node node = ns.item(i);
                String nodeName = node.getNodeName();

                if (nodeName.equals("RESPONSE_CODE") || nodeName.equals("RESPONSE_TEXT") || nodeName.equals("FROMNODE")) {
                    root.removeChild(node);
                    // The child list is live, so removing a node shifts every later sibling down
                    // by one. Stepping the index back keeps the loop from skipping the node that
                    // moved into the removed slot. For example, with children A, RESPONSE_CODE,
                    // RESPONSE_TEXT, B, removing index 1 moves RESPONSE_TEXT to index 1, which is
                    // then checked again.
                    i = i - 1;
                }
            }
            Document d = StringUtils.newDocument();
            // Importing into a fresh document makes the output a standalone document rooted at the
            // cleaned element.
            Node newRoot = d.importNode(root, true);
            d.appendChild(newRoot);
            return StringUtils.domToString(d);
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        // Null is returned when parsing or serialising fails. ParserConfigurationException is
        // still thrown to the caller.
        return null;
    }

    /**
     * Create a repository using the remote repository's config element
     * 
     * @param repository
     *            empty repository model
     * @param repositoryConfiguration
     *            root element of the repository configuration
     * 
     * @return repository representation
     */
    private static Repository parseRepositoryConfig(Repository repository, Element repositoryConfiguration) {
        repository.setFeatures(FeatureHelper.parseAddFeatures(repositoryConfiguration));
        repository.setEntityTypes(EntityTypeHelper.parseAddEntityTypes(repositoryConfiguration));
        repository.setRawDatasources(RawDataSourceHelper.parseAddRawDatasources(repositoryConfiguration));
        repository.setEntityClasses(parseEntityClasses(repositoryConfiguration));
        repository.setFeatureClasses(parseFeatureClasses(repositoryConfiguration));
        return repository;
    }

    private static final String REPOSITORY_NAMES_TAG = "RepositoryNames";
    private static final String REPOSTTORY_NAME_TAG = "Name";

    /**
     * Parse a response from listRepositories to get back a list of just repository names.
     * 
     * @param configXML
     * @return list of <strong>supposedly</strong> unique repository names
     */
    public static List<String> parseRepositoryNames(String configXML) {

        List<String> result = new ArrayList<String>();
        Document doc;

        try {
            doc = StringUtils.stringToDom(configXML);
            Element root = doc.getDocumentElement();

            // This searches every descendant of the root, not only direct children. Duplicate
            // names are kept, and a parse failure returns an empty list.
            NodeList children = root.getElementsByTagName(REPOSTTORY_NAME_TAG);
            int n = children.getLength();
            for (int i = 0; i < n; i++) {
                Element child = (Element) children.item(i);
                String name = child.getTextContent();
                result.add(name);
            }
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Checks if the repository is an "anonymous empty repository".
     * 
     * @param credential
     *            The repository to check
     * @return true if all values in the credential make represent an 'empty value', false otherwise
     */
    public static boolean isEmptyCredential(Structure credential) {
        credential = getNonNullCredential(credential);
        // A null credential is treated as empty and returns true.
        if ((getName(credential).length()     == 0) &&
            (getUserName(credential).length() == 0) &&     
            (getPassword(credential).length() == 0)    ) {
            return true;        
        } else {
            return false;
        }
    }

    private static String TAG_FCLASS = "ADD_FCLASS";
    private static String TAG_FCLASS_CODE = "FCLASS_CODE";
    private static String TAG_FCLASS_DESC = "FCLASS_DESC";

    private static String TAG_ECLASS = "ADD_ECLASS";
    private static String TAG_ECLASS_CODE = "ECLASS_CODE";
    private static String TAG_ECLASS_DESC = "ECLASS_DESC";

    /**
     * Parse all the feature class node tags, create a FeatureClass model object for each parsed result and return them
     * as a list.
     * 
     * @param rootElement
     *            element containing the feature class node tags
     * @return FeatureClass models
     */
    public static List<FeatureClass> parseFeatureClasses(Element rootElement) {
        List<FeatureClass> featureClasses = new ArrayList<FeatureClass>();
        NodeList feature_classes = rootElement.getElementsByTagName(TAG_FCLASS);
        for (int i = 0; i < feature_classes.getLength(); i++) {
            Element feature_class = (Element) feature_classes.item(i);
            NodeList codes = feature_class.getElementsByTagName(TAG_FCLASS_CODE);
            // An ADD_FCLASS entry is silently skipped unless it has exactly one code and at most
            // one description. Without a description, none is set.
            if (codes.getLength() == 1) {
                String name = codes.item(0).getTextContent();
                NodeList descs = feature_class.getElementsByTagName(TAG_FCLASS_DESC);
                if (descs.getLength() <= 1) {
                    FeatureClass featureClass = new FeatureClass();
                    featureClass.setName(name);
                    if (descs.getLength() == 1) {
                        featureClass.setDescription(descs.item(0).getTextContent());
                    }
                    featureClasses.add(featureClass);
                }
            }
        }
        return featureClasses;
    }

    /**
     * Parse all the entity class node tags, create an EntityClass model object for each parsed result and return them
     * as a list.
     * 
     * @param rootElement
     *            element containing the entity class node tags
     * @return EntityClass models
     */
    public static List<EntityClass> parseEntityClasses(Element rootElement) {
        List<EntityClass> entityClasses = new ArrayList<EntityClass>();
        NodeList entity_classes = rootElement.getElementsByTagName(TAG_ECLASS);
        for (int i = 0; i < entity_classes.getLength(); i++) {
            Element entity_class = (Element) entity_classes.item(i);
            NodeList codes = entity_class.getElementsByTagName(TAG_ECLASS_CODE);
            // An ADD_ECLASS entry is silently skipped unless it has exactly one code and at most
            // one description. Without a description, none is set.
            if (codes.getLength() == 1) {
                String name = codes.item(0).getTextContent();
                NodeList descs = entity_class.getElementsByTagName(TAG_ECLASS_DESC);
                if (descs.getLength() <= 1) {
                    EntityClass entityClass = new EntityClass();
                    entityClass.setName(name);
                    if (descs.getLength() == 1) {
                        entityClass.setDescription(descs.item(0).getTextContent());
                    }
                    entityClasses.add(entityClass);
                }
            }
        }
        return entityClasses;
    }

    public static List<List<Feature>> getChangedFeatures(Repository oldRepository, Repository newRepository) {

        List<List<Feature>> differentFeatures = new ArrayList<List<Feature>>();
        List<Feature> feature_deleted = new ArrayList<Feature>();
        List<Feature> feature_added = new ArrayList<Feature>();
        List<Feature> feature_edited = new ArrayList<Feature>();
        List<String> commonFeatureNames = new ArrayList<String>();
        List<String> oldFeatureNames = oldRepository.getFeatureNames();
        List<String> newFeatureNames = newRepository.getFeatureNames();
        for (String name : oldFeatureNames) {
            if (newFeatureNames.contains(name)) {
                commonFeatureNames.add(name);
            } else {
                feature_deleted.add(oldRepository.getFeatureMap().get(name));
            }
        }
        for (String name : newFeatureNames) {
            if (!commonFeatureNames.contains(name)) {
                feature_added.add(newRepository.getFeatureMap().get(name));
            }
        }
        for (String name : commonFeatureNames) {
            Feature feature1 = oldRepository.getFeatureMap().get(name);
            Feature feature2 = newRepository.getFeatureMap().get(name);
            // A feature is edited only when the weak comparison reports a difference.
            if (!FeatureHelper.isIdentiaFeaturelWeak(feature1, feature2)) {
                feature_edited.add(feature2);
            }
        }
        // The result is positional: index 0 holds deleted, 1 added and 2 edited features. Edited
        // entries hold the new repository's version.
        differentFeatures.add(feature_deleted);
        differentFeatures.add(feature_added);
        differentFeatures.add(feature_edited);
        return differentFeatures;
    }
    
    public static boolean anonymizationChanged(Repository oldRepository, Repository newRepository) {
        boolean anonymizationChanged = false;
        List<String> commonFeatureNames = new ArrayList<String>();
        List<String> oldFeatureNames = oldRepository.getFeatureNames();
        List<String> newFeatureNames = newRepository.getFeatureNames();
        for (String name : oldFeatureNames) {
            // Only features present in both repositories are compared. Adding or removing a
            // feature never counts as an anonymization change.
            if (newFeatureNames.contains(name)) {
                commonFeatureNames.add(name);
            }
        }
        for (String name : commonFeatureNames) {
            Feature feature1 = oldRepository.getFeatureMap().get(name);
            Feature feature2 = newRepository.getFeatureMap().get(name);
            if (feature1.getAnonymize() != feature2.getAnonymize()) {
                anonymizationChanged = true;
                break;
            }
        }

        return anonymizationChanged;
    }

    public static List<List<EntityType>> getChangedEntity(List<String> featureNamesDeleted, Repository repository_old, Repository repository_new) {

        List<List<EntityType>> differentEntitys = new ArrayList<List<EntityType>>();
        List<EntityType> deletedEntitys = new ArrayList<EntityType>();
        List<EntityType> addedEntitys = new ArrayList<EntityType>();
        List<EntityType> editEntitys = new ArrayList<EntityType>();
        List<String> commonEntitynames = new ArrayList<String>();
        List<String> oldEntityNames = repository_old.getEntityTypeNames();
        List<String> newEntityNames = repository_new.getEntityTypeNames();
        for (String name : oldEntityNames) {
            if (newEntityNames.contains(name)) {
                commonEntitynames.add(name);
            } else {
                deletedEntitys.add(repository_old.getEntityTypeMap().get(name));
            }
        }
        for (String name : newEntityNames) {
            if (!commonEntitynames.contains(name)) {
                EntityType entityType = repository_new.getEntityTypeMap().get(name);
                // A new entity type that has no entity bills is not reported as added.
                if (entityType.getEntityBills().size() > 0) {
                    addedEntitys.add(entityType);
                }
            }
        }
        for (String name : commonEntitynames) {
            EntityType entity_old = repository_old.getEntityTypeMap().get(name);
            EntityType entity_new = repository_new.getEntityTypeMap().get(name);
            List<EntityBill> newEntityBills = entity_new.getEntityBills();
            // A type kept by name whose new version has no bills is reported as deleted, using its
            // old version.
            if (newEntityBills == null || newEntityBills.size() <= 0) {
                deletedEntitys.add(entity_old);
            } else {
                // Only types that still have bills reach the edit check, which is also given the
                // names of deleted features.
                if (EntityTypeHelper.isChangedEntity(featureNamesDeleted, entity_old, entity_new)) {
                    editEntitys.add(entity_new);
                }
            }
        }
        // The result is positional: index 0 holds deleted, 1 added and 2 edited types.
        differentEntitys.add(deletedEntitys);
        differentEntitys.add(addedEntitys);
        differentEntitys.add(editEntitys);
        return differentEntitys;
    }

    /**
     * This builds a new credential from copies of the three strings. A null credential yields an
     * empty one.
     */
    public static Structure cloneCredential(Structure credential) {
        return  RepositoryHelper.createCredential(StringUtils.cloneString(getName(credential)),
                                                  StringUtils.cloneString(getUserName(credential)),
                                                  StringUtils.cloneString(getPassword(credential))); 
    }

    /**
     * A valid name has 1 to 8 characters drawn from letters of either case, digits and underscore.
     * "repo_1" passes, while "my-repo" and the 10-character "REPOSITORY" fail. The null check must
     * come first because isValidToken dereferences its argument.
     */
    public static boolean isValidRepositoryName(String name) {
        
        boolean isValid = true;
        if (name == null                 || 
            name.length() < 1            || 
            name.length() > 8            || 
            !isValidToken(name) )   {
            isValid = false;    
        }
        return isValid;
    }

    public static boolean repositoryExists(List<String> repositories, String repositoryName) {
        // The match is exact and case-sensitive.
        return repositories.contains(repositoryName);
    }
    
    public static boolean isValidUserName(String name) {
        
        // Any non-null, non-empty string passes, including whitespace only.
        if (name == null                 || 
            name.length() < 1            ) { 
            return false;    
        }
        return true;
    }
    
    public static boolean isValidPassword(String password) {
        
        // Any non-null, non-empty string passes, including whitespace only.
        if (password == null                 || 
            password.length() < 1            ) {
            return false;    
        }
        return true;
    }

    public static boolean isValidToken(final String word) {
        // The word is upper-cased before the check, so lower-case letters are accepted here. A
        // null word throws.
        return isValidTokenWithCases( word.toUpperCase());
    }
    
    /**
     * Only upper-case ASCII letters, digits and underscore pass, and an empty word fails.
     */
    public static boolean isValidTokenWithCases(final String word) {
        int n = word.length();
        if (n < 1) return false;
        for (int i = 0; i < n; i++) {
            Character ch = word.charAt(i);
            if ((ch != '_')              &&
                (ch < 'A' || ch > 'Z')   &&
                (ch < '0' || ch > '9')      ) { 
                return false; 
            }
        } 
        return true;
    }

    /*
     * Get the entity resolution rules level.
     */
    public static G2Tags.ERRulesLevel parseGetERRulesLevel(Element rootElement) {
        NodeList getERRulesLevels = rootElement.getElementsByTagName("GET_ERLEVEL");
        // Assertions run only when enabled. Without them, the first GET_ERLEVEL found is used, and
        // a missing one makes the next line throw.
        assert getERRulesLevels.getLength() == 1;
        Element getERRulesLevel = (Element) getERRulesLevels.item(0);
        NodeList erRulesLevelsNL = getERRulesLevel.getElementsByTagName("ER_LEVEL");
        assert erRulesLevelsNL.getLength() == 1;
        Element erRulesLevel = (Element) erRulesLevelsNL.item(0);
        String erRulesLevelString = erRulesLevel.getTextContent();
        return G2Tags.getERRulesLevel(erRulesLevelString);
    }

    /*
     * Get entity resolution rules, enable relationships?
     */
    public static boolean parseGetERRulesEnableRelationships(Element rootElement) {
        NodeList getERRulesLevels = rootElement.getElementsByTagName("GET_ERLEVEL");
        assert getERRulesLevels.getLength() == 1;
        Element getERRulesLevel = (Element) getERRulesLevels.item(0);
        NodeList enableRelationshipsNL = getERRulesLevel.getElementsByTagName("ENABLE_RELATIONSHIPS");
        assert enableRelationshipsNL.getLength() == 1;
        Element erRulesEnableRelationships = (Element) enableRelationshipsNL.item(0);
        String enableRelationshipsString = erRulesEnableRelationships.getTextContent();
        // Only the exact text "1" means enabled. Values such as "true" or " 1" return false.
        return enableRelationshipsString.compareTo("1") == 0;
    }
}
