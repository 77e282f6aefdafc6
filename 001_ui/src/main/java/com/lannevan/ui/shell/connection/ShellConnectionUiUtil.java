/*
 * Creates form labels with a shared width, and gathers controls and validators into a list and
 * collection supplied by the caller. The label width can grow once, to fit a sample label, the
 * first time a label is created while auto width is on. Labels given an explicit width skip that
 * adjustment.
 */
package com.lannevan.ui.shell.connection;

import com.lannevan.ui.validation.Validatable;
import com.lannevan.ui.validation.ValidatableCollection;
import com.lannevan.ui.colors.DefaultControlToolkit;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class ShellConnectionUiUtil {

	private final DefaultControlToolkit toolkit;

	private int labelWidth;

	private final List<Control> controls;

	private final ValidatableCollection validatables;

	private final DefaultLabelWidthAdjuster labelWidthAdjuster;

	private boolean autoWidth;

	/**
	 * The list and collection are stored as given, so whatever is added here can be seen by the
	 * caller who owns them.
	 */
	public ShellConnectionUiUtil(int labelWidth, List<Control> connectionControls, ValidatableCollection validatables) {
		this.labelWidth = labelWidth;
		this.controls = connectionControls;
		this.validatables = validatables;
		this.toolkit = new DefaultControlToolkit(Display.getCurrent());
		this.labelWidthAdjuster = new DefaultLabelWidthAdjuster();
	}

	/**
	 * Runs the one-time width adjustment first, so this label and all later ones use the widened
	 * width.
	 */
	public Label createLabel(Composite parent, String text, boolean enabled) {
		labelWidthAdjuster.adjust(parent);
		return createLabel(parent, text, labelWidth, enabled);
	}

	/**
	 * Skips the adjuster entirely; only labels marked enabled are added to the controls list.
	 */
	public Label createLabel(Composite parent, String text, int labelWidth, boolean enabled) {
		final Label label = toolkit.createLabelWithStyle(parent, text, SWT.NONE);
		//@formatter:off
		GridDataFactory.swtDefaults()
			.hint(labelWidth, SWT.DEFAULT)
			.applyTo(label);
		//@formatter:on
		if (enabled) {
			addControls(label);
		}
		return label;
	}

	public void addControls(Control... controls) {
		// Appends in argument order, with no check for duplicates.
		this.controls.addAll(Arrays.asList(controls));
	}

	public void addValidator(Validatable validatable) {
		validatables.addValidatable(validatable);
	}

	public int getLabelWidth() {
		return labelWidth;
	}

	/**
	 * Takes effect at the next createLabel call that uses the shared width, as long as no
	 * adjustment has happened yet.
	 */
	public void setAutoWidth(boolean autoWidth) {
		this.autoWidth = autoWidth;
	}

	/**
	 * Widens the label width once to fit a sample label when auto width is enabled.
	 */
	private class DefaultLabelWidthAdjuster {

		/**
		 * Cleared after the first measurement and never set again, so the width is measured at
		 * most once.
		 */
		private boolean adjustPending = true;

		private static final String message;

		// Decodes the XOR-masked string.
		static {
			char[] chars = "".toCharArray();
			for (int position = 0; position < chars.length; position++) {
				int mask;
				switch (position % 5) {
				case 0:
					mask = 122;
					break;
				case 1:
					mask = 45;
					break;
				case 2:
					mask = 120;
					break;
				case 3:
					mask = 100;
					break;
				default:
					mask = 48;
					break;
				}
				chars[position] = (char) (chars[position] ^ mask);
			}
			message = new String(chars).intern();
		}

		private void adjust(Composite parent) {
			if (needsAdjust()) {
				adjustPending = false;
				measureLabel(parent);
			}
		}

		private boolean needsAdjust() {
			// A call made while auto width is off leaves adjustPending set, so a later call can
			// still measure once auto width is on.
			if (adjustPending && autoWidth) {
				return true;
			}
			return false;
		}

		/**
		 * Measure label.
		 */
		private void measureLabel(Composite parent) {
			final Label label = toolkit.createLabel(parent, message);
			final Point size = label.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			// Only ever widens: for example, a configured width of 80 and a sample measuring 95
			// gives 95, while 120 stays 120.
			if (size.x > labelWidth) {
				labelWidth = size.x;
			}
			// The sample label is only measured, then disposed so it never stays in the parent.
			label.dispose();
		}
	}
}
