package com.alletec.doris.ui.view.plugin.viewstate

import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/** The TV player's states: the base machine, driven by remote keys and the seek gestures. */
class TvViewStateManager(viewModel: DorisViewModel) : BaseViewStateManager(viewModel)
