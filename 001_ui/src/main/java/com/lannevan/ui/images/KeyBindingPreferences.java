package com.lannevan.ui.images;

/**
 * Key-binding defaults of the workbench.
 */
public enum KeyBindingPreferences implements ReadableHolder<String> {
    /** Id of the key-binding scheme made active at start-up. */
    RETROSPECTIVE_KEY_BINDING_SCHEME("org.eclipse.ui.defaultAcceleratorConfiguration");

    private final String value;

    KeyBindingPreferences(String value) {
        this.value = value;
    }

    @Override
    public String get() {
        return value;
    }
}
