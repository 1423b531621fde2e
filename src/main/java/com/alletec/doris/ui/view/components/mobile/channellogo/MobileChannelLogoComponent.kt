/*
 * Ties the mobile channel logo view to the shared logo component with no added behavior.
 */
package com.alletec.doris.ui.view.components.mobile.channellogo

import com.alletec.doris.ui.view.components.shared.channellogo.base.BaseChannelLogoComponent

internal class MobileChannelLogoComponent(view: MobileChannelLogoView) :
    BaseChannelLogoComponent<MobileChannelLogoView>(view)
