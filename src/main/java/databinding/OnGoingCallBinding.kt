package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.norvilin.twilio_voice.R
import com.norvilin.twilio_voice.ui.ActionIcon
import com.norvilin.twilio_voice.ui.KeyboardView

class OnGoingCallBinding private constructor(
    override val root: LinearLayout,
    val audioButton: ActionIcon,
    val holdButton: ActionIcon,
    val keypadButton: ActionIcon,
    val endCallButton: ActionIcon,
    val muteButton: ActionIcon,
    val keyboard: KeyboardView,
    val callTimer: Chronometer,
    val callerName: TextView,
) : ViewBinding {
    companion object {
        fun inflate(
            inflater: LayoutInflater,
            parent: ViewGroup?,
            attachToParent: Boolean,
        ): OnGoingCallBinding {
            val root = inflater.inflate(R.layout.on_going_call, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        fun bind(root: View): OnGoingCallBinding {
            return OnGoingCallBinding(
                root as LinearLayout,
                find(root, R.id.audioButton),
                find(root, R.id.holdButton),
                find(root, R.id.keypadButton),
                find(root, R.id.endCallButton),
                find(root, R.id.muteButton),
                find(root, R.id.keyboard),
                find(root, R.id.callTimer),
                find(root, R.id.callerName),
            )
        }

        private fun <T : View> find(root: View, id: Int): T {
            return root.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
        }
    }
}
