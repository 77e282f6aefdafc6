/*
 * Declares two boolean combination operators, AND and OR, as plain constants.
 */
package com.lannevan.ui.functor.filter;

public enum BooleanOperation {
	AND, OR
}
