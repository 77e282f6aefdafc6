package com.lannevan.ui.timeframe;

import com.lannevan.ui.validation.ValidationResult;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks the path of a private key file: it must name a readable regular file. Normalizing trims the path.
 */
public class KeyFileValidator implements StringNormalizer {

    /** @return whether the path names a readable regular file */
    public static boolean isValid(String path) {
        if (StringUtils.isBlank(path)) {
            return false;
        }
        try {
            Path file = Paths.get(path.trim());
            return Files.isRegularFile(file) && Files.isReadable(file);
        } catch (InvalidPathException e) {
            return false;
        }
    }

    @Override
    public void validate(String value, ValidationResult result, boolean required) {
        result.clearMessage();
        if (StringUtils.isNotBlank(value) && !isValid(value)) {
            result.normalize("The key file does not exist or cannot be read");
        }
    }

    @Override
    public String normalize(String value) {
        return StringUtils.trimToEmpty(value);
    }
}
