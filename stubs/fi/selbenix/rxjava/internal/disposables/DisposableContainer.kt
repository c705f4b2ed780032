// Stand-in for RxJava 2's relocated internal DisposableContainer: hands on to io.reactivex.
package fi.selbenix.rxjava.internal.disposables

typealias DisposableContainer = io.reactivex.internal.disposables.DisposableContainer
