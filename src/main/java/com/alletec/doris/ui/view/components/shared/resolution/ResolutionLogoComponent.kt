/*
 * Wraps a ResolutionLogoView in the channel-logo base, so it fits a BaseChannelLogoComponent slot.
 */
package com.alletec.doris.ui.view.components.shared.resolution

import com.alletec.doris.ui.view.components.shared.channellogo.base.BaseChannelLogoComponent

internal class ResolutionLogoComponent(view: ResolutionLogoView) : BaseChannelLogoComponent<ResolutionLogoView>(view)
