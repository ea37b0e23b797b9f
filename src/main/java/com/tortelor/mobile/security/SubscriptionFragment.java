/*
 * Runs the subscription screen: a tabbed pager of plan pages, purchase buttons that go through the
 * Play in-app billing service, and a coupon dialog. The billing service is bound in onResume and
 * unbound in onPause. A purchase launches the buy intent with request code 3002, and
 * onActivityResult saves the returned product and token in settings. refresh sends these to
 * user/billing and, on success, deletes them and navigates back, so a saved purchase is resent on
 * each refresh until the server accepts it. Coupons go to user/coupon through the static
 * redeemCoupon, which takes any BaseActivity.
 */
package com.tortelor.mobile.security;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Subscription management screen with pricing plans and coupon redemption.
 * Shows a feature comparison table and handles Google Play billing.
 */
public final class SubscriptionFragment extends MenuFragment
{
	private ViewPager pager;
	private BillingService billingService;
	/**
	 * billingService is set when the connection comes up and cleared when it drops; startPurchase
	 * treats null as no service.
	 */
	private final ServiceConnection billingConnection = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			billingService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			billingService = BillingService.Stub.asInterface(service);
		}
	};
	/**
	 * The open coupon dialog or null; kept so onPause and the dialog buttons can dismiss it.
	 */
	private Dialog couponDialog = null;
	
	public SubscriptionFragment()
	{
		titleRes = R.string.subscription;
		startTitleRes = titleRes;
	}
	
	public static void redeemCoupon(BaseActivity activity, String coupon)
	{
		// Premium accounts get a message instead, and no request is sent.
		if (AuthManager.isPremium(activity))
		{
			activity.showMessageResDialog(R.string.coupon_already_premium);
			return;
		}
		
		String requestUrl = "user/coupon/" + coupon;
		ApiRequest request = new ApiRequest(activity, requestUrl);
		request.setSuccessCallback(() -> onCouponRedeemed(request, activity));
		request.send();
	}
	
	private static void onCouponRedeemed(ApiRequest request, BaseActivity activity)
	{
		if( !request.isSuccess() )
			return;
		
		// days defaults to 0 when absent; only a positive count shows the confirmation and
		// switches screen, but a refresh is requested either way.
		int days = request.getResponse().optInt("days", 0);
		
		if (days > 0)
		{
			activity.showMessageDialog(String.format(activity.getString(R.string.coupon_redeem_ok), days));
			activity.switchFragment((MenuFragment) null);
		}
		
		BaseActivity.requestRefresh(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState)
	{
		rootView = FontHelper.inflateWithFonts(inflater, R.layout.fragment_subscription, container, false);
		
		pager = rootView.findViewById(R.id.subscription_pager);
		TabLayout tab = rootView.findViewById(R.id.subscription_tab);
		// The true argument makes the tabs follow adapter changes, so they fill in once
		// onViewCreated sets the adapter.
		tab.setupWithViewPager(pager, true);
		
		return rootView;
	}
	
	@Override
	public void onViewCreated(Bundle savedState)
	{
		super.onViewCreated(savedState);
		
		pager.setAdapter(new SubscriptionPagerAdapter());
		ActivityTracker.getInstance().track(new SubscriptionScreenEvent());
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Bind action and package of the Play Store's in-app billing service; BIND_AUTO_CREATE
		// starts it if needed.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		host.bindService(intent, billingConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		// Unbinds only once the connection has come up.
		if (billingService != null)
			host.unbindService(billingConnection);
		
		BaseActivity.dismissDialog(couponDialog);
		couponDialog = null;
	}
	
	@Override
	public void clickHandle(View view)
	{
		super.clickHandle(view);
		
		switch (view.getId())
		{
			case R.id.subscription_btn_monthly:
				// These product ids are passed to getBuyIntent as the subscription SKU.
				startPurchase("mobile_security_m");
				break;
			case R.id.subscription_btn_yearly:
				startPurchase("mobile_security_y");
				break;
			case R.id.subscription_btn_redeem:
				showCouponDialog();
				break;
		}
	}
	
	@Override
	public void refresh()
	{
		super.refresh();
		
		String product = settings.getString("_billing_product");
		String token = settings.getString("_billing_token");
		
		// Nothing to verify unless onActivityResult saved both a product and a token.
		if( product.isEmpty() || token.isEmpty() )
			return;
		
		HashMap<String, String> data = new HashMap<>(3);
		data.put("package", host.getPackageName());
		data.put("product", product);
		data.put("token", token);
		
		ApiRequest request = new ApiRequest(host, "user/billing", data);
		request.setSuccessCallback(() -> onBillingSuccess());
		request.send();
	}
	
	private void onBillingSuccess()
	{
		ActivityTracker.getInstance().track(new PurchaseEvent());
		settings.remove("_billing_product");
		settings.remove("_billing_token");
		host.navigateBack();
	}
	
	private void startPurchase(String product)
	{
		if (billingService == null)
		{
			host.showMessageResDialog(R.string.subscription_service_error);
			return;
		}
		
		try
		{
			// Arguments: billing API version 3, this app's package, the product id, type "subs",
			// and the account email as the developer payload.
			Bundle data = billingService.getBuyIntent(
					3,
					host.getPackageName(),
					product,
					"subs",
					settings.getString("_email"));
			
			// Only RESPONSE_CODE 0 launches the flow; other codes, and any exception, end the
			// attempt with no message.
			if (data.getInt("RESPONSE_CODE") == 0)
			{
				PendingIntent purchaseIntent = data.getParcelable("BUY_INTENT");
				
				if (purchaseIntent != null)
					host.startIntentSenderForResult(purchaseIntent.getIntentSender(), 3002, new Intent(), 0, 0, 0);
			}
		}
		catch (Exception ignored)
		{ }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Ignores results for other requests, cancelled flows and intents without extras.
		if (resultCode != Activity.RESULT_OK || requestCode != 3002 || data.getExtras() == null)
			return;
		
		if (data.getIntExtra("RESPONSE_CODE", 0) != 0)
			return;
		
		// The purchase JSON carries productId and purchaseToken; saving them lets refresh send
		// them to the server, and they stay saved until that request succeeds.
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		
		if (purchaseData == null || purchaseData.isEmpty())
			return;
		
		try
		{
			JSONObject purchaseDetails = new JSONObject(purchaseData);
			settings.putString("_billing_product", purchaseDetails.optString("productId"));
			settings.putString("_billing_token", purchaseDetails.optString("purchaseToken"));
			ActivityTracker.getInstance().track(new PurchaseEvent());
		}
		catch (Exception ignored)
		{ }
	}
	
	@SuppressLint("InflateParams")
	private void showCouponDialog()
	{
		couponDialog = new Dialog(host);
		
		if(couponDialog.getWindow() != null)
			couponDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		
		couponDialog.setContentView(R.layout.dialog_coupon);
		// Dismissal by any route hides the keyboard.
		couponDialog.setOnDismissListener(di -> onCouponDismissed(di));
		couponDialog.findViewById(R.id.dialog_coupon_btn_cancel).setOnClickListener(view -> onCouponCancel(view));
		couponDialog.findViewById(R.id.dialog_coupon_btn_submit).setOnClickListener(view -> onCouponSubmit(view));
		couponDialog.show();
	}
	
	private void onCouponDismissed(DialogInterface di)
	{
		host.hideKeyboard();
	}
	
	private void onCouponCancel(View view)
	{
	    BaseActivity.dismissDialog(couponDialog);
	    couponDialog = null;
		host.hideKeyboard();
	}
	
	private void onCouponSubmit(View view)
	{
		TextInputEditText editText = couponDialog.findViewById(R.id.dialog_coupon_input_coupon);
		
		if (editText.getText() == null)
			return;
		
		String coupon = editText.getText().toString().trim();
		
		if (coupon.isEmpty())
			return;
		
		// Close dialog and process coupon
		BaseActivity.dismissDialog(couponDialog);
		couponDialog = null;
		redeemCoupon(host, coupon);
	}
	
	static class SubscriptionPagerAdapter extends PagerAdapter
	{
		/**
		 * One page per layout, in tab order; getCount returns this array's length.
		 */
		private final int[] layouts = new int[]{
				R.layout.inflater_subscription_table,
				R.layout.inflater_subscription_secure_wipe,
				R.layout.inflater_subscription_geofencing,
				R.layout.inflater_subscription_parental_control,
				R.layout.inflater_subscription_privacy_advisor,
				R.layout.inflater_subscription_security_advisor
		};
		
		private SubscriptionPagerAdapter()
		{ }
		
		private static void populateTable(TableLayout table)
		{
			for (MainMenuAdapter.MenuEntry item : MainMenuAdapter.getMenuItems())
			{
				// Basic entries are skipped. Every other entry adds its own row (premium-only if
				// isPremium), then one indented, premium-only row per extra title; for example, an
				// entry with two extra titles adds three rows.
				if (item.isBasic())
					continue;
				
				addTableRow(table, item.getTitleRes(), item.isPremium(), false);
				
				for (int featureRes : item.getExtraTitleIds())
					addTableRow(table, featureRes, true, true);
			}
		}
		
		private static void addTableRow(TableLayout table, int titleRes, boolean premiumOnly, boolean isIndented)
		{
			View row = FontHelper.inflateWithFonts(R.layout.inflater_subscription_table_row, table, false);
			TextView text = row.findViewById(R.id.subscription_table_text);
			text.setText(titleRes);
			
			if (isIndented)
				text.setPadding(
					text.getPaddingLeft() * 2,
					text.getPaddingTop(),
					text.getPaddingRight() * 2,
					text.getPaddingBottom());
			
			if (premiumOnly)
				row.findViewById(R.id.subscription_table_free).setVisibility(View.INVISIBLE);
			
			table.addView(row);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			View rootView = FontHelper.inflateWithFonts(layouts[position], container, false);
			
			// Only a page whose layout contains subscription_table gets rows filled in.
			if (rootView.findViewById(R.id.subscription_table) != null)
				populateTable(rootView.findViewById(R.id.subscription_table));
			
			container.addView(rootView, 0);
			
			return rootView;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}
		
		@Override
		public int getCount()
		{
			return layouts.length;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}
	}
}
