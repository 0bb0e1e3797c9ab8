package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.norvilin.twilio_voice.R

class ActivityInboundCallBinding private constructor(
    override val root: FrameLayout,
) : ViewBinding {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityInboundCallBinding {
            return bind(inflater.inflate(R.layout.activity_inbound_call, null, false))
        }

        fun bind(root: View): ActivityInboundCallBinding {
            return ActivityInboundCallBinding(root as FrameLayout)
        }
    }
}
