/*
 * Lets the user type a comment on one message, sends it through CommentUseCase.post and clears the
 * field once the post returns. The EditText reference exists only from onCreateView to
 * onDestroyView, and both showKeyboard and the clearing step rely on that. When the arguments ask
 * for it, the keyboard opens once after the view is created.
 */
package com.vallelix.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.vallelix.extensions.launchRequest
import com.vallelix.usecase.CommentUseCase
import dagger.android.support.AndroidSupportInjection
import nl.vallelix.vallelix.R
import javax.inject.Inject

/** Writes a comment on a message and posts it; the comments list then shows it. */
class ComposeCommentFragment : Fragment() {
    @Inject
    lateinit var commentUseCase: CommentUseCase

    /**
     * Null whenever there is no view; showKeyboard returns early and the clear after posting is
     * skipped in that case.
     */
    private var input: EditText? = null

    override fun onAttach(context: Context) {
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_compose_comment, container, false)
        val arguments = requireArguments()
        input = view.findViewById(R.id.commentContentEditText)
        view.findViewById<View>(R.id.commentSendButton).setOnClickListener {
            // The text is trimmed before the check, so a comment of only spaces is never posted,
            // and "  hi " is sent as "hi".
            val text = input!!.text.toString().trim()
            if (text.isNotEmpty()) launchRequest {
                commentUseCase.post(arguments.getString(NETWORK_EID)!!, arguments.getString(MESSAGE_EID)!!, text)
                // Safe calls, because the view may be destroyed while the request is still
                // running.
                input?.text?.clear()
            }
        }
        // Compose mode is forced once: the argument is cleared, so a recreated screen does not force it again.
        if (arguments.getBoolean(FORCE_COMPOSE)) {
            arguments.putBoolean(FORCE_COMPOSE, false)
            // Posted so that it runs after the view is attached, when focus can be requested and
            // the keyboard shown.
            view.post { showKeyboard() }
        }
        return view
    }

    override fun onDestroyView() {
        input = null
        super.onDestroyView()
    }

    /** Puts the cursor in the comment and shows the keyboard. */
    fun showKeyboard() {
        val input = input ?: return
        input.requestFocus()
        requireContext().getSystemService(InputMethodManager::class.java).showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
    }

    companion object {
        private const val NETWORK_EID = "networkEid"
        private const val MESSAGE_EID = "messageEid"
        private const val FORCE_COMPOSE = "forceCompose"

        fun newCommentInstance(networkEid: String, messageEid: String, isForcingComposeComment: Boolean) =
            ComposeCommentFragment().apply {
                arguments = bundleOf(NETWORK_EID to networkEid, MESSAGE_EID to messageEid, FORCE_COMPOSE to isForcingComposeComment)
            }
    }
}
