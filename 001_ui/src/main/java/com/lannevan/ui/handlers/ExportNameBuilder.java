/*
 * Builds an export file name with a visitor: buildFileName has the tab functor accept this
 * builder, the matching visit method sets baseName, and the name is baseName, a dash, the
 * formatted current time and the extension minus its first character.
 */
package com.lannevan.ui.handlers;

import com.lannevan.core.api.data.DataUnit;
import com.lannevan.ui.functor.searchtail.FileScrollerTabItem;
import com.lannevan.ui.functor.searchtail.TabItemFunctor;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.searchtail.TabItemVisitor;
import com.lannevan.ui.labels.DateFormatter;

import java.nio.file.Paths;
import java.util.Calendar;

class ExportNameBuilder implements TabItemVisitor {
    private String baseName;

    ExportNameBuilder() {
    }

    String buildFileName(TabItemFunctor tabItemFunctor, String ext) {
        String timeString = DateFormatter.format(Calendar.getInstance().getTime());
        tabItemFunctor.accept(this);
        // Example: ext ".csv" contributes "csv"; if accept calls neither visit method, baseName
        // keeps the value from an earlier call, or null.
        return baseName + "-" + timeString + ext.substring(1);
    }

    @Override
    public void visitSearch(TabItemSearchModel searchTabKind) {
        baseName = searchTabKind.getName().replace(' ', '_');
    }

    @Override
    public void visitFileScroller(FileScrollerTabItem fileScrollerTabKind) {
        DataUnit batchFile = fileScrollerTabKind.getDataUnit();
        String fileName = Paths.get(batchFile.getFile().getPath()).getFileName().toString();
        baseName = fileName + '@' + batchFile.getName();
    }
}
