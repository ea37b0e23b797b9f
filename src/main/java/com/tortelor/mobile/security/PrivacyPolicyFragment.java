/*
 * Shows the privacy policy and records when the user accepts it. Ticking the check box stores the
 * current time, locks the box and shows the continue button. The continue button saves that time
 * in settings and opens the default screen. onResume clears this state each time the screen
 * returns, so acceptance has to be given again after leaving.
 */
package com.tortelor.mobile.security;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.core.widget.NestedScrollView;

/**
 * Displays the privacy policy and requires acceptance before proceeding.
 */
public final class PrivacyPolicyFragment extends MenuFragment
{
	private CheckBox checkBox;
	private Button continueButton;
	/**
	 * Acceptance time in epoch milliseconds; 0 means not accepted yet, which the continue handler
	 * tests with acceptedAt > 0.
	 */
	private Long acceptedAt = 0L;
	
	public PrivacyPolicyFragment()
	{
		titleRes = R.string.privacy_policy_title;
		startTitleRes = titleRes;
		fabEnabled = false;
		showMenu = false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState)
	{
		rootView = FontHelper.inflateWithFonts(inflater, R.layout.fragment_privacy_policy, container, false);
		
		checkBox = rootView.findViewById(R.id.privacy_policy_checkbox);
		continueButton = rootView.findViewById(R.id.privacy_policy_btn_continue);
		
		return rootView;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		acceptedAt = 0L;
		checkBox.setChecked(false);
		checkBox.setEnabled(true);
		checkBox.setText(R.string.privacy_policy_checkbox);
		continueButton.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void clickHandle(View view)
	{
		super.clickHandle(view);
		
		switch (view.getId())
		{
			case R.id.privacy_policy_checkbox:
				// A click that leaves the box unchecked changes nothing.
				if (!checkBox.isChecked())
					return;
				
				acceptedAt = System.currentTimeMillis();
				
				String text = String.format(getString(R.string.privacy_policy_accepted),
					DateFormatter.formatDateTime(acceptedAt));
				
				checkBox.setText(text);
				checkBox.setEnabled(false);
				continueButton.setVisibility(View.VISIBLE);
				NestedScrollView scrollView = (NestedScrollView) rootView;
				// Posted so the scroll runs after the newly shown button is laid out; the cast
				// throws ClassCastException if the layout root is not a NestedScrollView.
				scrollView.post(() -> scrollDown(scrollView));
				break;
			case R.id.privacy_policy_btn_continue:
				if (acceptedAt > 0)
				{
					settings.putLong("privacy_policy_accepted", acceptedAt);
					host.showDefaultScreen();
				}
				else
				{
					continueButton.setVisibility(View.INVISIBLE);
				}
				break;
		}
	}
	
	private static void scrollDown(NestedScrollView scrollView)
    {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
