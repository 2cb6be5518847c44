/*
 * Shows the splash layout, updates the database when the validity check passes, then opens the
 * main screen and finishes so that back does not return here.
 */
package com.l.dan.dpmonitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivitySplash extends Activity
{
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		if (DBCommands.isDatabaseValid(getApplicationContext()))
			DBCommands.UpdateDatabase();

		LaunchActivityMain();
	}

	private void LaunchActivityMain()
	{
		startActivity(new Intent(this, ActivityMain.class));
		finish();
	}
}
