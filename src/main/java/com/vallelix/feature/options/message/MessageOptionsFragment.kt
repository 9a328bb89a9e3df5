/*
 * Fills the sheet once the server's answer arrives: onCreateView returns an empty vertical list at
 * once and adds a row per option inside launchRequest. The first options come through the
 * arguments as enum names and are turned back with OptionType.valueOf, so each name must match an
 * OptionType constant. A tapped row builds ActionData from the option, the message ids and the
 * author from the answer, and hands it to the listener set with setListener.
 */
package com.vallelix.feature.options.message

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.vallelix.api.webservice.MessageService
import com.vallelix.extensions.launchRequest
import com.vallelix.module.data.model.domain.OptionType
import dagger.android.support.AndroidSupportInjection
import nl.vallelix.vallelix.R
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import javax.inject.Inject

/**
 * A bottom sheet of the options that the server gives the signed-in user on a message, after the
 * screen's own first options; the chosen one goes to the listener.
 */
class MessageOptionsFragment : BottomSheetDialogFragment() {
    @Inject
    lateinit var messageService: MessageService

    /**
     * Set by the caller after creating the sheet and not kept in the arguments; while it is null,
     * a choice goes nowhere.
     */
    private var listener: ActionsListener? = null

    interface ActionsListener {
        fun applyMessageAction(actionData: ActionData)

        /** [messageType] is the legacy type; [chosenDate] is the date picked with the option, if it asks for one. */
        data class ActionData(
            val optionType: OptionType,
            val messageEid: String,
            val messageType: String,
            val authorEid: String?,
            val chosenDate: Date? = null,
        )
    }

    fun setListener(listener: ActionsListener) {
        this.listener = listener
    }

    override fun onAttach(context: Context) {
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val arguments = requireArguments()
        val messageEid = arguments.getString(MESSAGE_EID)!!
        val list = LinearLayout(requireContext()).apply {
            id = R.id.messageOptionsList
            orientation = LinearLayout.VERTICAL
        }
        val padding = resources.getDimensionPixelSize(R.dimen.view_default_margin)
        launchRequest {
            // The network and message ids must be in the arguments, as newInstance puts them.
            val answer = messageService.getOptions(arguments.getString(NETWORK_EID)!!, messageEid)
            // The screen's own options come before the server's, each list in its own order.
            val first = arguments.getStringArrayList(FIRST_OPTIONS)!!.map { OptionType.valueOf(it) }
            (first + answer.options).forEach { option ->
                list.addView(TextView(list.context).apply {
                    id = R.id.messageOptionText
                    setText(option.title)
                    setPadding(padding, padding, padding, padding)
                    // date stays null for every option but a pin.
                    val choose = { date: Date? ->
                        listener?.applyMessageAction(
                            ActionsListener.ActionData(option, messageEid, arguments.getString(MESSAGE_TYPE)!!, answer.authorEid, date)
                        )
                    }
                    setOnClickListener {
                        // A pin asks for the day it lasts through.
                        val today = Calendar.getInstance()
                        // The picker opens on today; its month is zero-based like
                        // GregorianCalendar's, so it passes through unchanged. One day is added,
                        // so the date sent is the start of the day after the picked one; the
                        // calendar is lenient, so the last day of a month rolls into the first of
                        // the next.
                        if (option == OptionType.PIN) DatePickerDialog(requireActivity(), { _, year, month, day ->
                            choose(GregorianCalendar(year, month, day + 1).time)
                        }, today[Calendar.YEAR], today[Calendar.MONTH], today[Calendar.DAY_OF_MONTH]).show() else choose(null)
                        // The sheet closes right after the tap, also when a date picker has just
                        // opened over it.
                        dismiss()
                    }
                })
            }
        }
        return list
    }

    companion object {
        val TAG: String = MessageOptionsFragment::class.java.simpleName
        private const val MESSAGE_EID = "messageEid"
        private const val MESSAGE_TYPE = "messageType"
        private const val NETWORK_EID = "networkEid"
        private const val FIRST_OPTIONS = "firstOptions"

        fun newInstance(
            messageEid: String,
            messageType: String,
            networkEid: String,
            firstBottomSheetOptions: List<OptionType> = emptyList()
        ) = MessageOptionsFragment().apply {
            arguments = bundleOf(
                MESSAGE_EID to messageEid, MESSAGE_TYPE to messageType, NETWORK_EID to networkEid,
                FIRST_OPTIONS to ArrayList(firstBottomSheetOptions.map { it.name })
            )
        }
    }
}
