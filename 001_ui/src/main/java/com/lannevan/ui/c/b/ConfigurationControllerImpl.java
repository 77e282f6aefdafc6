/*
 * Spring-managed controller that sits between the UI and the configuration persistence service for
 * data profiles, data sources and data paths. Each change is written through the persistence
 * service, announced to listeners as a ConfigurationEvent through the inherited notifyListeners,
 * and usually followed by saveAndReload, which saves the whole configuration and posts a status
 * entry. An asynchronous applyProfile marks the profile in progress, saves it and starts autofind.
 * A callback then merges the detected paths back into the profile, while a progress subscription
 * collects outcomes in the monitors map until removeMonitor drains the profile's entry. Temporary
 * profiles are changed in memory, but the add-or-update writes and the saves skip them.
 */
package com.lannevan.ui.c.b;

import static com.lannevan.ui.config.event.ConfigurationEvent.EventType.ADD_UPDATE;
import static com.lannevan.ui.config.event.ConfigurationEvent.EventType.AUTOFIND_STARTED;
import static com.lannevan.ui.config.event.ConfigurationEvent.EventType.AUTOFIND_UPDATED;
import static com.lannevan.ui.config.event.ConfigurationEvent.EventType.DELETE;
import static com.lannevan.ui.config.event.ConfigurationEvent.EventType.RELOAD;

import com.lannevan.Application2;
import com.lannevan.core.config.ConfigurationSettings;
import com.lannevan.core.api.data.AbstractDataPath;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.api.request.ApiRequestContext;
import com.lannevan.core.api.persistence.ConfigurationException;
import com.lannevan.core.api.persistence.ConfigurationPersistenceService;
import com.lannevan.core.api.preferences.SecurityPreferences;
import com.lannevan.core.api.outcome.AutofindOutcome;
import com.lannevan.core.api.progress.ProgressService;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.autofind.AutofindResult;
import com.lannevan.core.api.status.Severity;
import com.lannevan.core.api.util.DataSourceUtils;
import com.lannevan.core.kernel.task.CancellationToken;
import com.lannevan.ui.autofind.BaseCallback;
import com.lannevan.ui.c.a.a.AutofindStrategiesController;
import com.lannevan.ui.debug.ItemModel;
import com.lannevan.ui.images.AppPaths;
import com.lannevan.ui.labels.ProfileNames;
import com.lannevan.ui.config.event.ConfigurationEvent;
import com.lannevan.ui.config.event.DataSourcesEvent;
import com.lannevan.ui.config.event.DataProfilesEvent;
import com.lannevan.ui.config.event.StringValueEvent;
import com.lannevan.ui.config.event.EmptyEvent;
import com.lannevan.ui.observer.ListBroadcaster;
import com.lannevan.ui.status.model.StatusHistory;
import com.lannevan.ui.status2.StatusController;
import com.lannevan.ui.status3.StatusEntry;
import com.lannevan.ui.k.a.UserPreferencesController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ConfigurationControllerImpl extends ListBroadcaster<ConfigurationEvent> implements ConfigurationController, InitializingBean {
    static final Logger log = Logger.getLogger(ConfigurationControllerImpl.class);

    /**
     * Set only by afterPropertiesSet, the package constructor or the setter; every query and
     * change below reads through it, so it must be set before any other call.
     */
    ConfigurationPersistenceService persistenceService;

    /**
     * Status history shared by saves and autofind runs: entries are added when work starts and
     * removed when it ends.
     */
    private StatusHistory reporter;

    @Autowired
    private AutofindStrategiesController autofindController;

    @Autowired
    private ProgressService progressService;

    @Autowired
    private UserPreferencesController userPreferencesController;

    /**
     * Profile UUID mapped to autofind outcomes keyed by request context. The outer map is changed
     * only in the synchronized addResult and removeMonitor. Inner maps are ConcurrentHashMaps
     * created by addResult.
     */
    private final Map<String, Map<ApiRequestContext, ConfigurationPair>> monitors = new HashMap<String, Map<ApiRequestContext, ConfigurationPair>>();

    /**
     * No-argument constructor for Spring; the autowired fields are injected afterwards, and
     * afterPropertiesSet finishes the setup.
     */
    public ConfigurationControllerImpl() {}

    @Override
    public void afterPropertiesSet() throws Exception {
        // Runs after injection because building the settings reads userPreferencesController. Any
        // exception is logged as fatal and swallowed, so persistenceService or reporter can stay
        // unset.
        try {
            setPersistenceService(buildConfigurationSettings());
            reporter = StatusHistory.getInstance();
        } catch (final Exception ex) {
            log.fatal(messages[4], ex);
        }
    }

    private ConfigurationSettings buildConfigurationSettings() {
        // Settings combine the configuration file path, the running release version and the
        // current security preferences.
        return new ConfigurationSettings(AppPaths.INSTANCE.pathToConfigurationFile(), Application2.getAppInfo().getReleaseVersion(), getSecurityPreferences2());
    }

    /**
     * Takes its collaborators directly instead of through injection and afterPropertiesSet.
     * autofindController and progressService are not set here, and a construction failure is only
     * logged.
     */
    ConfigurationControllerImpl(final UserPreferencesController userPreferencesController, final ConfigurationPersistenceService persistenceService) {
        try {
            this.userPreferencesController = userPreferencesController;
            setPersistenceService(persistenceService);
            reporter = StatusHistory.getInstance();
        } catch (final Exception ex) {
            log.fatal(messages[5], ex);
        }
    }

    /**
     * getter: {@link #persistenceService}.
     */
    public ConfigurationPersistenceService getPersistenceService() {
        return persistenceService;
    }

    /**
     * setter: {@link #persistenceService}.
     */
    public void setPersistenceService(final ConfigurationPersistenceService persistenceService) {
        this.persistenceService = persistenceService;
    }

    @Override
    public Set<DataProfile> getProfiles() {
        // A new HashSet is returned on each call, so callers may add or remove elements without
        // touching the service's collection.
        return new HashSet<DataProfile>(persistenceService.getAllDataProfiles());
    }

    @Override
    public Set<DataSource> getDataSources() {
        return new HashSet<DataSource>(persistenceService.getAllDataSources());
    }

    @Override
    public Set<DataPath> getAllDataSources() {
        return new HashSet<DataPath>(persistenceService.getAllDataPathDescriptors());
    }

    @Override
    public DataSource findDataSourceByName(final String uuid) {
        // Linear scan matching the argument against each source's UUID; returns null when nothing
        // matches or when the service returns null.
        final Set<DataSource> allDataSources = persistenceService.getAllDataSources();
        if (allDataSources != null) {
            for (final DataSource dataSource : allDataSources) {
                if (dataSource.getUuid().equals(uuid)) {
                    return dataSource;
                }
            }
        }

        return null;
    }

    @Override
    public <D extends DataSource> Set<D> getDataSourcesOfType(final Class<D> ofType) {
        return DataSourceUtils.filterByType(ofType, persistenceService.getAllDataSources());
    }

    @Override
    public synchronized DataProfile getProfileFor(final DataPath dataPath) {
        // Returns the first profile holding a path with the same UUID. StringUtils.equals treats
        // two null UUIDs as equal, and HashSet order decides which profile wins if several match.
        // Throws RuntimeException when none matches.
        for (final DataProfile profile : getProfiles()) {
            for (final DataPath db : profile.getDataPaths()) {
                if (StringUtils.equals(dataPath.getUuid(), db.getUuid())) {
                    return profile;
                }
            }
        }
        throw new RuntimeException(messages[0]);
    }

    @Override
    public synchronized Set<DataPath> getSourcesFor(final DataSource dataSource) {
        final Set<DataPath> dbs = new HashSet<DataPath>();
        // Matches by DataSource.equals on each path's source and yields an empty set when no path
        // uses the given source.
        for (final DataPath source : getAllDataSources()) {
            if (source.getDataSource().equals(dataSource)) {
                dbs.add(source);
            }
        }
        return dbs;
    }

    @Override
    public synchronized void saveProfile(final DataProfile dataProfile) {
        // For a temporary profile, updateProfileRecord does nothing and no save follows, so the
        // call has no effect.
        updateProfileRecord(dataProfile);
        if (!dataProfile.isTemporary()) {
            saveAndReload();
        }
    }

    private void updateProfileRecord(final DataProfile dataProfile) {
        // The null check comes first because isTemporary is called on the argument next.
        if (dataProfile == null) {
            throw new NullPointerException(messages[1]);
        }
        if (!dataProfile.isTemporary()) {
            persistenceService.addOrUpdateDataProfile(dataProfile);
            notifyListeners(new DataProfilesEvent(ADD_UPDATE, dataProfile));
        }
    }

    @Override
    public synchronized void saveProfiles(final List<DataProfile> profiles) {
        // Deletes each profile's path descriptors before the profile itself, then sends one DELETE
        // event for all profiles and one save. An empty list still sends an empty DELETE event and
        // saves.
        for (final DataProfile profile : profiles) {
            for (final DataPath dp : profile.getDataPaths()) {
                persistenceService.deleteDataPathDescriptor(dp);
            }
            persistenceService.deleteProfile(profile);
        }
        notifyListeners(new DataProfilesEvent(DELETE, profiles.toArray(new DataProfile[profiles.size()])));
        saveAndReload();
    }

    @Override
    public DataProfile updateProfile(final ItemModel monitor, final DataProfile profile) {
        // The copy gets a name derived from the original. Passing false means its paths are stored
        // and saved without starting autofind.
        final DataProfile duplicate = profile.duplicate(ProfileNames.deriveName(profile.getName(), messages[8]));
        revertProfile(monitor, duplicate, duplicate.getDataPaths(), false);
        return duplicate;
    }

    @Override
    public synchronized void removeDataSource(final DataSource dataSource) {
        if (dataSource == null) {
            throw new NullPointerException(messages[2]);
        }
        // Writes one source with add-or-update, announces it as ADD_UPDATE and saves everything.
        persistenceService.addOrUpdateDataSource(dataSource);
        notifyListeners(new DataSourcesEvent(ADD_UPDATE, dataSource));
        saveAndReload();
    }

    @Override
    public void removeDataSources(final List<DataSource> dataSources) {
        // An empty list sends no event and triggers no save.
        if (!dataSources.isEmpty()) {
            for (final DataSource dataSource : dataSources) {
                persistenceService.addOrUpdateDataSource(dataSource);
            }
            notifyListeners(new DataSourcesEvent(ADD_UPDATE, dataSources.toArray(new DataSource[dataSources.size()])));
            saveAndReload();
        }
    }

    @Override
    public synchronized void addDataSources(final List<DataSource> dataSources) {
        if (!dataSources.isEmpty()) {
            for (final DataSource ds : dataSources) {
                // Paths using the source are stripped from every profile before the source record
                // is deleted, so no profile keeps a path whose source is gone.
                removeFromProfiles(ds);
                persistenceService.deleteDataSource(ds);
            }
            notifyListeners(new DataSourcesEvent(DELETE, dataSources.toArray(new DataSource[dataSources.size()])));
            saveAndReload();
        }
    }

    private void removeFromProfiles(final DataSource dataSource) {
        for (final DataProfile nextProfile : getProfiles()) {
            // Matching paths are gathered into a separate list first, so the profile's own path
            // collection is not changed while it is being iterated.
            final List<DataPath> dataPaths = new ArrayList<DataPath>();
            for (final DataPath dp : nextProfile.getDataPaths()) {
                if (dataSource.equals(dp.getDataSource())) {
                    dataPaths.add(dp);
                }
            }
            if (dataPaths.size() > 0) {
                // Rewrites the profile record and sends an ADD_UPDATE event for each non-temporary
                // profile touched; the caller performs the single save afterwards.
                removeDataPaths(nextProfile, dataPaths);
            }
        }
    }

    @Override
    public synchronized void revertProfile(final ItemModel monitor, final DataProfile profile, final List<DataPath> dataPaths, final boolean asynchronous) {
        // Synchronized entry point around applyProfile, which is not synchronized itself.
        applyProfile(monitor, profile, dataPaths, asynchronous);
    }

    @Override
    public void applyProfile(final ItemModel monitor, final DataProfile profile, final List<DataPath> dataPaths, final boolean asynchronous) {
        // Null and NULL_PROFILE are rejected with IllegalArgumentException before any path is
        // touched.
        if (profile != null && !profile.equals(DataProfile.NULL_PROFILE)) {
            for (final DataPath dataPath : dataPaths) {
                // Paths without a strategy get NULL_SPLIT_STRATEGY before they are stored, so
                // stored paths never carry a null strategy.
                if (dataPath.getStrategy() == null) {
                    dataPath.setStrategy(SplitStrategy.NULL_SPLIT_STRATEGY);
                }
                // Removing and then adding replaces an existing equal path in the profile with the
                // given instance.
                profile.removeDataPath(dataPath);
                profile.addDataPath(dataPath);
                if (!profile.isTemporary()) {
                    persistenceService.addOrUpdateDataPathDescriptor(dataPath);
                }
            }
            if (asynchronous) {
                // The flag is set before saving, so the saved and broadcast profile already shows
                // as in progress. removeMonitor clears it once the profile has no outstanding
                // outcomes.
                markInProgress(profile);
                if (!profile.isTemporary()) {
                    saveProfile(profile);
                }
                // Autofind also runs for temporary profiles; only the save is skipped for them.
                startAutofind(monitor, profile, dataPaths);
            } else {
                if (!profile.isTemporary()) {
                    saveProfile(profile);
                }
            }
        } else {
            throw new IllegalArgumentException(messages[15]);
        }

    }

    @Override
    public synchronized void assignSources(final DataProfile selectedProfile, final List<DataPath> dataPaths) {
        // Removes the given paths from the profile, saving only when the profile is not temporary.
        removeDataPaths(selectedProfile, dataPaths);
        if (!selectedProfile.isTemporary()) {
            saveAndReload();
        }
    }

    private void removeDataPaths(final DataProfile selectedProfile, final List<DataPath> dataPaths) {
        for (final DataPath dp : dataPaths) {
            selectedProfile.removeDataPath(dp);
            // Descriptors are deleted from storage only for non-temporary profiles; in-memory
            // removal always happens.
            if (!selectedProfile.isTemporary()) {
                persistenceService.deleteDataPathDescriptor(dp);
            }
        }
        updateProfileRecord(selectedProfile);
    }

    @Override
    public synchronized void importProfiles(final File file) {
        // The file is loaded and RELOAD is sent so listeners refresh, then the loaded
        // configuration is saved.
        persistenceService.loadConfiguration(file, getSecurityPreferences2());
        notifyListeners(new EmptyEvent(RELOAD));
        saveAndReload();
    }

    @Override
    public void importProfilesWithOverwrite(final File file, final boolean overwrite) {
        // Unlike importProfiles, sends no event and does not save.
        persistenceService.importConfiguration(file, getSecurityPreferences2(), overwrite);
    }

    final void saveAndReload() {
        // The flag tells a ConfigurationException, which is logged and closes the status entry
        // with the failure message, apart from success. Any other Throwable closes the status
        // entry with its own message and is rethrown.
        boolean success = true;
        try {
            try {
                reporter.add(messages[11]);
                // Times only the save call; the elapsed milliseconds are formatted into the info
                // log.
                final long startTime = System.currentTimeMillis();
                persistenceService.saveConfiguration(getSecurityPreferences2());
                log.info(String.format(messages[14], (System.currentTimeMillis() - startTime)));
            } catch (final ConfigurationException ex) {
                log.warn(messages[9], ex);
                success = false;
            }
        } catch (final Throwable ex) {
            reporter.remove(messages[10]);
            throw ex;
        }
        if (success) {
            reporter.remove(messages[13]);
        } else {
            reporter.remove(messages[12]);
        }
    }

    private SecurityPreferences getSecurityPreferences2() {
        // Read on every call, so each save or load uses the current preferences.
        return userPreferencesController.getPreferences().getSecurityPreferences();
    }

    private void notifyEvent(final ConfigurationEvent.EventType eventType) {
        notifyListeners(new EmptyEvent(eventType));
    }

    private void notifyProfilesEvent(final ConfigurationEvent.EventType eventType, final DataProfile... dataProfiles) {
        notifyListeners(new DataProfilesEvent(eventType, dataProfiles));
    }

    private void notifyDataSourcesEvent(final ConfigurationEvent.EventType eventType, final DataSource... dataSources) {
        notifyListeners(new DataSourcesEvent(eventType, dataSources));
    }

    /**
     * Public because the autofind code sends AUTOFIND_STARTED and AUTOFIND_UPDATED with the
     * profile UUID as the value.
     */
    public void notifyValueEvent(final ConfigurationEvent.EventType eventType, final String value) {
        notifyListeners(new StringValueEvent(eventType, value));
    }

    private void markInProgress(final DataProfile profile) {
        profile.setInProgress(true);
    }

    private void clearInProgress(final DataProfile profile) {
        profile.setInProgress(false);

    }

    void startAutofind(final ItemModel monitor, final DataProfile selectedProfile, final List<DataPath> dataPaths) {
        // One token per run serves as the cancellation token for both callbacks and as the
        // ApiRequestContext key under which this run's outcomes are stored and removed.
        final CancellationToken monitorToken = new CancellationToken();
        // Shared by both reporting helpers so an equal status entry is posted only once per run.
        final Set<StatusEntry> msgSet = new HashSet<StatusEntry>();
        // Concurrent set that collects the paths configured by autofind until onComplete applies
        // them.
        final Set<DataPath> configuredPaths = Collections.newSetFromMap(new ConcurrentHashMap<DataPath, Boolean>());
        final List<AbstractDataPath> adps = DataSourceUtils.toAbstractDataPaths(dataPaths);
        ConfigurationControllerImpl.log.info(new StringBuilder(messages[7]).append(adps).toString());
        // This status entry is removed in removeMonitor only once no profile has outcomes left in
        // monitors.
        reporter.add(messages[6]);
        // Collects the configured paths and reports their problems; applies them to the profile on completion
        final BaseCallback<DataPath> autofindCallback = new BaseCallback<DataPath>(monitor, monitorToken) {
            // Set by any inspected result. It is read once in onComplete, so a single warning
            // covers the whole run.
            private final AtomicBoolean problemsDetected = new AtomicBoolean(false);

            @Override
            public void onError(final Exception ex) {
                assert false : autofindMessages[4];
            }

            // Builds an ERROR entry from the path, its data source and the exception message;
            // msgSet.add returning false suppresses an equal entry already posted.
            private void reportPathError(final DataPath dataPath, final Exception ex) {
                final StatusEntry entry = new StatusEntry();
                entry.setLevel(Severity.ERROR);
                entry.setText(String.format(autofindMessages[2], dataPath.getPath(), dataPath.getDataSource().toString(), ex.getMessage()));
                entry.setTitle(autofindMessages[3]);
                entry.setDetail(getUiConfig());
                if (msgSet.add(entry)) {
                    StatusController.getInstance().addEntry(entry);
                }
            }

            private void reportProblemsWarning() {
                final StatusEntry entry = new StatusEntry();
                entry.setLevel(Severity.WARN);
                entry.setText(autofindMessages[0]);
                entry.setTitle(autofindMessages[1]);
                entry.setDetail(getUiConfig());
                if (msgSet.add(entry)) {
                    StatusController.getInstance().addEntry(entry);
                }
            }

            // A result counts as a problem when it has path problems or lacks either a common
            // encoding or a common strategy. Per-path processing exceptions become status errors,
            // and every exception is logged as a warning.
            private void inspectResult(final DataPath dataPath) {
                final AutofindResult autofindResult = dataPath.getAutofindResult();
                if (autofindResult.hasPathsProblems()) {
                    problemsDetected.set(true);
                }
                if (!autofindResult.isDetectedCommonEncoding() || !autofindResult.isDetectedCommonStrategy()) {
                    problemsDetected.set(true);
                }
                final Map<DataPath, Exception> pathsProcessingExceptions = autofindResult.getPathsProcessingExceptions();
                for (final DataPath failedPath : pathsProcessingExceptions.keySet()) {
                    reportPathError(failedPath, pathsProcessingExceptions.get(failedPath));
                }
                for (final Exception ex : autofindResult.getPathsAllExceptions().values()) {
                    ConfigurationControllerImpl.log.warn(ex.getMessage(), ex);
                }
            }

            @Override
            public void onResult(final DataPath dataPath) {
                inspectResult(dataPath);
                // Results must be AbstractDataPath instances, or the cast throws
                // ClassCastException.
                configuredPaths.add((AbstractDataPath) dataPath);
            }

            @Override
            public void onComplete() {
                for (final DataPath dataPath : configuredPaths) {
                    // Paths are replaced in temporary profiles too; only the record update, the
                    // descriptor writes and the save below are skipped for them.
                    selectedProfile.replaceDataPath((AbstractDataPath) dataPath);
                }
                if (!selectedProfile.isTemporary()) {
                    updateProfileRecord(selectedProfile);
                    for (final DataPath dataPath : configuredPaths) {
                        persistenceService.addOrUpdateDataPathDescriptor(dataPath);
                    }
                    saveAndReload();
                }
                if (problemsDetected.get()) {
                    reportProblemsWarning();
                }
            }

            @Override
            public void onFinished() {
                // Removes this run's entry so the profile can leave the in-progress state.
                removeMonitor(selectedProfile, monitorToken);
            }
        };
        // AUTOFIND_STARTED is sent before the run begins, so listeners hear it before any update
        // event.
        notifyValueEvent(AUTOFIND_STARTED, selectedProfile.getUuid());
        // Receives a new list, so later changes to adps do not affect the run.
        autofindController.runAutofind(new ArrayList<DataPath>(adps), autofindCallback);
        // Records each autofind outcome for the profile and drops the monitor when done
        progressService.subscribe(new BaseCallback<AutofindOutcome>(monitor, monitorToken) {
            @Override
            public void onComplete() {
                removeMonitor(selectedProfile, monitorToken);
            }

            @Override
            public void onFinished() {
                removeMonitor(selectedProfile, monitorToken);
            }

            @Override
            public void onResult(final AutofindOutcome outcome) {
                addResult(selectedProfile, monitorToken, outcome);
            }
        });
    }

    @Override
    public Map<ApiRequestContext, ConfigurationPair> getProfilesByCluster(final String profileId) {
        // Returns null when no outcome has been recorded for the profile; otherwise it returns the
        // inner map held in monitors.
        return monitors.get(profileId);
    }

    private synchronized void removeMonitor(final DataProfile selectedProfile, final ApiRequestContext monitor) {
        // Example: outcomes stored under contexts A and B. Removing A leaves B, so the profile
        // stays in progress; removing B empties the map, clears the flag, drops the entry and
        // sends ADD_UPDATE. If no outcome was ever stored, the flag is cleared immediately.
        final Map<ApiRequestContext, ConfigurationPair> clusters = monitors.get(selectedProfile.getUuid());

        if (clusters == null || clusters.isEmpty()) {
            clearInProgress(selectedProfile);
            monitors.remove(selectedProfile.getUuid());
            if (!selectedProfile.isTemporary()) {
                notifyProfilesEvent(ADD_UPDATE, selectedProfile);
            }
        } else {
            clusters.remove(monitor);
            if (clusters.isEmpty()) {
                clearInProgress(selectedProfile);
                monitors.remove(selectedProfile.getUuid());
                if (!selectedProfile.isTemporary()) {
                    notifyProfilesEvent(ADD_UPDATE, selectedProfile);
                }
            }
        }

        // The shared status entry is removed only when no profile has outcomes left.
        if (monitors.isEmpty()) {
            reporter.remove(messages[3]);
        }

        // AUTOFIND_UPDATED is sent on every call, including when the profile stays in progress.
        notifyValueEvent(AUTOFIND_UPDATED, selectedProfile.getUuid());
    }

    private synchronized void addResult(final DataProfile selectedProfile, final ApiRequestContext clusterMonitor, final AutofindOutcome results) {
        Map<ApiRequestContext, ConfigurationPair> clusters = monitors.get(selectedProfile.getUuid());
        // The first outcome for a profile creates its inner map. A later outcome for the same
        // context replaces the earlier pair.
        if (clusters == null) {
            clusters = new ConcurrentHashMap<ApiRequestContext, ConfigurationPair>();
        }
        clusters.put(clusterMonitor, new ConfigurationPair(clusterMonitor, results));
        monitors.put(selectedProfile.getUuid(), clusters);

        notifyValueEvent(AUTOFIND_UPDATED, selectedProfile.getUuid());
    }

    /**
     * Reverses the XOR encoding of a string table entry, cycling through the key.
     */
    private static String decode(final String encoded, final int[] key) {
        // Each character is XORed with the key entry at its index modulo the key length, so with a
        // five-entry key index 5 reuses key[0]. The result is interned.
        final char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char) (chars[index] ^ key[index % key.length]);
        }
        return new String(chars).intern();
    }

    /**
     * Key for messages and extraMessage; AUTOFIND_MESSAGES_KEY below serves autofindMessages.
     */
    private static final int[] MESSAGES_KEY = { 49, 83, 71, 22, 57 };

    private static final int[] AUTOFIND_MESSAGES_KEY = { 109, 111, 68, 52, 108 };

    private static final String extraMessage = decode("", MESSAGES_KEY);

    /**
     * Entries are used by position throughout the class, indexes 0 to 15, so inserting or removing
     * one shifts every later message.
     */
    private static final String[] messages = {
            decode("", MESSAGES_KEY),
            decode("", MESSAGES_KEY),
            decode("", MESSAGES_KEY),
            decode("", MESSAGES_KEY),
            decode("", MESSAGES_KEY),
            decode("", MESSAGES_KEY),
            decode("", MESSAGES_KEY),
            decode("", MESSAGES_KEY),
            decode("", MESSAGES_KEY),
            decode("", MESSAGES_KEY),
            decode("", MESSAGES_KEY),
            decode("", MESSAGES_KEY),
            decode("", MESSAGES_KEY),
            decode("", MESSAGES_KEY),
            decode("", MESSAGES_KEY),
            decode("", MESSAGES_KEY) };

    /**
     * Used by position inside the autofind callback, indexes 0 to 4.
     */
    private static final String[] autofindMessages = {
            decode("", AUTOFIND_MESSAGES_KEY),
            decode("", AUTOFIND_MESSAGES_KEY),
            decode("", AUTOFIND_MESSAGES_KEY),
            decode("", AUTOFIND_MESSAGES_KEY),
            decode("", AUTOFIND_MESSAGES_KEY) };
}
