/*
 * Decides whether sound plays through the loudspeaker, setting isSpeakerphoneOn on one
 * AudioManager from wired-headset, Bluetooth-headset, phone-call, proximity-sensor and
 * activity-resume events. Headset events arrive through HeadsetBroadcastReceiver and call-state
 * events through CallDetectionPhoneStateListener. Each is routed into handlers that share the two
 * headset flags, and the speaker is only turned on when both flags are false. init must run first,
 * and the register methods only log a warning until it has. registerReceiver must run before
 * unregisterReceiver, because the receiver is a lateinit field set only there.
 */
package com.synevel.maxme.sdk.speaker

import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.os.Bundle
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.synevel.logging.LogUtil

/**
 * A single process-wide instance, so every caller shares the same flags and AudioManager.
 */
object SpeakerController : Application.ActivityLifecycleCallbacks, SensorEventListener, CallDetectionPhoneStateListener.PhoneCallStateUpdate, HeadsetBroadcastReceiver.HeadsetBroadcastEventListener {

    private val TAG = "SpeakerController"

    private var mAudioManager: AudioManager? = null
    private var mSensorManager: SensorManager? = null
    /**
     * Assigned only in registerReceiver, so unregisterReceiver fails with an
     * uninitialized-property error if called first.
     */
    private lateinit var mHeadsetBroadcastReceiver: HeadsetBroadcastReceiver
    private var mCallDetectionPhoneStateListener: CallDetectionPhoneStateListener? = null
    private var mTelephonyManager: TelephonyManager? = null

    /**
     * The Bluetooth and wired flags are kept separately so that removing one kind of headset can
     * check whether the other still holds audio off the speaker.
     */
    private var mHasBluetoothHeadset: Boolean = false
    private var mHasWiredHeadset: Boolean = false
    /**
     * Set before any service is fetched, so a repeated init call does nothing and keeps the first
     * context's services.
     */
    private var mIsInit = false

    fun init(pContext: Context) {
        if (!mIsInit) {
            mIsInit = true
            mAudioManager = pContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            mSensorManager = pContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager

            mCallDetectionPhoneStateListener = CallDetectionPhoneStateListener(this)
            mTelephonyManager = pContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            mTelephonyManager?.listen(mCallDetectionPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)

            val app = pContext.applicationContext as Application
            app.registerActivityLifecycleCallbacks(this)

            // Feeds the current call state through the listener once, so a call already off-hook
            // at init turns the speaker off without waiting for a change.
            mCallDetectionPhoneStateListener?.onCallStateChanged(mTelephonyManager!!.callState, "")

            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            // The proxy is delivered asynchronously. It is used for a single check of
            // already-connected headsets and then closed, so later connects and disconnects only
            // reach this object through the broadcast receiver.
            bluetoothAdapter?.getProfileProxy(pContext, object : BluetoothProfile.ServiceListener {
                override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                    LogUtil.debug(TAG,"Bluetooth profile headset service connected!")
                    if (profile == BluetoothProfile.HEADSET) {
                        // Any connected headset device counts: one or more sets the flag and
                        // starts SCO routing.
                        if ((proxy as BluetoothHeadset).connectedDevices.size > 0) {
                            mHasBluetoothHeadset = true
                            onBluetoothHeadsetConnected()
                        }
                        bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy)
                    }
                }

                override fun onServiceDisconnected(profile: Int) {}
            }, BluetoothProfile.HEADSET)
        }
    }

    fun registerReceiver(pContext: Context) {
        if (checkIsInit()) {
            LogUtil.debug(TAG,"Register speaker state change intent receiver.")

            // Each call builds a fresh receiver and replaces the field, so only the most recent
            // one can be unregistered.
            mHeadsetBroadcastReceiver = HeadsetBroadcastReceiver()
            mHeadsetBroadcastReceiver.addListener(this)

            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_HEADSET_PLUG)
            // The Bluetooth headset profile's connection-state action, given as a literal string.
            filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")
            pContext.registerReceiver(mHeadsetBroadcastReceiver, filter)
        }
    }

    fun unregisterReceiver(pContext: Context) {
        if (checkIsInit()) {
            LogUtil.debug(TAG,"Unregister speaker state change intent receiver.")
            mHeadsetBroadcastReceiver.removeListener()
            pContext.unregisterReceiver(mHeadsetBroadcastReceiver)
        }
    }

    fun registerSensorListener() {
        if (checkIsInit()) {
            LogUtil.debug(TAG,"Register proximity sensor listener.")
            mSensorManager?.registerListener(this, mSensorManager?.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    fun unregisterSensorListener() {
        if (checkIsInit()) {
            LogUtil.debug(TAG,"Unregister proximity sensor listener.")
            mSensorManager?.unregisterListener(this)
        }
    }

    /**
     * Plugged in always turns the speaker off. Unplugged turns it on only if no Bluetooth headset
     * is flagged.
     */
    fun handleWiredHeadsetPlug(pHasPlugged: Boolean) {
        if (checkIsInit()) {
            mHasWiredHeadset = pHasPlugged
            if (pHasPlugged) {
                LogUtil.debug(TAG,"Wired headset plugged in!")
                // If wired headset was just plugged in, turn down the speaker no matter what.
                mAudioManager?.isSpeakerphoneOn = false
            } else {
                LogUtil.debug(TAG,"Wired headset unplugged!")
                if (!mHasBluetoothHeadset) {
                    // No bluetooth headset is connected either, so turn up the speaker.
                    LogUtil.debug(TAG,"No connected audio devices, turning on the speaker...")
                    mAudioManager?.isSpeakerphoneOn = true
                } else {
                    // A bluetooth headset is still connected, so keep the speaker off.
                    mAudioManager?.isSpeakerphoneOn = false
                }
            }
        }
    }

    fun handleBluetoothConnectionChanged(pConnected: Boolean) {
        if (checkIsInit()) {
            // The flag is updated before the handlers run, because the handlers and the sensor
            // callback read it.
            mHasBluetoothHeadset = pConnected
            if (pConnected) {
                onBluetoothHeadsetConnected()
            } else {
                onBluetoothHeadsetDisconnected()
            }
        }
    }

    /**
     * SCO is started before isBluetoothScoOn is set, so the call audio path goes to the headset
     * rather than the speaker.
     */
    private fun onBluetoothHeadsetConnected() {
        LogUtil.debug(TAG,"Bluetooth headset connected!")
        // Route audio to the bluetooth headset over SCO and turn down the speaker.
        mAudioManager?.startBluetoothSco()
        mAudioManager?.isBluetoothScoOn = true
        mAudioManager?.isSpeakerphoneOn = false
    }

    private fun onBluetoothHeadsetDisconnected() {
        LogUtil.debug(TAG,"Bluetooth headset disconnected!")

        mAudioManager?.stopBluetoothSco()
        mAudioManager?.isBluetoothScoOn = false

        // mHasBluetoothHeadset is already false here, so only the wired flag decides whether the
        // speaker comes back on.
        if (!mHasWiredHeadset) {
            LogUtil.debug(TAG,"No connected audio devices, turning on the speaker...")
            mAudioManager?.isSpeakerphoneOn = true
        } else {
            // A wired headset is still plugged in, so keep the speaker off.
            mAudioManager?.isSpeakerphoneOn = false
        }
    }

    /**
     * RINGING changes nothing, so the speaker keeps its current state until the call is answered
     * (OFFHOOK) or ends (IDLE).
     */
    override fun phoneCallStateUpdated(state: Int, incomingNumber: String) {
        when (state) {
            TelephonyManager.CALL_STATE_RINGING -> {
                // ignored
            }
            TelephonyManager.CALL_STATE_OFFHOOK -> onPhoneCallBegin()
            TelephonyManager.CALL_STATE_IDLE -> onPhoneCallEnd()
            else -> {}
        }
    }

    private fun onPhoneCallBegin() {
        // Writes only when the speaker is currently on.
        if (mAudioManager?.isSpeakerphoneOn!!) {
            LogUtil.debug(TAG,"Switching off the speaker because a phone call has begun...")
            mAudioManager?.isSpeakerphoneOn = false
        }
    }

    private fun onPhoneCallEnd() {
        // When a headset is flagged, the speaker is left as it is rather than restored.
        if (!mHasBluetoothHeadset && !mHasWiredHeadset) {
            LogUtil.debug(TAG,"Switching on the speaker since no phone call is processing and no audio output devices were connected...")
            mAudioManager?.isSpeakerphoneOn = true
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    /**
     * Runs for every proximity reading, and only while no headset of either kind is flagged.
     */
    override fun onSensorChanged(event: SensorEvent?) {
        if (event != null) {
            if (!mHasBluetoothHeadset && !mHasWiredHeadset) {
                val x = event.values[0]
                LogUtil.debug(TAG,"Proximity sensor x-value changed to $x")
                // A reading above 0.01 means nothing is close, so the speaker turns on. For
                // example, 5.0 turns it on, and 0.0 (phone at the ear) turns it off.
                mAudioManager?.isSpeakerphoneOn = x > 0.01
            }
        }
    }

    override fun onActivityPaused(activity: Activity?) {}
    override fun onActivityStarted(activity: Activity?) {}
    override fun onActivityDestroyed(activity: Activity?) {}
    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}
    override fun onActivityStopped(activity: Activity?) {}
    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {}

    /**
     * Any activity resuming forces the speaker on when no headset is flagged, whatever the current
     * call state.
     */
    override fun onActivityResumed(activity: Activity?) {
        if (!mHasBluetoothHeadset && !mHasWiredHeadset) {
            LogUtil.debug(TAG,"Switching on the speaker since we just resume our app and no audio devices were connected...")
            mAudioManager?.isSpeakerphoneOn = true
        }
    }

    override fun onHeadsetPlugStateChanged(pHasPlugged: Boolean) {
        handleWiredHeadsetPlug(pHasPlugged)
    }

    override fun onBluetoothConnectionChanged(pConnected: Boolean) {
        handleBluetoothConnectionChanged(pConnected)
    }

    /**
     * Only logs a warning; callers use the returned flag to skip their work.
     */
    private fun checkIsInit(): Boolean {
        if (!mIsInit) {
            LogUtil.warn(TAG,"SpeakerController not initialized! You should call <init> before calling any other functions in SpeakerController!")
        }
        return mIsInit
    }
}
