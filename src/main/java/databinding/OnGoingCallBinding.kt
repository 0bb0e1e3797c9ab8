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
                findRequiredView(root, R.id.audioButton),
                findRequiredView(root, R.id.holdButton),
                findRequiredView(root, R.id.keypadButton),
                findRequiredView(root, R.id.endCallButton),
                findRequiredView(root, R.id.muteButton),
                findRequiredView(root, R.id.keyboard),
                findRequiredView(root, R.id.callTimer),
                findRequiredView(root, R.id.callerName),
            )
        }
    }
}
