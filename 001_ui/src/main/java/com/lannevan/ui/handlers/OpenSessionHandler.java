/*
 * Opens one session for each data source carried by the triggering ActionRequest, with the
 * request's action type choosing the kind. OPEN_SSH_CONSOLE adds an SSH console tab to the active
 * combined view, and OPEN_PUTTY_SESSION starts an external PuTTY session through Capabilities. Any
 * other action type opens nothing. A PuTTY I/O failure is wrapped in an ExecutionException with
 * the decoded failure message, which ends the loop so later sources are not opened.
 */
package com.lannevan.ui.handlers;

import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.application.h.CombinedView;
import com.lannevan.ui.actions.requests.ActionRequest;
import com.lannevan.ui.platform.support.Capabilities;
import com.lannevan.ui.d.b.TabItemSSHConsoleModel;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.ActionType;
import com.lannevan.ui.text.result.OperationResult;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Open external session (Putty or Console)
 */
@SuppressWarnings("deprecation")
public class OpenSessionHandler extends BaseSearchHandler
{
	/** Failure message */
	private static final String messages = decode("");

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

			// The key repeats every five characters: index 7 gives 7 % 5 = 2 and so key 54.
			// Because XOR undoes itself, the same pass both encodes and decodes.
			switch (index % 5)
			{
				case 0:
					key = 49;
					break;
				case 1:
					key = 30;
					break;
				case 2:
					key = 54;
					break;
				case 3:
					key = 63;
					break;
				default:
					key = 16;
					break;
			}

			chars[index] = (char) (chars[index] ^ key);
		}

		// The result is interned so that equal decoded texts share one String instance.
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
		// The trigger must be an ActionRequest or this cast throws ClassCastException. The request
		// supplies both the data sources and the action type.
		ActionRequest request = (ActionRequest) event.getTrigger();
		List<ShellDataSource> sources = request.getDataSources();
        Iterator<ShellDataSource> iterator = sources.iterator();

        while (iterator.hasNext())
        {
            ShellDataSource source = iterator.next();

            try
            {
                // The action type comes from the one request, so every source in the list gets the
                // same kind of session.
                if (request.getActionType() == ActionType.OPEN_SSH_CONSOLE)
                {
                    openConsole(source);
                }
                else if (request.getActionType() == ActionType.OPEN_PUTTY_SESSION)
                {
                    openPutty(source);
                }
            }
            catch (ExecutionException e)
            {
                throw e;
            }
        }

		return (OperationResult.success());
	}

	/**
	 * Open SSH console tab for provided data source
	 * 
	 * @param source
	 *        Data source
	 */
	private void openConsole(ShellDataSource source)
	{
		TabItemSSHConsoleModel newTab = new TabItemSSHConsoleModel(source);
		IWorkbenchPart activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService()
				.getActivePart();
		// The view stays null when the active part is missing or is not a CombinedView, and then
		// the console tab is not opened and no error is raised.
		CombinedView view = null;

		if (activePage != null)
		{
			if (activePage instanceof CombinedView)
			{
				view = (CombinedView) activePage;
			}
		}

		if (view != null)
		{
			view.getTabFolder().addTab(newTab);
		}
	}

	/**
	 * Open Putty session for provided data source
	 * 
	 * @param source
	 *        Data source
	 */
    private void openPutty(ShellDataSource source) throws ExecutionException
	{
		try
		{
			Capabilities.openPuttySession(source);
		}
		catch (IOException e)
		{
			// The IOException is kept as the cause so that its details reach whoever handles the
			// ExecutionException.
			throw new ExecutionException(messages, e);
		}
	}
}
