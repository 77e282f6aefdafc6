/*
 * Sorts result-table rows by column, using a comparator that reads each row's SplitEntry instead
 * of comparing cell text. Column 0 compares labels, column 1 origin type names, columns 3 and 4
 * the first and second sort keys, and any other column the entry's overall sort key.
 */
package com.lannevan.ui.table.a.d.b;

import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.ui.table.data.model.TableRow;

import java.util.Comparator;

import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.commons.lang3.StringUtils;

class ResultRowSorter extends TableRowSorter<TableModel> {

	ResultRowSorter(TableModel model) {
		super(model);
	}

	@Override
	public ModelObjectComparator getComparator(int column) {
		// A new comparator is built on each call, and it is typed for TableRow, so the cell values
		// that TableRowSorter hands it must be TableRow instances.
		return new ModelObjectComparator(column);
	}
	
	class ModelObjectComparator implements Comparator<TableRow> {
		private final int columnIndex;
	
		ModelObjectComparator(int columnIndex) {
			this.columnIndex = columnIndex;
		}

		@Override
		public int compare(TableRow rs1, TableRow rs2) {
			SplitEntry obj1 = rs1.getEntry();
			SplitEntry obj2 = rs2.getEntry();
			
			switch (columnIndex) {
			case 1:
				return obj1.getOrigin().getType().getName().compareTo(obj2.getOrigin().getType().getName());
			case 3:
				return obj1.getSortInfo().getFirstKey().compareTo(obj2.getSortInfo().getFirstKey());
			case 4:
				return obj1.getSortInfo().getSecondKey().compareTo(obj2.getSortInfo().getSecondKey());
			case 0:
				// defaultString turns a null label into an empty string, so unlabelled entries
				// sort before labelled ones.
				return StringUtils.defaultString(obj1.getLabel()).compareTo(StringUtils.defaultString(obj2.getLabel()));
			default:
				return obj1.getSortKey().compareTo(obj2.getSortKey());
			}
		}
	}
}
