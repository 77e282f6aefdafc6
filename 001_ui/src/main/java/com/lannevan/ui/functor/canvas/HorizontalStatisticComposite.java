/*
 * Hosts a single HorizontalStatisticCanvas in a two-column grid and repaints it whenever the
 * results change. The constructor reads the default log-level configuration from the user
 * preferences and builds the canvas with the tab and result models. It then subscribes to the
 * result model's list notifications, so each change asks the canvas to redraw. The subscription is
 * dropped again when the composite is disposed.
 */
package com.lannevan.ui.functor.canvas;

import com.lannevan.core.api.model.loglevel.LogLevelConfiguration;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.listeners.ValueListener;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.model.PreferenceResultModel;
import com.lannevan.ui.k.a.UserPreferencesController;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class HorizontalStatisticComposite extends Composite {

	private final PreferenceResultModel model;
	private final TabItemSearchModel tabModel;
	private final LogLevelConfiguration logLevelConfig;
	private HorizontalStatisticCanvas resultCanvas;

	public HorizontalStatisticComposite(final Composite parent, final TabItemSearchModel tabModel, final PreferenceResultModel preferenceModel) {
		super(parent, SWT.NONE);
		this.tabModel = tabModel;
		model = preferenceModel;
		// The configuration is read once, before createLayout, because the canvas receives it in
		// its constructor.
		logLevelConfig =  ApplicationRegistry.getBean(UserPreferencesController.class).getPreferences().getLogLevelConfigPreferences().getDefaultConfiguration();
		createLayout();
		registerListeners();
	}

	private void createLayout() {
		GridLayoutFactory.fillDefaults().spacing(2, 2).numColumns(2).margins(0, 2).applyTo(this);
		resultCanvas = new HorizontalStatisticCanvas(this, tabModel, model,logLevelConfig);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(resultCanvas);
	}
	
	private void registerListeners() {
		// The list value is ignored and only a repaint is requested; the isDisposed check stops a
		// late notification from redrawing a canvas that is already gone.
		final ValueListener<List<ResultEntry>> resultSizelListener = (resultSize) -> {
			if (!resultCanvas.isDisposed()) 
				resultCanvas.redraw();
		};
		
		model.getNotifier().addListListener(resultSizelListener);
		// Removing the listener on dispose stops the notifier from holding this composite and
		// calling into it after disposal.
		addDisposeListener(event -> model.getNotifier().removeListListener(resultSizelListener));
	}

}
