package fi.selbenix.common.interfaces

/**
 * The app's networking: it makes downloads and runs them.
 */
interface AppdataNetworking : IUrlDownloadQueue, UrlDownloadFactory
