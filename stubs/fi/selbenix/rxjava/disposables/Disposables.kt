// Stand-in for RxJava 2's relocated disposables (fi.selbenix.rxjava.disposables): hands on to io.reactivex.
package fi.selbenix.rxjava.disposables

typealias CompositeDisposable = io.reactivex.disposables.CompositeDisposable
typealias Disposable = io.reactivex.disposables.Disposable
