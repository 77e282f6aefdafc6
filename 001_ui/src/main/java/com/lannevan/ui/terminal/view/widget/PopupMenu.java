/*
 * Builds the terminal control's context menu with copy, paste, clear and select-all actions
 * through a MenuManager subclass and sets it as the control's menu. Copy and paste get command
 * definition ids from actionIds. Each time the menu is about to show, updateActions refreshes all
 * four actions with true, and when it hides, only copy is refreshed with false. The static enabled
 * flag and AbstractItemModel.equalityToggle are shared state: the constructor flips equalityToggle
 * while enabled is set, and updateActions flips enabled while equalityToggle is set.
 */
package com.lannevan.ui.terminal.view.widget;

import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.terminal.core.actions.ClearAction;
import com.lannevan.ui.terminal.core.actions.CopyAction;
import com.lannevan.ui.terminal.core.actions.PasteAction;
import com.lannevan.ui.terminal.core.actions.SelectAllAction;
import com.lannevan.ui.terminal.core.actions.TerminalAction;
import com.lannevan.ui.terminal.impl.TerminalControlImpl;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * Default popup menu that is created when a terminal is opened.
 *
 */
public class PopupMenu {
	private final TerminalAction copyAction;

	private final TerminalAction pasteAction;

	private final TerminalAction clearAction;

	private final TerminalAction selectAllAction;

	public static boolean enabled;

	/**
	 * This array contains the different command definition ids that are used by the
	 * different IAction contributions.
	 */
	private final static String[] actionIds = new String[] {
			decode(""),
			decode("")
	};

	public PopupMenu(TerminalControlImpl terminal) {
		// enabled is read once, before the menu is built, and that value decides the toggle at the
		// end.
		boolean flag = enabled;

		PopupMenu.PopupMenuManager manager = new PopupMenu.PopupMenuManager();

		copyAction = manager.addAction(new CopyAction(terminal));
		copyAction.setActionDefinitionId(actionIds[0]);
		pasteAction = manager.addAction(new PasteAction(terminal));
		pasteAction.setActionDefinitionId(actionIds[1]);

		manager.add(new Separator());

		clearAction = manager.addAction(new ClearAction(terminal));

		selectAllAction = manager.addAction(new SelectAllAction(terminal));

		// MenuManager calls this listener just before the menu shows, so the action states are
		// refreshed on every opening.
		manager.addMenuListener(mgr -> updateActions());

		Control control = terminal.getControl();
		Menu menu = manager.createContextMenu(control);

		control.setMenu(menu);

		menu.addMenuListener(new MenuAdapter() {
			@Override
			public void menuHidden(MenuEvent event) {
				// Only copy is reset on hide; the other three actions keep the state from the last
				// opening.
				copyAction.updateAction(false);
			}
		});

		if (flag) {
			AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
		}
	}

	void updateActions() {
		boolean flag = enabled;

		enableActions(copyAction, pasteAction, clearAction, selectAllAction);

		if (AbstractItemModel.equalityToggle) {
			// enableActions does not change enabled, so this inverts the value read on entry.
			enabled = !flag;
		}
	}

	private void enableActions(TerminalAction... actions) {
		boolean flag = enabled;

		TerminalAction[] _actions = actions;

		int len = actions.length;
		int i = 0;

		// with the flag set, the first action is updated before the bounds check
		if (flag) {
			_actions[i].updateAction(true);
			i++;
		}

		// The loop continues from index 1 or index 0, so each of the four actions passed by
		// updateActions is updated exactly once either way.
		for (; i < len; i++) {
			_actions[i].updateAction(true);
		}
	}

	// XOR-decodes an obfuscated string literal; an empty string stays empty
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();

		int i = 0;
		while (i < chars.length) {
			int putChar;

			// The key cycles with period five; index 6 gives 6 % 5 = 1, so that character is XORed
			// with 72.
			switch (i % 5) {
				case 0:
					putChar = 58;
					break;
				case 1:
					putChar = 72;
					break;
				case 2:
					putChar = 7;
					break;
				case 3:
					putChar = 78;
					break;
				default:
					putChar = 81;
					break;
			}

			chars[i] = (char) (chars[i] ^ putChar);
			i++;
		}

		return new String(chars).intern();
	}

	/**
	 * MenuManager whose id is built in its static block; addAction returns the action it adds, so
	 * the constructor can store it in a field in the same step.
	 */
	private static class PopupMenuManager extends MenuManager {
		private static final String managerId;

		static {
			char[] chars = "".toCharArray();

			int i = 0;
			while (i < chars.length) {
				int putChar;

				switch (i % 5) {
					case 0:
						putChar = 55;
						break;
					case 1:
						putChar = 6;
						break;
					case 2:
						putChar = 67;
						break;
					case 3:
						putChar = 104;
						break;
					default:
						putChar = 92;
						break;
				}

				chars[i] = (char) (chars[i] ^ putChar);
				i++;
			}

			managerId = new String(chars).intern();
		}

		PopupMenuManager() {
			super(managerId);
		}

		TerminalAction addAction(TerminalAction action) {
			super.add(action);
			return action;
		}
	}
}
