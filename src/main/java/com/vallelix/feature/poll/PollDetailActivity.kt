/*
 * Shows one poll message in full, with its comment list and a comment box underneath, and keeps
 * the screen in step with PollDetailViewModel. onCreate reads the network and poll ids from the
 * intent, builds one renderer per part of the poll tile over views inside pollLinearLayout,
 * subscribes to the view model and asks it to load the poll. Every PollState then goes through
 * onChanged, which sets the refresh spinner, redraws the poll and handles pending navigation,
 * snackbar and permission events. Votes, likes and the toolbar options sheet are passed to the
 * view model with the same two ids, and their outcome comes back as a new state.
 */
package com.vallelix.feature.poll

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.vallelix.controller.adapter.delegates.renderers.AnswersRenderer
import com.vallelix.controller.adapter.delegates.renderers.BodyRenderer
import com.vallelix.controller.adapter.delegates.renderers.InteractionRenderer
import com.vallelix.controller.adapter.delegates.renderers.PinnerRenderer
import com.vallelix.controller.adapter.delegates.renderers.RestrictionRenderer
import com.vallelix.controller.adapter.delegates.renderers.TileHeaderRenderer
import com.vallelix.controller.adapter.delegates.renderers.TimestampRenderer
import com.vallelix.controller.adapter.delegates.renderers.UserAuthorAvatarRenderer
import com.vallelix.extensions.makeSnackbar
import com.vallelix.extensions.setVisible
import com.vallelix.extensions.startActivityOrInform
import com.vallelix.feature.compose.poll.ComposePollActivity
import com.vallelix.feature.options.message.MessageOptionsFragment
import com.vallelix.feature.user.list.UserListActivity
import com.vallelix.feature.user.profile.UserActivity
import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.module.data.model.domain.OptionType
import com.vallelix.ui.activities.EditHistoryActivity
import com.vallelix.ui.fragments.CommentsListFragment
import com.vallelix.ui.fragments.ComposeCommentFragment
import com.vallelix.ui.models.AuthorState
import com.vallelix.ui.models.PollTileUiModel
import com.vallelix.ui.navigation.CloseScreen
import com.vallelix.ui.navigation.NavigateToEdit
import com.vallelix.ui.navigation.NavigateToUserFailed
import com.vallelix.ui.navigation.toIntent
import com.vallelix.ui.state.UiStateRender
import com.vallelix.ui.view.actionItemBadge.ActionItemBadge
import com.vallelix.ui.view.imageView.AvatarImageView
import com.vallelix.usecase.StringProvider
import com.vallelix.util.DateUtil
import com.vallelix.util.Logger
import com.vallelix.util.NetworkColorUtils
import com.vallelix.util.NetworkColors
import com.vallelix.util.PermissionUtil
import com.vallelix.viewmodel.delegates.messageactions.ReasonNavigateFailed
import dagger.android.AndroidInjection
import javax.inject.Inject
import nl.vallelix.vallelix.R

/**
 * Acts as the listener for the options sheet and as the observer of its own view model's state.
 */
class PollDetailActivity : AppCompatActivity(), MessageOptionsFragment.ActionsListener,
    UiStateRender<PollState>, Observer<PollState> {

    /**
     * Set by AndroidInjection.inject at the start of onCreate, so none of the injected fields may
     * be read before that call.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    @Inject
    lateinit var stringProvider: StringProvider
    @Inject
    lateinit var dateUtil: DateUtil

    /**
     * Both ids come from intent extras in onCreate and are read later by click lambdas, view model
     * calls and the fragments created here.
     */
    private lateinit var networkEid: String
    private lateinit var pollEid: String

    /**
     * Passed only to the compose comment fragment created on first launch; after recreation the
     * restored fragment keeps its own arguments.
     */
    private var isForcingComposeComment = false

    /**
     * Each renderer is built once in initRenderers over views found in pollLinearLayout and is
     * reused on every renderPoll call.
     */
    private lateinit var tileHeaderRenderer: TileHeaderRenderer<PollTileUiModel>
    private lateinit var avatarRenderer: UserAuthorAvatarRenderer<PollTileUiModel>
    private lateinit var interactionRenderer: InteractionRenderer
    private lateinit var restrictionRenderer: RestrictionRenderer
    private lateinit var timestampRenderer: TimestampRenderer
    private lateinit var bodyRenderer: BodyRenderer
    private lateinit var answersRenderer: AnswersRenderer
    private lateinit var pinnerRenderer: PinnerRenderer

    /**
     * Assigned after initRenderers runs, which works only because the renderer callbacks read this
     * field when clicked, not when built.
     */
    private lateinit var viewModel: PollDetailViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so injected fields are set before any restored
        // fragments attach and before initRenderers reads stringProvider and dateUtil.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_polls_detail)
        initToolbar()
        // Runs before networkEid, pollEid and viewModel are assigned; the lambdas it creates
        // capture the activity and read those fields only when a user clicks.
        initRenderers()

        // The !! throws if an extra is missing; getStartIntent always puts both keys.
        networkEid = intent.getStringExtra("NETWORK_EID")!!
        pollEid = intent.getStringExtra("MESSAGE_EID")!!
        isForcingComposeComment = intent.getBooleanExtra("COMPOSE_COMMENT", false)

        viewModel = ViewModelProvider(this, viewModelFactory)[PollDetailViewModel::class.java]
        // Subscribing before loadPoll means the loading state and the loaded poll both reach
        // onChanged.
        viewModel.observeUiState(this, this)
        viewModel.loadPoll(networkEid, pollEid)

        // After recreation the fragment manager has already restored the list fragment, so it is
        // reused; otherwise a new instance is made for the first-launch transaction below.
        val commentsListFragment =
            supportFragmentManager.findFragmentById(R.id.commentsListContainer) as CommentsListFragment?
                ?: CommentsListFragment.newInstance(networkEid, pollEid)

        // A swipe refreshes both the poll, through the view model, and the comment list, through
        // the fragment it holds.
        findViewById<SwipeRefreshLayout>(R.id.pollDetailSwipeRefreshLayout).setOnRefreshListener {
            viewModel.loadPoll(networkEid, pollEid)
            commentsListFragment.onRefresh()
        }

        // Fragments are added only on first creation; on recreation the fragment manager restores
        // them, and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            val commentFragment =
                ComposeCommentFragment.newCommentInstance(networkEid, pollEid, isForcingComposeComment)

            // commitNow attaches both fragments synchronously, so focusInputOnComposeComment can
            // find the compose fragment by container id straight away.
            supportFragmentManager.beginTransaction()
                .add(R.id.commentsListContainer, commentsListFragment)
                .add(R.id.composeCommentContainer, commentFragment)
                .commitNow()
        }
    }

    /**
     * Looks up every tile view inside pollLinearLayout and wires each renderer to its views and to
     * the view model callbacks.
     */
    private fun initRenderers() {
        val pollLinearLayout = findViewById<LinearLayout>(R.id.pollLinearLayout)
        val headerView: TextView = pollLinearLayout.findViewById(R.id.messageHeaderTextView)
        val avatarView: AvatarImageView = pollLinearLayout.findViewById(R.id.messageAvatarImageView)
        // A tap on the header asks the view model to open the recipients of this poll.
        tileHeaderRenderer = TileHeaderRenderer(headerView) {
            viewModel.openRecipients(networkEid, pollEid)
        }
        avatarRenderer = UserAuthorAvatarRenderer(
            pollLinearLayout,
            avatarView,
            headerView
        )

        val footerView: View = pollLinearLayout.findViewById(R.id.messageFooterLinearLayout)
        val likeImageButton: View = pollLinearLayout.findViewById(R.id.likeImageButton)
        val countersLikesTextView: TextView = pollLinearLayout.findViewById(R.id.countersLikesTextView)
        val countersCommentsTextView: TextView = pollLinearLayout.findViewById(R.id.countersCommentsTextView)
        val countersExtrasTextView: TextView = pollLinearLayout.findViewById(R.id.countersExtrasTextView)
        val counterExtrasSeparatorView: View = pollLinearLayout.findViewById(R.id.counterExtrasSeparatorView)
        val counterLikesSeparatorView: View = pollLinearLayout.findViewById(R.id.counterLikesSeparatorView)
        val countersLinearLayout: View = pollLinearLayout.findViewById(R.id.countersLinearLayout)
        interactionRenderer = InteractionRenderer(
            footerView, likeImageButton, countersLikesTextView, countersCommentsTextView,
            countersExtrasTextView, counterExtrasSeparatorView, counterLikesSeparatorView, countersLinearLayout
        )

        // The same footer view as footerView above, so the interaction and restriction renderers
        // both act on one layout.
        val footerLayoutView: View = pollLinearLayout.findViewById(R.id.messageFooterLinearLayout)
        val lockedView: View = pollLinearLayout.findViewById(R.id.message_footer_locked_layout)
        val lockedTextView: TextView = pollLinearLayout.findViewById(R.id.message_footer_locked_text)
        restrictionRenderer =
            RestrictionRenderer(footerLayoutView, lockedView, lockedTextView, stringProvider)

        val footerDateTextView: TextView = pollLinearLayout.findViewById(R.id.messageTimestampTextView)
        val editedStringTextView: View = pollLinearLayout.findViewById(R.id.isEditedTextView)
        val editedStringDividerTextView: View = pollLinearLayout.findViewById(R.id.isEditedDividerTextView)
        val footerClockImageView = pollLinearLayout.findViewById<View>(R.id.messageTimestampImageView)
        val endedStringDividerTextView = pollLinearLayout.findViewById<View>(R.id.isEndedDividerTextView)
        val endedStringTextView = pollLinearLayout.findViewById<View>(R.id.isEndedTextView)
        timestampRenderer = TimestampRenderer(
            footerDateTextView, editedStringTextView, editedStringDividerTextView,
            footerClockImageView, endedStringDividerTextView, endedStringTextView, dateUtil
        )

        val bodyTextView: TextView = pollLinearLayout.findViewById(R.id.message_body_text)
        val readMoreTextView = pollLinearLayout.findViewById<TextView>(R.id.message_read_more_text)
        bodyRenderer = BodyRenderer(bodyTextView, readMoreTextView) { url ->
            viewModel.handleUrlClick(url)
        }

        // limitAnswersCount is passed as true, and the click callback chooses between voting and
        // retracting.
        answersRenderer = AnswersRenderer(
            openPollDetailsButton = pollLinearLayout.findViewById<Button>(R.id.openPollDetailsButton),
            answersRecyclerView = pollLinearLayout.findViewById<RecyclerView>(R.id.answersRecyclerView),
            stringProvider = stringProvider,
            onAnswerClick = { _, messageEid, isUnVotingPoll ->
                if (!isUnVotingPoll) {
                    // A normal tap casts a vote: the second callback argument is passed as the
                    // chosen answer, with the fixed network and poll ids.
                    viewModel.vote(networkEid, pollEid, messageEid)
                } else {
                    // Retracting needs confirmation, and retractVote is called only from the
                    // positive button; it takes no answer id, so it applies to the whole poll.
                    AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).apply {
                        setTitle(getString(R.string.CONFIRM_RETRACT_VOTE))
                        setMessage(getString(R.string.CONFIRM_RETRACT_VOTE_DESCRIPTION))
                        setPositiveButton(getString(R.string.RETRACT)) { _, _ ->
                            viewModel.retractVote(networkEid, pollEid)
                        }

                        // A null listener means Cancel only dismisses the dialog.
                        setNegativeButton(getString(R.string.ACTION_CANCEL), null)
                    }.create().show()
                }
            },
            limitAnswersCount = true
        )


        // Pin info is shown through PinnerRenderer, with its extra icon hidden just below on this
        // screen.
        val pinnedContainer: View = pollLinearLayout.findViewById(R.id.pinInfoContainer)
        val pinnerNameTextView: TextView = pollLinearLayout.findViewById(R.id.pinnerNameTextView)
        val pinMoreIconImageView: View = pollLinearLayout.findViewById(R.id.pinMoreIcon)
        pinnerRenderer = PinnerRenderer(pinnedContainer, pinnerNameTextView, pinMoreIconImageView)
        pinnerRenderer.isMoreIconVisible(false)
    }

    /**
     * Sets the toolbar as the action bar with an up arrow and a fixed title, then applies the
     * network colours to the toolbar and status bar.
     */
    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.POLL)
        findViewById<Toolbar>(R.id.toolbar).also {
            NetworkColorUtils.updateToolbarAndStatusBarColors(
                this,
                it
            )
        }
    }

    /**
     * A null state is ignored; otherwise the spinner, poll, navigation, snackbar and permission
     * parts are each handled in turn.
     */
    override fun onChanged(state: PollState?) {
        state ?: return

        findViewById<SwipeRefreshLayout>(R.id.pollDetailSwipeRefreshLayout).isRefreshing =
            state.isLoading

        // While no poll has loaded, the tile views keep whatever they last showed.
        state.poll?.let {
            renderPoll(it)
        }

        // Navigation, snackbar and permission requests are read through get(state), and each acts
        // only when that returns a non-null value.
        state.navigateTo.get(state)?.also {
            when (it) {
                is NavigateToEdit -> {
                    // Edits open the compose screen in edit mode, tagged with
                    // EDIT_POLL_REQUEST_CODE.
                    startActivityForResult(
                        ComposePollActivity.editPollIntent(this, networkEid, it.messageEid),
                        EDIT_POLL_REQUEST_CODE
                    )
                }
                is NavigateToUserFailed -> {
                    // Only an anonymized user shows a toast; any other failure reason is ignored
                    // here.
                    if (it.reasonNavigateFailed is ReasonNavigateFailed.UserAnonymized) {
                        Toast.makeText(
                            this,
                            R.string.CONVERSATION_DELETED_USER_BANNER,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
                is CloseScreen -> finish()
                else -> it.toIntent(this, networkEid)?.let { intent ->
                    startActivityOrInform(intent)
                }
            }
        }

        state.showSnackbar.get(state)?.also { message ->
            makeSnackbar(message, Snackbar.LENGTH_LONG).show()
        }

        state.askForStoragePermission.get(state)?.also {
            PermissionUtil.ensureStoragePermission(this)
        }
    }

    /**
     * Re-sets the click listeners on every render, then hands the model to each renderer and sets
     * the title directly.
     */
    private fun renderPoll(model: PollTileUiModel) {
        findViewById<ImageButton>(R.id.likeImageButton)
            .setOnClickListener {
                // The new like state is the inverse of the button's current selection: a selected,
                // already liked button sends false, an unselected one sends true.
                viewModel.changeLike(
                    networkEid, pollEid,
                    !findViewById<ImageButton>(R.id.likeImageButton).isSelected
                )
            }
        findViewById<TextView>(R.id.countersLikesTextView).setOnClickListener {
            navigateToLikersScreen(pollEid)
        }
        findViewById<ImageButton>(R.id.commentImageButton)
            .setOnClickListener { focusInputOnComposeComment() }

        findViewById<AvatarImageView>(R.id.messageAvatarImageView).setOnClickListener {
            navigateToAuthor(model)
        }

        // Link colour and LinkMovementMethod make the header's link spans clickable.
        findViewById<TextView>(R.id.messageHeaderTextView).also {
            it.setLinkTextColor(NetworkColors.getInstance().defaultPrimaryTextColor)
            it.movementMethod = LinkMovementMethod.getInstance()
        }

        tileHeaderRenderer.render(model)
        interactionRenderer.render(model.interactions)
        restrictionRenderer.render(model)
        timestampRenderer.render(model)
        answersRenderer.render(model)
        // The body is always shown in full: a copy of the model with isTruncated false is
        // rendered, and the original model is left as it is.
        bodyRenderer.render(model.copy(body = model.body.copy(isTruncated = false)))
        avatarRenderer.render(model)

        findViewById<TextView>(R.id.messageTitleTextView).also { titleTextView ->
            titleTextView.text = model.title
            // A blank title such as "   " hides the view rather than leaving an empty line.
            titleTextView.setVisible(model.title.isNotBlank())
        }
        pinnerRenderer.render(model)
    }

    /**
     * An anonymized author only gets a short toast; otherwise a null authorEid does nothing, and a
     * present one opens that user's profile.
     */
    private fun navigateToAuthor(model: PollTileUiModel) {
        if (model.authorState != AuthorState.ANONYMIZED) {
            model.authorEid?.let {
                navigateToUserScreen(it)
            }
        } else {
            Toast.makeText(this, R.string.CONVERSATION_DELETED_USER_BANNER, Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Up goes back; the options item opens the message options sheet for this poll; other items go
     * to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.action_options -> {
                // The sheet is always opened for the poll type and pollEid, so its callbacks carry
                // this poll's details.
                val messageType = MessageModel.Type.POLL.type
                val menuOptionsFragment =
                    MessageOptionsFragment.newInstance(pollEid, messageType, networkEid)
                // Registering the listener routes the user's choice back into applyMessageAction.
                menuOptionsFragment.setListener(this)
                menuOptionsFragment.show(supportFragmentManager, MessageOptionsFragment.TAG)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.message_menu, menu)

        // The options item is forced visible and given a badge icon with a count of 0.
        menu.findItem(R.id.action_options).apply {
            isVisible = true

            ActionItemBadge.update(
                this@PollDetailActivity,
                this,
                R.drawable.ic_more_vert_white_24dp,
                getString(R.string.ACTIONSHEET_MESSAGE_OPTIONS_TITLE),
                0
            )
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Maps each option chosen in the sheet onto one view model call, which later reports its
     * outcome as a new state.
     */
    override fun applyMessageAction(actionData: MessageOptionsFragment.ActionsListener.ActionData) {
        val optionType = actionData.optionType
        val messageEid = actionData.messageEid
        val authorEid = actionData.authorEid
        // The sheet reports the type in its legacy form, which is converted before being passed to
        // delete and changeLocked.
        val messageType = MessageModel.Type.fromLegacy(actionData.messageType)

        when (optionType) {
            OptionType.DELETE -> {
                viewModel.delete(networkEid, messageEid, messageType)
            }
            OptionType.UN_VOTE -> {
                viewModel.retractVote(networkEid, messageEid)
            }
            OptionType.NOTIFICATIONS_OFF -> {
                viewModel.changeSubscribed(networkEid, messageEid, false)
            }
            OptionType.NOTIFICATIONS_ON -> {
                viewModel.changeSubscribed(networkEid, messageEid, true)
            }
            OptionType.NOT_COMMENTABLE -> {
                viewModel.changeCommentable(networkEid, messageEid, false)
            }
            OptionType.COMMENTABLE -> {
                viewModel.changeCommentable(networkEid, messageEid, true)
            }
            OptionType.UNLOCK -> {
                viewModel.changeLocked(networkEid, messageEid, messageType, false)
            }
            OptionType.LOCK -> {
                viewModel.changeLocked(networkEid, messageEid, messageType, true)
            }
            // Unlike the other options, ending the poll uses pollEid rather than the messageEid
            // from the sheet.
            OptionType.END_POLL -> {
                viewModel.endPoll(networkEid, pollEid)
            }
            OptionType.EDIT -> {
                viewModel.openEditMessage(messageEid, messageType)
            }
            // Edit history opens its screen directly instead of going through the view model.
            OptionType.EDIT_HISTORY -> {
                startActivity(
                    EditHistoryActivity.getIntent(this, networkEid, messageEid)
                )
            }
            OptionType.REPORT_MESSAGE -> {
                viewModel.reportMessage(networkEid, messageEid)
            }
            OptionType.REPORT_USER -> {
                // Reporting the user is skipped when the sheet has no author id.
                authorEid?.also {
                    viewModel.reportUser(networkEid, it)
                }
            }
            else -> Logger.reportWarning(TAG, "not implemented: $optionType")
        }
    }


    /**
     * Opens the profile of the given user within the current network.
     */
    private fun navigateToUserScreen(userEid: String) {
        startActivity(
            UserActivity.getStartIntent(this, networkEid, userEid)
        )
    }

    private fun navigateToLikersScreen(messageEid: String) {
        startActivity(
            UserListActivity.getLikersIntent(this, messageEid)
        )
    }

    /**
     * The cast expects the compose fragment added in onCreate or restored with the activity to be
     * in composeCommentContainer.
     */
    private fun focusInputOnComposeComment() {
        val composePostFragment =
            supportFragmentManager.findFragmentById(R.id.composeCommentContainer) as ComposeCommentFragment
        composePostFragment.showKeyboard()
    }

    companion object {
        private val TAG = PollDetailActivity::class.java.simpleName
        /**
         * Request code given to the edit poll screen when it is opened from onChanged.
         */
        const val EDIT_POLL_REQUEST_CODE = 2

        /**
         * Builds the launch intent; the three extra keys must match those read in onCreate, which
         * needs both ids to be present.
         */
        @JvmStatic
        fun getStartIntent(
            context: Context,
            networkId: String,
            pollEid: String,
            isForcingComposeComment: Boolean
        ): Intent {
            return Intent(context, PollDetailActivity::class.java)
                .putExtra("COMPOSE_COMMENT", isForcingComposeComment)
                .putExtra("NETWORK_EID", networkId)
                .putExtra("MESSAGE_EID", pollEid)
        }
    }
}
