/*
 * Text field with a clear icon on its right that is shown only while the field holds text,
 * switches to a hover image under the mouse, and empties the field when clicked. IconText supplies
 * the field and the icon label and calls onTextModified and onIconClicked. Text changes and
 * mouse-track events both go through updateIconState, which also re-runs validation once
 * setValidator has been called. Validation sets the background color and the field's tooltip from
 * a ValidationResult.
 */
package com.lannevan.ui.popup;

import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.timeframe.StringNormalizer;
import com.lannevan.ui.validation.ValidationResult;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Text field with a clear icon that is shown once text has been entered.
 */
public class ClearableText extends IconText {
	private Image idleImage;
	private Image hoverImage;
	private StringNormalizer validator;
	private boolean highlightInvalid;
	/**
	 * Used by index: 0 is the icon tooltip, 1 the message thrown when validating without a
	 * validator, 2 and 3 the registry keys of the hover and idle images.
	 */
	private static final String[] messages;
	static {
		//Encoded strings, decoded by XOR with a repeating key
		String[] encoded = { "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] data = encoded[i].toCharArray();
			for (int j = 0; j < data.length; ++j) {
				char key;
				switch (j % 5) {
					case 0: key = '^'; break;
					case 1: key = '+'; break;
					case 2: key = '?'; break;
					case 3: key = 'd'; break;
					default: key = '\005';
				}
				data[j] = (char) (data[j] ^ key);
			}
			decoded[i] = new String(data).intern();
		}
		messages = decoded;
	}

	public ClearableText(Composite parent, int flags) {
		super(parent, flags);
		
		// Images must be loaded before configureClearButton, which makes the idle image the
		// starting icon.
		loadImages();
		addHoverListener();
		configureClearButton();
	}
	
	private void configureClearButton() {
		setIcon(idleImage);
		getIconLabel().setVisible(false);
		// Excluding the hidden label from the grid layout keeps it from leaving an empty column
		// beside the field.
		GridDataFactory.fillDefaults().exclude(true).applyTo(getIconLabel());
		getIconLabel().setToolTipText(messages[0]);
	}

	private void loadImages() {
		hoverImage = ImageConstants.imageRegistry.getImage(messages[2]);
		idleImage = ImageConstants.imageRegistry.getImage(messages[3]);
	}
	
	private void addHoverListener() {
		getIconLabel().addMouseTrackListener(new MouseTrackListener() {
			// Entering or hovering shows the hover image and leaving restores the idle one; all
			// three also refresh visibility and validation.
			public void mouseEnter(MouseEvent e) { updateIconState(true); }
			public void mouseExit(MouseEvent e) {
				updateIconState(false);
			}
			public void mouseHover(MouseEvent e) {
				updateIconState(true);
			}
		});
	}

	@Override
	protected void onIconClicked() {
		// Setting the text normally fires the field's modify listener, which leads back into
		// updateIconState.
		getTextField().setText("");
		getIconLabel().setVisible(false);
	}

	@Override
	protected void onTextModified() { updateIconState(false); }

	private void updateIconState(boolean isHoveringOverIcon) {
		if (getTextField().getText().isEmpty()) { //Hide the clear button while there is no text
			getIconLabel().setVisible(false);
			// Keep the label excluded from layout while hidden so it takes no space.
			GridDataFactory.fillDefaults().exclude(true).applyTo(getIconLabel());
		} else {
			// The layout data is rebuilt only when the label changes from hidden to visible, not
			// on every keystroke.
			if (!getIconLabel().isVisible()) {
				getIconLabel().setVisible(true);
				GridDataFactory.fillDefaults().exclude(false).applyTo(getIconLabel());
			}
			Image newImage = isHoveringOverIcon ? hoverImage : idleImage;
			// Images are compared by identity so the icon is reset only when it actually changes.
			if (newImage != getIcon()) { setIcon(newImage); }
		}
		if (validator != null) {
			refreshValidation();
		}
		// Re-layout the parent so including or excluding the label takes effect at once.
		getIconLabel().getParent().layout();
	}
	
	/**
	 * Sets the validator and validates the current contents.
	 */
	public void setValidator(StringNormalizer validator, boolean whiteSpaceInvalid) {
		this.validator = validator;
		// The flag is passed as the third argument of validate on each later validation too.
		this.highlightInvalid = whiteSpaceInvalid;
		refreshValidation();
	}
	/**
	 * Validates the text and updates the background and tool tip accordingly.
	 * Throws if no validator has been set.
	 */
	public void refreshValidation() {
		// Calls from updateIconState are guarded by a null check, so this exception is raised only
		// by direct calls made before setValidator.
		if (validator == null) {
			throw new IllegalStateException(messages[1]);
		}
		Text control = getTextField();
		ValidationResult validationResult = new ValidationResult();
		validator.validate(control.getText(), validationResult, highlightInvalid);
		// A pristine result restores the neutral background and clears the tooltip; any other
		// result shows the error background with its message.
		if (validationResult.isPristine()) {
			setBackground(ColorPalette.neutralBackground);
			control.setToolTipText("");
		} else {
			setBackground(ColorPalette.errorBackground);
			control.setToolTipText(validationResult.getMessage());
		}
	}
}
