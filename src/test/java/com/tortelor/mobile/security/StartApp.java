package com.tortelor.mobile.security;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.tortelor.backend.BackendServer;
import com.tortelor.mobile.security.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README): launches activities.MainActivity in Robolectric, the app's host here,
 * with the backend stand-in on 127.0.0.1 and the billing stand-in bound for the store's intent;
 * prints the texts of each screen shown and saves its screenshot. -Dstart.args= takes a menu name
 * (antivirus, app_lock, ...) or a link (mobilesecurity://reset/CODE) to open.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        File out = new File(System.getProperty("buildDir", "target"));
        BackendServer server = BackendServer.start(new File(out, "backend-data"));
        Application app = RuntimeEnvironment.getApplication();
        SettingsStore.getInstance(app).putString("api_base_url", server.getUrl());
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()),
                Robolectric.setupService(InAppBillingService.class).onBind(bind));

        Activity activity = Robolectric.buildActivity(MainActivity.class, launchIntent(app)).setup().get();
        show(activity, new File(out, "start-1.png"));
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100); // the launch's protection check runs on its own thread
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        }
        show(activity, new File(out, "start-2.png"));
        server.stop();
    }

    private static Intent launchIntent(Application app) {
        String arg = System.getProperty("start.args", "").trim();
        if (arg.contains("://")) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(arg));
        }
        if (!arg.isEmpty()) {
            return MainActivity.createIntent(app, app.getResources().getIdentifier("id_menu_" + arg, "id", app.getPackageName()));
        }
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static void show(Activity activity, File png) throws Exception {
        ShadowLooper.idleMainLooper();
        Object screen = ((BaseActivity) activity).currentFragment;
        System.out.println("== Screen: " + (screen == null ? "MainMenuFragment" : screen.getClass().getSimpleName()));
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
