/*
 * Holds where a playback started, as a context type and an id, with a watchlist subclass that adds
 * its owner. Equality is by value and also requires the same runtime class, so a plain
 * WatchContext of type WATCHLIST and id "a" never equals a WatchlistContext with id "a".
 */
package com.alletec.doris.sourceresolver

import java.io.Serializable

/** Where a playback was started from (a playlist, a watchlist ...), for queueing and beacons. */
open class WatchContext(contextType: ContextType?, contextId: String?) : Serializable {
    val type: ContextType? = contextType
    val id: String? = contextId

    enum class ContextType(val rawValue: String) {
        PLAYLIST("PLAYLIST"),
        WATCHLIST("WATCHLIST"),
        SEASON("SEASON"),
        SERIES("SERIES")
    }

    /** A list owned by a user. */
    class WatchlistContext(contextId: String?, val ownerExternalId: String?) :
        WatchContext(ContextType.WATCHLIST, contextId) {
        /**
         * Adds the owner to the base check, so two watchlists with the same id but different
         * owners are not equal.
         */
        override fun equals(other: Any?): Boolean =
            other is WatchlistContext && super.equals(other) && ownerExternalId == other.ownerExternalId

        override fun hashCode(): Int = 31 * super.hashCode() + (ownerExternalId?.hashCode() ?: 0)
    }

    override fun equals(other: Any?): Boolean =
        other is WatchContext && other.javaClass == javaClass && type == other.type && id == other.id

    /**
     * Hashes the same fields equals compares; a null type and a null id both count as 0, giving a
     * hash of 0.
     */
    override fun hashCode(): Int = 31 * (type?.hashCode() ?: 0) + (id?.hashCode() ?: 0)
}
