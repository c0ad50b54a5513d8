/*
 * Handles hardware media-button broadcasts (headset or Bluetooth keys) and turns them into radio
 * actions: starting or stopping playback through NetworkChangeReceiver, or stepping through
 * ChannelPlaylist.channels. All branches read or write two pieces of shared state: the static
 * ChannelPlaylist.currentIndex and the play stage stored in AppPrefs. A channel switch runs in a
 * fixed order: release the current player, clear saved state, store the new channel with stage
 * "P", then start playback. A static counter lets only the first broadcast of each pair act.
 */
package tw.com.privaza.hkradio.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import tw.com.privaza.hkradio.model.AppPrefs;
import tw.com.privaza.hkradio.model.ChannelPlaylist;
import tw.com.privaza.hkradio.model.MediaPlayerHelper;

public class MediaButtonReceiver extends BroadcastReceiver {
    // Counts broadcasts so only the first of a down/up pair acts
    private static int keyPressCount = 0;

    /**
     * Steps back one channel and wraps from the first channel to the last. With 5 channels and
     * currentIndex 0, the index becomes -1 and then 4. With a single channel it restarts index 0.
     * Exceptions are printed and swallowed, so callers get no signal of failure.
     */
    public static void playPrevious(Context context) {
        try {
            if (ChannelPlaylist.channels == null || ChannelPlaylist.channels.size() == 0) return;
            MediaPlayerHelper.releasePlayer(context);
            // Saved state is cleared before the new channel is saved, so what AppPrefs holds
            // afterwards describes only the new channel.
            AppPrefs.clearState(context);
            int size = ChannelPlaylist.channels.size();
            ChannelPlaylist.currentIndex--;
            if (ChannelPlaylist.currentIndex < 0) ChannelPlaylist.currentIndex = size - 1;
            Channel channel = ChannelPlaylist.channels.get(ChannelPlaylist.currentIndex);
            RadioService.buffering = true;
            // The stage "P" saved here is the value the button handlers compare against to choose
            // between stopping and starting.
            AppPrefs.saveChannel(context, "P", channel.getChannelId(), channel.getCategoryName(), channel.getUrl(), channel.getChannelName());
            NetworkChangeReceiver.startPlayback(context);
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Runs the same sequence as playPrevious but moves forward, wrapping from the last channel to
     * the first: with 5 channels, index 4 becomes 5 and then 0. It returns at once when there are
     * fewer than two channels, so a one-channel list is never restarted from here.
     */
    public static void playNext(Context context) {
        try {
            if (ChannelPlaylist.channels == null || ChannelPlaylist.channels.size() <= 1) return;
            MediaPlayerHelper.releasePlayer(context);
            AppPrefs.clearState(context);
            int size = ChannelPlaylist.channels.size();
            ChannelPlaylist.currentIndex++;
            if (ChannelPlaylist.currentIndex >= size) ChannelPlaylist.currentIndex = 0;
            Channel channel = ChannelPlaylist.channels.get(ChannelPlaylist.currentIndex);
            RadioService.buffering = true;
            AppPrefs.saveChannel(context, "P", channel.getChannelId(), channel.getCategoryName(), channel.getUrl(), channel.getChannelName());
            NetworkChangeReceiver.startPlayback(context);
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("Receiver bluetooth");
        // The counter goes up before the action is checked, so every broadcast advances the
        // pairing, including ones that are not media buttons.
        keyPressCount++;

        try {
            if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        System.out.println("PLAY_PAUSE");
                        try {
                            // Only the first broadcast of a pair acts. At count 1 the toggle runs;
                            // at count 2 nothing happens, and the counter is reset to 0 at the end
                            // of onReceive.
                            if (keyPressCount == 1) {
                                // Stage "P" stops playback, and any other stage starts it.
                                if (AppPrefs.getPlayStage(context).equals("P")) {
                                    NetworkChangeReceiver.stopPlayback(context);
                                    System.out.println("Cancel Bluetooth Control Button");
                                }
                                else if (!AppPrefs.getPlayStage(context).equals("P")) {
                                    NetworkChangeReceiver.startPlayback(context);
                                    System.out.println("Start Bluetooth Control Button");
                                }
                            }
                        }
                        catch (Exception e) { e.printStackTrace(); }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        System.out.println("STOP");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        System.out.println("NEXT");
                        if (keyPressCount == 1) playNext(context);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        System.out.println("PREVIOUS");
                        if (keyPressCount == 1) playPrevious(context);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        System.out.println("PLAY");
                        if (keyPressCount == 1) {
                            if (!AppPrefs.getPlayStage(context).equals("P")) {
                                NetworkChangeReceiver.startPlayback(context);
                                System.out.println("Start Bluetooth Control Button");
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        System.out.println("PAUSE");
                        if (keyPressCount == 1) {
                            if (AppPrefs.getPlayStage(context).equals("P")) {
                                NetworkChangeReceiver.stopPlayback(context);
                                System.out.println("Cancel Bluetooth Control Button");
                            }
                        }
                        break;
                    // Unlike PLAY_PAUSE, this key starts playback only from stage "A". Any other
                    // stage that is not "P" is left unchanged.
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                        System.out.println("HEADSETHOOK");
                        try {
                            if (keyPressCount == 1) {
                                if (AppPrefs.getPlayStage(context).equals("P")) {
                                    NetworkChangeReceiver.stopPlayback(context);
                                    System.out.println("Pause HEADSETHOOK");
                                }
                                else if (AppPrefs.getPlayStage(context).equals("A")) {
                                    NetworkChangeReceiver.startPlayback(context);
                                    System.out.println("Start HEADSETHOOK");
                                }
                            }
                        }
                        catch (Exception e) { e.printStackTrace(); }
                        break;
                }

                // Aborting an ordered broadcast keeps lower-priority receivers from also handling
                // this key.
                if (isOrderedBroadcast()) this.abortBroadcast();
            }
        }
        catch (Exception e) { e.printStackTrace(); }

        // Resets after the second broadcast, so the next press counts from 1 again. The reset sits
        // outside the try, so it also runs when handling threw.
        if (keyPressCount > 1) keyPressCount = 0;
    }
}
