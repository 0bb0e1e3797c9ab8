/*
 * Runs a foreground service declared with the microphone service type. Callers use only the
 * companion's start and stop. start skips the launch when the running-services list already shows
 * this class, and otherwise posts startForegroundService onto the main looper. onStartCommand then
 * promotes the service using the notification stored in NotificationHolder.
 */
package com.norvilin.twilio_voice.twilio_android

import android.app.ActivityManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.content.ContextCompat

/**
 * Foreground service with the microphone service type,
 * started with [start] and stopped with [stop].
 */
class MicService : Service() {
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    companion object {
        private fun isServiceRunning(context: Context): Boolean {
            // A missing ActivityManager counts as not running, so start would go ahead and launch
            // the service.
            val am = ContextCompat.getSystemService(context, ActivityManager::class.java) ?: return false
            // Passing Int.MAX_VALUE asks for every entry the system reports. The loop returns true
            // on the first service whose short class name contains this class's full name.
            for (service in am.getRunningServices(Int.MAX_VALUE)) {
                if (service.service.shortClassName.contains(MicService::class.java.getName())) return true
            }
            return false
        }

        /**
         * After startForegroundService, Android requires the service to call startForeground
         * within a short time, which onStartCommand does below.
         */
        private fun startForegroundServiceOnMain(context: Context, startIntent: Intent) {
            context.startForegroundService(startIntent)
        }

        fun start(
            context: Context,
        ) {
            if (isServiceRunning(context)) {
                return
            }
            val intent = Intent(context, MicService::class.java)
            val mainHandler = Handler(Looper.getMainLooper())
            // The start is posted rather than run inline, so callers on any thread can use start,
            // and the actual launch happens on a later main-loop pass.
            mainHandler.post { startForegroundServiceOnMain(context, intent) }
        }

        fun stop(context: Context) {
            val intent = Intent(context, MicService::class.java)

            context.stopService(intent)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and above, promotion happens only when a notification has been stored. It
            // passes the microphone type so the system permits mic use in the foreground.
            val notification = NotificationHolder.notification
            if (notification != null) {
                startForeground(
                    11222211,
                    notification,
                    FOREGROUND_SERVICE_TYPE_MICROPHONE
                )
            }
        } else {
            // Below API 30, the typed overload is not used. The same id as the branch above is
            // reused, so both paths post the same notification slot.
            startForeground(
                11222211,
                NotificationHolder.notification
            )
        }
        // START_STICKY lets the system recreate the service after killing it, calling
        // onStartCommand again, possibly with a null intent.
        return START_STICKY
    }

}
