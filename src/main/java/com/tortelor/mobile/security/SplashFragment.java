/*
 * Shows the splash layout and, on each refresh, moves to the default screen once at least 700 ms
 * have passed since the view was created and AppInfo reports it is not busy.
 */
package com.tortelor.mobile.security;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Splash screen shown while the app starts.
 */
public final class SplashFragment extends MenuFragment
{
	private long startTime;
	
	public SplashFragment()
	{
		fabEnabled = false;
		showMenu = false;
		
		startTitleRes = R.string.app_name_full;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState)
	{
		rootView = FontHelper.inflateWithFonts(inflater, R.layout.fragment_splash, container, false);
		startTime = SystemClock.elapsedRealtime();
		
		return rootView;
	}
	
	@Override
	public void refresh()
	{
		super.refresh();
		
		// Keep the splash visible for at least 700 ms
		if (SystemClock.elapsedRealtime() < (startTime + 700))
		{
			// Too early: request another refresh so the check runs again, repeating until the time
			// has passed.
			BaseActivity.requestRefresh(host);
			return;
		}
		
		if( !AppInfo.isBusy() )
			host.showDefaultScreen();
	}
}
