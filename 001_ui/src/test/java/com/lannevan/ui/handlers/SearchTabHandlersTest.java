/*
 * Checks that cloning a tab model copies its search definition, the text pattern and the selected
 * profile, into a group filter of its own. Editing the clone's pattern must leave the original
 * unchanged.
 */
package com.lannevan.ui.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.lannevan.core.api.data.DataProfile;
import com.lannevan.ui.SearchTabs;
import com.lannevan.ui.functor.filter.TextFilterModel;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * NewSearchTabHandler2 opens the clone of the selected tab's model in the active window; the window part needs a
 * running workbench, the clone is taken here.
 */
public class SearchTabHandlersTest {

    @BeforeClass
    public static void registerDefaults() {
        SearchTabs.registerDefaults();
    }

    @Test
    public void aClonedTabHasTheSameSearchDefinitionOfItsOwn() throws Exception {
        SearchTabs.inRealm(() -> {
            TabItemSearchModel tab = SearchTabs.newTab("orders", "failed");
            DataProfile profile = DataProfile.createNew("logs");
            tab.getProfiles().addProfile(profile);
            tab.getProfiles().setSelectedProfile(profile);

            TabItemSearchModel clone = tab.cloneModel();

            // A separate group filter object is what keeps the later edit of the clone from
            // reaching the original.
            assertNotSame(tab.getGroupFilter(), clone.getGroupFilter());
            assertEquals("failed", pattern(clone));
            assertEquals("logs", clone.getProfiles().getSelectedProfile().getName());
            ((TextFilterModel) clone.getGroupFilter().getFilterModels().get(0)).setPattern("placed");
            assertEquals("failed", pattern(tab));
            // The body handed to SearchTabs.inRealm returns a value, as in FilterModelTest, so
            // this body returns null.
            return null;
        });
    }

    private static String pattern(TabItemSearchModel tab) {
        return ((TextFilterModel) tab.getGroupFilter().getFilterModels().get(0)).getPattern();
    }
}
