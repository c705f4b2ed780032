// Stand-in for RxJava 2's relocated subjects (fi.selbenix.rxjava.subjects): hands on to io.reactivex.
package fi.selbenix.rxjava.subjects

typealias BehaviorSubject<T> = io.reactivex.subjects.BehaviorSubject<T>
typealias PublishSubject<T> = io.reactivex.subjects.PublishSubject<T>
typealias SingleSubject<T> = io.reactivex.subjects.SingleSubject<T>
