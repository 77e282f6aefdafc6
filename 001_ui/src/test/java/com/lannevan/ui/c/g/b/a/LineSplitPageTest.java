/*
 * Tests LineSplitPage of the split strategy wizard. It checks how a strategy is built from the
 * binding model's line pattern and entry delimiter location, and how it splits an inline sample
 * through the page's split service. It also checks that an invalid pattern gives
 * NULL_SPLIT_STRATEGY and that performFinish hands the strategy to the changed paths. A rule runs
 * every test inside a default data-binding realm. A class-level setup puts a split service into
 * the ApplicationRegistry.
 */
package com.lannevan.ui.c.g.b.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannevan.core.api.entries.ContentEntry;
import com.lannevan.core.api.entry.visitor.EntrySplitCollector;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.core.api.service.SplitService;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.split.SplitStrategy.EntryDelimiterLocation;
import com.lannevan.core.local.path.LocalPath;
import com.lannevan.core.service.spring.ServiceBeanExporter;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.split.wizard.SplitStrategyWizard;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.springframework.context.support.StaticApplicationContext;

public class LineSplitPageTest {

    /** The wizard's binding model needs a default data-binding realm from its construction on. */
    @Rule
    public final TestRule realm = (base, description) -> new Statement() {
        @Override
        public void evaluate() throws Throwable {
            // The runnable cannot throw checked exceptions, so the test's failure is kept here and
            // rethrown once the realm has ended.
            Throwable[] failure = new Throwable[1];
            // This realm reports every thread as current, so binding code may run on the test
            // thread without a display.
            Realm.runWithDefault(new Realm() {
                @Override
                public boolean isCurrent() {
                    return true;
                }
            }, () -> {
                try {
                    base.evaluate();
                } catch (Throwable t) {
                    failure[0] = t;
                }
            });
            if (failure[0] != null) {
                throw failure[0];
            }
        }
    };

    @BeforeClass
    public static void registerSplitService() {
        StaticApplicationContext context = new StaticApplicationContext();
        // A StaticApplicationContext must be refreshed before use; the registry then serves this
        // one split service to registry lookups.
        context.getBeanFactory().registerSingleton("splitService", ServiceBeanExporter.getBean(SplitService.class));
        context.refresh();
        new ApplicationRegistry().setApplicationContext(context);
    }

    @Test
    public void theLinePatternAndTheDatePatternSplitTheSampleIntoDatedEntries() throws Exception {
        SplitStrategy dated = SplitStrategy.factory().withPattern("yyyy-MM-dd HH:mm:ss").build();
        // The text split below is passed inline, not read from this path.
        LocalPath path = LocalPath.factory().path("/var/log/app.log").file(true).splitStrategy(dated).build();
        SplitStrategyWizard wizard = new SplitStrategyWizard(Collections.singletonList(path));
        // Creates the wizard's pages; getPages is empty until this runs.
        wizard.addPages();
        LineSplitPage page = (LineSplitPage) wizard.getPages()[0];
        // With BEGINNING, each line matching this pattern starts an entry. "2024-03-15 10:00:00
        // first" and "2024-03-15 10:00:05 second" match, while "  continued" does not and joins
        // the first, giving two entries.
        wizard.getBindingModel().setPattern("^\\d{4}-\\d\\d-\\d\\d ");
        wizard.getBindingModel().setEntryDelimiterLocation(EntryDelimiterLocation.BEGINNING);

        SplitStrategy strategy = page.createStrategy();
        EntrySplitCollector collector = new EntrySplitCollector();
        page.splitService.split(Collections.singletonList(new ContentEntry(null,
                "2024-03-15 10:00:00 first\n  continued\n2024-03-15 10:00:05 second\n", 0, 0)), strategy)
                .accept(collector);

        List<SplitEntry> entries = collector.getEntries();
        assertEquals(2, entries.size());
        assertTrue(entries.get(0).getText().contains("continued"));
        // The second entry's date comes from its leading "2024-03-15 10:00:05", read with the date
        // pattern of the path's strategy.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-03-15 10:00:05"), entries.get(1).getDate());

        page.setStrategy(strategy);
        // After finishing, the changed path must carry the strategy the page was given.
        wizard.performFinish();
        assertEquals(strategy, wizard.getChangedPaths().get(0).getStrategy());
    }

    @Test
    public void aPatternWithNoChosenLocationStartsEntriesAtTheBeginning() {
        SplitStrategyWizard wizard = new SplitStrategyWizard(
                Collections.singletonList(LocalPath.factory().path("/var/log/app.log").file(true).build()));
        wizard.addPages();
        // No delimiter location is set before createStrategy.
        wizard.getBindingModel().setPattern("^\\d{4}-");

        SplitStrategy strategy = ((LineSplitPage) wizard.getPages()[0]).createStrategy();
        assertEquals("^\\d{4}-", strategy.getEntryDelimiter());
        assertEquals(EntryDelimiterLocation.BEGINNING, strategy.getEntryDelimiterLocation());
    }

    @Test
    public void anInvalidPatternKeepsTheStrategy() {
        SplitStrategyWizard wizard = new SplitStrategyWizard(
                Collections.singletonList(LocalPath.factory().path("/var/log/app.log").file(true).build()));
        wizard.addPages();
        LineSplitPage page = (LineSplitPage) wizard.getPages()[0];
        // "([" is not a valid regular expression (an unclosed group and class); createStrategy
        // gives the null strategy instead of throwing.
        wizard.getBindingModel().setPattern("([");

        assertEquals(SplitStrategy.NULL_SPLIT_STRATEGY, page.createStrategy());
    }
}
