/*
 * Validates filter text. A subclass supplies the FilterValidationLogic for the text through
 * setError, and checkFilter passes that logic's message to the ValidationResult when the logic
 * rejects the text. Blank text leaves the result cleared unless useBackup is set, in which case
 * FALLBACK_MESSAGE is passed on instead. Every path returns result.isPristine(). normalize trims
 * text and turns null into an empty string.
 */
package com.lannevan.ui.timeframe;

import org.apache.commons.lang3.StringUtils;

import com.lannevan.core.api.filter.validation.FilterValidationLogic;
import com.lannevan.ui.validation.ValidationResult;

abstract class AbstractFilterValidator implements StringNormalizer {

    private static final String FALLBACK_MESSAGE = decode("");

    // Restores an obfuscated string constant by XOR-ing each character with a rotating key
    private static String decode(final String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }// decode()

    @Override
    public void validate(String text, ValidationResult result, boolean useBackup) {
        checkFilter(text, result, useBackup);
    }// validate()

    boolean checkFilter(String text, ValidationResult result, boolean useBackup) {
        // Cleared first so a message from an earlier check does not linger when the new text is
        // valid.
        result.clearMessage();

        // isNotBlank treats null, an empty string and whitespace-only text all as blank.
        if (StringUtils.isNotBlank(text)) {
            FilterValidationLogic logic = setError(text);
            if (logic.isValid()) {
                return result.isPristine();
            }

            result.normalize(logic.getMessage());
            return result.isPristine();
        }

        // For example, checkFilter("  ", r, true) passes FALLBACK_MESSAGE, while checkFilter("  ",
        // r, false) only clears r.
        if (useBackup) {
            result.normalize(FALLBACK_MESSAGE);
            return result.isPristine();
        }

        return result.isPristine();
    }// checkFilter()

    @Override
    public String normalize(String text) {
        // null becomes an empty string, and " a*b " becomes "a*b".
        return StringUtils.trimToEmpty(text);
    }// normalize()

    /**
     * Returns the logic object whose isValid and getMessage decide the outcome for text.
     */
    abstract FilterValidationLogic setError(String text);
}// class AbstractFilterValidator
