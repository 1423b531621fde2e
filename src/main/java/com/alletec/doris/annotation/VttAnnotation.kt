package com.alletec.doris.annotation

import com.alletec.doris.sourceresolver.data.ContentAnnotation

/** A chapter read from the titles and thumbnails WebVTT files of a content. */
class VttAnnotation(title: String?, imageUrl: String?, positionMs: Long) : ContentAnnotation(title, imageUrl, positionMs)

fun List<VttAnnotation>.toContentAnnotations(): List<ContentAnnotation> =
    map { ContentAnnotation(it.title, it.imageUrl, it.positionMs) }
