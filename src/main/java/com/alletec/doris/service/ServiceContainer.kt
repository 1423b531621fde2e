/*
 * Collects the services a player uses into one object whose fields are fixed once built, filled
 * through Builder. The source resolver and queue service are required: build throws
 * IllegalStateException, with the message below, when either was never set or was set to null.
 * Localization falls back to a default instance, while the other services stay null when not
 * given, so code that reads them must check for null.
 */
package com.alletec.doris.service

import com.alletec.doris.common.ad.pal.PalSdkService
import com.alletec.doris.sourceresolver.SourceResolver

/** The services a player and its extensions share, handed in when the player is built. */
class ServiceContainer private constructor(builder: Builder) {
    val sourceResolver: SourceResolver = checkNotNull(builder.sourceResolver) { "sourceResolver is required" }
    val queueService: QueueService = checkNotNull(builder.queueService) { "queueService is required" }
    /**
     * A missing localization service is replaced by one built with a default Config, so this field
     * is never null.
     */
    val localizationService: LocalizationService = builder.localizationService ?: LocalizationService(LocalizationService.Config())
    val activityLifecycleService: ActivityLifecycleService? = builder.activityLifecycleService
    val beaconService: BeaconService? = builder.beaconService
    val palSdkService: PalSdkService? = builder.palSdkService
    val pipService: PictureInPictureService? = builder.pipService

    /**
     * Every setter accepts null, which clears an earlier value, and returns the builder for
     * chaining; nothing is checked until build.
     */
    class Builder {
        /**
         * Internal, so these values are read from this module, as the container's constructor
         * does.
         */
        internal var sourceResolver: SourceResolver? = null
        internal var queueService: QueueService? = null
        internal var localizationService: LocalizationService? = null
        internal var activityLifecycleService: ActivityLifecycleService? = null
        internal var beaconService: BeaconService? = null
        internal var palSdkService: PalSdkService? = null
        internal var pipService: PictureInPictureService? = null

        fun sourceResolverService(sourceResolver: SourceResolver?) = apply { this.sourceResolver = sourceResolver }
        fun queueService(queueService: QueueService?) = apply { this.queueService = queueService }
        fun localizationService(service: LocalizationService?) = apply { localizationService = service }
        fun activityLifecycleService(service: ActivityLifecycleService?) = apply { activityLifecycleService = service }
        fun beaconService(service: BeaconService?) = apply { beaconService = service }
        fun palSdkService(service: PalSdkService?) = apply { palSdkService = service }
        fun pipService(service: PictureInPictureService?) = apply { pipService = service }

        /**
         * The container copies the builder's current references, so later changes to the builder
         * do not reach a container already built.
         */
        fun build() = ServiceContainer(this)
    }
}
