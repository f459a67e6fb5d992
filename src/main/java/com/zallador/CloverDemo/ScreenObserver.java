/*
 * Registers a receiver for screen-on and screen-off broadcasts and passes each one to the listener
 * given to requestScreenStateUpdate. Calls must come in pairs: requestScreenStateUpdate registers
 * the receiver, and stopScreenStateUpdate unregisters that same receiver on the same context.
 */
package com.zallador.CloverDemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Hears the screen go on and off and tells the listener.
 */
public class ScreenObserver {

	private final Context mContext;
	private ScreenStateListener mListener;

	private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				mListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				mListener.onScreenOff();
			}
		}
	};

	public ScreenObserver(Context context) {
		mContext = context;
	}

	public void requestScreenStateUpdate(ScreenStateListener listener) {
		// The listener is set before registerReceiver, so the first broadcast already finds it.
		mListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// These two actions are delivered only to receivers registered in code, not in the
		// manifest.
		mContext.registerReceiver(mScreenReceiver, filter);
	}

	public void stopScreenStateUpdate() {
		// Android throws IllegalArgumentException if the receiver isn't registered, so call this
		// once for each requestScreenStateUpdate.
		mContext.unregisterReceiver(mScreenReceiver);
	}

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();
	}
}
