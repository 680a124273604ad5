/*
 * Shows the starting intent's "error" string extra, a crash trace in the tests, as text inside a
 * ScrollView.
 */
package com.v.d;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

public class DebugActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		TextView error = new TextView(this);
		error.setText(getIntent().getStringExtra("error"));
		ScrollView vscroll = new ScrollView(this);
		vscroll.addView(error);
		setContentView(vscroll);
	}
}
