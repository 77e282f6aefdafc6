/*
 * Validates and normalizes a profile name typed by the user. The static block fills a three-entry
 * message table once at class load. validate uses entry 1 for a blank name, and builds a
 * duplicate-name message from entry 2, the name and entry 0 after checking the name
 * case-insensitively against the ConfigurationController's profiles. normalize trims input.
 */
package com.lannevan.ui.profiles;

import com.lannevan.core.api.data.DataProfile;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.timeframe.StringNormalizer;
import com.lannevan.ui.validation.ValidationResult;

import org.apache.commons.lang3.StringUtils;

public class ProfileNameChecker implements StringNormalizer {

    private final ConfigurationController configController;
    private static final String[] strings;
    static {
        // Slots 0, 1 and 2 are filled in turn, each after an XOR of every character with one
        // chosen by its position modulo 5, then interned; the switch on key moves from slot to
        // slot and the loop ends after slot 2.
        String[] vals = new String[3];
        {
            String s = "";
            {
                int key = -1;
                String[] cache = vals;
                int index = 0;
                String string = s;
                for (;;) {
                    char[] buf = string.toCharArray();
                    final int len = buf.length;
                    for (int i = 0; i < len; i++) {
                        buf[i] ^= i % 5 == 0?'t':(i % 5 == 1?'U':(i % 5 == 2?'P':(i % 5 == 3?'{':'D')));
                    }
                    string = new String(buf);
                    switch (key) {
                    default:
                        cache[index] = string.intern();
                        key = 0;
                        index = 1;
                        cache = vals;
                        string = "";
                        continue;

                    case 0:
                        cache[index] = string.intern();
                        index = 2;
                        cache = vals;
                        string = "";
                        key = 1;
                        continue;

                    case 1:
                        cache[index] = string.intern();
                        break;
                    }
                    break;
                }
            }
        }
        strings = vals;
    }

    public ProfileNameChecker(ConfigurationController configController) {
        this.configController = configController;
    }

    @Override
    public void validate(String value, ValidationResult result, boolean focusGained) {
        boolean flags = ProfilesUsedBySearchOrTailController.altBranchFlag;
        // The previous message is always cleared, so when focusGained is false validation ends
        // with no message.
        result.clearMessage();

        if (focusGained) {
            if (StringUtils.isBlank(value)) {
                // A blank or null name reports entry 1 and stops unless altBranchFlag is set.
                result.normalize(strings[1]);
                if (!flags) {
                    return;
                }
            }
            // Without a controller only the blank check runs. Each profile whose name matches
            // ignoring case, for example "Logs" against "logs", triggers its own normalize call.
            if (configController != null) {
                for (DataProfile profile : configController.getProfiles()) {
                    // report a name already used by an existing profile
                    if (value.equalsIgnoreCase(profile.getName())) {
                        result.normalize(new StringBuilder(strings[2]).append(value).append(strings[0]).toString());
                    }
                }
            }
        }
    }

    @Override
    public String normalize(String value) {
        // trimToEmpty turns null into an empty string and "  app  " into "app".
        return StringUtils.trimToEmpty(value);
    }
}
