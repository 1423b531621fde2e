package com.alletec.doris.ui.view.components.shared.channellogo.base

/**
 * The channel logo.
 * Every member has an empty default, so implementers override only what they need.
 */
interface IChannelLogoComponent {
    interface Input {
    }

    interface Output {
    }
}
