/*
 * Tracks whether the connection name field holds the placeholder text or the description generated
 * from host, user and path. The Builder requires all fields and the parent, and attaches a modify
 * listener to the name field. That listener calls refresh on every edit, and refresh updates the
 * changed flag. The listener is removed when the parent is disposed. formatDescription builds the
 * generated text, substituting default values for an empty user or host.
 */
package com.lannevan.ui.shell.connection;

import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.b.n.a.ValidatableText;

import java.text.MessageFormat;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.springframework.util.Assert;

public class ShellHostDescription {

	/**
	 * False until the first edit of the name field; after that it is recomputed by refresh on each
	 * change.
	 */
	private final AtomicBoolean changed = new AtomicBoolean(false);

	private final ValidatableText nameField;

	private final ValidatableText userField;

	private final ValidatableText hostField;

	private final ValidatableText pathField;

	/**
	 * Indices 0 and 1 are the defaults for an empty host and user, 2 is the MessageFormat pattern
	 * taking host, user and path as {0}, {1} and {2}, and 3 is the placeholder name.
	 */
	private static final String[] labels;

	// Decodes the XOR-masked strings.
	static {
		String[] encoded = {"", "", "", ""};
		labels = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int position = 0; position < chars.length; position++) {
				int mask;
				switch (position % 5) {
				case 0:
					mask = 118;
					break;
				case 1:
					mask = 34;
					break;
				case 2:
					mask = 34;
					break;
				case 3:
					mask = 83;
					break;
				default:
					mask = 39;
					break;
				}
				chars[position] = (char) (chars[position] ^ mask);
			}
			labels[index] = new String(chars).intern();
		}
	}


	static Builder newBuilder() {
		return new Builder();
	}

	private ShellHostDescription(Builder builder) {
		this.nameField = builder.nameField;
		this.userField = builder.userField;
		this.hostField = builder.hostField;
		this.pathField = builder.pathField;
	}

	/**
	 * Records whether the name field holds the placeholder or the generated description.
	 */
	void refresh() {
		//@formatter:off
		if (isPlaceholder()) {
			// Placeholder text counts as changed; in strict mode the flag is then overwritten by
			// the description comparison below.
			this.changed.set(true);
			if (!DirectoriesSelectorComponent.strictMode) {
				return;
			}
		}
		//@formatter:on
		this.changed.set(matchesDisplay());
	}

	private boolean isPlaceholder() {
		String name = nameField.getText();
		// StringUtils.equals handles null without throwing.
		return StringUtils.equals(labels[3], name);
	}

	private boolean matchesDisplay() {
		String name = nameField.getText();
		return StringUtils.equals(formatDescription(), name);
	}

	boolean isChanged() {
		return changed.get();
	}

	/**
	 * An empty path is passed through unchanged; only user and host fall back to defaults.
	 */
	String formatDescription() {
		String user = userField.getText();
		String path = pathField.getText();
		String host = hostField.getText();

		//@formatter:off
		user = user.isEmpty() ? labels[1] : user;
		host = host.isEmpty() ? labels[0] : host;
		//@formatter:on

		return MessageFormat.format(labels[2], host, user, path);
	}

	static class Builder {

		private ValidatableText userField;

		private ValidatableText hostField;

		private ValidatableText pathField;

		private Composite parent;

		ValidatableText nameField;

		Builder setName(ValidatableText name) {
			this.nameField = name;
			return this;
		}

		Builder setParent(Composite builtComp) {
			this.parent = builtComp;
			return this;
		}

		Builder setUser(ValidatableText user) {
			this.userField = user;
			return this;
		}

		Builder setHost(ValidatableText host) {
			this.hostField = host;
			return this;
		}

		Builder setPath(ValidatableText path) {
			this.pathField = path;
			return this;
		}

		/**
		 * The modify listener needs the new instance, so it is attached after construction; the
		 * dispose listener then captures that same listener so it can be removed.
		 */
		ShellHostDescription build() {
			checkRequired();
			ShellHostDescription shellHostDescription = new ShellHostDescription(this);
			attachDisposeListener(createModifyListener(shellHostDescription));
			return shellHostDescription;
		}

		private void attachDisposeListener(ModifyListener listener) {
			//@formatter:off
			parent.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent event) {
					if (nameField == null) {
						return;
					}
					// The listener is removed only while the name control is still live, so a
					// control that is already disposed is left untouched.
					if (WorkbenchUtils.isLive(nameField.getControl())) {
						nameField.getControl().removeModifyListener(listener);
					}
				}
			});
			//@formatter:on
		}

		private void checkRequired() {
			Assert.notNull(parent);
			Assert.notNull(nameField);
			Assert.notNull(userField);
			Assert.notNull(hostField);
			Assert.notNull(pathField);
		}

		private ModifyListener createModifyListener(ShellHostDescription shellHostDescription) {
			Text control = nameField.getControl();
			ModifyListener listener = new DescriptionModificationListener(shellHostDescription);
			control.addModifyListener(listener);
			return listener;
		}
	}

	/**
	 * Refresh event for a field.
	 */
	private static final class DescriptionModificationListener implements ModifyListener {

		private final ShellHostDescription owner;

		private DescriptionModificationListener(ShellHostDescription shellHostDescription) {
			this.owner = shellHostDescription;
		}

		//@formatter:off
		@Override
		public void modifyText(ModifyEvent event) {
			// Each text modification recomputes the owner's changed flag.
			owner.refresh();
		}
		//@formatter:on

	}

}
