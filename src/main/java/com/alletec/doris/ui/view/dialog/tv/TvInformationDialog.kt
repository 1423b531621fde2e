package com.alletec.doris.ui.view.dialog.tv

import android.view.View
import android.widget.TextView
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.dialog.shared.IInformationDialog
import com.alletec.doris.ui.view.viewmodels.mutable.MetadataViewModel
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/**
 * The TV information panel: the current content's title, secondary title and description from the
 * metadata view model, read at each show; empty fields are hidden.
 */
class TvInformationDialog private constructor(parentView: View, viewModel: DorisViewModel) :
    TvSidePanel(parentView, R.layout.tv_information_dialog_layout), IInformationDialog {

    private val metadataViewModel: MetadataViewModel = viewModel.metadataViewModel
    private val titleView: TextView = contentView.findViewById(R.id.tv_information_title)
    private val secondaryTitleView: TextView = contentView.findViewById(R.id.tv_information_secondary_title)
    private val descriptionView: TextView = contentView.findViewById(R.id.tv_information_description)

    private var output: IInformationDialog.Output? = null

    init {
        // Runs only for a panel that was showing, so onDismissed follows an onShown.
        setOnDismissListener { output?.onDismissed() }
    }

    override fun show() {
        bind(titleView, metadataViewModel.title)
        bind(secondaryTitleView, metadataViewModel.secondaryTitle)
        bind(descriptionView, metadataViewModel.description)
        showPanel()
        contentView.requestFocus()
        output?.onShown()
    }

    override fun dismiss() {
        super<TvSidePanel>.dismiss()
    }

    override fun setOutput(output: IInformationDialog.Output) {
        this.output = output
    }

    private fun bind(textView: TextView, text: String?) {
        textView.text = text
        textView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    companion object {
        @JvmStatic
        fun create(parentView: View, viewModel: DorisViewModel) = TvInformationDialog(parentView, viewModel)
    }
}
