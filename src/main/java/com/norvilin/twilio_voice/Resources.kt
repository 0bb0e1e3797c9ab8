package com.norvilin.twilio_voice

/** View and navigation ids used by the call screens. */
object Ids {
    val actionAccept = R.id.action_accept
    val backgroundImage = R.id.backgroundImage
    val iconImage = R.id.iconImage
    val display = R.id.display
    val key1 = R.id.key1
    val key2 = R.id.key2
    val key3 = R.id.key3
    val key4 = R.id.key4
    val key5 = R.id.key5
    val key6 = R.id.key6
    val key7 = R.id.key7
    val key8 = R.id.key8
    val key9 = R.id.key9
    val key10 = R.id.key10
    val key11 = R.id.key11
    val key12 = R.id.key12
}

/** Layouts inflated by the custom views. */
object LayoutIds {
    val actionIcon = R.layout.action_icon
    val keyboard = R.layout.keyboard
}

/** Icons and backgrounds of the call action buttons. */
object Drawables {
    val speaker = R.drawable.speaker
    val hold = R.drawable.hold
    val holdActive = R.drawable.hold_active
    val keypad = R.drawable.keypad
    val endCall = R.drawable.end_call
    val endCallBackground = R.drawable.end_call_background
    val mute = R.drawable.mute
    val bluetooth = R.drawable.bluetooth
    val wiredHeadset = R.drawable.wired_headset
    val activeBackground = R.drawable.active_background
    val inactiveBackground = R.drawable.inactive_background
}

/** Colour resources used to tint the action icons. */
object IconTints {
    val active = R.color.icon_active
    val inactive = R.color.icon_inactive
}

/** Keypad show and hide animations. */
object Animations {
    val keyboardShow = R.anim.keyboard_show
    val keyboardHide = R.anim.keyboard_hide
}

/** String resources shown by the call screens. */
object Strings {
    val selectAudioDevice = R.string.select_audio_device
}
