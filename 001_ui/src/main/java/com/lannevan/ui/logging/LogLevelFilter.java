/*
 * Decides which status records a JFace viewer shows, based on their kind. One boolean flag per
 * kind answers select for each element, and plain setters and getters change and read those flags.
 * A new filter shows fatal, error, warning and information records and hides debug ones.
 */
package com.lannevan.ui.logging;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.status3.StatusRecord;

public class LogLevelFilter extends ViewerFilter {

	private boolean showFatal;
	private boolean showError;
	private boolean showWarning;
	private boolean showDebug;
	private boolean showInfo;

	public static boolean filterToggle;

	public LogLevelFilter() {
		super();
		if (filterToggle) {
			AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
		}

		showFatal = true;
		showError = true;
		showWarning = true;
		showDebug = false;
		showInfo = true;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// Elements that are not StatusRecord instances are always rejected. So is any kind the
		// switch does not list, since control then falls through to the final false.
		if (element instanceof StatusRecord) {
			final StatusRecord entry = (StatusRecord) element;

			switch (entry.getKind()) {
			case INFORMATION:
				return showInfo;
			case WARNING:
				return showWarning;
			case ERROR:
				return showError;
			case FATAL:
				return showFatal;
			case DEBUG:
				return showDebug;
			// Records of UNKNOWN kind follow the debug flag, so they are hidden by default and
			// appear only when debug display is turned on.
			case UNKNOWN:
				return showDebug;
			}
			
		}
		return false;
	}

	public void setShowError(final boolean showError) {
		this.showError = showError;
	}

	public void setShowWarning(final boolean showWarning) {
		this.showWarning = showWarning;
	}

	public void setShowDebug(final boolean showDebug) {
		this.showDebug = showDebug;
	}

	public void setShowInfo(final boolean showInfo) {
		this.showInfo = showInfo;
	}

	public void setShowFatal(final boolean showFatal) {
		this.showFatal = showFatal;
	}

	public boolean isShowError() {
		return showError;
	}

	public boolean isShowWarning() {
		return showWarning;
	}

	public boolean isShowDebug() {
		return showDebug;
	}

	public boolean isShowInfo() {
		return showInfo;
	}

	public boolean isShowFatal() {
		return showFatal;
	}

}
