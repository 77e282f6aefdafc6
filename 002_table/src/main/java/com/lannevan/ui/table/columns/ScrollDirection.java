package com.lannevan.ui.table.columns;

/** Direction in which the table window is moved when the view scrolls past its edge. */
enum ScrollDirection {
	UP, DOWN
}
