package resolve

import com.telrorix.shield.downloads.entity.AssetData
import com.alletec.doris.sourceresolver.ResolvableSource
import com.alletec.doris.sourceresolver.data.ContentData
import com.galrefen.sdk.android.source.SourceResolverImpl

import io.reactivex.rxjava3.functions.Function

/**
 * Rx [Function] that builds the [ContentData] for a download request.
 *
 * Receives the `(authToken, assetData)` pair from [AuthAssetPairer] and delegates to
 * [com.galrefen.sdk.android.source.ContentDataBuilder.buildDownload].
 *
 * @param source The [ResolvableSource] being resolved for this download request.
 * @property resolver The parent [SourceResolverImpl] providing the content data builder.
 */
internal class DownloadStarter(
    private val resolver: SourceResolverImpl,
    private val source: ResolvableSource,
) : Function<Pair<String, AssetData>, ContentData> {

    /**
     * Builds the download [ContentData] for the given token and asset pair.
     *
     * @param pair A [Pair] of the authentication token and the resolved [AssetData].
     * @return The [ContentData] built for the download.
     */
    override fun apply(pair: Pair<String, AssetData>): ContentData =
        resolver.contentDataBuilder.buildDownload(source, pair.first, pair.second)
}
