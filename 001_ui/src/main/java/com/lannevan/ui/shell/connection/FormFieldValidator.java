/*
 * Validates and normalizes a description entered for a shell host. normalize trims values, and
 * validate checks them against HostValidator using the model's data source UUID, setting or
 * clearing a message on the given ValidationResult.
 */
package com.lannevan.ui.shell.connection;

import com.google.common.base.Preconditions;
import com.lannevan.ui.importer.HostValidator;
import com.lannevan.ui.c.d.c.ShellHostFormModel;
import com.lannevan.ui.timeframe.StringNormalizer;
import com.lannevan.ui.validation.ValidationResult;

import org.apache.commons.lang3.StringUtils;

class FormFieldValidator implements StringNormalizer {

    /**
     * Computed once at class load through decode.
     */
    private static final String VALIDATION_MESSAGE = decode("");
    private final ShellHostFormModel model;

    FormFieldValidator(ShellHostFormModel model) {
        Preconditions.checkNotNull(model);
        this.model = model;
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(String encoded) {
        // Each character is XORed with one of five keys chosen by its index modulo 5, so the
        // pattern repeats every five characters and running the routine twice restores the input.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void validate(String value, ValidationResult result, boolean caseSensitive) {
        boolean isInvalid = false;
        // Blank input (null, empty or whitespace only) clears the message without calling
        // HostValidator.
        if (StringUtils.isNotBlank(value)) {
            if (!HostValidator.hasDuplicateDescription(model.getDataSource().getUuid(), value)) {
                result.setError(VALIDATION_MESSAGE);
                isInvalid = true;
            }
            if (!isInvalid) {
                result.clearMessage();
            }
        } else {
            result.clearMessage();
        }
    }

    @Override
    public String normalize(String value) {
        // Null becomes an empty string, and "  web01 " becomes "web01".
        return StringUtils.trimToEmpty(value);
    }
}
