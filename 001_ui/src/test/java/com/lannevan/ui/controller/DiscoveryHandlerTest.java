/*
 * Tests DiscoveryHandler on local folders. A listing of a temporary folder should give the folder
 * itself as the data source, and its two files and one subfolder as children, with the subfolder
 * marked as a directory. A folder that does not exist should give an error message and no data
 * source.
 */
package com.lannevan.ui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.service.DiscoverService;
import com.lannevan.core.kernel.task.CancellationToken;
import com.lannevan.core.local.source.LocalDataSource;
import com.lannevan.core.service.spring.ServiceBeanExporter;
import com.lannevan.ui.labels.FileSystemPaths;

import java.io.File;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiscoveryHandlerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theFileManagerListsAFolder() throws Exception {
        folder.newFile("b.log");
        folder.newFile("a.log");
        folder.newFolder("archive");
        DiscoveryHandler handler = new DiscoveryHandler();
        // The discover service is set directly from ServiceBeanExporter, with no Spring context.
        handler.setDiscoverService(ServiceBeanExporter.getBean(DiscoverService.class));

        QueryResult result = handler.discover(
                FileSystemPaths.create(LocalDataSource.getInstance(), folder.getRoot().getPath()), new CancellationToken());

        assertFalse(result.hasErrorMessage());
        assertEquals(folder.getRoot().getPath(), result.getDataSource().getPath());
        // Names are sorted before joining, so the order of the listing does not matter.
        assertEquals("a.log, archive, b.log", result.getDataSources().stream()
                .map(path -> new File(path.getPath()).getName()).sorted().collect(Collectors.joining(", ")));
        // get() throws if no child path ends with "archive".
        DataPath archive = result.getDataSources().stream().filter(path -> path.getPath().endsWith("archive"))
                .findFirst().get();
        assertTrue(archive.isDirectory());
    }

    @Test
    public void aMissingFolderGivesAnErrorMessage() {
        DiscoveryHandler handler = new DiscoveryHandler();
        handler.setDiscoverService(ServiceBeanExporter.getBean(DiscoverService.class));

        QueryResult result = handler.discover(FileSystemPaths.create(LocalDataSource.getInstance(),
                new File(folder.getRoot(), "missing").getPath()), new CancellationToken());

        assertTrue(result.hasErrorMessage());
        assertFalse(result.hasDataSource());
    }
}
