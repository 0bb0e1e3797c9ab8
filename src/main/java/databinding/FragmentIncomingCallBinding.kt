package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.norvilin.twilio_voice.R

class FragmentIncomingCallBinding private constructor(
    override val root: LinearLayout,
    val callTitle: TextView,
    val callerNameText: TextView,
    val acceptButton: Button,
    val rejectButton: Button,
) : ViewBinding {
    companion object {
        fun inflate(
            inflater: LayoutInflater,
            parent: ViewGroup?,
            attachToParent: Boolean,
        ): FragmentIncomingCallBinding {
            val root = inflater.inflate(R.layout.fragment_incoming_call, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        fun bind(root: View): FragmentIncomingCallBinding {
            return FragmentIncomingCallBinding(
                root as LinearLayout,
                findRequiredView(root, R.id.callTitle),
                findRequiredView(root, R.id.callerNameText),
                findRequiredView(root, R.id.acceptButton),
                findRequiredView(root, R.id.rejectButton),
            )
        }
    }
}
