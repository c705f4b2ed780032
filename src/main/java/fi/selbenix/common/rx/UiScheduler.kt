package fi.selbenix.common.rx

import fi.selbenix.common.UiThreadExecutor
import fi.selbenix.rxjava.Scheduler
import fi.selbenix.rxjava.schedulers.Schedulers

object UiScheduler {
    val scheduler: Scheduler = Schedulers.from(UiThreadExecutor)
}
