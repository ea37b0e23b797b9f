package com.tortelor.mobile.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.google.android.gms.dynamite.DynamiteModule;
import com.google.android.gms.iid.MessengerCompat;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.material.tabs.TabLayout;
import com.tortelor.backend.BackendServer;
import com.tortelor.mobile.security.activities.MainActivity;
import com.tortelor.mobile.security.services.AntivirusService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Binder interfaces, subscription, coupon and rating dialog. */
@RunWith(RobolectricTestRunner.class)
public class BinderAndSubscriptionTest {
    @Rule public FreshProcess fresh = new FreshProcess();
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private BackendServer server;
    private Application app;
    private SettingsStore settings;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(folder.getRoot());
        app = RuntimeEnvironment.getApplication();
        settings = SettingsStore.getInstance(app);
        settings.putString("api_base_url", server.getUrl());
        settings.putLong("privacy_policy_accepted", 1);
        settings.putBoolean("_permissions", true);
    }

    @After
    public void tearDown() { server.stop(); }

    /** Registers the billing stand-in for the store's bind intent. */
    private void registerBilling() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()),
                Robolectric.setupService(InAppBillingService.class).onBind(bind));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static ActivityController<MainActivity> start(Intent intent) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return c;
    }

    private static MainActivity subscription(ActivityController<MainActivity> c) {
        c.get().switchFragment(new SubscriptionFragment());
        idle();
        return c.get();
    }

    private static void click(View view) {
        idle();
        view.performClick();
        idle();
    }

    private static String lastMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }

    @Test
    public void screenShowsTableAndPagesAndBindsBillingWhileShown() {
        registerBilling();
        ActivityController<MainActivity> c = start(null);
        MainActivity a = subscription(c);
        assertEquals(6, ((TabLayout) a.findViewById(R.id.subscription_tab)).getTabCount());
        TableLayout table = a.findViewById(R.id.subscription_table);
        assertEquals(10, table.getChildCount()); // header, 8 non-basic items, 1 extra
        int indent = table.getChildAt(2).findViewById(R.id.subscription_table_text).getPaddingLeft(); // secure wipe
        assertEquals(2 * table.getChildAt(1).findViewById(R.id.subscription_table_text).getPaddingLeft(), indent);
        for (int i = 1; i < 10; i++) { // premium-only: the extra and the last four items
            assertEquals(i == 2 || i > 5, table.getChildAt(i).findViewById(R.id.subscription_table_free).getVisibility() == View.INVISIBLE);
        }
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        c.pause();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void purchaseStaysUnpaidAndARefusedResultIsKept() throws Exception {
        ActivityController<MainActivity> c = start(null);
        MainActivity a = subscription(c);
        click(a.findViewById(R.id.subscription_btn_monthly));
        assertEquals(app.getString(R.string.subscription_service_error), lastMessage());

        registerBilling();
        click(subscription(c).findViewById(R.id.subscription_btn_yearly));
        shadowOf(a).getLastIntentSenderRequest().send();
        assertEquals("mobile_security_y", shadowOf(app).getNextStartedActivity().getStringExtra("productId"));

        // a purchase result handed in by the test is stored and sent; the refusal keeps it
        a.onActivityResult(3002, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA",
                "{\"productId\":\"mobile_security_y\",\"purchaseToken\":\"t1\"}"));
        BaseActivity.requestRefresh(a);
        waitFor(() -> "The purchase could not be verified.".equals(lastMessage()));
        assertEquals("t1", settings.getString("_billing_token"));
        assertFalse(AuthManager.isPremium(a));
    }

    @Test
    public void couponIsRefusedAndAPremiumUserIsToldSo() throws Exception {
        MainActivity a = subscription(start(null));
        click(a.findViewById(R.id.subscription_btn_redeem));
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.dialog_coupon_btn_submit));
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.dialog_coupon_input_coupon)).setText(" SPRING ");
        click(dialog.findViewById(R.id.dialog_coupon_btn_submit));
        assertFalse(dialog.isShowing());
        waitFor(() -> "This coupon is not valid.".equals(lastMessage()));
        assertFalse(AuthManager.isPremium(a));

        settings.putLong("__ae", System.currentTimeMillis() + 60000L); // the test's own grant
        server.stop(); // a request would show the no-connection message
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("mobilesecurity://coupon/SPRING")));
        Thread.sleep(300);
        idle();
        assertEquals(app.getString(R.string.coupon_already_premium), lastMessage());
    }

    /** Starts the app a (sessions + 1)th time, a week and a minute after the first run or not. */
    private RatingDialog rating(int sessions, boolean weekOld) {
        settings.putInt("_rating_session", sessions);
        settings.putLong("_first_run", System.currentTimeMillis() - 7 * 24 * 3600 * 1000L + (weekOld ? -60000 : 60000));
        ShadowDialog.reset();
        start(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof RatingDialog && dialog.isShowing() ? (RatingDialog) dialog : null;
    }

    @Test
    public void ratingDialogShowsOnTheTenthStartAfterAWeek() {
        RatingDialog dialog = rating(9, true);
        ((RatingBar) dialog.findViewById(R.id.dialog_rating_rating_bar)).setRating(5);
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), shadowOf(app).getNextStartedActivity().getData());
        assertFalse(dialog.isShowing());
        assertTrue(settings.getBoolean("_rating_never"));

        settings.putBoolean("_rating_never", false);
        dialog = rating(9, true);
        ((RatingBar) dialog.findViewById(R.id.dialog_rating_rating_bar)).setRating(3);
        dialog.findViewById(R.id.dialog_rating_btn_feedback_submit).performClick();
        assertTrue(dialog.isShowing()); // empty feedback
        ((TextView) dialog.findViewById(R.id.dialog_rating_input_feedback)).setText("dark mode");
        dialog.findViewById(R.id.dialog_rating_btn_feedback_submit).performClick();
        assertFalse(dialog.isShowing());

        for (int button : new int[] {R.id.dialog_rating_btn_later, R.id.dialog_rating_btn_never}) {
            settings.putBoolean("_rating_never", false);
            dialog = rating(9, true);
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(button == R.id.dialog_rating_btn_never, settings.getBoolean("_rating_never"));
        }
    }

    @Test
    public void ratingDialogRules() throws Exception {
        settings.putBoolean("_rating_never", true);
        assertNull(rating(9, true));
        settings.putBoolean("_rating_never", false);
        assertNull(rating(8, true)); // ninth start
        assertNull(rating(9, false));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(rating(9, true));
        shadowOf(cm).setActiveNetworkInfo(online);
        Field running = AntivirusService.class.getDeclaredField("running"); // a scan runs
        running.setAccessible(true);
        running.set(null, true);
        assertNull(rating(9, true));
        running.set(null, false);
        assertTrue(rating(9, true) != null && settings.getInt("_rating_session") == 0);
    }

    static final String GMS = "com.google.android.gms.";
    static final List<Object> seen = new ArrayList<>();

    public static class RecordingHandler implements TagEventHandler {
        public void handle(Map<String, Object> map) { seen.add(map); }
    }

    public static class PrefixingEvaluator implements TagValueEvaluator {
        public String evaluate(Map<String, Object> map) { return "v" + map.get("k"); }
    }

    int select(DynamiteModule.d selector, int local, int remote) {
        return selector.a(app, "m", new DynamiteVersionSource() {
            public int getLocalVersion(Context c, String m) { return local; }
            public int getRemoteVersion(Context c, String m, boolean fresh) { return remote; }
        }).selection;
    }

    @Test
    public void selectorsFollowTheirTieAndZeroRules() {
        int[][] cases = {{0, 0}, {3, 5}, {5, 3}, {4, 4}, {0, 2}, {2, 0}};
        Object[][] expected = {
                {new ComparingSelector(), 0, 1, -1, -1, 1, -1},
                {new FallbackSelector(), 0, 1, -1, -1, 1, -1},
                {new RemoteComparingSelector(), 0, 1, -1, 1, 1, -1},
                {new RemoteFallbackSelector(), 0, 1, -1, 1, 1, -1},
                {new LocalFirstSelector(), 0, -1, -1, -1, 1, -1},
                {new RemoteFirstSelector(), 0, 1, 1, 1, 1, -1}};
        for (Object[] row : expected) {
            for (int i = 0; i < cases.length; i++) {
                assertEquals(row[0] + "" + i, row[i + 1], select((DynamiteModule.d) row[0], cases[i][0], cases[i][1]));
            }
        }
        LoadResult none = new ComparingSelector().a(app, "maps", new LocalDynamiteLoader());
        assertEquals(0, none.localVersion + none.remoteVersion + none.selection);
    }

    static Object unwrap(android.os.IBinder binder) {
        return WrappedObject.unwrap(ObjectWrapper.Stub.asInterface(binder));
    }

    /** A loader: answers a version (code 3) or wraps the arguments it got (code 2). */
    static class Loader extends Binder {
        private final String descriptor;

        Loader(String descriptor) { this.descriptor = descriptor; }

        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface(descriptor);
            Object context = unwrap(data.readStrongBinder());
            String name = data.readString();
            int arg = data.readInt();
            if (name.equals("fail")) {
                reply.writeException(new IllegalStateException("none"));
                return true;
            }
            reply.writeNoException();
            if (code == 3) {
                reply.writeInt(arg == 1 && context == seen ? 7 : -7);
            } else {
                Object extra = descriptor.endsWith("V2") ? unwrap(data.readStrongBinder()) : "";
                reply.writeStrongBinder(WrappedObject.wrap(name + arg + extra).asBinder());
            }
            return true;
        }
    }

    static class Holder extends Binder { // remote wrappers: one private field, then two
        private final String value = "held";
    }

    static class TwoFields extends Binder {
        private final String a = "a", b = "b";
    }

    @Test
    public void loaderCallsAndObjectWrappers() throws Exception {
        DynamiteLoaderProxy loader = new DynamiteLoaderProxy(new Loader(GMS + "dynamite.IDynamiteLoader"));
        assertEquals(7, loader.getModuleVersion(WrappedObject.wrap(seen), "m", true));
        assertEquals("m4", WrappedObject.unwrap(loader.loadModule(WrappedObject.wrap(seen), "m", 4)));
        assertEquals("m4x", WrappedObject.unwrap(new DynamiteLoaderV2Proxy(new Loader(GMS + "dynamite.IDynamiteLoaderV2"))
                .loadModuleV2(WrappedObject.wrap(seen), "m", 4, WrappedObject.wrap("x"))));
        assertEquals("held", unwrap(new Holder()));
        try {
            unwrap(new TwoFields());
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            loader.getModuleVersion(WrappedObject.wrap(seen), "fail", false);
            fail();
        } catch (IllegalStateException expected) { // the exception written in the reply
            assertEquals("none", expected.getMessage());
        }
    }

    static Parcel call(Binder binder, int code, String token, String arg) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(token);
        data.writeString(arg);
        binder.transact(code, data, reply, 0);
        return reply;
    }

    @Test
    public void customEvaluatorRunsTheCallersClasses() throws Exception {
        CustomEvaluatorBridge bridge = new CustomEvaluatorBridge();
        CustomEvaluatorProxyClient client = new CustomEvaluatorProxyClient(bridge);
        Map tags = Map.of("k", 1);
        seen.clear();
        client.fireEvent(RecordingHandler.class.getName(), tags);
        assertEquals(List.of(tags), seen);
        assertEquals("v1", client.evaluate(PrefixingEvaluator.class.getName(), tags));
        assertNull(client.evaluate("com.example.Missing", tags));
        try { // a call with another interface's token is refused
            call(bridge, 1, GMS + "tagmanager.IMeasurementProxy", RecordingHandler.class.getName()).readException();
            fail();
        } catch (SecurityException expected) {
        }
    }

    static class Listener extends MeasurementEventListenerStub {
        public void onEvent(String origin, String name, Bundle params, long time) { seen.add("event " + origin + name + params.getString("p") + time); }
    }

    static class Interceptor extends MeasurementInterceptorStub {
        public void intercept(String origin, String name, Bundle params, long time) { seen.add("intercepted " + origin + name + params.getString("p") + time); }
    }

    @Test
    public void measurementBridgeDeliversEventsAndProperties() throws Exception {
        AppMeasurement measurement = new AppMeasurement();
        AppMeasurementBridge bridge = new AppMeasurementBridge(measurement);
        Bundle params = new Bundle();
        params.putString("p", "q");
        seen.clear();
        bridge.registerEventListener(new MeasurementEventListenerClient(new Listener()));
        bridge.setEventInterceptor(new MeasurementInterceptorClient(new Interceptor()));
        bridge.logEventInternal("app", "open", params, 5L);
        measurement.logEventInternal("app", "buy", params, 6L);
        assertEquals(List.of("event appopenq5", "intercepted appbuyq6"), seen);

        measurement.setUserPropertyInternal("app", "plan", "free");
        Parcel reply = call(bridge, 1, GMS + "tagmanager.IMeasurementProxy", null);
        reply.readException();
        assertEquals("free", ParcelWriter.readMap(reply).get("plan"));
    }

    @Test
    public void messengerSendsOneWayAndCompatIsRebuilt() throws Exception {
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) { seen.add(msg.what); }
        };
        Binder messenger = new Binder() { // the remote side hands each message to its handler
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface(GMS + "iid.IMessengerCompat");
                seen.add(flags == FLAG_ONEWAY);
                return handler.sendMessage(ParcelWriter.readParcelable(data, Message.CREATOR));
            }
        };
        seen.clear();
        new MessengerProxy(messenger).send(Message.obtain(null, 42));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true, 42), seen);

        Parcel parcel = Parcel.obtain();
        parcel.writeStrongBinder(messenger);
        parcel.writeStrongBinder(null);
        parcel.setDataPosition(0);
        MessengerCompatCreator creator = new MessengerCompatCreator();
        assertTrue(creator.createFromParcel(parcel) instanceof MessengerCompat);
        assertNull(creator.createFromParcel(parcel));
    }
}
