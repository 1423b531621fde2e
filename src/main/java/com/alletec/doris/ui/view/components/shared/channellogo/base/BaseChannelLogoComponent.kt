/*
 * Base for channel logo components tying a BaseView to IChannelLogoComponent.Input; EMPTY is a
 * reassignable shared instance built with a null view.
 */
package com.alletec.doris.ui.view.components.shared.channellogo.base

import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView

internal abstract class BaseChannelLogoComponent<T : BaseView>(view: T?) :
    BaseComponent<T>(view),
    IChannelLogoComponent.Input {

    companion object {
        @JvmStatic
        var EMPTY: BaseChannelLogoComponent<BaseView> = object : BaseChannelLogoComponent<BaseView>(null) {}
    }
}
