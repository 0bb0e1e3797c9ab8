/*
 * Drives the incoming-call screen: it rings, shows the caller, and turns hold gestures on the
 * accept and reject buttons into call actions. Every intent goes through processIntent, whether it
 * is the hosting activity's launch intent or an ACTION_INCOMING_CALL or ACTION_CANCEL_CALL local
 * broadcast. processIntent stores the invite in the activity-scoped CallViewModel with a fresh
 * CallSessionController, registers that controller with PluginHandler, then runs the matching
 * action. Accept and reject each stop the ringtone, cancel the invite notification and stop
 * InboundCallService; accept navigates on, while reject and cancel close the activity after a
 * short delay.
 */
package com.norvilin.twilio_voice.twilio_android

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController
import com.norvilin.twilio_voice.CallIdStore
import com.norvilin.twilio_voice.EventEmitter
import com.norvilin.twilio_voice.Ids
import com.norvilin.twilio_voice.PluginHandler
import com.norvilin.twilio_voice.RingtonePlayer
import com.twilio.voice.CallInvite
import databinding.FragmentIncomingCallBinding
import listener.TouchHoldListener

class IncomingCallFragment : Fragment() {
    private lateinit var viewModel: CallViewModel
    /**
     * Nullable because it is cleared in onDestroyView; later uses go through safe calls, so UI
     * updates after the view is gone do nothing.
     */
    private var binding: FragmentIncomingCallBinding? = null
    private var notificationManager: NotificationManager? = null
    private var ringtonePlayer: RingtonePlayer? = null

    /**
     * Set before any other work in acceptCall and rejectCall, and checked by the hold listeners so
     * a hold that fires again does not repeat the action.
     */
    private var callAccepted: Boolean = false
    private var callRejected: Boolean = false

    private var callInvite: CallInvite? = null
    private var notificationId: Int = 0

    val isCallAccepted: Boolean
        get() = callAccepted

    val isCallRejected: Boolean
        get() = callRejected

    /**
     * Keeps registering and unregistering idempotent, since registration happens in both onCreate
     * and onResume while onPause removes it.
     */
    private var receiverRegistered = false
    private val voiceReceiver =
        IncomingCallReceiver { intent ->
            processIntent(intent)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentIncomingCallBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The activity's launch intent, such as the ACTION_ACCEPT intent from InboundCallService,
        // is processed once the view exists so updateCallUi can fill in the binding.
        activity?.let { processIntent(it.intent) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ctx = context ?: return
        val act = activity ?: return

        viewModel = ViewModelProvider(act).get(CallViewModel::class.java)
        notificationManager =
            ctx.getSystemService(android.content.Context.NOTIFICATION_SERVICE)
                as NotificationManager
        ringtonePlayer = RingtonePlayer.getInstance(ctx)
        // Ringing starts as soon as the fragment is created and continues until accept, reject,
        // cancel or the activity's onDestroy stops it.
        ringtonePlayer?.playLoop()
        registerVoiceReceiver()
    }

    override fun onResume() {
        super.onResume()
        registerVoiceReceiver()
    }

    override fun onPause() {
        super.onPause()
        unregisterVoiceReceiver()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun processIntent(intent: Intent?) {
        // An intent with no action closes the screen.
        if (intent == null || intent.action == null) {
            dismissCallUi()
            return
        }
        val action: String = intent.action ?: return
        // ACTION_ONGOING_CALL_NOTIFICATION leaves the current state untouched.
        if (action == "ACTION_ONGOING_CALL_NOTIFICATION") return

        callInvite = intent.getParcelableExtra("INCOMING_CALL_INVITE")

        if (callInvite == null) {
            dismissCallUi()
        }
        notificationId = intent.getIntExtra("INCOMING_CALL_NOTIFICATION_ID", 0)

        val ctx = context ?: return
        val act = activity ?: return
        // A new controller is built for every processed intent and replaces the one in the view
        // model and in PluginHandler; the non-null assertion on notificationManager relies on
        // onCreate having set it.
        val callSession =
            CallSessionController(
                ctx,
                act,
                AudioSwitchManager.getInstance().getAudioSwitch(act.applicationContext),
                notificationManager!!,
                EventEmitter.getInstance(),
            )
        viewModel.setCallDetails(callInvite, notificationId, callSession)
        PluginHandler.getInstance(act.applicationContext).setTwilioManager(callSession)

        when (action) {
            "ACTION_INCOMING_CALL" -> updateCallUi()
            "ACTION_INCOMING_CALL_NOTIFICATION" -> updateCallUi()
            "ACTION_CANCEL_CALL" -> cancelOngoingCall()
            "ACTION_ACCEPT" -> acceptCall()
            "ACTION_REJECT" -> rejectCall()
        }
        // Runs after every action, so the caller name and button listeners are refreshed even for
        // the incoming-call actions that already called it.
        updateCallUi()
    }

    private fun registerVoiceReceiver() {
        if (!receiverRegistered) {
            val intentFilter =
                IntentFilter().apply {
                    // Listens for the two call actions plus ACTION_FCM_TOKEN, though
                    // IncomingCallReceiver forwards only the first two.
                    addAction("ACTION_INCOMING_CALL")
                    addAction("ACTION_CANCEL_CALL")
                    addAction("ACTION_FCM_TOKEN")
                }
            context?.let {
                LocalBroadcastManager.getInstance(it).registerReceiver(voiceReceiver, intentFilter)
            }
            receiverRegistered = true
        }
    }

    private fun unregisterVoiceReceiver() {
        if (receiverRegistered) {
            context?.let {
                LocalBroadcastManager.getInstance(it).unregisterReceiver(voiceReceiver)
            }
            receiverRegistered = false
        }
    }

    private fun cancelOngoingCall() {
        context?.let { RingtonePlayer.getInstance(it)?.stop() }
        dismissCallUi()
    }

    private fun dismissCallUi() {
        // 2365 is the id under which acceptCall posts the ongoing-call notification, so closing
        // the screen also removes that notification.
        notificationManager?.cancel(2365)
        // Finishing is posted 200 ms later on the main looper; the safe call skips it if the
        // fragment is detached by then.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                activity?.finishAndRemoveTask()
            },
            200,
        )
    }

    private fun acceptCall() {
        callAccepted = true
        ringtonePlayer?.stop()
        notificationManager?.cancel(notificationId)
        stopCallService()
        // Navigation happens before viewModel.acceptCall. onNavigateNext posts the ongoing-call
        // notification for the stored invite, and skips it when there is no invite or context;
        // onError shows any message and closes the screen.
        findNavController().navigate(Ids.actionAccept)
        viewModel.acceptCall(
            onNavigateNext = {
                viewModel.getCallInvite()?.let { callInvite ->
                    val ctx = context ?: return@acceptCall
                    notificationManager?.notify(
                        2365,
                        IncomingCallNotifier().buildOngoingCallNotification(ctx, callInvite),
                    )
                }
            },
            onError = { msg ->
                msg?.let { context?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() } }
                dismissCallUi()
            },
        )
    }

    private fun rejectCall() {
        callRejected = true
        ringtonePlayer?.stop()
        notificationManager?.cancel(notificationId)

        stopCallService()
        // rejectInvite runs only while the fragment has a context, but the screen closes either
        // way.
        context?.let { viewModel.rejectInvite(it) }
        dismissCallUi()
    }

    private fun stopCallService() {
        val activity = activity ?: return
        val intent = Intent(activity.applicationContext, InboundCallService::class.java)
        activity.stopService(intent)
    }

    private fun performHaptic(view: View?) {
        // Posted 1 ms later on the fragment's root view; the flag asks for the feedback regardless
        // of the global haptic setting.
        this.view?.postDelayed(
            {
                view?.performHapticFeedback(
                    HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING,
                )
            },
            1,
        )
    }

    private fun updateCallUi() {
        // With CallIdStore.callId set to 42, the title reads "42 voice call"; with null, the title
        // is hidden.
        val callId = CallIdStore.callId
        if (callId != null) {
            binding?.callTitle?.visibility = View.VISIBLE
            binding?.callTitle?.setText("$callId voice call")
        } else {
            binding?.callTitle?.visibility = View.GONE
        }

        binding?.callerNameText?.setText(viewModel.getCallerName())

        // Each call replaces the touch listeners, so repeated updateCallUi calls leave one
        // listener per button.
        binding?.acceptButton?.setOnTouchListener(
            object : TouchHoldListener() {
                override fun onHold() {
                    if (isCallAccepted) return

                    performHaptic(binding?.acceptButton)
                    acceptCall()
                }
            },
        )

        binding?.rejectButton?.setOnTouchListener(
            object : TouchHoldListener() {
                override fun onHold() {
                    if (isCallRejected) return
                    performHaptic(binding?.rejectButton)
                    rejectCall()
                }
            },
        )
    }

    class IncomingCallReceiver(
        private var onIntentReceive: (Intent) -> Unit,
    ) : BroadcastReceiver() {
        override fun onReceive(
            context: Context?,
            intent: Intent,
        ) {
            // Other actions, including ACTION_FCM_TOKEN, which the fragment's filter also admits,
            // are ignored.
            when (intent.action) {
                "ACTION_INCOMING_CALL", "ACTION_CANCEL_CALL" -> {
                    onIntentReceive.invoke(intent)
                }
            }
        }
    }
}
