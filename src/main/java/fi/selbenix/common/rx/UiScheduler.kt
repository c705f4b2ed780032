/*
 * Exposes UiThreadExecutor as an RxJava Scheduler, so work can be moved onto it.
 */
package fi.selbenix.common.rx

import fi.selbenix.common.UiThreadExecutor
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

object UiScheduler {
    val scheduler: Scheduler = Schedulers.from(UiThreadExecutor)
}
