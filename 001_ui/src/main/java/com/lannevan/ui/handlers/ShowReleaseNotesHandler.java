package com.lannevan.ui.handlers;

import com.lannevan.ui.n.d.ReleaseNotesDialog;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

@SuppressWarnings("deprecation")
public class ShowReleaseNotesHandler extends BaseSearchHandler
{
	/** The messages */
	private static final String[] messages;

	static
	{
		messages = new String[] { decode(""), decode(""), decode(""), decode(""), decode("") };
	}

	/**
	 * Decode an encoded message: each character is XOR-ed with a key cycling over five values
	 * 
	 * @param encoded
	 *        Encoded text
	 * @return Decoded text
	 */
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();

		for (int index = 0; index < chars.length; index++)
		{
			int key;

			switch (index % 5)
			{
				case 0:
					key = 115;
					break;
				case 1:
					key = 123;
					break;
				case 2:
					key = 7;
					break;
				case 3:
					key = 20;
					break;
				default:
					key = 18;
					break;
			}

			chars[index] = (char) (chars[index] ^ key);
		}

		return (new String(chars).intern());
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.lannevan.ui.handlers.BaseSearchHandler#runCommand(org.eclipse.
	 * core.commands.ExecutionEvent, com.lannevan.ui.text.result.ActionEvent)
	 */
	@Override
	public OperationResult runCommand(ExecutionEvent event, ActionEvent action) throws ExecutionException
	{
		// Get the active shell
		Shell shell = HandlerUtil.getActiveShell(event);

		// Try to extract the local release notes and show them. Otherwise, show the default release
		// notes text.
		File notes = new File(messages[2]);

		if (!notes.exists())
		{
			notes = new File(messages[3]);
		}

		if (notes.exists())
		{
			try
			{
				showReleaseNotes(shell, notes);
			}
			catch (IOException exception)
            {
			    showInformation(shell);
            }
		}
		else
		{
			showInformation(shell);
		}

		return (OperationResult.success());
	}

	/**
	 * Show default release notes text
	 * 
	 * @param shell
	 *        Parent shell
	 */
	private void showInformation(Shell shell)
	{
		MessageDialog.openInformation(shell, messages[1], messages[0]);
	}

	/**
	 * Show the release notes
	 * 
	 * @param shell
	 *        Parent shell
	 * @param notes
	 *        File containing the notes
	 * @throws IOException
	 *         I/O error
	 */
	private void showReleaseNotes(Shell shell, File notes) throws IOException
	{
		ReleaseNotesDialog dialog = new ReleaseNotesDialog(shell);

		dialog.setReleaseNotes(FileUtils.readFileToString(notes, messages[4]));
		dialog.open();
	}
}
