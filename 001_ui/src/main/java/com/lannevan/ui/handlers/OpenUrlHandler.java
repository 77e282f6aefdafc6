/*
 * Opens the URL carried as the command kind's parameter in the system browser through
 * java.awt.Desktop. Any exception is caught and reported as a failure result rather than
 * propagated. That includes a missing parameter, a malformed URI and a failed browse.
 */
package com.lannevan.ui.handlers;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class OpenUrlHandler extends BaseSearchHandler {

	/**
	 * Message for the exception raised when the parameter is null; runCommand's catch turns it
	 * into a failure result, so callers never see it.
	 */
	private static final String MISSING_PARAMETER_MESSAGE;

	static {
		// decodes the stored message text
		char[] chars = "".toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 43;
					break;
				case 1:
					key = 82;
					break;
				case 2:
					key = 21;
					break;
				case 3:
					key = 91;
					break;
				default:
					key = 37;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		MISSING_PARAMETER_MESSAGE = new String(chars).intern();
	}

	public OpenUrlHandler() {
	}

	@Override
	public OperationResult runCommand(ExecutionEvent event, ActionEvent actionEvent)
	  throws ExecutionException {
		try {
			String url = actionEvent.getKind().getParameter();
			if (url == null) {
				throwMissingParameter();
			}
			openUrl(url);
		} catch (Exception e) {
			return OperationResult.failure();
		}
		return OperationResult.success();
	}

	private void throwMissingParameter()
	  throws ExecutionException {
		throw new ExecutionException(MISSING_PARAMETER_MESSAGE);
	}

	private void openUrl(String url)
	  throws IOException, URISyntaxException {
		// new URI throws URISyntaxException on malformed text before any browser is involved.
		java.awt.Desktop.getDesktop().browse(new URI(url));
	}
}
