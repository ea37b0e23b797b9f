/*
 * Builds the security advisor screen, which lists four device settings (unknown sources, USB
 * debugging, NFC and Bluetooth), each with a status, and opens the matching system settings page
 * on tap. buildStatus and refresh read the same IntentUtils status checks. buildStatus counts the
 * checks that return 3 into a one-line summary, while refresh passes each raw value to its row.
 * onCreateView must run before refresh, since refresh uses the rows it looks up.
 */
package com.tortelor.mobile.security;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortelor.mobile.security.views.MenuRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Security advisor panel with device security recommendations.
 */
public final class SecurityAdvisorFragment extends MenuFragment
{
	private MenuRow unknownSourcesRow;
	private MenuRow usbDebuggingRow;
	private MenuRow nfcRow;
	private MenuRow bluetoothRow;
	
	public SecurityAdvisorFragment()
	{
		titleRes = R.string.menu_security_advisor;
		startTitleRes = titleRes;
		infoRes = R.string.security_advisor_info;
		iconRes = R.drawable.ic_main_menu_security_advisor;
	}
	
	public static StatusIndicator buildStatus(Context context)
	{
		// Number of the four checks that return 3, so it ranges from 0 to 4.
		Integer insecureCount = 0;
		
		if (IntentUtils.getUnknownSourcesStatus(context) == 3)
			++insecureCount;
		if (IntentUtils.getUsbDebuggingStatus(context) == 3)
			++insecureCount;
		if (IntentUtils.getNfcStatus(context) == 3)
			++insecureCount;
		if (IntentUtils.getBluetoothStatus() == 3)
			++insecureCount;
		
		Resources res = context.getResources();
		List<String> statusLines = new ArrayList<>();
		
		// Flag 1 only when no check returned 3, otherwise 3; for example, with two checks at 3 the
		// flag is 3 and the text uses the plural form for 2.
		Integer flag = (insecureCount == 0)
			? 1
			: 3;
		
		// insecureCount is passed twice: once to pick the plural form and once as the number shown in the
		// text.
		statusLines.add(res.getQuantityString(R.plurals.status_security_advisor_plural_settings, insecureCount, insecureCount));
		
		return new StatusIndicator(flag, TextUtils.join("\n", statusLines).trim());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState)
	{
		rootView = FontHelper.inflateWithFonts(inflater, R.layout.fragment_security_advisor, container, false);
		
		unknownSourcesRow = rootView.findViewById(R.id.security_advisor_menu_item_unknown_sources);
		usbDebuggingRow = rootView.findViewById(R.id.security_advisor_menu_item_usb_debugging);
		nfcRow = rootView.findViewById(R.id.security_advisor_menu_item_nfc);
		bluetoothRow = rootView.findViewById(R.id.security_advisor_menu_item_bluetooth);
		
		return rootView;
	}
	
	@Override
    public void clickHandle(View view)
	{
		super.clickHandle(view);
		
		switch (view.getId())
		{
			case R.id.security_advisor_menu_item_unknown_sources:
				startActivity(IntentUtils.createIntent(Settings.ACTION_SECURITY_SETTINGS));
				break;
			case R.id.security_advisor_menu_item_usb_debugging:
				// If starting the developer options screen throws (for example, no activity
				// handles it), the general application settings screen opens instead.
				try
				{ startActivity(IntentUtils.createIntent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)); }
				catch (Exception e)
				{ startActivity(IntentUtils.createIntent(Settings.ACTION_APPLICATION_SETTINGS)); }
				break;
			case R.id.security_advisor_menu_item_nfc:
				// Same fallback as above: any exception opens the top-level settings screen; the
				// Bluetooth case below works the same way.
				try
				{ startActivity(IntentUtils.createIntent(Settings.ACTION_WIRELESS_SETTINGS)); }
				catch (Exception e)
				{ startActivity(IntentUtils.createIntent(Settings.ACTION_SETTINGS)); }
				break;
            case R.id.security_advisor_menu_item_bluetooth:
				try
				{ startActivity(IntentUtils.createIntent(Settings.ACTION_BLUETOOTH_SETTINGS)); }
				catch (Exception e)
				{ startActivity(IntentUtils.createIntent(Settings.ACTION_SETTINGS)); }
                break;
		}
	}
    
	@Override
	public void refresh()
	{
		super.refresh();
		
		// Rows get the raw IntentUtils values, the same values buildStatus compares against 3.
		unknownSourcesRow.setStatus(IntentUtils.getUnknownSourcesStatus(host));
		usbDebuggingRow.setStatus(IntentUtils.getUsbDebuggingStatus(host));
		nfcRow.setStatus(IntentUtils.getNfcStatus(host));
		bluetoothRow.setStatus(IntentUtils.getBluetoothStatus());
	}
}
