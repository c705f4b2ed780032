/*
 * Implements EditionsDiskUsageProvider, holding the context, storage option and the executors for
 * callbacks and for I/O that it is built with.
 */
package fi.selbenix.editions.internal

import android.content.Context
import fi.selbenix.common.StorageOption
import fi.selbenix.editions.EditionsDiskUsageProvider
import java.util.concurrent.Executor

internal class EditionsDiskUsageProviderImpl(
    private val context: Context,
    private val storageOption: StorageOption,
    private val callbackExecutor: Executor,
    private val ioExecutor: Executor,
) : EditionsDiskUsageProvider
