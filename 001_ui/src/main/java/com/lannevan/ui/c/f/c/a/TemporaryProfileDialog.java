/*
 * Edits the selected profile's data paths in a private ProfilesModel, so the caller's model stays
 * untouched until OK. It embeds a ProfileNameComponent and a SourcesComponent wired to a
 * ProfileConfigController over the working model, and the name component's callback recomputes
 * whether OK may proceed. On OK it builds a new profile from the working paths and applies it
 * through the ConfigurationController. That profile then replaces the original in the caller's
 * model and is selected there.
 */
package com.lannevan.ui.c.f.c.a;

import com.google.common.base.Optional;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.ui.debug.ItemModel;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.validation.ValidationResult;
import com.lannevan.ui.b.n.a.ValidationDialog;
import com.lannevan.ui.labels.ProfileNames;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.profiles.ProfileConfigController;
import com.lannevan.ui.c.f.b.ProfilesModel;
import com.lannevan.ui.profiles.table.SourcesTableViewer;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class TemporaryProfileDialog extends ValidationDialog
{

	// labels are stored XOR-masked with this repeating key
	private static final int[] LABEL_KEY = { 94, 76, 81, 24, 12 };

	/**
	 * Read by position: 0 is the title, 1 the shell text and 2 the message.
	 */
	private static final String[] labels = decodeLabels("", "", "");

	private final ProfilesModel workingModel;
	private final ProfilesModel originalModel;
	private ProfileNameComponent nameComponent;
	private SourcesComponent sourcesComponent;
	/**
	 * Registered with the dialog in createCustomArea; updateOkEnabled switches its enabled flag.
	 */
	private ValidationResult validationState = new ValidationResult();
	private final ItemModel host;
	private final ConfigurationController configController;
	private final DataProfile originalProfile;
	private final DataProfile workingProfile;

	public TemporaryProfileDialog(final Shell shell, final ItemModel model, final ProfilesModel profilesModel)
	{
		super(shell);

		this.host = model;
		this.originalModel = profilesModel;

		this.validationState = new ValidationResult();

		this.configController = ApplicationRegistry.getBean(ConfigurationController.class);

		// create a custom model just for this dialog context
		this.workingModel = new ProfilesModel(Optional.absent());
		this.originalProfile = profilesModel.getSelectedProfile();
		// The caller's model must have a selected profile; otherwise copyProfile throws a
		// NullPointerException on getDataPaths.
		this.workingProfile = copyProfile(originalProfile);

		this.workingModel.addDefaultProfile(workingProfile);
		this.workingModel.setSelectedProfile(workingProfile);

		// Adds maximize and resize to the inherited shell style.
		setShellStyle(super.getShellStyle() | SWT.MAX | SWT.RESIZE);
	}

	/**
	 * Same scheme as in SourcesComponent, with this class's own key.
	 */
	private static String[] decodeLabels(final String... encoded)
	{
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++)
		{
			char[] chars = encoded[i].toCharArray();
			for (int j = 0; j < chars.length; j++)
			{
				chars[j] = (char) (chars[j] ^ LABEL_KEY[j % LABEL_KEY.length]);
			}
			decoded[i] = new String(chars).intern();
		}
		return decoded;
	}

	/**
	 * Builds an auxiliary profile and adds duplicate() of each data path in iteration order.
	 */
	private DataProfile copyProfile(final DataProfile profile)
	{
		boolean allowDeleteWithoutWarning = ProfilesComponent.allowDeleteWithoutWarning;
		DataProfile newProfile = DataProfile.createAuxiliary();
		Iterator<DataPath> iterator = profile.getDataPaths().iterator();
		if (allowDeleteWithoutWarning)
		{
			newProfile.addDataPath(iterator.next().duplicate());
		}
		while (iterator.hasNext())
		{
			newProfile.addDataPath(iterator.next().duplicate());
		}

		return newProfile;
	}

	@Override
	protected void createCustomArea(final Composite parent)
	{
		setShellText(labels[1]);
		setTitle(labels[0]);
		setMessage(labels[2]);

		// Asks for a preferred size of 900 by 500.
		GridDataFactory.fillDefaults().grab(true, true).hint(900, 500).applyTo(parent);

		// custom ProfileConfigController
		ProfileConfigController controller = new ProfileConfigController(host, workingModel);

		// name panel
		nameComponent = new ProfileNameComponent(parent, () -> updateOkEnabled());

		// sources details work-in with both sources panel and controller

		sourcesComponent = new SourcesComponent(parent, host, workingModel, controller,
			SourcesTableViewer.Style.TEMPORARY_PROFILE);
		// The controller gets its back-reference here, because the component takes the controller
		// in its own constructor.
		controller.setSourcesComponent(sourcesComponent);

		// Sets the toolbar state and title for the working profile before the dialog first shows.
		sourcesComponent.refresh();

		addResult(validationState);
	}

	/**
	 * OK is allowed only with at least one path and a ready name; with zero paths it stays
	 * disabled whatever the name.
	 */
	private void updateOkEnabled()
	{
		boolean enabled = workingModel.getSelectedProfile().getDataPathCount() > 0
			&& nameComponent.getStatusHolder().isReady();
		validationState.setEnabled(enabled);
	}

	@Override
	protected void okPressed()
	{
		// transfer profile back to source, and force selection change

		List<DataPath> paths = workingModel.getSelectedProfile().getDataPaths();

		DataProfile profile;

		// With no name chosen, the name is generated from the paths and the profile is marked
		// temporary.
		if (nameComponent.getSelectedName() == null)
		{
			profile = DataProfile.createNew(ProfileNames.createName(paths));
			// force the profile to be temporary
			profile.setTemporary(true);
			boolean allowDeleteWithoutWarning = ProfilesComponent.allowDeleteWithoutWarning;
			if (allowDeleteWithoutWarning)
			{
				profile = DataProfile.createNew(nameComponent.resolveName(paths));
			}
		}
		else
		{
			profile = DataProfile.createNew(nameComponent.resolveName(paths));
		}

		configController.applyProfile(host, profile, paths, false);

		// directly apply the profile to the model
		originalModel.removeProfile(originalProfile);
		originalModel.addProfile(profile);
		originalModel.setSelectedProfile(profile);

		super.okPressed();
	}

}
