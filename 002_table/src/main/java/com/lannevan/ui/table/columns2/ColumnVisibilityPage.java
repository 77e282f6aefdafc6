/*
 * A preference page that lets the user choose which columns are shown and set three option
 * checkboxes. createContents builds the caption, a checkbox table of column descriptors and the
 * three checkboxes, then calls populateDefaults. populateDefaults binds the checkboxes to
 * properties of the model's VisibleColumnsPreferences and checks the table rows from its
 * hidden-column list. After that, each row click first passes HiddenColumnHandler, and then
 * ColumnSelectionListener writes the unchecked names back into the same model.
 */
package com.lannevan.ui.table.columns2;

import com.lannevan.core.api.preferences.UserPreferencesModel;
import com.lannevan.core.api.preferences.VisibleColumnsPreferences;
import com.lannevan.ui.k.c.AbstractPreferencesPage;
import com.lannevan.ui.table.columns.ColumnWidths;
import com.lannevan.ui.table.contextmenu.ColumnDescriptor;
import com.lannevan.ui.b.o.e.SwtCustomGroup;
import com.lannevan.ui.labels.SwtControlUtils;

import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbench;

public class ColumnVisibilityPage extends AbstractPreferencesPage
{
   /**
    * columnTable and columnViewer are assigned in createTable and read by populateDefaults and
    * doComputeSize, so those methods work only after createContents.
    */
   private Table columnTable;
   private CheckboxTableViewer columnViewer;
   private Button firstOptionCheckbox;
   private Button secondOptionCheckbox;
   private Button thirdOptionCheckbox;
   /**
    * Nine texts picked by index. Indices 0 to 2 name the bound properties, 3 is the column header,
    * 4 and 5 belong to the third checkbox, 6 is the caption, and 7 and 8 are the second and first
    * checkbox texts.
    */
   private static final String[] labels = { decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };

   /**
    * {@inheritDoc}
    */
   @Override
   public void init(IWorkbench workbench)
   {
      // Nothing to do
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Control createContents(Composite parent)
   {
      SwtCustomGroup root = new SwtCustomGroup(parent, SWT.NONE);
      // hint(-1, -1) passes SWT.DEFAULT for both sizes, so the group keeps its computed size and
      // grabs extra space in both directions.
      GridDataFactory.fillDefaults().hint(-1, -1).grab(true, true).applyTo(root);
      GridLayoutFactory.swtDefaults().applyTo(root);

      createCaptionLabel(root);
      createTable(root);
      createFirstCheckbox(root);
      createSecondCheckbox(root);
      createThirdCheckbox(root);

      // This must follow the create calls, because the bindings and the viewer it fills are the
      // fields those calls assign.
      populateDefaults();
      updateControls();

      return root;
   }


   private void createCaptionLabel(Composite parent)
   {
      Label label = new Label(parent, SWT.NONE);
      label.setText(labels[6]);
   }

   private void createTable(Composite parent)
   {
      // SWT.CHECK gives each row a checkbox, and toggling one arrives as a Selection event on the
      // table.
      columnTable = new Table(parent, SWT.CHECK | SWT.BORDER);
      columnTable.setLayoutData(new GridData(GridData.FILL_BOTH));
      columnTable.setHeaderVisible(true);

      addNameColumn(columnTable);

      columnViewer = new CheckboxTableViewer(columnTable);
      columnViewer.setContentProvider(new ArrayContentProvider());
      columnViewer.setLabelProvider(new ColumnLabelProvider(columnViewer));

      // applyVisibility and ColumnSelectionListener later read this descriptor list back from the
      // viewer and cast it to a List.
      columnViewer.setInput(ColumnWidths.visibleColumns());

      // This listener is added before applyVisibility adds ColumnSelectionListener, and SWT calls
      // listeners in the order they were added. The required-column guard therefore sees each
      // click first.
      columnTable.addListener(SWT.Selection, HiddenColumnHandler::keepRequiredColumnChecked);
   }

   private void addNameColumn(Table table)
   {
      TableColumn column = new TableColumn(table, SWT.NONE);
      column.setText(labels[3]);
      column.setWidth(350);
   }

   private void createFirstCheckbox(SwtCustomGroup parent)
   {
      firstOptionCheckbox = SwtControlUtils.createCheckButton(parent, "");
      firstOptionCheckbox.setText(labels[8]);
   }

   private void createSecondCheckbox(SwtCustomGroup parent)
   {
      secondOptionCheckbox = SwtControlUtils.createCheckButton(parent, "");
      secondOptionCheckbox.setText(labels[7]);
   }

   private void createThirdCheckbox(SwtCustomGroup parent)
   {
      thirdOptionCheckbox = SwtControlUtils.createCheckButton(parent, labels[5]);
      thirdOptionCheckbox.setText(labels[4]);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void populateDefaults()
   {
      // The bindings first copy the preference values into the checkboxes, then write later
      // checkbox changes back to the properties named by labels[0] to labels[2].
      DataBindingContext dbc = new DataBindingContext();
      VisibleColumnsPreferences properties = getPreferencesModel().getVisibleColumnsPreferences();
      dbc.bindValue(SWTObservables.observeSelection(secondOptionCheckbox), PojoProperties.value(labels[1]).observe(properties));
      dbc.bindValue(SWTObservables.observeSelection(firstOptionCheckbox), PojoProperties.value(labels[2]).observe(properties));
      dbc.bindValue(SWTObservables.observeSelection(thirdOptionCheckbox), PojoProperties.value(labels[0]).observe(properties));

      applyVisibility(getPreferencesModel());
   }


   /**
    * Starts with every row checked, then unchecks each descriptor whose name is in the hidden
    * list. A listed name that matches no column has no effect, and a column missing from the list
    * stays visible.
    */
   private void applyVisibility(UserPreferencesModel preferences)
   {
      columnViewer.setAllChecked(true);

      @SuppressWarnings("unchecked")
      List<String> hiddenColumns = preferences.getVisibleColumnsPreferences().getHiddenColumns();
      @SuppressWarnings("unchecked")
      List<ColumnDescriptor> columns = (List<ColumnDescriptor>) columnViewer.getInput();
      columns.stream()
            .filter(column -> hiddenColumns.contains(column.getName()))
            .forEach(column -> columnViewer.setChecked(column, false));

      // Added after the initial check states are applied. From then on, each row selection
      // rewrites the hidden list from the current check states.
      columnTable.addSelectionListener(new ColumnSelectionListener(columnViewer, getPreferencesModel()));
   }

   @Override
   protected Point doComputeSize()
   {
      // Example: a preferred width of 320 is raised to 400, while 520 stays 520. The preferred
      // height is kept either way.
      Point point = columnTable.computeSize(-1, -1);
      columnTable.setSize(new Point(Math.max(point.x, 400), point.y));
      return super.doComputeSize();
   }


   @Override
   protected boolean validate()
   {
      // The page accepts any state of its controls.
      return true;
   }

   @Override
   protected void updateControls()
   {
      // Nothing to do
   }

   @Override
   protected void resetFields()
   {
      // Installs a new default-constructed VisibleColumnsPreferences in the model instead of
      // clearing the fields of the current instance.
      getPreferencesModel().setVisibleColumnsPreferences(new VisibleColumnsPreferences());
   }

   // Strings are stored XOR-encoded with a repeating five-value key.
   private static String decode(String encoded)
   {
      char[] chars = encoded.toCharArray();
      for (int index = 0; index < chars.length; index++)
      {
         int key;
         switch (index % 5)
         {
            case 0:
               key = 91;
               break;
            case 1:
               key = 98;
               break;
            case 2:
               key = 27;
               break;
            case 3:
               key = 84;
               break;
            default:
               key = 119;
               break;
         }
         // Each character is XORed with the key for its position.
         chars[index] = (char) (chars[index] ^ key);
      }
      return new String(chars).intern();
   }
}
