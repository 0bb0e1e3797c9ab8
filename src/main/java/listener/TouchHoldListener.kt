package listener

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/** Calls onHold once a press has lasted the long-press timeout. */
abstract class TouchHoldListener : View.OnTouchListener {
    private val holdRunnable = Runnable { onHold() }

    abstract fun onHold()

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN ->
                v.postDelayed(holdRunnable, ViewConfiguration.getLongPressTimeout().toLong())
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.removeCallbacks(holdRunnable)
        }
        return true
    }
}
