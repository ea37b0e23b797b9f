/*
 * Builds the account settings screen: it shows the account email, join date and subscription
 * state, and lets the user save a device name and, optionally, a new password. A save click
 * validates the current password, and validates the new and confirm fields only when either is
 * non-empty. It then posts the name, password and new password to user/settings. On success the
 * password fields are cleared, the name is stored locally and a refresh is requested. refresh
 * reloads every shown value from settings and AuthManager, while buildStatus gives a summary flag
 * and lines.
 */
package com.tortelor.mobile.security;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortelor.mobile.security.views.MenuRow;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Settings page with account info and device profile editing.
 * Allows changing the device name and password.
 */
public final class SettingsFragment extends MenuFragment
{
	private MenuRow accountRow;
	private MenuRow subscriptionRow;
	private TextInputLayout nameInput;
	private TextInputLayout passwordInput;
	private TextInputLayout newPasswordInput;
	private TextInputLayout confirmPasswordInput;
	
	public SettingsFragment()
	{
		titleRes = R.string.menu_settings;
		startTitleRes = titleRes;
		iconRes = R.drawable.ic_main_menu_settings;
	}
	
	public static StatusIndicator buildStatus(Context context)
	{
		boolean premium = AuthManager.isPremium(context);
		// 1 for premium accounts, 3 otherwise.
		Integer flag = premium
			? 1
			: 3;
		List<String> statusLines = new ArrayList<>();
		
		// Lines are the stored email, then the subscription label; if the email is empty, the join
		// gives "\nlabel" and trim drops the leading newline.
		statusLines.add(SettingsStore.getInstance(context).getString("_email"));
		statusLines.add(AuthManager.getSubscriptionLabel(context));
		
		return new StatusIndicator(flag, TextUtils.join("\n", statusLines).trim());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState)
	{
		rootView = FontHelper.inflateWithFonts(inflater, R.layout.fragment_settings, container, false);
		
		accountRow = rootView.findViewById(R.id.settings_menu_item_account);
		subscriptionRow = rootView.findViewById(R.id.settings_menu_item_subscription);
		nameInput = rootView.findViewById(R.id.settings_input_name);
		passwordInput = rootView.findViewById(R.id.settings_input_password);
		newPasswordInput = rootView.findViewById(R.id.settings_input_password_n);
		confirmPasswordInput = rootView.findViewById(R.id.settings_input_password_c);
		
		return rootView;
	}
	
	@Override
	public void onViewCreated(Bundle savedState)
	{
		super.onViewCreated(savedState);
		// Lets the keyboard action on the last password field trigger a save.
		confirmPasswordInput.getEditText().setOnEditorActionListener((view, actionId, event) -> {
			return onEditorAction(view, actionId, event);
		});
	}
	
	private boolean onEditorAction(TextView view, int actionId, KeyEvent event)
	{
		// Only execute on hardware keyboard "down" event
		if (event != null && (event.getAction() != KeyEvent.ACTION_DOWN))
			return false;
		
		// Returns true when the save button had a click listener that ran, which reports the
		// editor action as handled.
		return rootView.findViewById(R.id.settings_btn_save_changes).performClick();
	}
	
	@Override
	public void clickHandle(View view)
	{
		super.clickHandle(view);
		
		switch (view.getId())
		{
			case R.id.settings_btn_save_changes:
				// The current password is checked first; if it fails, nothing else is read or
				// sent.
				if( !InputValidator.validate(host, passwordInput) )
					return;
				
				// Use entered device name or generate automatically
				String deviceName = nameInput.getEditText().getText().toString();
				deviceName = deviceName.isEmpty()
					? AuthManager.getDeviceName()
					: nameInput.getEditText().getText().toString();
				
				// Current password (required for submit)
				String password = passwordInput.getEditText().getText().toString();
				
				// New password fields (optional)
				String newPassword = newPasswordInput.getEditText().getText().toString();
				String confirmPassword = confirmPasswordInput.getEditText().getText().toString();
				
				// Validate new password fields when changing password
				if (!newPassword.isEmpty() || !confirmPassword.isEmpty())
				{
					if( !InputValidator.validate(host, newPasswordInput) )
						return;
					if( !InputValidator.validate(host, confirmPasswordInput) )
						return;
					
					// Each field passed validation on its own; here they are compared, and a
					// mismatch error goes on the confirm field.
					if (!newPassword.equals(confirmPassword))
					{
						confirmPasswordInput.setError(getString(R.string.new_password_passwords_mismatch));
						return;
					}
				}
				
				// newPassword may be empty here, meaning no password change; it is still sent, as
				// an empty value.
				submitChanges(deviceName, password, newPassword);
				break;
			case R.id.settings_menu_item_subscription:
				host.switchFragment(new SubscriptionFragment());
				break;
		}
	}
	
	private void submitChanges(String name, String password, String newPassword)
	{
		HashMap<String, String> data = new HashMap<>(4);
		data.put("name", name);
		data.put("password", password);
		data.put("new_password", newPassword);
		
		ApiRequest request = new ApiRequest(host, "user/settings", data);
		// The callback captures request and name, so onSaveResult can check the outcome and store
		// the name that was submitted.
		request.setSuccessCallback(() -> onSaveResult(request, name));
		request.send();
	}
	
	private void onSaveResult(ApiRequest request, String name)
	{
		// On failure the fields keep their text so the user can retry.
		if( !request.isSuccess() )
			return;
		
		// Clear password fields if change was successful
		passwordInput.getEditText().setText("");
		newPasswordInput.getEditText().setText("");
		confirmPasswordInput.getEditText().setText("");
		settings.putString("device_name", name);
		
		// The refresh re-reads settings, so the name field then shows the stored device_name.
		BaseActivity.requestRefresh(host);
	}
	
	@Override
	public void refresh()
	{
		super.refresh();
		
		String memberSince = ResourceUtils.getLabelWithValue(host, R.string.settings_member_since,
			DateFormatter.formatDateTime(settings.getLong("_account_join")));
		
		accountRow.setTitle(settings.getString("_email"));
		accountRow.setInfo(memberSince);
		// The account row gets status -1, while the subscription row below gets 1 or 3, matching
		// buildStatus's flags.
		accountRow.setStatus(-1);
		
		subscriptionRow.setTitle(AuthManager.getSubscriptionLabel(host));
		
		if (AuthManager.isPremium(host))
		{
			subscriptionRow.setStatus(1);
			// Premium accounts show the expiry date stored under __ae; other accounts show the
			// expiration label paired with the "never" string.
			subscriptionRow.setInfo(ResourceUtils.getLabelWithValue(host,
				R.string.subscription_expiration,
				DateFormatter.formatDateTime(settings.getLong("__ae"))));
		}
		else
		{
			subscriptionRow.setStatus(3);
			subscriptionRow.setInfo(ResourceUtils.getLabelPair(host,
				R.string.subscription_expiration,
				R.string.str_never));
		}
		
		String deviceName = settings.getString("device_name");
		// An empty stored name falls back to the generated device name, the same default the save
		// path uses.
		deviceName = deviceName.isEmpty()
			? AuthManager.getDeviceName()
			: deviceName;
		nameInput.getEditText().setText(deviceName);
	}
}
