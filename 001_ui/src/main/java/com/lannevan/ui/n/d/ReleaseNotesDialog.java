/*
 * Shows release notes that are set before the dialog opens as read-only, unwrapped text. When the
 * dialog area is built, findMatches runs a fixed regex over the whole notes once. The resulting
 * list goes to a per-line style listener. That listener underlines lines starting with either of
 * two fixed prefixes and bolds lines that exactly equal one of the matches. setReleaseNotes must
 * therefore be called before the dialog is opened.
 */
package com.lannevan.ui.n.d;

import com.lannevan.ui.labels.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog that shows release notes, with bold and underlined lines.
 * 
 */
public class ReleaseNotesDialog extends Dialog {

	private String releaseNotes;

	private StyledText notesText;

	/**
	 * Fixed strings built once at class load: entry 0 is the regex that findMatches compiles,
	 * entry 1 the shell title.
	 */
	private static final String[] STRINGS = { decode(""), decode("") };

	/**
	 * Decodes a string table entry by XORing each character with a repeating
	 * key.
	 */
	private static String decode(String encoded) {
		// Each character is XORed with a key picked by its position modulo 5, so the key repeats
		// every five characters; XOR with the same key reverses itself.
		char[] chars = encoded.toCharArray();
		int i = 0;
		while (i < chars.length) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 62;
				break;
			case 1:
				mask = 5;
				break;
			case 2:
				mask = 55;
				break;
			case 3:
				mask = 68;
				break;
			default:
				mask = 1;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
			i++;
		}
		return new String(chars).intern();
	}

	public ReleaseNotesDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// No buttons are created here, so the dialog has no OK or Cancel button; only the bar's
		// layout is set, with zero spacing.
		GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(parent);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText(STRINGS[1]);

		Composite container = new Composite(parent, SWT.BORDER);
		GridLayoutFactory.swtDefaults().applyTo(container);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);

		ScrolledComposite scrollPanel = new ScrolledComposite(container, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(scrollPanel);

		notesText = new StyledText(scrollPanel, SWT.H_SCROLL | SWT.V_SCROLL);
		UIUtils.addSelectAllShortcut(notesText);
		// Matches are taken from releaseNotes at this moment; changing the notes afterwards
		// updates neither the text nor the highlights.
		List<String> matches = findMatches();
		notesText.addLineStyleListener(new TextStyleListener(matches));

		// Null notes show as empty text rather than failing in setText.
		notesText.setText((releaseNotes != null) ? this.releaseNotes : ""); //$NON-NLS-1$

		notesText.setWordWrap(false);
		notesText.setEditable(false);
		// A ScrolledComposite does not size its content, so the text needs an explicit size to be
		// visible.
		notesText.setSize(700, 400);
		scrollPanel.setContent(notesText);
		notesText.redraw();

		return scrollPanel;
	}

	private List<String> findMatches() {
		List<String> result = new ArrayList<String>();

		// With no notes the list stays empty and no line is bolded.
		if (releaseNotes != null) {
			Pattern p = Pattern.compile(STRINGS[0]);
			Matcher m = p.matcher(releaseNotes);
			while (m.find()) {
				// The whole match is stored, and lineGetStyle compares entire lines against it, so
				// only a match that spans exactly one full line has any effect.
				result.add(m.group());
			}
		}

		return result;
	}

	public void setReleaseNotes(String releaseNotes) {
		this.releaseNotes = releaseNotes;
	}

	private class TextStyleListener implements LineStyleListener {
		final List<String> highlights;

		private static final String[] STRINGS = { decode(""), decode("") };

		/**
		 * Decodes a string table entry by XORing each character with a
		 * repeating key.
		 */
		private static String decode(String encoded) {
			char[] chars = encoded.toCharArray();
			int i = 0;
			while (i < chars.length) {
				int mask;
				switch (i % 5) {
				case 0:
					mask = 5;
					break;
				case 1:
					mask = 103;
					break;
				case 2:
					mask = 13;
					break;
				case 3:
					mask = 45;
					break;
				default:
					mask = 104;
					break;
				}
				chars[i] = (char) (chars[i] ^ mask);
				i++;
			}
			return new String(chars).intern();
		}

		public TextStyleListener(List<String> highlights) {
			this.highlights = highlights;
		}

		public void lineGetStyle(LineStyleEvent event) {
			String lineText = event.lineText;

			// Only the prefix test uses the lowercased line; the highlight comparison below uses
			// the original text and is case-sensitive.
			String lowerCaseLine = lineText.toLowerCase();
			List<StyleRange> styles = new ArrayList<StyleRange>();

			if (lowerCaseLine.startsWith(STRINGS[1]) || lowerCaseLine.startsWith(STRINGS[0])) {
				styles.add(createUnderlineStyle(event.lineOffset, lineText.length()));
			}

			// A line can get both an underline and a bold range, since both checks run
			// independently.
			for (String candidate : this.highlights) {
				if (lineText.equals(candidate)) {
					styles.add(createBoldStyle(event.lineOffset, lineText.length()));
				}
			}

			// StyleRange starts are document offsets, which is why each range begins at lineOffset
			// rather than zero.
			event.styles = styles.toArray(new StyleRange[styles.size()]);
		}
	}

	public StyleRange createBoldStyle(int offset, int length) {
		final StyleRange style = new StyleRange();
		style.start = offset;
		style.length = length;
		style.fontStyle = SWT.BOLD;
		return style;
	}

	public StyleRange createUnderlineStyle(int offset, int length) {
		final StyleRange style = new StyleRange();
		style.start = offset;
		style.length = length;
		style.underline = true;
		return style;
	}
}
