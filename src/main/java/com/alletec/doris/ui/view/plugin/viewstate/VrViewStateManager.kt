package com.alletec.doris.ui.view.plugin.viewstate

import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/** The VR player's states: the base machine, driven by pointer and controller events. */
class VrViewStateManager(viewModel: DorisViewModel) : BaseViewStateManager(viewModel)
