/*
 * Shows one update or app update together with its comment list and comment composer. onCreate
 * reads the network and message ids from the intent, gets UpdateDetailViewModel, registers this
 * activity as the observer of UpdateState and asks for a load. Each state reaches onChanged, which
 * rebuilds updateWrapper, sends whichever model is present through a set of renderers bound once
 * to views in updateContainerLayout, and handles the navigation, snackbar, error and
 * storage-permission events. Taps on the menu, options sheet, like button and attachments go back
 * to the view model or start other activities, and the translation flag is kept across recreation
 * in the saved bundle.
 */
package com.vallelix.ui.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.snackbar.Snackbar
import com.vallelix.controller.adapter.delegates.renderers.AttachmentRenderer
import com.vallelix.controller.adapter.delegates.renderers.AuthorAvatarRenderer
import com.vallelix.controller.adapter.delegates.renderers.BodyRenderer
import com.vallelix.controller.adapter.delegates.renderers.InteractionRenderer
import com.vallelix.controller.adapter.delegates.renderers.PinnerRenderer
import com.vallelix.controller.adapter.delegates.renderers.RestrictionRenderer
import com.vallelix.controller.adapter.delegates.renderers.TileHeaderRenderer
import com.vallelix.controller.adapter.delegates.renderers.TimestampRenderer
import com.vallelix.controller.adapter.delegates.renderers.TranslationRenderer
import com.vallelix.controller.adapter.delegates.renderers.UserAuthorAvatarRenderer
import com.vallelix.error.ErrorHandler
import com.vallelix.extensions.makeSnackbar
import com.vallelix.extensions.startActivityOrInform
import com.vallelix.feature.compose.message.ComposeMessageActivity
import com.vallelix.feature.file.detail.FullscreenImageActivity
import com.vallelix.feature.options.message.MessageOptionsFragment
import com.vallelix.feature.user.list.UserListActivity
import com.vallelix.feature.user.profile.UserActivity
import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.module.data.model.domain.OptionType
import com.vallelix.ui.fragments.CommentsListFragment
import com.vallelix.ui.fragments.ComposeCommentFragment
import com.vallelix.ui.models.AppUpdateTileUiModel
import com.vallelix.ui.models.AttachmentUiModel
import com.vallelix.ui.models.AuthorState
import com.vallelix.ui.models.HasOptions
import com.vallelix.ui.models.Likeable
import com.vallelix.ui.models.Message
import com.vallelix.ui.models.UpdateTileUiModel
import com.vallelix.ui.navigation.CloseScreen
import com.vallelix.ui.navigation.NavigateToEdit
import com.vallelix.ui.navigation.NavigateToUserFailed
import com.vallelix.ui.navigation.toIntent
import com.vallelix.ui.state.UiStateRender
import com.vallelix.ui.view.imageView.AvatarImageView
import com.vallelix.usecase.StringProvider
import com.vallelix.util.DateUtil
import com.vallelix.util.Logger
import com.vallelix.util.NetworkColorUtils
import com.vallelix.util.NetworkColors
import com.vallelix.util.PermissionUtil
import com.vallelix.viewmodel.delegates.messageactions.ReasonNavigateFailed
import com.vallelix.viewmodel.update.UpdateDetailViewModel
import com.vallelix.viewmodel.update.UpdateState

import dagger.android.AndroidInjection

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_update_detail.*

import nl.vallelix.quatra.R

/**
 * Receives UpdateState as an Observer and also receives choices from MessageOptionsFragment, so
 * state rendering and sheet actions meet in one object.
 */
class UpdateDetailActivity :
    AppCompatActivity(),
    MessageOptionsFragment.ActionsListener,
    UiStateRender<UpdateState>,
    Observer<UpdateState> {

    /**
     * Assigned in onCreate after initRenderers runs, which works because the click lambdas built
     * there read this property only when invoked, not when created.
     */
    private lateinit var viewModel: UpdateDetailViewModel
    /**
     * Read with !! from the "NETWORK_EID" extra, so a start intent without it throws;
     * initRenderers lambdas read it only on later clicks.
     */
    private lateinit var networkEid: String
    private lateinit var updateEid: String
    /**
     * Null until onCreateOptionsMenu runs; both that method and onChanged set its visibility from
     * hasOptions, so the menu is correct whichever of the two happens first.
     */
    private var optionsMenuItem: MenuItem? = null

    /**
     * Taken from the "COMPOSE_COMMENT" extra and passed only to a newly created
     * ComposeCommentFragment.
     */
    private var isForcingComposeComment = false
    /**
     * Controls whether loads request translated text and whether the options sheet offers
     * REMOVE_TRANSLATION first; TRANSLATE and REMOVE_TRANSLATION change it and onSaveInstanceState
     * stores it.
     */
    private var isTranslatingMessage: Boolean = false

    /**
     * Both header renderers and both avatar renderers below target the same views; onChanged uses
     * the update pair for UpdateTileUiModel and the app-update pair for AppUpdateTileUiModel.
     */
    private lateinit var updateHeaderRenderer: TileHeaderRenderer<UpdateTileUiModel>
    private lateinit var appUpdateHeaderRenderer: TileHeaderRenderer<AppUpdateTileUiModel>
    private lateinit var updateAvatarRenderer: UserAuthorAvatarRenderer<UpdateTileUiModel>
    private lateinit var appUpdateAvatarRenderer: AuthorAvatarRenderer<AppUpdateTileUiModel>
    private lateinit var interactionRenderer: InteractionRenderer
    private lateinit var restrictionRenderer: RestrictionRenderer
    private lateinit var timestampRenderer: TimestampRenderer
    private lateinit var bodyRenderer: BodyRenderer
    private lateinit var translationRenderer: TranslationRenderer
    private lateinit var attachmentRenderer: AttachmentRenderer
    private lateinit var pinnerRenderer: PinnerRenderer

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var stringProvider: StringProvider

    @Inject
    lateinit var dateUtil: DateUtil

    /**
     * Null until the first non-null state, then replaced on every state so like taps, author taps
     * and the menu read the latest models.
     */
    private var updateWrapper: UpdateTileUiModelWrapper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before setContentView and initRenderers because those renderers receive
        // the injected stringProvider and dateUtil.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_detail)
        initToolbar()
        initRenderers()

        networkEid = intent.getStringExtra("NETWORK_EID")!!
        updateEid = intent.getStringExtra("MESSAGE_EID")!!
        isForcingComposeComment = intent.getBooleanExtra("COMPOSE_COMMENT", false)
        // The saved bundle wins over the intent so a later change survives recreation: launched
        // with true, translation removed, then rotated, the flag stays false.
        isTranslatingMessage = savedInstanceState?.getBoolean(TRANSLATE_MESSAGE)
            ?: intent.getBooleanExtra(TRANSLATE_MESSAGE, false)

        viewModel = ViewModelProvider(
            this,
            viewModelFactory)[UpdateDetailViewModel::class.java]
        // Observation starts before the first load so the resulting state reaches onChanged.
        viewModel.observeUiState(this, this)
        viewModel.loadUpdate(networkEid, updateEid, isTranslatingMessage)

        if (isTranslatingMessage) {
            viewModel.translate(networkEid, updateEid)
        }

        // After recreation the fragment manager already holds the restored list fragment, so it is
        // reused; a new instance is created only when none is found.
        val commentsListFragment =
            supportFragmentManager.findFragmentById(R.id.commentsListContainer) as CommentsListFragment?
                ?: CommentsListFragment.newInstance(networkEid, updateEid)

        // A pull to refresh reloads both the update, keeping the current translation flag, and the
        // comment list.
        updateDetailSwipeRefreshLayout.setOnRefreshListener {
            viewModel.loadUpdate(networkEid, updateEid, isTranslatingMessage)
            commentsListFragment.onRefresh()
        }
        // Fragments are added only on first creation because after recreation they are restored
        // and adding again would create duplicates; commitNow attaches them at once so
        // findFragmentById can see them.
        if (savedInstanceState == null) {
            val composeCommentFragment = ComposeCommentFragment.newCommentInstance(
                networkEid, updateEid, isForcingComposeComment)

            supportFragmentManager.beginTransaction()
                .add(R.id.commentsListContainer, commentsListFragment)
                .add(R.id.composeCommentContainer, composeCommentFragment)
                .commitNow()
        }

        messageHeaderTextView.setLinkTextColor(NetworkColors.getInstance().getDefaultPrimaryTextColor())
        // Makes links inside the header text clickable.
        messageHeaderTextView.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Binds each renderer once to child views of updateContainerLayout; later render calls only
     * change content.
     */
    private fun initRenderers() {
        // Taps on user names open the user screen and taps on recipients ask the view model, whose
        // answer comes back as a navigation event.
        updateHeaderRenderer = TileHeaderRenderer(
            updateContainerLayout.findViewById<TextView>(R.id.messageHeaderTextView),
            ::navigateToUserScreen,
            { viewModel.openRecipients(networkEid, updateEid) })
        appUpdateHeaderRenderer = TileHeaderRenderer(
            updateContainerLayout.findViewById<TextView>(R.id.messageHeaderTextView),
            ::navigateToUserScreen,
            { viewModel.openRecipients(networkEid, updateEid) })
        updateAvatarRenderer = UserAuthorAvatarRenderer(
            updateContainerLayout,
            updateContainerLayout.findViewById<AvatarImageView>(R.id.messageAvatarImageView),
            updateContainerLayout.findViewById<TextView>(R.id.messageHeaderTextView))
        appUpdateAvatarRenderer = AuthorAvatarRenderer(
            updateContainerLayout,
            updateContainerLayout.findViewById<AvatarImageView>(R.id.messageAvatarImageView),
            updateContainerLayout.findViewById<TextView>(R.id.messageHeaderTextView))
        interactionRenderer = InteractionRenderer(
            updateContainerLayout.findViewById<View>(R.id.messageFooterLinearLayout),
            updateContainerLayout.findViewById<View>(R.id.likeImageButton),
            updateContainerLayout.findViewById<TextView>(R.id.countersLikesTextView),
            updateContainerLayout.findViewById<TextView>(R.id.countersCommentsTextView),
            updateContainerLayout.findViewById<TextView>(R.id.countersExtrasTextView),
            updateContainerLayout.findViewById<View>(R.id.counterExtrasSeparatorView),
            updateContainerLayout.findViewById<View>(R.id.counterLikesSeparatorView),
            updateContainerLayout.findViewById<View>(R.id.countersLinearLayout))
        restrictionRenderer = RestrictionRenderer(
            messageFooterLinearLayout = updateContainerLayout.findViewById<View>(R.id.messageFooterLinearLayout),
            messageFooterLockedLayout = updateContainerLayout.findViewById<View>(R.id.message_footer_locked_layout),
            messageFooterLockedText = updateContainerLayout.findViewById<TextView>(R.id.message_footer_locked_text),
            stringProvider = stringProvider)
        timestampRenderer = TimestampRenderer(
            messageTimestampTextView = updateContainerLayout.findViewById<TextView>(R.id.messageTimestampTextView),
            isEditedTextView = updateContainerLayout.findViewById<View>(R.id.isEditedTextView),
            isEditedDividerTextView = updateContainerLayout.findViewById<View>(R.id.isEditedDividerTextView),
            messageTimestampImageView = updateContainerLayout.findViewById<View>(R.id.messageTimestampImageView),
            isEndedDividerTextView = updateContainerLayout.findViewById<View>(R.id.isEndedDividerTextView),
            isEndedTextView = updateContainerLayout.findViewById<View>(R.id.isEndedTextView),
            dateUtil = dateUtil)
        // URL taps in the body go to the view model, which may answer with a navigation event
        // handled in onChanged.
        bodyRenderer = BodyRenderer(
            bodyTextView = updateContainerLayout.findViewById<TextView>(R.id.message_body_text),
            readMoreTextView = updateContainerLayout.findViewById<TextView>(R.id.message_read_more_text),
            urlClickListener = { url -> viewModel.handleUrlClick(url) })
        translationRenderer = TranslationRenderer(
            translationHtmlTextView = updateContainerLayout.findViewById<TextView>(R.id.translationBodyHtmlTextView),
            translationTitleTextView = updateContainerLayout.findViewById<TextView>(R.id.translationTitleTextView),
            translationLineView = updateContainerLayout.findViewById<View>(R.id.translationLineView),
            bodyTextView = updateContainerLayout.findViewById<TextView>(R.id.message_body_text),
            translationLayout = updateContainerLayout.findViewById<View>(R.id.translationLayout),
            translationLabelTextView = updateContainerLayout.findViewById<TextView>(R.id.translationLabelTextView))
        // Single attachments go to handleAttachmentClick, and taps inside a slider go to
        // navigateToSliderScreen with the tapped position.
        attachmentRenderer = AttachmentRenderer(
            updateContainerLayout,
            updateContainerLayout.findViewById<ViewGroup>(R.id.message_embed_layout),
            ::handleAttachmentClick,
            ::navigateToSliderScreen)

        // Sends the opposite of the current like state; before any model is loaded isLiked is null
        // and the tap does nothing.
        likeImageButton.setOnClickListener {
            updateWrapper?.isLiked?.let { isLiked ->
                viewModel.changeLike(networkEid, updateEid, isLiked.not())
            }
        }
        countersLikesTextView.setOnClickListener { navigateToLikersScreen(updateEid) }
        commentImageButton.setOnClickListener { focusInputOnComposeComment() }
        messageAvatarImageView.setOnClickListener {
            navigateToAuthor()
        }
        pinnerRenderer = PinnerRenderer(
            pinInfoContainer = updateContainerLayout.findViewById<View>(R.id.pinInfoContainer),
            pinnerNameTextView = updateContainerLayout.findViewById<TextView>(R.id.pinnerNameTextView),
            pinMoreIcon = updateContainerLayout.findViewById<View>(R.id.pinMoreIcon)
        )
        // The pinner's more icon stays hidden on this screen whatever render later does.
        pinnerRenderer.isMoreIconVisible(isVisible = false)
    }

    /**
     * The app-update branch runs when there is no update, and also when the update's authorEid is
     * null, because let then returns null and the elvis falls through.
     */
    private fun navigateToAuthor() {
        updateWrapper?.update?.run {
            when {
                // Anonymized authors have no profile to open, so a short toast is shown.
                authorState == AuthorState.ANONYMIZED -> {
                    Toast.makeText(
                        this@UpdateDetailActivity,
                        R.string.CONVERSATION_DELETED_USER_BANNER,
                        Toast.LENGTH_SHORT
                    ).show()
                }
                else -> authorEid?.let { navigateToUserScreen(it) }
            }
        } ?: updateWrapper?.appUpdate?.authorEid?.let { navigateToAppScreen(it) }
    }

    /**
     * Shows the up arrow, which onOptionsItemSelected handles as back, and a fixed title.
     */
    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.NAVIGATION_UPDATE_TITLE)
        NetworkColorUtils.updateToolbarAndStatusBarColors(this, toolbar)
    }

    override fun onChanged(state: UpdateState?) {
        // Null states are ignored.
        if (state == null) return

        // The refresh spinner follows the loading flag, so it stops only when a state with
        // isLoading false arrives.
        updateDetailSwipeRefreshLayout.isRefreshing = state.isLoading

        // Rebuilt before rendering so click handlers and the menu see this state's models.
        updateWrapper = UpdateTileUiModelWrapper(state.update, state.appUpdate)

        // If both models are present, the app update renders second and its content wins in the
        // shared renderers' views.
        state.update?.let { update -> renderUpdate(update) }
        state.appUpdate?.let { appUpdate -> renderAppUpdate(appUpdate) }

        // Hidden when no options are known, including before anything loads.
        optionsMenuItem?.isVisible = updateWrapper?.hasOptions ?: false

        // Each event is read with get(state); edit opens the composer, anonymized-user failures
        // show a toast, CloseScreen finishes the activity.
        state.navigateTo.get(state)?.also { navigateTo ->
            when (navigateTo) {
                is NavigateToEdit -> startActivity(ComposeMessageActivity.editUpdateIntent(this,
                    networkEid, navigateTo.messageEid))
                is NavigateToUserFailed -> {
                    if (navigateTo.reasonNavigateFailed is ReasonNavigateFailed.UserAnonymized) {
                        Toast.makeText(this, R.string.CONVERSATION_DELETED_USER_BANNER,
                            Toast.LENGTH_LONG).show()
                    }
                }
                is CloseScreen -> finish()
                else -> {
                    // Other destinations become intents; when toIntent gives null nothing starts,
                    // and startActivityOrInform handles a failed start.
                    navigateTo.toIntent(this, networkEid)?.let { intent ->
                        startActivityOrInform(intent)
                    }
                }
            }
        }

        state.showSnackbar.get(state)?.let { showSnackbar ->
            makeSnackbar(showSnackbar, Snackbar.LENGTH_LONG).show()
        }
        state.error.get(state)?.let { error ->
            ErrorHandler.handleError(this, error)
        }
        // The permission helper is called whenever the state carries this event.
        state.askForStoragePermission.get(state)?.let {
            PermissionUtil.ensureStoragePermission(this)
        }
    }

    /**
     * The body is rendered from a copy with isReadMoreVisible false, so the read-more control
     * stays hidden here and the state's own model is left unchanged.
     */
    private fun renderUpdate(model: UpdateTileUiModel) {
        updateHeaderRenderer.render(model)
        interactionRenderer.render(model.interactions)
        restrictionRenderer.render(model)
        timestampRenderer.render(model)
        bodyRenderer.render(model.copy(
            body = model.body.copy(isReadMoreVisible = false)
        ))
        translationRenderer.render(model)
        updateAvatarRenderer.render(model)
        attachmentRenderer.render(model)
        // Only regular updates carry pinner information; renderAppUpdate has no pinner step.
        pinnerRenderer.render(model)
    }

    private fun renderAppUpdate(model: AppUpdateTileUiModel) {
        appUpdateHeaderRenderer.render(model)
        interactionRenderer.render(model.interactions)
        restrictionRenderer.render(model)
        timestampRenderer.render(model)
        bodyRenderer.render(model.copy(
            body = model.body.copy(isReadMoreVisible = false)
        ))
        translationRenderer.render(model)
        appUpdateAvatarRenderer.render(model)
        attachmentRenderer.render(model)
    }

    /**
     * Each getter takes update if non-null, otherwise appUpdate, then safe-casts to the needed
     * interface; a model lacking the interface yields null. Example: update null and appUpdate
     * Likeable with isLiked true gives isLiked true.
     */
    private class UpdateTileUiModelWrapper(
        val update: UpdateTileUiModel?,
        val appUpdate: AppUpdateTileUiModel?
    ) {
        val isLiked get() = ((update ?: appUpdate) as? Likeable)?.isLiked
        val hasOptions get() = ((update ?: appUpdate) as? HasOptions)?.hasOptions
        val type get() = ((update ?: appUpdate) as? Message)?.type
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns false before looking at the item whenever no message type is known yet.
        val messageType = updateWrapper?.type?.type ?: return false

        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.action_options -> {
                // While a translation is shown, removing it is offered ahead of the sheet's other
                // options.
                val firstBottomSheetOptions =
                    if (isTranslatingMessage) listOf(OptionType.REMOVE_TRANSLATION)
                    else emptyList()

                val optionsBottomSheet = MessageOptionsFragment.newInstance(
                    updateEid, messageType, networkEid, firstBottomSheetOptions
                )
                // The sheet reports the chosen option back through applyMessageAction.
                optionsBottomSheet.setListener(this)
                optionsBottomSheet.show(
                    supportFragmentManager,
                    MessageOptionsFragment.TAG)
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Creates the menu and sets its first visibility from whatever state has already arrived.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.update_menu, menu)
        NetworkColorUtils.setMenuIconsTint(menu)
        optionsMenuItem = menu.findItem(R.id.action_options)
        optionsMenuItem?.isVisible = updateWrapper?.hasOptions ?: false
        return super.onCreateOptionsMenu(menu)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under the same key used for the intent extra, which onCreate reads first from the
        // bundle.
        outState.putBoolean(TRANSLATE_MESSAGE, isTranslatingMessage)
    }

    /**
     * Converts the legacy type and maps each option to a view model call or an activity start;
     * results return as new states in onChanged. Ids come from actionData, not from updateEid.
     */
    override fun applyMessageAction(actionData: MessageOptionsFragment.ActionsListener.ActionData) {
        val option = actionData.optionType
        val messageEid = actionData.messageEid
        val authorEid = actionData.authorEid
        val type = MessageModel.Type.fromLegacy(actionData.messageType)
        when (option) {
            OptionType.DELETE -> viewModel.delete(networkEid, messageEid, type)
            OptionType.NOTIFICATIONS_OFF -> viewModel.changeSubscribed(networkEid, messageEid, false)
            OptionType.NOTIFICATIONS_ON -> viewModel.changeSubscribed(networkEid, messageEid, true)
            OptionType.NOT_COMMENTABLE -> viewModel.changeCommentable(networkEid, messageEid, false)
            OptionType.COMMENTABLE -> viewModel.changeCommentable(networkEid, messageEid, true)
            OptionType.UNLOCK -> viewModel.changeLocked(networkEid, messageEid, type, false)
            OptionType.LOCK -> viewModel.changeLocked(networkEid, messageEid, type, true)
            OptionType.EDIT -> viewModel.openEditMessage(messageEid, type)
            OptionType.EDIT_HISTORY -> startActivity(EditHistoryActivity.getIntent(this, networkEid,
                messageEid))
            OptionType.PIN -> viewModel.pin(networkEid, messageEid, actionData.chosenDate, type)
            OptionType.UNPIN -> viewModel.unpin(networkEid, messageEid)
            OptionType.TRANSLATE -> {
                // The flag is set before the request so later refreshes, saved state and the next
                // options sheet all reflect the translation.
                isTranslatingMessage = true
                viewModel.translate(networkEid, messageEid)
            }
            OptionType.REMOVE_TRANSLATION -> {
                // Cleared so refreshes stop asking for translated text and the sheet stops
                // offering removal.
                isTranslatingMessage = false
                viewModel.removeTranslation(messageEid)
            }
            OptionType.REPORT_MESSAGE -> viewModel.reportMessage(networkEid, messageEid)
            // Reporting a user needs the author id; without it the option does nothing.
            OptionType.REPORT_USER -> authorEid?.let { viewModel.reportUser(networkEid, it) }
            else -> Logger.reportWarning(TAG, "not implemented: $option")
        }
    }

    /**
     * Images and videos open in their viewers, files go to the view model and web links open in an
     * ACTION_VIEW intent.
     */
    private fun handleAttachmentClick(model: AttachmentUiModel) {
        when (model) {
            is AttachmentUiModel.Image -> {
                startActivity(FullscreenImageActivity.getStartIntent(this, model.url, model.name))
            }
            is AttachmentUiModel.File -> {
                // The download starts only when ensureStoragePermission returns true.
                if (PermissionUtil.ensureStoragePermission(this)) {
                    viewModel.downloadFile(networkEid, model)
                }
            }
            is AttachmentUiModel.Video -> {
                startActivity(VideoActivity.getStartIntent(this, model.hls, model.url, model.name))
            }
            is AttachmentUiModel.Url -> {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(model.url)))
            }
        }
    }

    /**
     * urls and names are mapped in the same order, so position indexes both lists for the same
     * attachment.
     */
    private fun navigateToSliderScreen(slider: AttachmentUiModel.Slider, position: Int) {
        val urls = slider.attachments.map { it.url }
        val names = slider.attachments.map { it.name }
        startActivity(FullscreenImageActivity.getStartIntent(this, position, urls, names))
    }

    private fun navigateToUserScreen(userEid: String) {
        // The user screen is opened within the current network.
        startActivity(UserActivity.getStartIntent(this, networkEid, userEid))
    }

    private fun navigateToAppScreen(appEid: String) {
    }

    private fun navigateToLikersScreen(messageEid: String) {
        // Opens the list of users who liked the given message.
        startActivity(UserListActivity.getLikersIntent(this, messageEid))
    }

    private fun focusInputOnComposeComment() {
        // Relies on composeCommentContainer holding the ComposeCommentFragment added in onCreate.
        val fragment = supportFragmentManager.findFragmentById(R.id.composeCommentContainer)
        (fragment as ComposeCommentFragment).showKeyboard()
    }

    companion object {
        private val TAG = UpdateDetailActivity::class.java.simpleName

        /**
         * Same key is used for the intent extra and for the saved instance bundle.
         */
        private const val TRANSLATE_MESSAGE = "TRANSLATE_MESSAGE"

        /**
         * JvmOverloads also gives Java callers a form without shouldTranslate, which then defaults
         * to false; the extra keys here must match those onCreate reads.
         */
        @JvmStatic
        @JvmOverloads
        fun getStartIntent(
            context: Context,
            networkEid: String,
            updateEid: String,
            inComposeCommentMode: Boolean,
            shouldTranslate: Boolean? = false
        ): Intent {
            return Intent(context, UpdateDetailActivity::class.java)
                .putExtra("COMPOSE_COMMENT", inComposeCommentMode)
                .putExtra("NETWORK_EID", networkEid)
                .putExtra("MESSAGE_EID", updateEid)
                .putExtra(TRANSLATE_MESSAGE, shouldTranslate)
        }
    }
}
