// Stand-in for the relocated RxJava 2 that this program was built against (package
// fi.selbenix.rxjava): each name hands on to the real RxJava 2 (io.reactivex) from the registry.
@file:Suppress("unused")

package fi.selbenix.rxjava

typealias Completable = io.reactivex.Completable
typealias Observable<T> = io.reactivex.Observable<T>
typealias Scheduler = io.reactivex.Scheduler
typealias Single<T> = io.reactivex.Single<T>
typealias SingleEmitter<T> = io.reactivex.SingleEmitter<T>
