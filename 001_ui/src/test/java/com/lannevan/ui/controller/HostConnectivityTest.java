package com.lannevan.ui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannevan.core.api.async.callback.ApiCallback;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.detection.DetectionResult;
import com.lannevan.core.api.service.DetectService;
import com.lannevan.core.api.service.DiscoverService;
import com.lannevan.core.kernel.task.CancellationToken;
import com.lannevan.core.service.spring.ServiceBeanExporter;
import com.lannevan.core.shell.config.SudoApproach;
import com.lannevan.core.shell.path.ShellPath;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.c.d.c.ShellHostFormModel;
import com.lannevan.ui.shell.host.form.model.ShellHostFormIdentityChangeModelFacade;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** Against the SSH server named by the LANNEVAN_TEST_SSH_* variables (see .ci/sshd.sh); skipped without them. */
public class HostConnectivityTest {

    private static final String HOST = System.getenv("LANNEVAN_TEST_SSH_HOST");
    private static final String USER = System.getenv("LANNEVAN_TEST_SSH_USER");

    private static AnnotationConfigApplicationContext context;

    @BeforeClass
    public static void createContext() {
        Assume.assumeNotNull(HOST, System.getenv("LANNEVAN_TEST_SSH_PORT"));
        context = new AnnotationConfigApplicationContext();
        context.registerBean(DetectService.class, () -> ServiceBeanExporter.getBean(DetectService.class));
        context.registerBean(DiscoverService.class, () -> ServiceBeanExporter.getBean(DiscoverService.class));
        context.register(DiscoveryHandler.class, ApplicationRegistry.class);
        context.refresh();
    }

    @AfterClass
    public static void closeContext() {
        if (context != null) {
            context.close();
        }
    }

    /** The host as entered in the form: password login, then su to the same user with the login password. */
    private static ShellHostFormModel form(String password) {
        ShellHostFormModel form = new ShellHostFormModel();
        form.setHostName(HOST);
        form.setPort(Integer.parseInt(System.getenv("LANNEVAN_TEST_SSH_PORT")));
        form.setUsername(USER);
        form.setPassword(password);
        ShellHostFormIdentityChangeModelFacade identity = new ShellHostFormIdentityChangeModelFacade(form);
        identity.setSudoApproach(SudoApproach.SU);
        identity.setIdentityChangeUsername(USER);
        identity.setIsPasswordRequired(true);
        return form;
    }

    private static DetectionResult testConnectivity(ShellHostFormModel form) throws Exception {
        CompletableFuture<DetectionResult> outcome = new CompletableFuture<>();
        DetectionRunner.startDetection(form.getDataSource(), new ApiCallback<DetectionResult>(new CancellationToken()) {
            private DetectionResult result;

            @Override
            public void onResult(DetectionResult result) {
                this.result = result;
            }

            @Override
            public void onComplete() {
                outcome.complete(result);
            }

            @Override
            public void onError(Exception error) {
                outcome.completeExceptionally(error);
            }
        });
        return outcome.get(60, TimeUnit.SECONDS);
    }

    @Test
    public void testConnectivitySucceedsWithTheLoginAndFailsWithAWrongPassword() throws Exception {
        DetectionResult result = testConnectivity(form(System.getenv("LANNEVAN_TEST_SSH_PASSWORD")));
        assertTrue(result.isSuccess());
        assertTrue(result.getMessages().toString(), result.getMessages().contains("Commands run as: " + USER));

        try {
            testConnectivity(form("wrong-password"));
            throw new AssertionError("a wrong password must fail");
        } catch (ExecutionException e) {
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().startsWith("Authentication failed for " + USER));
        }
    }

    @Test
    public void theRemoteFileSelectorListsAHostsDirectory() throws Exception {
        Path directory = Files.createTempDirectory("remote-selector");
        Files.setPosixFilePermissions(directory, PosixFilePermissions.fromString("rwxr-xr-x"));
        Files.createFile(directory.resolve("app.log"));
        Files.createDirectory(directory.resolve("archive"));
        try {
            ShellPath start = ShellPath.factory().withPath(directory.toString())
                .withDataSource(form(System.getenv("LANNEVAN_TEST_SSH_PASSWORD")).getDataSource()).build();

            QueryResult listing = ApplicationRegistry.getBean(DiscoveryHandler.class).discover(start,
                new CancellationToken());

            assertEquals(null, listing.getErrorMessage());
            assertEquals(directory.toString(), listing.getDataSource().getPath());
            assertEquals("[" + directory + "/app.log, " + directory + "/archive]", listing.getDataSources().stream()
                .map(DataPath::getPath).sorted().collect(Collectors.toList()).toString());
        } finally {
            Files.delete(directory.resolve("app.log"));
            Files.delete(directory.resolve("archive"));
            Files.delete(directory);
        }
    }
}
