package com.lannevan.ui.common.util;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.StructuredEntry;
import com.lannevan.ui.images.FileSeparators;
import com.lannevan.ui.labels.DateFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Details of result entries as clipboard text: per entry its date and source, its text and, for structured
 * entries, one "key: value" line per field; entries are separated by an empty line.
 */
public class ResultInformationBuilder {

    private static final String NEWLINE = FileSeparators.NEWLINE.get();

    private final StringBuilder text = new StringBuilder();

    public ResultInformationBuilder append(ResultEntry entry) {
        if (text.length() > 0) {
            text.append(NEWLINE);
        }
        text.append(DateFormatter.Formats.format(entry.getDate())).append(' ')
                .append(entry.getOrigin().getPath()).append(NEWLINE);
        text.append(StringUtils.defaultString(entry.getText())).append(NEWLINE);
        if (entry instanceof StructuredEntry) {
            StructuredEntry structured = (StructuredEntry) entry;
            List<String> keys = new ArrayList<>(structured.getKeys());
            Collections.sort(keys);
            for (String key : keys) {
                text.append(key).append(": ").append(StringUtils.defaultString(structured.getValue(key))).append(NEWLINE);
            }
        }
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
