/*
 * Writes the current bookmarks to a file the user picks. runCommand gets the target path from
 * chooseBookmarkFile and takes the bookmarks held by the BookmarkControllerImpl singleton. It
 * turns them into XML with XmlMarshaller and writes the text as UTF-8. A blank or cancelled path
 * ends in failure. An IOException while writing also ends in failure and is logged.
 */
package com.lannevan.ui.handlers;

import com.lannevan.core.charset.Encoding;
import com.lannevan.ui.bookmark.BookmarkControllerImpl;
import com.lannevan.ui.bookmark2.BookmarkPojo;
import com.lannevan.ui.images.ConfigurationDefaults;
import com.lannevan.ui.labels.XmlMarshaller;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Обработчик события, при котором экспортируются закладки.
 * 
 */
public class ExportBookmarksHandler extends BaseSearchHandler {

    /**
     * Decoded labels: indexes 0 to 4 configure the save dialog, and index 5 is the error log
     * message.
     */
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };

    private static final Logger LOG = Logger.getLogger(ExportBookmarksHandler.class);

    @Override
    public OperationResult runCommand(ExecutionEvent event, ActionEvent action) throws ExecutionException {
        
        String bookmarkFilePath = chooseBookmarkFile();
        // isNotBlank also rejects null, which FileDialog.open returns when the dialog is
        // cancelled.
        if (StringUtils.isNotBlank(bookmarkFilePath)){
            try {
                BookmarkPojo bookmarks = BookmarkControllerImpl.getInstance().getBookmarks();
                String serializedBookmarks = XmlMarshaller.getInstance().toXml(BookmarkPojo.class, bookmarks);
                // FileUtils.write replaces any existing content of the file at this path.
                FileUtils.write(new File(bookmarkFilePath), serializedBookmarks, Encoding.UTF8.toString());
                return OperationResult.success();
            } catch (IOException e) {
                LOG.error(STRINGS[5], e);
            }
        }
        return OperationResult.failure();
    }

    /**
     * Opens a modal save dialog on the active window's shell, prefilled with the default bookmarks
     * file name, and returns the chosen path.
     */
    private String chooseBookmarkFile() {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
        Shell shellToParentOn = activeWorkbenchWindow.getShell();
        FileDialog fileDialog = new FileDialog(shellToParentOn, SWT.SAVE);
        fileDialog.setText(STRINGS[1]);
        // Filter names and extensions are paired by position, so STRINGS[2] labels STRINGS[3] and
        // STRINGS[0] labels STRINGS[4].
        fileDialog.setFilterNames(new String[] { STRINGS[2], STRINGS[0] });
        fileDialog.setFilterExtensions(new String[] { STRINGS[3], STRINGS[4] });
        fileDialog.setFileName(ConfigurationDefaults.BOOKMARKS_FILE_NAME.get());
        return fileDialog.open();
    }

    // Снимает XOR-маскировку со строковой константы (ключ зависит от позиции символа)
    private static String decode(String value) {
        // Uses its own five-key cycle: index 3 gets key 59, and index 8 (8 % 5 = 3) gets the same
        // key.
        char[] chars = value.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

}
