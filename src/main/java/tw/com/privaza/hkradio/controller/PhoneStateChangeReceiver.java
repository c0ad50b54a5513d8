/*
 * Pauses the radio when a call goes out or rings, and restarts it once the phone returns to idle.
 * The play stage in AppPrefs decides whether anything happens, and callPaused links a pause to the
 * later resume.
 */
package tw.com.privaza.hkradio.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import tw.com.privaza.hkradio.model.AppPrefs;

public class PhoneStateChangeReceiver extends BroadcastReceiver {
    /**
     * Starts as true, so the first idle broadcast after loading clears it and may start playback
     * even though no pause came first.
     */
    public static boolean callPaused = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) return;

        String state = bundle.getString(TelephonyManager.EXTRA_STATE);

        // Outgoing calls are recognised by the action alone, before the state extra is examined.
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            if (AppPrefs.getPlayStage(context).equals("P")) {
                NetworkChangeReceiver.pausePlayback(context);
                System.out.println("CALL_OUTGOING_PAUSE");
                callPaused = true;
            }
        }
        else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            if (AppPrefs.getPlayStage(context).equals("P")) {
                NetworkChangeReceiver.pausePlayback(context);
                System.out.println("CALL_INCOMING_PAUSE");
                callPaused = true;
            }
        }
        else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            // call in progress, nothing to do
        }
        else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE) && callPaused) {
            callPaused = false;

            // Playback restarts only from stage "H". callPaused is already false at this point, so
            // later idle broadcasts do not resume again.
            if (AppPrefs.getPlayStage(context).equals("H")) {
                NetworkChangeReceiver.startPlayback(context);
                System.out.println("CALL_PAUSE_PHONE_PLAY");
            }
        }
    }
}
