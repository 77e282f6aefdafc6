/*
 * Base class for the pages of the split strategy wizard. Each page wraps its subclass content in a
 * scrolled area and reads the shared validator, binding model and strategy from the owning
 * SplitStrategyWizard, which every accessor assumes is the wizard in use. Moving Next or Back is
 * allowed only while the validator is both pristine and enabled, unless validation has been
 * bypassed. setLoading disables the validator while work runs, which also blocks navigation until
 * loading ends.
 */
package com.lannevan.ui.c.g.b.a;

import com.lannevan.core.api.entries.ContentEntry;
import com.lannevan.core.api.service.SplitService;
import com.lannevan.core.api.sources.ContentSource;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.validation.ValidationResult;
import com.lannevan.ui.c.g.a.SplitStrategyBindingModel;
import com.lannevan.ui.split.wizard.SplitStrategyWizard;

import java.util.List;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;

public abstract class SplitStrategyPage extends WizardPage {
	/**
	 * Each page instance looks up the split service from the application registry when it is
	 * constructed.
	 */
	protected SplitService splitService = ApplicationRegistry.getBean(SplitService.class);
	private boolean loading;
	private boolean validationBypassed;
	public static int pageMode;

	protected SplitStrategyPage(String name) {
		super(name);
	}

	@Override
	public void createControl(Composite parent) {
		// The scrolled area shows scroll bars once the page is smaller than 600 by 400 pixels, and
		// otherwise stretches the content to fill it.
		ScrolledComposite scroll = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		scroll.setExpandHorizontal(true);
		scroll.setExpandVertical(true);
		scroll.setMinHeight(400);
		scroll.setMinWidth(600);
		scroll.setContent(this.createContent(scroll));
		setControl(scroll);
	}

	public abstract Composite createContent(Composite parent);

	public abstract void populate(ContentSource src, List<ContentEntry> entries);

	public abstract void onEnter();

	public abstract void onLeave();

	protected void setLoading(boolean flag) {
		this.loading = flag;
		// Disabling the validator during loading makes canProceed return false; refreshButtons
		// then makes the wizard re-query the navigation state.
		this.getSplitWizard().getValidator().setEnabled(!this.loading);
		refreshButtons();
	}

	protected boolean isLoading() {
		return loading;
	}

	public SplitStrategyWizard getSplitWizard() {
		// Casts to the split wizard, so a page added to any other wizard type fails with a
		// ClassCastException on first use.
		return (SplitStrategyWizard) super.getWizard();
	}

	@Override
	public void setMessage(String newMessage) {
		// A new message is shown only while the validator is pristine, so it does not overwrite a
		// validation message that is already displayed.
		if (getSplitWizard().getValidator().isPristine())
			super.setMessage(newMessage);
	}

	public void setValidator(ValidationResult validator) {
		getSplitWizard().setValidator(validator);
	}

	public ValidationResult getValidator() {
		return getSplitWizard().getValidator();
	}

	public SplitStrategy getStrategy() {
		return getBindingModel().getStrategy();
	}

	public SplitStrategyBindingModel getBindingModel() {
		return getSplitWizard().getBindingModel();
	}

	public void setStrategy(SplitStrategy strategy) {
		getBindingModel().setStrategy(strategy);
	}

	public void refreshButtons() {
		IWizardContainer wizardContainer = getSplitWizard().getContainer();
		// The container is null until the wizard is placed in a dialog, so button updates are
		// skipped before that.
		if (wizardContainer != null)
			wizardContainer.updateButtons();
	}

	@Override
	public boolean canFlipToNextPage() {
		if (getNextPage() == null)
			return false;
		if (!validationBypassed)
			if (!canProceed())
				return false;
		return true;
	}

	@Override
	public IWizardPage getPreviousPage() {
		// Returning null disables the wizard's Back button, so validation gates going back as well
		// as going forward.
		if (!validationBypassed)
			if (!canProceed())
				return null;
		return super.getPreviousPage();
	}

	private boolean canProceed() {
		if (getSplitWizard().getValidator().isPristine()) {
			if (getSplitWizard().getValidator().isEnabled())
				return true;
		}
		return false;
	}

	public void setValidationBypassed(boolean bypassed) {
		validationBypassed = bypassed;
		refreshButtons();
	}

	@Override
	public IWizard getWizard() {
		return getSplitWizard();
	}
}
