package com.norvilin.twilio_voice.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.norvilin.twilio_voice.Ids
import com.norvilin.twilio_voice.LayoutIds

/**
 * All three constructors inflate the same layout into this frame. The child lookups below
 * therefore work however the view is created.
 */
class ActionIcon : FrameLayout {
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

    /**
     * The cast to T is unchecked. A wrong type at the call site fails with ClassCastException
     * there, not at lookup.
     */
    private fun <T : View> findChild(id: Int): T {
        return findViewById(id)
    }

    private fun inflateContent() {
        inflate(context, LayoutIds.actionIcon, this)
    }

    fun setBackground(resourceId: Int) {
        val background = findChild<AppCompatImageView>(Ids.backgroundImage)
        background.setImageResource(resourceId)
    }

    fun setIcon(iconId: Int, tintId: Int) {
        val icon = findChild<AppCompatImageView>(Ids.iconImage)
        icon.setImageResource(iconId)
        // tintId is a color resource id. It is resolved with this context and applied as one tint
        // for every state.
        icon.imageTintList = ColorStateList.valueOf(
            ContextCompat.getColor(
                context,
                tintId
            )
        )
    }
}
