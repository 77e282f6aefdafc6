/*
 * Spring-managed preferences controller that loads the user preferences file when constructed and
 * forwards each preference operation to that delegate. After autowiring, afterPropertiesSet hands
 * the same delegate to the host load manager and to the local and shell data services, so all
 * three share one preferences store. Only resetDefaults broadcasts a MarkerEvent to registered
 * listeners; setting or importing preferences sends no event.
 */
package com.lannevan.ui.k.a;

import com.lannevan.Application2;
import com.lannevan.core.config.ConfigurationFile;
import com.lannevan.core.api.preferences.UserPreferencesModel;
import com.lannevan.core.api.preferences.UserPreferencesDelegate;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.kernel.spring.annotation.DataServiceBean;
import com.lannevan.core.kernel.spring.annotation.DataServiceKind;
import com.lannevan.core.kernel.load.HostLoadManager;
import com.lannevan.ui.observer.ListBroadcaster;
import com.lannevan.ui.config.event.MarkerEvent;
import com.lannevan.ui.images.AppPaths;

import java.io.File;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UserPreferencesControllerImpl extends ListBroadcaster<MarkerEvent> implements UserPreferencesController, InitializingBean {
    /**
     * Logger
     */
    private static final Logger log = Logger.getLogger(UserPreferencesControllerImpl.class);

    private static final String WARNING_MESSAGE = decode("");

    @Autowired
    private HostLoadManager hostLoadManager;

    /**
     * Set by the constructor from the preferences file or replaced through setDelegate, and left
     * null if loading the file failed.
     */
    private UserPreferencesDelegate delegate;

    @Autowired
    @DataServiceBean(kind = DataServiceKind.LOCAL)
    private DataService localDataService;

    @Autowired
    @DataServiceBean(kind = DataServiceKind.SHELL)
    private DataService shellDataService;

    /**
     * Restores a text stored XOR-ed with this class' five-value key.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Uses the same position-based XOR as the proxy checker, but with the keys 80, 109,
            // 26, 44 and 125, so character 6 uses 109.
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public UserPreferencesControllerImpl() {
        // Any failure while getting the path or version or building the file is logged as a
        // warning rather than thrown, so the bean is still created, but without a delegate.
        try {
            String filePath = AppPaths.INSTANCE.pathToUserPreferencesFile();
            String version = Application2.getInstance().getReleaseVersion();
            ConfigurationFile resourceFile = new ConfigurationFile(filePath, version);
            setDelegate(resourceFile);
        } catch (Exception e) {
            log.warn(WARNING_MESSAGE, e);
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Runs after field injection, so the three services are present here; a delegate swapped
        // in later through setDelegate is not passed on to them.
        hostLoadManager.setPreferencesDelegate(delegate);
        localDataService.setPreferencesDelegate(delegate);
        shellDataService.setPreferencesDelegate(delegate);
    }

    public void setDelegate(final UserPreferencesDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public UserPreferencesModel getPreferences() {
        return delegate.getPreferences();
    }

    @Override
    public void setPreferences(final UserPreferencesModel model) {
        delegate.setPreferences(model);
    }

    @Override
    public void resetDefaults() {
        delegate.resetDefaults();

        // Sent after the reset, so listeners read the default values.
        notifyListeners(new MarkerEvent());
    }

    @Override
    public void persist() {
        delegate.persist();
    }

    @Override
    public void importPreferences(final File file) {
        delegate.importPreferences(file);
    }

    @Override
    public void exportPreferences(final File file) {
        delegate.exportPreferences(file);
    }

    @Override
    public synchronized String getFilePath() {
        return delegate.getFilePath();
    }
}
