/*
 * Ad integrations that DorisAdEvent and DorisAdInfo tag their ads with.
 */
package com.alletec.doris.entity

enum class AdProvider {
    IMA,
    MEDIA_TAILOR,
    YO_SPACE
}
