/*
 * Draws a poll's answers in a nested RecyclerView with an inner adapter. render stores the poll,
 * recomputes the vote total and the listed answers, then redraws everything. The button and each
 * row's tap read the stored poll, so they act on the last poll rendered.
 */
package com.vallelix.controller.adapter.delegates.renderers

import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vallelix.extensions.inflater
import com.vallelix.extensions.setVisible
import com.vallelix.ui.models.AnswerUiModel
import com.vallelix.ui.models.HasAnswers
import com.vallelix.ui.models.Message
import com.vallelix.usecase.StringProvider
import nl.vallelix.quatra.R

/**
 * Lists a poll's answers with their share of the votes and a mark on the user's own vote. A tap
 * reports the poll's eid, the answer's eid and whether the tap retracts the user's vote (a tap
 * on the answer already voted for). With limitAnswersCount only the first answers are listed, and
 * the button, shown only while answers are left out, lists the rest.
 */
class AnswersRenderer(
    private val openPollDetailsButton: View,
    answersRecyclerView: RecyclerView,
    private val stringProvider: StringProvider,
    private val onAnswerClick: (String, String, Boolean) -> Unit = { _, _, _ -> },
    private val callbackProvider: (Message) -> Unit = {},
    private val limitAnswersCount: Boolean = false,
) {
    private val adapter = AnswersAdapter()
    private var poll: HasAnswers? = null
    // Starts true when the list is not limited, and nothing sets it back to false. So once
    // expanded, every later render lists all answers, even of another poll.
    private var isListingAll = !limitAnswersCount

    init {
        answersRecyclerView.layoutManager = LinearLayoutManager(answersRecyclerView.context)
        answersRecyclerView.adapter = adapter
        openPollDetailsButton.setOnClickListener {
            // While all answers are listed, the button hands the poll to callbackProvider.
            // Otherwise it expands the list and redraws it from the stored poll.
            if (isListingAll) poll?.let(callbackProvider) else poll?.let { isListingAll = true; render(it) }
        }
    }

    fun render(item: HasAnswers) {
        poll = item
        // The total counts every answer's votes, not only the listed ones, so each share stays a
        // share of the whole poll.
        adapter.total = item.answers.sumOf { it.votes }
        adapter.answers = if (isListingAll) item.answers else item.answers.take(LIMITED_ANSWERS)
        // Example with limiting and five answers: three are listed, so the button shows. After a
        // tap all five are listed, and since 5 < 5 is false the button hides.
        if (limitAnswersCount) openPollDetailsButton.setVisible(adapter.answers.size < item.answers.size)
        adapter.notifyDataSetChanged()
    }

    private inner class AnswersAdapter : RecyclerView.Adapter<AnswerHolder>() {
        var answers: List<AnswerUiModel> = emptyList()
        var total = 0

        override fun getItemCount() = answers.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            AnswerHolder(parent.context.inflater.inflate(R.layout.row_poll_answer, parent, false))

        override fun onBindViewHolder(holder: AnswerHolder, position: Int) = holder.bind(answers[position], total)
    }

    private inner class AnswerHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title = view.findViewById<TextView>(R.id.answerTitleTextView)
        private val percent = view.findViewById<TextView>(R.id.answerPercentTextView)
        private val progress = view.findViewById<ProgressBar>(R.id.votePercentProgressBar)
        private val votedMark = view.findViewById<View>(R.id.userHasVotedImageView)
        /**
         * Set by bind before the row is shown, so a tap reads the answer the row currently holds.
         */
        private lateinit var answer: AnswerUiModel

        init {
            view.findViewById<View>(R.id.answerButton).setOnClickListener {
                poll?.let { onAnswerClick(it.eid, answer.eid, answer.isVotedByMe) }
            }
        }

        fun bind(answer: AnswerUiModel, total: Int) {
            this.answer = answer
            // Rounded percent of all votes: 1 of 3 gives 33.3, so 33, and 2 of 3 gives 66.7, so
            // 67. A zero total gives 0 instead of dividing.
            val share = if (total == 0) 0 else Math.round(answer.votes * 100f / total)
            title.text = answer.text
            percent.text = stringProvider.getString(R.string.POLL_ANSWER_PERCENT, share)
            progress.progress = share
            votedMark.setVisible(answer.isVotedByMe)
            // The selected state goes to the whole row, as well as to the voted mark.
            itemView.isSelected = answer.isVotedByMe
        }
    }

    companion object {
        const val LIMITED_ANSWERS = 3
    }
}
