/*
 * Builds the two notifications for a voice call: a high-priority incoming-call alert with Decline
 * and Answer actions plus a full-screen intent, and a low-priority ongoing-call notification. Each
 * builder first registers the shared high-importance channel and then attaches PendingIntents. For
 * the incoming alert these carry the notification id and the CallInvite as extras. Decline goes to
 * InboundCallService with ACTION_REJECT, Answer and the full-screen intent open
 * InboundCallActivity under different actions, and tapping the ongoing notification reopens that
 * activity. The caller name from CallerNameResolver fills the text and the attached Person.
 */
package com.norvilin.twilio_voice.twilio_android

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import com.twilio.voice.CallInvite

class IncomingCallNotifier {
    private fun buildActivityPendingIntent(
        context: Context,
        notificationId: Int,
        callInvite: CallInvite?,
        action: String
    ): PendingIntent {
        // The action is part of Intent equality, so the accept and full-screen intents built with
        // the same notificationId request code stay two separate PendingIntents instead of one
        // replacing the other.
        val intent = Intent(context, InboundCallActivity::class.java).apply {
            setAction(action)
                putExtra("INCOMING_CALL_NOTIFICATION_ID", notificationId)
                putExtra("INCOMING_CALL_INVITE", callInvite)
                // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP
                // removes any activities above an existing InboundCallActivity in its task.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
        return PendingIntent.getActivity(
            context,
            notificationId,
            intent,
            getPendingIntentFlags()
    )
    }

    /**
     * FLAG_IMMUTABLE keeps the receiver from filling in the intent; FLAG_UPDATE_CURRENT swaps in
     * the new extras when a matching PendingIntent already exists, so a new invite under the same
     * notification id overrides the old one.
     */
    private fun getPendingIntentFlags(): Int {
        return PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    }

    private fun buildOngoingCallPendingIntent(context: Context): PendingIntent {
        val intent = Intent(context, InboundCallActivity::class.java).apply {
            setAction("ACTION_ONGOING_CALL_NOTIFICATION")
        }
        // The request code is fixed, so every call returns the same PendingIntent, refreshed
        // through FLAG_UPDATE_CURRENT.
        return PendingIntent.getActivity(
            context,
            2365,
            intent,
            getPendingIntentFlags()
        )
    }

    /**
     * The call SID is the Person key; a null invite gives a null key.
     */
    private fun buildCallerPerson(callInvite: CallInvite?): Person {
        return Person.Builder()
            .setKey(callInvite?.getCallSid())
            .setName(CallerNameResolver.resolveCallerName(callInvite))
            .setImportant(false)
            .build()
    }

    private fun buildRejectPendingIntent(
        context: Context,
        notificationId: Int,
        callInvite: CallInvite?
    ): PendingIntent {
        // A service PendingIntent does not collide with the activity PendingIntents that use the
        // same notificationId request code, because the two kinds are kept apart.
        val intent = Intent(context, InboundCallService::class.java).apply {
            setAction("ACTION_REJECT")
            putExtra("INCOMING_CALL_INVITE", callInvite)
            putExtra("INCOMING_CALL_NOTIFICATION_ID", notificationId)
        }
        return PendingIntent.getService(
            context,
            notificationId,
            intent,
            getPendingIntentFlags()
        )
    }

    fun buildIncomingCallNotification(
        context: Context,
        notificationId: Int,
        callInvite: CallInvite?
    ): Notification {
        val channelId = createNotificationChannel(context)

        val rejectPendingIntent =
            buildRejectPendingIntent(context, notificationId, callInvite)
        val pendingIntent =
            buildActivityPendingIntent(context, notificationId, callInvite, "ACTION_ACCEPT")

        // PRIORITY_HIGH and CATEGORY_CALL are used on devices below Android 8, where channels do
        // not exist; setOnlyAlertOnce stops a re-post under the same id from alerting again.
        val notificationBuilder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.sym_call_incoming)
            .setContentTitle("Incoming call")
            .setContentText(CallerNameResolver.resolveCallerName(callInvite))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(Notification.CATEGORY_CALL)
            .setAutoCancel(true)
            .setOnlyAlertOnce(true)
            .setFullScreenIntent(
                buildActivityPendingIntent(
                    context, notificationId, callInvite,
                    "ACTION_INCOMING_CALL_NOTIFICATION"
                ), true
            )
            .addPerson(buildCallerPerson(callInvite))
            .addAction(
                android.R.drawable.sym_call_missed, "Decline",
                rejectPendingIntent
            )
            .addAction(android.R.drawable.ic_menu_call, "Answer", pendingIntent)

        return notificationBuilder.build()
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun createNotificationChannel(context: Context): String {
        // The id is how the channel is found again; once a channel exists, creating it again with
        // this id leaves its sound, vibration and importance as first set.
        val channelId = "notification-channel-high-importance";
        val channelName = "Primary Voice Channel";
        // Importance of a notification channel "High"
        val importance = NotificationManager.IMPORTANCE_HIGH
        val channel = NotificationChannel(channelId, channelName, importance)
        channel.lightColor = Color.GREEN
        // VISIBILITY_PRIVATE shows the notification on a secure lock screen with its content
        // hidden.
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        channel.enableVibration(true)

        // Use the default OS ringtone for the channel
         val defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
         val audioAttributes = AudioAttributes.Builder()
             .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
             .build()
         // The ringtone usage makes the channel sound follow the ringer volume rather than the
         // notification volume.
         channel.setSound(defaultRingtoneUri, audioAttributes)

        // NotificationManager class to create, set channel id, show notification, etc
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
        return channelId; // To assign Notification Channel ID to the notification
}


    /**
     * Shares the high-importance channel with the incoming alert; PRIORITY_MIN only matters below
     * Android 8. setOngoing with auto-cancel off keeps the notification visible until the code
     * that posted it removes it.
     */
    fun buildOngoingCallNotification(context: Context,callInvite: CallInvite?): Notification {
        val channelId = createNotificationChannel(context)
        val notificationBuilder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.sym_call_incoming)
            .setContentTitle(CallerNameResolver.resolveCallerName(callInvite))
            .setContentText("Ongoing voice call")
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setOngoing(true)
            .setAutoCancel(false)
            .setOnlyAlertOnce(true)
            .addPerson(buildCallerPerson(callInvite))
            .setShowWhen(true)
            .setContentIntent(buildOngoingCallPendingIntent(context))

        return notificationBuilder.build()
    }
}
