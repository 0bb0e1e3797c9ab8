/*
 * Runs as a start-only service that turns call-invite intents into notification and call actions.
 * onStartCommand reads the invite and notification id extras and dispatches on the intent action.
 * An incoming call makes the service foreground with the incoming-call notification, accept hands
 * the invite to InboundCallActivity, reject declines the invite, and cancel rebroadcasts the
 * intent locally for IncomingCallFragment's receiver. The notification manager is fetched on every
 * start command and shared by these handlers.
 */
package com.norvilin.twilio_voice.twilio_android

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.twilio.voice.CallInvite

class InboundCallService : Service() {
    private var notificationManager: NotificationManager? = null

    /**
     * Returning null means clients cannot bind; the service is only started.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(
        intent: Intent,
        flags: Int,
        startId: Int,
    ): Int {
        notificationManager =
            baseContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        intent.action?.let { action ->
            val callInvite = intent.getParcelableExtra<CallInvite?>("INCOMING_CALL_INVITE")
            // A missing id falls back to 0, which is then the id cancelled or passed to
            // startForeground.
            val notificationId = intent.getIntExtra("INCOMING_CALL_NOTIFICATION_ID", 0)
            when (action) {
                "ACTION_ACCEPT" -> acceptCall(callInvite, notificationId)
                "ACTION_REJECT" -> rejectCall(callInvite, notificationId)
                "ACTION_CANCEL_CALL" -> cancelCall(intent, notificationId)
                "ACTION_INCOMING_CALL" -> showIncomingCallNotification(callInvite, notificationId)
                else -> {
                    // Do nothing
                }
            }
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service, so
        // no restart arrives with a null intent.
        return START_NOT_STICKY
    }

    private fun rejectCall(
        callInvite: CallInvite?,
        notificationId: Int,
    ) {
        notificationManager?.cancel(notificationId)
        callInvite?.reject(applicationContext)
        // stopForeground(true) also removes the foreground notification before the service stops
        // itself.
        stopForeground(true)
        stopSelf()
    }

    private fun cancelCall(
        intent: Intent,
        notificationId: Int,
    ) {
        stopForeground(true)
        notificationManager?.cancel(notificationId)
        // The same intent, still carrying ACTION_CANCEL_CALL, reaches the receiver that
        // IncomingCallFragment registers with LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        stopSelf()
    }

    private fun acceptCall(
        callInvite: CallInvite?,
        notificationId: Int,
    ) {
        stopForeground(true)
        notificationManager?.cancel(notificationId)

        val intent =
            Intent(this, InboundCallActivity::class.java).apply {
                // NEW_TASK is needed to start an activity from a service context, and SINGLE_TOP
                // reuses an instance already on top. The ACTION_ACCEPT action makes the fragment
                // run its accept path, and the fragment is what stops this service.
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("INCOMING_CALL_INVITE", callInvite)
                putExtra("INCOMING_CALL_NOTIFICATION_ID", notificationId)
                action = "ACTION_ACCEPT"
            }
        startActivity(intent)
    }

    private fun showIncomingCallNotification(
        callInvite: CallInvite?,
        notificationId: Int,
    ) {
        try {
            val notification =
                IncomingCallNotifier().buildIncomingCallNotification(
                    this,
                    notificationId,
                    callInvite,
                )
            // From API 29 the phone-call foreground service type is passed along with the
            // notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL)
            } else {
                startForeground(notificationId, notification)
            }
        } catch (_: Exception) {
        }
    }
}
