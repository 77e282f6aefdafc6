/*
 * Test helpers for search-tab code. registerDefaults hands ApplicationRegistry a Spring context
 * whose preference and configuration controllers are proxies that answer from their return types.
 * newTab builds a tab in whatever realm is the default, and inRealm makes the display's realm the
 * default while a body runs.
 */
package com.lannevan.ui;

import com.lannevan.core.api.preferences.UserPreferencesModel;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.functor.filter.TextFilterModel;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.k.a.UserPreferencesController;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.swt.widgets.Display;
import org.springframework.context.support.GenericApplicationContext;

/** Search tabs for tests: default preferences, no configured profiles, the display's realm. */
public final class SearchTabs {

    /**
     * Work for inRealm: it may return a value and throw checked exceptions, which a Runnable
     * cannot.
     */
    public interface Body<T> {
        T run() throws Exception;
    }

    private SearchTabs() {
    }

    public static void registerDefaults() {
        UserPreferencesModel preferences = new UserPreferencesModel();
        GenericApplicationContext context = new GenericApplicationContext();
        // Both controllers answer from the same preferences model, so a change made through one
        // shows through the other; refresh follows the registrations so the context can hand out
        // the beans.
        context.registerBean(UserPreferencesController.class, () -> defaults(UserPreferencesController.class, preferences));
        context.registerBean(ConfigurationController.class, () -> defaults(ConfigurationController.class, preferences));
        context.refresh();
        new ApplicationRegistry().setApplicationContext(context);
    }

    private static <T> T defaults(Class<T> type, UserPreferencesModel preferences) {
        // Each method of the proxy answers by return type: the shared preferences model, an empty
        // set or list, false for boolean, and null for anything else.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            Class<?> result = method.getReturnType();
            return result == UserPreferencesModel.class ? preferences
                    : result == Set.class ? Collections.emptySet()
                    : result == List.class ? Collections.emptyList()
                    : result == boolean.class ? Boolean.FALSE : null;
        }));
    }

    /** A tab named {@code name} whose text filter looks for {@code pattern}, searched once (it has a snapshot). */
    public static TabItemSearchModel newTab(String name, String pattern) {
        // The realm comes from Realm.getDefault(), which inRealm sets to the display's realm while
        // its body runs.
        TabItemSearchModel tab = new TabItemSearchModel(Realm.getDefault());
        tab.setName(name);
        ((TextFilterModel) tab.getGroupFilter().getFilterModels().get(0)).setPattern(pattern);
        tab.saveSnapshot();
        return tab;
    }

    public static <T> T inRealm(Body<T> body) throws Exception {
        // One-element arrays carry the result and the exception out of the lambda, which can only
        // capture effectively final locals.
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        // runWithDefault runs the body on the calling thread and restores the previous default
        // realm afterwards.
        Realm.runWithDefault(DisplayRealm.getRealm(Display.getDefault()), () -> {
            try {
                result[0] = body.run();
            } catch (Exception e) {
                // Checked exceptions cannot leave a Runnable, so they are held here and rethrown
                // after the realm is restored; errors propagate directly.
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        // Unchecked cast: a value that does not match T only fails where the caller uses it.
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }
}
