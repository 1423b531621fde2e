package com.alletec.doris.annotation

/** Where a content's chapters are: a WebVTT file of titles and one of thumbnail images. */
data class VttAnnotationSource(val titles: String?, val thumbnails: String?) {
    fun isValid(): Boolean = !titles.isNullOrBlank()
}
