/*
 * Shows a swipeable slideshow of joke images read from a JSON feed, after first checking the
 * installed version name against a version feed. onCreate wires the views and two timers: one for
 * an overlay ad every minute and one for a rating prompt every seven days. It also starts a
 * repeating alarm that launches MyService, and the on/off state of that alarm is kept in the
 * default preferences under "checked". When a connection is present, Version runs in the
 * background and, if the versions match, starts GetJokes, whose onPostExecute adds the first
 * image. SwipeGestureDetector then adds or removes one ImageView per fling, keeping count as the
 * shared index into jokeimage and the flipper's children. extraText follows the image on screen so
 * the share actions can send its URL.
 */
package com.calnevan.stressbuster;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.splunk.mint.Mint;
import com.yrkfgo.assxqx4.AdListener;
import com.yrkfgo.assxqx4.Prm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AdListener so that Prm, built with this activity as its listener, can report ad
 * events here; every callback shown below is empty.
 */
public class ViewFlipperSampleActivity extends Activity implements AdListener {
    
    /**
     * Horizontal distance in pixels between the down and up events of a fling; a finger going from
     * x=400 to x=250 moves 150, which passes.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    /**
     * Horizontal fling speed in pixels per second that must also be exceeded, whatever the
     * direction, for a swipe to count.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    
    ToggleButton toggle;
    AudioManager audioManager;
    /**
     * Static, so shared by every instance; backgroundservice and the toggle's off branch both
     * reassign it before use.
     */
    static AlarmManager alarmmanager;
    /**
     * Built in two places from the same MyService intent and request code 1, which lets the
     * toggle's cancel match the alarm that backgroundservice set.
     */
    static PendingIntent pendingIntent ;
    
    String ver;
    
    /**
     * Joke feed read by GetJokes.
     */
    private static String url1 = "http://jokes.example/batteryapp/newad.php";
    /**
     * Version feed read by Version and compared with ver.
     */
    private static String url2 = "http://jokes.example/batteryapp/newversion.php";
    
    SharedPreferences preference;
    SharedPreferences preference1;
    SharedPreferences preference2;
    
    /**
     * Static lists outlive the activity; GetJokes clears both before each refill. jokeimage keeps
     * usable URLs in feed order, and jokeimage2 holds the same number of random picks from it.
     */
    public static JSONArray images = null;
    public static ArrayList<String> jokeimage = new ArrayList<String>();
    public static ArrayList<String> jokeimage2 = new ArrayList<String>();
    /**
     * Index of the image on screen, used both in jokeimage and as the flipper child index; 0 is
     * the first image.
     */
    int count = 0;
    int start = 2;
    /**
     * URL of the image on screen, which the share actions append to; stays empty until the first
     * image is set.
     */
    String extraText ="";
    /**
     * Null when the launching intent has extras but no "fromservice" key, since getString then
     * returns null; it stays "" when there are no extras at all.
     */
    String fromservice = "";
    private ViewFlipper mViewFlipper;
    private Context mContext;
    /**
     * Receives every touch on the flipper through its touch listener and calls back
     * SwipeGestureDetector.onFling.
     */
    private final GestureDetector detector = new GestureDetector(new SwipeGestureDetector());
    private Animation.AnimationListener mAnimationListener;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * Starts as an unprepared player; when the notification sound plays it is released and
     * replaced.
     */
    MediaPlayer mMediaPlayer = new MediaPlayer();
    
    ImageButton closebutton, sharebutton, settingsbutton;
    LinearLayout sharebuttonlay, exitbuttonlay, settingsbuttonlay;
    RelativeLayout overlay;
    boolean swipeclicked;
    boolean rateclicked;
    
    ProgressDialog pDialog;
    Prm prm;
    Timer t, t1;
    
    ConnectionDetector cd;
    ConnectivityManager cm;
    Boolean isInternetPresent;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);
        
        prm = new Prm(this, this, false);
        t = new Timer();
        // First run at once, then every 60000 ms (one minute) on the Timer's own thread until
        // onDestroy cancels it.
        t.schedule(new OverlayAdTask(), 0, 60000);
        
        t1 = new Timer();
        // 1000*60*60*24*7 = 604,800,000 ms, seven days, which still fits in an int; with a delay
        // of 0 the rating prompt also appears right at launch.
        t1.schedule(new RateReminderTask(), 0, 1000*60*60*24*7);
        
        Mint.initAndStartSession(ViewFlipperSampleActivity.this, "YOUR_MINT_API_KEY");
        mContext = this;
        
        mViewFlipper = (ViewFlipper) this.findViewById(R.id.view_flipper);
        // The loader is initialised with default settings before any displayImage call; options is
        // shared by every image in the flipper.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(ViewFlipperSampleActivity.this));
        // A placeholder shows while loading, a fallback image covers empty or failed URLs, files
        // are cached on disk, RGB_565 stores two bytes per pixel instead of four, and images fade
        // in over 300 ms.
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.pleasewaitt)
        .showStubImage(R.drawable.pleasewaitt)
        .showImageForEmptyUri(R.drawable.noimageee)
        .showImageOnFail(R.drawable.noimageee)
        .resetViewBeforeLoading(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .considerExifParams(true)
        .displayer(new FadeInBitmapDisplayer(300))
        .build();
        
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            fromservice = extras.getString("fromservice");
        
        sharebutton = (ImageButton) findViewById(R.id.sharebutton);
        closebutton = (ImageButton) findViewById(R.id.closebutton);
        settingsbutton = (ImageButton) findViewById(R.id.settingsbutton);
        settingsbuttonlay = (LinearLayout) findViewById(R.id.settingsbuttonlay);
        sharebuttonlay = (LinearLayout) findViewById(R.id.sharebuttonlay);
        exitbuttonlay = (LinearLayout) findViewById(R.id.exitbuttonlay);
        toggle = (ToggleButton) findViewById(R.id.toggleButton1);
        audioManager = (AudioManager) getApplicationContext().getSystemService(
                Context.AUDIO_SERVICE);
        
        // "Stressbuster" holds the SWIPE and RATE flags, separately from the default preferences
        // that hold "checked".
        SharedPreferences shareswipe = getSharedPreferences("Stressbuster", MODE_PRIVATE);
        swipeclicked = shareswipe.getBoolean("SWIPE", false);        
        
        
        overlay = (RelativeLayout) findViewById(R.id.overlay);
        
        // The hint overlay shows until it has been tapped once.
        if(swipeclicked){
        	overlay.setVisibility(View.GONE);
        } else {
        	overlay.setVisibility(View.VISIBLE);
        }
        
        overlay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same "Stressbuster" file that onCreate reads. Once SWIPE is stored true, the
				// hint overlay stays hidden on every later launch.
				SharedPreferences pref = getSharedPreferences("Stressbuster", MODE_PRIVATE);
			    SharedPreferences.Editor editor = pref.edit();
		    	editor.putBoolean("SWIPE", true);
			    editor.commit();
			    overlay.setVisibility(View.GONE);				
			}
		});
        
        // Hides the menu, then offers a chooser for plain text made of the current image URL, a
        // promotion line and the store link; before any image loads, extraText is empty and the
        // text starts with a newline.
        sharebutton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                sharebuttonlay.setVisibility(View.GONE);
                exitbuttonlay.setVisibility(View.GONE);
                
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String infos = " To view 1000s of more such jokes, download our App Stress Buster Now  ";
                String text = "https://play.google.com/store/apps/details?id=com.calnevan.StressBuster";
                share.putExtra(Intent.EXTRA_TEXT, extraText
                        + "\n" + infos + "\n" + text);
                
                startActivity(Intent.createChooser(share, "Share with Friends"));
                
            }
        });
        
        // finish followed by System.exit(0) ends the whole process, so the timers' threads stop
        // with it.
        closebutton.setOnClickListener(new OnClickListener() {
            
            
            @Override
            public void onClick(View arg0) {
                sharebuttonlay.setVisibility(View.GONE);
                exitbuttonlay.setVisibility(View.GONE);
               
				finish();
				System.exit(0);
            }
        });
        
        // Tapping the exit row's layout behaves like the close icon.
        exitbuttonlay.setOnClickListener(new OnClickListener() {
            
            
            @Override
            public void onClick(View arg0) {
                sharebuttonlay.setVisibility(View.GONE);
                exitbuttonlay.setVisibility(View.GONE);
                finish();
				System.exit(0);
            }
        });
        
        // Tapping the share row's layout builds the same message as the share icon.
        sharebuttonlay.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                sharebuttonlay.setVisibility(View.GONE);
                exitbuttonlay.setVisibility(View.GONE);
                
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String infos = " To view 1000s of more such jokes, download our App Stress Buster Now ";
                String text = "https://play.google.com/store/apps/details?id=com.calnevan.StressBuster";
                share.putExtra(Intent.EXTRA_TEXT, extraText
                        + "\n" + infos + "\n" + text);
                
                startActivity(Intent.createChooser(share, "Share with Friends"));
                
            }
        });
        
        // Opens or closes the menu; both rows are always set together, so checking one row's
        // visibility is enough.
        settingsbuttonlay.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (sharebuttonlay.getVisibility() == View.GONE) {
                    sharebuttonlay.setVisibility(View.VISIBLE);
                    exitbuttonlay.setVisibility(View.VISIBLE);
                } else {
                    sharebuttonlay.setVisibility(View.GONE);
                    exitbuttonlay.setVisibility(View.GONE);
                }
            }
        });
        
        // The settings icon toggles the menu in the same way as its layout.
        settingsbutton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (sharebuttonlay.getVisibility() == View.GONE) {
                    sharebuttonlay.setVisibility(View.VISIBLE);
                    exitbuttonlay.setVisibility(View.VISIBLE);
                } else {
                    sharebuttonlay.setVisibility(View.GONE);
                    exitbuttonlay.setVisibility(View.GONE);
                }
            }
        });
        
        // The menu starts closed.
        sharebuttonlay.setVisibility(View.GONE);
        exitbuttonlay.setVisibility(View.GONE);
        
        // Returning true for every event lets the view keep receiving the rest of each gesture, so
        // the detector sees the full down, move and up sequence it needs to report a fling.
        mViewFlipper.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return true;
            }
        });
        
        // Attached to each in-animation in onFling; all three callbacks do nothing.
        mAnimationListener = new Animation.AnimationListener() {
            @Override public void onAnimationEnd(Animation arg0) { }
            @Override public void onAnimationRepeat(Animation animation) { }
            @Override public void onAnimationStart(Animation animation) { }
            
        };
        
        //-- Toggle button for stop service
        
        preference1 = PreferenceManager.getDefaultSharedPreferences(ViewFlipperSampleActivity.this);
        final SharedPreferences.Editor editor = preference1.edit();
        
        preference2 = PreferenceManager.getDefaultSharedPreferences(ViewFlipperSampleActivity.this);
        // "" means the toggle was never used, so neither branch runs and the layout's default
        // state stays; since "" is not "false", the alarm is still started below.
        String check = preference2.getString("checked","");
        if(check.equals("true"))
        {
        	toggle.setChecked(true);
        }
        if(check.equals("false"))
        {
        	toggle.setChecked(false);
        }
        // The listener is attached only after the saved state is restored, so the setChecked calls
        // above don't start or cancel the alarm.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                
                if (isChecked) {
                    // The toggle is enabled
                    Log.d("value checked", "Toggle in newlayout");
                    editor.putString("checked", "true");
                    editor.commit();
                    backgroundservice();
                } else {
                    // The toggle is disabled
                    Intent intent = new Intent(getApplicationContext(), MyService.class);
                    Log.d("intent", "service destroyed");
                    // Rebuilds the PendingIntent with the same service intent and request code as
                    // backgroundservice, so cancel removes that alarm.
                    pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmmanager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    alarmmanager.cancel(pendingIntent);
                    editor.putString("checked", "false");
                    editor.commit();
                }
            }
        });
        
        //--- service call, unless the user has turned the reminder off
        if (!check.equals("false"))
            backgroundservice();
        
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        
        if(isInternetPresent)
        {
        	/* first check for store version for upgrade */
        	try {
    			// The result is discarded; any exception is printed and the version check still
    			// runs.
    			getPackageManager().getPackageInfo(getPackageName(),0);
    			
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		
    		preference = PreferenceManager.getDefaultSharedPreferences(ViewFlipperSampleActivity.this);
    		// Version is the only place GetJokes is started, so with no connection no jokes load
    		// during this launch.
    		new Version().execute();
        } else{
        	// The dialog's OK button opens the system settings screen.
        	showAlertDialog(ViewFlipperSampleActivity.this, "No Internet Connection", "Please switch on Internet Connection.", false);
        	
        }
    
        PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Installed version name, compared in Version.onPostExecute with the one from the feed.
		ver = pInfo.versionName;
		// The notification sound plays only in normal ringer mode and only when fromservice is
		// non-null; silent and vibrate just log.
		switch (audioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			Log.d("silent only", "");
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			Log.d("vibrate only", "");
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			if (fromservice != null) {
				try {
					// A player still playing is reset, and the old player released, before the
					// reference is replaced by the new one.
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.reset();
					}
					mMediaPlayer.release();
					mMediaPlayer = MediaPlayer.create(
							getApplicationContext(),
							RingtoneManager.getDefaultUri(
									RingtoneManager.TYPE_NOTIFICATION));
					mMediaPlayer
					.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mMediaPlayer.start();
					// stop and release the notification sound after three seconds
					new Handler().postDelayed(new Runnable() {
						// Runs on the main thread 3000 ms after start.
						public void run() {
							mMediaPlayer.stop();
							mMediaPlayer.release();
						}
					}, 3000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		
			break;
		}
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops both timers so no more ad or rating tasks run for a destroyed activity.
        t.cancel();
        t1.cancel();
    }
    
    /**
     * Cancels any alarm already set for this PendingIntent, then sets a new one, so repeated calls
     * from onCreate and the toggle don't stack alarms.
     */
    private void backgroundservice() {
        Log.d("intent", "inside splash");
        Intent intent = new Intent(getApplicationContext(), MyService.class);
        Log.d("intent", "inside splash after intent");
        pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmmanager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Repeat interval of 1000 ms, one second.
        long timeinmill = 1000L;
        
        alarmmanager.cancel(pendingIntent);
        // The first delivery is at the current wall-clock time plus 10000 ms (ten seconds). RTC
        // alarms use wall-clock time and do not wake a sleeping device.
        alarmmanager.setRepeating(AlarmManager.RTC, Calendar.getInstance().getTimeInMillis() + 10000L, timeinmill, pendingIntent);
        
    }
    
    @Override
    public void onAdError(String error) {
        
    }
    
    @Override
    public void onAdCached(AdType adType) {
        
    }
    
    @Override
    public void noAdAvailableListener() {
        
    }
    
    @Override
    public void onSDKIntegrationError(String error) {
        
    }
    
    @Override
    public void onSmartWallAdClosed() {
        
    }
    
    @Override
    public void onSmartWallAdShowing() {
        
    }
    
    /**
     * Downloads the joke feed off the main thread, refills the static lists, then on the main
     * thread adds the first image to the flipper; the String parameters are not read.
     */
    public class GetJokes extends AsyncTask<String, String, JSONObject> {
        Bitmap x;
        ArrayList<String> temp = new ArrayList<String>();
        String randomItem;
        Random randomGenerator;
        
        
        public void Preexecute(){
            pDialog = new ProgressDialog(ViewFlipperSampleActivity.this);
            pDialog.setMessage("Get values from Json");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            
        }
        
        @Override
        protected JSONObject doInBackground(String... arg0) {
            JSONObject j = null;
            try{
                // Making a request to url and getting response
                jasonparser sh = new jasonparser();
                // Expected shape is {"response":{"List":[{"image":url}, ...]}}.
                j = sh.getJSONFromUrl(url1);
                
                System.out.println(j);
                JSONObject json2 = j.getJSONObject("response");
                images = json2.getJSONArray("List");
                // Both lists are filled anew on each run, so a recreated activity does not repeat
                // the jokes.
                jokeimage.clear();
                jokeimage2.clear();
                
                for (int c = 0; c < images.length(); c++){
                    JSONObject obj1 = images.getJSONObject(c); // image url;
                    // Entries whose text contains ".jpghttp" are skipped; from five entries with
                    // one such entry, jokeimage gets four.
                    if(!obj1.getString("image").contains(".jpghttp")) {
                        Log.e("images url", obj1.getString("image"));
                        jokeimage.add(obj1.getString("image"));
                    }
                }
                
                // Draws one index per pass with replacement, so jokeimage2 has the same size as
                // jokeimage but may repeat some URLs and miss others; with 3 URLs, draws 2, 2, 0
                // give [c, c, a].
                for (int i = 0; i < jokeimage.size(); i++) {
                    randomGenerator = new Random();
                    int randomInt = randomGenerator.nextInt(jokeimage.size());
                    randomItem = jokeimage.get(randomInt);
                    jokeimage2.add(randomItem);
                }
                
            }catch (JSONException e) {
                e.printStackTrace();
            }
            
            
            return j;
            
        }
        
        @Override
        protected void onPostExecute(JSONObject json) {
            // Runs on the main thread after doInBackground and shows jokeimage in feed order.
            setFlipperImage(jokeimage);
            
        }
        
    }
    
    private void setFlipperImage(ArrayList<String> jokeurls) {
        // An empty list adds no view. Only the first image is added here; later ones are added by
        // the swipe handler.
        if (jokeurls.isEmpty())
            return;
        // Called only from GetJokes.onPostExecute.
        ImageView image = new ImageView(getApplicationContext());
        extraText = jokeurls.get(0);
        Log.e("image load at first", extraText);
        // The load is asynchronous; the view shows the placeholder until the bitmap arrives.
        ImageLoader.getInstance().displayImage(jokeurls.get(0), image, options);
       
        // On an empty flipper this becomes child 0, matching count = 0.
        mViewFlipper.addView(image );
    }
    
    
    
    
    /**
     * Turns horizontal flings into next and previous steps through jokeimage, keeping the
     * flipper's children in step with count.
     */
    class SwipeGestureDetector extends SimpleOnGestureListener {
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            try {
                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE	&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_in));
                    mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_out));
                    mViewFlipper.getInAnimation().setAnimationListener(mAnimationListener);
                    
                    
                    Log.e("rtoL b4", "" + count);
                    // Stops at the last URL; with four URLs count ranges over 0 to 3, and at 3 the
                    // fling changes nothing.
                    if (count < jokeimage.size() - 1) {
                        count++;
                        extraText = jokeimage.get(count);
                        
                        Log.e("rtoL after", "" + count +" "+ jokeimage.get(count));
                        ImageView image = new ImageView(getApplicationContext());
                        ImageLoader.getInstance().displayImage(jokeimage.get(count), image, options);
                        
                        // Adds at index count, which equals the number of children while they stay
                        // in step; from one child and count 0, count becomes 1, the view goes at
                        // index 1 and showNext moves to it.
                        mViewFlipper.addView(image, count);
                        
                        System.out.println("Child count before delete  R---> L ************* "+ mViewFlipper.getChildCount());
                        mViewFlipper.showNext();
                    }
                    // Returns true once the direction matches, even at the last image.
                    return true;
                    
                    // left to right swipe
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE	&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_in));
                    mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_out));
                    mViewFlipper.getInAnimation().setAnimationListener(mAnimationListener);
                    
                    // Removes the current, last child before stepping back, so the flipper holds
                    // count + 1 views and going forward again loads a new view.
                    if( count > 0){
                        mViewFlipper.removeViewAt(count);
                        count--;
                        mViewFlipper.setDisplayedChild(count);
                        extraText = jokeimage.get(count);
                    }
                    
                    
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when the fling is too short or too slow, or after a caught exception.
            return false;
        }
        
    }
    
    /**
     * OK opens the system settings screen and cancel just closes the dialog.
     */
    public void showAlertDialog(Context context, String title, String message,
                                Boolean status) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        
        // Setting Dialog Title
        alertDialog.setTitle(title);
        
        // Setting Dialog Message
        alertDialog.setMessage(message);
        
        // Setting alert dialog icon
        alertDialog.setIcon(R.drawable.ic_launcher);
        
        // Setting OK Button
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivityForResult(intent, 0);
            }
        });
        alertDialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
            }
        });
        
        // Showing Alert Message
        alertDialog.show();
    }
    
    /**
     * Fetches the published version name, then either starts GetJokes when it matches ver, or asks
     * the user to upgrade; both upgrade answers finish the activity.
     */
    public class Version extends AsyncTask<String, String, JSONObject> {
        ProgressDialog pDialog;
        String v;
        public void Preexecute(){
            try {
            	pDialog = new ProgressDialog(getApplicationContext());
            	pDialog.setMessage("Checking for updates...");
            	pDialog.setIndeterminate(false);
            	pDialog.setCancelable(false);
            	pDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
            
            
        }
        
        @Override
        protected JSONObject doInBackground(String... arg0) {
            JSONObject j = null;
            try{
                
                
                jasonparser sh = new jasonparser();
                System.out.println("url222222"+url2);
                j = sh.getJSONFromUrl(url2);
                System.out.println("jsonnnnnnnnnnn"+j);
                // Expected shape is {"response":{"Version":[{"1":name}, ...]}}; the name is read
                // from key "1" of the first element.
                JSONObject json2 = j.getJSONObject("response");
                if (json2.isNull("response")) {
                    System.out.println("responseeeeeeeeeee"+json2);
                }
                JSONArray jary = json2.getJSONArray("Version");
                System.out.println("jasonarrayyyyyyy "+jary);
                System.out.println("jasonarrayyyyyyy length"+jary.length());
                // An empty array throws JSONException here, which is caught and leaves v null.
                JSONObject obj1 = jary.getJSONObject(0);
                v =  obj1.getString("1");
                System.out.println("Version--------------"+v);
                
            }catch (JSONException e) {
                e.printStackTrace();
            }
            return j;
        }
        
        @Override
        protected void onPostExecute(JSONObject json) {
            // When the fetch or parse fails and v is null, equals returns false and the upgrade
            // prompt is shown.
            if(ver.equals(v)){
               try {
            	   // Any exception from dismissing is printed, and the joke fetch below still
            	   // starts.
            	   pDialog.dismiss(); 
			} catch (Exception e) {
				e.printStackTrace();
			}
                System.out.println("if in post execute");
                // A new task each time, since an AsyncTask can run only once.
                new GetJokes().execute();
            }
            else
            {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ViewFlipperSampleActivity.this);
                alertDialog.setTitle("Update the App Version");
                alertDialog.setMessage("Do you want to upgrade to the latest version?");
                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The market: URI opens the store page for this package.
                        Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.calnevan.stressbuster"));
                        startActivity(i);
                        // finish runs after the store activity is started, so returning lands
                        // outside this screen.
                        finish();
                    }
                });

                alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                });
                // Showing Alert Message
                alertDialog.show();
                
            }
        }
        
    }
    
    /**
     * Runs on the Timer thread; exceptions are caught because an uncaught one would end the
     * Timer's thread and stop the repeating schedule.
     */
    class OverlayAdTask extends TimerTask{

    	@Override
    	public void run() {
    		try{
    		prm.runOverlayAd();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    }
    
    /**
     * Builds the rating dialog each time it runs; both answers store RATE as true, and YES also
     * opens the store page and finishes the activity.
     */
    class RateReminderTask extends TimerTask{
    	
    	@Override
    	public void run() {
    		// A dialog can only be built and shown on the UI thread, not on the Timer's.
    		runOnUiThread(new Runnable() { public void run() {
    		try {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(ViewFlipperSampleActivity.this);
				alertDialog.setTitle("Stress Buster");
				alertDialog.setMessage("Would you like to rate Stress Buster Application?");
				 alertDialog.setPositiveButton("YES",
				   new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
				    SharedPreferences pref = getSharedPreferences("Stressbuster", MODE_PRIVATE);
				    SharedPreferences.Editor editor = pref.edit();
				    editor.putBoolean("RATE", true);
				    editor.commit();
				    Intent i =  new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.calnevan.StressBuster"));
				    startActivity(i);
				    finish();
				   }
				  });
				  alertDialog.setNegativeButton("NO",
				   new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
				    SharedPreferences pref = getSharedPreferences("Stressbuster", MODE_PRIVATE);
				    SharedPreferences.Editor editor = pref.edit();
				    editor.putBoolean("RATE", true);
				    editor.commit();
				    dialog.cancel();
				   }
				  });
				  alertDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
    		}});
    	}
    }
    
}
