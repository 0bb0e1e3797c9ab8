/*
 * Shows the in-call screen: caller name, a running timer, a keypad, and buttons for mute, hold,
 * audio route and hang-up. Call actions go to a CallViewModel scoped to the hosting activity.
 * Button visuals are redrawn from that view model's mute and hold state after each toggle. Audio
 * routing uses the shared AudioSwitch from AudioSwitchManager, restarted on every resume so its
 * listener keeps the route icon current. The layout is inflated in onCreateView, then
 * onViewCreated sets icons, timer and listeners in that order.
 */
package com.norvilin.twilio_voice.twilio_android

import android.app.AlertDialog
import android.media.AudioManager
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.norvilin.twilio_voice.Animations
import com.norvilin.twilio_voice.Drawables
import com.norvilin.twilio_voice.IconTints
import com.norvilin.twilio_voice.PluginHandler
import com.norvilin.twilio_voice.RingtonePlayer
import com.norvilin.twilio_voice.Strings
import com.twilio.audioswitch.AudioDevice
import com.twilio.audioswitch.AudioSwitch
import databinding.OnGoingCallBinding

class OnGoingCallFragment : Fragment() {

    private lateinit var viewModel: CallViewModel

    /**
     * Null until onCreateView inflates the layout. Every view access goes through getBinding()
     * with safe calls, so updates made without a binding do nothing.
     */
    private var binding: OnGoingCallBinding? = null

    private var audioSwitch: AudioSwitch? = null

    private var ringtonePlayer: RingtonePlayer? = null
    /**
     * Holds the activity's volume-key stream from before this fragment took over, so onDestroyView
     * can restore it.
     */
    private var previousVolumeStream = 0

    private fun getBinding(): OnGoingCallBinding? {
        return binding
    }

    /**
     * Sets the starting look of every button, all with the inactive tint. The route, mute and hold
     * icons are later replaced from live state.
     */
    private fun updateIcons() {
        getBinding()?.audioButton?.setIcon(Drawables.speaker, IconTints.inactive)
        getBinding()?.holdButton?.setIcon(Drawables.hold, IconTints.inactive)
        getBinding()?.keypadButton?.setIcon(Drawables.keypad, IconTints.inactive)
        getBinding()?.endCallButton?.setIcon(Drawables.endCall, IconTints.inactive)
        getBinding()?.endCallButton?.setBackground(Drawables.endCallBackground)
        getBinding()?.muteButton?.setIcon(Drawables.mute, IconTints.inactive)
    }

    private fun setListeners() {
        getBinding()?.endCallButton?.setOnClickListener { endCall() }
        // The icon is refreshed right after the toggle, so it reflects the view model's state
        // after the change.
        getBinding()?.holdButton?.setOnClickListener {
            viewModel.toggleHold()
            updateHoldIcon()
        }
        getBinding()?.muteButton?.setOnClickListener {
            viewModel.toggleMute()
            updateMuteIcon()
        }
        getBinding()?.audioButton?.setOnClickListener { showAudioDevicePicker() }
        getBinding()?.keypadButton?.setOnClickListener {
            // Animate the keypad and toggle its visibility
            val context = this.context
            // The animation is chosen from visibility before the toggle. A visible keypad plays
            // the hide animation and becomes GONE, and a hidden one plays the show animation and
            // becomes VISIBLE.
            val animationToLoad: Int =
                if (getBinding()?.keyboard?.visibility == View.VISIBLE) Animations.keyboardHide else Animations.keyboardShow
            val animation = AnimationUtils.loadAnimation(context, animationToLoad)
            getBinding()?.keyboard?.startAnimation(animation)
            if (getBinding()?.keyboard?.visibility == View.VISIBLE) getBinding()?.keyboard?.visibility =
                View.GONE else getBinding()?.keyboard?.visibility = View.VISIBLE
        }
        getBinding()?.keyboard?.setOnDigitClick { digit ->
            viewModel.sendDigits(digit)
        }
        // Registers a PluginHandler callback that redraws the hold and mute icons from the view
        // model. This lets changes made outside these buttons show up on screen.
        activity?.let {
            PluginHandler.getInstance(it.applicationContext)
                .setCallBack {
                    updateHoldIcon()
                    updateMuteIcon()
                }
        }
    }

    private fun updateCallTimer() {
        val chronometer = getBinding()?.callTimer
        // The base is set to the current elapsed time, so the timer counts from zero each time the
        // view is created.
        chronometer?.base = SystemClock.elapsedRealtime()
        chronometer?.start()
        getBinding()?.callerName?.text = viewModel.getCallerName()
    }

    // With exactly two devices switch directly, otherwise let the user pick one from a list
    private fun showAudioDevicePicker() {
        val selectedDevice = audioSwitch?.selectedAudioDevice
        // With no AudioSwitch, the list is empty. The two-device branch is then skipped, and the
        // dialog branch runs only if a selection exists.
        val availableAudioDevices = audioSwitch?.availableAudioDevices ?: mutableListOf()

        if (availableAudioDevices.size == 2) {
            // This toggles to the other device. For example, with [earpiece, speakerphone] and
            // earpiece selected, speakerphone is chosen. Any other selection, including null,
            // picks index 0.
            val newAudioDevice: AudioDevice = if (selectedDevice == availableAudioDevices[0]) {
                availableAudioDevices[1]
            } else {
                availableAudioDevices[0]
            }

            updateAudioIcon(newAudioDevice)
            audioSwitch?.selectDevice(newAudioDevice)
        } else if (selectedDevice != null) {
            // This becomes the pre-checked row. It is -1 when the selection is not in the list, so
            // no row is checked.
            val selectedDeviceIndex = availableAudioDevices.indexOf(selectedDevice)
            val audioDeviceNames = ArrayList<String?>()

            for (device in availableAudioDevices) {
                audioDeviceNames.add(device.name)
            }

            val context = this.context ?: return

            val builder = AlertDialog.Builder(
                context,
                android.R.style.Theme_DeviceDefault_Dialog_Alert
            ).setTitle(Strings.selectAudioDevice)

            builder.setSingleChoiceItems(
                audioDeviceNames.toTypedArray<CharSequence?>(),
                selectedDeviceIndex
            ) { dialog, index ->
                dialog.dismiss()
                val newAudioDevice = availableAudioDevices[index]

                updateAudioIcon(newAudioDevice)
                audioSwitch?.selectDevice(newAudioDevice)
            }.create().show()
        }
    }

    private fun startAudioSwitch() {
        // Stopping first makes each resume start from a fresh session with a fresh listener. The
        // listener redraws the route icon whenever the selected device changes.
        audioSwitch?.stop()
        audioSwitch?.start { _, selectedAudioDevice ->
            if (selectedAudioDevice != null) {
                updateAudioIcon(selectedAudioDevice)
            }
        }

        // This syncs the icon with the current selection right away, without waiting for a
        // listener callback.
        updateAudioIcon(audioSwitch?.selectedAudioDevice)
    }

    private fun updateAudioIcon(audioDevice: AudioDevice?) {
        val iconId: Int
        var enabled = false
        // Only speakerphone gets the active tint and background. Earpiece, null and any other
        // device show the speaker icon as inactive.
        when (audioDevice) {
            is AudioDevice.BluetoothHeadset -> {
                iconId = Drawables.bluetooth
            }

            is AudioDevice.WiredHeadset -> {
                iconId = Drawables.wiredHeadset
            }

            is AudioDevice.Speakerphone -> {
                iconId = Drawables.speaker
                enabled = true
            }

            else -> {
                iconId = Drawables.speaker
            }
        }

        getBinding()?.audioButton?.setIcon(iconId, if (enabled) IconTints.active else IconTints.inactive)
        if (enabled) {
            getBinding()?.audioButton?.setBackground(Drawables.activeBackground)
        } else {
            getBinding()?.audioButton?.setBackground(Drawables.inactiveBackground)
        }
    }

    private fun updateMuteIcon() {
        val enabled: Boolean = this.viewModel.isMuted()

        getBinding()?.muteButton?.setIcon(Drawables.mute, if (enabled) IconTints.active else IconTints.inactive)
        if (enabled) {
            getBinding()?.muteButton?.setBackground(Drawables.activeBackground)
        } else {
            getBinding()?.muteButton?.setBackground(Drawables.inactiveBackground)
        }
    }

    private fun updateHoldIcon() {
        val iconId =
            if (this.viewModel.isOnHold()) Drawables.holdActive else Drawables.hold

        // Hold is shown only by swapping the icon; the tint stays inactive in both states.
        getBinding()?.holdButton?.setIcon(iconId, IconTints.inactive)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = this.context
        val activity = this.activity
        // Without a context or activity, setup is skipped, leaving the view model, audio switch
        // and ringtone player unset.
        if (context == null || activity == null) {
            return
        }

        this.viewModel = ViewModelProvider(activity)[CallViewModel::class.java]
        this.audioSwitch = AudioSwitchManager.getInstance().getAudioSwitch(context)
        previousVolumeStream = activity.volumeControlStream
        // While this fragment is alive, hardware volume keys adjust the voice-call stream instead
        // of the previous one.
        activity.volumeControlStream = AudioManager.STREAM_VOICE_CALL
        ringtonePlayer = RingtonePlayer.getInstance(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = OnGoingCallBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        // Restores the volume-key stream that onCreate saved.
        activity?.volumeControlStream = previousVolumeStream
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the screen re-registers the audio device listener
        // and refreshes the route icon.
        this.startAudioSwitch()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateIcons()
        updateCallTimer()
        setListeners()
    }

    private fun endCall() {
        // The one-shot sound starts before the view model is asked to end the call.
        ringtonePlayer?.playOneShot()
        this.viewModel.endCall()
    }
}
