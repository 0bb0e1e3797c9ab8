package com.norvilin.twilio_voice.twilio_android

import android.app.Notification

/**
 * A single process-wide slot that stays null until a notification is built. Each new call's
 * notification replaces the previous one.
 */
object NotificationHolder {
    var notification: Notification? = null
}
