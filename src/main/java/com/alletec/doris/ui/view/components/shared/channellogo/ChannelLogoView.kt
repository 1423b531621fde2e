package com.alletec.doris.ui.view.components.shared.channellogo

import com.alletec.doris.ui.view.components.mobile.channellogo.MobileChannelLogoView

/** The channel's logo on the TV and VR players: the same view as on mobile. */
typealias ChannelLogoView = MobileChannelLogoView
