/*
 * Ties the channel logo view to the shared logo base without adding behaviour.
 */
package com.alletec.doris.ui.view.components.shared.channellogo

import com.alletec.doris.ui.view.components.shared.channellogo.base.BaseChannelLogoComponent

internal class ChannelLogoComponent(view: ChannelLogoView) : BaseChannelLogoComponent<ChannelLogoView>(view)
