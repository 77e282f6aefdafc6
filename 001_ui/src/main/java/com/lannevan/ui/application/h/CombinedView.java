/*
 * Builds the application's main workbench view: a bordered work area holding a welcome page and
 * the main tab folder, with a status bar of progress, status-text and notification components
 * beneath it. Each instance registers itself under its workbench window in a static map during
 * createPartControl and removes itself in dispose, so getViewForWindow only finds views whose
 * controls exist. The first view built in the process also runs one-time startup work: a delayed
 * background license check, an optional update check and a configuration-import notification. The
 * progress controller is fetched in the constructor, its listener is added when the status bar is
 * built, and the listener is removed on dispose.
 */
package com.lannevan.ui.application.h;

import com.lannevan.Application2;
import com.lannevan.ui.application.importing.ConfigurationImporter;
import com.lannevan.ui.application.importing.VersionHelper;
import com.lannevan.ui.application.f.LabelUtil;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.application.tracing.TraceLog;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.functor.a.a.ProgressControllerImpl;
import com.lannevan.ui.functor.a.a.SimpleProgressListener;
import com.lannevan.ui.functor.search.SearchController;
import com.lannevan.ui.functor.view.status.SearchStatusView;
import com.lannevan.ui.handlers.UpdateSoftwareHandler;
import com.lannevan.ui.j.a.b.BugNotificationComponent;
import com.lannevan.ui.j.b.a.NotificationControler;
import com.lannevan.ui.j.b.c.InfoNotificationComponent;
import com.lannevan.ui.j.c.b.StatusTextComponent;
import com.lannevan.ui.k.a.UserPreferencesController;
import com.lannevan.ui.n.d.MainTabFolder;
import com.lannevan.ui.notification.model.Notification;
import com.lannevan.ui.status.model.StatusHistory;
import com.lannevan.ui.text.result.ActionType;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.ViewPart;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import com.centeractive.licenseclient.ApplicationLicenseCheck;

@Component
@Scope("prototype")
public class CombinedView extends ViewPart


{

//texts are kept XOR-masked and unmasked once when the class loads
private static final String[] texts = unmask(new String[]{ "", "", "", "", "" }, 72, 53, 123, 87, 59);
/**
 * Second table, unmasked with its own five keys, holds the texts used by the license-check job.
 */
private static final String[] licenseJobTexts = unmask(new String[]{ "", "", "", "", "" }, 25, 13, 59, 15, 88);

static final org.apache.log4j.Logger logger = Logger.getLogger(CombinedView.class);

private static final String className = CombinedView.class.getName();
/**
 * Shared by every instance: the first view to finish its startup tasks clears it, so they run once
 * per process however many windows open this view.
 */
private static boolean startupPending = true;
/**
 * Keyed by the window of the view's site; entries are added in createPartControl and removed in
 * dispose, so a window whose view has not built its controls maps to null.
 */
private static Map<IWorkbenchWindow, CombinedView> viewsByWindow = new HashMap<IWorkbenchWindow, CombinedView>();
private final ProgressControllerImpl progressController;

private MainTabFolder tabFolder;
private WelcomePage welcomePage;
private StatusBar statusBar;
private SimpleProgressListener progressListener;


/**
 * Unmasks each string by XORing every character with one of the five keys, chosen by the
 * character's position modulo 5; position 7 uses mask2, and position 10 uses mask0 again.
 */
private static String[] unmask( String[] masked, int mask0, int mask1, int mask2, int mask3, int mask4 )
{
	String[] plain = new String[masked.length];
	for(int index = 0; index < masked.length; index++)
	{
		char[] chars = masked[index].toCharArray();
		for(int position = 0; position < chars.length; position++)
		{
			int mask;
			switch(position % 5)
			{
				case 0:
					mask = mask0;
					break;
				case 1:
					mask = mask1;
					break;
				case 2:
					mask = mask2;
					break;
				case 3:
					mask = mask3;
					break;
				default:
					mask = mask4;
					break;
			}
			chars[position] = (char) (chars[position] ^ mask);
		}
		plain[index] = new String(chars).intern();
	}
	return plain;
}


public static String getClassName()
{
	return className;
}


public static CombinedView getViewForWindow( IWorkbenchWindow window )
{
	return viewsByWindow.get( window );
}


/**
 * Only records trace output and fetches the shared progress controller; no widgets exist yet, so
 * the fields set in createPartControl stay null until the workbench calls it.
 */
@Autowired
public CombinedView( SearchController searchController )
{
	TraceLog.enter(new Object[]{ searchController });

	showBusy(false);
	progressController = ApplicationRegistry.getBean(ProgressControllerImpl.class);



	TraceLog.log(texts[1] + toString());
	TraceLog.exitVoid();
}


public MainTabFolder getTabFolder()
{
	return tabFolder;
}


public WelcomePage getWelcomePage()
{
	return welcomePage;
}


@Override
public void createPartControl( Composite parent )
{
	// The value read here is negated and stored back at the end only when
	// AbstractItemModel.equalityToggle is set; StatusBar.addComponent reads the same static flag.
	boolean flag = CombinedView.flag;
	
	viewsByWindow.put(getSite().getWorkbenchWindow(), this);

	//set layout
	adjustLayoutMargins(parent);

	// The outer composite stacks the work area above the status bar in one column, and the work
	// area uses two columns for the welcome page and the tab folder.
	Composite outerComposite = new Composite(parent, SWT.NONE );
	applyGridLayout(outerComposite, 1);

	//main panel
	Composite workArea = new Composite(outerComposite, SWT.BORDER);
	applyGridLayout(workArea, 2);

	welcomePage = new WelcomePage(workArea);

	//tab view
	tabFolder = new MainTabFolder(workArea);

	//status view
	statusBar = new StatusBar(outerComposite);
	// Must run after the status bar exists, since it adds components to it and registers the
	// progress listener that dispose later removes.
	initStatusBar();

	// Called after the controls are built; on any view after the first one it does nothing.
	runStartupTasks();

	if(AbstractItemModel.equalityToggle)
	{
		CombinedView.flag = !flag;
	}
}


private void initStatusBar()
{
	// The search status view gets its progress through this listener, which ties it to the shared
	// progress controller.
	SearchStatusView progressBar = new SearchStatusView(getViewSite().getWorkbenchWindow());
	progressListener = new SimpleProgressListener(progressBar);
	progressController.addListener(progressListener);

	TableProgressComposite tableProgress = new TableProgressComposite();
	StatusTextComponent statusComponent = new StatusTextComponent();
	BugNotificationComponent bugNotificationComponent = new BugNotificationComponent();
	InfoNotificationComponent infoNotificationComponent = new InfoNotificationComponent();

	// Right-hand components appear in the order added, bug notifications, info notifications, then
	// table progress, because each addition adds one column to the right group.
	statusBar.addComponent(progressBar, SWT.LEFT);
	statusBar.addComponent(statusComponent, SWT.CENTER);
	statusBar.addComponent(bugNotificationComponent, SWT.RIGHT);
	statusBar.addComponent(infoNotificationComponent, SWT.RIGHT);
	statusBar.addComponent(tableProgress, SWT.RIGHT);
	statusBar.refresh();
}


/**
 * If a step throws before startupPending is cleared, the flag stays true, so the next view built
 * tries the whole sequence again.
 */
private void runStartupTasks()
{
	if(startupPending)
	{
		scheduleLicenseCheck();

		UserPreferencesController prefController = ApplicationRegistry.getBean(UserPreferencesController.class);
		// The update check runs only when the user's general preferences ask for it at startup.
		if(prefController.getPreferences().getGeneralPreferences().isMakeUpdateCheckOnStartup())
		{
			Application2 application = Application2.getInstance();
			UpdateSoftwareHandler updateHandler = new UpdateSoftwareHandler();
			updateHandler.checkForUpdates(application, false);
		}

		showImportNotification();

		startupPending = false;
	}
}


/**
 * Makes the composite fill and grab space in both directions with zero margins, laying out its
 * children in the given number of columns.
 */
private void applyGridLayout( Composite composite, int columnCount )
{
	GridDataFactory.fillDefaults().grab(true,true).applyTo(composite);
	GridLayoutFactory.swtDefaults().margins(0, 0).numColumns(columnCount).applyTo(composite);
}


private void adjustLayoutMargins( Composite parent )
{
	// The cast assumes the container above parent uses a FillLayout; any other layout throws
	// ClassCastException here, while the stack layout below is adjusted only when present.
	FillLayout viewLayout = (FillLayout) parent.getParent().getLayout();
	viewLayout.marginHeight = -1;
	viewLayout.marginWidth = -1;
	viewLayout.spacing = 0;

	// the 3.x workbench put the view in a stack layout there; the e4 workbench of this host does not
	if (parent.getParent().getParent().getParent().getLayout() instanceof StackLayout) {
		StackLayout stackLayout = (StackLayout) parent.getParent().getParent().getParent().getLayout();
		stackLayout.marginHeight = -1;
		stackLayout.marginWidth = -1;
	}
}


private void showImportNotification()
{
	// A notification is posted only when no do-not-import flag exists and at least one import is
	// available; with two imports available and no flag, one notification is posted.
	boolean doNotImport = ConfigurationImporter.doNotImportFlagExists();
	int importCount = VersionHelper.getAvailableImports().length;
	if(!doNotImport && importCount > 0)
	{
		Notification notification = new Notification();
		notification.setTitle(texts[2]);
		StringBuilder sb = new StringBuilder();
		Application2 application = Application2.getInstance();
		String productVersion = application.getReleaseVersion();
		// The message is texts[4] formatted with the release version, followed by texts[3].
		sb.append(String.format(texts[4], productVersion ));
		sb.append(texts[3]);
		notification.setMessage(sb.toString());
		notification.setSource(ActionType.OPEN_CONFIGURATION_IMPORTER_POPUP);
		NotificationControler.getInstance().addNotification(notification);
	}
}


private void scheduleLicenseCheck()
{
	// The job runs in the background 3000 ms after scheduling and records an entry in
	// StatusHistory, removing an entry on both the success and the failure path.
	Job job = new Job(texts[0])
	{
		@Override
		protected IStatus run( IProgressMonitor monitor )
		{
			StatusHistory statusHistory = StatusHistory.getInstance();
			statusHistory.add(licenseJobTexts[1]);
			try
			{
				try
				{
					Application2 application = Application2.getInstance();
					ApplicationLicenseCheck licenseCheck = new ApplicationLicenseCheck(application, new LabelUtil());
					licenseCheck.reenableEvaluationFromVersion(licenseJobTexts[4]);

					// The registration check is queued on the display thread, so run returns
					// OK_STATUS without waiting for it; a failed check ends the whole process with
					// exit code 0, and exceptions thrown there surface on the display thread, not
					// in this job's catch blocks.
					Display.getDefault().asyncExec(new Runnable()
					{
							public void run() 
							{
								try
								{
									boolean checkRegistration = licenseCheck.checkRegistration(true);
									if(!checkRegistration)
									{
										Runtime runtime = Runtime.getRuntime();
										runtime.exit(0);
									}
								}
								catch( RuntimeException e )
								{
									throw e;
								}

							}
					});
				}
				catch( RuntimeException e )
				{
					// Failures while building the check or re-enabling evaluation are logged, then
					// rethrown wrapped, so the outer handler still clears its status entry.
					String message = licenseJobTexts[3];
					logger.error(message, e);
					throw new RuntimeException(message, e);
				} 
			}
			catch( Throwable e )
			{
				// Clears a status entry before rethrowing, so a failure does not leave the job's
				// entry in the history.
				statusHistory.remove(licenseJobTexts[0]);
				throw e;
			}

			statusHistory.remove(licenseJobTexts[2]);
			return Status.OK_STATUS;
		}
	};
	job.schedule(3000);
}


@Override
public void setFocus()
{
	// Delegates to the tab folder, which stays null until createPartControl has run.
	tabFolder.setFocus();
}


@Override
public void dispose()
{
	TraceLog.enter();

	// Removing the window entry keeps getViewForWindow from returning a disposed view; the null
	// check covers views whose controls were never created.
	viewsByWindow.remove(getSite().getWorkbenchWindow());
	if(progressListener != null)
	{
		progressController.removeListener(progressListener);
	}

	super.dispose();

	TraceLog.exitVoid();
}

/**
 * Static and shared by all instances; toggled in createPartControl and read by
 * StatusBar.addComponent.
 */
public static boolean flag;
						
}
