package com.norvilin.twilio_voice

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

/**
 * Method Channels
 * (native - dart) exchange messages between Android & Flutter using a MethodChannel, which serializes method calls into binary. The platform sides listen to these method calls, run a bit of native code and then return a result.
 */
class TwilioVoicePlugin : FlutterPlugin, ActivityAware {
    private lateinit var methodChannel: MethodChannel
    private lateinit var eventChannel: EventChannel
    private lateinit var intentsChannel: EventChannel
    private lateinit var pluginHandler: PluginHandler

    /**
     *  associates the methods on that channel with calls on their Flutter application.
     *
     * @param applicationContext
     * @param messenger
     */
    private fun setupChannels(applicationContext: Context, messenger: BinaryMessenger) {
        // Channel names must match the ones used on the Dart side.
        methodChannel = MethodChannel(messenger, "twilio_voice")
        // The handler is obtained through getInstance with the application context, not an
        // activity.
        pluginHandler = PluginHandler.getInstance(applicationContext)
        methodChannel.setMethodCallHandler(pluginHandler)

        //  send events from native to Flutter
        eventChannel = EventChannel(messenger, "twilio_voice/call")
        // This handler passes the Dart sink to the EventEmitter singleton, so sendEvent reaches
        // Dart only while Dart listens.
        eventChannel.setStreamHandler(CallEventsHandler())

        intentsChannel = EventChannel(messenger, "twilio_voice/intents")
        intentsChannel.setStreamHandler(IntentsStreamHandler())
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // The engine attaches first, so pluginHandler is already set here.
        pluginHandler.attachActivity(binding.activity)
    }

    /**
     * do reference setup
     *
     * @param binding
     */
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        setupChannels(binding.applicationContext, binding.binaryMessenger)
    }

    override fun onDetachedFromActivity() {
        // Leaving the activity ends the call, whose audio goes with it, and stops any ringtone audio.
        pluginHandler.twilioManager.disconnect()
        pluginHandler.stopAudio()
    }

    /**
     * Configuration changes leave the attached activity and audio as they are.
     */
    override fun onDetachedFromActivityForConfigChanges() {}

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel.setMethodCallHandler(null)
        eventChannel.setStreamHandler(null)
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {}

    private class CallEventsHandler : EventChannel.StreamHandler {
        // Handles call events sent from Native to Dart.
        override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
            val emitter = EventEmitter.getInstance()
            // Subscribing from Dart installs the sink. Cancelling clears it, and later events are
            // dropped.
            emitter.eventSink = events
        }

        override fun onCancel(arguments: Any?) {
            val emitter = EventEmitter.getInstance()
            emitter.eventSink = null
        }
    }

    /**
     * Accepts listeners but never emits any events.
     */
    class IntentsStreamHandler : EventChannel.StreamHandler {
        override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        }

        override fun onCancel(arguments: Any?) {
        }
    }
}
