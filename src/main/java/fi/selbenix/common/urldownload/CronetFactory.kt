/*
 * Builds CronetEngine instances, preferring the Play Services Cronet provider and falling back to
 * the bundled Java implementation when installing it fails. create decides the provider once per
 * process and then enables HTTP/2 and Brotli. Unless pinning is disabled, it adds public key pins
 * from certificatePublicKeysMatchingFingerprints for a fixed host list. It can also set up a disk
 * HTTP cache.
 */
package fi.selbenix.common.urldownload

import android.content.Context
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.net.CronetProviderInstaller
import com.google.android.gms.tasks.Tasks
import fi.selbenix.common.Assertions
import fi.selbenix.common.Log
import java.io.File
import java.util.Calendar
import java.util.GregorianCalendar
import org.chromium.net.CronetEngine
import org.chromium.net.impl.JavaCronetProvider

object CronetFactory {
    data class CacheConfig(val cacheDir: File, val cacheSize: Long)

    /**
     * Null until the first create call decides; after that the value is fixed for the process, so
     * a failed install is never retried.
     */
    private var usePlayCronetEngine: Boolean? = null

    @Synchronized
    fun create(context: Context, isCertificatePinningDisabled: Boolean, cacheConfig: CacheConfig?): CronetEngine {
        // Tasks.await blocks and refuses to run on the main thread, so callers must be on a
        // background thread.
        Assertions.assertNotMainThread()

        // The result of installing the provider is remembered in memory, so the possibly
        // internally blocking Tasks.await isn't called every time a CronetEngine is created.

        if (usePlayCronetEngine == null) {
            usePlayCronetEngine = try {
                val cronetInitializationTask = CronetProviderInstaller.installProvider(context)
                Tasks.await(cronetInitializationTask)
                true
            } catch (e: Throwable) {
                Log.warn(e)
                // Tasks.await wraps the task's failure in an ExecutionException, so the repairable
                // error shows up as the cause.
                if (e.cause is GooglePlayServicesRepairableException) {
                    Log.debug { "Google Play Services repairable. Not doing anything for now." }
                }
                false
            }
        }

        val engineBuilder = if (usePlayCronetEngine!!) {
            // If the call above didn't throw, this is a Play Services version of CronetEngine instance
            CronetEngine.Builder(context)
        } else {
            // Fall back to the Java implementation of Cronet if Play Services was not available
            JavaCronetProvider(context).createBuilder()
        }

        engineBuilder
            .enableHttp2(true)
            .enableBrotli(true)

        if (!isCertificatePinningDisabled) {
            val certificatePinnedHosts = arrayOf(
                "first-host.example",
                "second-host.example"
            )

            val publicKeys = certificatePublicKeysMatchingFingerprints()

            val expirationDate = GregorianCalendar(2100, Calendar.JANUARY, 1).time
            for (host in certificatePinnedHosts) {
                // The true argument makes the pins cover subdomains as well. Every host gets the
                // same key set and the same expiration.
                engineBuilder.addPublicKeyPins(
                    host,
                    publicKeys,
                    true,
                    expirationDate
                )
            }
        }

        if (cacheConfig != null) {
            // Cronet's disk cache needs a storage path that already exists, so the directory is
            // created before the path is set.
            ensureDirExists(cacheConfig.cacheDir)

            engineBuilder.setStoragePath(cacheConfig.cacheDir.absolutePath)
            engineBuilder.enableHttpCache(
                CronetEngine.Builder.HTTP_CACHE_DISK,
                cacheConfig.cacheSize
            )
        }

        return engineBuilder.build()
    }

    /**
     * Convenience overload that builds an engine with no HTTP cache.
     */
    fun create(context: Context, isCertificatePinningDisabled: Boolean): CronetEngine {
        return create(context, isCertificatePinningDisabled, null)
    }
}
