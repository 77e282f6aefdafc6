/*
 * Shows the warning messages of a multi status in a label and hides the label when there are none.
 * showStatus extracts the message, sets visibility and text, then lays out the grandparent
 * composite so sizes are recomputed when the label appears or disappears.
 */
package com.lannevan.ui.shell.connection;

import com.lannevan.ui.labels.SwtControlUtils;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

class StatusLabelUpdater {

    static final String SEPARATOR = " "; //$NON-NLS-1$
    static final String EMPTY = ""; //$NON-NLS-1$

    private final Label statusLabel;
    private final Composite parent;

    public StatusLabelUpdater(Composite parent, Label statusLabel) {
        this.statusLabel = statusLabel;
        this.parent = parent;
    }

    void showStatus(IStatus status) {
        Optional<String> message = extractMessage(status);
        setLabelVisible(message.isPresent());
        statusLabel.setText(message.isPresent() ? message.get() : EMPTY);
        relayoutParent();
    }

    /**
     * Extracts message text from a multi status by joining the messages of its warning children.
     *
     * @param status a status object
     * @return optional status message, empty if there is no non-empty joined message
     */
    private Optional<String> extractMessage(IStatus status) {
        String message = null;
        // A plain status, or a multi status without children, yields no message even if it carries
        // one itself.
        if (status.isMultiStatus() && status.getChildren().length > 0) {
            String joinedMessages = joinChildMessages(status);
            // Only warnings are joined, so a multi status whose children are all errors or infos
            // joins to an empty string and hides the label.
            if (StringUtils.isNotEmpty(joinedMessages)) {
                message = joinedMessages;
            }
        }
        return Optional.ofNullable(message);
    }

    private String joinChildMessages(IStatus status) {
        boolean firstElement = true;
        StringBuilder statusBuilder = new StringBuilder();
        // Children WARNING "a", ERROR "b", WARNING "c" give "a c": the separator goes only before
        // the second and later warnings.
        for (IStatus child : status.getChildren()) {
            if (child.getSeverity() == IStatus.WARNING) {
                if (!firstElement) {
                    statusBuilder.append(SEPARATOR);
                }
                statusBuilder.append(child.getMessage());
                firstElement = false;
            }
        }
        return statusBuilder.toString();
    }

    private void setLabelVisible(boolean visible) {
        statusLabel.setVisible(visible);
        SwtControlUtils.updateExclusion(statusLabel);
    }

    private void relayoutParent() {
        // Lays out the parent's parent with changed and all set, flushing cached sizes down the
        // tree; a null grandparent skips the layout.
        Composite compositeParent = parent.getParent();
        if (compositeParent != null) {
            compositeParent.layout(true, true);
        }
    }
}
