/*
 * Reads an SSH-style configuration file line by line and turns it into HostSettings entries. Each
 * trimmed line is offered to four handlers in turn: a host line opens a new entry whose
 * description is the line's value, and lines matched by isHostnameLine, isUserLine and
 * isKeyPathLine set the host, username and key path of the most recent entry. Entries whose host
 * is empty are dropped at the end, and a file that cannot be read yields an empty list.
 */
package com.lannevan.ui.importer;

import com.lannevan.ui.images.AppPaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class SshConfigReader implements HostEntrySource {

    private static final String empty;
    private static final String commentPrefix;
    private static final String configSeparator;
    private static final String hostEndKey;
    private static final String matchHostKey;
    private static final String matchHostnameKey;

    private static final String[] keywords;
    /**
     * Computed once at class initialization from AppPaths and used as the starting configPath of
     * every new reader.
     */
    public static final String defaultConfigPath;

    private String configPath;


    public SshConfigReader() {
        configPath = defaultConfigPath;
    }

    public void setConfigPath(String configPath) {
        this.configPath = configPath;
    }

    public String getConfigPath() {
        return this.configPath;
    }

    @Override
    public String getSourceName() {
        return keywords[1];
    }

    @Override
    public List<HostSettings> readEntries() {
        try {
            // FileUtils.readLines decodes with the platform default charset; a missing or
            // unreadable file throws IOException and falls through to the empty list.
            final List<String> lines = FileUtils.readLines(new File(configPath));
            return parseLines(lines);
        } catch (IOException ignored) {
            return new ArrayList<HostSettings>();
        }
    }

    /**
     * Returns the text after the first occurrence of the key, skipping one separator character and
     * trimming the rest: for key "abc" and line "abc  x ", start is 0, offset is 4, and the result
     * is "x". A line equal to the key is handled first because its offset would pass the line's
     * end and make substring throw. indexOf is case-sensitive, so if the key appears only in
     * another case, start is -1 and the cut begins at key.length().
     */
    protected String extractValue(String key, String line) {
        if (line.equals(key)) {
            return empty;
        }

        final int start = line.indexOf(key);
        final int offset = start + key.length() + 1;

        return line.substring(offset).trim();
    }

    private List<HostSettings> parseLines(List<String> lines) {
        final List<HostSettings> hosts = new ArrayList<HostSettings>();
        for (final String lineUntrimmed : lines) {
            final String line = lineUntrimmed.trim();
            if (isNonEmpty(line)) {
                // addHostEntry runs first so that any other rule matching the same line applies to
                // the entry it just created.
                addHostEntry(hosts, line);
                applyHostnameLine(hosts, line);
                applyUserLine(hosts, line);
                applyKeyPathLine(hosts, line);
            }
        }
        return filterEmptyHosts(hosts);
    }

    private List<HostSettings> filterEmptyHosts(List<HostSettings> hosts) {
        final List<HostSettings> filteredHosts = new ArrayList<HostSettings>();
        for (final HostSettings host : hosts) {
            if (!host.getHost().isEmpty()) {
                filteredHosts.add(host);
            }
        }
        return filteredHosts;
    }

    private void addHostEntry(List<HostSettings> hosts, String line) {
        if (isHostLine(line)) {
            final HostSettings host = new HostSettings();
            host.setDescription(extractValue(keywords[0], line));
            hosts.add(host);
        }
    }

    private void applyHostnameLine(List<HostSettings> hosts, String line) {
        final HostSettings host = lastEntry(hosts);
        // lastEntry is null until the first host line, so matching lines before it are ignored.
        if (isHostnameLine(line) && host != null) {
            final String hostname = extractValue(keywords[9], line);
            if (!hostname.equals(host.getHost())) {
                host.setHost(hostname);
            }
        }
    }

    private void applyUserLine(List<HostSettings> hosts, String line) {
        final HostSettings host = lastEntry(hosts);
        if (isUserLine(line) && host != null) {
            final String username = extractValue(keywords[2], line);
            if (!username.equals(host.getHost())) {
                host.setUsername(username);
            }
        }
    }

    private void applyKeyPathLine(List<HostSettings> hosts, String line) {
        final HostSettings host = lastEntry(hosts);
        if (isKeyPathLine(line) && host != null) {
            final String keyPath = extractValue(keywords[7], line);
            if (!keyPath.equals(host.getHost())) {
                host.setKeyPath(keyPath);
            }
        }
    }

    private boolean isHostLine(String line) {
        return startsWithIgnoreCase(line, keywords[4]) && !startsWithIgnoreCase(line, keywords[5]);
    }

    private boolean isHostnameLine(String line) {
        return startsWithIgnoreCase(line, keywords[8]);
    }

    private boolean isUserLine(String line) {
        return startsWithIgnoreCase(line, keywords[6]);
    }

    private boolean isKeyPathLine(String line) {
        return startsWithIgnoreCase(line, keywords[3]);
    }

    private boolean isNonEmpty(String line) {
        return !line.startsWith(empty);
    }

    private boolean startsWithIgnoreCase(String line, String compare) {
        // Lower-cases both sides with the default locale before comparing prefixes.
        return line.toLowerCase().startsWith(compare.toLowerCase());
    }

    private HostSettings lastEntry(List<HostSettings> hosts) {
        // Returns null for an empty list; every caller checks for it before use.
        if (hosts.isEmpty()) {
            return null;
        }
        final int lastIndex = hosts.size() - 1;
        return hosts.get(lastIndex);
    }

    static {
        empty = "";
        commentPrefix = "";
        matchHostKey = "";
        hostEndKey = "";
        matchHostnameKey = "";
        configSeparator = "";
        keywords = new String[] { "", "", "", "", "", "", "", "", "", "" };
        defaultConfigPath = AppPaths.INSTANCE.pathToDefaultSshConfigurationFile();
    }
}
