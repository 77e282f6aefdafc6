/*
 * Holds, in one lazily created instance, the ordered list of viewer descriptors. The table view
 * comes first, and six more viewers are added only when the feature flag is enabled at the moment
 * the registry is built. The list is made once in the constructor, so later flag changes are not
 * seen, and its first entry serves as the default. Display names come from a seven-slot string
 * table filled at class load, before any instance can exist.
 */
package com.lannevan.ui.table.contextmenu;

import com.lannevan.ui.settings.FeatureFlags;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.table.a.d.b.SwingTableViewer;
import com.lannevan.ui.table.chart.CorrelationChartView;
import com.lannevan.ui.table.chart.SeverityChartView;
import com.lannevan.ui.table.graph.chart.view.bar.BarChartView;
import com.lannevan.ui.table.timeseries.TimeSeriesView;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry for all available viewers in the result viewer system
 */
public class ViewerRegistry {

    /**
     * Set by the first getInstance call and never reset.
     */
    private static ViewerRegistry instance;

    /**
     * Filled once in registerViewers. getViewers returns this list itself, so changes made through
     * it affect the registry.
     */
    private List<ViewerDescriptor> viewers;

    /**
     * Seven names, indexed by the viewer they label; the slot order does not follow the
     * registration order.
     */
    private static final String[] names;

    /**
     * Singleton accessor for the viewer registry
     * 
     * @return The singleton instance of the registry
     */
    public static ViewerRegistry getInstance() {
        // Created on the first call; later calls return the same object.
        if (instance == null) {
            instance = new ViewerRegistry();
        }
        return instance;
    }

    private ViewerRegistry() {
        registerViewers();
    }

    private void registerViewers() {
        // The table view is added first and unconditionally, so the list is never empty and index
        // 0 is always DataModelTableView.
        viewers = new ArrayList<>();
        // Always register table view
        viewers.add(new ViewerDescriptor(names[3], ImageConstants.TABLE_VIEW_ICON, DataModelTableView.class));
        // Register additional viewers only if feature flags are enabled
        if (FeatureFlags.isEnabled()) {
            // The order of these six calls fixes their positions in getViewers; for example, the
            // swing table is second whenever present.
            viewers.add(new ViewerDescriptor(names[2], ImageConstants.SWING_TABLE_VIEW_ICON, SwingTableViewer.class));
            viewers.add(new ViewerDescriptor(names[4], ImageConstants.TEXT_VIEW_ICON, DataModelTextView.class));
            viewers.add(new ViewerDescriptor(names[0], ImageConstants.TIME_SERIES_VIEW_ICON, TimeSeriesView.class));
            viewers.add(new ViewerDescriptor(names[6], ImageConstants.SEVERITY_CHART_VIEW_ICON, SeverityChartView.class));
            viewers.add(new ViewerDescriptor(names[1], ImageConstants.CORRELATION_CHART_VIEW_ICON, CorrelationChartView.class));
            viewers.add(new ViewerDescriptor(names[5], ImageConstants.BAR_CHART_VIEW_ICON, BarChartView.class));
        }
    }

    /**
     * Returns all registered viewer descriptors
     * 
     * @return List of all registered viewer descriptors
     */
    public List<ViewerDescriptor> getViewers() {
        return viewers;
    }

    /**
     * Returns the default viewer descriptor (first in the list)
     * 
     * @return The default viewer descriptor
     */
    public ViewerDescriptor getDefaultViewer() {
        // Always the table view descriptor, because registerViewers adds it first.
        return viewers.get(0);
    }

    static {
        // Each outer pass transforms one string and stores it in the next slot. The default case
        // writes slot 0, cases 0 to 4 write slots 1 to 5, and case 5 writes slot 6 and then
        // publishes the array.
        String[] decryptedStrings = new String[7];
        String[] targetStrings = decryptedStrings;
        int currentIndex = 0;
        String currentEncrypted = "";
        // -1 routes the first pass to the default case.
        int nextStep = -1;
        outer: while (true) {
            int previousIndex = nextStep;
            char[] charArray = currentEncrypted.toCharArray();
            int arrayLength = charArray.length;
            int currentPos = 0;
            int currentArrayLength = arrayLength;
            char[] processedArray = charArray;
            int processState;
            // A one-char string starts in the transform state; otherwise the end test runs first.
            if (arrayLength == 1) {
                processState = 0;
            } else {
                processState = 1;
            }
            
            while (true) {
                if (processState == 0) {
                    char[] workingArray = processedArray;
                    int arrayRef = currentPos;
                    
                    while (true) {
                        char currentChar = workingArray[arrayRef];
                        int xorKey;
                        // The key is chosen by position % 5; for example, position 12 gives 12 % 5
                        // = 2, which selects 34.
                        switch (currentPos % 5) {
                        case 0:
                            xorKey = 35;
                            break;
                        case 1:
                            xorKey = 109;
                            break;
                        case 2:
                            xorKey = 34;
                            break;
                        case 3:
                            xorKey = 116;
                            break;
                        default:
                            xorKey = 13;
                            break;
                        }
                        
                        // Each char is replaced in place by its XOR with the key. toCharArray gave
                        // a fresh array, so the string itself is not changed.
                        workingArray[arrayRef] = (char) (currentChar ^ xorKey);
                        currentPos++;
                        
                        // With a nonzero length, this pass handles one char and then returns to
                        // the end test.
                        if (currentArrayLength != 0) {
                            break;
                        }
                        
                        workingArray = processedArray;
                        arrayRef = currentArrayLength;
                    }
                    
                    processState = 1;
                    continue;
                }
                // When position reaches the length, all chars are transformed. The buffer is
                // interned and stored by the step that produced it.
                if (currentArrayLength <= currentPos) {
                    String decryptedValue = new String(processedArray).intern();
                    
                    switch (previousIndex) {
                    case 0:
                        targetStrings[currentIndex] = decryptedValue;
                        targetStrings = decryptedStrings;
                        currentIndex = 2;
                        currentEncrypted = "";
                        nextStep = 1;
                        continue outer;
                    case 1:
                        targetStrings[currentIndex] = decryptedValue;
                        targetStrings = decryptedStrings;
                        currentIndex = 3;
                        currentEncrypted = "";
                        nextStep = 2;
                        continue outer;
                    case 2:
                        targetStrings[currentIndex] = decryptedValue;
                        targetStrings = decryptedStrings;
                        currentIndex = 4;
                        currentEncrypted = "";
                        nextStep = 3;
                        continue outer;
                    case 3:
                        targetStrings[currentIndex] = decryptedValue;
                        targetStrings = decryptedStrings;
                        currentIndex = 5;
                        currentEncrypted = "";
                        nextStep = 4;
                        continue outer;
                    case 4:
                        targetStrings[currentIndex] = decryptedValue;
                        targetStrings = decryptedStrings;
                        currentIndex = 6;
                        currentEncrypted = "";
                        nextStep = 5;
                        continue outer;
                    case 5:
                        targetStrings[currentIndex] = decryptedValue;
                        // Final slot: the array is assigned to names and the loop ends, so
                        // registerViewers can index into it once an instance is created.
                        names = decryptedStrings;
                        break outer;
                    default:
                        targetStrings[currentIndex] = decryptedValue;
                        targetStrings = decryptedStrings;
                        currentIndex = 1;
                        currentEncrypted = "";
                        nextStep = 0;
                        continue outer;
                    }
                }
                
                processState = 0;
            }
        }
    }
}
