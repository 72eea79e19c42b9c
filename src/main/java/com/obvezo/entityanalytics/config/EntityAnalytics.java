/*
 * Keeps a registry of repositories keyed by an id that RepositoryHelper derives from each
 * repository's credential, and passes add, update and remove notices to registered listeners.
 * Three collections must change together: repositoryIds and repositoryMap by id, and repositories
 * holding credentials in the order they were added. Every public instance method is synchronized
 * on this object. Events are queued with SwingUtilities.invokeLater to run on the Swing event
 * thread instead of inside the lock. Each stored repository is given the shared event support, and
 * its support is set to null when it is removed or replaced.
 */
package com.obvezo.entityanalytics.config;

import com.obvezo.entityanalytics.config.event.ConfigEventListener;
import com.obvezo.entityanalytics.config.event.ConfigEventSupport;
import com.obvezo.entityanalytics.helpers.RepositoryHelper;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.framework.common.core.Structure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Common\r\n\r\n\u00a9 Copyright Example Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class EntityAnalytics {
    /*
     * ConfigEventSupport Note: this support is used to fire event by itself as well as
     * relay all the repository added/removed/updated events.
     */
    private ConfigEventSupport entityAnalyticsEventSupport = new ConfigEventSupport();

    /*
     * repositories
     */
    private List<Structure> repositories = new ArrayList<Structure>();
    /**
     * containsRepository(String) and removeRepository test this list, not the map, so an id must
     * be added to and removed from both.
     */
    private List<String> repositoryIds = new ArrayList<String>();
    private Map<String, Repository> repositoryMap = new HashMap<String, Repository>();
    /**
     * Only setRepoistoryNames changes this; the add and remove methods never touch it, and it is
     * null until set.
     */
    private List<String> repositoryNames = null;

    public synchronized boolean containsRepository(String id) {
        return repositoryIds.contains(id);
    }

    /**
     * Returns the internal list itself, not a copy, so later adds and removes show through it.
     */
    public synchronized List<String> getRepositoryIDs() {
        return repositoryIds;
    }

    public synchronized Repository getRepository(String id) {
        return repositoryMap.get(id);
    }

    public synchronized boolean containsRepository(Structure credential) {
        // True only when both the id and RepositoryHelper.isIdenticalCredential match, as checked
        // in getRepository(Structure).
        return getRepository(credential) != null;
    }

    public synchronized void addRepository(final Repository repository) {
        final Structure credential = repository.getCredential();
        final String id = RepositoryHelper.getID(credential);
        // The support is attached before the same-instance check, so even a repeated add of the
        // stored object attaches it again.
        repository.setRepositoryEventSupport(this.entityAnalyticsEventSupport);

        // ommit adding the same instance
        if (repositoryMap.get(id) == repository) {
            // Identity test: the same object already stored under this id changes nothing and
            // fires no event, while an equal but distinct object goes on to the update branch.
            return;
        }

        // A new id is appended to both lists and the map and queues an added event; a known id
        // only replaces the map entry and queues an updated event.
        if (!repositoryIds.contains(id)) {
            // if repository doesn't exist in this entityAnalytics
            repositoryIds.add(id);
            repositoryMap.put(id, repository);
            // The credential list keeps the credential seen at first add; the update branch below
            // leaves it unchanged.
            repositories.add(credential);
            // The event is queued for the Swing event thread, so listeners run there and not
            // inside this synchronized block.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    entityAnalyticsEventSupport.fireRepositoryAdded(credential);
                }
            });
        } else {
            // if repository already exists in this ea node, then update it.
            repositoryMap.get(id).setRepositoryEventSupport(null);
            // The replaced instance was detached from the event support just before, so only the
            // new one stays connected.
            repositoryMap.put(id, repository);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    entityAnalyticsEventSupport.fireRepositoryUpdated(credential);
                }
            });
        }
    }

    public synchronized List<Structure> getRepositories() {
        return this.repositories;
    }

    public synchronized Repository getRepository(Structure credential) {
        // Example: a credential whose id matches a stored repository, but which
        // isIdenticalCredential rejects, yields null rather than that repository.
        Repository repository = this.getRepository(RepositoryHelper.getID(credential));
        if (repository != null
                && RepositoryHelper.isIdenticalCredential(credential, repository.getCredential())) {
            return repository;
        } else {
            return null;
        }

    }

    /**
     * Removes the repository whose id matches the given credential.
     * 
     * @param credential
     */
    public synchronized void removeRepository(Structure credential) {
        // The lookup is by the derived id; the entry in the credential list is then found
        // separately through isIdenticalWeakCredential.
        final String id = RepositoryHelper.getID(credential);
        if (repositoryIds.contains(id)) {
            // unregister this repository's observer
            repositoryMap.get(id).setRepositoryEventSupport(null);

            repositoryIds.remove(id);
            repositoryMap.remove(id);
            // Removing inside the for-each works only because break ends the loop at once, before
            // the iterator can check for changes.
            for (Structure temp : repositories) {
                if (RepositoryHelper.isIdenticalWeakCredential(credential, temp)) {
                    repositories.remove(temp);
                    break;
                }
            }
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // The event carries the caller's credential, not the one that was stored.
                    entityAnalyticsEventSupport.fireRepositoryRemoved(credential);
                }
            });
        }
    }

    public synchronized void removeAllRepository() {
        // iterate over a copy, removeRepository modifies the list
        for (Structure credentail : new ArrayList<Structure>(this.getRepositories())) {
            // Each call queues its own removed event; an empty registry fires none.
            this.removeRepository(credentail);
        }
    }

    public synchronized List<String> getRepositoryNames() {
        return repositoryNames;
    }

    /**
     * Keeps the list reference as given; null is allowed, and isValidRepositoryNames reports it as
     * invalid.
     */
    public synchronized void setRepoistoryNames(List<String> repositoryNames) {
        this.repositoryNames = repositoryNames;
    }

    public synchronized void addEntityAnalyticsEventListener(ConfigEventListener l) {
        this.entityAnalyticsEventSupport.addEntityAnalyticsEventListener(l);
    }

    public synchronized void removeEntityAnalyticsEventListener(ConfigEventListener l) {
        this.entityAnalyticsEventSupport.removeEntityAnalyticsEventListener(l);
    }

    /*
     * valid
     */

    public static boolean isValidRepositoryNames(List<String> cache) {
        // Each isValid check below only tests for null, so an empty list counts as valid.
        return cache != null ? true : false;
    }

    public static boolean isValidRepository(Repository repository) {
        return repository != null ? true : false;
    }

    public static boolean isValidFeatures(List<Feature> features) {
        return features != null ? true : false;
    }

    public static boolean isValidEntityTypes(List<EntityType> entityTypes) {
        return entityTypes != null ? true : false;
    }

    public static boolean isValidDatasources(List<Datasource> datasources) {
        return datasources != null ? true : false;
    }

    public static boolean isValidRawDatasources(List<RawDatasource> rawDatasources) {
        return rawDatasources != null ? true : false;
    }
}
