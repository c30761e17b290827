/*
 * Main screen that restores a repeating alarm for MyService, plays a short notification sound in
 * normal ringer mode, and fills a ViewPager with images listed by a server's JSON. onCreate reads
 * the "checked" preference to decide whether backgroundservice schedules the alarm; the toggle
 * listener later writes that preference and schedules or cancels the alarm. When a connection is
 * found, GetJokes fetches the list off the UI thread and hands the image URLs to ViewPagerAdapter,
 * whose pages each start an AsynImageLoader that posts the decoded bitmap back to the page's
 * ImageView. Version compares the installed version name in ver with a server value and then
 * either loads the list or offers an update.
 */
package com.calnevan.stressbuster;

import android.annotation.SuppressLint;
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
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class NewLayout extends Activity {
	ToggleButton toggle;
	/**
	 * Shared with the adapter by reference: GetJokes.onPostExecute clears and refills this same
	 * instance, so its contents always reflect the latest successful fetch.
	 */
	public static ArrayList<String> jokeimage = new ArrayList<String>();
	private static String url1 = "http://ads.example/batteryapp/newad.php";
	private static String url2 = "http://ads.example/batteryapp/newversion.php";
	String url;
	/**
	 * Kept static and shared by backgroundservice and the toggle listener; both build the same
	 * service intent with request code 1, so the PendingIntent one of them cancels matches the one
	 * the other scheduled.
	 */
	static PendingIntent pendingIntent;
	static AlarmManager alarmmanager;
	public static JSONArray images = null;
	public static long SPLASH_TIME_OUT = 15000;
	SharedPreferences preference, preference1, preference2;
	Context context;
	Boolean isInternetPresent;
	ViewPager viewPager;
	ConnectivityManager cm;
	private ProgressDialog pDialog;
	ConnectionDetector cd;
	PagerAdapter adapter;
	String bitmapvalue;
	public static int count = 0;
	Bitmap bitmap;
	HttpURLConnection connection;
	AudioManager audioManager;
	/**
	 * This first instance is released and replaced in the normal-ringer branch of onCreate before
	 * anything plays.
	 */
	MediaPlayer mMediaPlayer = new MediaPlayer();
	ImageView image;
	ImageButton sharebutton, closebutton, settingsbutton;
	String ver;
	LinearLayout sharebuttonlay, exitbuttonlay;
	RelativeLayout rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// permitAll removes thread-policy checks for this thread, so disk or network work on the
		// UI thread is not reported.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		setContentView(R.layout.activity_new_layout);
		viewPager = (ViewPager) findViewById(R.id.pager);
		context = this;
		toggle = (ToggleButton) findViewById(R.id.toggleButton1);
		sharebutton = (ImageButton) findViewById(R.id.sharebutton);
		closebutton = (ImageButton) findViewById(R.id.closebutton);
		settingsbutton = (ImageButton) findViewById(R.id.settingsbutton);
		sharebuttonlay = (LinearLayout) findViewById(R.id.sharebuttonlay);
		exitbuttonlay = (LinearLayout) findViewById(R.id.exitbuttonlay);
		settingsbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both layouts are always shown or hidden together.
				if (sharebuttonlay.getVisibility() == View.GONE) {
					sharebuttonlay.setVisibility(View.VISIBLE);
					exitbuttonlay.setVisibility(View.VISIBLE);
				} else {
					sharebuttonlay.setVisibility(View.GONE);
					exitbuttonlay.setVisibility(View.GONE);
				}

			}
		});

		// Both layouts start hidden, so the first settings click shows them.
		sharebuttonlay.setVisibility(View.GONE);
		exitbuttonlay.setVisibility(View.GONE);
		image = (ImageView) findViewById(R.id.image);
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		Log.d("context", "" + audioManager);
		Log.d("mode", "" + audioManager.getRingerMode());
		Log.d("mode silent", "" + AudioManager.RINGER_MODE_SILENT);
		Log.d("mode vibrate", "" + AudioManager.RINGER_MODE_VIBRATE);
		Log.d("mode normal", "" + AudioManager.RINGER_MODE_NORMAL);

		// preference1 and preference2 both refer to the default shared preferences, so the
		// "checked" value the editor commits is the one read at the next creation.
		preference1 = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = preference1.edit();

		preference2 = PreferenceManager.getDefaultSharedPreferences(this);
		// Example: on a first run the value is "", which is not "false", so the alarm is scheduled
		// and the toggle keeps its layout default.
		String check = preference2.getString("checked", "");
		System.out.println("checkeddddddddddd----------" + check);
		// The alarm is scheduled on every creation, before the stored toggle state is restored,
		// unless that state is off.
		if (!check.equals("false"))
			backgroundservice();

		// The toggle is restored before its listener is attached, so restoring the state neither
		// rewrites the preference nor reschedules the alarm.
		if (check.equals("true")) {
			toggle.setChecked(true);
		}
		if (check.equals("false")) {
			toggle.setChecked(false);
		}
		toggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton view,
							boolean isChecked) {
						if (isChecked) {
							Log.d("value checked", "Toggle in newlayout");
							editor.putString("checked", "true");
							editor.commit();
							backgroundservice();
						} else {
							// The same component and request code give a PendingIntent that
							// matches the scheduled one; FLAG_UPDATE_CURRENT only refreshes its
							// extras.
							Intent intent = new Intent(NewLayout.this,
									MyService.class);
							Log.d("intent", "service destroyed");
							pendingIntent = PendingIntent.getService(
									NewLayout.this, 1, intent,
									PendingIntent.FLAG_UPDATE_CURRENT);
							alarmmanager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
							alarmmanager.cancel(pendingIntent);
							editor.putString("checked", "false");
							editor.commit();
						}
					}
				});

		// Only normal mode plays a sound; silent and vibrate modes just log.
		switch (audioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_NORMAL:
			try {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.reset();
				}
				// The player created with the field is released before the notification player
				// replaces it.
				mMediaPlayer.release();
				// If create returns null, the next call throws and the catch below skips the
				// sound.
				mMediaPlayer = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.start();
				// Stops playback 3000 ms after it starts, however long the sound is, and releases the
				// player.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mMediaPlayer.stop();
						mMediaPlayer.release();
					}
				}, 3000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case AudioManager.RINGER_MODE_SILENT:
			Log.d("silent only", "");
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			Log.d("vibrate only", "");
			break;

		}

		closebutton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				sharebuttonlay.setVisibility(View.GONE);
				exitbuttonlay.setVisibility(View.GONE);
				// finish closes this screen and System.exit then ends the whole process, including
				// any other activities.
				finish();
				System.exit(0);
			}
		});

		sharebutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				sharebuttonlay.setVisibility(View.GONE);
				exitbuttonlay.setVisibility(View.GONE);

				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");

				String description = "http://facebook.com/sampledev using Stress Buster, Download Now:";
				String link = "<a href='http://www.googleplay.com'> Google Play </a>";
				// The concatenation uses the string form of the Spanned result, so the anchor tag
				// is dropped and only its text is appended.
				share.putExtra(Intent.EXTRA_TEXT, description + Html.fromHtml(link));
				startActivity(Intent.createChooser(share,
						"Share with Friends"));

			}
		});

		cd = new ConnectionDetector(this);
		isInternetPresent = cd.isConnectingToInternet();

		// Check for internet connection
		if (isInternetPresent) {
			// Internet Connection is Present
			// make HTTP requests

			try {
				// The result is discarded; any failure is only printed.
				getPackageManager().getPackageInfo(getPackageName(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			preference = PreferenceManager.getDefaultSharedPreferences(this);

			// The list is fetched only when a connection is reported; otherwise the pager stays
			// without an adapter and the dialog offers the system settings.
			new GetJokes().execute();
		} else {
			// Internet connection is not present
			// Ask user to connect to Internet
			showAlertDialog(this, "No Internet Connection",
					"Please switch on Internet Connection.", false);
		}

		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		// ver is kept for Version.onPostExecute, which compares it with the server's version
		// string.
		ver = pInfo.versionName;
		System.out.println("verrrrrrrrrrrrr" + ver);

	}

	/**
	 * Cancels any earlier alarm for the same PendingIntent and then schedules a wakeup alarm.
	 * Example: called at time t, MyService is first requested at t+10000 ms and then every 1000
	 * ms.
	 */
	private void backgroundservice() {
		Log.d("intent", "inside splash");
		Intent intent = new Intent(NewLayout.this, MyService.class);
		Log.d("intent", "inside splash after intent");
		pendingIntent = PendingIntent.getService(NewLayout.this, 1, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmmanager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmmanager.cancel(pendingIntent);
		long timeinterval = 1000;
		alarmmanager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar
				.getInstance().getTimeInMillis() + 10000, timeinterval,
				pendingIntent);
	}

	/**
	 * The status argument is not read; OK opens the system settings screen and cancel only
	 * dismisses the dialog.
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
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivityForResult(new Intent(
								android.provider.Settings.ACTION_SETTINGS), 0);
					}
				});
		alertDialog.setNegativeButton("cancel",new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		
		// Showing Alert Message
		alertDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.new_layout, menu);
		return true;
	}

	/**
	 * Downloads the ad list from url1 and collects every image URL in temp; on the UI thread these
	 * then replace the static jokeimage list, which is handed to the pager.
	 */
	public class GetJokes extends AsyncTask<String, String, JSONObject> {
		ArrayList<String> temp = new ArrayList<String>();

		public void Preexecute() {
			pDialog = new ProgressDialog(NewLayout.this);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);

		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject j = null;
			try {
				jasonparser jsonp = new jasonparser();
				// Only JSONException is caught below, so URLs added before a malformed entry stay
				// in temp and are still shown.
				j = jsonp.getJSONFromUrl(url1);
				System.out.println(j);

				// Expected shape: a "response" object holding a "List" array of objects, each with
				// an "image" string.
				JSONObject json2 = j.getJSONObject("response");
				images = json2.getJSONArray("List");
				for (int c = 0; c < images.length(); c++) {
					JSONObject obj1 = images.getJSONObject(c);
					// Skip entries where two URLs were run together
					if (obj1.getString("image").contains(".jpghttp")) {

					} else {
						temp.add(obj1.getString("image"));
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return j;
		}

		@Override
		protected void onPostExecute(JSONObject j) {

			// Runs on the UI thread. Example: five entries, one containing ".jpghttp", give four
			// pages starting at page 0.
			jokeimage.clear();
			jokeimage.addAll(temp);
			// A new adapter is built for each completed fetch, so the pager resets to its first
			// page.
			adapter = new ViewPagerAdapter(context, jokeimage);
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(0);

		}
	}

	public class ViewPagerAdapter extends PagerAdapter {
		// Declare Variables
		Context context;
		ArrayList<String> jokeimage1;
		ImageLoader il;
		LayoutInflater inflater;
		Bitmap bm = null;

		public ViewPagerAdapter(Context ctx, ArrayList<String> jokeimage) {
			this.context = ctx;
			// The list is kept by reference, so getCount reflects whatever the activity's static
			// list holds.
			this.jokeimage1 = jokeimage;
			System.out.println("sizeeeeeeeeeeeeeeeeeeee" + jokeimage.size());
		}

		@Override
		public int getCount() {
			return jokeimage1.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated page view itself as the key, so identity
			// comparison is enough.
			return view == ((RelativeLayout) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Declare Variables

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot is false because the view is added to the container explicitly before
			// being returned.
			View itemView = inflater.inflate(R.layout.viewpager_item, container,
					false);

			ImageView imgjoke = (ImageView) itemView.findViewById(R.id.image);
			ImageView imageView1 = (ImageView) itemView
					.findViewById(R.id.imageView1);
			System.out.println("objectttttttttttttttttttttttt"
					+ jokeimage1.get(position));
			imageView1.setBackgroundResource(R.drawable.smiley);

			// Each instantiation starts a new download, so a page that was destroyed and rebuilt
			// fetches its image again.
			AsynImageLoader task = new AsynImageLoader(imgjoke,
					jokeimage1.get(position));
			task.execute();

			// Add viewpager_item.xml to ViewPager
			container.addView(itemView);

			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Remove viewpager_item.xml from ViewPager
			container.removeView((RelativeLayout) object);

		}

		public class AsynImageLoader extends AsyncTask<Void, Void, Void> {
			public String url;
			public ImageView img;

			public AsynImageLoader(ImageView img, String url) {
				super();
				this.url = url;
				this.img = img;
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					URL imageUrl = new URL(url);
					connection = (HttpURLConnection) imageUrl.openConnection();
					// Connecting and reading may each wait up to 30000 ms before throwing.
					connection.setConnectTimeout(30000);
					connection.setReadTimeout(30000);
					connection.setInstanceFollowRedirects(true);
					InputStream is = connection.getInputStream();
					// decodeStream yields null for data it cannot decode, which leaves the
					// ImageView without a bitmap.
					final Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					connection.disconnect();
					// Any exception in this block is swallowed, so a failed download leaves the
					// page showing only its default content.
					if (img != null) {
						// Views may only be touched on the UI thread
						img.post(new Runnable() {
							@Override
							public void run() {
								img.setImageBitmap(bitmap);
							}
						});

					}

				} catch (Exception e) {
				}

				return null;

			}
		}

	}

	/**
	 * Fetches the server's version entry and, on the UI thread, compares it with ver: a match
	 * loads the image list, a mismatch asks the user to update.
	 */
	public class Version extends AsyncTask<String, String, JSONObject> {
		String v;
		ProgressDialog pDialog;

		public void Preexecute() {

			try {

				pDialog = new ProgressDialog(NewLayout.this);
				pDialog.setMessage("Checking for updates...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject j = null;

			try {
				jasonparser jsonp = new jasonparser();
				System.out.println("url222222" + url2);
				j = jsonp.getJSONFromUrl(url2);
				System.out.println("jsonnnnnnnnnnn" + j);
				JSONObject json2 = j.getJSONObject("response");
				// This check only logs; a missing "Version" array on the next line still throws
				// and leaves v null.
				if (json2.isNull("response")) {
					System.out.println("responseeeeeeeeeee" + json2);
				}
				JSONArray jary = json2.getJSONArray("Version");
				System.out.println("jasonarrayyyyyyy " + jary);
				System.out.println("jasonarrayyyyyyy length" + jary.length());
				// The server version is read as the "4" string of the object at index 1 of the
				// "Version" array.
				JSONObject jo = jary.getJSONObject(1);
				System.out.println("jooooooooooooo" + jo);
				System.out.println("jjjjjjoooooo" + jo.getString("4"));
				v = jo.getString("4");
				System.out.println("Version--------------" + v);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return j;
		}

		@Override
		protected void onPostExecute(JSONObject j) {
			System.out.println("on post execute " + j);

			// If parsing failed, v is null and equals returns false, so the update prompt is
			// shown.
			if (ver.equals(v)) {

				try {
					pDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println("if in post execute");
				new GetJokes().execute();
			} else {
				System.out.println("else in post execute");
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						NewLayout.this);
				alertDialog.setTitle("Update the App Version");
				alertDialog.setMessage("Are you want to Update the Latest Version?");
				alertDialog.setPositiveButton("YES",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id=com.example.scratchprotectorpro"));
								startActivity(intent);

							}
						});

				alertDialog.setNegativeButton("NO",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								// Declining starts a new NewLayout, which runs onCreate again,
								// including the alarm scheduling and the notification sound.
								Intent in = new Intent(
										getApplicationContext(), NewLayout.class);
								startActivity(in);
							}
						});
				alertDialog.show();

			}

		}
	}

}
