/*
 * Checks that a text filter model with a pattern and its clone count as one element of a hash set,
 * so the clone's equals and hashCode agree with the original's.
 */
package com.lannevan.ui.functor.filter;

import static org.junit.Assert.assertEquals;

import com.lannevan.ui.SearchTabs;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class FilterModelTest {

    @Test
    public void aFilterAndItsCloneAreOneFilterInAHashSet() throws Exception {
        int size = SearchTabs.inRealm(() -> {
            TextFilterModel filter = new TextFilterModel();
            filter.setPattern("failed");
            return new HashSet<FilterModel>(Arrays.asList(filter, filter.cloneModel())).size();
        });

        assertEquals(1, size);
    }
}
