/*
 * Base for the screens hosted in Globals.tabHost. It removes the title bar, turns horizontal
 * flings into moves to the neighbouring tab and sends Back to the first tab. Subclasses call
 * super.onCreate before setContentView, because requestWindowFeature must come before the content
 * is set.
 */
package org.evleto.gpsmon.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

import org.evleto.gpsmon.modules.Globals;

public abstract class TabbedActivity extends Activity {

	/**
	 * Minimum horizontal travel, in pixels, for a fling to change tabs.
	 */
	private final int SWIPE_MIN_DISTANCE = 10;
	public GestureDetector gestureScanner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		gestureScanner = new GestureDetector(this, simpleOnGestureListener);
	}

	@Override
	public void onBackPressed() {
		Globals.tabHost.setCurrentTab(0);
		return;
	}

	public abstract void initializeUIElements();

	public abstract void addListenersToUIElements();

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Touches that child views do not consume reach the gesture detector here.
		return gestureScanner.onTouchEvent(event);

	}

	public GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true claims the gesture, so the detector keeps receiving its events and
			// can report the fling.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = false;

			int diff = (int) (e2.getX() - e1.getX());
	        // The fling must be mostly horizontal. For example, dx = -50 with velocityX = -800 and
	        // velocityY = 200 passes and calls swypeRight, which opens the next tab.
	        if (Math.abs(diff) > SWIPE_MIN_DISTANCE  &&
	                Math.abs(velocityX) > Math.abs(velocityY)) {
	            if (velocityX > 0) {
	    			swypeLeft();
	            }
	            else
	            {
	            	swypeRight();
	            }
	            result = true;
	        }

			return result;
		}
	};

	public void swypeLeft() {

		Globals.tabHost.setCurrentTab(Globals.tabHost.getCurrentTab() - 1);

	}

	public void swypeRight() {
		Globals.tabHost.setCurrentTab(Globals.tabHost.getCurrentTab() + 1);
	}

	/**
	 * Loads the typeface from the asset path and applies it to the view found by resourceID.
	 */
	public void setFont(TextView title, String path, int resourceID) {

		TextView tv = (TextView) findViewById(resourceID);
		Typeface myTypeface = Typeface
				.createFromAsset(this.getAssets(), path);
		tv.setTypeface(myTypeface);
	}
}
