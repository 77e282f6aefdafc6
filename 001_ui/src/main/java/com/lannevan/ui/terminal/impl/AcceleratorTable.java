/*
 * Maps SWT accelerator codes to workbench command ids so that a key event can be checked against a
 * command's current key binding. The map is filled lazily on the first lookup. For each registered
 * command, the best active binding is fetched from the workbench binding service. If that binding
 * is a key sequence, its first stroke is converted to an SWT accelerator integer and stored with
 * the command id. isCopyKey and isPasteKey then compare the id stored for a key code with a fixed
 * entry of commandIds.
 */
package com.lannevan.ui.terminal.impl;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

class AcceleratorTable {
    private final Map<Integer, String> acceleratorMap = new HashMap<Integer, String>();
    /**
     * Registers two entries of commandIds; it runs only when the map is still empty.
     */
    private void registerDefaults() {
        this.registerAccelerator(commandIds[1]);
        this.registerAccelerator(commandIds[0]);
    }

    private void registerAccelerator(String commandId) {
        KeySequence keys = AcceleratorTable.findKeySequence(commandId);
        if (keys == null) {
            return;
        }
        KeyStroke[] allStrokes = keys.getKeyStrokes();
        // A key sequence with no strokes leaves nothing to map, so the command is skipped.
        if (allStrokes.length == 0) {
            return;
        }
        // Only the first stroke is used, so a multi-stroke binding is matched by its first key
        // alone.
        int bestStroke = SWTKeySupport.convertKeyStrokeToAccelerator(allStrokes[0]);
        // If two commands convert to the same accelerator, the later put replaces the earlier
        // entry.
        this.acceleratorMap.put(new Integer(bestStroke), commandId);
    }

    private static KeySequence findKeySequence(String commandId) {
        IBindingService bindingService = AcceleratorTable.getBindingService();
        // No binding, or a non-key trigger, fails the instanceof test and yields null.
        TriggerSequence bestBinding = bindingService.getBestActiveBindingFor(commandId);
        if (bestBinding instanceof KeySequence) {
            return (KeySequence)bestBinding;
        }
        return null;
    }

    private static IBindingService getBindingService() {
        // PlatformUI.getWorkbench needs a created workbench, so lookups only work inside a running
        // workbench.
        return (IBindingService)PlatformUI.getWorkbench().getAdapter(IBindingService.class);
    }

    boolean isCopyKey(int keycode) {
        return this.matchesCommand(keycode, commandIds[3]);
    }

    boolean isPasteKey(int keycode) {
        return this.matchesCommand(keycode, commandIds[2]);
    }

    private boolean matchesCommand(int keyCode, String commandId) {
        // If no command has a key binding, the map stays empty and registration is retried on
        // every call.
        if (this.acceleratorMap.isEmpty()) {
            this.registerDefaults();
        }
        // Calling equals on commandId means a key code with no entry gets null from the map and
        // simply gives false.
        return commandId.equals(this.acceleratorMap.get(new Integer(keyCode)));
    }

    private static final String[] commandIds;
    private static final String pasteCommandId;
    private static final String copyCommandId;

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            // Each character is XORed with one of five keys chosen by its index modulo 5, so the
            // key pattern repeats every five characters.
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    static {
        // Runs once when the class is loaded, so every constant is ready before any lookup.
        copyCommandId = decode("");
        pasteCommandId = decode("");
        commandIds = new String[] { decode(""), decode(""), decode(""), decode("") };
    }
}
