/*
 * Guice module that binds the core service interfaces to their implementations and calls init on
 * each Initializable instance Guice builds, once its injection is done. configure registers the
 * type listener first and then adds the bindings. getErrorReportService assembles the error
 * service from two handlers. Every server and key getter throws, so a subclass must override each
 * one its code calls. The Context given to the constructor is bound as the app-wide Context
 * instance.
 */
package com.gartenex.android.core.service;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpStack;
import com.gartenex.android.core.db.MetaData;
import com.gartenex.android.core.engine.IPsyEngine;
import com.gartenex.android.core.engine.PsyEngine;
import com.gartenex.android.core.error.ErrorReportService;
import com.gartenex.android.core.error.impl.BugsenseErrorHandlerImpl;
import com.gartenex.android.core.error.impl.ErrorReportServiceImpl;
import com.gartenex.android.core.error.impl.VisualErrorHandlerImpl;
import com.gartenex.android.core.injection.Initializable;
import com.gartenex.android.core.managers.backend.network.OkHttpStack;
import com.gartenex.android.core.managers.backend.network.RequestQueueProvider;
import com.gartenex.android.core.managers.backend.network.SessionRecordTaskQueueProvider;
import com.gartenex.android.core.managers.sessiondata.SessionRecordTaskQueue;
import com.gartenex.android.core.managers.tracking.CompositeTracker;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.service.backend.SessionService;
import com.gartenex.android.core.service.impl.DataStorageServiceImpl;
import com.gartenex.android.core.service.impl.PreferenceServiceImpl;
import com.gartenex.android.core.service.impl.SessionServiceImpl;
import com.gartenex.android.core.service.impl.TutorialServiceImpl;
import com.gartenex.android.core.service.impl.WebMessageServiceImpl;
import com.gartenex.android.core.util.Log;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.matcher.AbstractMatcher;
import com.google.inject.spi.InjectionListener;
import com.google.inject.spi.TypeEncounter;
import com.google.inject.spi.TypeListener;

import java.util.List;

public class DefaultServiceConfiguration extends ServiceConfiguration {

    /**
     * Guice calls afterInjection only after it has filled the instance's fields and methods, so
     * init can use injected members.
     */
    private final InjectionListener<Initializable> mInjectionListener = new InjectionListener<Initializable>() {
        @Override public void afterInjection(Initializable initializable) {
            initializable.init();
        }
    };

    /**
     * Registers the injection listener for each type that the matcher in configure lets through.
     */
    private final TypeListener mInitializableListener = new TypeListener() {
        @Override public <I> void hear(TypeLiteral<I> literal, TypeEncounter<I> encounter) {
            // Checked again here so the raw cast to InjectionListener is only applied to
            // Initializable types. The encounter is typed by I, not Initializable, which is why
            // the cast is needed.
            if (Initializable.class.isAssignableFrom(literal.getRawType())) {
                encounter.register((InjectionListener) mInjectionListener);
            }
        }
    };

    public DefaultServiceConfiguration(Context context) {
        super(context);
    }

    @Override
    protected void configure() {
        Log.d("DefaultServiceConfiguration: configuring");
        // Applies only to instances Guice constructs itself. Objects created with new inside a
        // provides method, as in getErrorReportService, are not heard and get no init call.
        bindListener(new AbstractMatcher<TypeLiteral<?>>() {
            @Override public boolean matches(TypeLiteral<?> literal) {
                return Initializable.class.isAssignableFrom(literal.getRawType());
            }
        }, mInitializableListener);

        // Any class that asks for android.content.Context gets the same instance passed to the
        // constructor.
        bind(android.content.Context.class).toInstance(mContext);
        bind(SessionService.class).to(SessionServiceImpl.class);
        bind(PreferenceService.class).to(PreferenceServiceImpl.class);
        bind(DataStorageService.class).to(DataStorageServiceImpl.class);
        bind(WebMessageService.class).to(WebMessageServiceImpl.class);
        // A TypeLiteral keeps the generic List<MetaData> type that a Class literal would erase.
        // The binding is unscoped, so each injection gets a fresh list from
        // DataBaseMetaProvider.get.
        bind(new TypeLiteral<List<MetaData>>() {}).toProvider(DataBaseMetaProvider.class);
        bind(TutorialService.class).to(TutorialServiceImpl.class);
        // No scope is set on the request queue binding, so Guice asks the provider on every
        // injection. The task queue is one for the app: the store adds to the same queue over its
        // file that the upload service drains.
        bind(RequestQueue.class).toProvider(RequestQueueProvider.class);
        bind(SessionRecordTaskQueue.class).toProvider(SessionRecordTaskQueueProvider.class).in(Singleton.class);
        // These three bindings carry no scope here, so each injection builds a new instance unless
        // the implementation class declares a scope annotation.
        bind(HttpStack.class).to(OkHttpStack.class);
        bind(IPsyEngine.class).to(PsyEngine.class);
        bind(ITracker.class).to(CompositeTracker.class);
    }

    /**
     * No scope is set on this provides method, so Guice calls it on every injection of
     * ErrorReportService. Each caller therefore gets its own instance, with the crash handler
     * added first and the visual handler second.
     */
    @Provides
    protected ErrorReportService getErrorReportService() {
        BugsenseErrorHandlerImpl crashHandler = new BugsenseErrorHandlerImpl();
        VisualErrorHandlerImpl errorHandler = new VisualErrorHandlerImpl();

        ErrorReportServiceImpl errorReportService = new ErrorReportServiceImpl();
        errorReportService.addHandler(crashHandler);
        errorReportService.addHandler(errorHandler);
        return errorReportService;
    }

    /**
     * This getter and the ones below all throw UnsupportedOperationException. Calling one that a
     * subclass has not overridden fails at runtime rather than at injector creation.
     */
    @Override
    public String getServerAddress() {
        throw new UnsupportedOperationException("Default implementation doesn't support server address, you must call this on specific implementation of ServiceConfiguration");
    }

    @Override
    public String getApiEndpoint() {
        throw new UnsupportedOperationException("Default implementation doesn't support api endpoint, you must call this on specific implementation of ServiceConfiguration");
    }

    @Override
    public String getBugSenseId() {
        throw new UnsupportedOperationException("Default implementation doesn't support Bugsense Id, you must call this on specific implementation of ServiceConfiguration");
    }

    @Override
    public String getParseAppId() {
        throw new UnsupportedOperationException("Default implementation doesn't support Parse app ID, you must call this on specific implementation of ServiceConfiguration");
    }

    @Override
    public String getParseClientKey() {
        throw new UnsupportedOperationException("Default implementation doesn't support Parse client key, you must call this on specific implementation of ServiceConfiguration");
    }

    @Override
    public String getAppsFlyerDevKey() {
        throw new UnsupportedOperationException("Default implementation doesn't support Appsflyer dev key, you must call this on specific implementation of ServiceConfiguration");
    }

    @Override
    public String getGaTrackingId() {
        throw new UnsupportedOperationException("Default implementation doesn't support GA tracking id, you must call this on specific implementation of ServiceConfiguration");
    }

    @Override
    public boolean isLoggingEnabled() {
        throw new UnsupportedOperationException("Default implementation doesn't support logging switch, you must call this on specific implementation of ServiceConfiguration");
    }

    @Override
    public String getApptimizerKey() {
        throw new UnsupportedOperationException("Default implementation doesn't support Apptimizer key, you must call this on specific implementation of ServiceConfiguration");
    }

    @Override
    public String getGcmSenderId() {
        throw new UnsupportedOperationException("Default implementation doesn't support GCM sender id, you must call this on specific implementation of ServiceConfiguration");
    }
}
