/*
 * Copies the text of every entry in the selected search tab's filter model to the system
 * clipboard, one line per entry. runCommand needs the active workbench part to be a CombinedView;
 * any other part shows an error dialog and returns failure. Inside the view, a selection that is
 * not a BaseTabItem with a TabItemSearchModel kind copies nothing but still returns success, as
 * does a model with no entries.
 */
package com.lannevan.ui.handlers;

import com.lannevan.ui.application.h.CombinedView;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.images.FileSeparators;
import com.lannevan.ui.n.d.BaseTabItem;
import com.lannevan.ui.debug.ItemModel;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class CopyResultsHandler extends BaseSearchHandler {
    /**
     * Dialog texts from the static initializer: index 1 is the error dialog's title and index 0
     * its message.
     */
    private final static String[] errorMessages;

    public CopyResultsHandler() {
    }

    @Override
    public OperationResult runCommand(ExecutionEvent event, ActionEvent actionEvent) throws ExecutionException {
        IWorkbenchWindow workbenchWindow = HandlerUtil.getActiveWorkbenchWindow(event);
        IWorkbenchPart part = workbenchWindow.getPartService().getActivePart();
        if (part != null && part instanceof CombinedView) {
            CombinedView combinedView = (CombinedView)part;
            StringBuilder clipboardStr = new StringBuilder();
            CTabItem selected = combinedView.getTabFolder().getSelection();
            // Stays null unless the selection is a BaseTabItem; instanceof is false for null, so
            // such a selection skips the copy.
            ItemModel kind = null;
            if (selected instanceof BaseTabItem) {
                BaseTabItem baseTabItem = (BaseTabItem)selected;
                kind = baseTabItem.getTabKind();
            }

            if (kind instanceof TabItemSearchModel) {
                TabItemSearchModel searchTabKind = (TabItemSearchModel)kind;
                searchTabKind.getFilterModel().getEntries().forEach((reco) -> {
                    // Each entry is followed by the FileSeparators.NEWLINE value, so entries a and
                    // b give a, separator, b, separator, including a trailing separator.
                    clipboardStr.append(reco.getText()).append(FileSeparators.NEWLINE.get());
                });
                // An empty buffer leaves the clipboard's current contents untouched.
                if (clipboardStr.length() > 0) {
                    Clipboard clipboard = new Clipboard(Display.getDefault());

                    // The one string is paired with TextTransfer, so it is offered to other
                    // applications as plain text.
                    clipboard.setContents(new Object[]{clipboardStr.toString()}, new Transfer[]{TextTransfer.getInstance()});
                    if (BaseSearchHandler.abortFlag) {
                        MessageDialog.openError(workbenchWindow.getShell(), errorMessages[1], errorMessages[0]);
                        return OperationResult.failure();
                    }
                }
            }
        } else {
            MessageDialog.openError(workbenchWindow.getShell(), errorMessages[1], errorMessages[0]);
            return OperationResult.failure();
        }

        return OperationResult.success();
    }

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        // XORs each char with one of five keys chosen by its position modulo 5 and interns the
        // result; running it twice restores the input.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    static {
        errorMessages = new String[]{decode(""), decode("")};
    }
}
