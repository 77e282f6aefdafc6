/*
 * Builds a two-column panel with a host table and a help icon, and fills the shared session model
 * with host groups gathered by a HostImporter. The lookup runs when the session has no host groups
 * at construction, and again on each left-click of the icon. Each asynchronous result is collected
 * into a list; when the lookup completes, the list goes to the session and the table reloads its
 * rows. Selecting a row whose data is a list of hosts first resolves unsaved form edits, then
 * hands those hosts and the row's second-column text to the session.
 */
package com.lannevan.ui.c.d.d.a;

import com.lannevan.core.api.async.callback.ApiCallback;
import com.lannevan.core.kernel.task.CancellationToken;
import com.lannevan.ui.labels.UIUtils;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.datasource.actions.DataSourceActions;
import com.lannevan.ui.importer.HostImporter;
import com.lannevan.ui.importer.HostSettings;
import com.lannevan.ui.c.d.c.TabItemHostModel;
import com.lannevan.ui.c.d.d.a.b.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;

public class ImportHostListComposite {

    private final DataSourceActions context;
    final TabItemHostModel session;
    ImportFromHostTable hostTable;
    /**
     * Computed once in the static block below and used as the help icon's tooltip.
     */
    private static final String tooltipText;

    static {
        // XOR-decoded at class load
        char[] chars = "".toCharArray();
        // Each char is XORed with one of five masks picked by its index modulo 5, so the masks
        // repeat every five chars; index 7, for example, takes the case 2 mask.
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 65;
                    break;
                case 1:
                    mask = 72;
                    break;
                case 2:
                    mask = 49;
                    break;
                case 3:
                    mask = 116;
                    break;
                default:
                    mask = 89;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        tooltipText = new String(chars).intern();
    }

    public ImportHostListComposite(Composite composite, DataSourceActions aContext) {
        context = aContext;
        session = context.getView();
        Composite treeContainer = new Composite(composite, SWT.NONE);
        treeContainer.setBackground(composite.getBackground());
        GridDataFactory.fillDefaults().grab(true, true).applyTo(treeContainer);
        // Two columns put the table and the help icon side by side, with no gap or margin between
        // them.
        GridLayoutFactory.swtDefaults().numColumns(2).spacing(0, 0).margins(0, 0).applyTo(treeContainer);
        createControls(treeContainer);
    }

    private void createControls(Composite composite) {
        createTable(composite);
        createHelpIcon(composite);
        // Registered after createTable because hostTable is only assigned there; adding it earlier
        // would dereference null.
        hostTable.getTable().addListener(SWT.Selection, event -> onRowSelected());
    }

    private void createTable(Composite composite) {
        hostTable = new ImportFromHostTable(composite, session);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(hostTable.getTable());
        // The lookup runs only when the session has no groups, so a session that already holds
        // groups keeps them and shows them without a new import.
        if (session.getHostGroups().isEmpty()) {
            importHosts();
        }
    }

    private void createHelpIcon(Composite composite) {
        Label helpIcon = new Label(composite, SWT.NONE);
        helpIcon.setImage(ImageConstants.HELP);
        helpIcon.setToolTipText(tooltipText);
        GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.TOP).applyTo(helpIcon);
        UIUtils.setHandCursorOnHover(helpIcon);

        helpIcon.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                // Only the primary button (1) reloads; other buttons are ignored.
                if (e.button == 1) {
                    importHosts();
                }
            }
        });
    }

    protected void importHosts() {
        HostImporter importer = new HostImporter();
        // Rows are cleared before the lookup starts, so stale hosts are not shown while the
        // asynchronous import runs.
        hostTable.getTable().removeAll();
        // The callback captures this list; each onResult appends one map, so the session receives
        // every result in arrival order.
        List<Map<String, List<HostSettings>>> list = new ArrayList<>();

        ApiCallback<Map<String, List<HostSettings>>> callback =
                new ApiCallback<Map<String, List<HostSettings>>>(new CancellationToken()) {
                    @Override
                    public void onResult(Map<String, List<HostSettings>> asyncResult) {
                        list.add(asyncResult);
                    }

                    @Override
                    public void onComplete() {
                        session.setHostGroups(list);
                        // The panel may be disposed before the lookup finishes; loading rows into
                        // a disposed table would throw.
                        if (!hostTable.getTable().isDisposed()) {
                            hostTable.loadRows();
                        }
                    }
                };
        importer.lookupAsync(callback);
    }

    private void onRowSelected() {
        TableItem[] items = hostTable.getTable().getSelection();
        // Rows whose data is not a List are ignored.
        if (items.length > 0 && items[0].getData() instanceof List<?>) {
            if (session.getFormModel().isDirty()) {
                // A dialog result of 1 abandons the selection and keeps the dirty form; any other
                // result clears the form before the new hosts are applied.
                if (new ConfirmDialog().open() == 1) {
                    return;
                }
                session.getFormModel().clear();
            }
            context.getSettings().clearSelection();

            @SuppressWarnings("unchecked")
            List<HostSettings> hosts = (List<HostSettings>) items[0].getData();
            // The row's second-column text becomes the session's filter text alongside its hosts.
            session.setHostsAndFilter(hosts, items[0].getText(1));
        }
    }

}
