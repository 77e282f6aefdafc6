/*
 * Observer that shows a ValidationResult in an icon label and a text label, choosing the message
 * and the field-decoration image from the result's state. Both labels must be set and not
 * disposed, or an update does nothing. A forced result shows its info text, and a pristine one
 * shows its error or else its non-empty info. A non-pristine result shows its message. Any
 * observable that is not a ValidationResult clears both labels.
 */
package com.lannevan.ui.validation;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Label;

/**
 * Updates a label based on the validation
 *
 */
public class ValidationLabelUpdater implements Observer {
	
	
	private Label iconLabel;
	private Label textLabel;

	
	public void setIconLabel(Label iconLabel) {
		this.iconLabel = iconLabel;
	}
	
	public void setTextLabel(Label textLabel) {
		this.textLabel = textLabel;
	}
	
	@Override
	public void update(Observable o, Object arg) {
		
		if (this.textLabel == null || this.textLabel.isDisposed()
			|| this.iconLabel == null || this.iconLabel.isDisposed()) {
			return;
		}
		
		ValidationResult result = null;
		
		if (o instanceof ValidationResult) {
			result = (ValidationResult)o;
		}
		
		String message = "";
		Image image = null;		
		
		if (result != null) {
			if (result.isForced()) {
				message = result.getInfo(); 
				image = FieldDecorationRegistry.getDefault().getFieldDecoration(texts[1]).getImage();
			}			
			else if (result.isPristine()) {
				if (result.hasError()) {
					message = result.getError();
					image = FieldDecorationRegistry.getDefault().getFieldDecoration(texts[2]).getImage();					
				}
				else {
					if (result.getInfo() != null
						&& !result.getInfo().isEmpty()) {
						message = result.getInfo();
						image = FieldDecorationRegistry.getDefault().getFieldDecoration(texts[0]).getImage();
					}
				}
			}
			else {	
				message = result.getMessage();
				image = FieldDecorationRegistry.getDefault().getFieldDecoration(texts[3]).getImage();
			}
		}		
		
		this.textLabel.setText(this.truncate(message));
		this.iconLabel.setImage(image);
	}

	/**
	 * Text longer than 85 characters is cut to its first 85 characters and texts[4] is appended;
	 * e.g. a 100-character message keeps characters 0–84.
	 */
	private String truncate(String message) {
		if (message.length() > maxLength ) {
			message = message.substring(0, maxLength) + texts[4];
		}
		
		return message;
	}
	
	
	private static final int maxLength = 85;
	private static final String[] texts = {"", "", "", "", ""};
}
