/*
 * For a result entry whose cache entry comes from a ShellDataSource, either selects the SSH
 * console tab already open for that source or opens a new one. It then renames the tab from the
 * cache entry's name. The tab folder is looked up again on each call from the active workbench
 * part, which is expected to be a CombinedView. Titles come from a table of templates matched
 * against the end of the name, with a fallback template. setEntry must be called before run, and
 * it enables the action only for non-null input.
 */
package com.lannevan.ui.table.actions;

import com.lannevan.core.api.cache.CacheEntry;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.application.h.CombinedView;
import com.lannevan.ui.d.b.TabItemSSHConsoleModel;
import com.lannevan.ui.ssh.view.SSHConsoleTab;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.n.d.MainTabFolder;
import com.lannevan.ui.n.d.BaseTabItem;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class OpenSshConsoleAction extends Action {
    private static final String SPARE_LABEL;
    private static final String SPARE_HINT;
    private static final Map<String, String> TITLE_PATTERNS;
    private final boolean openInConsole;
    private ResultEntry entry;
    /**
     * Shared texts indexed by position. Indexes 0 to 3 are the labels and tooltips the constructor
     * picks. Index 5 is the placeholder in TITLE_PATTERNS templates, and expandSuffix uses 4 as
     * the fallback's placeholder and 6 as the fallback template.
     */
    private static final String[] TEXTS;

    static {
        SPARE_LABEL = decode("");
        SPARE_HINT = decode("");

        String[] texts = new String[7];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = decode("");
        }
        TEXTS = texts;

        // Title templates keyed by the name ending they apply to, checked in insertion order.
        TITLE_PATTERNS = new LinkedHashMap<>();
        String firstTemplate = decode("");
        String secondTemplate = decode("");
        String thirdTemplate = decode("");

        // In a LinkedHashMap a repeated key keeps its first position but takes the last value put,
        // so the order of these puts decides which template is used.
        TITLE_PATTERNS.put(decode(""), firstTemplate);
        TITLE_PATTERNS.put(decode(""), firstTemplate);
        TITLE_PATTERNS.put(decode(""), thirdTemplate);
        TITLE_PATTERNS.put(decode(""), secondTemplate);
        TITLE_PATTERNS.put(decode(""), secondTemplate);
        TITLE_PATTERNS.put(decode(""), decode(""));
        TITLE_PATTERNS.put(decode(""), thirdTemplate);
        TITLE_PATTERNS.put(decode(""), decode(""));
    }

    /**
     * When controlFlag is nonzero, console mode takes the same label and tooltip as new-console
     * mode. This matches run, which then also opens a new console.
     */
    public OpenSshConsoleAction(boolean openInConsole) {
        this.openInConsole = openInConsole;
        if (openInConsole) {
            setText(TEXTS[2]);
            setToolTipText(TEXTS[0]);
            if (ContextSearchType.controlFlag != 0) {
                setText(TEXTS[1]);
                setToolTipText(TEXTS[3]);
            }
        } else {
            setText(TEXTS[1]);
            setToolTipText(TEXTS[3]);
        }
        setImageDescriptor(ImageConstants.getDescriptor(ImageConstants.SSH_CONSOLE));
    }

    public void setEntry(ResultEntry entry) {
        this.entry = entry;
        // Only a null entry disables the action.
        setEnabled(entry != null);
    }

    public void run() {
        if (this.entry != null) {
            // Console mode selects the existing tab first. If controlFlag is zero run stops there;
            // otherwise it goes on to open a new console tab for the same entry.
            if (this.openInConsole) {
                selectConsoleTab(this.entry);
                if (ContextSearchType.controlFlag == 0) {
                    return;
                }
            }
            openConsole(this.entry);
        }
    }

    public void selectConsoleTab(ResultEntry entry) {
        CacheEntry cacheEntry = entry.getCacheEntry();
        // Entries from any other kind of source are ignored without notice.
        if ((cacheEntry.getSource() instanceof ShellDataSource)) {
            SSHConsoleTab selectItem = findConsoleItem((ShellDataSource) cacheEntry.getSource());
            getTabFolder().setSelection(selectItem);
            applyTitle(selectItem, cacheEntry.getName());
        }
    }

    /**
     * Scans the folder's tabs in order and returns the first SSHConsoleTab whose model's data
     * source equals the given one, or null when none matches. Matching uses equals, so
     * ShellDataSource's definition of it decides what counts as the same source.
     */
    public static SSHConsoleTab findConsoleItem(ShellDataSource dataSource) {
        for (BaseTabItem tabItem : getTabFolder().getTabItems()) {
            if ((tabItem instanceof SSHConsoleTab)) {
                SSHConsoleTab consoleItem = (SSHConsoleTab) tabItem;
                if (consoleItem.getConsoleModel().getDataSource().equals(dataSource)) {
                    return consoleItem;
                }
            }
        }
        return null;
    }

    public void openConsole(ResultEntry entry) {
        CacheEntry cacheEntry = entry.getCacheEntry();
        if ((cacheEntry.getSource() instanceof ShellDataSource)) {
            ShellDataSource dataSource = (ShellDataSource) cacheEntry.getSource();
            TabItemSSHConsoleModel tabModel = new TabItemSSHConsoleModel(dataSource);
            // The result of openTab is cast to SSHConsoleTab, so the folder is expected to return
            // a console tab for a TabItemSSHConsoleModel.
            applyTitle((SSHConsoleTab) getTabFolder().openTab(tabModel), cacheEntry.getName());
        }
    }

    /**
     * Resolved anew on every call from the active part of the active workbench window. Nothing is
     * cached between calls.
     */
    private static MainTabFolder getTabFolder() {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchPart part = workbench.getActiveWorkbenchWindow().getPartService().getActivePart();
        CombinedView view = null;
        if ((part != null) && ((part instanceof CombinedView))) {
            view = (CombinedView) part;
        }
        return view.getTabFolder();
    }

    private void applyTitle(SSHConsoleTab consoleItem, String tabSuffix) {
        // The title is set on the console model, not on the tab widget.
        consoleItem.getConsoleModel().setName(expandSuffix(tabSuffix));
    }

    // Fills the first template whose key matches the end of the name, or the fallback template.
    private static String expandSuffix(String suffix) {
        // Since matching uses endsWith in insertion order, an earlier short key beats a later
        // longer key that also matches. For example, keys put as "b" then "ab" both match "xab",
        // and "b" wins.
        for (Map.Entry<String, String> replacements : TITLE_PATTERNS.entrySet()) {
            if (suffix.endsWith(replacements.getKey())) {
                // Every occurrence of the placeholder TEXTS[5] in the template is replaced with
                // the full name, not just the matched ending.
                return ((String) replacements.getValue()).replace(TEXTS[5], suffix);
            }
        }
        // The fallback uses TEXTS[4] as its placeholder, unlike the table templates, which use
        // TEXTS[5].
        return TEXTS[6].replace(TEXTS[4], suffix);
    }

    // Texts are stored XOR-encoded; single characters get an extra XOR first.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        // A one-char text gets an extra XOR with 0xc before the cycle, so its only char is XORed
        // with both 0xc and the first cycle key.
        if (chars.length == 1) {
            chars[0] ^= 0xc;
        }
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 12;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded texts share one instance.
        return new String(chars).intern();
    }
}
