package com.alletec.doris.ui.view.components.shared.loading

import com.alletec.doris.ui.view.components.shared.loading.base.BaseLoadingComponent

/**
 * The spinner. It shows as soon as it is asked to: DorisGlue asks only once buffering has lasted
 * 2 s (loading shows at once).
 */
class LoadingComponent(view: LoadingView) : BaseLoadingComponent<LoadingView>(view)
