/*
 * Tests the table's context-menu actions on two split entries from one local file, `placed` and
 * `paid`, which are 90 seconds apart and carry different loggers. A Spring context is started once
 * for the class from the proxy-backed `Beans` plus `ApplicationRegistry`, and closed after the
 * last test. Each test runs its body inside `Realm.runWithDefault` on the display realm, so that
 * models built inside the lambda get a default realm. The tests check three things: which context
 * searches the selection enables and what the logger search filter matches, that one selected
 * entry adds a value filter with its text, and that the "between" time-frame action spans the
 * selected dates.
 */
package com.lannevan.ui.table.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannevan.core.api.cache.CacheEntry;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.data.DataUnit;
import com.lannevan.core.api.filter.GroupingFilter;
import com.lannevan.core.api.preferences.UserPreferencesModel;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.local.path.LocalPath;
import com.lannevan.core.local.source.LocalDataSource;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.functor.filter.FilterModel;
import com.lannevan.ui.functor.filter.TimeFrameFilterModel;
import com.lannevan.ui.functor.search.filter.ValueFilterModel;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.k.a.UserPreferencesController;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.swt.widgets.Display;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/** The actions of the table's context menu act on the selected entries. */
public class TableMenuActionsTest {

    /**
     * Shared by every test in the class; it is created in `startContext` and closed in
     * `closeContext`.
     */
    private static AnnotationConfigApplicationContext context;

    private final Display display = Display.getDefault();

    /**
     * The earlier entry, at the base time plus 0 seconds; the time-frame test expects its date as
     * the start of the frame.
     */
    private final SplitEntry placed = entry(1, "shop.Orders", "order 1 placed", 0);

    /**
     * The later entry, 90 seconds after `placed`, with another logger; its date is expected as the
     * end of the frame, so it has to stay the later of the two.
     */
    private final SplitEntry paid = entry(2, "shop.Billing", "order 1 paid", 90);

    /**
     * Supplies the two controllers the menus look up, each as an interface proxy with default
     * answers instead of a real implementation.
     */
    @Configuration
    static class Beans {

        @Bean
        UserPreferencesController preferences() {
            return defaults(UserPreferencesController.class);
        }

        @Bean
        ConfigurationController configuration() {
            return defaults(ConfigurationController.class);
        }
    }

    /**
     * Proxy.newProxyInstance only accepts interfaces, so `type` must be one. Every call is
     * answered from its return type alone: the one shared preferences model, an empty set or list,
     * false for boolean, and null for everything else. A method returning another primitive, such
     * as int, would get null back and throw NullPointerException when it is unboxed.
     */
    private static <T> T defaults(Class<T> type) {
        // One model per proxy, returned by every call, so settings written through one getter call
        // are seen by later calls.
        UserPreferencesModel preferences = new UserPreferencesModel();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            Class<?> result = method.getReturnType();
            return result == UserPreferencesModel.class ? preferences
                    : result == Set.class ? Collections.emptySet()
                    : result == List.class ? Collections.emptyList()
                    : result == boolean.class ? Boolean.FALSE : null;
        }));
    }

    @BeforeClass
    public static void startContext() {
        // `ApplicationRegistry` is registered next to `Beans`, so it is created inside this
        // context together with the two proxy controllers.
        context = new AnnotationConfigApplicationContext(Beans.class, ApplicationRegistry.class);
    }

    @AfterClass
    public static void closeContext() {
        context.close();
    }

    @Test
    public void contextSearchOffersTheSearchesOfTheSelectionAndFiltersOnItsValues() {
        Realm.runWithDefault(DisplayRealm.getRealm(display), () -> {
            // A fresh tab search model per test, so no state carries over from other tests.
            ContextSearchMenu menu = new ContextSearchMenu("", new TabItemSearchModel(), new PassThroughTransformer());
            // Passing both entries sets each search action's enabled state from the selection as a
            // whole.
            menu.updateItems(new ResultEntry[] { placed, paid });

            // Looked up by the enum's text, so a change to `toString` or to the action labels
            // breaks this lookup.
            IAction logger = action(menu, ContextSearchType.LOGGER.toString());
            assertTrue(logger.isEnabled());
            // The `entry` helper sets no log level, so the level search has nothing to search for.
            assertFalse("the entries have no level", action(menu, ContextSearchType.LEVEL.toString()).isEnabled());

            // The action text is mapped back to its search type, which builds the filter for the
            // same two entries; the test converts it to a plain filter to match text lines against
            // it.
            GroupingFilter filter = ContextSearchType.fromString(logger.getText()).get()
                    .createFilter(new ResultEntry[] { placed, paid }).get().toPojo();
            // Called before `matches`; the test keeps that order.
            filter.initialize();
            // The line carries logger shop.Billing but the message "order 2 paid", which neither
            // entry has, so a match shows that the filter keys on the selected loggers. shop.Stock
            // is neither logger and is rejected.
            assertTrue(filter.matches("10:00 shop.Billing order 2 paid", null));
            assertFalse(filter.matches("10:00 shop.Stock item counted", null));
        });
    }

    @Test
    public void searchFilterAddsAFilterOnTheSelectedMessageToTheSearch() {
        Realm.runWithDefault(DisplayRealm.getRealm(display), () -> {
            TabItemSearchModel tab = new TabItemSearchModel();
            SearchFilterAction action = new SearchFilterAction(tab);

            // With two entries the action stays disabled; the test then narrows the selection to
            // one entry before calling `run`.
            action.setEntries(new ResultEntry[] { placed, paid });
            assertFalse(action.isEnabled());
            action.setEntries(new ResultEntry[] { paid });
            action.run();

            // Only value filters are counted, so any other filters on the tab do not change the
            // count.
            List<FilterModel> added = tab.getFilterListModel().getFilters().stream()
                    .filter(f -> f instanceof ValueFilterModel).collect(Collectors.toList());
            assertEquals(1, added.size());
            // The pattern is the selected entry's whole text, unchanged.
            assertEquals("order 1 paid", ((ValueFilterModel) added.get(0)).toPojo().getPattern());
        });
    }

    @Test
    public void timeFrameFilterAddsTheSpanOfTheSelectionToTheSearch() {
        Realm.runWithDefault(DisplayRealm.getRealm(display), () -> {
            TabItemSearchModel tab = new TabItemSearchModel();
            // Before the menu is built, the tab gets a selected profile whose one path splits on a
            // date pattern, and its result is marked complete.
            DataProfile profile = DataProfile.createNew("logs");
            profile.addDataPath(LocalPath.factory().path("/logs/shop.log")
                    .splitStrategy(SplitStrategy.factory().withPattern("yyyy-MM-dd HH:mm:ss").build()).build());
            tab.getProfiles().addProfile(profile);
            tab.getProfiles().setSelectedProfile(profile);
            tab.getResultState().setComplete(true);
            TimeFrameFilterMenu menu = new TimeFrameFilterMenu(tab);

            menu.updateItems(new ResultEntry[] { placed, paid });
            // Items are taken by position: index 2 is the "between" action and index 0 is expected
            // to be disabled for this selection. Reordering the menu breaks these lookups.
            IAction between = ((ActionContributionItem) menu.getItems()[2]).getAction();
            assertTrue(between.isEnabled());
            assertFalse(((ActionContributionItem) menu.getItems()[0]).getAction().isEnabled());
            between.run();

            TimeFrameFilterModel frame = (TimeFrameFilterModel) tab.getFilterManager().getFilters().stream()
                    .filter(f -> f instanceof TimeFrameFilterModel).findFirst().get();
            // From is `placed` (+0 s) and to is `paid` (+90 s), so the frame runs from the first
            // selected entry to the last.
            assertEquals(placed.getDate(), frame.getFromDate());
            assertEquals(paid.getDate(), frame.getToDate());
        });
    }

    /**
     * A linear search by exact text. Every item is cast to `ActionContributionItem`, so a
     * separator or submenu in the menu would throw ClassCastException. A missing text fails with
     * an AssertionError naming that text.
     */
    private static IAction action(MenuManager menu, String text) {
        for (Object item : menu.getItems()) {
            IAction action = ((ActionContributionItem) item).getAction();
            if (action.getText().equals(text)) {
                return action;
            }
        }
        throw new AssertionError(text);
    }

    /**
     * Each entry gets its own cache entry over a 100-byte unit of /logs/shop.log with no path. The
     * date is the base time plus `second` × 1000 ms, computed in long: second 90 gives base +
     * 90,000 ms.
     */
    private static SplitEntry entry(long id, String logger, String text, int second) {
        CacheEntry source = new CacheEntry(new DataUnit(100, "/logs/shop.log", LocalDataSource.getInstance(), null));
        return SplitEntry.builder(id, logger, source).text(text).date(new Date(1_710_496_800_000L + second * 1000L)).build();
    }
}
