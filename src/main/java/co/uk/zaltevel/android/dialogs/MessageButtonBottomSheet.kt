/*
 * Shows a bottom sheet with one message and one button, whose texts travel in the fragment
 * arguments so they can be read again after recreation. A button tap emits on confirmSubject
 * without closing the sheet. Cancelling by back or an outside tap emits on cancelSubject. Hosts
 * subscribe to these PublishSubjects and receive only the items emitted after they subscribe.
 */
package co.uk.zaltevel.android.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import co.uk.zaltevel.android.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import rx.subjects.PublishSubject

class MessageButtonBottomSheet() : BottomSheetDialogFragment() {

    constructor(messageText: String, buttonText: String) : this() {
        arguments = bundleOf("messageText" to messageText, "buttonText" to buttonText)
    }

    /**
     * Both texts are read from the arguments on each access. requireArguments throws if the
     * fragment was made with the no-argument constructor and given no arguments, and a missing key
     * gives an empty string.
     */
    private val messageText: String get() = requireArguments().getString("messageText").orEmpty()
    private val buttonText: String get() = requireArguments().getString("buttonText").orEmpty()

    private lateinit var message: TextView
    private lateinit var button: Button

    val confirmSubject: PublishSubject<Unit> = PublishSubject.create()
    val cancelSubject: PublishSubject<Unit> = PublishSubject.create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_message_button, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        message = requireView().findViewById(R.id.message)
        message.text = messageText
        button = requireView().findViewById(R.id.button)
        button.text = buttonText
        button.setOnClickListener { onButtonClicked(it) }
    }

    override fun onCancel(dialog: DialogInterface) {
        cancelSubject.onNext(null)
        super.onCancel(dialog)
    }

    private fun onButtonClicked(view: View) {
        confirmSubject.onNext(null)
    }

    companion object {
        /**
         * The simple class name, which the host can use as a tag when it shows the sheet.
         */
        val TAG: String = MessageButtonBottomSheet::class.java.simpleName
    }
}
