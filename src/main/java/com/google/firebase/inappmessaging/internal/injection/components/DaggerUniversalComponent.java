/*
 * Builds and holds the shared object graph for in-app messaging: the application, gRPC channel,
 * schedulers, executors, storage-backed clients, analytics hooks and event streams. The Builder
 * collects module instances, creates defaults for the ones that may be left out and checks that
 * the required ones were set, then passes all eleven to UniversalComponentImpl. Its constructor
 * runs initialize once, which wires each factory to the providers it depends on and wraps most of
 * them in DoubleCheck, so each of those yields one shared instance, created on its first get. The
 * getters then read from those providers, except getClock and getRateLimit, which ask their module
 * on every call.
 */
package com.google.firebase.inappmessaging.internal.injection.components;

import android.app.Application;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.events.Subscriber;
import com.google.firebase.inappmessaging.dagger.internal.DaggerGenerated;
import com.google.firebase.inappmessaging.dagger.internal.DoubleCheck;
import com.google.firebase.inappmessaging.dagger.internal.Preconditions;
import com.google.firebase.inappmessaging.dagger.internal.Provider;
import com.google.firebase.inappmessaging.internal.AnalyticsEventsManager;
import com.google.firebase.inappmessaging.internal.CampaignCacheClient;
import com.google.firebase.inappmessaging.internal.CampaignCacheClient_Factory;
import com.google.firebase.inappmessaging.internal.DeveloperListenerManager;
import com.google.firebase.inappmessaging.internal.ImpressionStorageClient;
import com.google.firebase.inappmessaging.internal.ImpressionStorageClient_Factory;
import com.google.firebase.inappmessaging.internal.ProgramaticContextualTriggers;
import com.google.firebase.inappmessaging.internal.ProviderInstaller;
import com.google.firebase.inappmessaging.internal.ProviderInstaller_Factory;
import com.google.firebase.inappmessaging.internal.RateLimiterClient;
import com.google.firebase.inappmessaging.internal.RateLimiterClient_Factory;
import com.google.firebase.inappmessaging.internal.Schedulers;
import com.google.firebase.inappmessaging.internal.Schedulers_Factory;
import com.google.firebase.inappmessaging.internal.injection.modules.AnalyticsEventsModule;
import com.google.firebase.inappmessaging.internal.injection.modules.AnalyticsEventsModule_ProvidesAnalyticsConnectorEventsFactory;
import com.google.firebase.inappmessaging.internal.injection.modules.AnalyticsEventsModule_ProvidesAnalyticsEventsManagerFactory;
import com.google.firebase.inappmessaging.internal.injection.modules.AppMeasurementModule;
import com.google.firebase.inappmessaging.internal.injection.modules.AppMeasurementModule_ProvidesAnalyticsConnectorFactory;
import com.google.firebase.inappmessaging.internal.injection.modules.AppMeasurementModule_ProvidesSubsriberFactory;
import com.google.firebase.inappmessaging.internal.injection.modules.ApplicationModule;
import com.google.firebase.inappmessaging.internal.injection.modules.ApplicationModule_DeveloperListenerManagerFactory;
import com.google.firebase.inappmessaging.internal.injection.modules.ApplicationModule_ProvidesApplicationFactory;
import com.google.firebase.inappmessaging.internal.injection.modules.ExecutorsModule;
import com.google.firebase.inappmessaging.internal.injection.modules.ExecutorsModule_ProvidesBackgroundExecutorFactory;
import com.google.firebase.inappmessaging.internal.injection.modules.ExecutorsModule_ProvidesBlockingExecutorFactory;
import com.google.firebase.inappmessaging.internal.injection.modules.ExecutorsModule_ProvidesLightWeightExecutorFactory;
import com.google.firebase.inappmessaging.internal.injection.modules.ForegroundFlowableModule;
import com.google.firebase.inappmessaging.internal.injection.modules.ForegroundFlowableModule_ProvidesAppForegroundEventStreamFactory;
import com.google.firebase.inappmessaging.internal.injection.modules.GrpcChannelModule;
import com.google.firebase.inappmessaging.internal.injection.modules.GrpcChannelModule_ProvidesGrpcChannelFactory;
import com.google.firebase.inappmessaging.internal.injection.modules.GrpcChannelModule_ProvidesServiceHostFactory;
import com.google.firebase.inappmessaging.internal.injection.modules.ProgrammaticContextualTriggerFlowableModule;
import com.google.firebase.inappmessaging.internal.injection.modules.ProgrammaticContextualTriggerFlowableModule_ProvidesProgramaticContextualTriggerStreamFactory;
import com.google.firebase.inappmessaging.internal.injection.modules.ProgrammaticContextualTriggerFlowableModule_ProvidesProgramaticContextualTriggersFactory;
import com.google.firebase.inappmessaging.internal.injection.modules.ProtoStorageClientModule;
import com.google.firebase.inappmessaging.internal.injection.modules.ProtoStorageClientModule_ProvidesProtoStorageClientForCampaignFactory;
import com.google.firebase.inappmessaging.internal.injection.modules.ProtoStorageClientModule_ProvidesProtoStorageClientForImpressionStoreFactory;
import com.google.firebase.inappmessaging.internal.injection.modules.ProtoStorageClientModule_ProvidesProtoStorageClientForLimiterStoreFactory;
import com.google.firebase.inappmessaging.internal.injection.modules.RateLimitModule;
import com.google.firebase.inappmessaging.internal.injection.modules.RateLimitModule_ProvidesAppForegroundRateLimitFactory;
import com.google.firebase.inappmessaging.internal.injection.modules.SchedulerModule;
import com.google.firebase.inappmessaging.internal.injection.modules.SchedulerModule_ProvidesComputeSchedulerFactory;
import com.google.firebase.inappmessaging.internal.injection.modules.SchedulerModule_ProvidesIOSchedulerFactory;
import com.google.firebase.inappmessaging.internal.injection.modules.SchedulerModule_ProvidesMainThreadSchedulerFactory;
import com.google.firebase.inappmessaging.internal.injection.modules.SystemClockModule;
import com.google.firebase.inappmessaging.internal.injection.modules.SystemClockModule_ProvidesSystemClockModuleFactory;
import com.google.firebase.inappmessaging.internal.time.Clock;
import com.google.firebase.inappmessaging.model.ProtoMarshallerClient_Factory;
import com.google.firebase.inappmessaging.model.RateLimit;

import io.grpc.Channel;
import io.reactivex.flowables.ConnectableFlowable;

import java.util.concurrent.Executor;

/**
 * Holds no state of its own; callers start from builder() and receive a UniversalComponent.
 */
@DaggerGenerated
public final class DaggerUniversalComponent {

  /**
   * Each call returns a new Builder with every module field null, so components built from
   * separate builders share no modules and no cached instances.
   */
  public static DaggerUniversalComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Collects modules through setters that return this, so calls can be chained. Five modules have
   * setters: analytics events, app measurement, application, executors and programmatic contextual
   * trigger. The remaining six are always default-constructed in build().
   */
  public static final class Builder {

    /**
     * No setter assigns this field. The same holds for the scheduler, foreground flowable, proto
     * storage, system clock and rate limit fields, so build() always creates new defaults for all
     * six.
     */
    private GrpcChannelModule grpcChannelModule;

    private SchedulerModule schedulerModule;

    private ApplicationModule applicationModule;

    private ForegroundFlowableModule foregroundFlowableModule;

    private ProgrammaticContextualTriggerFlowableModule programmaticContextualTriggerFlowableModule;

    private AnalyticsEventsModule analyticsEventsModule;

    private ProtoStorageClientModule protoStorageClientModule;

    private SystemClockModule systemClockModule;

    private RateLimitModule rateLimitModule;

    private AppMeasurementModule appMeasurementModule;

    private ExecutorsModule executorsModule;

    /**
     * Private, so a Builder can only come from DaggerUniversalComponent.builder().
     */
    private Builder() {}

    /**
     * Optional: if this is never called, build() creates a default AnalyticsEventsModule.
     * checkNotNull throws NullPointerException on null, so passing null cannot be used to request
     * the default.
     */
    public Builder setAnalyticsEventsModule(
        AnalyticsEventsModule analyticsEventsModule) {
      this.analyticsEventsModule = Preconditions.checkNotNull(analyticsEventsModule);
      return this;
    }

    /**
     * Required: build() fails at checkBuilderRequirement if this was never called, because there
     * is no default for this module.
     */
    public Builder setAppMeasurementModule(
        AppMeasurementModule appMeasurementModule) {
      this.appMeasurementModule = Preconditions.checkNotNull(appMeasurementModule);
      return this;
    }

    /**
     * Required. This one module supplies both the Application and the DeveloperListenerManager
     * bindings.
     */
    public Builder setApplicationModule(ApplicationModule applicationModule) {
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    /**
     * Defaults and requirement checks run in field order, and a default is only created when the
     * field is still null. If a check fails, the defaults assigned before it stay on this builder.
     * Calling build() twice passes the same module objects to two components, but each component
     * creates its own providers and caches.
     */
    public UniversalComponent build() {
      if (grpcChannelModule == null) {
        this.grpcChannelModule = new GrpcChannelModule();
      }
      if (schedulerModule == null) {
        this.schedulerModule = new SchedulerModule();
      }
      // Required modules are checked in the order application, programmatic contextual trigger,
      // app measurement, executors. The first one that is missing is the one the build fails on.
      Preconditions.checkBuilderRequirement(applicationModule, ApplicationModule.class);
      if (foregroundFlowableModule == null) {
        this.foregroundFlowableModule = new ForegroundFlowableModule();
      }
      // Required, and unlike the analytics events module it gets no default even though it has a
      // setter.
      Preconditions.checkBuilderRequirement(programmaticContextualTriggerFlowableModule,
          ProgrammaticContextualTriggerFlowableModule.class);
      if (analyticsEventsModule == null) {
        this.analyticsEventsModule = new AnalyticsEventsModule();
      }
      if (protoStorageClientModule == null) {
        this.protoStorageClientModule = new ProtoStorageClientModule();
      }
      if (systemClockModule == null) {
        this.systemClockModule = new SystemClockModule();
      }
      if (rateLimitModule == null) {
        this.rateLimitModule = new RateLimitModule();
      }
      Preconditions.checkBuilderRequirement(appMeasurementModule, AppMeasurementModule.class);
      // The executors module has no default either, so setExecutorsModule must have been called
      // before build().
      Preconditions.checkBuilderRequirement(executorsModule, ExecutorsModule.class);
      // The argument order must follow the constructor's parameter order.
      return new DaggerUniversalComponent.UniversalComponentImpl(grpcChannelModule, schedulerModule,
          applicationModule, foregroundFlowableModule, programmaticContextualTriggerFlowableModule,
          analyticsEventsModule, protoStorageClientModule, systemClockModule, rateLimitModule,
          appMeasurementModule, executorsModule);
    }

    /**
     * Rejects null through checkNotNull. build() later requires this field to be set.
     */
    public Builder setExecutorsModule(ExecutorsModule executorsModule) {
      this.executorsModule = Preconditions.checkNotNull(executorsModule);
      return this;
    }

    /**
     * Rejects null. build() checks this requirement second, right after the application module.
     */
    public Builder setProgrammaticContextualTriggerFlowableModule(
        ProgrammaticContextualTriggerFlowableModule programmaticContextualTriggerFlowableModule) {
      this.programmaticContextualTriggerFlowableModule =
          Preconditions.checkNotNull(programmaticContextualTriggerFlowableModule);
      return this;
    }
  }

  /**
   * Implements UniversalComponent with one Provider field per binding. After initialize has run,
   * these fields are not reassigned. Every getter either returns a provider's value or calls a
   * module directly.
   */
  private static final class UniversalComponentImpl implements UniversalComponent {

    private final UniversalComponentImpl universalComponentImpl = this;

    /**
     * Set once in initialize and read by five other factories: the provider installer, the
     * foreground stream and the three proto storage providers. It is read again by the campaign
     * cache client.
     */
    private Provider<Application> applicationProvider;

    private Provider<Channel> getChannelProvider;

    private Provider providesIOSchedulerProvider;

    private Provider providesComputeSchedulerProvider;

    private Provider providesMainThreadSchedulerProvider;

    private Provider<Schedulers> schedulersProvider;

    /**
     * Fields declared as raw Provider return Object from get(), so getters that read them must
     * cast. For example, getAppForegroundEventStream casts this value to ConnectableFlowable.
     */
    private Provider appForegroundEventStreamProvider;

    private Provider programaticContextualTriggerStreamProvider;

    private Provider<ProgramaticContextualTriggers> provideProgramaticContextualTriggersProvider;

    private Provider<AnalyticsConnector> providesAnalyticsConnectorProvider;

    private Provider<Subscriber> providesSubsriberProvider;

    private Provider<AnalyticsEventsManager> providesAnalyticsEventsManagerProvider;

    private Provider providesAnalyticsConnectorEventsProvider;

    private Provider providesProtoStorageClientForCampaignProvider;

    /**
     * The only provider here that is not wrapped in DoubleCheck. Both the campaign cache client
     * and the rate limiter client receive this same provider.
     */
    private Provider<Clock> systemClockProvidesSystemClockModuleProvider;

    private Provider<CampaignCacheClient> campaignCacheClientProvider;

    private Provider providesProtoStorageClientForImpressionStoreProvider;

    private Provider<ImpressionStorageClient> impressionStorageClientProvider;

    private Provider protoMarshallerClientProvider;

    private Provider providesProtoStorageClientForLimiterStoreProvider;

    private Provider<RateLimiterClient> rateLimiterClientProvider;

    private Provider<Executor> providesBackgroundExecutorProvider;

    private Provider<DeveloperListenerManager> developerListenerManagerProvider;

    private Provider providesServiceHostProvider;

    private Provider<Executor> providesLightWeightExecutorProvider;

    private Provider<Executor> providesBlockingExecutorProvider;

    private Provider<ProviderInstaller> providerInstallerProvider;

    /**
     * Kept as a field because getClock calls the module directly on each request instead of going
     * through a cached provider.
     */
    private final SystemClockModule systemClockModule;

    /**
     * Kept for getRateLimit, which is the only place this module is used after construction. No
     * provider field exists for it.
     */
    private final RateLimitModule rateLimitModule;

    /**
     * Stores the two modules that are still needed after construction, then calls initialize. The
     * other nine modules are reachable only through the factories built there.
     */
    private UniversalComponentImpl(GrpcChannelModule grpcChannelModuleParam,
        SchedulerModule schedulerModuleParam, ApplicationModule applicationModuleParam,
        ForegroundFlowableModule foregroundFlowableModuleParam,
        ProgrammaticContextualTriggerFlowableModule programmaticContextualTriggerFlowableModuleParam,
        AnalyticsEventsModule analyticsEventsModuleParam,
        ProtoStorageClientModule protoStorageClientModuleParam,
        SystemClockModule systemClockModuleParam, RateLimitModule rateLimitModuleParam,
        AppMeasurementModule appMeasurementModuleParam, ExecutorsModule executorsModuleParam) {
      this.systemClockModule = systemClockModuleParam;
      this.rateLimitModule = rateLimitModuleParam;
      initialize(grpcChannelModuleParam, schedulerModuleParam, applicationModuleParam,
          foregroundFlowableModuleParam, programmaticContextualTriggerFlowableModuleParam,
          analyticsEventsModuleParam, protoStorageClientModuleParam, systemClockModuleParam,
          rateLimitModuleParam, appMeasurementModuleParam, executorsModuleParam);
    }

    /**
     * The order of assignments matters. Each Factory.create captures the provider object it is
     * given at that moment, so a provider must be assigned before any factory that depends on it.
     * If ProviderInstaller_Factory.create ran before applicationProvider was set, it would capture
     * null. No graph object is built here; each one is built on its first get().
     */
    private void initialize(final GrpcChannelModule grpcChannelModuleParam,
        final SchedulerModule schedulerModuleParam, final ApplicationModule applicationModuleParam,
        final ForegroundFlowableModule foregroundFlowableModuleParam,
        final ProgrammaticContextualTriggerFlowableModule programmaticContextualTriggerFlowableModuleParam,
        final AnalyticsEventsModule analyticsEventsModuleParam,
        final ProtoStorageClientModule protoStorageClientModuleParam,
        final SystemClockModule systemClockModuleParam, final RateLimitModule rateLimitModuleParam,
        final AppMeasurementModule appMeasurementModuleParam,
        final ExecutorsModule executorsModuleParam) {
      // DoubleCheck keeps the first result, so every consumer of this provider sees the same
      // Application.
      this.applicationProvider = DoubleCheck.provider(ApplicationModule_ProvidesApplicationFactory.create(applicationModuleParam));
      this.providerInstallerProvider = DoubleCheck.provider(ProviderInstaller_Factory.create(applicationProvider));
      // The service host provider is assigned before the channel because the channel factory takes
      // it as an argument. The channel is built from that host the first time it is requested.
      this.providesServiceHostProvider = DoubleCheck.provider(GrpcChannelModule_ProvidesServiceHostFactory.create(grpcChannelModuleParam));
      this.getChannelProvider = DoubleCheck.provider(GrpcChannelModule_ProvidesGrpcChannelFactory.create(grpcChannelModuleParam, providesServiceHostProvider));
      this.providesIOSchedulerProvider = DoubleCheck.provider(SchedulerModule_ProvidesIOSchedulerFactory.create(schedulerModuleParam));
      this.providesComputeSchedulerProvider = DoubleCheck.provider(SchedulerModule_ProvidesComputeSchedulerFactory.create(schedulerModuleParam));
      this.providesMainThreadSchedulerProvider = DoubleCheck.provider(SchedulerModule_ProvidesMainThreadSchedulerFactory.create(schedulerModuleParam));
      // Combines the three scheduler providers just assigned. Because each of them is cached, the
      // schedulers inside the Schedulers object are created at most once per component.
      this.schedulersProvider = DoubleCheck.provider(Schedulers_Factory.create(providesIOSchedulerProvider, providesComputeSchedulerProvider, providesMainThreadSchedulerProvider));
      // Caching matters here because the result is a ConnectableFlowable. Every caller gets the
      // same stream instance, so they all attach to the same source and are all served by a single
      // connect.
      this.appForegroundEventStreamProvider = DoubleCheck.provider(ForegroundFlowableModule_ProvidesAppForegroundEventStreamFactory.create(foregroundFlowableModuleParam, applicationProvider));
      // Both the trigger stream and the trigger object come from the one programmatic trigger
      // module that the builder required.
      this.programaticContextualTriggerStreamProvider = DoubleCheck.provider(ProgrammaticContextualTriggerFlowableModule_ProvidesProgramaticContextualTriggerStreamFactory.create(programmaticContextualTriggerFlowableModuleParam));
      this.provideProgramaticContextualTriggersProvider = DoubleCheck.provider(ProgrammaticContextualTriggerFlowableModule_ProvidesProgramaticContextualTriggersFactory.create(programmaticContextualTriggerFlowableModuleParam));
      // Analytics is wired as a chain: connector, then events manager, then connector events. Each
      // stage takes the previous stage's provider, so all three rest on one cached
      // AnalyticsConnector.
      this.providesAnalyticsConnectorProvider = DoubleCheck.provider(AppMeasurementModule_ProvidesAnalyticsConnectorFactory.create(appMeasurementModuleParam));
      this.providesAnalyticsEventsManagerProvider = DoubleCheck.provider(AnalyticsEventsModule_ProvidesAnalyticsEventsManagerFactory.create(analyticsEventsModuleParam, providesAnalyticsConnectorProvider));
      this.providesAnalyticsConnectorEventsProvider = DoubleCheck.provider(AnalyticsEventsModule_ProvidesAnalyticsConnectorEventsFactory.create(analyticsEventsModuleParam, providesAnalyticsEventsManagerProvider));
      // The subscriber comes from the same app measurement module as the connector, but through a
      // separate provider and cache.
      this.providesSubsriberProvider = DoubleCheck.provider(AppMeasurementModule_ProvidesSubsriberFactory.create(appMeasurementModuleParam));
      // Each of the three storage providers (campaign, impression and limiter) is built from the
      // proto storage module and the Application through its own factory. Each one is cached on
      // its own.
      this.providesProtoStorageClientForCampaignProvider = DoubleCheck.provider(ProtoStorageClientModule_ProvidesProtoStorageClientForCampaignFactory.create(protoStorageClientModuleParam, applicationProvider));
      // The clock factory is not wrapped in DoubleCheck, so it is not cached.
      this.systemClockProvidesSystemClockModuleProvider = SystemClockModule_ProvidesSystemClockModuleFactory.create(systemClockModuleParam);
      // This line needs three providers assigned earlier: campaign storage, application and clock.
      // All must be non-null by the time this line runs.
      this.campaignCacheClientProvider = DoubleCheck.provider(CampaignCacheClient_Factory.create(providesProtoStorageClientForCampaignProvider, applicationProvider, systemClockProvidesSystemClockModuleProvider));
      this.providesProtoStorageClientForImpressionStoreProvider = DoubleCheck.provider(ProtoStorageClientModule_ProvidesProtoStorageClientForImpressionStoreFactory.create(protoStorageClientModuleParam, applicationProvider));
      // Depends only on the impression store provider assigned on the line above.
      this.impressionStorageClientProvider = DoubleCheck.provider(ImpressionStorageClient_Factory.create(providesProtoStorageClientForImpressionStoreProvider));
      // Takes no dependencies, so create() has no arguments.
      this.protoMarshallerClientProvider = DoubleCheck.provider(ProtoMarshallerClient_Factory.create());
      this.providesProtoStorageClientForLimiterStoreProvider = DoubleCheck.provider(ProtoStorageClientModule_ProvidesProtoStorageClientForLimiterStoreFactory.create(protoStorageClientModuleParam, applicationProvider));
      // Uses the same uncached clock provider as the campaign cache client, together with the
      // limiter store provider.
      this.rateLimiterClientProvider = DoubleCheck.provider(RateLimiterClient_Factory.create(providesProtoStorageClientForLimiterStoreProvider, systemClockProvidesSystemClockModuleProvider));
      this.providesBackgroundExecutorProvider = DoubleCheck.provider(ExecutorsModule_ProvidesBackgroundExecutorFactory.create(executorsModuleParam));
      // The background executor must be assigned first, on the line above, because this factory
      // captures it.
      this.developerListenerManagerProvider = DoubleCheck.provider(ApplicationModule_DeveloperListenerManagerFactory.create(applicationModuleParam, providesBackgroundExecutorProvider));
      this.providesLightWeightExecutorProvider = DoubleCheck.provider(ExecutorsModule_ProvidesLightWeightExecutorFactory.create(executorsModuleParam));
      // The three executors come from the same ExecutorsModule through separate factories, and
      // each is cached on its own.
      this.providesBlockingExecutorProvider = DoubleCheck.provider(ExecutorsModule_ProvidesBlockingExecutorFactory.create(executorsModuleParam));
    }

    @Override
    public RateLimit getRateLimit() {
      // No provider caches the rate limit, so every call asks the module again.
      return RateLimitModule_ProvidesAppForegroundRateLimitFactory.providesAppForegroundRateLimit(rateLimitModule);
    }

    @Override
    public AnalyticsEventsManager getAnalyticsEventsManager() {
      // The first call builds the manager and, through it, the analytics connector. Later calls
      // return that same manager.
      return providesAnalyticsEventsManagerProvider.get();
    }

    @Override
    public ImpressionStorageClient getImpressionStorageClient() {
      // The first call builds the impression store and then the client on top of it. Later calls
      // reuse them.
      return impressionStorageClientProvider.get();
    }

    @Override
    public ProviderInstaller getProviderInstaller() {
      // The first call creates the installer with the cached Application.
      return providerInstallerProvider.get();
    }

    @Override
    public RateLimiterClient getRateLimiterClient() {
      // Returns the cached client, which is built on first use from the limiter store and the
      // clock provider.
      return rateLimiterClientProvider.get();
    }

    @Override
    public ConnectableFlowable getAppForegroundEventStream() {
      // The cast is needed because the provider field is raw. Every call returns the same cached
      // stream.
      return (ConnectableFlowable) appForegroundEventStreamProvider.get();
    }

    @Override
    public Clock getClock() {
      // Calls the module's static provides method directly instead of reading
      // systemClockProvidesSystemClockModuleProvider. The outcome is equivalent, since that
      // provider is not cached either.
      return SystemClockModule_ProvidesSystemClockModuleFactory.providesSystemClockModule(systemClockModule);
    }

    @Override
    public Channel getChannel() {
      // The first call resolves the service host and then builds the channel from it. Later calls
      // return the cached channel.
      return getChannelProvider.get();
    }

    @Override
    public Application getApplication() {
      // Returns the same cached Application instance that every storage and stream factory
      // received.
      return applicationProvider.get();
    }

    @Override
    public ProgramaticContextualTriggers getProgramaticContextualTriggers() {
      // Comes from the same module as the trigger stream, but through a separate provider and
      // cache.
      return provideProgramaticContextualTriggersProvider.get();
    }

    @Override
    public Executor getBlockingExecutor() {
      // Distinct from the lightweight and background executors: each has its own cached provider.
      return providesBlockingExecutorProvider.get();
    }

    @Override
    public Subscriber getSubscriber() {
      return providesSubsriberProvider.get();
    }

    @Override
    public DeveloperListenerManager getDeveloperListenerManager() {
      // The first call builds the manager using the cached background executor.
      return developerListenerManagerProvider.get();
    }

    @Override
    public Schedulers getSchedulers() {
      // Returns the single cached Schedulers, which wraps the I/O, compute and main-thread
      // schedulers.
      return schedulersProvider.get();
    }

    @Override
    public CampaignCacheClient getCampaignCacheClient() {
      // The first call builds the cache client from campaign storage, the Application and the
      // clock.
      return campaignCacheClientProvider.get();
    }

    @Override
    public Executor getLightWeightExecutor() {
      // Cached separately from the blocking executor, even though both come from one
      // ExecutorsModule.
      return providesLightWeightExecutorProvider.get();
    }

    @Override
    public ConnectableFlowable getProgrammaticContextualTriggerStream() {
      // The cast is needed because the provider field is raw. The cached ConnectableFlowable is
      // shared by all callers.
      return (ConnectableFlowable) programaticContextualTriggerStreamProvider.get();
    }

    @Override
    public AnalyticsConnector getAnalyticsConnector() {
      // Returns the same cached connector that the analytics events manager was built with.
      return providesAnalyticsConnectorProvider.get();
    }
  }
}
