package com.alletec.doris.sourceresolver

import com.alletec.doris.chromecast.customdata.CastCustomData
import com.alletec.doris.sourceresolver.data.ContentData
import io.reactivex.rxjava3.core.Observable

/** Turns a ResolvableSource (an id and how to play it) into content the players can load. */
interface SourceResolver {

    interface Result {
        fun onResolved(contentData: ContentData) {}
        fun onError(throwable: Throwable)
    }

    interface CastResult {
        fun onResolved(castCustomData: CastCustomData)
        fun onError(throwable: Throwable) {}
    }

    fun resolveSource(resolvableSource: ResolvableSource, result: Result)

    fun resolveCastCustomData(resolvableSource: ResolvableSource, result: CastResult)

    /** The callback form as an Observable of one item (or an error). */
    fun resolveSource(resolvableSource: ResolvableSource): Observable<ContentData> =
        Observable.create { emitter ->
            resolveSource(resolvableSource, object : Result {
                override fun onResolved(contentData: ContentData) {
                    emitter.onNext(contentData)
                    emitter.onComplete()
                }

                override fun onError(throwable: Throwable) {
                    emitter.tryOnError(throwable)
                }
            })
        }

    /** The cast form as an Observable of one item (or an error). */
    fun resolveCastCustomData(resolvableSource: ResolvableSource): Observable<CastCustomData> =
        Observable.create { emitter ->
            resolveCastCustomData(resolvableSource, object : CastResult {
                override fun onResolved(castCustomData: CastCustomData) {
                    emitter.onNext(castCustomData)
                    emitter.onComplete()
                }

                override fun onError(throwable: Throwable) {
                    emitter.tryOnError(throwable)
                }
            })
        }
}
