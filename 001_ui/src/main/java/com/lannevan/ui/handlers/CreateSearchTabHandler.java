/*
 * Opens a new search tab in the active CombinedView. runCommand first asks WorkbenchUtils whether
 * another search tab may be opened. If not, it records an info event and fails. Otherwise it
 * builds a fresh TabItemSearchModel, sets a profile on it chosen by resolveProfile, and adds the
 * model to the tab folder through withProfile. The result is failure when the active part is not a
 * CombinedView or when the folder returns null for the new tab.
 */
package com.lannevan.ui.handlers;

import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.status.Severity;
import com.lannevan.ui.application.h.CombinedView;
import com.lannevan.ui.c.f.b.TabItemSourcesModel;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.status2.BookmarkCategory;
import com.lannevan.ui.status2.StatusController;
import com.lannevan.ui.debug.ItemModel;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;

import java.util.Iterator;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Обработчик события, при котором создается новый search tab.
 *
 */
public class CreateSearchTabHandler extends BaseSearchHandler {

    /**
     * Public constant, decoded once when the class is initialized.
     */
    public static final String SEARCH_TAB_MESSAGE = decode("");

    private static final String feedbackMessage = decode("");

    @Override
    public OperationResult runCommand(ExecutionEvent event, ActionEvent action) throws ExecutionException {

        if (!WorkbenchUtils.canOpenSearchTab()) {
            StatusController.getInstance().recordEvent(Severity.INFO_FEEDBACK, BookmarkCategory.CREATE_SEARCH_TAB,
                    feedbackMessage);
            return OperationResult.failure();
        }

        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPart part = window.getPartService().getActivePart();
        if (part != null && part instanceof CombinedView) {
            CombinedView combinedView = (CombinedView) part;
            TabItemSearchModel searchModel = new TabItemSearchModel();
            if (combinedView.getTabFolder().addTab(withProfile(searchModel, resolveProfile(searchModel))) != null){
                return OperationResult.success();
            }
        }
        return OperationResult.failure();
    }

    /**
     * Picks the profile for the new tab. It uses the selected profile of the first open tab whose
     * model is a TabItemSourcesModel, in the order getOpenTabKeys iterates. If there is no such
     * tab, it keeps the profile already selected in the new model.
     */
    private DataProfile resolveProfile(TabItemSearchModel baseModel) {
        // при установленном флаге первая проверка hasNext() пропускается
        boolean skipFirstCheck = abortFlag;
        DataProfile activeProfile = baseModel.getProfiles().getSelectedProfile();
        Iterator iterator = WorkbenchUtils.getOpenTabKeys().iterator();
        while (skipFirstCheck || iterator.hasNext()) {
            skipFirstCheck = false;
            ItemModel tab = (ItemModel) iterator.next();
            if (tab instanceof TabItemSourcesModel) {
                return ((TabItemSourcesModel)tab).getProfiles().getSelectedProfile();
            }
        }
        return activeProfile;
    }

    /**
     * Changes and returns the same model instance, so the call can be nested inside addTab.
     */
    private TabItemSearchModel withProfile(TabItemSearchModel baseModel, DataProfile activeProfile) {
        baseModel.getProfiles().setSelectedProfile(activeProfile);
        return baseModel;
    }

    // Снимает XOR-маскировку со строковой константы (ключ зависит от позиции символа)
    private static String decode(String value) {
        // Each character is XORed with one of five keys picked by its position modulo 5. For
        // example, index 7 gives 7 % 5 = 2 and key 42, and index 5 wraps back to key 59.
        char[] chars = value.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        // The result is interned, so equal decoded constants share one String instance.
        return new String(chars).intern();
    }
}
