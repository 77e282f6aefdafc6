/*
 * Compares the installed release with the newest release reported by an update check, and offers a
 * download when the check reports a newer one. createDialogArea adds a release-info group and,
 * outside evaluation mode, a license-expiration group. createButtonsForButtonBar shows either
 * Download plus Cancel or a single Close button. Pressing Download posts an event on the EventBus
 * and closes the dialog. All label texts, the title and the date pattern come from the static
 * message table.
 */
package com.lannevan.ui.application.f;

import com.centeractive.licenseclient.ProductInformation;
import com.centeractive.licenseclient.RuntimeLicenseInformation;
import com.centeractive.licenseclient.Utils;
import com.centeractive.licenseclient.updatecheck.UpdateCheckResponse;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.ActionType;
import com.lannevan.ui.text.result.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class UpdateDialog extends Dialog {

	/**
	 * Custom button id for Download, kept distinct from the IDialogConstants ids so that
	 * buttonPressed can recognise it.
	 */
	private static final int DOWNLOAD_ID = 1025;
	private final UpdateCheckResponse updateResponse;
	private final ProductInformation productInformation;
	/**
	 * Indices in use: 0 is the shell title, 1 a SimpleDateFormat pattern, 2 the expiration line, 3
	 * the Download label, and 4 to 8 the release-info lines. Entries 2, 4, 6 and 7 are
	 * String.format patterns that take arguments.
	 */
	private static final String[] messages;

	static
	{
		String[] strings = new String[9];
		strings[0] = decode("");
		strings[1] = decode("");
		strings[2] = decode("");
		strings[3] = decode("");
		strings[4] = decode("");
		strings[5] = decode("");
		strings[6] = decode("");
		strings[7] = decode("");
		strings[8] = decode("");
		messages = strings;
	}

	// XORs each character with a rotating five-value key; an empty string stays empty
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		int index = 0;
		while (index < chars.length)
		{
			int key;
			switch(index % 5)
			{
			case 0:
				key = 28;
				break;
			case 1:
				key = 40;
				break;
			case 2:
				key = 118;
				break;
			case 3:
				key = 108;
				break;
			default:
				key = 6;
				break;
			}
			chars[index] = (char)(chars[index] ^ key);
			index++;
		}
		return new String(chars).intern();
	}

	protected UpdateDialog(ProductInformation productInformation, Shell parentShell, UpdateCheckResponse updateResponse) {
		super(parentShell);
		this.updateResponse = updateResponse;
		this.productInformation = productInformation;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite body = (Composite)super.createDialogArea(parent);
		String productName = this.productInformation.getProductName();
		this.addReleaseInfo(body,productName);
		// The expiration date is read from the activation key, so that group appears only when the
		// license is not in evaluation mode.
		if(!RuntimeLicenseInformation.getInstance().isInEvaluationMode())
			this.addExpirationInfo(body,productName);

		return body;
	}

	private void addReleaseInfo(Composite body, String productName) {
		Group group = new Group(body,0);
		// GridData(4,4,true,true) means SWT.FILL horizontally and vertically with grabbing in both
		// directions, so the group stretches with the dialog.
		group.setLayoutData(new GridData(4,4,true,true));
		group.setLayout(new GridLayout());
		String releaseVersion = this.productInformation.getReleaseVersion();
		String releaseDate = Utils.createISOStringFromDate(this.productInformation.getReleaseVersionDate());
		String newestVersion = this.updateResponse.getNewestReleaseVersion();
		String newestDate = Utils.createISOStringFromDate(this.updateResponse.getNewestReleaseVersionDate());
		// Five labels are added in order: the product name, the installed version with its date,
		// the newest version with its date, then two fixed lines.
		LabelUtil.addLabel(group,String.format(messages[7],productName));
		LabelUtil.addLabel(group,String.format(messages[4],releaseVersion,releaseDate));
		LabelUtil.addLabel(group,String.format(messages[6],newestVersion,newestDate));
		LabelUtil.addLabel(group,messages[5]);
		LabelUtil.addLabel(group,messages[8]);
	}

	private void addExpirationInfo(Composite parent, String productName) {
		Group group = new Group(parent,0);
		group.setLayoutData(new GridData(4,4,true,true));
		group.setLayout(new GridLayout());
		Date expirationDate = RuntimeLicenseInformation.getInstance().getActivationKey().getExpirationDate();
		// Locale.ENGLISH makes any month or day names the pattern produces independent of the
		// system locale.
		SimpleDateFormat format = new SimpleDateFormat(messages[1],Locale.ENGLISH);
		LabelUtil.addLabel(group,String.format(messages[2],productName,format.format(expirationDate)));
	}

	/**
	 * Create contents of the button bar.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// Download is offered only when the response reports something newer than the installed
		// release date. Otherwise a single default Close button is shown.
		if(this.updateResponse.existsNewerVersion(this.productInformation.getReleaseVersionDate()))
		{
			this.createButton(parent,DOWNLOAD_ID,messages[3],true);
			this.createButton(parent,IDialogConstants.CANCEL_ID,IDialogConstants.CANCEL_LABEL,false);
		}
		else
		{
			this.createButton(parent,IDialogConstants.CLOSE_ID,IDialogConstants.CLOSE_LABEL,true);
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// The base class handles OK and Cancel itself, but not Close or the custom id, so those
		// two are closed explicitly below.
		super.buttonPressed(buttonId);
		if(buttonId == IDialogConstants.CLOSE_ID)
			this.close();
		if(buttonId == DOWNLOAD_ID)
		{
			// The download request is posted before the dialog closes.
			this.openDownloadPage();
			this.close();
		}
	}

	private void openDownloadPage() {
		// Opening the URL is left to whatever handles this action type on the EventBus; the dialog
		// only announces the request.
		EventBus.post(new ActionEvent(ActionType.OPEN_RETRO_DOWNLOAD_URL));
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(messages[0]);
	}



}
