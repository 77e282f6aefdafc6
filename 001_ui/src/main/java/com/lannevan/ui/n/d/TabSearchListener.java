/*
 * Handles Return in a search text field. Blank input shows the first message in a tool tip. A
 * title already used by a tab in any MainTabFolder shows the second message. Any other text is cut
 * to 30 characters and stored in the search model, after which the tip is hidden and the popup
 * closed. Other traversal keys are ignored. The tool tip, popup, text field and model all come
 * from the constructor, and the listener only acts on them.
 */
package com.lannevan.ui.n.d;

import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.popup.Popup;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Text;

final class TabSearchListener implements TraverseListener {

    private final Popup popup;

    private final DefaultToolTip tooltip;
    
    private final Text searchText;

    private final TabItemSearchModel searchModel;

    TabSearchListener(final Popup popup, final DefaultToolTip tooltip, final Text searchText,
        final TabItemSearchModel searchModel) {
        super();
        this.tooltip = tooltip;
        this.popup = popup;
        this.searchText = searchText;
        this.searchModel = searchModel;
    }

    @Override
    public void keyTraversed(final TraverseEvent e) {
        // Only Return acts; other traversal details fall through with the event left unchanged.
        if (SWT.TRAVERSE_RETURN == e.detail) {
            final String title = this.searchText.getText();
            // Whitespace-only text counts as blank, so "   " shows the first message instead of
            // searching.
            if (StringUtils.isNotBlank(title)) {
                this.handleSearch(title);
            } else {
                this.showTip(messages[0]);
            }
        }
    }

    private void handleSearch(final String title) {
        // The duplicate check uses the text as entered; only a title that passes it is truncated
        // before it reaches the model.
        if (!this.tabExists(title)) {
            final String mTitle = this.truncateTitle(title);
            this.searchModel.setTitle(mTitle);
            this.hideTip();
        } else {
            this.showTip(messages[1]);
        }
    }

    private boolean tabExists(final String title) {
        // Scans every tab of every folder and stops at the first exact, case-sensitive match on
        // the tab text.
        for (final MainTabFolder mainTabFolder : MainTabFolder.getAllTabFolders()) {
            for (int i = 0, n = mainTabFolder.getItemCount(); i < n; i++) {
                if (title.equals(mainTabFolder.getItem(i).getText())) {
                    return true;
                }
            }
        }
        return false;
    }

    private String truncateTitle(final String value) {
        // A 45-character title keeps its first 30 characters; 30 or fewer are returned unchanged.
        return value.length() > 30 ? value.substring(0, 30) : value;
    }

    private void hideTip() {
        // Deactivating before hiding stops the tip from reappearing on hover once the search has
        // been accepted.
        this.tooltip.deactivate();
        this.tooltip.hide();
        this.popup.close();
    }

    private void showTip(final String message) {
        // Reactivated here because a previous hideTip may have deactivated it.
        this.tooltip.activate();
        this.tooltip.setText(message);
        final Point location = this.searchText.getLocation();
        // Places the tip 10 pixels right of and 20 pixels below the text field's location, which
        // is relative to the field's parent.
        final Point toolTipLocation = new Point(location.x + 10, location.y + 20);
        this.tooltip.show(toolTipLocation);
    }

    private static final String[] messages;
    static {
        // The messages are stored XOR-encoded and decoded once when the class loads.
        final String[] encoded = { "", "" };
        messages = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            final char[] chars = encoded[index].toCharArray();
            // Character i is XORed with the mask chosen by i % 5, cycling 43, 20, 7, 115, 10; for
            // example i = 7 gives 7 % 5 = 2 and mask 7. Index 0 is shown for blank input and index
            // 1 for a duplicate title.
            for (int i = 0; i < chars.length; i++) {
                final int mask;
                switch (i % 5) {
                    case 0:
                        mask = 43;
                        break;
                    case 1:
                        mask = 20;
                        break;
                    case 2:
                        mask = 7;
                        break;
                    case 3:
                        mask = 115;
                        break;
                    default:
                        mask = 10;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            messages[index] = new String(chars).intern();
        }
    }

}
