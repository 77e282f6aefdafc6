package com.lannevan.ui.c.b;

import com.lannevan.core.api.async.callback.ApiCallback;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.preferences.DataSourcesPreferences;
import com.lannevan.core.api.preview.PreviewResult;
import com.lannevan.core.api.service.AutofindService;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.k.a.UserPreferencesController;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PreviewControllerImpl implements PreviewController {

    private static final Logger LOG = Logger.getLogger(PreviewControllerImpl.class);

    private static final String debugFormat = decode("");

    @Autowired
    private AutofindService autofindService;

    /**
     * Decodes an encoded string constant (each char XORed with a rotating key).
     * @param encoded encoded text
     * @return decoded, interned text
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void showPreview(DataPath path, ApiCallback<PreviewResult> callback) {

        LOG.debug(String.format(debugFormat, path.toString()));

        // the maximum file count comes from the user's data source preferences
        final int maxAutofindFiles = getPreferences().getAutofindMaxFileCount();

        autofindService.preview(path, callback, maxAutofindFiles);
    }

    /**
     * Returns the data sources preferences object from the user preferences controller.
     * @return the data sources preferences (subset of the user prefs)
     */
    private DataSourcesPreferences getPreferences() {
        return ApplicationRegistry.getBean(UserPreferencesController.class)
                .getPreferences().getDataSourcesPreferences();
    }
}
