package com.gartenex.android.core.service;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.util.Modules;

public class ServiceContext {

    /**
     * Single process-wide holder; every static method delegates to it, and its methods synchronize
     * on this one object.
     */
    private static final Context CONTEXT = new Context();

    /**
     * Init the context with a service configuration
     * 
     * @param serviceConfigurations
     *            the services configuration, must be not null
     */
    public static void init(ServiceConfiguration... serviceConfigurations) {
        // Resets first so a repeated init replaces the earlier injector instead of hitting
        // Context's "already initialized" check.
        reset();
        CONTEXT.init(serviceConfigurations);
    }

    /**
     * Get an instance of the specific service
     * 
     * @param serviceClass
     *            the service class
     * @return the service instance
     */
    public static <T> T getService(Class<T> serviceClass) {
        return CONTEXT.getService(serviceClass);
    }

    /**
     * Inject the members of the given object annotated with Inject
     * 
     * @param testObject
     *            the object to inject
     */
    public static void inject(Object testObject) {
        CONTEXT.inject(testObject);
    }

    /**
     * Release service context resources
     */
    public static void reset() {
        CONTEXT.release();
    }

    private static final class Context {
        private Injector mServiceInjector;

        public synchronized void init(ServiceConfiguration... serviceConfigurations) {
            if (serviceConfigurations == null || serviceConfigurations.length == 0) {
                throw new IllegalArgumentException("configuration parameters are mandatory and can't be empty");
            }

            if (mServiceInjector != null) {
                throw new IllegalStateException("context has been already initialized");
            }

            // Later configurations override earlier ones. With [A, B, C] the module is
            // override(override(A).with(B)).with(C), so C's bindings win.
            Module moduleWithOverrides = serviceConfigurations[0];

            if (serviceConfigurations.length > 1) {
                for (int i = 1; i < serviceConfigurations.length; i++) {
                    moduleWithOverrides = Modules.override(moduleWithOverrides).with(serviceConfigurations[i]);
                }
            }

            mServiceInjector = Guice.createInjector(moduleWithOverrides);
        }

        public synchronized <T> T getService(Class<T> serviceClass) {
            if (mServiceInjector == null) {
                // Before init this returns null rather than throwing; callers must check.
                return null;
            }

            return mServiceInjector.getInstance(serviceClass);
        }

        public synchronized void inject(Object testObject) {
            if (mServiceInjector == null) {
                // Before init this silently does nothing, and the object's injected fields stay
                // unset.
                return;
            }

            mServiceInjector.injectMembers(testObject);
        }

        public synchronized void release() {
            // Only drops the injector reference; instances already handed out stay in use.
            mServiceInjector = null;
        }
    }
}
