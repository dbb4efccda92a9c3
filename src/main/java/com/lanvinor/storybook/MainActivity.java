package com.lanvinor.storybook;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

/* The launcher: shows the book from its first card and hands swipes to it */
public class MainActivity extends Activity {

	SimpleCardLayout cardLayout;

	GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cardLayout = new SimpleCardLayout(this);
		setContentView(cardLayout);
		cardLayout.setCurrentCard(0);
		gestureDetector = new GestureDetector(this, cardLayout);
	}

	// Every touch goes to the detector as well as to the views, so a fling over a button still
	// turns the page.
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onPause() {
		super.onPause();
		cardLayout.stopPlayBack();
	}
}
