/*
 * Checks a list of log level configurations and returns one status: OK, or an error carrying only
 * the first problem found. Each validate call resets the shared status field and walks the
 * configurations in list order. For each valid configuration it checks the categories, then each
 * category's patterns and types, and finally pattern texts across the whole configuration; that
 * order decides which problem is reported. Because the status is kept in a field, one instance
 * must not run two validations at once.
 */
package com.lannevan.ui.loglevel;

import com.lannevan.core.api.model.loglevel.LogLevelCategory;
import com.lannevan.core.api.model.loglevel.LogLevelConfiguration;
import com.lannevan.core.api.model.loglevel.LogLevelPattern;
import com.lannevan.core.api.model.loglevel.LogLevelType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class LogLevelValidator {

   /**
    * Entry 1 serves as the plugin identifier of every error Status. The other entries are format
    * strings filled by addProblem.
    */
   private static final String[] messages;
   private IStatus status;

   public IStatus validate(List<LogLevelConfiguration> value) {
      status = Status.OK_STATUS;
      Set<String> names = new HashSet<>();
      // Configuration names must be unique by exact, case-sensitive match. A blank or repeated
      // configuration is reported and its categories are not checked.
      for (LogLevelConfiguration level: value) {
         if (StringUtils.isBlank(level.getName())) {
            addProblem(messages[7]);
            continue;
         }
         if (!names.add(level.getName())) {
            addProblem(messages[8], level);
            continue;
         }
         validateCategories(level);
      }
      return status;
   }

   private void validateCategories(LogLevelConfiguration value) {
      Set<String> names = new HashSet<>();
      for (LogLevelCategory category: value.getCategories()) {
         // At most one of these three checks reports per category. The category's patterns and
         // types are still validated whatever these checks find.
         if (StringUtils.isBlank(category.getName())) {
            addProblem(messages[5], value.getName());
         } else if (!names.add(category.getName())) {
            addProblem(messages[4], category.getPath());
         } else if (value.getPatterns().isEmpty()) {
            addProblem(messages[6], value.getName());
         }
         validatePatterns(category.getPatterns(), value.isAllCharsPatternAllowed());
         validateTypes(category);
      }
      checkPatternTextsUnique(value);
   }

   private void validatePatterns(List<LogLevelPattern> values, boolean allowAllChars) {
      Set<String> names = new HashSet<>();
      for (LogLevelPattern levelPattern: values) {
         validatePattern(levelPattern, allowAllChars);
         // Duplicates are counted within this one list and by exact text, so "warn" and "WARN"
         // both pass this check.
         if (!names.add(levelPattern.getText())) {
            addProblem(messages[12], levelPattern.getPath());
         }
      }
   }

   private void validatePattern(LogLevelPattern value, boolean allowAllChars) {
      String pattern = value.getText();
      if (StringUtils.isBlank(pattern)) {
         addProblem(messages[14], value.getParent().getPath());
         return;
      } else if (allowAllChars || StringUtils.isAlphanumeric(pattern)) {
         return;
      }
      addProblem(messages[13], value.getPath());
   }

   private void checkPatternTextsUnique(LogLevelConfiguration value) {
      Set<String> names = new HashSet<>();
      for (LogLevelCategory category: value.getCategories()) {
         for (LogLevelPattern levelPattern: category.getPatterns()) {
            // Upper-casing with the default locale makes this check case-insensitive across all
            // categories of the configuration. For example, "warn" in one category and "WARN" in
            // another collide.
            if (!names.add(levelPattern.getText().toUpperCase())) {
               addProblem(messages[0], levelPattern.getPath());
            }
         }
      }
   }

   private void validateTypes(LogLevelCategory value) {
      Set<String> names = new HashSet<>();
      for (LogLevelType type: value.getTypes()) {
         if (StringUtils.isBlank(type.getName())) {
            addProblem(messages[2], value.getPath());
            continue;
         }
         if (!names.add(type.getName())) {
            addProblem(messages[3], type.getPath());
            continue;
         }
         validateType(type);
      }
   }

   private void validateType(LogLevelType value) {
      // A type with no children is reported, but its patterns are still scanned.
      if (value.getChildCount() == 0) {
         addProblem(messages[11], value.getPath());
      }
      Set<String> names = new HashSet<>();
      for (LogLevelPattern levelPattern: value.getPatterns()) {
         if (StringUtils.isBlank(levelPattern.getText())) {
            addProblem(messages[10], value.getPath());
            continue;
         }
         if (!names.add(levelPattern.getText())) {
            addProblem(messages[9], levelPattern.getPath());
         }
      }
   }

   private void addProblem(String message, Object... objects) {
      // Only the first problem is kept, and later calls are ignored until validate resets the
      // status. For example, two blank configuration names yield one error.
      if (status.isOK()) {
         status = new Status(Status.ERROR, messages[1], String.format(message, objects));
      }

   }

   static {
      String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
      String[] decoded = new String[encoded.length];

      // XOR-decodes each entry with a key that repeats every five characters
      for (int index = 0; index < encoded.length; index++) {
         char[] chars = encoded[index].toCharArray();
         int position = 0;
         while (position < chars.length) {
            int key;
            switch (position % 5) {
               case 0:
                  key = 82;
                  break;
               case 1:
                  key = 106;
                  break;
               case 2:
                  key = 23;
                  break;
               case 3:
                  key = 109;
                  break;
               default:
                  key = 21;
                  break;
            }
            chars[position] = (char) (chars[position] ^ key);
            position++;
         }
         decoded[index] = new String(chars).intern();
      }

      messages = decoded;
   }
}
