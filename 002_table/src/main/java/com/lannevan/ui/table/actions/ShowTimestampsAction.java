package com.lannevan.ui.table.actions;

import com.lannevan.ui.table.rows.TableReport;
import com.lannevan.ui.table.rows.TableReportBuilder;
import com.lannevan.ui.table.contextmenu.ResultViewer;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Gathers all timestamps from associated table.
 */
public class ShowTimestampsAction extends Action {
	/** contains localized texts. */
	private static final String[] TEXTS = { decode(""), decode(""), decode("") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	/** logger for this class. */
	private static final Logger LOG = Logger.getLogger(ShowTimestampsAction.class);

	private Table table;

	/**
	 * Initializes this action.
	 * 
	 * @param viewer
	 *            a table viewer, not <code>null</code>
	 */
	public ShowTimestampsAction(final ResultViewer viewer) {
		super();

		setText(TEXTS[0]);

		Control control = viewer.getControl();
		if (control instanceof Table) {
			this.table = (Table) control;
		}
	}

	/**
	 * Decodes an obfuscated text constant.
	 * 
	 * @param encoded
	 *            the encoded text
	 * @return the decoded, interned text
	 */
	private static String decode(final String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 114;
				break;
			case 1:
				key = 77;
				break;
			case 2:
				key = 116;
				break;
			case 3:
				key = 45;
				break;
			default:
				key = 123;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	@Override
	public void run() {

		String timestamps = collectTimestamps(table);
		LOG.debug(timestamps);

		MessageDialog.openInformation(table.getShell(), TEXTS[1], timestamps);
	}

	/**
	 * Collects all result timestamps from table rows.
	 * 
	 * @param table
	 *            the table to read the first column of each row from
	 * @return the timestamp report text
	 */
	private static String collectTimestamps(final Table table) {

		List<Long> timestampList = new ArrayList<Long>();

		int rows = table.getItemCount();

		final DateFormat df = new SimpleDateFormat(TEXTS[2]);

		for (int i = 0; i < rows; i++) {
			TableItem tableItem = table.getItem(i);

			String cell1 = tableItem.getText(0);

			try {
				Date parsedDate = df.parse(cell1);
				timestampList.add(Long.valueOf(parsedDate.getTime() / 1000));
			} catch (ParseException e) {
				LOG.error(e.getMessage(), e);
			}
		}

		TableReport timestampReport = TableReportBuilder.fromTimestamps(timestampList, rows);
		return timestampReport.getText();

	}

}
