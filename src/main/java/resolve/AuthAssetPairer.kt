package resolve

import com.telrorix.shield.downloads.entity.AssetData

import io.reactivex.rxjava3.functions.BiFunction

/**
 * Helper [BiFunction] object that pairs an authentication **token** with a resolved
 * [AssetData] instance to form a [Pair].
 */
internal object AuthAssetPairer : BiFunction<String, AssetData, Pair<String, AssetData>> {

    /**
     * @param token An authentication token string.
     * @param asset The resolved [AssetData] of the download.
     * @return A [Pair] combining [token] as the first element and [asset] as the second.
     */
    override fun apply(token: String, asset: AssetData) = token to asset
}
