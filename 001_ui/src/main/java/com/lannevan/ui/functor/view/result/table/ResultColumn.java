/*
 * Result table columns; each column's name is its constant name.
 */
package com.lannevan.ui.functor.view.result.table;

enum ResultColumn {

	DATETIME, HOST, PATH, DATA;

	String getColumnName() {
		return name();
	}
}
