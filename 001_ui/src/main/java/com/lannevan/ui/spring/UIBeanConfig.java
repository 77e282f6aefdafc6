/*
 * Builds the UI's Spring context from objects owned by other modules. Each @Bean method looks up
 * its service through the kernel, local, shell or service exporter and registers the result in
 * this context. The component scan over com.lannevan.ui picks up UIBeanExporter, which is how
 * SpringExtensionFactory later reaches these beans by id. The result service is the one bean not
 * taken from an exporter: it comes from a static field that setResultService must fill before the
 * context calls resultService.
 */
package com.lannevan.ui.spring;

import com.lannevan.core.api.annotation.ServiceMarker;
import com.lannevan.core.api.service.DetectService;
import com.lannevan.core.api.service.DiscoverService;
import com.lannevan.core.api.fetch.FetchService;
import com.lannevan.core.api.service.PathService;
import com.lannevan.core.api.service.SearchService;
import com.lannevan.core.api.service.SplitService;
import com.lannevan.core.api.service.TailService;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.api.service.AutofindService;
import com.lannevan.core.api.progress.ProgressService;
import com.lannevan.core.kernel.spring.KernelBeanExporter;
import com.lannevan.core.kernel.spring.annotation.DataServiceBean;
import com.lannevan.core.kernel.spring.annotation.DataServiceKind;
import com.lannevan.core.kernel.load.HostLoadManager;
import com.lannevan.core.local.spring.LocalBeanExporter;
import com.lannevan.core.service.spring.ServiceBeanExporter;
import com.lannevan.core.shell.session.ShellFactory;
import com.lannevan.core.shell.spring.ShellBeanExporter;
import com.lannevan.core.shell.factory.annotation.ShellResourceFactoryBean;
import com.lannevan.core.shell.factory.annotation.ShellResourceKind;
import com.lannevan.ui.functor.view.result.container.ResultService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@ServiceMarker
@Configuration
@ComponentScan(basePackages = { "com.lannevan.ui" })
public class UIBeanConfig {

    // This field is static so it can be set before Spring instantiates this class. It is read only
    // when the singleton resultService bean is built, so a later setResultService call does not
    // change a bean that already exists.
    private static ResultService resultServiceRef;

    // SpringExtensionFactory reads this field on each extension initialization and only tests
    // whether it is zero.
    public static int flag;

    // -- static methods

    /*
     * Update resultService @Bean to reflect the given resultService.
     */
    public static void setResultService(ResultService resultService) {
        resultServiceRef = resultService;
    }

    @Bean
    public HostLoadManager hostLoadManager() {
        // Exposes a field of the kernel exporter's single instance rather than looking a bean up
        // by type.
        return KernelBeanExporter.getInstance().hostLoadManager;
    }

    // -- data service objects

    @Bean
    @DataServiceBean(kind = DataServiceKind.LOCAL)
    public DataService localDataService() {
        // There are two beans of type DataService, so a lookup by type alone is ambiguous. They
        // differ by method name and by their DataServiceBean kind.
        return (DataService) LocalBeanExporter.getBean(DataService.class);
    }

    @Bean
    @DataServiceBean(kind = DataServiceKind.SHELL)
    public DataService shellDataService() {
        return ShellBeanExporter.getInstance().getDataService();
    }

    @Bean
    @ShellResourceFactoryBean(kind = ShellResourceKind.LOAD_AWARE_DETECTING)
    public ShellFactory shellResourceFactory() {
    	// Like shellDataService, this comes from the shell exporter's instance accessor rather
    	// than from a type lookup.
    	return ShellBeanExporter.getInstance().getShellResourceFactory();
    }

    // UI Service Beans

    @Bean
    public SearchService searchService() {
        // This bean and the ones after it are fetched by interface type from ServiceBeanExporter.
        // Each is registered under its method name, so the PathService bean's id is
        // "evaluatePathService", not "pathService".
        return (SearchService) ServiceBeanExporter.getBean(SearchService.class);
    }

    @Bean
    public TailService tailService() {
        return (TailService) ServiceBeanExporter.getBean(TailService.class);
    }

    @Bean
    public DetectService detectService() {
        return (DetectService) ServiceBeanExporter.getBean(DetectService.class);
    }

    @Bean
    public FetchService fetchService() {
        return (FetchService) ServiceBeanExporter.getBean(FetchService.class);
    }

    @Bean
    public DiscoverService discoverService() {
        return (DiscoverService) ServiceBeanExporter.getBean(DiscoverService.class);
    }

    @Bean
    public PathService evaluatePathService() {
        return (PathService) ServiceBeanExporter.getBean(PathService.class);
    }

    @Bean
    public SplitService splitService() {
        return (SplitService) ServiceBeanExporter.getBean(SplitService.class);
    }

    @Bean
    public AutofindService autofindService() {
        return (AutofindService) ServiceBeanExporter.getBean(AutofindService.class);
    }

    @Bean
    public ProgressService progressService() {
        return (ProgressService) ServiceBeanExporter.getBean(ProgressService.class);
    }

    @Bean
    public ResultService resultService() {
        // Returns whatever setResultService last stored, or null if it was never called before the
        // context was built.
        return resultServiceRef;
    }
}
