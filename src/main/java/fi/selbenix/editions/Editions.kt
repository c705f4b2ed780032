/*
 * Builds the single entry point of the editions SDK and wires its collaborators. Construction
 * creates the on-disk catalog, networking, cover cache, presenter, download manager and disk-usage
 * providers, then registers the instance in EditionsHolder. initialize() fetches the appconfig
 * and, from it, builds the catalog-backed providers, the ad manager, the Maggio reader setup, the
 * analytics writers and the IssueDownloader. The isInitCompleted subject records a successful
 * initialization, and updateFeed waits on it. The initSubject field lets overlapping initialize
 * calls share one run, so callers construct, then initialize, then update the feed.
 */
package fi.selbenix.editions

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager

import fi.selbenix.ads.AdManager
import fi.selbenix.common.ApplicationLifecycle
import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Log
import fi.selbenix.common.Scopes
import fi.selbenix.common.StorageOption
import fi.selbenix.common.UiThreadExecutor
import fi.selbenix.common.UpdatableUiTokenProvider
import fi.selbenix.common.UserAgent
import fi.selbenix.common.analytics.http.HttpAnalyticsConfiguration
import fi.selbenix.common.analytics.http.HttpEventLogger
import fi.selbenix.common.appconfig.AppconfigStore
import fi.selbenix.common.appconfig.EditionsConfig
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.coroutines.withOuterScopeContext
import fi.selbenix.common.interfaces.AppdataNetworking
import fi.selbenix.common.networking.AppdataNetworkingImpl
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.RxJavaUtils
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.urldownload.URLDownloadQueue
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.editions.internal.AppConfigUpdater
import fi.selbenix.editions.internal.DownloadedEditionsManagerImpl
import fi.selbenix.editions.internal.DownloadedEditionsProviderImpl
import fi.selbenix.editions.internal.EditionCoverProviderImpl
import fi.selbenix.editions.internal.EditionPresenterImpl
import fi.selbenix.editions.internal.EditionProductsProviderImpl
import fi.selbenix.editions.internal.EditionProviderImpl
import fi.selbenix.editions.internal.EditionUpdater
import fi.selbenix.editions.internal.EditionsDiskUsageProviderImpl
import fi.selbenix.editions.internal.EventSink
import fi.selbenix.editions.internal.KeepInCachePolicy
import fi.selbenix.editions.internal.OnDiskEditionsUpdater
import fi.selbenix.editions.internal.ads.EpaperAdPlacementMode
import fi.selbenix.editions.internal.ads.getEpaperAdPlacementMode
import fi.selbenix.editions.internal.entitlements.DownloadInfoProvider
import fi.selbenix.editions.internal.event.AnalyticsEventWriter
import fi.selbenix.editions.internal.event.DummyListener
import fi.selbenix.editions.internal.event.EventWriter
import fi.selbenix.editions.internal.event.HttpEventLoggerWrapper
import fi.selbenix.editions.internal.event.MultiEventWriter
import fi.selbenix.editions.internal.io.OnDiskEditionsProvider
import fi.selbenix.editions.internal.provider.EditionsDatabaseListProvider
import fi.selbenix.editions.internal.service.IssueDownloader
import fi.selbenix.editions.internal.service.MaggioPrivateApi
import fi.selbenix.editions.internal.util.AdsPrivateApi
import fi.selbenix.editions.internal.util.DataStorage
import fi.selbenix.maggio.reader.Maggio
import fi.selbenix.maggio.reader.model.VariantConfigurator
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject

import java.util.UUID
import java.util.concurrent.Executor

/**
 * Only one instance may exist per process: the first init block throws if EditionsHolder already
 * holds one, and the last init block registers this instance. Kotlin runs property initializers
 * and init blocks in declaration order, so the fields below depend on that order.
 */
public class Editions(
    private val appId: String,
    tokenProvider: TokenProvider,
    @JvmField
    internal val analyticsListener: AnalyticsListener?,
    @JvmField
    internal val context: Context,
    adManager: AdManager?,
    configuration: EditionsConfiguration = EditionsConfiguration(),
    appdataNetworking: AppdataNetworking? = null,
) {
    /**
     * Replaced by setConfiguration, but storageLocation is read from the constructor argument only
     * once, so later storage changes do not reach the providers built here.
     */
    private var configuration: EditionsConfiguration = configuration
    /**
     * Null until initialization succeeds far enough to build it; the background callback uses a
     * safe call, so it does nothing before then.
     */
    @JvmField
    internal var analyticsEventWriter: AnalyticsEventWriter? = null
    /**
     * Stays null until performInit has a catalog provider, and the setter is internal so only this
     * module assigns it.
     */
    public var editionProvider: EditionProvider? = null
        internal set
    public var editionProductsProvider: EditionProductsProvider? = null
        internal set
    /**
     * Assigned only inside performInit; updateFeed waits on isInitCompleted before reading it,
     * because reading it earlier would throw UninitializedPropertyAccessException.
     */
    internal lateinit var editionUpdater: EditionUpdater
    @JvmField
    internal var onDiskEditionsUpdater: OnDiskEditionsUpdater? = null
    /**
     * Holds the in-flight initialization so overlapping initialize calls subscribe to the same run
     * instead of starting a second appconfig update.
     */
    private var initSubject: SingleSubject<Boolean>? = null

    @JvmField
    internal val application: Application? = context.applicationContext as? Application
    private val fsBackgroundExecutor: Executor = ExecutorPool.fsExecutor
    private val mainThreadExecutor = UiThreadExecutor
    /**
     * Completes once, at the end of a fully successful initialization; after that initialize
     * answers true at once and updateFeed proceeds.
     */
    @JvmField
    internal val isInitCompleted: SingleSubject<Unit> = SingleSubject.create()
    /**
     * Filled from the constructor argument, from an AdManager already known to the ads module, or
     * from the one created during initialization.
     */
    @JvmField
    internal val adManagerProvider: ProviderSingleWrapper<AdManager> = ProviderSingleWrapper()
    /**
     * The presenter and the download manager receive this wrapper at construction, because the
     * IssueDownloader itself is only created at the end of initialization.
     */
    @JvmField
    internal val issueDownloaderProvider: ProviderSingleWrapper<IssueDownloader> = ProviderSingleWrapper()
    @JvmField
    internal val storageLocation: StorageOption = configuration.storageLocation

    /**
     * Wrapped so updateTokenProvider can swap the underlying provider while DownloadInfoProvider
     * keeps the same wrapper object.
     */
    @JvmField
    internal var tokenProvider: UpdatableUiTokenProvider = UpdatableUiTokenProvider(tokenProvider)

    /**
     * Flushes queued analytics events when the app goes to the background; foreground needs no
     * action.
     */
    private val applicationLifecycleListener = object : ApplicationLifecycle.Callbacks {
        override fun onAppToBackground() {
            analyticsEventWriter?.logPendingEvents()
        }

        override fun onAppToForeground() {}
    }

    init {
        // Installed first so that Rx errors that cannot be delivered during the setup below are
        // handled.
        RxJavaUtils.setUndeliverableExceptionHandler()

        // The holder is set only in the last init block, so a previous construction that failed
        // partway leaves it empty and a retry is allowed.
        if (EditionsHolder.instance != null) {
            throw AssertionError("Only one instance of Editions can be created during the lifetime of the hosting application")
        }

        // This must run before the appdataNetworking initializer further down, which asks
        // adManagerProvider for an instance to reuse its networking.
        if (adManager != null) {
            adManagerProvider.set(adManager)
        } else {
            val existingAdManagerInstance = AdsPrivateApi.adManagerInstance()
            if (existingAdManagerInstance != null) {
                Log.warn { "Using existing AdManager instance. You should pass the existing instance in the constructor." }
                adManagerProvider.set(existingAdManagerInstance)
            }
        }
    }

    /**
     * Declared after the listener object so the listener is already initialized when the lifecycle
     * receives it.
     */
    private val applicationLifecycle = ApplicationLifecycle(applicationLifecycleListener)

    /**
     * Only a change of storageLocation is reported, because that field was copied at construction
     * and is not updated here.
     */
    public fun setConfiguration(configuration: EditionsConfiguration) {
        if (this.configuration.storageLocation != configuration.storageLocation) {
            Log.warn { "Changing the storage location takes effect after restarting the host app." }
        }

        this.configuration = configuration
    }

    /**
     * File work runs on the shared fs executor and callbacks are delivered on the UI thread
     * executor.
     */
    @JvmField
    internal val onDiskEditionsProvider: OnDiskEditionsProvider = OnDiskEditionsProvider(
        context,
        mainThreadExecutor,
        fsBackgroundExecutor,
        storageLocation
    )
    /**
     * The first available source wins: the explicit argument, then the networking owned by the
     * AdManager, then a new AppdataNetworkingImpl.
     */
    @JvmField
    internal val appdataNetworking: AppdataNetworking = appdataNetworking
        ?: adManagerProvider.get()?.let { AdsPrivateApi.appdataNetworking(it) }
        ?: AppdataNetworkingImpl(context)

    private val preferences = AndroidVersionUtils.legacyPreferences(context)

    /**
     * Swaps the token source inside the existing wrapper, so components built during
     * initialization see the new provider without being rebuilt.
     */
    public fun updateTokenProvider(tokenProvider: TokenProvider) {
        this.tokenProvider.setTokenProvider(tokenProvider)
    }

    @JvmField
    internal val appconfigStore: AppconfigStore<EditionsConfig>
    private val appConfigUpdater: AppConfigUpdater<EditionsConfig>

    init {
        // The store and the updater share this one preferences file, so the updater can persist
        // what the store later reads.
        val sharedPreferences = context.getSharedPreferences("richie-editions-appconfig", Context.MODE_PRIVATE)
        appconfigStore = AppconfigStore(
            EditionsConfig.serializer(),
            sharedPreferences,
        )
        // The same networking object serves as both the download factory and the download queue.
        appConfigUpdater = AppConfigUpdater(
            context = context,
            appId = appId,
            downloadFactory = this.appdataNetworking,
            downloadQueue = this.appdataNetworking,
            appconfigStore = appconfigStore,
            preferences = sharedPreferences,
            networkStateProvider = NetworkStateProvider(context),
        )
    }

    public val downloadedEditionsProvider: DownloadedEditionsProvider =
        DownloadedEditionsProviderImpl(onDiskEditionsProvider)

    /**
     * The availability check answers true when there is no Application or ConnectivityManager, so
     * cover downloads are still attempted in that case.
     */
    public val editionCoverProvider: EditionCoverProvider = EditionCoverProviderImpl(
        urlDownloadQueue = this.appdataNetworking,
        applicationContext = context,
        isInternetConnectionAvailable = {
            val connectivityManager =
                application?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            connectivityManager?.let { AndroidVersionUtils.isInternetConnectionAvailable(it) } ?: true
        },
        keepInCachePolicy =
            object : KeepInCachePolicy {
                // Snapshot of downloaded edition IDs; null until prepare runs.
                private var downloadedEditions: Collection<UUID>? = null

                // The cast relies on downloadedEditionsProvider being the
                // DownloadedEditionsProviderImpl built just above; the snapshot is taken anew on
                // each prepare call.
                override fun prepare() {
                    downloadedEditions = (downloadedEditionsProvider as DownloadedEditionsProviderImpl)
                        .downloadedEditions()
                        .map { it.id }
                }

                // Before prepare has run, this answers false for every ID, so no cover is kept.
                override fun keepInCache(id: UUID): Boolean {
                    return downloadedEditions?.contains(id) == true
                }
            },
    )

    /**
     * Receives the downloader wrapper rather than a downloader, so it can be built before
     * initialization has created one.
     */
    public val editionPresenter: EditionPresenter = EditionPresenterImpl(
        applicationContext = context,
        onDiskEditionsProvider = onDiskEditionsProvider,
        downloadedEditionsProvider = downloadedEditionsProvider,
        issueDownloaderProvider = issueDownloaderProvider,
    )
    /**
     * Shares the same adManagerProvider and issueDownloaderProvider wrappers, so it sees the
     * instances set during initialization.
     */
    public val downloadedEditionsManager: DownloadedEditionsManager =
        DownloadedEditionsManagerImpl(
            applicationContext = context,
            downloadedEditionsProvider = downloadedEditionsProvider,
            mainThreadExecutor = mainThreadExecutor,
            adManagerProvider = adManagerProvider,
            issueDownloaderProvider = issueDownloaderProvider,
        )
    /**
     * Computes disk usage on the fs executor and reports on the UI thread for the same storage
     * location as the other providers.
     */
    public val editionsDiskUsageProvider: EditionsDiskUsageProvider = EditionsDiskUsageProviderImpl(
        context = context,
        storageOption = storageLocation,
        callbackExecutor = mainThreadExecutor,
        ioExecutor = fsBackgroundExecutor,
    )

    init {
        // Runs after every initializer above, so the holder only ever sees a fully constructed
        // instance.
        EditionsHolder.instance = this
    }

    /**
     * After a success the completion runs synchronously with true; otherwise it runs when the
     * shared initialization emits true or false.
     */
    public fun initialize(completion: (Boolean) -> Unit) {
        if (isInitCompleted.hasValue()) {
            completion.invoke(true)
        } else {
            performInit().subscribeBy(
                onSuccess = { success -> completion.invoke(success) }
            )
        }
    }

    /**
     * Reuses an in-flight run if one exists; otherwise it refreshes the appconfig and runs the
     * setup in a coroutine once the updater calls back.
     */
    private fun performInit(): Single<Boolean> =
        initSubject ?: run {
            val subject = SingleSubject.create<Boolean>()
            appConfigUpdater.updateAppConfig {
                Scopes.main.launchWithOuterScope {
                    // Read from the store after the updater finishes; null means no appconfig
                    // could be obtained, and initialization reports false.
                    val appConfig = appconfigStore.appconfig

                    if (appConfig == null) {
                        RichieErrorReporting.addBreadcrumb("Editions initialization: Failed to get appconfig.")
                        subject.onSuccess(false)
                    } else {
                        // Legacy JSON catalogs are removed, the on-disk list is reloaded and the
                        // cover cache is purged before the SQLite catalog provider is built.
                        deleteJsonCatalogs()
                        onDiskEditionsProvider.refresh()
                        (editionCoverProvider as? EditionCoverProviderImpl)?.purgeCache()

                        val catalogProvider = configureEditionsListProvider(
                            appConfig,
                            appdataNetworking,
                        )

                        // Without a catalog provider nothing else is set up and the run reports
                        // false.
                        if (catalogProvider != null) {
                            editionUpdater = EditionUpdater(
                                editionsListProvider = catalogProvider,
                                onDiskEditionsProvider = onDiskEditionsProvider,
                            )
                            // These providers stay assigned even if a later step below fails; only
                            // isInitCompleted marks full success.
                            editionProvider = EditionProviderImpl(catalogProvider)
                            editionProductsProvider = EditionProductsProviderImpl(catalogProvider)

                            onDiskEditionsUpdater = OnDiskEditionsUpdater(
                                editionsListProvider = catalogProvider,
                                onDiskEditionsProvider = onDiskEditionsProvider,
                                downloadedEditionsListener = downloadedEditionsManager as DownloadedEditionsManagerImpl,
                                editionPresenter = editionPresenter as EditionPresenterImpl,
                            )

                            // Resolution order: an AdManager already set, else one created from
                            // the appconfig's richieAppId. A missing richieAppId or a missing
                            // Application each ends the run with false.
                            val adManager = adManagerProvider.get()
                                ?: application?.run {
                                    appConfig.richieAppId?.let { richieAppId ->
                                        AdManager.create(
                                            application = application,
                                            appId = richieAppId,
                                            storageLocation = storageLocation,
                                            appdataNetworking = appdataNetworking,
                                        ).also {
                                            adManagerProvider.set(it)
                                            // Only an AdManager created here is switched to slot
                                            // ads; one passed in keeps its own settings.
                                            it.setUsesSlotAds()
                                        }
                                    } ?: run {
                                        RichieErrorReporting.addBreadcrumb("Editions initialization: richieAppId not found in appconfig, if you have an AdManager instance pass it to the Editions constructor.")
                                        subject.onSuccess(false)
                                        return@launchWithOuterScope
                                    }
                                }
                                ?: run {
                                    RichieErrorReporting.addBreadcrumb("Editions initialization: could not create AdManager instance due to missing Application instance.")
                                    subject.onSuccess(false)
                                    return@launchWithOuterScope
                                }

                            // Checked here because configureMaggio dereferences the display with a
                            // non-null assertion.
                            if (AndroidVersionUtils.display(context) == null) {
                                RichieErrorReporting.addBreadcrumb("Editions initialization: no display available for the context.")
                                subject.onSuccess(false)
                                return@launchWithOuterScope
                            }

                            val adPlacementMode = appConfig.epaperAdPlacementMode
                                .getEpaperAdPlacementMode()
                            configureMaggio(
                                adPlacementMode,
                                appConfig.enableCrosswords ?: false,
                                adManager,
                            )

                            // The downloader gets its config from the appconfig, a new event
                            // listener, and an error handler and Maggio configurator that do
                            // nothing.
                            val config = IssueDownloaderConfigProvider(appConfig)
                            val listener = IssueDownloaderEventListener()
                            val errorHandler = IssueDownloader.ErrorHandler { _, _ -> }
                            val maggioConfigurator = IssueDownloader.MaggioConfigurator { }

                            // Takes the token wrapper and the variants list built for this
                            // context, so metadata requests use the current token and supported
                            // variants.
                            val downloadInfoProvider =
                                DownloadInfoProvider(
                                    appConfig.editionsIssueMetadataUrl,
                                    appdataNetworking,
                                    tokenProvider,
                                    VariantConfigurator.buildPrioritizedSupportedVariantsList(
                                        context,
                                    ),
                                )

                            // The writer set always holds an EventSink, backed by a DummyListener
                            // when no analytics listener was given, plus an HTTP logger when the
                            // appconfig has an analytics config.
                            val eventListener = analyticsListener ?: DummyListener()
                            val multipleEvents =
                                mutableSetOf<EventWriter>(
                                    EventSink(eventListener),
                                )
                            httpEventLogger(appConfig.analyticsConfig)?.let {
                                multipleEvents.add(HttpEventLoggerWrapper(it))
                            }

                            // Pageview duration is included only when the flag is explicitly true;
                            // null counts as false.
                            analyticsEventWriter =
                                AnalyticsEventWriter(
                                    appConfig.analyticsIncludePageviewDuration == true,
                                    MultiEventWriter(multipleEvents),
                                )

                            // The non-null assertion holds because analyticsEventWriter was
                            // assigned just above on the same path.
                            issueDownloaderProvider.set(
                                IssueDownloader(
                                    application = context,
                                    storageOption = storageLocation,
                                    configProvider = config,
                                    listener = listener,
                                    errorHandler = errorHandler,
                                    maggioConfigurator = maggioConfigurator,
                                    onDiskEditionsProvider = onDiskEditionsProvider,
                                    downloadInfoProvider = downloadInfoProvider,
                                    analyticsListener = analyticsEventWriter!!,
                                ),
                            )

                            // Completed before the result subject, so code reacting to success
                            // already finds updateFeed unblocked.
                            isInitCompleted.onSuccess(Unit)
                            subject.onSuccess(true)
                        } else {
                            RichieErrorReporting.addBreadcrumb("Editions initialization: Failed to create editions catalog provider.")
                            subject.onSuccess(false)
                        }
                    }
                }
            }
            initSubject = subject

            // Clearing the field allows a later initialize call, after a false result, to start a
            // fresh attempt.
            subject.doFinally {
                // Clear the stored subject on completion to prevent it sticking around forever.
                initSubject = null
            }
        }

    /**
     * Waits for a successful initialization; if initialization never succeeds, the completion is
     * never called.
     */
    public fun updateFeed(completion: (Boolean) -> Unit) {
        isInitCompleted.subscribeBy(
            onSuccess = {
                editionUpdater.updateEditions { success ->
                    completion.invoke(success)
                }
            },
        )
    }

    private fun configureMaggio(
        epaperAdPlacementMode: EpaperAdPlacementMode,
        enableCrosswords: Boolean,
        adManager: AdManager,
    ) {
        // The display was checked for null before this call on the init path.
        Maggio.configureInstance(adManager, AndroidVersionUtils.display(context)!!, context)
        // Pre-placed ads mode is turned on only for the DYNAMIC placement mode; every other mode
        // turns it off.
        MaggioPrivateApi.injectPreplacedAdsMode(
            Maggio.getInstance(),
            epaperAdPlacementMode == EpaperAdPlacementMode.DYNAMIC,
        )
        MaggioPrivateApi.injectEnableCrosswords(Maggio.getInstance(), enableCrosswords)
    }

    /**
     * Returns null when the URL template, the orgs or the catalog database directory is missing.
     * For example, a template ending in "{org}/issues.json" becomes "{org}/issues.sqlite3",
     * because every ".json" is replaced.
     */
    private fun configureEditionsListProvider(
        appConfig: EditionsConfig,
        appdataNetworking: AppdataNetworking,
    ): EditionsDatabaseListProvider? {
        val editionsIssueListUrlTemplate = appConfig.editionsIssueListUrlTemplate
            ?: return null

        val editionsOrgs = appConfig.editionsOrgs
            ?: return null

        val databaseDir = DataStorage.catalogDatabaseDir(context, storageLocation)
            ?: return null
        return EditionsDatabaseListProvider(
            databaseDir.absolutePath,
            editionsIssueListUrlTemplate.replace(".json", ".sqlite3"),
            editionsOrgs.toList(),
            appdataNetworking,
        )
    }

    /**
     * Returns null when the appconfig has no analytics configuration, so no HTTP writer is added.
     */
    private fun httpEventLogger(analyticsConfiguration: HttpAnalyticsConfiguration?): HttpEventLogger? {
        if (analyticsConfiguration == null) {
            return null
        }

        // Falls back to "unknown" when no user agent can be read for this context.
        val userAgent = UserAgent.getUserAgent(context)
            ?: "unknown"

        val httpEventLogger = HttpEventLogger(
            analyticsConfiguration,
            null,
            URLDownloadQueue("Editions event logger queue", context),
            userAgent,
            { null },
        )

        // onCreate is called before startSession, and the logger is returned already in a session.
        httpEventLogger.onCreate(context)
        httpEventLogger.startSession()
        return httpEventLogger
    }

    /**
     * Deletes the legacy JSON issue catalogs on the file system context.
     */
    private suspend fun deleteJsonCatalogs() {
        // Runs on the fs coroutine context. It deletes every file ending in "issues.json" in the
        // folder of the issues JSON file, and swallows any exception so initialization continues.
        withOuterScopeContext(CoroutineContexts.fs) {
            try {
                DataStorage.issuesJsonFile(context, storageLocation)?.parentFile?.listFiles()?.forEach { file ->
                    if (file.getName().endsWith("issues.json")) {
                        file.delete()
                    }
                }
            } catch (e: Exception) {
                // NOOP
            }
        }
    }
}
