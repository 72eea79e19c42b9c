package com.obvezo.entityanalytics.helpers;

import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.core.property.descriptor.DefaultStructureDefinition;
import com.obvezo.core.property.descriptor.StringProperty;
import com.obvezo.entityanalytics.util.StringUtils;
import com.obvezo.framework.common.core.Structure;

/** 
 * Helper that manages to use the related configuration within <tt>Repository</tt> properties.
 * The configurations in a repository have been interpreted as a set of attributes that defines all possible values of the configuration. 
 */
public class RepositoryConfigHelper {
	
	/**
	 * Type of the repository-based configuration
	 */
	private static final String REPOSITORY_CONFIG_TYPE = "repository_config";
	
	/** 
	 * Define the structure definition for acting as the type of all repository-based configuration.
	 * All repository-based configuration will just create new instance of <tt>Structure</tt> on this type.
	 */
	private static DefaultStructureDefinition REPOSITORY_CONFIG_TYPE_DEFINE = new DefaultStructureDefinition(REPOSITORY_CONFIG_TYPE);
	
	/**
	 * repository attribute (connection string)
	 */
	private static final String attributeConnection = "connection";
	
	/**
	 * repository attribute (host)
	 */
	private static final String attributeHost = "host";
	
	/**
	 * repository attribute (port)
	 */
	private static final String attributePort = "port";
	
	/**
	 * repository attribute (G2 host)
	 */
	private static final String attributeG2Host = "g2host";
	
	/**
	 * repository attribute (G2 listening host)
	 */
	private static final String attributeG2ListeningHost = "g2listening_host";
	
	/**
	 * repository attribute (G2 port)
	 */
	private static final String attributeG2Port = "g2port";
	
	/**
	 * Empty structure
	 */
	private static final Structure nonNullRepositoryConfig;
	
	/**
	 * Initializing code
	 */
	static {
		// The attribute order here must match the positional array in createConfig.
		REPOSITORY_CONFIG_TYPE_DEFINE.addAttribute(new StringProperty(attributeConnection));
		REPOSITORY_CONFIG_TYPE_DEFINE.addAttribute(new StringProperty(attributeHost));
		REPOSITORY_CONFIG_TYPE_DEFINE.addAttribute(new StringProperty(attributePort));
		REPOSITORY_CONFIG_TYPE_DEFINE.addAttribute(new StringProperty(attributeG2Host));
		REPOSITORY_CONFIG_TYPE_DEFINE.addAttribute(new StringProperty(attributeG2ListeningHost));
		REPOSITORY_CONFIG_TYPE_DEFINE.addAttribute(new StringProperty(attributeG2Port));
		
		// This must run after the attributes are added. It is the one shared instance returned for
		// any null config, so callers must not modify it.
		nonNullRepositoryConfig = createConfig(null, null, null, null, null, null);
	};
	
	/**
	 * Configuration creator with the specified config value.
	 * If the input value is null, then the empty string is taken instead.
	 * 
	 * @param connection
	 *        The specified connectivity value
	 * @param host
	 *        The specified host value
	 * @param port
	 *        The specified port value
	 * @param g2host
	 *        Th specified G2 host value
	 * @param g2listeningHost
	 *        The specified G2 Listening host value
	 * @param g2Port
	 *        The specified G2 port value
	 * @return
	 *        A configuration structure created by the given config value
	 */
	public static Structure createConfig(String connection,
			String host,
			String port,
			String g2host,
			String g2listeningHost,
			String g2Port) {
		// Each null argument is replaced with an empty string, so stored values are never null.
		connection = StringUtils.getNonNullString(connection);
		host = StringUtils.getNonNullString(host);
		port = StringUtils.getNonNullString(port);
		g2host = StringUtils.getNonNullString(g2host);
		g2listeningHost = StringUtils.getNonNullString(g2listeningHost);
		g2Port = StringUtils.getNonNullString(g2Port);
		// Values are positional: connection, host, port, g2host, g2listening_host, g2port.
		return new DefaultStructure(REPOSITORY_CONFIG_TYPE_DEFINE, new Object[] {
				connection, host, port, g2host, g2listeningHost, g2Port
		});
	}
	
	/**
	 * Returnd a non-null repository configuration
	 * 
	 * @param repositoryConfig the original repository configuration
	 * @return A non-null repository configuration
	 */
	public static Structure getNonNullConfig(Structure repositoryConfig) {
		// A null input gets the shared empty instance.
		if(repositoryConfig == null)
			return nonNullRepositoryConfig;
		else
			return repositoryConfig;
	}
	
	/**
	 * Get a <tt>String</tt> that encapsulates the connectivity information of a 
	 * repository in the given schema.
	 * 
	 * @return
	 *        A non-null string that specifies the connectivity information of a 
	 *        repository in the given schema.
	 */
	public static String getConnection(Structure repositoryConfig) {
		Structure config = getNonNullConfig(repositoryConfig);
		// The config may come from outside createConfig and hold a null, so the value is
		// normalised again on return.
		String connection = (String) config.getAttributeValue(attributeConnection);
		return StringUtils.getNonNullString(connection);
	}
	
	/**
	 * Get a <tt>String</tt> that networks host name of the repository configuration.
	 * 
	 * @return
	 *        A non-null string that networks host name of the repository configuration.
	 */
	public static String getHost(Structure repositoryConfig) {
		Structure config = getNonNullConfig(repositoryConfig);
		String host = (String) config.getAttributeValue(attributeHost);
		return StringUtils.getNonNullString(host);
	}
	
	/**
	 * Get a <tt>String</tt> that identifies the port of the repository configuration.
	 * 
	 * @return
	 *        A non-null string that identifies the port of the repository configuration.
	 */
	public static String getPort(Structure repositoryConfig) {
		Structure config = getNonNullConfig(repositoryConfig);
		String port = (String) config.getAttributeValue(attributePort);
		return StringUtils.getNonNullString(port);
	}
	
	public static String getG2Host(Structure repositoryConfig) {
		Structure config = getNonNullConfig(repositoryConfig);
		String g2host = (String) config.getAttributeValue(attributeG2Host);
		return StringUtils.getNonNullString(g2host);
	}
	
	public static String getG2ListeningHost(Structure repositoryConfig) {
		Structure config = getNonNullConfig(repositoryConfig);
		String g2listeningHost = (String) config.getAttributeValue(attributeG2ListeningHost);
		return StringUtils.getNonNullString(g2listeningHost);
	}
	
	public static String getG2Port(Structure repositoryConfig) {
		Structure config = getNonNullConfig(repositoryConfig);
		String g2Port = (String) config.getAttributeValue(attributeG2Port);
		return StringUtils.getNonNullString(g2Port);
	}
	
	/**
	 * Return whether a given repository configuration at least contains the necessary information that is sufficient for referring to the repository
	 * which it specifies.
	 * 
	 * @param repositoryConfig
	 *        Inspected repository configuration
	 * @return
	 * 		 - <code>true</code> if the given repository configuration contains the connectivity or port field and the G2 port
	 *       - <code>false</code> otherwise
	 */
	public static boolean quickCheckConfig(Structure repositoryConfig) {
		
		// If both connectivity and port are empty, then there is no necessary information included in.
		if(getConnection(repositoryConfig).length() == 0 &&
				getPort(repositoryConfig).length() == 0)
			return false;
		
		// If the port of G2 is empty, then there is no necessary information included in.
		if(getG2Port(repositoryConfig).length() == 0)
			return false;
		
		// For example, connection empty, port "1234" and G2 port "5678" passes, while the same
		// config with an empty G2 port fails.
		return true;
	}
	
	/**
	 * To determine whether the two configurations (<code>Structure</code> objects) are identical.
	 * 
	 * @param repositoryConfig1
	 * 			The 1st configuration to be compared.
	 * @param repositoryConfig2
	 * 			The 2nd configuration to be compared.
	 * @return - <code>true</code> if the given configurations are identical
	 *         - <code>false</code> if the given configurations are not identical or only one of them has a connectivity string
	 */
	public static boolean isIdentical(Structure repositoryConfig1, Structure repositoryConfig2) {
		
		// There are three cases. If both configs have connection strings, host and port are
		// ignored. If neither has one, the parts are compared one by one. If only one has a
		// connection string, the configs are never identical.
		if(getConnection(repositoryConfig1).length() != 0 &&
				getConnection(repositoryConfig2).length() != 0) {
			/* 
			 * If both arguments have non-empty connectivity string, then 
			 * directly compare their content.
			 */
			
			if(!getConnection(repositoryConfig1).equals(getConnection(repositoryConfig2)))
				return false;
			
			// An empty G2 host counts as localhost here, so "" matches "localhost".
			if(!isIdenticalHostName(getG2Host(repositoryConfig1), 
					getG2Host(repositoryConfig2)))
				return false;
			
			if(!isIdenticalHostName(getG2ListeningHost(repositoryConfig1), 
					getG2ListeningHost(repositoryConfig2)))
				return false;
			
			if(!getG2Port(repositoryConfig1).equals(getG2Port(repositoryConfig2)))
				return false;
		}
		else if(getConnection(repositoryConfig1).length() == 0 &&
				getConnection(repositoryConfig2).length() == 0) {
			/* If both arguments have empty connectivity string, then
			 * check the configuration piece by piece.
			 */
			
			if(!isIdenticalHostName(getHost(repositoryConfig1), 
					getHost(repositoryConfig2)))
				return false;
			
			if(!getPort(repositoryConfig1).equals(getPort(repositoryConfig2)))
				return false;
			
			if(!isIdenticalHostName(getG2Host(repositoryConfig1), 
					getG2Host(repositoryConfig2)))
				return false;
			
			if(!isIdenticalHostName(getG2ListeningHost(repositoryConfig1), 
					getG2ListeningHost(repositoryConfig2)))
				return false;
			
			if(!getG2Port(repositoryConfig1).equals(getG2Port(repositoryConfig2)))
				return false;
		}
		else
			return false;
		
		return true;
	}
	
	/**
	 * Check whether the two host names are identical.
	 * 
	 * @param hostName1
	 *        The first host name to be checked.
	 * @param hostName2
	 *        The second host name to be checked.
	 * @return <code>true</code> if they are identical
	 *         <code>false</code> if they are not identical
	 */
	public static boolean isIdenticalHostName(String hostName1, String hostName2) {
		String host1 = hostName1, host2 = hostName2;
		if(host1.length() == 0)
			host1 = "localhost";
		if(host2.length() == 0)
			host2 = "localhost";
		
		return host1.equals(host2);
	}
}
