/*
 * Abstract composite that pairs a borderless text field with an image label in a two-column grid
 * and keeps one background color on all three widgets. Subclasses receive a mouse-up on the label
 * through onIconClicked and every text change through onTextModified. The constructor creates the
 * children before laying them out and adding listeners, because both of those steps use the
 * children.
 */
package com.lannevan.ui.popup;

import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.labels.UIUtils;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class IconText extends Composite {
	private Text textField;
	private Label iconLabel;
	private Image icon;
	public IconText(Composite parent, int style) {
		super(parent, style);
		
		createChildren();
		layoutControls();
		addListeners();
	}

	private void layoutControls() {
		// One-pixel margins, no horizontal gap between the two columns, and the default vertical
		// spacing.
		GridLayoutFactory.fillDefaults().margins(1, 1).numColumns(2).spacing(0, LayoutConstants.getSpacing().y).applyTo(this);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.CENTER).applyTo(this);
		GridDataFactory.fillDefaults().grab(false, true).indent(0, 1).applyTo(iconLabel);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(textField);
	}

	private void createChildren() {
		// The field is created before the label, so it fills the first grid column and the icon
		// the second.
		textField = new Text(this, SWT.NONE);
		UIUtils.addSelectAllShortcut(textField);
		iconLabel = new Label(this, SWT.RIGHT);
		// icon is still null here, because it is assigned only through setIcon.
		iconLabel.setImage(icon);
		// Must come after both children exist, since the overridden setBackground colors them too.
		setBackground(ColorPalette.getColor(1));
	}
	
	/**
	 * Applies the background to the text field and the icon label as well.
	 */
	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		textField.setBackground(color);
		iconLabel.setBackground(color);
	}
	
	public Text getTextField() { return textField; }
	public String getText3() { return textField.getText(); }
	public void setText2(String text) { textField.setText(text); }
	public Label getIconLabel() { return iconLabel; }
	/**
	 * Reads the image from the label rather than from the icon field.
	 */
	public Image getIcon() { return iconLabel.getImage(); }
	public void setIcon(Image icon) {
		this.icon = icon;
		iconLabel.setImage(icon);
	}
	
	private void addListeners() {
		iconLabel.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) { onIconClicked(); }
		});
		textField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) { onTextModified(); }
		});
	}

	protected abstract void onTextModified();

	protected abstract void onIconClicked();

}
