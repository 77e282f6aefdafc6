package com.lannevan.ui.table.actions;

import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.feedback.FeedbackKind;
import com.lannevan.ui.application.h.CombinedView;
import com.lannevan.ui.common.util.ActionPrecondition;
import com.lannevan.ui.c.f.b.ProfilesModel;
import com.lannevan.ui.filter.builder.FilterBuilder;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.search.filter.CorrelationFilterModel;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.status2.StatusController;

import java.util.Optional;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Applies a filter built from the selected result entries for the given search type to a new search model in the
 * active combined view.
 */
public class ApplyFilterAction extends Action {

	/** text constant that is not referenced by this action. */
	private static final String UNUSED_TEXT = decode("");

	/** contains localized texts. */
	private static final String[] TEXTS = {
			/* 0 */decode(""),
			/* 1 */decode(""),
			/* 2 */decode(""),
			/* 3 */decode("") };

	private final ProfileTransformer profileResolver;
	private final FilterBuilder guard;

	private final TabItemSearchModel model;
	private ResultEntry[] entries;

	/**
	 * Inits this action with given search type, search model and profile transformer.
	 * 
	 * @param model
	 *            the current search model
	 * @param type
	 *            the search type of this action
	 * @param profileResolver
	 *            transforms the current profile for the new search
	 */
	public ApplyFilterAction(final TabItemSearchModel model, final ContextSearchType type,
			final ProfileTransformer profileResolver) {
		super();

		this.model = model;
		this.profileResolver = profileResolver;

		setText(type.toString());
		setToolTipText(TEXTS[0]);
		setImageDescriptor(ImageConstants.toDescriptor(type.getImage()));

		this.guard = new FilterBuilder();
	}

	/**
	 * Decodes an obfuscated text constant.
	 * 
	 * @param encoded
	 *            the encoded text
	 * @return the decoded, interned text
	 */
	private static String decode(final String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 86;
				break;
			case 1:
				key = 54;
				break;
			case 2:
				key = 71;
				break;
			case 3:
				key = 27;
				break;
			default:
				key = 69;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Updates enablement based on given result entries to apply this search type.
	 * 
	 * @param results
	 *            entries to evaluate enablement for
	 */
	public void updateEnablement(final ResultEntry[] results) {
		this.entries = results;

		Optional<ContextSearchType> optionalTypeByLabel = ContextSearchType.fromString(getText());
		boolean canApplyToSelection = optionalTypeByLabel.isPresent() && optionalTypeByLabel.get().isApplicable(results);
		setEnabled(canApplyToSelection);
	}

	@Override
	public void run() {
		if (!ActionPrecondition.isSatisfied()) {
			StatusController.getInstance().report(FeedbackKind.INFO_FEEDBACK, this.model, TEXTS[2]);
			return;
		}

		DataProfile transformedProfile = profileResolver.transform(this.model.getProfilesModel().getSelectedProfile(), this.entries);

		IWorkbenchPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService().getActivePart();
		if ((part == null) || (!(part instanceof CombinedView))) {
			return;
		}

		Optional<ContextSearchType> optionalTypeByLabel = ContextSearchType.fromString(getText());
		if (optionalTypeByLabel.isPresent()) {
			applyToView((CombinedView) part, optionalTypeByLabel.get(), transformedProfile);
			return;
		}

		throw new IllegalArgumentException(String.format(TEXTS[3], getText()));
	}

	/**
	 * Updates result and event views in active view.
	 * 
	 * @param view
	 *            the current view, not <code>null</code>
	 * @param type
	 *            the type of search, not <code>null</code>
	 * @param transformedProfile
	 *            the transformed profile, not <code>null</code>
	 */
	private void applyToView(final CombinedView view, final ContextSearchType type, final DataProfile transformedProfile) {
		Optional<CorrelationFilterModel> optionalCorrelationFilter = type.createFilter(this.entries);
		if (!optionalCorrelationFilter.isPresent() || guard.isCanceled(TEXTS[1])) {
			return;
		}

		TabItemSearchModel newSearchModel = buildModel(transformedProfile, optionalCorrelationFilter);
		view.getTabFolder().addTab(newSearchModel);
	}

	/**
	 * Builds a correlation object.
	 * 
	 * @param transformedProfile
	 *            the transformed profile, not <code>null</code>
	 * @param optionalCorrelationFilter
	 *            the correlation, not <code>null</code>
	 * @return new Search Model, never <code>null</code>
	 */
	private TabItemSearchModel buildModel(final DataProfile transformedProfile, final Optional<CorrelationFilterModel> optionalCorrelationFilter) {
		TabItemSearchModel newSearchModel = new TabItemSearchModel();

		if (optionalCorrelationFilter.isPresent()) {
			newSearchModel.getFilterListModel().addFilter(optionalCorrelationFilter.get());
		}

		// add profile
		ProfilesModel profilesModel = newSearchModel.getProfilesModel();
		profilesModel.addProfile(transformedProfile);
		profilesModel.setSelectedProfile(transformedProfile);
		return newSearchModel;
	}
}
