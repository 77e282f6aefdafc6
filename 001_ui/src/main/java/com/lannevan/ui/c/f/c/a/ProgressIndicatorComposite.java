/*
 * Shows a cancel button, a progress bar and a percent label for the profile selected in a
 * ProfilesModel, driven by the request contexts the ConfigurationController holds under that
 * profile's UUID. The constructor builds the widgets hidden, subscribes to controller events and
 * to model selection changes, then reads the current selection; a dispose listener removes both
 * subscriptions. Matching controller events are handed to the display thread with asyncExec, where
 * a start event shows the panel and an update event recomputes the average progress over the
 * profile's requests. Each visibility change made while the container is live is also reported to
 * an optional ProfileSourcesListener.
 */
package com.lannevan.ui.c.f.c.a;

import com.lannevan.core.api.request.ApiRequestContext;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.observer.Listener2;
import com.lannevan.ui.colors.ToolBarButtonMaker;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.c.b.ConfigurationPair;
import com.lannevan.ui.config.event.ConfigurationEvent;
import com.lannevan.ui.config.event.StringValueEvent;
import com.lannevan.ui.c.f.b.ProfilesModel;
import com.lannevan.ui.images.ImageConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.ValueChangeEvent;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.ToolItem;

public class ProgressIndicatorComposite implements Listener2<ConfigurationEvent> {

    /**
     * One grid column per control built in buildControls: button, bar, then label.
     */
    private static final int columnCount = 3;

    /**
     * Marker for "no tracked selection"; updateProgress compares against it by identity.
     */
    private static final DataProfile NO_PROFILE = null;

    final Composite container;
    final ConfigurationController configurationController;

    ToolItem toolItem;
    private ProgressBar progressBar;
    private Label percentLabel;

    final ProfilesModel profilesModel;
    DataProfile selectedProfile;

    IValueChangeListener profileChangeListener;

    /**
     * Request count last seen per profile UUID; the whole map is cleared whenever the selected
     * profile has no requests.
     */
    private final Map<String, Integer> profileSizes = new HashMap<String, Integer>();

    private ProfileSourcesListener progressListener;

    /**
     * Texts are picked by index: 0 is the progress bar tooltip, 1 the cancel button tooltip, 2 the
     * label's initial text.
     */
    private static final String[] messages = new String[] {
            decode(""),
            decode(""),
            decode("")
    };

    /**
     * Reverses the XOR obfuscation applied to the message texts.
     */
    private static String decode(final String encoded) {
        // Each char is XORed with a key picked by its position modulo 5, so the key sequence
        // repeats every five chars and running the result through again restores the input; the
        // built string is interned.
        final char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            final int key;
            switch (index % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    /**
     * Steps run in a fixed order: widgets must exist before setVisible, and the controller must be
     * fetched before registerWithController and updateSelectedProfile, both of which call it.
     */
    public ProgressIndicatorComposite(final Composite parent, final ProfilesModel model, final int indent) {

        this.profilesModel = model;
        container = new Composite(parent, SWT.NONE);
        container.setBackground(parent.getBackground());

        // The indent argument becomes the left and right margin; vertical margins are zero.
        GridLayoutFactory.fillDefaults()
                         .numColumns(columnCount)
                         .margins(indent, 0)
                         .applyTo(container);

        // Asks for a preferred width of 200 pixels, no extra space, and a 3 pixel top indent.
        GridDataFactory.fillDefaults()
                       .hint(200, SWT.DEFAULT)
                       .grab(false, false)
                       .indent(0, 3)
                       .applyTo(container);

        buildControls(container);
        // Starts hidden; it is shown only once the selected profile has requests or a start event
        // arrives.
        setVisible(false);
        configurationController = ApplicationRegistry.<ConfigurationController> getBean(ConfigurationController.class);
        registerWithController();
        registerProfileListener();
        updateSelectedProfile();

    }

    private void registerProfileListener() {
        profileChangeListener = new IValueChangeListener() {

            @Override
            public void handleValueChange(final ValueChangeEvent event) {
                updateSelectedProfile();
            }
        };

        profilesModel.getListeners()
                     .addSelectionListener(profileChangeListener);

    }

    private void registerWithController() {
        configurationController.addListener(this);
        // On dispose, both registrations are removed so the controller and model stop calling into
        // disposed widgets.
        container.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(final DisposeEvent e) {
                configurationController.removeListener(ProgressIndicatorComposite.this);
                profilesModel.getListeners()
                             .removeSelectionListener(profileChangeListener);
            }
        });
    }

    private void buildControls(final Composite container) {

        toolItem = ToolBarButtonMaker.createToolItem(container);
        toolItem.setImage(ImageConstants.CANCEL_ICON);
        toolItem.setToolTipText(messages[1]);
        addToolItemListener(toolItem);

        progressBar = new ProgressBar(container, SWT.SMOOTH);
        progressBar.setToolTipText(messages[0]);
        progressBar.setMinimum(0);
        // A 0 to 100 range lets the value passed to setProgress be shown as-is in the percent
        // label.
        progressBar.setMaximum(100);
        progressBar.setSelection(0);

        final GridData pbGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        pbGridData.heightHint = 10;
        pbGridData.widthHint = 100;
        progressBar.setLayoutData(pbGridData);

        percentLabel = new Label(container, SWT.NULL);
        percentLabel.setBackground(container.getBackground());
        percentLabel.setText(messages[2]);
    }

    private void addToolItemListener(final ToolItem toolItem2) {
        toolItem2.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Looks up the selected profile's requests by UUID and calls cancel on each
                // context; a null or empty map leaves nothing to cancel.
                final Map<ApiRequestContext, ConfigurationPair> map = configurationController.getProfilesByCluster(selectedProfile.getUuid());

                if (map != null && !map.isEmpty()) {
                    for (final ApiRequestContext key : map.keySet()) {
                        (key).cancel();
                    }
                }

            }
        });
    }

    public Composite getComposite() {
        return container;
    }

    public void setProgressListener(final ProfileSourcesListener profileSourcesComponent) {
        progressListener = profileSourcesComponent;
        // Reports the current visibility at once so the listener starts in step with the panel.
        progressListener.onProfileStateChanged(container.isVisible());
    }

    public void setProgress(final int value) {
        // Updates are dropped once either widget is disposed, since queued async callbacks can run
        // after disposal.
        if (WorkbenchUtils.areAllLive(progressBar, percentLabel)) {
            progressBar.setSelection(value);
            percentLabel.setText(value + "");
        }
    }

    public void setVisible(final boolean visible) {
        if (WorkbenchUtils.isLive(container)) {
            container.setVisible(visible);
            // The listener is told only when the container is live; otherwise the call does
            // nothing at all.
            if (progressListener != null) {
                progressListener.onProfileStateChanged(visible);
            }
        }
    }

    final void updateSelectedProfile() {
        // Only a selection for which hasUnlistedSelection is true is tracked; any other state
        // clears the selection and hides the panel.
        if (profilesModel.hasUnlistedSelection()) {
            selectedProfile = profilesModel.getSelectedProfile();
            updateProgress(selectedProfile.getUuid());
        } else {
            selectedProfile = NO_PROFILE;
            setVisible(false);
        }
    }

    private void updateProgress(final String clusterName) {
        if (selectedProfile == NO_PROFILE) {
            return;
        }

        final Map<ApiRequestContext, ConfigurationPair> map = configurationController.getProfilesByCluster(selectedProfile.getUuid());

        // No requests for the profile: hide the panel and forget every stored count.
        if (map == null || map.isEmpty()) {
            setVisible(false);
            profileSizes.clear();
            return;
        }
        final Set<ApiRequestContext> keySet = map.keySet();
        profileSizes.put(selectedProfile.getUuid(), keySet.size());
        // Sums getProgress over each request's settings; a pair or settings that is null adds 0
        // but still counts in the divisor, so requests at 30, 60 and one without settings give 90
        // / 3 = 30.
        int progress = 0;
        for (final ApiRequestContext key : keySet) {
            final ConfigurationPair configurationPair = map.get(key);
            if (configurationPair != null && configurationPair.getSettings() != null) {
                progress += configurationPair.getSettings()
                                             .getProgress();
            }
        }

        setVisible(true);
        final int size = Math.max(profileSizes.get(selectedProfile.getUuid())
                                              .intValue(), keySet.size());
        // The map is non-empty here, so size is at least 1 and integer division truncates, e.g.
        // 100 / 3 = 33.
        setProgress(size == 0 ? 1 : progress / size);
    }

    @Override
    public void onEvent(final ConfigurationEvent ev) {

        // Only StringValueEvents whose cluster name equals the selected profile's UUID are
        // handled; every other event is ignored.
        if (ev instanceof StringValueEvent && selectedProfile != null && ((StringValueEvent) ev).getClusterName()
                                                                                                .equals(selectedProfile.getUuid())) {
            final StringValueEvent stringEvent = (StringValueEvent) ev;
            final ConfigurationEvent.EventType eventType = stringEvent.getEventType();
            if (eventType == ConfigurationEvent.EventType.AUTOFIND_STARTED) {
                // Widget work is posted to the default display's thread, and the runnable checks
                // the container is still live before touching it.
                Display.getDefault()
                       .asyncExec(new Runnable() {

                           @Override
                           public void run() {
                               if (WorkbenchUtils.isLive(container)) {
                                   setVisible(true);
                                   toolItem.setEnabled(true);
                               }

                           }
                       });

            }
            if (eventType == ConfigurationEvent.EventType.AUTOFIND_UPDATED) {
                Display.getDefault()
                       .asyncExec(new Runnable() {

                           @Override
                           public void run() {
                               if (WorkbenchUtils.isLive(container)) {
                                   // Progress is recomputed from the controller's current map, not
                                   // from data carried by the event.
                                   updateProgress(stringEvent.getClusterName());
                               }
                           }
                       });
            }
        }
    }
}
