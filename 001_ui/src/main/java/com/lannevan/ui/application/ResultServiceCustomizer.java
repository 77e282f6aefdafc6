/*
 * A service-tracker callback that passes the ResultService found in OSGi into UIBeanConfig and
 * clears it when that service goes. The tracked reference and service are static, shared by all
 * instances and guarded by the class lock, so reset can release them from outside the tracker.
 */
package com.lannevan.ui.application;

import com.lannevan.ui.functor.view.result.container.ResultService;
import com.lannevan.ui.spring.UIBeanConfig;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Hands a {@link ResultService} registered in OSGi to the UI's Spring configuration, and takes it back when it goes.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ResultServiceCustomizer implements ServiceTrackerCustomizer {

    // Both are null when no service is tracked; they are set and cleared together.
    private static ServiceReference trackedReference;
    private static ResultService trackedService;

    private final BundleContext context;

    public ResultServiceCustomizer(final BundleContext context) {
        this.context = context;
    }

    /** Releases the tracked service, if any; a result service set directly on UIBeanConfig is left alone. */
    public static synchronized void reset(final BundleContext context) {
        if (trackedService != null) {
            UIBeanConfig.setResultService(null);
            // Balances the getService done in addingService for this reference.
            context.ungetService(trackedReference);
        }
        trackedReference = null;
        trackedService = null;
    }

    @Override
    public Object addingService(final ServiceReference reference) {
        // Fetched before the lock is taken. The newest added service replaces any earlier one in
        // UIBeanConfig.
        final ResultService service = (ResultService) context.getService(reference);
        synchronized (ResultServiceCustomizer.class) {
            trackedReference = reference;
            trackedService = service;
            UIBeanConfig.setResultService(service);
        }
        return service;
    }

    @Override
    public void modifiedService(final ServiceReference reference, final Object service) {
    }

    @Override
    public void removedService(final ServiceReference reference, final Object service) {
        synchronized (ResultServiceCustomizer.class) {
            // Only the service currently handed to UIBeanConfig clears it, so an older service
            // leaving does not remove a newer one.
            if (service == trackedService) {
                UIBeanConfig.setResultService(null);
                trackedReference = null;
                trackedService = null;
            }
        }
        // Released on every removal, matching the getService in addingService.
        context.ungetService(reference);
    }
}
