/*
 * Edits result rows in a Swing table with a text area and, on request, opens an SWT context menu
 * tied to that text area. The constructor gives the parent class a ResultCellRenderer built from
 * the search model's display settings and the result view state. showContextMenu wraps the text
 * area in callbacks for reading all text, reading the selection and setting the selection, so the
 * menu works on the live editor contents.
 */
package com.lannevan.ui.table.a.d.b;

import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.search.state.ResultViewState;
import com.lannevan.ui.functor.view.result.container.ResultDetailsContextMenu;
import com.lannevan.ui.functor.view.result.container.SelectionCallback;
import com.lannevan.ui.table.editor.ResultCellRenderer;
import com.lannevan.ui.table.editor.ResultTableCellEditor;

import java.util.function.Supplier;

import javax.swing.JTextArea;
import javax.swing.table.TableCellEditor;

import org.eclipse.swt.widgets.Control;

@SuppressWarnings( "serial" )
public class DetailsCellEditor extends ResultTableCellEditor implements TableCellEditor {

        private static final long serialVersionUID = 1L;
        private final TabItemSearchModel searchModel;
        private final ResultViewState searchContext;
        private final Control control;

        public DetailsCellEditor( final Control control, final TabItemSearchModel searchModel, final ResultViewState searchContext ) {
                // The super call has to come first, so the renderer is built from the constructor
                // arguments rather than from the fields, which are assigned only afterwards.
                super( new ResultCellRenderer( searchModel.getDisplaySettings(), searchContext, false ) );
                this.control = control;
                this.searchModel = searchModel;
                this.searchContext = searchContext;
        }

        @Override
        public void showContextMenu() {
                final JTextArea textArea = getTextArea();
                // These suppliers read the text area when the menu calls them, not when the menu
                // is built, so a menu item sees the text and selection as they are at the moment
                // it is chosen.
                final Supplier<String> allTextSupplier = () -> textArea.getText();
                final Supplier<String> selectedTextSupplier = () -> textArea.getSelectedText();
                // The callback sets the start and then the end of the selection on the same text
                // area, so menu actions such as a search can highlight a range inside the editor.
                final SelectionCallback selectionCallback = ( int start, int end ) -> {
                        textArea.setSelectionStart( start );
                        textArea.setSelectionEnd( end );
                };

                final ResultDetailsContextMenu detailsMenu = new ResultDetailsContextMenu(
                                this.control,
                                this.searchModel,
                                this.searchContext,
                                allTextSupplier,
                                selectedTextSupplier,
                                selectionCallback
                );

                detailsMenu.getMenu().setVisible( true );
        }
}
