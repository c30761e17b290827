/*
 * A started service that, on each start request, draws three random times of day and opens
 * ViewFlipperSampleActivity, with the extra "fromservice" set to "true", when the clock matches
 * one of them. Draws happen once per calendar day: currentdate holds the date on which the next
 * draw is due and moves to tomorrow after each draw. The slots fall at 10 or 11 am, 12 to 4 pm,
 * and 4 to 9 pm, all at one shared minute. Static counters stop a slot from firing twice per
 * cycle, and layshown, cleared at each draw, lets only the first slot that fires after a draw open
 * the activity.
 */
package com.calnevan.stressbuster;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

@SuppressLint("SimpleDateFormat")
public class MyService extends Service
{
	int hour1,hour2,hour3,minute1,f1,f2,f3,AM,j;

	/**
	 * layshown is empty after a draw and is set once the activity has been opened; fromservice is
	 * the value sent in the intent extra.
	 */
	String AM_PM, AMval,PMval,currentdate,layshown,fromservice="";
	/**
	 * Counters are static and outlive a service instance; the drawn times, currentdate and j do not.
	 */
	static int count=0,i=0,count1=0,count2=0,flag=0;
	static String conditiondate;

	String tag = "TestService";

	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.i(tag, "Service created...");
	}

	@Override
	public void onStart(Intent intent, int startId)
	{

		super.onStart(intent, startId);

		Calendar cal = Calendar.getInstance();
		// HOUR is the 12-hour clock value, 0 to 11, with noon and midnight read as 0; AM_PM below
		// tells which half of the day it is.
		int timevalue = cal.get(Calendar.HOUR);
		int min = cal.get(Calendar.MINUTE);

		Log.d("time value","value"+cal.get(Calendar.HOUR)+"minute"+cal.get(Calendar.MINUTE)+
				"hour of the day"+cal.get(Calendar.HOUR_OF_DAY)+"AM or PM"+cal.get(Calendar.AM_PM));

		Log.i(tag, "Service started...");

		Date date=new Date();
		SimpleDateFormat FORMATTER = new SimpleDateFormat("dd/MM/yyyy");
		// The first call of each instance sets currentdate to today, so the check below draws times
		// at once.
		if(j==0){
			currentdate=FORMATTER.format(date);
			System.out.println("Current date-----------"+currentdate);
			j=1;
			f1=0;f2=0;f3=0;
		}
		String str=FORMATTER.format(date);
		System.out.println("strtttttttttttttttt"+str);
		// This is true on the first call, and later whenever the call falls on the stored next
		// date; a draw stores tomorrow's date, so no new draw happens until a call is made on that
		// day.
		if(currentdate.equals(str)){

			// Clearing layshown here lets the first slot reached after this draw open the activity
			// again.
			layshown="";
			System.out.println("inside if loop");
			Random r = new Random();
			hour1 =r.nextInt(2)+10;
			minute1 = r.nextInt(60);
			hour2 = r.nextInt(5);
			hour3 = r.nextInt(6)+4;

			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, 1);
			currentdate = FORMATTER.format(c.getTime());
			System.out.println("-----next date-----"+currentdate);
		}

		System.out.println("Time--------------"+hour3+"min-----------"+minute1);
		Log.d("date",""+currentdate);

		int ds=cal.get(Calendar.AM_PM);
		if(ds==Calendar.AM)
			AM_PM="am";
		else
			AM_PM="pm";

		if(cal.get(Calendar.AM_PM) == Calendar.AM){
			AM = cal.get(Calendar.AM_PM);
			AMval="am"; 
		}
		else if(cal.get(Calendar.AM_PM) == Calendar.PM)
		{
			AM = cal.get(Calendar.AM_PM);
			PMval="pm";
		}
		Log.d("am or pm","ampm"+AM+"am"+AMval+"pm"+PMval+"random"+hour1+"random1"+hour2+"random2"+hour3+"minute"+minute1);
		// The window runs from 10:00 am to 9:59 pm: HOUR 10 or 11 in the morning, or HOUR 0 to 9
		// in the afternoon and evening.
		if((timevalue>=0 && timevalue <10 && AM_PM.matches("pm")) ||(timevalue < 12 && timevalue>=10 && AM_PM.matches("am")))
		{
			// Both sides are unpadded "hour:minute" strings, so 10:05 am gives "10:5" and matches
			// hour1 10 with minute1 5.
			if(count==0&&((cal.get(Calendar.HOUR))+":"+(cal.get(Calendar.MINUTE))).equals(hour1+":"+minute1) && AM_PM.matches("am"))
			{
				Log.i(tag, "next hour and minute" + hour2 + minute1);
				System.out.println("next hour Time--------------"+hour1+"next min-----------"+minute1);
				Toast.makeText(getApplicationContext(), "next time for popup---" + hour2 + "---minute----" + minute1, Toast.LENGTH_LONG).show();
				count++;

				// count has already been advanced, so the slot is used up even when the activity
				// is not opened here.
				if(layshown.length()<=0){
					fromservice="true";
					Intent i2=new Intent(this,ViewFlipperSampleActivity.class);
					i2.putExtra("fromservice",fromservice);
					i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i2);
					layshown="layshown";
				}
				Log.i(tag, "Service started...inside an if condition time between 10 am to 12 am");
				count2=0;
			}

			// An hour2 of 0 matches at 12 pm, since HOUR reads 0 at noon.
			if(count1==0 && ((cal.get(Calendar.HOUR))+":"+(cal.get(Calendar.MINUTE))).equals(hour2+":"+minute1)&& AM_PM.matches("pm"))
			{
				System.out.println("next count1 Time--------------"+hour3+"min-----------"+minute1);
				count1++;
				if(layshown.length()<=0){
					fromservice="true";
					Intent i1=new Intent(this,ViewFlipperSampleActivity.class);
					i1.putExtra("fromservice",fromservice);
					i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i1);
					layshown="layshown";
				}
				Log.i(tag, "Service started...inside an if condition time between 12 pm to 4 pm");
			}

			if(count2==0 && ((cal.get(Calendar.HOUR))+":"+(cal.get(Calendar.MINUTE))).equals(hour3+":"+minute1)&& AM_PM.matches("pm"))
			{
				System.out.println("next count2 Time--------------"+hour3+"min-----------"+minute1);
				count2++;
				if(layshown.length()<=0){
					fromservice="true";
					Intent i1=new Intent(this,ViewFlipperSampleActivity.class);
					i1.putExtra("fromservice",fromservice);
					i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i1);
					layshown="layshown";
				}

				Log.i(tag, "Service started...inside an if condition time between 4 pm to 10 pm");
				// Resetting count and count1 re-arms the first two slots after the evening slot
				// fires; count2 is re-armed by the morning slot.
				count=0;count1=0;
				if(hour3==4||hour3==5||hour3==6||hour3==7||hour3==8||hour3==9||hour3==10)
				{
					System.out.println("checking time in inside if");
					f3=1;
				}
				else
				{
					System.out.println("inside else");
					f3=2;
				}

				if(f3==2)
				{
					j=0;
				}

			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Toast.makeText(this, "Service destroyed...", Toast.LENGTH_LONG).show();
		Log.d("service", "service destroyed");
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means the service cannot be bound, only started.
		return null;
	}
}
