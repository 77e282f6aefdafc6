/*
 * Declares the one operation that builds a result container inside a parent composite from a
 * search tab model and a label.
 */
package com.lannevan.ui.functor.view.result.container;

import com.lannevan.ui.functor.searchtail.TabItemSearchModel;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public interface ResultService {

	public ResultContainer createResultView(Composite parent, TabItemSearchModel model, Label label);
}
