/*
 * Wires AutofindStrategiesControllerImpl into a small Spring context with the real autofind
 * service and proxied preferences. It writes a three-line log and runs autofind on it with no
 * split strategy set. It waits for the callback's onComplete, then checks the date format and the
 * entry splitting of the first proposed strategy.
 */
package com.lannevan.ui.c.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannevan.core.api.async.callback.ApiCallback;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.preferences.UserPreferencesModel;
import com.lannevan.core.api.service.AutofindService;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.kernel.task.CancellationToken;
import com.lannevan.core.local.path.LocalPath;
import com.lannevan.core.service.spring.ServiceBeanExporter;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.k.a.UserPreferencesController;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class AutofindStrategiesControllerImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void autofindProposesAStrategyForALocalLog() throws Exception {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.registerBean(AutofindService.class, () -> ServiceBeanExporter.getBean(AutofindService.class));
        // Only getPreferences answers, with a fresh default model on each call; every other method
        // returns null.
        context.registerBean(UserPreferencesController.class, () -> (UserPreferencesController) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { UserPreferencesController.class },
                (proxy, method, args) -> method.getName().equals("getPreferences") ? new UserPreferencesModel() : null));
        context.registerBean(AutofindStrategiesControllerImpl.class);
        context.refresh();
        // The context is handed to ApplicationRegistry before autofind runs.
        new ApplicationRegistry().setApplicationContext(context);
        File log = folder.newFile("app.log");
        // Two timestamped lines and one tab-indented stack-trace line, which belongs to the second
        // entry.
        Files.write(log.toPath(), ("2024-03-15 10:00:00,125 INFO started\n2024-03-15 10:00:01,007 ERROR failed\n"
                + "\tat Shop.place(Shop.java:10)\n").getBytes(StandardCharsets.UTF_8));
        // With the null split strategy set, any strategy that comes back was proposed by autofind.
        DataPath path = LocalPath.factory().path(log.getPath()).file(true).splitStrategy(SplitStrategy.NULL_SPLIT_STRATEGY)
                .build();
        // Callbacks may arrive from another thread, so results go into a CopyOnWriteArrayList and
        // completion counts down a latch.
        List<DataPath> found = new CopyOnWriteArrayList<>();
        CountDownLatch completed = new CountDownLatch(1);

        context.getBean(AutofindStrategiesController.class).runAutofind(Collections.singletonList(path),
                new ApiCallback<DataPath>(new CancellationToken()) {
                    @Override
                    public void onResult(DataPath result) {
                        found.add(result);
                    }

                    @Override
                    public void onComplete() {
                        completed.countDown();
                    }
                });

        // Fails instead of hanging if onComplete does not arrive within ten seconds.
        assertTrue(completed.await(10, TimeUnit.SECONDS));
        SplitStrategy proposed = found.get(0).getStrategy();
        assertEquals("yyyy-MM-dd HH:mm:ss,SSS", proposed.getDateFormat());
        // The sample has three lines, but the tab-indented line joins the entry before it, so the
        // strategy yields two entries.
        assertEquals(2, proposed.splitEntries("2024-03-15 10:00:00,125 INFO a\n2024-03-15 10:00:01,007 ERROR b\n\tat X\n")
                .size());
        context.close();
    }
}
