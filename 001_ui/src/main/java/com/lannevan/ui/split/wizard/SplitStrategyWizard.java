/*
 * Lets the user edit one split strategy for a list of data paths across three pages that share a
 * binding model seeded from the first path. Pages are built in createPageControls, then samples of
 * the first path are fetched and handed to every page on the UI thread. Each page registers its
 * validation result under its own key. Finish clones every selected path with the model's strategy
 * into the changed-path list, and closing cancels the page jobs before disposing.
 */
package com.lannevan.ui.split.wizard;

import com.lannevan.core.api.async.callback.ApiCallback;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.entries.ContentEntry;
import com.lannevan.core.api.preview.PreviewResult;
import com.lannevan.core.api.sources.ContentSource;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.b.n.a.ValidationWizard;
import com.lannevan.ui.c.b.PreviewController;
import com.lannevan.ui.c.g.a.SplitStrategyBindingModel;
import com.lannevan.ui.c.g.b.a.ColumnSplitPage;
import com.lannevan.ui.c.g.b.a.DateTimePage;
import com.lannevan.ui.c.g.b.a.LineSplitPage;
import com.lannevan.ui.c.g.b.a.SplitStrategyPage;
import com.lannevan.ui.validation.ValidationResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Defines how the files of a data path split into entries, dates and columns, previewed on
 * samples of the path. On finish the paths carry the new strategy.
 */
public class SplitStrategyWizard extends ValidationWizard implements ContentSource {

    /**
     * The first path seeds the model and supplies the date page's data source and the samples, so
     * the list must not be empty.
     */
    private final List<DataPath> selected;
    private final SplitStrategyBindingModel bindingModel = new SplitStrategyBindingModel();
    /**
     * Validation result per page; creatingPage lets setValidator find the right page while its
     * control is built and no page is shown yet.
     */
    private final Map<IWizardPage, ValidationResult> validators = new HashMap<>();
    /**
     * Empty result returned when neither the shown page nor the page being built has registered
     * one.
     */
    private final ValidationResult noValidator = new ValidationResult();
    private final List<Job> jobs = new ArrayList<>();
    private final List<DataPath> changedPaths = new ArrayList<>();
    /**
     * Not null only while createPageControls builds a page.
     */
    private IWizardPage creatingPage;

    public SplitStrategyWizard(List<DataPath> selected) {
        this.selected = selected;
        setWindowTitle("Split strategy");
        DataPath path = selected.get(0);
        // A path without a strategy starts from the null strategy, so the calls below always get a
        // strategy object.
        SplitStrategy strategy = path.getStrategy() == null ? SplitStrategy.NULL_SPLIT_STRATEGY : path.getStrategy();
        bindingModel.setStrategy(strategy);
        bindingModel.setDefaultStrategy(strategy);
        // the date page shows the path's date format and builds the strategy from it
        bindingModel.setLocalized(strategy.getDateFormat());
        bindingModel.setRegex(strategy.getDateRegex());
        // A missing locale becomes an empty string in the model.
        bindingModel.setLocale(Objects.toString(strategy.getDateLocale(), ""));
        bindingModel.setTitle(path.toString());
    }

    @Override
    public void addPages() {
        addPage(new LineSplitPage("Entries"));
        addPage(new DateTimePage("Date and time", selected.get(0).getDataSource()));
        addPage(new ColumnSplitPage("Columns"));
    }

    @Override
    public void createPageControls(Composite pageContainer) {
        for (IWizardPage page : getPages()) {
            creatingPage = page;
            page.createControl(pageContainer);
            // Stops when a page built no control, before any samples are requested.
            Assert.isNotNull(page.getControl());
        }
        // Cleared before loading, so later setValidator calls go to the shown page.
        creatingPage = null;
        loadSamples();
    }

    /** Reads samples of the first path; each page gets them, the shown one splits them. */
    private void loadSamples() {
        // The callbacks hand their work to this display with asyncExec, so the pages are changed
        // on the UI thread whichever thread reports the result.
        Display display = Display.getCurrent();
        ApplicationRegistry.getBean(PreviewController.class).showPreview(selected.get(0), new ApiCallback<PreviewResult>() {
            @Override
            public void onResult(PreviewResult result) {
                display.asyncExec(() -> populate(result.getEntries()));
            }

            @Override
            public void onError(Exception exception) {
                display.asyncExec(() -> {
                    // The error is shown only when a strategy page is on screen; otherwise it is
                    // dropped.
                    if (getContainer() != null && getContainer().getCurrentPage() instanceof SplitStrategyPage) {
                        ((SplitStrategyPage) getContainer().getCurrentPage()).setErrorMessage(exception.getMessage());
                    }
                });
            }
        });
    }

    private void populate(List<ContentEntry> entries) {
        // Samples that arrive after the dialog closed are ignored.
        if (getContainer() == null || getContainer().getShell() == null || getContainer().getShell().isDisposed()) {
            return;
        }
        // Every page gets the samples first, then only the shown page is entered so that it splits
        // them; each page must be a SplitStrategyPage for the casts to hold.
        for (IWizardPage page : getPages()) {
            ((SplitStrategyPage) page).populate(this, entries);
        }
        ((SplitStrategyPage) getContainer().getCurrentPage()).onEnter();
    }

    public SplitStrategyBindingModel getBindingModel() {
        return bindingModel;
    }

    /**
     * Returns the same model as getBindingModel.
     */
    public SplitStrategyBindingModel getModel() {
        return bindingModel;
    }

    /** The validation result of the shown page. */
    public ValidationResult getValidator() {
        IWizardPage page = getContainer() == null ? null : getContainer().getCurrentPage();
        // Looks up the shown page, then the page being built, then falls back to the empty result;
        // without a container only the page being built counts.
        return validators.getOrDefault(page, validators.getOrDefault(creatingPage, noValidator));
    }

    /** Sets the validation result of the page being built (or shown). */
    public void setValidator(ValidationResult validator) {
        // During page creation the result goes to the page being built; afterwards it goes to the
        // shown page, which needs the container to exist.
        IWizardPage page = creatingPage != null ? creatingPage : getContainer().getCurrentPage();
        // A replaced result is removed before the new one is added, so each page contributes a
        // single result.
        ValidationResult old = validators.put(page, validator);
        if (old != null) {
            removeResult(old);
        }
        addResult(validator);
    }

    /** A background job of a page, cancelled when the wizard closes. */
    public void addJob(Job job) {
        jobs.add(job);
    }

    /** The selected paths with the strategy of the wizard. */
    public List<DataPath> getChangedPaths() {
        return changedPaths;
    }

    @Override
    public boolean performFinish() {
        // Cleared first, so a repeated finish does not list the paths twice.
        changedPaths.clear();
        for (DataPath path : selected) {
            // Each selected path is cloned, so the originals keep their strategy, and every clone
            // gets the same strategy object from the model.
            DataPath changed = path.clone();
            changed.setStrategy(bindingModel.getStrategy());
            changedPaths.add(changed);
        }
        return true;
    }

    @Override
    public void dispose() {
        // Page jobs are cancelled first, then the wizard is disposed, and the model last.
        jobs.forEach(Job::cancel);
        super.dispose();
        bindingModel.disposeModel();
    }
}
