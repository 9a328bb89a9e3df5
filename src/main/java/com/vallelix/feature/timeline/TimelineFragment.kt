package com.vallelix.feature.timeline

import android.content.Context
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
import com.vallelix.feature.news.detail.NewsDetailActivity
import com.vallelix.feature.poll.PollDetailActivity
import com.vallelix.feature.user.list.UserListActivity
import com.vallelix.feature.user.profile.UserActivity
import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.ui.CommonDiffUtilCallback
import com.vallelix.ui.activities.UpdateDetailActivity
import com.vallelix.ui.models.Commentable
import com.vallelix.ui.models.Likeable
import com.vallelix.ui.models.Message
import com.vallelix.ui.pinning.PinnedMessagesContainerDelegate
import com.vallelix.usecase.StringProvider
import com.vallelix.util.DateUtil
import com.vallelix.util.SharedStorageUtils
import dagger.android.support.AndroidSupportInjection
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import nl.vallelix.vallelix.R
import javax.inject.Inject

/** The timeline of the signed-in network: pinned messages on top, then a tile per message. */
@FlowPreview
@ExperimentalCoroutinesApi
class TimelineFragment : Fragment(), Observer<TimelineState> {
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

    override fun onAttach(context: Context) {
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        networkEid = sharedStorageUtils.networkEid!!
        viewModel = ViewModelProvider(this, viewModelsFactory).get(TimelineViewModel::class.java)
        val context = requireContext()
        val like = { item: Likeable -> viewModel.like(networkEid, item.eid, !item.isLiked) }
        val likers = { item: Likeable -> startActivity(UserListActivity.getLikersIntent(context, item.eid)) }
        val user = { userEid: String -> startActivity(UserActivity.getStartIntent(context, networkEid, userEid)) }
        val openMessage = { message: Message -> open(message, false) }
        val comment = { item: Commentable -> open(item as Message, true) }
        adapter.addDelegate(PinnedMessagesContainerDelegate(dateUtil, stringProvider, { message, _, _ -> open(message, false) },
            { _, _ -> }, {}))
        adapter.addDelegate(UpdateTileDelegate(context, stringProvider, dateUtil, messageClickListener = openMessage,
            commentClickListener = comment, userClickListener = user,
            likeClickListener = like, likersClickListener = likers))
        adapter.addDelegate(AppUpdateTileDelegate(context, stringProvider, dateUtil, messageClickListener = openMessage,
            commentClickListener = comment, userClickListener = user,
            likeClickListener = like, likersClickListener = likers))
        adapter.addDelegate(NewsTileDelegate(context, stringProvider, dateUtil, messageClickListener = openMessage,
            commentClickListener = comment, userClickListener = user,
            likeClickListener = like, likersClickListener = likers))
        adapter.addDelegate(PollTileDelegate(context, stringProvider, dateUtil,
            { pollEid, answerEid, retract -> viewModel.vote(networkEid, pollEid, answerEid, retract) },
            messageClickListener = openMessage, commentClickListener = comment, userClickListener = user, likeClickListener = like,
            likersClickListener = likers))
        adapter.addDelegate(EventTileDelegate(context, eventStatusClickListener = { event, response ->
            viewModel.respond(networkEid, event.eid, response)
        }, likeClickListener = like, likersClickListener = likers))
        if (savedInstanceState == null) viewModel.load(networkEid)
    }

    /** Opens the detail screen of a message, with the comment composer open when [compose]. */
    private fun open(message: Message, compose: Boolean) {
        val context = requireContext()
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
            adapter = this@TimelineFragment.adapter
        }
        swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.timelineSwipeRefreshLayout).apply {
            setOnRefreshListener { viewModel.refresh(networkEid) }
        }
        viewModel.observeUiState(viewLifecycleOwner, this)
        return view
    }

    override fun onDestroyView() {
        swipeRefreshLayout = null
        super.onDestroyView()
    }

    override fun onChanged(state: TimelineState?) {
        state ?: return
        swipeRefreshLayout?.isRefreshing = state.isLoading
        adapter.setItemsWithDiffs(state.items, CommonDiffUtilCallback(adapter.items, state.items))
        state.error.get(state)?.let { Toast.makeText(requireContext(), it.message, Toast.LENGTH_LONG).show() }
    }
}
