package com.obvezo.entityanalytics.util;

import com.obvezo.core.application.callback.ApplicationConditionRequest;
import com.obvezo.core.application.callback.ApplicationConditionResponse;
import com.obvezo.entityanalytics.ui.peer.EntityAnalyticsUIPeer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 *  This class tracks any client side only repositories that are started up and registers
 *  a shutdown hook to stop them.  This is necessary in case the UI is terminated without 
 *  closing any of the started databases first.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Modeler Common\r\n\r\n" +
           "© Copyright Example Vendor 2011, 2012\r\n\r\n" +
           "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
           "Schedule Contract with Example Vendor.\r\n\r\n")
public class ClientSideRepositoryCleanupTracker
{
    /**
     * Keeps the name and credentials that the stop command needs at shutdown.
     */
    static public class ClientRepository
    {
        private String repositoryName;
        private String username;
        private String password;
        
        ClientRepository(String name, String username, String password)
        {
            this.repositoryName = name;
            this.username = username;
            this.password = password;
        }
        
        String getName()
        {
            return this.repositoryName;
        }

        String getUsername()
        {
            return this.username;
        }
        
        String getPassword()
        {
            return this.password;
        }
    }
    
    /**
     * Keyed by repository name, so adding the same name again replaces the earlier entry.
     */
    static Map<String, ClientRepository> cleanableRepositories = new HashMap<String, ClientRepository>();
    /**
     * Created lazily and registered at most once, on the first local repository.
     */
    static Thread shutdownHook = null;

    /**
     * Determines if the EntityAnalyticsUIPeer instance in this classloader is connected to a local repository
     * @param peer the EntityAnalyticsUIPeer instance in this classloader
     * @return whether the EntityAnalyticsUIPeer instance in this classloader is connected to a local repository
     */
    public static boolean isLocalConnection(EntityAnalyticsUIPeer peer)
    {
        boolean localConnection = false;
        try
        {
            // Asks the UI session whether it runs in client mode. An unhandled callback or any
            // exception counts as not local.
            ApplicationConditionRequest req = new ApplicationConditionRequest("isInClientMode", null);
            ApplicationConditionResponse resp = new ApplicationConditionResponse();
            if (peer.getUISession().handleCallback(req, resp))
            {
                // A null response fails on unboxing, and the catch below turns that into false.
                if ( (Boolean)resp.getResponse() )
                    localConnection = true;
            }
        } 
        catch (Exception e) {}
        return localConnection;
    }
    
    /**
     * This should be called whenever an EntityAnalyticsUIPeer instance connects to an EAU repository.  
     * @param peer the EntityAnalyticsUIPeer instance in this classloader
     * @param name the name of the repository that was just connected
     * @param username the username that is in the database connection string of the repository that was just connected
     * @param password the password that is in the database connection string of the repository that was just connected
     */
    public static synchronized void repositoryAdded(EntityAnalyticsUIPeer peer, String name, String username, String password)
    {
        // Remote repositories are never tracked, so only local ones are stopped at shutdown.
        if (!isLocalConnection(peer))
        {
            return;
        }

        if (shutdownHook == null)
        {
            shutdownHook = new Thread()
            {
                // The JVM runs this on normal exit or on a termination signal, but not when the
                // process is forcibly killed.
                public void run() { ClientSideRepositoryCleanupTracker.onShutdown(); }
            };
            Runtime.getRuntime().addShutdownHook(shutdownHook);
        }
        
        cleanableRepositories.put(name, new ClientRepository(name, username, password));
    }

    /**
     * This should be called whenever an EntityAnalyticsUIPeer instance disconnects from an EAU repository
     * @param peer the EntityAnalyticsUIPeer instance in this classloader
     * @param name the name of the repository that was just disconnected
     */
    public static synchronized void repositoryRemoved(EntityAnalyticsUIPeer peer, String name)
    {
        if (!isLocalConnection(peer))
        {
            return;
        }

        if (cleanableRepositories.containsKey(name))
        {
            cleanableRepositories.remove(name);
        }    
    }

    /**
     * This is run when the shutdown hook is triggered.  It calls the manage_repository utility to
     * stop all of the previously started EAU repositories
     */
    public static synchronized void onShutdown()
    {
        // Each stop command is launched in turn. exec does not wait for one to finish before the
        // next starts.
        for (String name : cleanableRepositories.keySet())
        {
            ClientRepository cr = cleanableRepositories.get(name);
            stopRepository(cr.getName(), cr.getUsername(), cr.getPassword());
        }
    }

    private static void stopRepository(String name, String user, String pw)
    {
        String appHome = System.getProperty("application.home");
        // Without application.home the script path cannot be built, so the repository is left
        // running.
        if (appHome == null)
        {
            return;
        }
        
        // Passing an argument array keeps names or passwords containing spaces as single
        // arguments.
        String[] args = { appHome+"\\ext\\bin\\pasw.entityanalytics\\manage_repository.bat", "-stop", name, user, pw};
        try
        {
            Runtime.getRuntime().exec(args);
        }
        catch (IOException e)
        {
        }
    }
}
