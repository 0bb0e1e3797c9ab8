package com.norvilin.twilio_voice.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import com.norvilin.twilio_voice.Ids
import com.norvilin.twilio_voice.LayoutIds

/**
 * All twelve keys share this one listener, and onClick tells them apart by tag.
 */
class KeyboardView : FrameLayout, View.OnClickListener {

    private var display: EditText? = null
    /**
     * Stays null until setOnDigitClick is called. Key presses still append to the display without
     * it.
     */
    private var digitCallback: ((String) -> Unit)? = null

    constructor(context: Context) : super(context) {
        inflateContent()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateContent()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        inflateContent()
    }

    private fun <T : View> findChild(id: Int): T {
        return findViewById(id)
    }

    private fun inflateContent() {
        inflate(context, LayoutIds.keyboard, this)
        bindKeys()
    }

    private fun bindKeys() {
        display = findChild(Ids.display)
        findChild<View>(Ids.key1).setOnClickListener(this)
        findChild<View>(Ids.key2).setOnClickListener(this)
        findChild<View>(Ids.key3).setOnClickListener(this)
        findChild<View>(Ids.key4).setOnClickListener(this)
        findChild<View>(Ids.key5).setOnClickListener(this)
        findChild<View>(Ids.key6).setOnClickListener(this)
        findChild<View>(Ids.key7).setOnClickListener(this)
        findChild<View>(Ids.key8).setOnClickListener(this)
        findChild<View>(Ids.key9).setOnClickListener(this)
        findChild<View>(Ids.key10).setOnClickListener(this)
        findChild<View>(Ids.key11).setOnClickListener(this)
        findChild<View>(Ids.key12).setOnClickListener(this)
    }

    /**
     * Only views tagged "number_button" count as digits, and untagged or other-tagged views are
     * ignored. The casts assume those keys are TextViews.
     */
    override fun onClick(v: View) {
        val keyTag = v.tag ?: return
        if ("number_button" == keyTag) {
            // The callback receives the key's label before the display shows it. For example,
            // pressing "5" sends "5", then appends it.
            digitCallback?.invoke((v as TextView).text.toString())
            display?.append((v as TextView).text)
        }
    }

    fun setOnDigitClick(callBack: (String) -> Unit) {
        digitCallback = callBack
    }
}
