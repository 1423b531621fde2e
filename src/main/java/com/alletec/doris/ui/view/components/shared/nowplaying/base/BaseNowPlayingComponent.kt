/*
 * Base for now playing components tying a BaseView to INowPlayingComponent.Input; EMPTY is a
 * reassignable shared instance built with a null view.
 */
package com.alletec.doris.ui.view.components.shared.nowplaying.base

import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView

abstract class BaseNowPlayingComponent<T : BaseView>(view: T?) :
    BaseComponent<T>(view),
    INowPlayingComponent.Input {

    companion object {
        @JvmStatic
        var EMPTY: BaseNowPlayingComponent<BaseView> = object : BaseNowPlayingComponent<BaseView>(null) {}
    }
}
