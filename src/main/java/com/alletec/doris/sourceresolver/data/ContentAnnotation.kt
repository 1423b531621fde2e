package com.alletec.doris.sourceresolver.data

import java.io.Serializable

/** A titled point of the content (a chapter), with an image, shown on the seek bar. */
open class ContentAnnotation(val title: String?, val imageUrl: String?, val positionMs: Long) : Serializable {
    override fun equals(other: Any?): Boolean =
        other is ContentAnnotation && title == other.title && imageUrl == other.imageUrl && positionMs == other.positionMs

    override fun hashCode(): Int = ((title?.hashCode() ?: 0) * 31 + (imageUrl?.hashCode() ?: 0)) * 31 + positionMs.hashCode()

    override fun toString(): String = "ContentAnnotation(title=$title, imageUrl=$imageUrl, positionMs=$positionMs)"
}
