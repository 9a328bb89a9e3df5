/*
 * Shows the comments of one message and lets the user like a comment or open its author or likers.
 * Creating the fragment asks CommentUseCase to load the comments. Each view observes
 * CommentRepository for that message and diffs every emitted list into the adapter, so the rows
 * always come from the repository and never from the load call itself. Likes also go through
 * CommentUseCase. The network and message ids come from the arguments that newInstance sets.
 */
package com.vallelix.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vallelix.controller.adapter.DelegatableAdapter
import com.vallelix.controller.adapter.delegates.CommentDelegate
import com.vallelix.extensions.launchRequest
import com.vallelix.feature.user.list.UserListActivity
import com.vallelix.feature.user.profile.UserActivity
import com.vallelix.module.data.model.domain.CommentModel
import com.vallelix.storage.repository.CommentRepository
import com.vallelix.ui.CommonDiffUtilCallback
import com.vallelix.ui.models.AuthorState
import com.vallelix.ui.models.BodyUiModel
import com.vallelix.ui.models.CommentUiModel
import com.vallelix.ui.models.TimestampUiModel
import com.vallelix.usecase.CommentUseCase
import com.vallelix.util.DateUtil
import dagger.android.support.AndroidSupportInjection
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.asFlow
import nl.vallelix.vallelix.R
import javax.inject.Inject

/** The comments of a message, loaded from the server, each drawn by the CommentDelegate. */
class CommentsListFragment : Fragment() {
    @Inject
    lateinit var commentUseCase: CommentUseCase

    @Inject
    lateinit var commentRepository: CommentRepository

    @Inject
    lateinit var dateUtil: DateUtil

    private val adapter = DelegatableAdapter()
    /**
     * Read from the arguments on every access; the !! throws when the fragment was built without
     * these arguments.
     */
    private val networkEid get() = requireArguments().getString(NETWORK_EID)!!
    private val messageEid get() = requireArguments().getString(MESSAGE_EID)!!

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach, so dateUtil and commentUseCase are already set
        // when the delegate below is built.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
        // The like listener sends the opposite of the comment's current isLiked, so tapping a
        // liked comment unlikes it. A margin stored as null in the arguments reaches the delegate
        // as null.
        adapter.addDelegate(CommentDelegate(context, dateUtil,
            userClickListener = { startActivity(UserActivity.getStartIntent(context, networkEid, it)) },
            likeClickListener = { comment -> launchRequest { commentUseCase.setLiked(networkEid, messageEid, comment.eid, !comment.isLiked) } },
            likersClickListener = { startActivity(UserListActivity.getLikersIntent(context, it.eid)) },
            horizontalMarginPxOverride = requireArguments().get(HORIZONTAL_MARGIN_PX) as Int?))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The load starts once per fragment instance, not once per view, so a new view after the
        // back stack does not reload. A recreated fragment runs onCreate again and does load.
        onRefresh()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = RecyclerView(requireContext()).apply {
            id = R.id.commentsRecycler
            layoutManager = LinearLayoutManager(context)
            isNestedScrollingEnabled = false
            adapter = this@CommentsListFragment.adapter
        }
        // Collection is bound to the view's lifecycle, so it stops when the view is destroyed and
        // starts again with the next view.
        viewLifecycleOwner.lifecycleScope.launch {
            commentRepository.observe(messageEid).asFlow().collect { comments ->
                val items = comments.map { it.toUiModel() }
                // The diff compares the adapter's current items with the new list before they are
                // replaced.
                adapter.setItemsWithDiffs(items, CommonDiffUtilCallback(adapter.items, items))
            }
        }
        return list
    }

    /** Loads the comments again. */
    fun onRefresh() = launchRequest { commentUseCase.load(networkEid, messageEid) }

    /**
     * A null author gives a null id, name and avatar and still counts as ACTIVE; only an
     * anonymized author gives ANONYMIZED. A likesCount of 0 gives no likers text, while 3 gives
     * the LIKES_COUNT plural formatted with 3.
     */
    private fun CommentModel.toUiModel() = CommentUiModel(
        eid, author?.eid, author?.name, author?.avatarUrl, BodyUiModel(body), TimestampUiModel(createdAt),
        if (author?.isAnonymized == true) AuthorState.ANONYMIZED else AuthorState.ACTIVE, isLiked,
        likesCount.takeIf { it > 0 }?.let { resources.getQuantityString(R.plurals.LIKES_COUNT, it, it) }
    )

    companion object {
        private const val NETWORK_EID = "networkEid"
        private const val MESSAGE_EID = "messageEid"
        private const val HORIZONTAL_MARGIN_PX = "horizontalMarginPx"

        // A null horizontalMarginPx is still put in the bundle, as a null value.
        fun newInstance(networkEid: String, messageEid: String, horizontalMarginPx: Int? = null) = CommentsListFragment().apply {
            arguments = bundleOf(NETWORK_EID to networkEid, MESSAGE_EID to messageEid, HORIZONTAL_MARGIN_PX to horizontalMarginPx)
        }
    }
}
