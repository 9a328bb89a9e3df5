/*
 * Shows one custom page as rich HTML in an Aztec text view and turns the user's taps on it into
 * navigation. The network id comes from shared storage and the page id from the fragment
 * arguments; both go to the view model to load the page, and the fragment pops itself off the back
 * stack when no network id is stored. Each PageState the view model emits re-renders the body and
 * toolbar title, then acts on its optional events: a storage permission request, a navigation
 * target and an error. Image and link taps go back to the view model. Video taps open the player
 * directly.
 */
package com.vallelix.ui.activities.custompage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.vallelix.error.ErrorHandler
import com.vallelix.extensions.srcUrl
import com.vallelix.extensions.startActivityOrInform
import com.vallelix.feature.file.detail.FullscreenImageActivity
import com.vallelix.ui.activities.VideoActivity
import com.vallelix.ui.navigation.NavigateToImagesScreen
import com.vallelix.ui.navigation.toIntent
import com.vallelix.util.argument
import com.vallelix.util.PermissionUtil
import com.vallelix.util.SharedStorageUtils
import com.vallelix.viewmodel.ViewBindingDelegate

import dagger.android.support.AndroidSupportInjection

import javax.inject.Inject

import nl.vallelix.vallelix.databinding.FragmentCustomPageBinding

import org.wordpress.aztec.AztecAttributes
import org.wordpress.aztec.AztecText

/**
 * Implements Observer so the fragment itself can be handed to observeUiState as the state
 * listener.
 */
class CustomPageFragment : Fragment(), Observer<PageState> {

    @Inject
    lateinit var viewModelsFactory: ViewModelProvider.Factory

    @Inject
    lateinit var sharedStorageUtils: SharedStorageUtils

    private lateinit var viewModel: CustomPageViewModel
    /**
     * Assigned only in onCreateView, and only when shared storage returns an id; the tap listeners
     * and the intent-based navigation branch read it.
     */
    private lateinit var networkEid: String

    /**
     * Page id passed to every load and image tap.
     */
    private var pageEid: String by argument()
    private val binding by ViewBindingDelegate(FragmentCustomPageBinding::inflate)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs in onCreate so the factory and storage fields are set before onCreateView
        // uses them.
        AndroidSupportInjection.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel = ViewModelProvider(this, viewModelsFactory).get(CustomPageViewModel::class.java)
        // Observing with viewLifecycleOwner ties state delivery to the view's lifetime rather than
        // the fragment's.
        viewModel.observeUiState(viewLifecycleOwner, this)

        // With no stored network id, nothing is loaded and the screen is popped.
        sharedStorageUtils.getNetworkEid()?.let {
            networkEid = it
            viewModel.loadCurrentPage(networkEid, pageEid)
        } ?: findNavController().popBackStack()

        setClickListeners()

        return binding.root
    }

    /**
     * Each emission sets the whole HTML body again, so the view always mirrors the latest state.
     */
    override fun onChanged(state: PageState) {
        val activity = requireActivity()
        binding.page.setHtml(state.body)
        (activity as? AppCompatActivity)?.supportActionBar?.title = state.title

        // Events are read through get(state); a null result means there is nothing to act on.
        if (state.askForStoragePermission.get(state) != null) {
            PermissionUtil.ensureStoragePermission(activity)
        }

        // Image targets open the fullscreen slider; any other target becomes an intent, and a null
        // intent means nothing is started.
        state.navigateTo.get(state)?.let { navigation ->
            when (navigation) {
                is NavigateToImagesScreen -> {
                    navigateToSliderScreen(
                        navigation.position,
                        navigation.imageUrls,
                        navigation.imageNames
                    )
                }
                else -> {
                    navigation.toIntent(activity, networkEid)?.let {
                        activity.startActivityOrInform(it)
                    }
                }
            }
        }

        state.error.get(state)?.let {
            ErrorHandler.handleError(activity, it)
        }
    }

    override fun onDestroy() {
        // Detaches the link listener that setClickListeners installed.
        binding.page.removeLinkTappedListener()
        super.onDestroy()
    }

    private fun navigateToSliderScreen(position: Int, imageUrls: List<String>, imageNames: List<String>) {
        startActivity(FullscreenImageActivity.getStartIntent(requireContext(), position, imageUrls, imageNames))
    }

    private fun setClickListeners() {
        // Link taps must be enabled before the link listener below receives any.
        binding.page.setLinkTapEnabled(true)

        binding.page.setOnImageTappedListener(object : AztecText.OnImageTappedListener {
            override fun onImageTapped(attrs: AztecAttributes, x: Int, y: Int) {
                // The view model decides what an image tap leads to and reports it back as a
                // navigation event.
                viewModel.onImageClicked(networkEid, pageEid, attrs.srcUrl)
            }
        })

        binding.page.setOnLinkTappedListener(object : AztecText.OnLinkTappedListener {
            override fun onLinkTapped(widget: View, url: String) {
                viewModel.onLinkClicked(networkEid, url)
            }
        })

        binding.page.setOnVideoTappedListener(object : AztecText.OnVideoTappedListener {
            // Unlike images and links, videos bypass the view model. For a src ending in
            // media/clip.mp4/ the empty trailing segment is skipped and the name is clip.mp4.
            override fun onVideoTapped(attrs: AztecAttributes) {
                // The file name is the last non-empty path segment of the video URL
                val fileName = attrs.srcUrl.split("/").last { it.isNotEmpty() }
                val context = requireContext()
                context.startActivityOrInform(
                    VideoActivity.getStartIntentForVideo(
                        context,
                        attrs.srcUrl,
                        fileName
                    )
                )
            }
        })
    }
}
