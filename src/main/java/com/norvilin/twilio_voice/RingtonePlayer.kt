/*
 * Plays an incoming-call loop and an outgoing one-shot sound through a single-stream SoundPool,
 * shared as a lazily built singleton. The constructor starts loading both samples, and loading is
 * asynchronous. So a playLoop call made before the loop sample loads records a pending request,
 * which the load-complete callback then fulfils. stop clears that pending request and halts the
 * current stream. release unloads both samples, frees the pool and drops the singleton, so the
 * next getInstance builds a new player.
 */
package com.norvilin.twilio_voice

import android.content.Context
import android.media.AudioManager
import android.media.SoundPool

class RingtonePlayer private constructor(context: Context) {
    private var soundPool: SoundPool?
    private var isPlaying = false
    private var isLoaded = false
    private var playPending = false
    /**
     * Stream id returned by play for the loop, which stop needs in order to halt it.
     */
    private var streamId = 0
    private var loopSoundId = 0
    private var oneShotSoundId = 0
    private val volume: Float
    /**
     * Runs once for each of the two samples. Only the loop sample's successful load sets isLoaded.
     */
    private fun onSoundLoaded(pool: SoundPool, sampleId: Int, status: Int) {
        // A failed load (nonzero status) or the one-shot sample's load leaves isLoaded unchanged,
        // so playOneShot also waits for the loop sample.
        if (status != 0 || sampleId != loopSoundId) return
        isLoaded = true
        if (playPending) {
            playLoop()
            playPending = false
        }
    }

    private fun hasSoundPool() = soundPool != null

    fun playOneShot() {
        if (!hasSoundPool()) return
        if (isLoaded && !isPlaying) {
            soundPool!!.play(oneShotSoundId, volume, volume, 1, 0, 1f)
            isPlaying = false
        }
    }

    fun playLoop() {
        if (!hasSoundPool()) return
        if (isLoaded && !isPlaying) {
            streamId =
                soundPool!!.play(
                    loopSoundId,
                    volume,
                    volume,
                    1 /* priority */,
                    -1 /* loop indefinitely */,
                    1f
                )
            isPlaying = true
        } else {
            // Reached when the loop is not yet loaded or is already playing. onSoundLoaded
            // consumes this flag, or stop clears it.
            playPending = true
        }
    }

    fun release() {
        if (!hasSoundPool()) return
        soundPool?.let {
            it.unload(loopSoundId)
            it.unload(oneShotSoundId)
            it.release()
            soundPool = null
        }
        instance = null
    }

    fun stop() {
        if (!hasSoundPool()) return
        // A stop before loading finished also cancels the pending loop.
        playPending = false
        if (isPlaying) {
            soundPool!!.stop(streamId)
            isPlaying = false
        }
    }

    companion object {
        private var instance: RingtonePlayer? = null
        fun getInstance(context: Context): RingtonePlayer? {
            if (instance == null) instance = RingtonePlayer(context)
            return instance
        }
    }

    init {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The volume is the music stream's current level as a fraction of its maximum, and it is
        // used for both channels; for example, a level of 6 out of 15 gives 0.4.
        volume =
            (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
                    / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
        soundPool = SoundPool.Builder().setMaxStreams(1).build()
        if (hasSoundPool()) {
            soundPool!!.setOnLoadCompleteListener { pool, sampleId, status ->
                onSoundLoaded(
                    pool,
                    sampleId,
                    status
                )
            }
            loopSoundId =
                soundPool!!.load(
                    context,
                    R.raw.incoming,
                    1 /* priority */
                )
            oneShotSoundId =
                soundPool!!.load(
                    context,
                    R.raw.outgoing,
                    1 /* priority */
                )
        }
    }
}
