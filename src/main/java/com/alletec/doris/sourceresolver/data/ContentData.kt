package com.alletec.doris.sourceresolver.data

import com.alletec.doris.entity.Source
import com.alletec.doris.entity.SourceBuilder

/** A resolved item: the source to play (none when it can't be played yet) and its metadata. */
class ContentData(val source: Source?, val metadata: ContentMetadata) {

    constructor(sourceBuilder: SourceBuilder?, metadata: ContentMetadata) : this(sourceBuilder?.build(), metadata)

    constructor(metadata: ContentMetadata) : this(null as Source?, metadata)
}
