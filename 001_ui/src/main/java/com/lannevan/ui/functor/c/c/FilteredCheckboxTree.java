/*
 * Wraps the workbench filtered tree with a single-selection checkbox tree viewer that filters
 * through the given PatternSearchFilter. Check and selection listeners keep checkedSelection
 * current. textChanged copies it into pendingSelection before the base class schedules the refresh
 * job. When that job finishes with matches, a listener applies the filter text to the viewer on
 * the display thread and restores the saved selection. The state field must be set before init,
 * because init builds the viewer from it.
 */
package com.lannevan.ui.functor.c.c;

import com.lannevan.ui.functor.c.c.filtering.PatternSearchFilter;

import java.util.LinkedList;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.progress.WorkbenchJob;

public class FilteredCheckboxTree extends FilteredTree {
	/**
	 * Delay in milliseconds from the last filter text change to the next refresh.
	 */
	private static final long REFRESH_DELAY = 400L;
	private FilteredCheckboxTreeViewer viewer;
	private PatternSearchFilter state;

	private WorkbenchJob refreshJob;
	/**
	 * Latest selection, or the path of the element just checked; each selection change and each
	 * check overwrites it, but unchecking does not.
	 */
	private TreeSelection checkedSelection;
	/**
	 * Snapshot of checkedSelection taken on each text change; it is consumed and cleared only
	 * after a refresh that has matches.
	 */
	private TreeSelection pendingSelection;

    public FilteredCheckboxTree(Composite parent, int treeStyle, PatternSearchFilter state) {
        // This super constructor does not create the controls, so state can be assigned first;
        // init then builds the viewer with it.
        super(parent, true);
        this.state = state;
        init(treeStyle, state);
    }

	@Override
	protected TreeViewer doCreateTreeViewer(Composite parent, int style) {
		// CHECK gives each item a checkbox, and SINGLE allows only one selected item at a time.
		Tree tree = new Tree(parent, style | SWT.CHECK | SWT.SINGLE
				| SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);

		viewer = new FilteredCheckboxTreeViewer(tree, state);

		viewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				if (event.getChecked()) {
					// Stores a root-first path to the newly checked element.
					checkedSelection = new TreeSelection(createTreePath(event
							.getElement()));
				}
			}
		});

		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// The cast relies on the tree viewer reporting its selection as a TreeSelection.
				checkedSelection = (TreeSelection) event.getSelection();
			}
		});

		return viewer;
	}

	@Override
	protected WorkbenchJob doCreateRefreshJob() {
		refreshJob = super.doCreateRefreshJob();

		refreshJob.addJobChangeListener(new JobChangeAdapter() {
			public void done(final IJobChangeEvent jobevent) {
				final boolean hasMatches = viewer.getFilteredChildren(
						viewer.getInput()).length > 0;
				if (jobevent.getResult().isOK() && viewer != null
						&& !viewer.getTree().isDisposed() && hasMatches) {
					// Queues the work on the display thread so that widget calls happen on the UI
					// thread after the job has finished.
					viewer.getTree().getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							viewer.applyTextFilter(getFilterString());
							if (pendingSelection != null) {
								viewer.setSelection(pendingSelection);
								pendingSelection = null;
								// Clearing both stops a later refresh from restoring the same
								// selection again.
								checkedSelection = null;
							}
						}
					});
				}

			}
		});

		return refreshJob;
	}


	public FilteredCheckboxTreeViewer getCheckboxViewer() {
		return viewer;
	}

	public WorkbenchJob getRefreshJob() {
		return refreshJob;
	}

	@Override
	protected void textChanged() {
		// Captures the selection before the base class reschedules the refresh job, because the
		// refresh can change what is selected.
		pendingSelection = checkedSelection;
		super.textChanged();
	}

	/**
	 * Customizes the job delay when type is changing
	 */
	protected long getRefreshJobDelay() {
		// The base class schedules the refresh job with this delay, so each change typed within
		// 400 ms of the last one postpones the refresh.
		return REFRESH_DELAY;
	}

	protected TreePath createTreePath(final Object element) {
		boolean b = FilteredCheckboxTreeViewer.trace;

		// Walks up through the content provider's getParent until it returns null; addFirst makes
		// the path run root first, so C under B under A gives [A, B, C].
		LinkedList<Object> segments = new LinkedList<Object>();
		Object e = element;
		do {
			if (!b && e == null) {
				break;
			}
			b = false;

			segments.addFirst(e); // add first: our treepath starts with root..
			Object newParent = ((ITreeContentProvider) viewer
					.getContentProvider()).getParent(e);
			e = newParent;
		} while (true);

		TreePath myTreePath = new TreePath(segments.toArray());
		return myTreePath;
	}
}
