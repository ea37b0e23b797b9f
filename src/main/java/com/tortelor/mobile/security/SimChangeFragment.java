/*
 * Provides the SIM change detection screen on top of the contact list base class, with contacts
 * stored under sim_change_contacts. Without the SEND_SMS permission, refresh hides the contact
 * list and the add button and shows a row that requests the permission; once granted, it shows the
 * list and an add button. buildStatus returns flag 2 when the permission is missing or no contacts
 * are saved, and 1 with empty text otherwise.
 */
package com.tortelor.mobile.security;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.tortelor.mobile.security.views.MenuRow;

import java.util.ArrayList;
import java.util.List;

/**
 * SIM Change tab to manage contacts to be notified on SIM change alerts.
 */
public final class SimChangeFragment extends ContactListFragment
{
	private MenuRow permissionRow;
	
	public SimChangeFragment()
	{
		titleRes = R.string.anti_theft_sim_change_detection;
		startTitleRes = titleRes;
		infoRes = R.string.anti_theft_sim_change_detection_info;
		
		iconRes = R.drawable.ic_sim_card;
		contactFilter = "sim_change_contacts";
	}
	
	public static StatusIndicator buildStatus(Context context)
	{
		Integer flag = 1;
		List<String> statusLines = new ArrayList<>();
		
		// The permission is checked first, so without it the empty-contacts line is never added;
		// at most one line results.
		if( !PermissionsFragment.isPermissionGranted(context, Manifest.permission.SEND_SMS) )
		{
			statusLines.add(
				ResourceUtils.getLabelPair(context,
					R.string.anti_theft_sim_change_send_sms_permission,
					R.string.str_permission_required));
			flag = 2;
		}
		else if( SettingsStore.getInstance(context).getList("sim_change_contacts").isEmpty() )
		{
			statusLines.add(context.getString(R.string.status_anti_theft_sim_change_contacts));
			flag = 2;
		}
		
		return new StatusIndicator(flag, TextUtils.join("\n", statusLines).trim());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState)
	{
		rootView = FontHelper.inflateWithFonts(inflater, R.layout.fragment_sim_change, container, false);
		
		permissionRow = rootView.findViewById(R.id.sim_change_menu_item_permission);
		recyclerView = rootView.findViewById(R.id.sim_change_contacts_list);
		
		return rootView;
	}
	
	@Override
	public void clickHandle(View view)
	{
		super.clickHandle(view);
		
		switch (view.getId())
		{
			case R.id.sim_change_menu_item_permission:
				// Request code 2004 identifies this request in the permission result the host
				// receives.
				ActivityCompat.requestPermissions(host,
					new String[]{ Manifest.permission.SEND_SMS },
					2004);
				break;
		}
	}
	
	@Override
	public void refresh()
	{
		super.refresh();
		
		if( PermissionsFragment.isPermissionGranted(host, Manifest.permission.SEND_SMS) )
		{
			permissionRow.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			host.setFabImage(R.drawable.ic_add);
		}
		else
		{
			permissionRow.setVisibility(View.VISIBLE);
			permissionRow.setStatusFromFlag(false, 3);
			recyclerView.setVisibility(View.GONE);
			host.hideFab();
		}
	}
}
