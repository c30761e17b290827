/*
 * An activity that finishes itself in onCreate, so it shows nothing.
 */
package com.calnevan.stressbuster;

import android.app.Activity;
import android.os.Bundle;

public class Exit extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
