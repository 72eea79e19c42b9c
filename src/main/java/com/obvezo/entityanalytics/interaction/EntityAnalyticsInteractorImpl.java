package com.obvezo.entityanalytics.interaction;

import com.obvezo.core.extension.runtime.DataModelXML;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.DefaultInteractor;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.Feature;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Object used for brokering messages to server
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Corp. SPSS Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")

public class EntityAnalyticsInteractorImpl extends
		DefaultInteractor implements EntityAnalyticsInteractor {

	// parameter keys from properties env
	private static String PARAM_REPOSITORY = "repository"; // the structure that represents the repository
	private static String PARAM_REPOSITORY2 = "repository2"; // a secondary repository if needed
	private static String PARAM_DATA_SOURCES = "data_sources"; // the list of data sources
	private static String PARAM_RELATIONSHIPS_MODE = "relationships_mode";
	private static String PARAM_CONFIG_XML = "config_xml"; // the initialization XML
	private static String PARAM_INI_FILE = "ini_file"; // the .ini file path
	private static String PARAM_REPOSITORY_NAME = "repository_name"; // target repo
	private static String PARAM_REPOSITORY_CONFIG = "repository_config"; // target repo's metadata
	private static String PARAM_OUTPUT_ENTITY_TYPE = "output_entitytype"; // target output entity type
	
	private static String GET_G2_RELEASE_MODE = "getG2ReleaseMode"; /* the service ID for getting the G2 release mode */
	private static String REQUEST_REPOSITORY_NAMES = "requestRepositoryNames"; // the service ID for getting the list of repositories
	private static String LIST_DATASOURCES = "listDatasources"; // the service ID for listing the datasources of a repository
	private static String CONNECT_AND_GET_INFO = "connect"; /* the service id to get the repository type information */
	private static String IS_EXTERNAL_REPOSITORY = "isExternalRepository"; // the service ID for checking if the repository is external
	private static String CREATE_NEW_REPOSITORY = "createNewRepository"; // the service ID for create a new repository
	private static String CREATE_NEW_EXTERNAL_REPOSITORY = "createNewExternalRepository";/* the service ID for create a new external repository */
	private static String REQUEST_PROCESS_DATA_MODEL = "getProcessDataModel"; // the service id for the Process data model node
	private static String DELETE_REPOSITORY = "deleteRepository"; /* the service id for deleting a repository */
	private static String PURGE_REPOSITORY_DATASOURCES = "purgeRepositoryDatasources"; // the service id for purging repository data sources
	private static String DELETE_UNUSED_DATASOURCE_TAGS = "deleteUnusedDatasourceTags"; // the service id for deleting unused data source tags
	private static String RENAME_DATASOURCE = "renameDatasource"; // the service id for renaming a datasource
	private static String RESOLVE_REPOSITORY = "resolveRepository"; // the service id for resolving repositories
	private static String UPDATE_REPOSITORY_CONFIG = "updateRepositoryConfig"; // the service id to update the initialization XML
	/**
	 * Service ID for fetching the datasource counts of a repository.
	 */
	private static String GET_DATASOURCE_COUNTS = "getDatasourceCounts";
	/**
	 * Service ID for restarting a repository.
	 */
	private static String RESTART_REPOSITORY = "restartRepository";
	
	private static String INTERACTOR_ID = "interactor"; // the service id to use to communicate with the service side

	/**
	 * Create a new EntityAnalyticsInteractorImpl.
	 *
	 * @param feature
	 *            {@link Feature} the interactor will use.
	 */
	protected EntityAnalyticsInteractorImpl(final Feature feature) {
		super(feature);
	}

	@Override
	protected String getInteractorId() {
		return INTERACTOR_ID;
	}

	/**
	 * Create a new EntityAnalyticsInteractor object.
	 * 
	 * @param feature
	 *            {@link Feature} the interactor is responsible for supporting.
	 * @return {@link EntityAnalyticsInteractor}
	 */
	public static EntityAnalyticsInteractor create(final Feature feature) {
		// Outside this package and its subclasses, this factory is the only way to get an
		// instance.
		return new EntityAnalyticsInteractorImpl(feature);
	}
	
	@Override
	public String getRepoistoryConfig(Structure repository) {	
		DefaultProperties properties = new DefaultProperties();
		properties.addProperty(PARAM_REPOSITORY, repository);
		// The third argument is the request body; every call here sends an empty one except
		// getProcessDataModel.
		return (requestServer(CONNECT_AND_GET_INFO,
				properties, ""));
	}

	@Override
	public String getRepositoryNames() {
		DefaultProperties properties = new DefaultProperties();
		// No parameters are needed, but an empty property set is still sent.
		return (requestServer(REQUEST_REPOSITORY_NAMES,
				properties, ""));
	}

	@Override
	public String createRepository(Structure repository, Structure baseRepository) {
		DefaultProperties properties = new DefaultProperties();
		properties.addProperty(PARAM_REPOSITORY, repository);
		// The base repository goes under the secondary key repository2.
		properties.addProperty(PARAM_REPOSITORY2, baseRepository);
		return (requestServer(CREATE_NEW_REPOSITORY,
				properties, ""));
	}

	@Override
	public boolean createExternalRepository(String repositoryName, String path) {
		DefaultProperties properties = new DefaultProperties();
		properties.addProperty(PARAM_REPOSITORY_NAME, repositoryName);
		properties.addProperty(PARAM_INI_FILE, path);
		String result = requestServer(CREATE_NEW_EXTERNAL_REPOSITORY, properties, "");
		// An empty reply counts as failure; any non-empty reply, whatever its content, counts as
		// success.
		if (result.length() == 0) return false;
		return true;
	}

	@Override
	public Boolean isExternalRepository(String repositoryName) {
		DefaultProperties properties = new DefaultProperties();
		properties.addProperty(PARAM_REPOSITORY_NAME, repositoryName);
		String result = requestServer(IS_EXTERNAL_REPOSITORY, properties, "");
		// Null means no answer and is distinct from false, so callers must handle all three
		// values.
		if (result.length() == 0) return null;
		// Exact, case-sensitive match: a reply of "TRUE" or "true " yields false.
		return(result.equals("true"));
	}
	
	@Override
	public String getProcessDataModel(Structure repository, String entityType, CFEnum relationshipsMode, Structure repositoryConfig, DataModel inputDataModel) {
		DefaultProperties properties = new DefaultProperties();
		properties.addProperty(PARAM_REPOSITORY, repository);
		properties.addProperty(PARAM_OUTPUT_ENTITY_TYPE, entityType);
		// relationshipsMode is passed as the CFEnum object, not as its string form.
		properties.addProperty(PARAM_RELATIONSHIPS_MODE, relationshipsMode);
		properties.addProperty(PARAM_REPOSITORY_CONFIG, repositoryConfig);
		// A null data model sends an empty body, the same body that is sent when serialization
		// fails.
		return (requestServer(REQUEST_PROCESS_DATA_MODEL, properties,
				inputDataModel == null ? "" : getMetaDataXML(inputDataModel)));
		
	}

	@Override
	public boolean deleteRepository(Structure repository) {
		DefaultProperties properties = new DefaultProperties();
		properties.addProperty(PARAM_REPOSITORY, repository);
		String result = (requestServer(DELETE_REPOSITORY,
				properties, ""));
		// Same rule as createExternalRepository: an empty reply means false.
		if (result.length() == 0) return false;
		return true;
	}

	@Override
	public String getRepositoryDatasources(Structure repository) {
		DefaultProperties properties = new DefaultProperties();
		properties.addProperty(PARAM_REPOSITORY, repository);
		// Sends the same service request as getDataSources, so both return the same kind of reply.
		return (requestServer(LIST_DATASOURCES, properties, ""));
	}

	@Override
	public boolean purgeRepositoryDatasources(Structure repository) {
		DefaultProperties properties = new DefaultProperties();
		properties.addProperty(PARAM_REPOSITORY, repository);
		String result = requestServer(PURGE_REPOSITORY_DATASOURCES, properties, "");
		// A non-empty reply means success; the reply content itself is not inspected.
		return (result.length()!=0);
	}

	@Override
	public boolean deleteUnusedDatasourceTags(Structure repository,
			List emptyDataSources) {
		DefaultProperties properties = new DefaultProperties();
		properties.addProperty(PARAM_REPOSITORY, repository);
		// The whole data source list is passed as a single property value.
		properties.addProperty(PARAM_DATA_SOURCES, emptyDataSources);
		String result = requestServer(DELETE_UNUSED_DATASOURCE_TAGS, properties, "");
		return (result.length()!=0);
		
	}

	@Override
	public boolean renameDatasource(Structure repository,
			List dataSources) {
		DefaultProperties properties = new DefaultProperties();
		properties.addProperty(PARAM_REPOSITORY, repository);
		properties.addProperty(PARAM_DATA_SOURCES, dataSources);
		String result = requestServer(RENAME_DATASOURCE, properties, "");
		return (result.length()!=0);
		
	}

	@Override
	public String getDatasourceCounts(Structure repository) {
		DefaultProperties properties = new DefaultProperties();
		properties.addProperty(PARAM_REPOSITORY, repository);
		return (requestServer(GET_DATASOURCE_COUNTS, properties, ""));
	}

	@Override
	public boolean resolveRepository(Structure repository) {
		DefaultProperties properties = new DefaultProperties();
		properties.addProperty(PARAM_REPOSITORY, repository);
		String result = requestServer(RESOLVE_REPOSITORY, properties, "");
		return (result.length()!=0);
	}

	@Override
	public String updateRepositoryConfig(Structure repository, String config_xml) {
		DefaultProperties properties = new DefaultProperties();
		properties.addProperty(PARAM_REPOSITORY, repository);
		properties.addProperty(PARAM_CONFIG_XML, config_xml);
		return (requestServer(UPDATE_REPOSITORY_CONFIG, properties, ""));
	}

	@Override
	public String getDataSources(Structure repository) {
		DefaultProperties properties = new DefaultProperties();
		properties.addProperty(PARAM_REPOSITORY, repository);
		return (requestServer(LIST_DATASOURCES, properties, ""));
}

	@Override
	public Integer getG2ReleaseMode() {
		DefaultProperties properties = new DefaultProperties();
		String result = requestServer(GET_G2_RELEASE_MODE, properties, "");
		try{
			// Example: "3" gives 3; "", " 3" or "3.0" throw NumberFormatException and give null.
			return(Integer.parseInt(result));
		}catch(NumberFormatException nfe){
			return null;
		}
	}

	@Override
	public boolean restartRepository(Structure repository) {
		DefaultProperties properties = new DefaultProperties();
		properties.addProperty(PARAM_REPOSITORY, repository);
		String result = requestServer(RESTART_REPOSITORY, properties, "");
		// Same success rule as the other calls: any non-empty reply is true.
		return (result.length()>0);
	}

    private String getMetaDataXML(DataModel dataModel) {
        try {
            final Element element = DataModelXML.getDataModelXML(dataModel, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataModelXML.getInstance().writeDocument(out, element);
            return out.toString("UTF-8");
        }
        catch (Exception e) {
            // Any failure while building or writing the XML is swallowed and yields "", so the
            // server gets an empty body and the error is not reported.
            return "";
        }
    }   
}
