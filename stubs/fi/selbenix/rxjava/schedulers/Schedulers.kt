// Stand-in for RxJava 2's relocated schedulers (fi.selbenix.rxjava.schedulers): hands on to io.reactivex.
package fi.selbenix.rxjava.schedulers

typealias Schedulers = io.reactivex.schedulers.Schedulers
