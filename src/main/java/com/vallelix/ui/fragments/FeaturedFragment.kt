/*
 * Lists the featured links and files from FeaturedViewModelCo, for the group in the arguments or
 * for the network when no group is given. The view model is set up and asked to load only on a
 * fresh start, because on recreation it keeps its state. Each view builds a scrolling column of
 * rows, a progress bar and an error text, keeps them in views, and registers this fragment as the
 * state observer. Every state then rebuilds the rows and handles the one-shot events that open a
 * link or report a download.
 */
package com.vallelix.ui.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.vallelix.extensions.addRow
import com.vallelix.extensions.setVisible
import com.vallelix.extensions.startActivityOrInform
import com.vallelix.viewmodel.featured.FeaturedState
import com.vallelix.viewmodel.featured.FeaturedViewModelCo
import dagger.android.support.AndroidSupportInjection
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import nl.vallelix.vallelix.R
import javax.inject.Inject

/** The links and files that the network features, or a group when the destination is given one. */
@FlowPreview
@ExperimentalCoroutinesApi
class FeaturedFragment : Fragment(), Observer<FeaturedState> {
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: FeaturedViewModelCo
    /**
     * The column, progress bar and error text of the current view. Null outside onCreateView to
     * onDestroyView, and onChanged draws nothing while it is null.
     */
    private var views: Triple<LinearLayout, ProgressBar, TextView>? = null

    override fun onAttach(context: Context) {
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this, viewModelFactory)[FeaturedViewModelCo::class.java]
        // On a restore the view model already holds the group and its data, so initializing and
        // loading again are skipped.
        if (savedInstanceState == null) {
            val group = arguments?.getString("group")
            viewModel.initialize(group)
            viewModel.loadData(group)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val progress = ProgressBar(context).apply { id = R.id.progressBar }
        val error = TextView(context).apply {
            id = R.id.errorLayout
            setText(R.string.FEATURED_FAILED)
        }
        views = Triple(rows, progress, error)
        // Bound to the view lifecycle, so states stop arriving once the view is destroyed.
        viewModel.observeUiState(viewLifecycleOwner, this)
        return FrameLayout(context).apply {
            addView(ScrollView(context).apply { addView(rows) })
            addView(progress, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            addView(error)
        }
    }

    override fun onDestroyView() {
        views = null
        super.onDestroyView()
    }

    override fun onChanged(state: FeaturedState?) {
        state ?: return
        val (rows, progress, error) = views ?: return
        progress.setVisible(state.isLoading)
        error.setVisible(state.hasError)
        // All rows are removed and rebuilt from each state: links first, then files.
        rows.removeAllViews()
        state.links.forEach { link -> rows.addRow(link.title) { viewModel.openLink(link) } }
        // Each file row shows the file's title and modified date through the FEATURED_FILE string.
        state.files.forEach { file -> rows.addRow(getString(R.string.FEATURED_FILE, file.title, file.modified)) { viewModel.downloadFile(file) } }
        val context = requireContext()
        // A null result from a one-shot shows nothing. A URL is opened as an ACTION_VIEW intent
        // through startActivityOrInform.
        state.openUrl.get(state)?.let { context.startActivityOrInform(Intent(Intent.ACTION_VIEW, it)) }
        state.downloadStarted.get(state)?.let { Toast.makeText(context, R.string.DOWNLOAD_STARTED, Toast.LENGTH_SHORT).show() }
        state.downloadFailed.get(state)?.let { Toast.makeText(context, R.string.DOWNLOAD_FAILED, Toast.LENGTH_SHORT).show() }
    }
}
