/*
 * Backs a search/tail toggle button with Eclipse data-binding observables that are all created in
 * one Realm. Writable values hold the selected flag, the text, the enabled and visible flags and a
 * CancellationToken. Two ComputedValues derive the icon and label from the enabled flag and the
 * text, and they recompute when those values change. Each value is exposed through a getter, a
 * setter where it is writable, and a pair of listener add/remove methods. cloneModel copies the
 * enabled flag, text and token into a new model, and disposeModel tears the values down once
 * unless setDisposable(false) blocks it.
 */
package com.lannevan.ui.functor.searchtail;

import com.lannevan.core.kernel.task.CancellationToken;
import com.lannevan.ui.labels.RealmUtil;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.model.CloneableModel;
import com.lannevan.ui.model.DisposableModel;
import com.lannevan.ui.images.ImageConstants;

import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.value.ComputedValue;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.swt.graphics.Image;

public class SearchTailButtonModel implements CloneableModel, DisposableModel {

    private final Realm realm;
    private final IObservableValue text;
    private final IObservableValue selected;
    private final IObservableValue enabled;
    private final IObservableValue label;
    private final IObservableValue icon;
    private final IObservableValue visible;
    private final IObservableValue state;
    /**
     * Set by disposeModel; after that a second call does nothing.
     */
    private boolean disposed;
    /**
     * While false, disposeModel leaves every value untouched.
     */
    private boolean disposable = true;

    /**
     * Public label constants, each built by decode when the class loads.
     */
    public static final String LABEL_SEARCH = decode("", 53, 49, 68, 99, 103);
    public static final String LABEL_TAIL = decode("", 53, 49, 68, 99, 103);
    public static final String LABEL_TAIL_TOP = decode("", 53, 49, 68, 99, 103);
    public static final String LABEL_NONE = decode("", 53, 49, 68, 99, 103);

    // Initial text and the text that marks tail mode
    private static final String[] TEXTS = {
            decode("", 53, 49, 68, 99, 103), decode("", 53, 49, 68, 99, 103)
    };

    public static final Image ICON_ACTIVE = ImageConstants.BUTTON_ACTIVE;
    public static final Image ICON_INACTIVE = ImageConstants.BUTTON_INACTIVE;
    public static final Image ICON_DISABLED = ImageConstants.BUTTON_DISABLED;

    /**
     * Uses RealmUtil's realm, which cloneModel also relies on.
     */
    public SearchTailButtonModel() {
        this(RealmUtil.getRealm());
    }

    public SearchTailButtonModel(final Realm realm) {
        this.realm = realm;
        // A new model starts unselected, enabled and visible, with TEXTS[0] as its text and a
        // fresh token.
        selected = new WritableValue(realm, false, Boolean.class);
        text = new WritableValue(realm, TEXTS[0], String.class);
        enabled = new WritableValue(realm, true, Boolean.class);
        visible = new WritableValue(realm, true, Boolean.class);
        state = new WritableValue(realm, new CancellationToken(), CancellationToken.class);
        // The computed values are created last because their calculate methods read enabled and
        // text, which must already be assigned.
        icon = createIconValue(realm);
        label = createLabelValue(realm);
    }

    /**
     * XORs every character with a five-value key chosen by its position.
     */
    private static String decode(String encoded, int key0, int key1, int key2, int key3, int key4) {
        // Same position-keyed XOR as in the listener, but the five keys are parameters; index 7
        // uses key2 because 7 % 5 is 2.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = key0;
                    break;
                case 1:
                    key = key1;
                    break;
                case 2:
                    key = key2;
                    break;
                case 3:
                    key = key3;
                    break;
                default:
                    key = key4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private ComputedValue createIconValue(final Realm realm) {
        return new ComputedValue(realm) {

            // Decoded per instance with its own key set, separate from the class constants.
            private final String ANY_LABEL = decode("", 13, 21, 101, 29, 124);
            @Override
            protected Object calculate() {
                // When the model is active, the icon is ICON_INACTIVE only if the text equals
                // ANY_LABEL, and ICON_ACTIVE otherwise; an inactive model shows ICON_DISABLED
                // whatever the text.
                if (isActive()) {
                    return getText().equals(ANY_LABEL) ? ICON_INACTIVE : ICON_ACTIVE;
                } else {
                    return ICON_DISABLED;
                }
            }
        };
    }

    private ComputedValue createLabelValue(final Realm realm) {
        return new ComputedValue(realm) {

            @Override
            protected Object calculate() {
                // The label is the state prefix, a space, then the current text; prefix P and text
                // T give "P T".
                String prefix = isActive() ? LABELS[0] : LABELS[1];
                return prefix + " " + getText();
            }

            // Assigned by the anonymous class's field initializer, which runs after the
            // ComputedValue constructor; calculate needs it to be set.
            private final String[] LABELS = new String[] {
                    decode("", 43, 64, 30, 84, 13), decode("", 43, 64, 30, 84, 13) };
        };
    }

    final boolean isActive() {
        // False whenever WorkbenchUtils.hasLiveValue rejects the enabled value; otherwise it is
        // the enabled flag itself.
        return WorkbenchUtils.hasLiveValue(enabled) ? isEnabled() : false;
    }

    public boolean isSelected() {
        return (Boolean) selected.getValue();
    }

    public void setSelected(final boolean value) {
        selected.setValue(value);
    }

    public void addSelectedListener(final IValueChangeListener listener) {
        selected.addValueChangeListener(listener);
    }

    public void removeSelectedListener(final IValueChangeListener listener) {
        selected.removeValueChangeListener(listener);
    }

    public boolean isEnabled() {
        return (Boolean) enabled.getValue();
    }

    public void setEnabled(final boolean value) {
        enabled.setValue(value);
        // Enabling also clears the selection, so setEnabled(true) leaves the button unselected;
        // disabling keeps the selection as it was.
        if (value) {
            selected.setValue(!value);
        }
    }

    public void setEnabledLater(final boolean value) {
        // Runs setEnabled later through the realm's asyncExec rather than within the caller's
        // stack.
        realm.asyncExec(new Runnable() {
            @Override
            public void run() {
                setEnabled(value);
            }
        });
    }

    public String getLabel() {
        return (String) label.getValue();
    }

    public void addLabelListener(final IValueChangeListener listener) {
        label.addValueChangeListener(listener);
    }

    public void removeLabelListener(final IValueChangeListener listener) {
        label.removeValueChangeListener(listener);
    }

    public Image getIcon() {
        return (Image) icon.getValue();
    }

    public void addIconListener(final IValueChangeListener listener) {
        icon.addValueChangeListener(listener);
    }

    public void removeIconListener(final IValueChangeListener listener) {
        icon.removeValueChangeListener(listener);
    }

    public CancellationToken getState() {
        return (CancellationToken) state.getValue();
    }

    public void setState(CancellationToken state) {
        this.state.setValue(state);
    }

    public CancellationToken getRequestContext() {
        // Returns the same token as getState.
        return getState();
    }

    public String getText() {
        return (String) text.getValue();
    }

    public boolean isTailSelected() {
        // Tail mode is recognised only when the text matches TEXTS[1] exactly.
        return getText().equals(TEXTS[1]);
    }

    public void setText(String text) {
        this.text.setValue(text);
    }

    public void select(String text) {
        // Only changes the text; the selection is left alone.
        setText(text);
    }

    /**
     * Plain change listeners receive no old or new values; addTextValueListener gives those.
     */
    public void addTextListener(final IChangeListener listener) {
        text.addChangeListener(listener);
    }

    public void removeTextListener(final IChangeListener listener) {
        text.removeChangeListener(listener);
    }

    public void addTextValueListener(final IValueChangeListener listener) {
        text.addValueChangeListener(listener);
    }

    public void removeTextValueListener(final IValueChangeListener listener) {
        text.removeValueChangeListener(listener);
    }

    public boolean isVisible() {
        return (Boolean) visible.getValue();
    }

    public void setVisible(TabItemValidator expiresAt) {
        // Visibility takes the validator's isUsable result at call time; later changes need
        // another call.
        this.visible.setValue(expiresAt.isUsable());
    }

    public void addVisibleListener(final IValueChangeListener listener) {
        visible.addValueChangeListener(listener);
    }

    public void removeVisibleListener(final IValueChangeListener listener) {
        visible.removeValueChangeListener(listener);
    }

    @Override
    public SearchTailButtonModel cloneModel() {
        // The clone is built on RealmUtil's realm rather than this model's realm. Its selected and
        // visible flags start at their defaults, and it shares this model's token object.
        SearchTailButtonModel model = new SearchTailButtonModel();
        model.setEnabled(isEnabled());
        model.setText(getText());
        model.setState(getState());
        return model;
    }

    @Override
    public void disposeModel() {
        // Runs only once, and only while the model is disposable.
        if (!isDisposed() && isDisposable()) {
            // Values are reset to null first, so their listeners receive that change before the
            // observables are disposed.
            enabled.setValue(null);
            visible.setValue(null);
            state.setValue(null);
            enabled.dispose();
            visible.dispose();
            state.dispose();
            label.dispose();
            disposed = true;
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    public SearchTailButtonPojo toPojo() {
        SearchTailButtonPojo pojo = new SearchTailButtonPojo();
        // Only the text is carried over, as the pojo's type.
        pojo.setType(getText());
        return pojo;
    }

    @Override
    public boolean isDisposable() {
        return disposable;
    }

    @Override
    public void setDisposable(boolean disposable) {
        this.disposable = disposable;
    }
}
