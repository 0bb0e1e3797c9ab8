/*
 * Shows the incoming-call screen over the lock screen, asks for the microphone permission (and, on
 * API 31+, Bluetooth connect), and decides when the screen may close. onCreate configures the
 * window before super.onCreate, inflates the binding, gets the CallViewModel scoped to this
 * activity and then asks for permissions. Results come back in onRequestPermissionsResult, which
 * re-checks what is granted and shows a Snackbar. Back presses go through onBackPressed, which
 * keeps the screen open while the view model reports an active call and otherwise finishes the
 * task after a short delay; onDestroy releases the shared RingtonePlayer.
 */
package com.norvilin.twilio_voice.twilio_android

import android.Manifest
import android.app.KeyguardManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.norvilin.twilio_voice.RingtonePlayer
import com.google.android.material.snackbar.Snackbar
import databinding.ActivityInboundCallBinding

class InboundCallActivity : AppCompatActivity() {
    /**
     * Activity-scoped, so fragments that call ViewModelProvider(activity) get this same instance.
     */
    private lateinit var viewModel: CallViewModel
    private lateinit var binding: ActivityInboundCallBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setContentView so the show-when-locked and turn-screen-on
        // settings are in place before any content is attached.
        configureLockScreen()
        super.onCreate(savedInstanceState)
        binding = ActivityInboundCallBinding.inflate(layoutInflater)
        viewModel = ViewModelProvider(this).get(CallViewModel::class.java)
        setContentView(binding.root)

        requestAudioPermissions()

        // Routes back gestures through the overridden onBackPressed so the active-call check
        // applies there too; the callback starts enabled and is tied to this activity's lifecycle.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onBackPressed()
                }
            },
        )
    }

    private fun configureLockScreen() {
        // API 27+ has activity methods for these settings; older versions use window flags, which
        // also keep the screen on while this activity is visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
            )
        }
        val keyguardManager =
            ContextCompat.getSystemService(
                this,
                KeyguardManager::class.java,
            )
        // With a null callback the outcome of dismissing the keyguard is not observed, and a
        // missing KeyguardManager skips the request.
        keyguardManager?.requestDismissKeyguard(this, null)
    }

    private fun requestAudioPermissions() {
        // From API 31 (S), BLUETOOTH_CONNECT is a runtime permission. This
        // matches the @RequiresApi(S) on requestBluetoothAndMicPermissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!hasPermissions(
                    this,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.BLUETOOTH_CONNECT,
                )
            ) {
                requestBluetoothAndMicPermissions()
            }
        } else {
            if (!hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
                requestMicrophonePermission()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // While a call is active the back press is swallowed so the call screen stays up.
        if (viewModel.hasActiveCall()) {
            return
        }
        scheduleFinish()
    }

    private fun scheduleFinish() {
        // Finishing is posted 200 ms later on the main looper; finishAndRemoveTask also takes the
        // task out of recents.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                finishAndRemoveTask()
            },
            200,
        )
    }

    private fun requestMicrophonePermission() {
        // If the user has already declined once, a Snackbar points them to settings instead of the
        // system dialog; request code 1 is not checked anywhere in this class.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
            Snackbar.make(
                binding.root,
                "Microphone permissions needed. Please allow in your application settings.",
                Snackbar.LENGTH_LONG,
            ).show()
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.RECORD_AUDIO),
                1,
            )
        }
    }

    @RequiresApi(Build.VERSION_CODES.S)
    private fun requestBluetoothAndMicPermissions() {
        // Re-checks both permissions itself, so calling it with everything granted does nothing;
        // request code 100 only tags the result.
        if (!hasPermissions(
                this,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.BLUETOOTH_CONNECT,
            )
        ) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.BLUETOOTH_CONNECT,
                ),
                100,
            )
        }
    }

    override fun onDestroy() {
        // Releases the ringtone singleton so ringing stops when the screen goes away; the safe
        // call skips this if getInstance returns null.
        RingtonePlayer.getInstance(this)?.release()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The request code and grant array are ignored; the current grant state decides the
        // message. On S and later a missing microphone takes priority, so if both are denied only
        // the microphone Snackbar appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
                Snackbar.make(
                    binding.root,
                    "Microphone permission needed. Please allow in your application settings.",
                    Snackbar.LENGTH_LONG,
                ).show()
            } else if (!hasPermissions(this, Manifest.permission.BLUETOOTH_CONNECT)) {
                Snackbar.make(
                    binding.root,
                    "Without bluetooth permission app will fail to use bluetooth.",
                    Snackbar.LENGTH_LONG,
                ).show()
            }
        } else {
            if (!hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
                Snackbar.make(
                    binding.root,
                    "Microphone permissions needed. Please allow in your application settings.",
                    Snackbar.LENGTH_LONG,
                ).show()
            }
        }
    }

    companion object {
        // A null context counts as having all permissions.
        fun hasPermissions(
            context: Context?,
            vararg permissions: String,
        ): Boolean {
            context?.let {
                // Stops at the first permission that is not granted; an empty permission list
                // yields true.
                for (permission in permissions) {
                    if (ContextCompat.checkSelfPermission(
                            context,
                            permission,
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        return false
                    }
                }
            }
            return true
        }
    }
}
