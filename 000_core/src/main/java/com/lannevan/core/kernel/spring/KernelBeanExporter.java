package com.lannevan.core.kernel.spring;

import com.lannevan.core.kernel.load.HostLoadManager;

/** Gives the kernel beans of the core context to the UI. */
public final class KernelBeanExporter {

    private static KernelBeanExporter instance;

    public final HostLoadManager hostLoadManager;

    private KernelBeanExporter() {
        hostLoadManager = CoreContext.getBean(HostLoadManager.class);
    }

    public static synchronized KernelBeanExporter getInstance() {
        if (instance == null) {
            instance = new KernelBeanExporter();
        }
        return instance;
    }
}
