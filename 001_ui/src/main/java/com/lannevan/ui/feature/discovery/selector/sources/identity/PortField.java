/*
 * Shows one label with the source's login text, user@host with the port when it is not 22. create
 * must be called before applySource does anything.
 */
package com.lannevan.ui.feature.discovery.selector.sources.identity;

import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.sudo.identity.AuthenticationSection;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Label with the login that the change of user starts from: user@host, with the port when it is not 22.
 */
public class PortField extends AuthenticationSection {

	private Label label;

	public Label create(Composite parent) {
		label = new Label(parent, SWT.NONE);
		return label;
	}

	@Override
	public void applySource(ShellDataSource source) {
		// The source is ignored until create has run, after the label is disposed, and when it is
		// null.
		if (label != null && !label.isDisposed() && source != null) {
			// A source without a host shows an empty label instead of its default description.
			label.setText(source.getHost() == null ? "" : source.getDefaultDescription());
		}
	}

	@Override
	public List<Control> getControls() {
		// The list stays empty until create has made the label.
		return label == null ? Collections.<Control> emptyList() : Collections.<Control> singletonList(label);
	}
}
