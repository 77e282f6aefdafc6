/*
 * Feeds HomeParentFacade a list of JVM arguments through a proxied RuntimeMXBean and checks how
 * the home parent folder is read from it.
 */
package com.lannevan.ui.application.jvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.management.RuntimeMXBean;
import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class HomeParentFacadeTest {

    private static HomeParentFacade startedWith(final String... jvmArguments) {
        final List<String> arguments = Arrays.asList(jvmArguments);
        // Each method of the proxy returns the given list, and the argument lookup reads its
        // arguments from that list.
        final RuntimeMXBean runtime = (RuntimeMXBean) Proxy.newProxyInstance(RuntimeMXBean.class.getClassLoader(),
                new Class<?>[] { RuntimeMXBean.class }, (proxy, method, args) -> arguments);
        return new HomeParentFacade(new JvmArgumentFinder(runtime));
    }

    @Test
    public void homeParentFolderComesFromItsJvmArgument() {
        // The .. step is resolved, so /data/logs/../logs/home becomes /data/logs/home made
        // absolute; an argument with another property name gives an empty Optional.
        assertEquals(Paths.get("/data/logs/home").toAbsolutePath(), startedWith("-Xmx1g",
                "-Dlannevan.home.parent=/data/logs/../logs/home").findHomeParentFolder().get());
        assertFalse(startedWith("-Xmx1g", "-Dother=/data").findHomeParentFolder().isPresent());
    }
}
