/*
 * Tests that desktops written with JAXB into the temporary home's desktop folder are listed by
 * name and read back by DesktopLoader. One test checks a window with a history tab and a bookmark
 * tab, where the second tab is selected; both tabs come back in order and the selection survives.
 * The other checks that a host tab keeps the id of the model that produced it.
 */
package com.lannevan.ui.desktop;

import static org.junit.Assert.assertEquals;

import com.lannevan.ui.bookmark2.TabItemBookmarkPojo;
import com.lannevan.ui.c.d.c.TabItemHostModel;
import com.lannevan.ui.debug.DesktopPojo;
import com.lannevan.ui.debug.TabItemPojo;
import com.lannevan.ui.debug.WindowPojo;
import com.lannevan.ui.i.b.TabItemHistoryPojo;
import com.lannevan.ui.images.AppPaths;
import com.lannevan.ui.images.PathPreferences;

import java.io.File;

import javax.xml.bind.JAXB;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DesktopStoreTest {

    @Rule
    public final TemporaryFolder home = new TemporaryFolder();

    @Test
    public void aSavedDesktopWithTwoTabsIsRestoredWithTwoTabs() throws Exception {
        // The home is set first, so both the desktop folder and the desktop file paths below lie
        // inside the temporary folder.
        PathPreferences.PATH_TO_RETRO_HOME_PARENT_FOLDER.set(home.getRoot().getPath());
        // JAXB.marshal writes to a file, so its folder must exist first.
        new File(AppPaths.INSTANCE.pathToDesktopFolder()).mkdirs();
        WindowPojo window = new WindowPojo();
        window.getTabItemPojos().add(new TabItemHistoryPojo());
        window.getTabItemPojos().add(new TabItemBookmarkPojo());
        // Index 1 selects the second tab, the bookmark tab.
        window.setSelectedTab(1);
        DesktopPojo desktop = new DesktopPojo();
        desktop.addWindow(window);

        // saved as DesktopWriter would: its XmlMarshaller's formatting property name is a hidden (emptied) string
        JAXB.marshal(desktop, new File(DesktopFilePaths.desktopFilePath("two tabs")));

        // The one file written is listed under the name it was saved with.
        assertEquals(Arrays.asList("two tabs"), Arrays.asList(new SaveViewsControllerImpl(new ManageViewsControllerImpl())
                .listViewNames()));
        DesktopPojo restored = new DesktopLoader().loadDesktop(DesktopFilePaths.desktopFilePath("two tabs"));
        List<TabItemPojo> tabs = restored.getWindows().get(0).getTabItemPojos();
        assertEquals(2, tabs.size());
        assertEquals(TabItemHistoryPojo.class, tabs.get(0).getClass());
        assertEquals(TabItemBookmarkPojo.class, tabs.get(1).getClass());
        // The selected tab comes back as the Integer 1.
        assertEquals(Integer.valueOf(1), restored.getWindows().get(0).getSelectedTab());
    }

    @Test
    public void aSavedHostTabIsRestoredUnderItsOwnId() throws Exception {
        PathPreferences.PATH_TO_RETRO_HOME_PARENT_FOLDER.set(home.getRoot().getPath());
        new File(AppPaths.INSTANCE.pathToDesktopFolder()).mkdirs();
        TabItemHostModel hosts = new TabItemHostModel();
        WindowPojo window = new WindowPojo();
        // The pojo made by toPojo3 must keep the model's id through the save and load.
        window.getTabItemPojos().add(hosts.toPojo3());
        DesktopPojo desktop = new DesktopPojo();
        desktop.addWindow(window);
        JAXB.marshal(desktop, new File(DesktopFilePaths.desktopFilePath("hosts")));

        TabItemPojo restored = new DesktopLoader().loadDesktop(DesktopFilePaths.desktopFilePath("hosts")).getWindows()
                .get(0).getTabItemPojos().get(0);
        assertEquals(hosts.getId(), restored.getId());
    }
}
