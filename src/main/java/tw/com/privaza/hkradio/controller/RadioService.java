/*
 * Runs a foreground Android service that plays a radio stream through a Vitamio player, driven by
 * "radio.action.*" intents sent to onStartCommand. A start action checks the network and the
 * record-state prefs, then requests audio focus, which registers a media session and an action
 * receiver. It then builds a player whose callbacks (onPrepared, onInfo, onError, onCompletion)
 * move a play-stage letter stored in AppPrefs. That letter chooses the notification buttons in
 * updateNotification, the media session state, and whether onDestroy tears everything down. Flags
 * such as playing, buffering and the media session are static fields, and UI updates go out as
 * numeric messages to MainActivity.handler. Recording appends the stream to a file, and ID3 tags
 * are written when the player is released or recording stops.
 */
package tw.com.privaza.hkradio.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaScannerConnection;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.RemoteViews;
import android.widget.Toast;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Metadata;
import io.vov.vitamio.Vitamio;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import tw.com.privaza.hkradio.MainActivity;
import tw.com.privaza.hkradio.R;
import tw.com.privaza.hkradio.RecordingList;
import tw.com.privaza.hkradio.SettingsActivity;
import tw.com.privaza.hkradio.model.AppPrefs;
import tw.com.privaza.hkradio.model.MediaPlayerHelper;

/**
 * The service registers itself as every listener on each new RadioPlayer in startPlayer, so all
 * player events for the current stream come back to the callbacks below.
 */
public class RadioService extends Service implements MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnCompletionListener,
       MediaPlayer.OnErrorListener,MediaPlayer.OnHWRenderFailedListener,MediaPlayer.OnInfoListener,MediaPlayer.OnPreparedListener{
  
	/**
	 * Static, so one session outlives service instances; registerMediaSession releases any
	 * previous one before creating a new one, and stage "C" or a phone pause releases it.
	 */
	private static MediaSession mediaSession;
	/**
	 * Set true once buffering starts or the foreground notice is posted, and cleared by every
	 * stop, pause and error path.
	 */
	public  static boolean playing=false;	
	static boolean pendingStop = false; 
	/**
	 * Reset to 1 in onPrepared; showBufferingToast adds the try count to its text only when this
	 * is above 1.
	 */
	public static int bufferRetryCount=1;
	public static boolean buffering=true;
	/**
	 * Makes the first buffering-start event after a prepare call reconnect once; onInfo clears it
	 * and onPrepared sets it again, so this happens at most once per prepare.
	 */
	public static boolean autoStartPending=true;

	private ActionReceiver actionReceiver;
	private AudioManager am;
	public RadioPlayer player = null;
	private BroadcastReceiver timeTickReceiver = null;
	/**
	 * -1 means no start command has been seen yet; otherwise it holds the most recent startId,
	 * which onDestroy passes to stopSelf.
	 */
	private int lastStartId=-1;
	private PowerManager.WakeLock  wakeLock = null;	
	/**
	 * Filled in onCreate with an RTSP-over-TCP transport and a short analyze duration.
	 */
	HashMap<String, String> playerOptions=null;		 
	private WifiManager wifiManager = null;		
	private WifiManager.WifiLock wifiLock = null;	
	private  RemoteViews notificationViews=null;
	/**
	 * Cleared each time reconnect launches a ReconnectThread.
	 */
	HashSet<Long> seenIds = new HashSet<Long>();
	private NotificationManager notificationManager = null;
	/**
	 * Wall-clock milliseconds when startPlayer last began a stream; onError compares against it
	 * for its 30-second window.
	 */
	private long startTime = 0L;	
	private ComponentName mediaButtonComponent=null;
	private boolean receiverRegistered=false;
	private PositionTimer positionTimer = null;
	/**
	 * Cleared before the position timer is interrupted and set again before a new timer starts in
	 * onPrepared.
	 */
	boolean timerRunning=true;	  
	/**
	 * Stream length in whole seconds, taken from the player's millisecond duration in onPrepared
	 * while recording state is "R".
	 */
	int durationSeconds=0;	

	/**
	 * A single listener instance is kept so the same object can be passed to both
	 * requestAudioFocus and abandonAudioFocus.
	 */
	private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusListener(this);

    /**
     * The title is info placed before the station name, so info "" gives just the station name;
     * the track is always reported as 1 of 1. Only the wear branch adds a background bitmap as
     * artwork.
     */
    private MediaMetadata buildMetadata(Resources res,String info) {
      if (SettingsActivity.isWearEnabled(getApplicationContext())) {
      	return new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_ARTIST, res.getString(R.string.app_name))
                .putString(MediaMetadata.METADATA_KEY_TITLE, info+AppPrefs.getStationName(getApplicationContext()))
                .putBitmap(MediaMetadata.METADATA_KEY_ART,BitmapFactory.decodeResource(res,R.drawable.wear_background) )
                .putLong(MediaMetadata.METADATA_KEY_TRACK_NUMBER, 1L)
                .putLong(MediaMetadata.METADATA_KEY_NUM_TRACKS, 1L)
                .putString(MediaMetadata.METADATA_KEY_ALBUM, res.getString(R.string.app_name))
                .build();
      } else {
      	return new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_ARTIST, res.getString(R.string.app_name))
                .putString(MediaMetadata.METADATA_KEY_TITLE, info+AppPrefs.getStationName(getApplicationContext()))
                .putLong(MediaMetadata.METADATA_KEY_TRACK_NUMBER, 1L)
                .putLong(MediaMetadata.METADATA_KEY_NUM_TRACKS, 1L)
                .putString(MediaMetadata.METADATA_KEY_ALBUM, res.getString(R.string.app_name))
                .build();
      }

    }

	/**
	 * A fresh Message is built on each call; when no MainActivity handler exists the message is
	 * dropped, so callers must not depend on delivery.
	 */
	final void sendHandlerMessage(int what,int arg1,int arg2) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		if (MainActivity.handler!=null) {
			MainActivity.handler.sendMessage(msg);
		}
	}

	/**
	 * Shows a centred toast with the buffering text and the network label from
	 * StreamState.checkNetwork; with bufferRetryCount 3 the text gains "(Try:3)". Any failure,
	 * such as a missing resource, is caught and logged so callers on player threads are not
	 * interrupted.
	 */
	public static void showBufferingToast(Context context) {
		
		try {
			String msg=String.format("%s\r\n(Use>>%s)", context.getResources().getString(R.string.play_buffereing),StreamState.checkNetwork(context));
	        Toast toast = Toast.makeText(context,bufferRetryCount>1?String.format("%s(Try:%d)\r\n(Use>>%s)", context.getResources().getString(R.string.play_buffereing),bufferRetryCount,StreamState.checkNetwork(context)):msg, Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} catch (Throwable e) {
			System.out.println("Throwable1");
			e.printStackTrace();
		}
		
    }
	
	/**
	 * Starts a RecordStarter thread only while the stream is playing (stage "P") and recording
	 * state is not already "R"; delay is passed through to that thread unchanged.
	 */
	public static void startRecordCheck(Context context,boolean delay) {
		String recordState=AppPrefs.getRecordState(context);
		if (!recordState.equals("R") && AppPrefs.getPlayStage(context).equals("P"))  {
			try {
				RecordStarter rs=new RecordStarter(context, delay);
				rs.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Like sendHandlerMessage but with no arguments; the code alone identifies the UI update and
	 * nothing is sent without a handler.
	 */
	private void sendEmptyHandlerMessage(int what) {
		if (MainActivity.handler!=null) {
			MainActivity.handler.sendEmptyMessage(what);
		}
	}
	
	public static void showWaitToast(Context context) {
		
		try {
			
			Toast toast = Toast.makeText(context, String.format("%s", context.getResources().getString(R.string.please_wait)) , Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} catch (Throwable e) {
			System.out.println("Throwable2");
			e.printStackTrace();
		}
		
    }
	
	/**
	 * Binding is not supported; the service is only driven by started intents.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Builds a new player for each start, but does not start playback itself; playback begins in
	 * onPrepared once the player reports it is ready. autoRecorder is stored on the player and
	 * read there.
	 */
	private void startPlayer(boolean autoRecorder) {
		try {
			// Any previous player is released first, which also tags a finished recording file, so
			// two players never share the stream or the record file.
			releasePlayer();
			System.out.println("initMediaPlayer");
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
		try {
			
	        // The player is created before the network check, so with no connection a fresh,
	        // unused player remains in the field until the next release.
	        player = new RadioPlayer(getApplicationContext(),true);
	        player.setSurface(null);
	        player.setVolume(1.0f,1.0f);
						
			StreamState.networkStatus = StreamState.checkNetwork(this);
					
			// With no connection the stage becomes "F" and message 901 is sent; the method returns
			// before the start time is stamped or any listener is set.
			if (StreamState.networkStatus.equals("NotconnectedtoInternet")) {
				
				Toast.makeText(this, R.string.network_unavailabl, Toast.LENGTH_LONG).show();
						
				AppPrefs.setPlayStage(getApplicationContext(),"F");
						
				sendEmptyHandlerMessage(901);
						
				return;
			}
			
			// Stamped here so onError can tell whether a failure came within 30 seconds of this
			// start.
			recordStartTime();
			
			// Buffer size is settings value in kilobytes times 1024: a wifi buffer of 512 gives
			// 524288 bytes. Mode 3 uses a fixed 1024 bytes; any other mode also uses 1024 but
			// registers no buffering listener.
			if( PlayerState.bufferMode==1)
			{
				int bufferAmount = SettingsActivity.getWifiBuffer(getApplicationContext());
				player.setBufferSize(bufferAmount * 1024);
				player.setOnBufferingUpdateListener(this);				
			}
			else if(PlayerState.bufferMode==2)
			{
				int bufferAmount = SettingsActivity.getMobileBuffer(getApplicationContext());
				player.setBufferSize(bufferAmount * 1024);
				player.setOnBufferingUpdateListener(this);				
			}
			else if(PlayerState.bufferMode==3)
			{				
				player.setBufferSize(1024);
				player.setOnBufferingUpdateListener(this);
			}
			else
			{
				player.setBufferSize(1024);
			}	
			// Adaptive streaming and a partial wake mode are set for every buffer mode.
			player.setAdaptiveStream(true);	
			player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
			player.autoRecorder=autoRecorder;
						
			// The wifi lock is created once and reused across restarts. It is released in onDestroy.
			if (wifiLock==null && wifiManager != null) {
				wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, getResources().getString(R.string.wifiLock));	
			}
			
			// Wifi locks count acquisitions by default, so checking isHeld keeps repeated starts
			// from stacking acquisitions that onDestroy's single release would not clear.
			if (wifiLock!= null && !wifiLock.isHeld()) {
				wifiLock.acquire();
			}		
				    
			// Every callback is registered on the new player; without the prepared listener
			// onPrepared never runs and playback never starts.
			player.setOnPreparedListener(this);
		
			player.setOnInfoListener(this);
			player.setOnHWRenderFailedListener(this);
			player.setOnErrorListener(this);
			player.setOnCompletionListener(this);
			
			// external cache only while external storage is mounted
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				player.setUseCache(true);
				player.setCacheDirectory(getApplicationContext().getExternalCacheDir().getAbsolutePath());
			} else {
				player.setUseCache(true);
				player.setCacheDirectory(getApplicationContext().getCacheDir().getAbsolutePath());
			}	
			
			// A BufferMonitor thread is started for each new player and given this service.
			BufferMonitor bf=new BufferMonitor(this);
			bf.start();
		
			// Recording the mode in use lets other code compare it with PlayerState.bufferMode to
			// notice a network type change.
			PlayerState.lastBufferMode=PlayerState.bufferMode;
			
		} catch (Throwable e) {
			System.out.println("Throwable4");
			e.printStackTrace();
			System.out.println("Fail .............................");
			
			// The class name is compared as a string, so only that exact error type clears all
			// notifications; every failure then reports a network failure.
			if(e.getClass().getName().equals("java.lang.UnsatisfiedLinkError")) {
				notificationManager.cancelAll();
			}
			NetworkChangeReceiver.notifyNetworkFailure(getApplicationContext());
		}
	}
	
	/**
	 * Returns true only when the audio-focus setting is on and focus is granted. In that case the
	 * phone-state receiver is disabled; when the setting is off it is enabled instead and the
	 * session is rebuilt without asking for focus. onStartCommand starts the player either way;
	 * the result only picks the log line.
	 */
	private boolean requestAudioFocus() {
		boolean bRet=false;
		try {


			if (SettingsActivity.isAudioFocusState(getApplicationContext())) {
				if ((am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
					registerMediaSession();
					ComponentName mReceiver = new ComponentName(getApplication(), PhoneStateChangeReceiver.class);
					PackageManager pm = getApplication().getPackageManager();
					// DONT_KILL_APP keeps this process alive while the component state changes.
					pm.setComponentEnabledSetting(mReceiver,PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
					bRet=true;
				}
			} else {
				ComponentName mReceiver = new ComponentName(getApplication(), PhoneStateChangeReceiver.class);
				PackageManager pm = getApplication().getPackageManager();
				pm.setComponentEnabledSetting(mReceiver,PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
				// The old session is released here and registerMediaSession releases it again if
				// it is still set; both steps are guarded by null checks.
				try {
					if (mediaSession!=null)
						mediaSession.release();
				} catch (Exception e) {
					e.printStackTrace();
				}

				registerMediaSession();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bRet; 
	}	
	
	/**
	 * Only a null field leads to a new partial wake lock being created and acquired; an existing
	 * lock that is not held is left as it is. ON_AFTER_RELEASE is combined with the partial flag.
	 */
	private void acquireWakeLock() {
		try {
			if (wakeLock == null || !wakeLock.isHeld()) {
	            if (wakeLock==null) {
	            	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);        	      
		   	    	 wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getResources().getString(R.string.wakelock_name));
		   	    	 if (wakeLock!=null) {
		   	    		 wakeLock.acquire();
		   	    	 } else {
		   	    		 System.out.println("wakeLock fail");
		   	    	 }
	            }
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * The field is nulled in finally even when release throws, so the next acquireWakeLock builds
	 * and acquires a new lock.
	 */
	private void releaseWakeLock() {
		try {
			if (wakeLock!=null && wakeLock.isHeld() ) {
				wakeLock.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			wakeLock=null;
		}
	} 	
	
	/**
	 * Synchronized so the release and the nulling of player are not interleaved between threads.
	 * After the player is gone, writeId3Tag tags the last record file.
	 */
	private synchronized void releasePlayer() {
		try {
			if (player!=null) 
			{
				player.release();
		        player=null;
		     	System.out.println("MediaPlayer Release");  
		     	// Runs only when a player existed, so calling this with no player does not touch
		     	// the record file.
		     	writeId3Tag();
			}
		} catch (Throwable e) {
			System.out.println("Release MediaPlayer Fail");
			e.printStackTrace();
		}
	}
	
	/**
	 * The flag is cleared before the interrupt, and the field is nulled so onPrepared can create a
	 * new timer; calling this with no timer does nothing.
	 */
	private void stopPositionTimer() {
		if (positionTimer!=null) {			
			
			try {
	        	timerRunning=false;
	            positionTimer.interrupt();
	            positionTimer=null;
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
		}
	}
	
	/**
	 * End of stream matters only while recording state is "R"; it is handed to
	 * NetworkChangeReceiver, and in any other state completion is ignored.
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		if(AppPrefs.getRecordState(getApplicationContext()).equals("R"))
   		{
			NetworkChangeReceiver.handleCompletion(getApplicationContext());
   		}	
	}
	
	/**
	 * Returns true on each path that completes, which tells the player the error was handled. The
	 * finally block runs even after the early retry return, so the session shows a paused state
	 * and the network flags and playing are reset in every case.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {				
		
		// These codes are only logged; the handling below does not branch on them except for what
		// == 1.
		switch (what) {
		case -5:
			System.out.println("Unknowm IO, ERROR1=>"+ what+" , " + extra);
	        break;
	 
	    case -1007:
	    	System.out.println("Unknowm Malformed, ERROR2=>"+ what+" , " + extra);
	        break;		
 
		case -110:
			System.out.println("TimeOut, ERROR=>"+ what+" , " + extra);
	        break;
	        
	    case 1:
	    	System.out.println("Unknowm Error, ERROR3=>"+ what+" , " + extra);
	        break;    
		
	    case -1010:
	    	System.out.println("Unknowm Unsupported, ERROR4=>"+ what+" , " + extra);
	        break;	           
 }
		
				
		
		try {
			
			// Message 900 goes to the UI, and stage "T" is saved before updateNotification so the
			// notification shows its cannot-play text and a play button.
			sendEmptyHandlerMessage(900);
			
			AppPrefs.setPlayStage(getApplicationContext(),"T");
			updateNotification();
			
			// Example: with startTime 10:00:00 the limit is 10:00:30; what 1 at 10:00:20 is
			// retried, while what 1 at 10:00:45 with extra other than -5 falls through to the
			// reconnect path.
			Calendar current = Calendar.getInstance();
			Calendar stopTime = Calendar.getInstance();
			stopTime.setTimeInMillis(startTime);
			stopTime.add(Calendar.SECOND, 30);
			
			// failures within 30 seconds of starting are retried instead of reconnecting
			if (what==1 && (extra==-5 || current.getTimeInMillis()<=stopTime.getTimeInMillis())) {
				Toast.makeText(getApplicationContext(),R.string.play_can_not, Toast.LENGTH_SHORT).show();	 			 
				// The retry thread is a daemon so it does not keep the process running on its own.
				StreamRetryThread t=new StreamRetryThread(this);
		        t.setDaemon(true);
		        t.start();
				return true;
			}

			// Sleeps one second on the callback thread after preparing a reconnect, and reconnects
			// only if a network is now reported; errors here are logged and do not stop the
			// finally block.
			try {
				NetworkChangeReceiver.prepareReconnect(getApplicationContext());
				Thread.sleep(1000);
				if (!StreamState.checkNetwork(getApplicationContext()).equals("NotconnectedtoInternet")) {
				   NetworkChangeReceiver.reconnectNetwork(getApplicationContext());	
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}				
			
		} catch (Throwable e) {
			System.out.println("Throwable9");
			e.printStackTrace();
			return true;
		} finally {	
			 // On SDK levels from ICE_CREAM_SANDWICH the session shows paused with the cannot-play
			 // text as its title prefix; below that the media button receiver is unregistered if
			 // one was set.
			 if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				PlaybackState playbackState = new PlaybackState.Builder()
	                    .setActions(PlaybackState.ACTION_PLAY
	                            | PlaybackState.ACTION_PAUSE
	                            | PlaybackState.ACTION_SKIP_TO_PREVIOUS
	                            | PlaybackState.ACTION_SKIP_TO_NEXT
	                            | PlaybackState.ACTION_PLAY_PAUSE
	                            | PlaybackState.ACTION_PLAY_FROM_MEDIA_ID)
	                    .setState(PlaybackState.STATE_PAUSED, 0, 1.0f, SystemClock.elapsedRealtime())
	                    .build();
				 
				Resources res = this.getResources();
	            MediaMetadata metadata = buildMetadata(res,res.getString(R.string.play_can_not));
	            if (mediaSession!=null) {
	            	mediaSession.setMetadata(metadata);
	            	mediaSession.setPlaybackState(playbackState);
	            	mediaSession.setActive(true);
	            }
			}
			else
			{
				if (mediaButtonComponent!=null) {
					  am.unregisterMediaButtonEventReceiver(mediaButtonComponent);
				}	
			}
		
			// These resets run after both the retry and reconnect paths, so later network checks
			// and retries are blocked until other code clears the flags.
			StreamState.errorMessage="";	

			NetworkChangeReceiver.pauseNetworkChecks = true;
			StreamState.networkStatus="";
			NetworkChangeReceiver.blockNetworkRetry = true;
						
			playing=false;
		}

		return true;

	}
 
	/**
	 * Returns true for every event code, including ones that only get logged.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {		
		try {
			
			switch (what) {

			// buffering started
			case 701:
				// This case also marks playback as running and, the first time after each prepare,
				// triggers reconnect when auto-reconnect allows it.
				playing=true;
				buffering=false;		
				if(RadioService.autoStartPending) {
					RadioService.autoStartPending=false;	
		 			reconnect(getApplicationContext());
		 		}
				
			break;

			// buffering ended
			case 702:
				
			break;

			// The player's audio track is initialised and its result passed back to the player
			// before the duration is read.
			case 704:
				mp.audioInitedOk(mp.audioTrackInit());
				try {
					Metadata metaData = mp.getMetadata(); 
					if (metaData!=null) {			 
						// Metadata keys 19, 18 and 17 are tried in order until one gives a
						// positive value. Example: 0 from key 19 and 3600000 from key 18 gives
						// 3600 seconds.
						int duration = metaData.getInt(19);
			    		if (duration<=0)
			    			duration = metaData.getInt(18);
			    		if (duration<=0)
			    			duration = metaData.getInt(17);			    	
			    		// Integer division truncates, so values under 1000 become 0; message 306
			    		// then carries -1 instead of a zero or negative length.
			    		duration = duration/1000;
			    		sendHandlerMessage(306,duration>0?duration:-1,0);		 
					}
				} catch( Exception  e)
				{
			     e.printStackTrace();
				}	
			break;
			
			// This code blocks further network checks and retries, like the flags set in onError.
			case 901:
				 NetworkChangeReceiver.pauseNetworkChecks=true;
				 NetworkChangeReceiver.blockNetworkRetry = true;
			break;
			
			default:
				System.out.println("Unknown: " + what + " , " + extra);
			break;
			}

		} catch (Throwable e) {
			System.out.println("Throwable8");
			e.printStackTrace();
		}

		return true;
	}

	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		
	}

	@Override
	public void onFailed() {
		System.out.println("onFailed");
	}

	/**
	 * Sets up what stays for the service's life: the minute-tick receiver, the audio and wifi
	 * managers, player options, the notification manager and the wake lock.
	 */
	@Override
	public void onCreate() {
		super.onCreate();	
		
    // Only the result of the initialisation check is ignored; no initialisation is started here.
    Vitamio.isInitialized(getApplicationContext());

	// The time-tick receiver registered here is unregistered at the start of onDestroy.
	IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_TIME_TICK);
    timeTickReceiver = new TimeTickReceiver(this);
    registerReceiver(timeTickReceiver, filter);
    
    am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);     
  
    playerOptions=new HashMap<String, String>();
    
    playerOptions.put("rtsp_transport", "tcp");
    playerOptions.put("max_analyze_duration", "1000");  
     
    wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);   
    
    System.out.println("RadioService created");
    // The wake lock is taken at creation, before any stream starts, and is released by the stop,
    // prestop and cancel actions or stage "C" teardown.
    acquireWakeLock();
	} 
	
	/**
	 * super.onDestroy runs first and the rest is wrapped in a catch of Throwable, so a failing
	 * teardown step only logs and skips the steps after it.
	 */
	@Override
	public void onDestroy() {		
		super.onDestroy();
		try {									
			// Unregistering happens before the stage check, so both branches lose the minute
			// ticks.
			unregisterReceiver(timeTickReceiver);
			
			System.out.println("PlayStage: "+AppPrefs.getPlayStage(getApplicationContext()));
			
			// Only the cancel stage "C" tears everything down and then kills the process. Every
			// other stage keeps the player and wake lock, releases the wifi lock, and detaches the
			// session, focus and UI.
			if (AppPrefs.getPlayStage(getApplicationContext()).equals("C")) {
				releasePlayer();		
				
				releaseMediaSession();
				
				am.abandonAudioFocus(audioFocusListener);	
				
				sendEmptyHandlerMessage(303);
					
				stopForeground(true);
						
				stopSelf(lastStartId);
				
				NetworkChangeReceiver.pauseNetworkChecks = true;
				NetworkChangeReceiver.blockNetworkRetry = true;
				
				if ( wifiLock!=null && wifiLock.isHeld() ) {
					wifiLock.release();
				}
				
				releaseWakeLock(); 
				
				System.out.println("RadioService destroy");
				// Killing the process resets every static field, including playing and the media
				// session.
				android.os.Process.killProcess(android.os.Process.myPid());	
				
			} else {
				// Outside stage "C" the player and wake lock stay as they are; the wifi lock,
				// session, focus and action receiver are released.
				if ( wifiLock!=null && wifiLock.isHeld() ) {
					wifiLock.release();
				}
				releaseMediaSession();
				am.abandonAudioFocus(audioFocusListener);
				System.out.println("RadioService not destroy");
				sendEmptyHandlerMessage(303);
			}	
		} catch (Throwable e) {
			System.out.println("Throwable6");
			e.printStackTrace();	
			System.out.println("RadioService destroy fail");
		}
		
	}
	
	/**
	 * Message 302 is sent before and after the start attempt, so the UI hears it even when
	 * starting throws. Retry count and buffering are reset first.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {		
		sendEmptyHandlerMessage(302);		
		bufferRetryCount=1;
		buffering=false;
		if (mp != null) {
	        try {
	        	// Locking on the player keeps start and the timer setup together for other code
	        	// that locks on the same player.
	        	synchronized (mp) {
	        		mp.start(); 				
	        		if (AppPrefs.getRecordState(getApplicationContext()).equals("R")) {
	        			timerRunning=true;
	        			positionTimer = new PositionTimer(this);
	        			positionTimer.start();
	        			// getDuration is in milliseconds, so 5400000 gives 5400 seconds.
	        			durationSeconds = (int) (mp.getDuration() / 1000);
	        		}			
				}
	        	
	        	// Re-armed so the next buffering-start event may reconnect once.
	        	autoStartPending=true; 
	        	
	        	// Stage "P" must be saved before startRecording, which does nothing unless the
	        	// stage is "P".
	        	AppPrefs.setPlayStage(getApplicationContext(),"P");
	        	
	        	// A player flagged for auto recording always starts recording and then clears the
	        	// flag; otherwise recording resumes only if the recording pref is still on.
	        	if (mp.autoRecorder) {
	        		startRecording();
	        		mp.autoRecorder=false;
	        	} else {
	        		if (AppPrefs.isRecording(getApplicationContext())) {
	        			startRecording();
	        		} 
	        	}
	        	     			
	        	// Posts the foreground notification and marks playing, after the recording state
	        	// is set, so the record button matches it.
	        	startForegroundNotice();		 
	        	
	        	PlayerState.stalled = false;
	        	
	        	StreamState.updateStream(getApplicationContext());
	        	
	        	startRecordCheck(getApplicationContext(),false);
	        } catch (Throwable e) {
	        	System.out.println("Throwable7");
				e.printStackTrace();
			}	    
		}
        System.out.println("onPrepared");
        sendEmptyHandlerMessage(302);
	}

	/**
	 * Each branch handles one action string; unknown or missing actions and a null intent fall
	 * through. Every path returns START_NOT_STICKY, so the system does not recreate the service
	 * with a null intent after killing it.
	 */
	@Override
	public int onStartCommand(Intent radioIntent, int flags, int startId) {		
		try {
			// Stops the service for the previous start id before the new one is remembered; a
			// failure here is only logged.
			if (lastStartId!=-1) stopSelf(lastStartId);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// Kept so onDestroy can stop the service for the latest start.
		lastStartId=startId;
				
		if (radioIntent != null) {
			System.out.println("ACTION>>"+radioIntent.getAction()+"|"+startId);

			if (radioIntent != null && radioIntent.getAction() != null && radioIntent.getAction().equals("radio.action.start")) {						
				StreamState.networkStatus = StreamState.checkNetwork(this);					
				if (StreamState.networkStatus.equals("NotconnectedtoInternet")) {
					Toast.makeText(this, R.string.network_unavailabl, Toast.LENGTH_LONG).show();
					AppPrefs.setPlayStage(getApplicationContext(), "F");								
					sendEmptyHandlerMessage(901);					
				} else {
					try {	
						
						// && binds tighter than ||, so the start is refused when the last event
						// was "onError", or when the record state is none of "S", "W", "B" or "R".
						// Example: state "S" with another last event proceeds.
						if(AppPrefs.getLastEvent(getApplicationContext()).equals("onError") || (!AppPrefs.getRecordState(getApplicationContext()).equals("S")) && (!AppPrefs.getRecordState(getApplicationContext()).equals("W")) 
								&& (!AppPrefs.getRecordState(getApplicationContext()).equals("B")) && (!AppPrefs.getRecordState(getApplicationContext()).equals("R"))) 
		   		    	{
							return Service.START_NOT_STICKY;
		   		    	}
						
						playing=false;
						
						// The "autoRecorder" extra defaults to false and is passed to startPlayer
						// as its autoRecorder argument.
						boolean delay=radioIntent.getBooleanExtra("autoRecorder", false);
						
						try {
							stopPositionTimer();	
						} catch (Throwable e) {
							e.printStackTrace();
						} 							
						
						AppPrefs.setPlayStage(getApplicationContext(), "S");							
						sendEmptyHandlerMessage(303);						
												
						// Focus is requested before the player is built, so the media session and
						// action receiver exist when playback starts.
						if (requestAudioFocus()) {							
							sendEmptyHandlerMessage(301);
													
							startPlayer(delay);						

							showBufferingToast(this);
							System.out.println("requestAudioFocus");					
						} else {							
							sendEmptyHandlerMessage(301);
													
							startPlayer(delay);								
							showBufferingToast(this);
							System.out.println("requestAudioFocus Fail");
						}

					} catch (Exception e) {
						e.printStackTrace();	
						
						sendEmptyHandlerMessage(900);
						
					} finally {
						System.out.println("radioActionSTREAM_STARTCommand");
					}	
				}
			} else if (radioIntent != null && radioIntent.getAction() != null && radioIntent.getAction().equals("radio.action.stop")) { 
				// Stop releases the timer and player, then in finally saves stage "S", turns
				// recording off, sends message 303, removes the notifications and foreground
				// state, stops for this start id and releases the wake lock, even when releasing
				// the player throws.
				try {
					try {
						playing=false;
						stopPositionTimer();
						releasePlayer();	
					} catch (Throwable e) {
						e.printStackTrace();
					} finally {
						AppPrefs.setPlayStage(getApplicationContext(),"S");
						AppPrefs.setRecording(getApplicationContext(), false);		
						
						sendEmptyHandlerMessage(303);	
						
						notificationManager.cancelAll();
							
						stopForeground(true);
										
						stopSelf(startId);

						releaseWakeLock();				
					}						
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println("radioActionSTOPCommand");	
			} else if (radioIntent != null && radioIntent.getAction() != null && radioIntent.getAction().equals("radio.action.prestop")) {
				// Same teardown as stop but without message 303, so the UI is not told.
				try {
					try {
						playing=false;
						stopPositionTimer();	
						releasePlayer();	
					} catch (Throwable e) {
						e.printStackTrace();
					} finally {
						AppPrefs.setPlayStage(getApplicationContext(),"S");
						AppPrefs.setRecording(getApplicationContext(), false);		
						
						notificationManager.cancelAll();
							
						stopForeground(true);
										
						stopSelf(startId);
						
						releaseWakeLock();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println("radioActionPRESTOPCommand");	
			} else if (radioIntent != null && radioIntent.getAction() != null && radioIntent.getAction().equals("radio.action.cancel")) {
				// Stage "C" is saved so onDestroy, when it runs, takes its full teardown branch
				// and kills the process.
				try {
					try {	
						playing=false;
						stopPositionTimer();
						releasePlayer();
					} catch (Throwable e) {
						e.printStackTrace();
					} finally {	
						AppPrefs.setPlayStage(getApplicationContext(),"C");
						AppPrefs.setRecording(getApplicationContext(), false);	
						
						sendEmptyHandlerMessage(303);	
						
						playing=false;
						
						notificationManager.cancelAll();
							
						stopForeground(true);
										
						stopSelf(startId);
						
						releaseWakeLock();				
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println("radioActionCANCELCommand");	
			} else if (radioIntent != null && radioIntent.getAction() != null && radioIntent.getAction().equals("radio.action.pause")) {
				// Pause releases the player but keeps the service and wake lock; stage "A" makes
				// the notification offer play, and the session shows paused.
				try {
					try {
						playing=false;
						stopPositionTimer();
						releasePlayer();						
					} catch (Throwable e) {
						e.printStackTrace();
					} finally {
						AppPrefs.setPlayStage(getApplicationContext(),"A");		
						sendEmptyHandlerMessage(303);	
						playing=false;	
						updateNotification();
						updatePlaybackState(PlaybackState.STATE_PAUSED);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println("radioActionPAUSECommand");		
			} else if (radioIntent != null && radioIntent.getAction() != null && radioIntent.getAction().equals("radio.action.pausephone")) {
				// Stage "H" gives the notification its focus-lost text and sends message 299; the
				// media session is released rather than set to paused.
				try {
					try {
						playing=false;
						stopPositionTimer();
						releasePlayer();						
					} catch (Throwable e) {
						e.printStackTrace();
					} finally {
						AppPrefs.setPlayStage(getApplicationContext(),"H");	
						sendEmptyHandlerMessage(299);	
						playing=false;		
						updateNotification();
						if (mediaSession!=null) {
							mediaSession.release();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
				System.out.println("radioActionPAUSE_PHONECommand");	
			} else if (radioIntent != null && radioIntent.getAction() != null && radioIntent.getAction().equals("radio.action.netfail")) {
				// Network failure saves stage "F", sends 303 and shows the notification's restart
				// hint with a paused session.
				try {
					try {
						playing=false;	
						stopPositionTimer();
						releasePlayer();									
					} catch (Throwable e) {
						e.printStackTrace();
					} finally {
						AppPrefs.setPlayStage(getApplicationContext(),"F");
						sendEmptyHandlerMessage(303);	
						playing=false;			
						updateNotification();
						updatePlaybackState(PlaybackState.STATE_PAUSED);	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println("radioActionNET_FAILCommand");	
			} else if (radioIntent != null && radioIntent.getAction() != null && radioIntent.getAction().equals("radio.action.notstable")) {
				// Same as netfail except it sends message 901 to the UI instead of 303.
				try {
					try {
						playing=false;		
						stopPositionTimer();
						releasePlayer();								
					} catch (Throwable e) {
						e.printStackTrace();
					} finally {
						AppPrefs.setPlayStage(getApplicationContext(),"F");
						sendEmptyHandlerMessage(901);	
						playing=false;			
						updateNotification();
						updatePlaybackState(PlaybackState.STATE_PAUSED);	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}					
				System.out.println("radioActionNET_NOT_STABLECommand");	
			} else if (radioIntent != null && radioIntent.getAction() != null && radioIntent.getAction().equals("radio.action.startrecorder")) {
				// startRecording does nothing unless a player exists and the stage is "P".
				startRecording();			
			} else if (radioIntent != null && radioIntent.getAction() != null && radioIntent.getAction().equals("radio.action.stoprecorder")) {
				// stopRecording always clears the recording pref and writes tags, even when no
				// player exists.
				stopRecording();			
			} else if (radioIntent != null && radioIntent.getAction() != null && radioIntent.getAction().equals("radio.action.changeposition")) {
				// The extra is in seconds and seekTo takes milliseconds: 90 becomes 90000. Zero, a
				// negative value or a missing extra is ignored, as is any seek with no player.
				int dur=radioIntent.getIntExtra("data", 0);
				if (dur>0) {
					dur=dur*1000;
					if (null != player) {
						player.seekTo(dur);
						System.out.println("Change Position");
					}	        	    
				}
				
			}
		}

		return Service.START_NOT_STICKY;
	}
	
	/**
	 * Restores full volume and marks playing only when a player exists, but the notification is
	 * refreshed either way.
	 */
	private void startForegroundNotice() {	
		
		try {			
			
			 if (null != player) { 
					player.setVolume(1.0f, 1.0f);
					playing=true;
					System.out.println("StartForeground");
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
		updateNotification();	
	}

	/**
	 * Rebuilds two notifications from the saved play stage: a custom-layout notification for the
	 * foreground, and a wearable one whose actions mirror the layout buttons. Both are rebuilt on
	 * each call, and any exception is logged so callers are not interrupted.
	 */
	final void updateNotification() {			
		try {
			Intent intent=null;			
						
	    	Notification.Builder mBuilder = new Notification.Builder(getApplicationContext());
	    	Notification.WearableExtender notiStyle = new Notification.WearableExtender();
	    	Notification.Builder wearBuilder = new Notification.Builder(getApplicationContext());
	    	
			// A new RemoteViews is built on each call, so no button state from an earlier call
			// carries over.
			notificationViews = new RemoteViews(getPackageName(), R.layout.custom_notification);
			
			Resources res = getResources();
						
			intent=new Intent(getApplicationContext(),MainActivity.class);				
	    		
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			// Request codes come from the current time cast to int, so each call creates distinct
			// PendingIntents; FLAG_UPDATE_CURRENT refreshes extras if a code repeats.
			PendingIntent ontapPendingIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    	PendingIntent stopPendingIntent = null; 
	    	PendingIntent playPendingIntent = null;
	    	PendingIntent recorderPendingIntent=null;
	    	String notiText=null;
	
	  			// The stop action is offered in every stage, with the "fromNotify" extra marking
	  			// its source.
	  			intent = new Intent(getApplicationContext(), RadioService.class);	
	  			intent.setAction("radio.action.stop");
	  			intent.putExtra("fromNotify", true);
	  			stopPendingIntent = PendingIntent.getService(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		    	
	    	notiStyle.addAction(new 
					Notification.Action(R.drawable.mediastop2, res.getString(R.string.stop_title), stopPendingIntent));	    	
	    	
	  			// play stages: A paused, F network failed, P playing, H interrupted by phone, T cannot play
	  			if (AppPrefs.getPlayStage(getApplicationContext()).equals("A")) {				
	    			// In stages "A", "F", "H", "T" and unknown the pause button shows a play icon
	    			// wired to "radio.action.start"; only stage "P" wires it to pause.
	    			notificationViews.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay2);
	    			
	    			intent=new Intent(getApplicationContext(),RadioService.class);
	    			intent.setAction("radio.action.start");	    			
	    			intent.putExtra("fromNotify", true);
	    			playPendingIntent = PendingIntent.getService(getApplicationContext(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    	  	
	    			notiText=res.getString(R.string.play_pause)+AppPrefs.getStationName(getApplicationContext());
	    			notificationViews.setTextViewText(R.id.noti_text, notiText);
					notiStyle.addAction(new 
							Notification.Action(R.drawable.mediaplay2, res.getString(R.string.play), playPendingIntent));
					
					// In every stage the record button is disabled while record state is "R";
					// otherwise it offers stop when recording is on. Only stage "P" offers start
					// recording.
					if (AppPrefs.getRecordState(getApplicationContext()).equals("R")) {
	    				notificationViews.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
	    			} else {
	    				if (AppPrefs.isRecording(getApplicationContext())) {					
	  					intent=new Intent(getApplicationContext(),RadioService.class);
	  					intent.setAction("radio.action.stoprecorder");
		    			intent.putExtra("fromNotify", true);
	  					recorderPendingIntent = PendingIntent.getService(getApplicationContext(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	  			
		    			notificationViews.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
		    			notiStyle.addAction(new 
								Notification.Action(R.drawable.mediarecord_stop2, res.getString(R.string.recorder_stop), recorderPendingIntent));	  			
		    		
	    			} else {	    		
	    				notificationViews.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
	    			}							
	    		}	
	  		} else if (AppPrefs.getPlayStage(getApplicationContext()).equals("F")) {				
	    			notificationViews.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay2);
	    			
	    			intent=new Intent(getApplicationContext(),RadioService.class);
	    			intent.setAction("radio.action.start");	    			
	    			intent.putExtra("fromNotify", true);
	    			playPendingIntent = PendingIntent.getService(getApplicationContext(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    	  	
	    			notiText=res.getString(R.string.changen_network_restart_hint);
	    			notificationViews.setTextViewText(R.id.noti_text, notiText);
	    			
	    			notificationViews.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
	    			
					notiStyle.addAction(new 
							Notification.Action(R.drawable.mediaplay2, res.getString(R.string.play), playPendingIntent));
					
					if (AppPrefs.getRecordState(getApplicationContext()).equals("R")) {
						notificationViews.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
	    			} else {
	    				if (AppPrefs.isRecording(getApplicationContext())) {					
	  					intent=new Intent(getApplicationContext(),RadioService.class);
	  					intent.setAction("radio.action.stoprecorder");
		    			intent.putExtra("fromNotify", true);
	  					recorderPendingIntent = PendingIntent.getService(getApplicationContext(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	  			
		    			notificationViews.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
		    			notiStyle.addAction(new 
								Notification.Action(R.drawable.mediarecord_stop2, res.getString(R.string.recorder_stop), recorderPendingIntent));	  			
		    		
	    			} else {	    		
	    				notificationViews.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
	    			}							
	    		}	
	  		} else if (AppPrefs.getPlayStage(getApplicationContext()).equals("P")) {
	    			notificationViews.setImageViewResource(R.id.noti_pause, R.drawable.mediapause2);
	    			
	    			intent=new Intent(getApplicationContext(),RadioService.class);
	    			intent.setAction("radio.action.pause");	    			
	    			intent.putExtra("fromNotify", true);
	    			playPendingIntent = PendingIntent.getService(getApplicationContext(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    	  	
	    			notiText=res.getString(R.string.play_current)+AppPrefs.getStationName(getApplicationContext());
	    			notificationViews.setTextViewText(R.id.noti_text, notiText);
	    			
					notiStyle.addAction(new 
							Notification.Action(R.drawable.mediapause2, res.getString(R.string.pause),  playPendingIntent));
					
					// When the record state is "R", no recorder intent is made, so the record
					// button's click intent is left null.
					if (AppPrefs.getRecordState(getApplicationContext()).equals("R")) {
						notificationViews.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
	    			} else {
						if (AppPrefs.isRecording(getApplicationContext())) {
							intent=new Intent(getApplicationContext(),RadioService.class);
							intent.setAction("radio.action.stoprecorder");
							intent.putExtra("fromNotify", true);
							recorderPendingIntent = PendingIntent.getService(getApplicationContext(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
							notificationViews.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
							notiStyle.addAction(new Notification.Action(R.drawable.mediarecord_stop2, res.getString(R.string.recorder_stop), recorderPendingIntent));
						} else {
							intent=new Intent(getApplicationContext(),RadioService.class);
							intent.setAction("radio.action.startrecorder");
							intent.putExtra("fromNotify", true);
							recorderPendingIntent = PendingIntent.getService(getApplicationContext(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		    			    notificationViews.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_start2);
		    			    notiStyle.addAction(new Notification.Action(R.drawable.mediarecord_start2, res.getString(R.string.recorder_start), recorderPendingIntent));
		    		    }	    	
	    		}		    		
	  		} else if (AppPrefs.getPlayStage(getApplicationContext()).equals("H")) {				
	    			notificationViews.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay2);
	    			
	    			intent=new Intent(getApplicationContext(),RadioService.class);
	    			intent.setAction("radio.action.start");    			
	    			intent.putExtra("fromNotify", true);
	    			playPendingIntent = PendingIntent.getService(getApplicationContext(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    	  	
	    			notiText=res.getString(R.string.play_pause)+res.getString(R.string.audio_focus_lost);
	    			notificationViews.setTextViewText(R.id.noti_text, notiText);
	    			
					notiStyle.addAction(new 
							Notification.Action(R.drawable.mediaplay2, res.getString(R.string.play), playPendingIntent));
					
					if (AppPrefs.getRecordState(getApplicationContext()).equals("R")) {
						notificationViews.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
	    			} else {
	    				if (AppPrefs.isRecording(getApplicationContext())) {					
	  					intent=new Intent(getApplicationContext(),RadioService.class);
	  					intent.setAction("radio.action.stoprecorder");
	  					intent.putExtra("fromNotify", true);
	  					recorderPendingIntent = PendingIntent.getService(getApplicationContext(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	  			
		    			notificationViews.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
		    			notiStyle.addAction(new 
								Notification.Action(R.drawable.mediarecord_stop2, res.getString(R.string.recorder_stop), recorderPendingIntent));	  			
		    		
	    			} else {	    		
	    				notificationViews.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
	    			}							
	    		}	
	  		} else if (AppPrefs.getPlayStage(getApplicationContext()).equals("T")) {				
	    			notificationViews.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay2);
	    			
	    			intent=new Intent(getApplicationContext(),RadioService.class);
	    			intent.setAction("radio.action.start");    			
	    			intent.putExtra("fromNotify", true);
	    			playPendingIntent = PendingIntent.getService(getApplicationContext(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    	  	
	    			notiText=res.getString(R.string.play_can_not);
	    			notificationViews.setTextViewText(R.id.noti_text, notiText);
	    			
					notiStyle.addAction(new 
							Notification.Action(R.drawable.mediaplay2, res.getString(R.string.play), playPendingIntent));
					
					if (AppPrefs.getRecordState(getApplicationContext()).equals("R")) {
						notificationViews.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
	    			} else {
	    				if (AppPrefs.isRecording(getApplicationContext())) {					
	  					intent=new Intent(getApplicationContext(),RadioService.class);
	  					intent.setAction("radio.action.stoprecorder");
	  					intent.putExtra("fromNotify", true);
	  					recorderPendingIntent = PendingIntent.getService(getApplicationContext(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	  			
		    			notificationViews.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
		    			notiStyle.addAction(new 
								Notification.Action(R.drawable.mediarecord_stop2, res.getString(R.string.recorder_stop), recorderPendingIntent));	  			
		    		
	    			} else {	    		
	    				notificationViews.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
	    			}							
	    		}	
	  		} else {
	  			
	  				notificationViews.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay2);	  				
	    			
	    			intent=new Intent(getApplicationContext(),RadioService.class);
	    			intent.setAction("radio.action.start");	    			
	    			intent.putExtra("fromNotify", true);
	    			playPendingIntent = PendingIntent.getService(getApplicationContext(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    	  	
	    			// Any stage not listed above, including "S" and "C", lands here with the pause
	    			// text followed by "Unknown State".
	    			notiText=res.getString(R.string.play_pause)+"Unknown State";
	    			notificationViews.setTextViewText(R.id.noti_text, notiText);
					notiStyle.addAction(new 
							Notification.Action(R.drawable.mediaplay2, res.getString(R.string.play), playPendingIntent));
					
					if (AppPrefs.getRecordState(getApplicationContext()).equals("R")) {
						notificationViews.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
	    			} else {
	    				if (AppPrefs.isRecording(getApplicationContext())) {					
	  					intent=new Intent(getApplicationContext(),RadioService.class);
	  					intent.setAction("radio.action.stoprecorder");
	  					intent.putExtra("fromNotify", true);
	  					recorderPendingIntent = PendingIntent.getService(getApplicationContext(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	  			
		    			notificationViews.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
		    			notiStyle.addAction(new 
								Notification.Action(R.drawable.mediarecord_stop2, res.getString(R.string.recorder_stop), recorderPendingIntent));	  			
		    		
	    			} else {	    		
	    				notificationViews.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
	    			}							
	    		}	
			}
	  		
	  		
 			// Click intents are attached after the branches, so a button whose intent stayed null
 			// gets no action.
 			notificationViews.setOnClickPendingIntent(R.id.showCustom,  ontapPendingIntent);
 			notificationViews.setOnClickPendingIntent(R.id.noti_stop, stopPendingIntent);
 			notificationViews.setOnClickPendingIntent(R.id.noti_pause,  playPendingIntent);
		    notificationViews.setOnClickPendingIntent(R.id.noti_record, recorderPendingIntent);
		    
	    	mBuilder.setContent(notificationViews);		
	    	
	    	notificationViews.setTextViewText(R.id.noti_title, res.getString(R.string.app_name));
							
			final Calendar when = Calendar.getInstance();
						
			// Formats the current hour and minute as 24-hour time: 14:05 for five past two in the
			// afternoon.
			notificationViews.setTextViewText(R.id.noti_time, String.format("%tH:%<tM",when));
			
			String notiGroupKey=res.getString(R.string.notif_group);
    
			// The main notification is ongoing, not auto-cancelled, and marked as the group
			// summary, while the wearable one joins the same group as a child.
			mBuilder. setWhen(System.currentTimeMillis()) 
					  .setPriority(Notification.PRIORITY_HIGH)
					  .setVisibility(Notification.VISIBILITY_PUBLIC) 
	    		      .setSmallIcon(R.drawable.ic_launcher)
	    			  .setAutoCancel(false)
	    		      .setContentIntent(ontapPendingIntent)
	    		      .setOngoing(true)
	    		      .setGroup(notiGroupKey)
	    		      .setGroupSummary(true);
			// Only stage "A" uses the paused ticker; all other stages, including failures, show
			// the now-playing ticker.
			if (AppPrefs.getPlayStage(getApplicationContext()).equals("A")) {
				mBuilder.setTicker(res.getString(R.string.play_pause)+AppPrefs.getStationName(getApplicationContext()));
			} else {
				mBuilder.setTicker(res.getString(R.string.play_current)+AppPrefs.getStationName(getApplicationContext()));
			}	    		      
	    		      
	    	wearBuilder.setSmallIcon(R.drawable.ic_launcher)
		               .setContentIntent(ontapPendingIntent)
		               .setContentTitle(res.getString(R.string.app_name))
		               .setContentText(notiText);

	    	// The wear background bitmap is set only when the wear setting is enabled.
	    	if (SettingsActivity.isWearEnabled(getApplicationContext())) {
	    		notiStyle.setBackground(BitmapFactory.decodeResource(res, R.drawable.wear_background));
	    	}

	    	wearBuilder.extend(notiStyle)
				       .setGroup(notiGroupKey)
				       .setPriority(Notification.PRIORITY_HIGH)
				       .setVisibility(Notification.VISIBILITY_PUBLIC)
				       .setGroupSummary(false)
				       .setWhen(System.currentTimeMillis());
	    					 
			// Refetched here, so the field is set even if onCreate's lookup failed.
			notificationManager =(NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
  		
  		
  			try {	
  				// Id 1366 is the foreground notification; posting it with startForeground again
  				// replaces it in place.
  				startForeground(1366, mBuilder.build());

  				// A 100 ms pause separates the foreground post from the wearable post; an
  				// interrupt is caught with the other exceptions.
  				Thread.sleep(100);
  			} catch (Exception e) {
  				e.printStackTrace();
  			} 	
  			
  			// Id 1367 is the wearable notification, separate from the foreground one, so both stay
  			// visible until cancelAll.
  			Notification notification = wearBuilder.build();
  			
  			notificationManager.notify(1367, notification); 

		} catch (Exception e) {
			System.out.println("Update Notification Fail");
			e.printStackTrace();
		}

	}
	
	/**
	 * Reads the current time through Calendar, giving the same epoch milliseconds onError compares
	 * against.
	 */
	private void recordStartTime() {
		Calendar current = Calendar.getInstance();
		startTime = current.getTimeInMillis();
	}
	
	/**
	 * Registers the action receiver, then on SDK levels from ICE_CREAM_SANDWICH replaces the
	 * static media session with a new active, playing one; below that it registers a legacy media
	 * button receiver. Each half has its own catch, so a receiver failure does not block the
	 * session.
	 */
	private void registerMediaSession() {
	    try {
	    	
	    	// Any earlier receiver is removed first, so repeated focus requests never leave two
	    	// copies registered.
	    	unregisterActionReceiver();
	    	
			actionReceiver = new ActionReceiver();
			IntentFilter actFilter = new IntentFilter();
			// Priority 1000 places this receiver ahead of lower-priority receivers for the same
			// ordered broadcasts.
			actFilter.setPriority(1000); 			
			for (String action : ActionReceiver.actions) { 
				actFilter.addAction(action);
			}
			
			registerReceiver(actionReceiver, actFilter);	
			// The flag lets unregisterActionReceiver skip unregistering a receiver that never
			// registered, which would throw.
			receiverRegistered=true;
		} catch (Exception e) {
			e.printStackTrace();
		}	  	  
	  	   
	    try {		    	
	    	
	    	if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	    		
	    		System.out.println("已註冊耳機14");
		        
	     		// The previous static session is released before the field is replaced, so only
	     		// one session is live at a time.
	     		if (mediaSession!=null) {
		    		mediaSession.release();
		    	}
	
		        Intent mediaButtonReceiver=new Intent(this,MediaButtonReceiver.class);
		    
		        // FLAG_CANCEL_CURRENT drops any earlier media-button PendingIntent for the same
		        // request code before creating this one.
		        PendingIntent mbrPendingIntent = PendingIntent.getBroadcast(this,(int) System.currentTimeMillis(),mediaButtonReceiver, PendingIntent.FLAG_CANCEL_CURRENT);

		        mediaButtonComponent =new ComponentName(this, MediaButtonReceiver.class);	       
		        
		        mediaSession=new MediaSession(this,
		        		getResources().getString(R.string.mediaSessionTAG));
		        mediaSession.setMediaButtonReceiver(mbrPendingIntent);
		        mediaSession.setCallback(new MediaSessionCallback(this));
		        // Without these flags the session would not receive media buttons or transport
		        // controls through MediaSessionCallback.
		        mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
		        
	            PlaybackState playbackState = new PlaybackState.Builder()
	                    .setActions(PlaybackState.ACTION_PLAY
	                            | PlaybackState.ACTION_PAUSE
	                            | PlaybackState.ACTION_SKIP_TO_PREVIOUS
	                            | PlaybackState.ACTION_SKIP_TO_NEXT
	                            | PlaybackState.ACTION_PLAY_PAUSE
	                            | PlaybackState.ACTION_PLAY_FROM_MEDIA_ID)
	                    .setState(PlaybackState.STATE_PLAYING, 0, 1.0f, SystemClock.elapsedRealtime())
	                    .build();
	                    	
		        Resources res = this.getResources();
	            // Empty info makes the session title just the station name.
	            MediaMetadata metadata = buildMetadata(res,"");
	            mediaSession.setMetadata(metadata);
	            mediaSession.setPlaybackState(playbackState);
		        mediaSession.setActive(true);	                    	
	        
	    	} else {
				// The component is kept so onError, releaseMediaSession and updatePlaybackState
				// can unregister it later.
				mediaButtonComponent = new ComponentName(this,MediaButtonReceiver.class);
				am.registerMediaButtonEventReceiver(mediaButtonComponent);	
				System.out.println("已註冊耳機13");
	    	}
	    	           
        } catch( Exception  e) {
         e.printStackTrace();
      }	     		
	}
	
	/**
	 * Does nothing when the flag is clear, and clears it after unregistering so a second call is
	 * harmless.
	 */
	private void unregisterActionReceiver() {
	    try {
	    	if (receiverRegistered) {
	    		unregisterReceiver(actionReceiver);
	    		receiverRegistered=false;
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The action receiver is always removed; the session itself is released only in stage "C". In
	 * other stages it stays active and shows paused, so lock-screen and headset controls can
	 * restart playback.
	 */
	private void releaseMediaSession() {
		try {		
			unregisterActionReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
	    try {
	    	if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {	
	    		System.out.println("PlayStage release: "+AppPrefs.getPlayStage(getApplicationContext()));
	    		
	    		PlaybackState playbackState;
	    		
	    		if(AppPrefs.getPlayStage(getApplicationContext()).equals("C")) {
	    			
	    			if (mediaSession!=null) {
	    				mediaSession.release();
	    			}	
	    			
	    			System.out.println("releaseMediaSession 14-A");
	    			
	    		} else {
	    			
	    			if (mediaSession!=null) {
	    				playbackState = new PlaybackState.Builder()
		                        .setActions(PlaybackState.ACTION_PLAY
		                                | PlaybackState.ACTION_PAUSE
		                                | PlaybackState.ACTION_SKIP_TO_PREVIOUS
		                                | PlaybackState.ACTION_SKIP_TO_NEXT
		                                | PlaybackState.ACTION_PLAY_PAUSE
		                                | PlaybackState.ACTION_PLAY_FROM_MEDIA_ID)
		                        .setState(PlaybackState.STATE_PAUSED, 0, 1.0f, SystemClock.elapsedRealtime())
		                        .build();
	    				
	    			    Resources res = this.getResources();
	    			    MediaMetadata metadata = buildMetadata(res,"");
	    	            mediaSession.setMetadata(metadata);
	    	            mediaSession.setPlaybackState(playbackState);
	    			    
	    	            mediaSession.setActive(true);
	    			}
	    			
	    			System.out.println("releaseMediaSession 14-B");
	        	}	        
	    	} else {
	    		if (mediaButtonComponent!=null) {
	    			am.unregisterMediaButtonEventReceiver(mediaButtonComponent);	
	    			System.out.println("releaseMediaSession 13");
	    		}
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
			
	/**
	 * Returns true when there is no record path or the file already has a tag, and false after
	 * writing or on any exception, including a missing file.
	 */
	private boolean writeId3Tag() {
		try {
			System.out.println("writeID3V2Tag:"+AppPrefs.getRecordFilePath(getApplicationContext()));
			
			   String path=AppPrefs.getRecordFilePath(getApplicationContext());
			   // A blank path such as "  " counts as no recording and skips tagging.
			   if (path==null || path.trim().length()==0) {
				   return true;
			   }

				 File mp3=new File(AppPrefs.getRecordFilePath(getApplicationContext()));

				 AudioFile audioFile = AudioFileIO.read(mp3);

				 Tag tag=audioFile.getTag();
				 // An existing tag is left untouched, so a file is tagged only once.
				 if (tag!=null) {
					 return true;
				 }     				    			    			

				 tag = audioFile.getTagAndConvertOrCreateAndSetDefault();  // Creates Tag if none exists
				    		
				 // Keeps the station name up to the first hyphen: "Radio 1-News" gives "Radio 1"
				 // for album and title.
				 String stationName=AppPrefs.getStationName(this.getApplicationContext()).split("-")[0];
				 String artistName=AppPrefs.getArtistName(this.getApplicationContext());
				 
				 // A missing or blank artist falls back to the trimmed station name.
				 if (artistName==null || artistName.trim().length()==0) {
					 artistName=stationName; 
				 }

				 tag.addField(FieldKey.ALBUM,stationName);
				 tag.addField(FieldKey.TITLE,stationName);
				 tag.addField(FieldKey.ARTIST,artistName);
				 tag.addField(FieldKey.TRACK,AppPrefs.getTrackNumber(getApplicationContext()));

				 // The tag is written into the file before the media scan, so the scanner indexes
				 // the tagged version.
				 audioFile.commit();
				    				    			    
				 // Scanning with no MIME types or callback asks the system to index the file in
				 // the background.
				 MediaScannerConnection.scanFile(getApplicationContext(),
											    	          new String[] {mp3.getAbsolutePath() },
											    	          null,
											    	          null);
				    
				   // The static adapter exists only while the recording list has been shown; when
				   // present it is refreshed so the new file appears.
				   if (RecordingList.adapter!=null) {
					   RecordingList.adapter.setFolderName(getResources().getString(R.string.recorder_folder));
					   RecordingList.adapter.notifyDataSetChanged();
				   }	
				    
				 System.out.println("Tag write success");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Only acts while a player exists and the stage is "P"; otherwise the call does nothing.
	 * Exceptions are logged without undoing earlier steps.
	 */
	public void startRecording() {
		try {
			
			if (null != player && AppPrefs.getPlayStage(getApplicationContext()).equals("P")) {	
				
		    	Toast.makeText(getApplicationContext(), R.string.recorder_start, Toast.LENGTH_SHORT).show();
		    	
		    	RecordingWriter.start(getApplicationContext(),
		    			AppPrefs.getStreamUrl(getApplicationContext()),
		    			AppPrefs.getStationName(getApplicationContext()));
				    	
		    	// A blank saved path falls back to MediaPlayerHelper's default; the path is read
		    	// after RecordingWriter.start, which runs first.
		    	String path=AppPrefs.getRecordFilePath(getApplicationContext()); 
		    			     			
			     if (path==null || path.trim().length()==0) {
			    	 path=MediaPlayerHelper.getDefaultPath(getApplicationContext());
		    	 }
		    	
		    	File mp3=new File(path);
		    	
		    	MediaScannerConnection.scanFile(getApplicationContext(),
										    	          new String[] {mp3.getAbsolutePath() },
										    	          null,
										    	          null);
		    	
		    	// The stream is appended (second argument true), so restarting recording on the
		    	// same path adds to the existing file.
		    	player.setRecordingOutput(new FileOutputStream(new File(path),true));	
		    	
		    	// The pref is set only after the output is attached, so a failure above leaves
		    	// recording off in the notification.
		    	AppPrefs.setRecording(getApplicationContext(), true);
		    	
		    	sendEmptyHandlerMessage(298);		
		    	
		    	updateNotification();		
		    	
		    	// Delay true is passed here, while onPrepared calls the same check with false.
		    	startRecordCheck(getApplicationContext(),true);
		    	
		    }	
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * The metadata title always uses the pause prefix whatever state is passed. Flags are set
	 * again so a session that was changed elsewhere still takes buttons and transport controls.
	 */
	public void updatePlaybackState(int state) {
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (mediaSession!=null) {
				mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
				
	            PlaybackState playbackState = new PlaybackState.Builder()
	                    .setActions(PlaybackState.ACTION_PLAY
	                            | PlaybackState.ACTION_PAUSE
	                            | PlaybackState.ACTION_SKIP_TO_PREVIOUS
	                            | PlaybackState.ACTION_SKIP_TO_NEXT
	                            | PlaybackState.ACTION_PLAY_PAUSE
	                            | PlaybackState.ACTION_PLAY_FROM_MEDIA_ID)
	                    .setState(state, 0, 1.0f, SystemClock.elapsedRealtime())
	                    .build();
	                    	
		        Resources res = this.getResources();
	            MediaMetadata metadata = buildMetadata(res,res.getString(R.string.play_pause));
	            mediaSession.setMetadata(metadata);
	            mediaSession.setPlaybackState(playbackState);
				mediaSession.setActive(true);
				System.out.println("releaseMediaSession");
			}	    	
		} else {
			am.unregisterMediaButtonEventReceiver(mediaButtonComponent);	
			System.out.println("已註冊耳機");
    	}			
	}
	
	/**
	 * Stops the player's recording only when a player exists and the pref says recording. The
	 * toast, the pref reset, the notification refresh and tagging run in any case.
	 */
	public void stopRecording() {
		try {
			if (null != player && AppPrefs.isRecording(getApplicationContext())) {
				player.stopRecording();
		    	sendEmptyHandlerMessage(298);		    	
		    }
		   
	    	Toast.makeText(getApplicationContext(), R.string.recorder_stop, Toast.LENGTH_SHORT).show(); 
	    	
	    	AppPrefs.setRecording(getApplicationContext(), false);
	    	
	    	updateNotification();		
	    	
	    	// Tagging runs after the pref is cleared; writeId3Tag skips files that already carry a
	    	// tag.
	    	writeId3Tag();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	} 
 
	/**
	 * Reconnects only when auto-reconnect is enabled and the record state is not "R". The seen-id
	 * set is cleared first and a ReconnectThread does the work off the calling thread.
	 */
	public void reconnect(Context context) {
		if(SettingsActivity.isAutoReconnect(context) && !AppPrefs.getRecordState(context).equals("R")) {
			try {
				seenIds.clear();
				ReconnectThread t=new ReconnectThread(this,context);				
				t.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
