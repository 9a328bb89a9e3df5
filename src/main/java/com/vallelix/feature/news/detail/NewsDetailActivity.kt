/*
 * Shows one news item with its comment list and comment box, drawing every change of
 * NewsItemViewModel's state through onChanged. onCreate reads the network and item ids from the
 * intent, wires the renderers and the acknowledge button to the view model, starts the load and
 * adds the two comment fragments on a first start; a pull refreshes both the item and the
 * comments. Options picked in MessageOptionsFragment come back through applyMessageAction and
 * become view-model calls or new screens. Whether to translate lives in the intent's TRANSLATE
 * extra, so every load, including one after recreation, reads the current choice.
 */
package com.vallelix.feature.news.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.vallelix.controller.adapter.delegates.renderers.AckNewsLabelRenderer
import com.vallelix.controller.adapter.delegates.renderers.BodyRenderer
import com.vallelix.controller.adapter.delegates.renderers.HeaderImageRenderer
import com.vallelix.controller.adapter.delegates.renderers.TranslationRenderer
import com.vallelix.error.ErrorHandler
import com.vallelix.extensions.makeSnackbar
import com.vallelix.extensions.setVisible
import com.vallelix.extensions.startActivityOrInform
import com.vallelix.feature.compose.message.ComposeMessageActivity
import com.vallelix.feature.options.message.MessageOptionsFragment
import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.module.data.model.domain.OptionType
import com.vallelix.ui.activities.EditHistoryActivity
import com.vallelix.ui.fragments.CommentsListFragment
import com.vallelix.ui.fragments.ComposeCommentFragment
import com.vallelix.ui.models.AckStatus
import com.vallelix.ui.models.Translatable
import com.vallelix.ui.navigation.CloseScreen
import com.vallelix.ui.navigation.NavigateToEdit
import com.vallelix.ui.navigation.NavigateToUserFailed
import com.vallelix.ui.navigation.toIntent
import com.vallelix.util.Logger
import com.vallelix.util.NetworkColorUtils
import com.vallelix.util.PermissionUtil
import com.vallelix.viewmodel.delegates.messageactions.ReasonNavigateFailed
import dagger.android.AndroidInjection
import nl.vallelix.vallelix.R
import javax.inject.Inject

/** A news item with its comments: its links open, it is acknowledged where it asks, its options apply. */
class NewsDetailActivity : AppCompatActivity(), MessageOptionsFragment.ActionsListener, Observer<NewsItemState> {
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: NewsItemViewModel
    private lateinit var networkEid: String
    private lateinit var newsEid: String
    private lateinit var bodyRenderer: BodyRenderer
    private lateinit var translationRenderer: TranslationRenderer
    private lateinit var ackRenderer: AckNewsLabelRenderer
    private lateinit var headerImageRenderer: HeaderImageRenderer

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate so viewModelFactory is set before any step that
        // needs it.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_detail)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        NetworkColorUtils.updateToolbarAndStatusBarColors(this, findViewById(R.id.toolbar))
        // Both ids must be in the intent, as getStartIntent puts them; without them the !! throws.
        networkEid = intent.getStringExtra(NETWORK_EID)!!
        newsEid = intent.getStringExtra(MESSAGE_EID)!!
        viewModel = ViewModelProvider(this, viewModelFactory)[NewsItemViewModel::class.java]

        val body = findViewById<TextView>(R.id.message_body_text)
        // A tapped link in the body goes to the view model together with this screen's network.
        bodyRenderer = BodyRenderer(body, findViewById(R.id.message_read_more_text)) { viewModel.onLinkClicked(networkEid, it) }
        translationRenderer = TranslationRenderer(findViewById(R.id.translationBodyHtmlTextView), findViewById(R.id.translationTitleTextView),
            findViewById(R.id.translationLineView), body, findViewById(R.id.translationLayout), findViewById(R.id.translationLabelTextView))
        ackRenderer = AckNewsLabelRenderer(findViewById(R.id.ackNewsLabelLayout), findViewById(R.id.ackNewsTextView))
        headerImageRenderer = HeaderImageRenderer(body, findViewById(R.id.headerImageView))
        findViewById<View>(R.id.acknowledgeButton).setOnClickListener { viewModel.acknowledgeRead(networkEid, newsEid) }

        viewModel.observeUiState(this, this)
        // The flag is read from the intent on each call rather than once, so a later change to the
        // extra reaches the next load.
        val load = { viewModel.load(networkEid, newsEid, intent.getBooleanExtra(TRANSLATE, false)) }
        load()
        // After recreation the comment list is the fragment the manager restored, found by its
        // container; only a first start makes a new one, so the pull always refreshes the one that
        // is shown.
        val comments = supportFragmentManager.findFragmentById(R.id.commentsListContainer) as CommentsListFragment?
            ?: CommentsListFragment.newInstance(networkEid, newsEid)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            load()
            comments.onRefresh()
        }
        // Fragments are added only on a first start because the manager restores them on
        // recreation; commitNow adds them at once rather than later.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.commentsListContainer, comments)
                .add(R.id.composeCommentContainer,
                    ComposeCommentFragment.newCommentInstance(networkEid, newsEid, intent.getBooleanExtra(COMPOSE_COMMENT, false)))
                .commitNow()
        }
    }

    override fun onChanged(state: NewsItemState?) {
        state ?: return
        // The spinner follows isLoading, which turns off after either a finished or a failed load.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = state.isLoading
        state.news?.let { news ->
            findViewById<TextView>(R.id.message_news_title_text_view).text = news.title
            findViewById<TextView>(R.id.messageHeaderTextView).text = news.authorName
            // The detail screen shows the whole body, so truncation and the read-more link are
            // turned off on a copy before rendering.
            bodyRenderer.render(news.copy(body = news.body.copy(isTruncated = false, isReadMoreVisible = false)))
            ackRenderer.render(news)
            headerImageRenderer.render(news.headerImageUrl)
            // The button shows only while the item still waits for this user's acknowledgement.
            findViewById<View>(R.id.acknowledgeButton).setVisible(news.ackStatus == AckStatus.REQUIRED)
        }
        // The translation renders on every state, also before the item has loaded; a null
        // translation is passed as it is.
        translationRenderer.render(object : Translatable {
            override val translation = state.translation
        })
        // Each one-shot field is acted on only when get hands back a value for this state;
        // navigation targets not matched below become an intent, and a target without one does
        // nothing.
        state.navigateTo.get(state)?.also { navigateTo ->
            when (navigateTo) {
                is CloseScreen -> finish()
                is NavigateToEdit -> startActivity(ComposeMessageActivity.editUpdateIntent(this, networkEid, navigateTo.messageEid))
                is NavigateToUserFailed -> if (navigateTo.reasonNavigateFailed is ReasonNavigateFailed.UserAnonymized) {
                    // A failed user navigation shows this notice only for an anonymized user;
                    // other reasons pass without a message.
                    Toast.makeText(this, R.string.CONVERSATION_DELETED_USER_BANNER, Toast.LENGTH_LONG).show()
                }
                else -> navigateTo.toIntent(this, networkEid)?.let { startActivityOrInform(it) }
            }
        }
        state.showSnackbar.get(state)?.let { makeSnackbar(it, Snackbar.LENGTH_LONG).show() }
        state.error.get(state)?.let { ErrorHandler.handleError(this, it) }
        state.askForStoragePermission.get(state)?.let { PermissionUtil.ensureStoragePermission(this) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.message_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            // Up behaves the same as the back button.
            onBackPressed()
            true
        }
        R.id.action_options -> {
            // The sheet is for a news item and gets no first options of its own, so it lists only
            // what the server offers; this activity is its listener.
            MessageOptionsFragment.newInstance(newsEid, MessageModel.Type.NEWS.type, networkEid).also { it.setListener(this) }
                .show(supportFragmentManager, MessageOptionsFragment.TAG)
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun applyMessageAction(actionData: MessageOptionsFragment.ActionsListener.ActionData) {
        when (val option = actionData.optionType) {
            // These options need only the message and go to the view model as they are.
            OptionType.DELETE, OptionType.NOTIFICATIONS_ON, OptionType.NOTIFICATIONS_OFF, OptionType.COMMENTABLE, OptionType.NOT_COMMENTABLE,
            OptionType.LOCK, OptionType.UNLOCK, OptionType.REPORT_MESSAGE -> viewModel.applyOption(networkEid, actionData.messageEid, option)
            // Reporting a user needs the author; with no authorEid the choice is dropped.
            OptionType.REPORT_USER -> actionData.authorEid?.let { viewModel.reportUser(networkEid, it) }
            OptionType.EDIT_HISTORY -> startActivity(EditHistoryActivity.getIntent(this, networkEid, actionData.messageEid))
            OptionType.EDIT -> viewModel.openEditMessage(actionData.messageEid, MessageModel.Type.NEWS)
            // chosenDate is the day picked in the sheet's date picker.
            OptionType.PIN -> viewModel.pin(networkEid, actionData.messageEid, actionData.chosenDate, MessageModel.Type.NEWS)
            OptionType.UNPIN -> viewModel.unpin(networkEid, actionData.messageEid)
            OptionType.TRANSLATE -> {
                intent.putExtra(TRANSLATE, true) // kept by a pull's reload and a recreated screen
                // Loads again with translation on at once, rather than waiting for the next reload
                // to read the extra.
                viewModel.load(networkEid, newsEid, true)
            }
            else -> Logger.reportWarning(TAG, "not on this screen: $option")
        }
    }

    companion object {
        private val TAG = NewsDetailActivity::class.java.simpleName
        private const val NETWORK_EID = "NETWORK_EID"
        private const val MESSAGE_EID = "MESSAGE_EID"
        private const val COMPOSE_COMMENT = "COMPOSE_COMMENT"
        private const val TRANSLATE = "TRANSLATE"

        /**
         * Builds the intent this screen reads in onCreate; translation is off unless asked for.
         */
        fun getStartIntent(context: Context, networkEid: String, newsEid: String, isForcingComposeComment: Boolean, withTranslation: Boolean = false) =
            Intent(context, NewsDetailActivity::class.java)
                .putExtra(NETWORK_EID, networkEid)
                .putExtra(MESSAGE_EID, newsEid)
                .putExtra(COMPOSE_COMMENT, isForcingComposeComment)
                .putExtra(TRANSLATE, withTranslation)
    }
}
