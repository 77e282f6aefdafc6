package com.lannevan.ui.table.actions;

import com.lannevan.ui.table.data.model.DataSet;
import com.lannevan.ui.table.data.model.TableModelException;
import com.lannevan.ui.table.cursor.RowCursor;
import com.lannevan.ui.table.rows.TableReport;
import com.lannevan.ui.table.rows.TableReportBuilder;
import com.lannevan.ui.table.contextmenu.ResultViewer;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Displays information about currently loaded view.
 */
public class ShowInformationAction extends Action {
	/** contains localized texts. */
	private static final String[] TEXTS = { 
			decode(""), 
			decode("") 
			}; //$NON-NLS-1$ //$NON-NLS-2$
	/** logger for this class. */
	private static final Logger LOG = Logger.getLogger(ShowInformationAction.class);

	/** Instance Result Viewer. */
	private final ResultViewer tableViewer;

	/**
	 * Initializes this action with given table viewer.
	 * 
	 * @param tableViewer
	 *            a Result Viewer to process
	 */
	public ShowInformationAction(final ResultViewer tableViewer) {
		super();
		setText(TEXTS[0]);
		this.tableViewer = tableViewer;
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
				key = 75;
				break;
			case 1:
				key = 122;
				break;
			case 2:
				key = 37;
				break;
			case 3:
				key = 120;
				break;
			default:
				key = 51;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	@Override
	public void run() {

		final DataSet model = this.tableViewer.getDataSet();
		final RowCursor cursor = model.getCursor();
		final int pageSize = model.getPageSize();
		final int offset = cursor.getOffset().resolve(pageSize, model.getTotalCount());

		try {
			// get rows from offset to offset + page size
			final TableReport report = TableReportBuilder.fromRows(model.getRows(offset, pageSize));

			LOG.info(report.getText());

			MessageDialog.openInformation(Display.getDefault().getActiveShell(), TEXTS[1], report.getText());

		} catch (TableModelException e) {

			LOG.error(e.getMessage(), e);
		}
	}
}
