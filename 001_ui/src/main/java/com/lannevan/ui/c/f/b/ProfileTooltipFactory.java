/*
 * Builds the styled tooltip text for a data profile, choosing a detailed form for profiles in the
 * configuration controller's profile set and a summary form for any other profile. Both forms
 * count enabled paths against the profile's total path count and share appendDataPathLines. That
 * method sorts the paths, lists them with their coloured data source descriptions, and stops after
 * a fixed number of entries. One lazily created instance serves all callers through getInstance.
 */
package com.lannevan.ui.c.f.b;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.events.StyledTextBuilder;
import com.lannevan.ui.comparators.NaturalOrderComparator;
import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.c.b.ConfigurationController;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.graphics.Color;

public class ProfileTooltipFactory {

    /**
     * Fetched from ApplicationRegistry when the single instance is built; whether a profile is in
     * its profile set decides which tooltip form that profile gets.
     */
    private final ConfigurationController configController;

    /**
     * Private, so InstanceHolder holds the only instance, and the registry lookup runs when
     * getInstance is first called.
     */
    private ProfileTooltipFactory() {
        this.configController = ApplicationRegistry.getBean(ConfigurationController.class);
    }

    /**
     * A null profile yields an empty builder rather than null, and that builder is never handed to
     * either helper.
     */
    public StyledTextBuilder createTooltip(DataProfile dataProfile) {
        StyledTextBuilder content = new StyledTextBuilder();
        if (dataProfile != null) {
            if (configController.getProfiles().contains(dataProfile)) {
                content = buildDetailedTooltip(dataProfile);
            } else {
                content = buildSummaryTooltip(dataProfile);
            }
        }
        return content;
    }

    private StyledTextBuilder buildDetailedTooltip(DataProfile dataProfile) {
        List<DataPath> enabledDataPaths = dataProfile.getEnabledDataPaths();
        // Paths that are not enabled: a profile with 5 paths, 3 of them enabled, gives 2 here.
        int disabledPathCount = dataProfile.getDataPathCount() - enabledDataPaths.size();

        StyledTextBuilder content = new StyledTextBuilder();
        content.append(LABELS[13]);
        content.appendBold(dataProfile.getDescription());
        content.append(new StringBuilder(LABELS[14]).append(enabledDataPaths.size()).toString());
        content.append(disabledPathCount == 0 ? "" : LABELS[20]);
        content.append(LABELS[21]).append(enabledDataPaths.size() == 1 ? "" : "");
        
        // With no enabled paths, the path list is skipped and the method returns early. The notes
        // it adds depend only on whether any paths are disabled.
        if ( enabledDataPaths.size() == 0 ){
            content.appendNote(LABELS[18]);
            if ( disabledPathCount == 0){
                content.appendNote(LABELS[23]);                
            } else {
                content.appendNote(LABELS[22]);
            }
            return content;
        }
        
        content.append(LABELS[15]);
        content.append(appendDataPathLines(enabledDataPaths));

        // The disabled count is written only when it is positive. The last note depends on whether
        // exactly one path is disabled.
        if (disabledPathCount > 0) {
            content.appendNote(new StringBuilder(LABELS[24]).append(disabledPathCount).toString()).appendNote(LABELS[17]);
            content.appendNote(disabledPathCount == 1 ? LABELS[16] : LABELS[19]);
        }

        return content;
    }

    private StyledTextBuilder buildSummaryTooltip(DataProfile dataProfile) {
        List<DataPath> enabledDataPaths = dataProfile.getEnabledDataPaths();
        int disabledPathCount = dataProfile.getDataPathCount() - enabledDataPaths.size();

        StyledTextBuilder content = new StyledTextBuilder();

        // Enabled paths lead with their count and the sorted list. With none enabled, the notes
        // give the disabled count if there is one, or a fixed note if not, and both cases end with
        // LABELS[2].
        if (enabledDataPaths.size() > 0) {
            content.append(new StringBuilder().append(enabledDataPaths.size()).toString());
            content.append(LABELS[3]).append(enabledDataPaths.size() == 1 ? "" : "").append(LABELS[0]);
            content.append(appendDataPathLines(enabledDataPaths));

            if (disabledPathCount > 0) {
                content.appendNote(new StringBuilder(LABELS[7]).append(disabledPathCount).toString()).appendNote(LABELS[5]);
                content.appendNote(disabledPathCount == 1 ? LABELS[1] : LABELS[8]);
            }
        } else {
            if (disabledPathCount > 0) {
                content.appendNote(new StringBuilder().append(disabledPathCount).toString()).appendNote(LABELS[9]);
                content.appendNote(disabledPathCount == 1 ? LABELS[4] : LABELS[10]);
            } else {
                content.appendNote(LABELS[6]);
            }
            content.appendNote(LABELS[2]);
        }

        return content;
    }

    /**
     * Returns a new builder that the caller appends to its own. Each entry starts on a new line
     * with the data source description and separator in the palette colour, followed by the
     * uncoloured path.
     */
    private StyledTextBuilder appendDataPathLines(List<DataPath> dataPaths) {
        StyledTextBuilder content = new StyledTextBuilder();
        Color textFieldColor = ColorPalette.getColor(10);

        // order dataPaths by dataSource and path
        Collections.sort(dataPaths, new DataSourceAndPathComparator());

        for (int i = 0; i < dataPaths.size(); i++) {
            DataPath dataPath = dataPaths.get(i);
            content.append("\n");
            content.appendColored(dataPaths.get(i).getDataSource().getDescription(), textFieldColor);
            content.appendColored(LABELS[11], textFieldColor);
            content.append(dataPath.getPath());

            // The check runs after an entry is written, so entries at indexes 0 through 26 appear.
            // Reaching index 26 adds LABELS[12] and ends the loop, so at most 27 paths are shown.
            if (i > DISPLAY_LIMIT) {
                content.append(LABELS[12]);
                break;
            }
        }
        return content;
    }

    /**
     * Orders paths by their data source description joined directly to the path, lowercased and
     * compared in natural order. Source "Disk" with path "/A" is compared as "disk/a", and a null
     * description reads as the text "null".
     */
    class DataSourceAndPathComparator implements Comparator<DataPath> {

        private final NaturalOrderComparator stringComparator = new NaturalOrderComparator();

        @Override
        public int compare(DataPath dataPath1, DataPath dataPath2) {
            String s1 = new StringBuilder(String.valueOf(dataPath1.getDataSource().getDescription())).append(dataPath1.getPath()).toString();
            String s2 = new StringBuilder(String.valueOf(dataPath2.getDataSource().getDescription())).append(dataPath2.getPath()).toString();
            return stringComparator.compare(s1.toLowerCase(), s2.toLowerCase());
        }
    }

    private static final class InstanceHolder {

        static final ProfileTooltipFactory INSTANCE = new ProfileTooltipFactory();
    }

    /**
     * The holder idiom relies on class loading, so the instance is created on the first call and
     * is shared by all later calls.
     */
    public static ProfileTooltipFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Because the cut-off check follows each append, the number of paths shown is this value plus
     * two.
     */
    public static final int DISPLAY_LIMIT = 25;
    
    
    private static final String[] LABELS = {
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode("")
    };

    // XORs each character of an embedded literal with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
