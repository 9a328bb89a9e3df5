/*
 * Shows a network's timeline in a RecyclerView whose adapter has one delegate per tile kind, each
 * wired to click lambdas built in onCreate. A tap either starts a screen at once or posts an
 * action to TimelineViewModel. The view model's state comes back through onChanged, which updates
 * the refresh spinner and the list, then shows a one-shot error or passes a one-shot action result
 * to handle. The network eid is read once in onCreate and passed with every action and screen. The
 * adapter lives as long as the fragment, so its delegates and items outlast a destroyed view.
 */
package com.vallelix.feature.timeline

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.vallelix.controller.adapter.DelegatableAdapter
import com.vallelix.controller.adapter.delegates.AppUpdateTileDelegate
import com.vallelix.controller.adapter.delegates.EventTileDelegate
import com.vallelix.controller.adapter.delegates.NewsTileDelegate
import com.vallelix.controller.adapter.delegates.PollTileDelegate
import com.vallelix.controller.adapter.delegates.UpdateTileDelegate
import com.vallelix.error.ErrorHandler
import com.vallelix.extensions.startActivityOrInform
import com.vallelix.feature.compose.message.ComposeMessageActivity
import com.vallelix.feature.compose.poll.ComposePollActivity
import com.vallelix.feature.file.detail.FullscreenImageActivity
import com.vallelix.feature.news.detail.NewsDetailActivity
import com.vallelix.feature.options.message.MessageOptionsFragment
import com.vallelix.feature.poll.PollDetailActivity
import com.vallelix.feature.user.list.UserListActivity
import com.vallelix.feature.user.profile.UserActivity
import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.module.data.model.domain.OptionType
import com.vallelix.ui.CommonDiffUtilCallback
import com.vallelix.ui.activities.EditHistoryActivity
import com.vallelix.ui.activities.UpdateDetailActivity
import com.vallelix.ui.activities.VideoActivity
import com.vallelix.ui.models.AttachmentUiModel
import com.vallelix.ui.models.Commentable
import com.vallelix.ui.models.HasOptions
import com.vallelix.ui.models.Likeable
import com.vallelix.ui.models.Message
import com.vallelix.ui.navigation.NavigateToEdit
import com.vallelix.ui.navigation.NavigateToUserFailed
import com.vallelix.ui.navigation.toIntent
import com.vallelix.ui.pinning.PinnedMessagesContainerDelegate
import com.vallelix.usecase.StringProvider
import com.vallelix.util.DateUtil
import com.vallelix.util.PermissionUtil
import com.vallelix.util.SharedStorageUtils
import com.vallelix.viewmodel.delegates.htmlbody.HtmlBodyResult
import com.vallelix.viewmodel.delegates.messageactions.MessageDetailAction
import com.vallelix.viewmodel.delegates.messageactions.MessageDetailResult
import com.vallelix.viewmodel.delegates.messageactions.ReasonNavigateFailed
import com.vallelix.viewmodel.rx.Result
import dagger.android.support.AndroidSupportInjection
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import nl.vallelix.vallelix.R
import javax.inject.Inject

/** The timeline of the signed-in network: pinned messages on top, then a tile per message. */
@FlowPreview
@ExperimentalCoroutinesApi
class TimelineFragment : Fragment(), Observer<TimelineState>, MessageOptionsFragment.ActionsListener {
    @Inject
    lateinit var viewModelsFactory: ViewModelProvider.Factory

    @Inject
    lateinit var sharedStorageUtils: SharedStorageUtils

    @Inject
    lateinit var stringProvider: StringProvider

    @Inject
    lateinit var dateUtil: DateUtil

    private lateinit var viewModel: TimelineViewModel
    private lateinit var networkEid: String
    private val adapter = DelegatableAdapter()
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * Injection runs before super.onAttach so the injected fields are ready when onCreate reads
     * sharedStorageUtils and viewModelsFactory.
     */
    override fun onAttach(context: Context) {
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read once here; every lambda below and every posted action carries this same network
        // eid.
        networkEid = sharedStorageUtils.networkEid!!
        // Scoped to this fragment, so the view model and its state are kept across configuration
        // changes.
        viewModel = ViewModelProvider(this, viewModelsFactory).get(TimelineViewModel::class.java)
        val context = requireContext()
        // Sends the opposite of the tile's current like state, so a liked message is unliked and
        // an unliked one is liked.
        val like = { item: Likeable -> viewModel.like(networkEid, item.eid, !item.isLiked) }
        val likers = { item: Likeable -> startActivity(UserListActivity.getLikersIntent(context, item.eid)) }
        val user = { userEid: String -> startActivity(UserActivity.getStartIntent(context, networkEid, userEid)) }
        val openMessage = { message: Message -> open(message, false) }
        // A comment tap opens the same detail screen as a tile tap, but with the comment composer
        // open.
        val comment = { item: Commentable -> open(item as Message, true) }
        val options = { item: HasOptions -> showOptions(item as Message) }
        val recipients = { message: Message -> startActivity(UserListActivity.getRecipientsIntent(context, message.eid)) }
        val url = { url: String -> viewModel.messageAction(MessageDetailAction.HandleUrlClick(url)) }
        // Opens the full-screen images at the tapped position, passing URLs and names in the
        // slider's order so the index matches.
        val slider = { slider: AttachmentUiModel.Slider, position: Int ->
            startActivity(FullscreenImageActivity.getStartIntent(context, position, slider.attachments.map { it.url }, slider.attachments.map { it.name }))
        }
        // Tapping a pinned card opens its message as a tile tap does; its second listener does
        // nothing.
        adapter.addDelegate(PinnedMessagesContainerDelegate(dateUtil, stringProvider, { message, _, _ -> open(message, false) },
            { _, _ -> }, ::showOptions))
        adapter.addDelegate(UpdateTileDelegate(context, stringProvider, dateUtil, openMessage, options, user, comment, recipients, like, likers,
            ::openAttachment, slider, url))
        adapter.addDelegate(AppUpdateTileDelegate(context, stringProvider, dateUtil, openMessage, options, user, commentClickListener = comment,
            recipientsClickListener = recipients, likeClickListener = like, likersClickListener = likers,
            attachmentClickListener = ::openAttachment, sliderAttachmentClickListener = slider, urlClickListener = url))
        adapter.addDelegate(NewsTileDelegate(context, stringProvider, dateUtil, openMessage, options, user, comment, recipients, like, likers, url))
        adapter.addDelegate(PollTileDelegate(context, stringProvider, dateUtil,
            { pollEid, answerEid, retract -> viewModel.vote(networkEid, pollEid, answerEid, retract) },
            openMessage, options, user, comment, recipients, like, likers, url))
        // Event tiles get no open, author or comment listener; an answer to the event is posted
        // with the network eid.
        adapter.addDelegate(EventTileDelegate(context, messageOptionsClickListener = options, eventStatusClickListener = { event, response ->
            viewModel.respond(networkEid, event.eid, response)
        }, recipientsClickListener = recipients, likeClickListener = like, likersClickListener = likers))
        // Loads only on first creation; after a configuration change the kept view model already
        // follows the timeline, so no second Subscribe and Refresh are posted.
        if (savedInstanceState == null) viewModel.load(networkEid)
    }

    /**
     * The sheet calls back into applyMessageAction through the listener set here.
     */
    private fun showOptions(message: Message) {
        MessageOptionsFragment.newInstance(message.eid, message.type!!.type, networkEid).also { it.setListener(this) }
            .show(childFragmentManager, MessageOptionsFragment.TAG)
    }

    /** Options that take another screen open it; the others go to the server as on the message's screen. */
    override fun applyMessageAction(actionData: MessageOptionsFragment.ActionsListener.ActionData) {
        // Each branch either returns early after starting a screen or yields an action that is
        // posted to the view model, whose answer comes back through onChanged to handle.
        val eid = actionData.messageEid
        viewModel.messageAction(when (actionData.optionType) {
            OptionType.EDIT -> MessageDetailAction.OpenEdit(eid)
            // With no author eid nothing is posted and the option has no effect.
            OptionType.REPORT_USER -> MessageDetailAction.ReportUser(networkEid, actionData.authorEid ?: return)
            OptionType.EDIT_HISTORY -> return startActivity(EditHistoryActivity.getIntent(requireContext(), networkEid, eid))
            // The legacy message type chooses the screen: news opens the news screen, and every
            // other type opens the update screen.
            OptionType.TRANSLATE -> return startActivity(if (MessageModel.Type.fromLegacy(actionData.messageType) == MessageModel.Type.NEWS)
                NewsDetailActivity.getStartIntent(requireContext(), networkEid, eid, false, true)
            else UpdateDetailActivity.getStartIntent(requireContext(), networkEid, eid, false, true))
            else -> MessageDetailAction.ApplyOption(networkEid, eid, actionData.optionType, actionData.chosenDate)
        })
    }

    /**
     * Slider attachments do nothing here because their taps go through the slider lambda, which
     * carries the tapped position.
     */
    private fun openAttachment(attachment: AttachmentUiModel) {
        val context = requireContext()
        when (attachment) {
            is AttachmentUiModel.Image -> startActivity(FullscreenImageActivity.getStartIntent(context, attachment.url, attachment.name))
            is AttachmentUiModel.Video -> startActivity(VideoActivity.getStartIntent(context, attachment.hls, attachment.url, attachment.name))
            is AttachmentUiModel.Url -> context.startActivityOrInform(Intent(Intent.ACTION_VIEW, Uri.parse(attachment.url)))
            is AttachmentUiModel.File -> if (PermissionUtil.ensureStoragePermission(requireActivity())) {
                // A download is posted only when ensureStoragePermission returns true; otherwise
                // the tap posts nothing and must be repeated.
                viewModel.messageAction(MessageDetailAction.DownloadFile(networkEid, attachment.url, attachment.name, attachment.mimeType))
            }
            is AttachmentUiModel.Slider -> Unit
        }
    }

    /** What a message action of a tile answers: a screen to open, a confirmation, or a failure. */
    private fun handle(result: Result) {
        // Results of any other type fall through the when and are ignored.
        val context = requireContext()
        when (result) {
            is MessageDetailResult.Navigation -> when (val navigateTo = result.navigateTo) {
                is NavigateToEdit -> {
                    // The composer is chosen from the list as currently shown: a poll among the
                    // adapter's items opens the poll composer, and a message that is not there, as
                    // when the list changed meanwhile, opens the update composer.
                    val poll = adapter.items.any { it is Message && it.eid == navigateTo.messageEid && it.type == MessageModel.Type.POLL }
                    startActivity(if (poll) ComposePollActivity.editPollIntent(context, networkEid, navigateTo.messageEid)
                    else ComposeMessageActivity.editUpdateIntent(context, networkEid, navigateTo.messageEid))
                }
                is NavigateToUserFailed -> if (navigateTo.reasonNavigateFailed is ReasonNavigateFailed.UserAnonymized) {
                    // Only an anonymized user gets a toast; a failure for any other reason shows
                    // nothing.
                    Toast.makeText(context, R.string.CONVERSATION_DELETED_USER_BANNER, Toast.LENGTH_LONG).show()
                }
                else -> navigateTo.toIntent(context, networkEid)?.let { context.startActivityOrInform(it) }
            }
            is MessageDetailResult.Done -> Toast.makeText(context, result.message, Toast.LENGTH_LONG).show()
            is MessageDetailResult.Error -> ErrorHandler.handleError(requireActivity(), result.error)
            is HtmlBodyResult.RequestStoragePermission -> PermissionUtil.ensureStoragePermission(requireActivity())
        }
    }

    /** Opens the detail screen of a message, with the comment composer open when [compose]. */
    private fun open(message: Message, compose: Boolean) {
        val context = requireContext()
        // Events and any other type fall to the else branch and open nothing.
        when (message.type) {
            MessageModel.Type.POLL -> startActivity(PollDetailActivity.getStartIntent(context, networkEid, message.eid, compose))
            MessageModel.Type.UPDATE, MessageModel.Type.APP_UPDATE ->
                startActivity(UpdateDetailActivity.getStartIntent(context, networkEid, message.eid, compose))
            MessageModel.Type.NEWS -> startActivity(NewsDetailActivity.getStartIntent(context, networkEid, message.eid, compose))
            else -> Unit
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_timeline, container, false)
        view.findViewById<RecyclerView>(R.id.timelineRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            // The same adapter instance is reattached to each new view, so the items shown before
            // the view was destroyed reappear at once.
            adapter = this@TimelineFragment.adapter
        }
        swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.timelineSwipeRefreshLayout).apply {
            // A pull posts Refresh, whose Loading results set isRefreshing in onChanged.
            setOnRefreshListener { viewModel.refresh(networkEid) }
        }
        // Observes with the view's lifecycle, so updates stop when the view is destroyed and each
        // new view observes afresh.
        viewModel.observeUiState(viewLifecycleOwner, this)
        return view
    }

    override fun onDestroyView() {
        // Cleared with the view so the fragment holds no destroyed view; onChanged reaches it by a
        // safe call.
        swipeRefreshLayout = null
        super.onDestroyView()
    }

    override fun onChanged(state: TimelineState?) {
        // A null state is ignored.
        state ?: return
        swipeRefreshLayout?.isRefreshing = state.isLoading
        // Diffs the adapter's current items against the new ones, so only changed rows are
        // rebound.
        adapter.setItemsWithDiffs(state.items, CommonDiffUtilCallback(adapter.items, state.items))
        // Error and action result are one-shot values; the toast and handle run only when get
        // returns a value for this state.
        state.error.get(state)?.let { Toast.makeText(requireContext(), it.message, Toast.LENGTH_LONG).show() }
        state.actionResult.get(state)?.let(::handle)
    }
}
