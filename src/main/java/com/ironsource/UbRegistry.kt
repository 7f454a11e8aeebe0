/*
 * Acts as a process-wide service locator: one lazily created registry owns one lazily built
 * instance of each backing service and hands them out through the ServiceLocator interface. Each
 * override getter returns one of the private service fields, so the first request for any
 * interface constructs its backing object and later requests reuse it. Several backing objects
 * answer more than one interface, so, for example, settings and settingsFactory yield the same
 * PrefsService. Only cacheService is built from another service, pulling in sessionService on
 * demand, so no call order is required.
 */
package com.ironsource

import kotlin.jvm.JvmStatic

/**
 * The private constructor leaves the companion's lazy as the only way to obtain an instance.
 */
class UbRegistry private constructor() :
    ServiceLocatorHolder,
    ServiceLocator {

  // Process-wide singleton, created on first access.
  companion object {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads of instance, registry or
     * instanceAsHolder still construct exactly one UbRegistry.
     */
    private val instanceLazy = lazy {
      UbRegistry()
    }

    /**
     * JvmStatic lets Java callers read this as a static getter; registry lacks it, so Java must go
     * through Companion to get the concrete type.
     */
    @JvmStatic
    val instance: ServiceLocator
      get() = registry

    val registry: UbRegistry
      get() = instanceLazy.value

    @JvmStatic
    val instanceAsHolder: ServiceLocatorHolder
      get() = registry
  }

  /**
   * Every service below follows the same pattern: a synchronized lazy plus a private getter, so
   * nothing is built until an interface that needs it is requested.
   */
  private val adapterHolderLazy = lazy { NativeLoadedListenerTwo() }

  private val adapterHolder: NativeLoadedListenerTwo
    get() = adapterHolderLazy.value

  private val coreServiceLazy = lazy { CoreService() }

  private val coreService: CoreService
    get() = coreServiceLazy.value

  private val networkServiceLazy = lazy { NetworkService() }

  private val networkService: NetworkService
    get() = networkServiceLazy.value

  private val storageServiceLazy = lazy { StorageService() }

  private val storageService: StorageService
    get() = storageServiceLazy.value

  /**
   * Building CacheService forces sessionService into existence first, so the cache and adSource
   * share one SessionService.
   */
  private val cacheServiceLazy = lazy { CacheService(this.sessionService) }

  private val cacheService: CacheService
    get() = cacheServiceLazy.value

  private val timerServiceLazy = lazy { TimerService() }

  private val timerService: TimerService
    get() = timerServiceLazy.value

  private val loaderServiceLazy = lazy { LoaderService() }

  private val loaderService: LoaderService
    get() = loaderServiceLazy.value

  private val sessionServiceLazy = lazy { SessionService() }

  private val sessionService: SessionService
    get() = sessionServiceLazy.value

  private val instanceStorageLazy = lazy { InstanceStorage() }

  private val instanceStorage: InstanceStorage
    get() = instanceStorageLazy.value

  private val configServiceLazy = lazy { ConfigService() }

  private val configService: ConfigService
    get() = configServiceLazy.value

  private val adServiceLazy = lazy { AdService() }

  private val adService: AdService
    get() = adServiceLazy.value

  private val offerServiceLazy = lazy { OfferService() }

  private val offerService: OfferService
    get() = offerServiceLazy.value

  private val eventServiceLazy = lazy { SdkStateHolder2() }

  private val eventService: SdkStateHolder2
    get() = eventServiceLazy.value

  /**
   * The LogSettings is created once, together with the LogService, and logSink and logSource both
   * expose that same object.
   */
  private val logServiceLazy = lazy { LogService(LogSettings()) }

  private val logService: LogService
    get() = logServiceLazy.value

  private val trackingServiceLazy = lazy { TrackingService() }

  private val trackingService: TrackingService
    get() = trackingServiceLazy.value

  private val crashServiceLazy = lazy { CrashService() }

  private val crashService: CrashService
    get() = crashServiceLazy.value

  private val metricsServiceLazy = lazy { MetricsService() }

  private val metricsService: MetricsService
    get() = metricsServiceLazy.value

  private val prefsServiceLazy = lazy { PrefsService() }

  private val prefsService: PrefsService
    get() = prefsServiceLazy.value

  /**
   * Backed by the same PrefsService as settingsFactory, so state written through one is visible
   * through the other.
   */
  override val settings: Settings
    get() = prefsService

  /**
   * offerSource returns this same OfferService under its Reporter.Factory type.
   */
  override val reporter: Reporter
    get() = offerService

  override val logSink: LogSource.LogSink
    get() = logService

  override val eventSink: SdkStateHolder.SdkConfigListener
    get() = eventService

  override val requestFactory: RequestService.Factory
    get() = coreService

  override val deviceInfo: DeviceInfo
    get() = adapterHolder

  override val requestService: RequestService
    get() = coreService

  /**
   * sessionSource shares this TimerService, so sessions and ad settings come from one object.
   */
  override val adSettingsFactory: SessionSource.Factory
    get() = timerService

  override val settingsFactory: Settings.Factory
    get() = prefsService

  override val adSource: AdSource
    get() = sessionService

  override val eventSource: SdkStateHolder
    get() = eventService

  override val networkSource: NetworkSource
    get() = networkService

  override val loaderSource: LoaderSource
    get() = loaderService

  /**
   * sessionSourceFactory resolves to the same CrashService.
   */
  override val sessionFactory: SessionSourceHolder.Factory
    get() = crashService

  override val sessionSource: SessionSource
    get() = timerService

  override val metricsFactory: MetricsSource.Factory
    get() = metricsService

  override val requestSource: RequestSource
    get() = cacheService

  override val networkFactory: NetworkSource.Factory
    get() = networkService

  override val logSource: LogSource
    get() = logService

  override val trackingFactory: TrackingSource.Factory
    get() = trackingService

  override val loaderFactory: LoaderSource.Factory
    get() = loaderService

  override val provider: Provider
    get() = configService

  /**
   * Unlike the other getters, this exposes the concrete StorageService class rather than an
   * interface.
   */
  override val storage: StorageService
    get() = storageService

  override val trackingSource: TrackingSource
    get() = trackingService

  override val sessionSourceFactory: SessionSourceHolder
    get() = crashService

  override val cacheSource: CacheSource
    get() = instanceStorage

  override val metricsSource: MetricsSource
    get() = metricsService

  override val offerSource: Reporter.Factory
    get() = offerService

  /**
   * adapterFactory returns this same AdService.
   */
  override val adapter: Adapter
    get() = adService

  override val adapterFactory: Adapter.Factory
    get() = adService

  override val cacheFactory: CacheSource.Factory
    get() = instanceStorage

  /**
   * deviceInfo and deviceFactory both resolve to the single NativeLoadedListenerTwo.
   */
  override val deviceFactory: DeviceInfo.Factory
    get() = adapterHolder

  /**
   * Shares the ConfigService returned by provider.
   */
  override val currentConfig: Provider.Factory
    get() = configService

}
