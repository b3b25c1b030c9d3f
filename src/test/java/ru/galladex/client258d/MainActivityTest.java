/*
 * Drives the two Cordova plugins through the real plugin manager of a freshly set-up MainActivity
 * under Robolectric. Each test checks both the boolean that execute returns and the PluginResult
 * the plugin sends back. JUnit makes a new test instance per test, so every test gets its own
 * activity and web view from the field initializers. The execute helper stores the latest answer
 * in a shared field that assertAnswer reads, so each assertion must follow the call it checks.
 * Robolectric shadows record started intents and the last loaded URL.
 */
package ru.galladex.client258d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import su.nordenex.calltaxi.NotificationManagerPlugin;
import su.nordenex.calltaxi.WebViewManagerPlugin;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * An OK result built with no payload; its message is what a plugin sends when it answers
     * success without data, as focusSearch does when it finds nothing.
     */
    private static final String NO_PAYLOAD = new PluginResult(PluginResult.Status.OK).getMessage();

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    /**
     * Fetched by view id 100; being a WebView underneath, it lets shadowOf report the last URL
     * loaded.
     */
    private final SystemWebView webView = activity.findViewById(100);
    /**
     * Each callback overwrites this, so it holds only the most recent answer, and it keeps the
     * older one if a call sends nothing.
     */
    private PluginResult result;

    /** Runs the action on the plugin as Cordova created it and keeps its answer. */
    private boolean execute(String service, String action, Object... args) throws Exception {
        // Varargs become a JSON array, so passing "orders" gives ["orders"] and passing nothing
        // gives an empty array; the returned boolean is the plugin's own, and the callback keeps
        // the result instead of sending it to the page.
        return webView.getCordovaWebView().getPluginManager().getPlugin(service).execute(action, new JSONArray(args),
                new CallbackContext("1", webView.getCordovaWebView()) {
                    @Override
                    public void sendPluginResult(PluginResult pluginResult) {
                        result = pluginResult;
                    }
                });
    }

    /**
     * getStatus returns an int, hence the ordinal comparison; string answers come back
     * JSON-quoted, which is why callers pass JSONObject.quote.
     */
    private void assertAnswer(PluginResult.Status status, String message) {
        assertEquals(status.ordinal(), result.getStatus());
        assertEquals(message, result.getMessage());
    }

    @Test
    public void startLoadsLaunchPageAndRegistersBothPlugins() throws Exception {
        assertEquals("file:///android_asset/www/index.html", shadowOf((WebView) webView).getLastLoadedUrl());
        // read returns only the first byte, so this shows the asset opens and does not start with
        // a zero byte.
        assertTrue(activity.getAssets().open("www/index.html").read() > 0);
        PluginManager plugins = webView.getCordovaWebView().getPluginManager();
        // Service names map to these plugin classes; a missing plugin would also fail the
        // instanceof check.
        assertTrue(plugins.getPlugin("NotificationManager") instanceof NotificationManagerPlugin);
        assertTrue(plugins.getPlugin("WebViewManager") instanceof WebViewManagerPlugin);

        // The installed package must match the build's application id and version.
        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        assertEquals(BuildConfig.APPLICATION_ID, info.packageName);
        assertEquals(BuildConfig.VERSION_NAME, info.versionName);
        assertEquals(BuildConfig.VERSION_CODE, info.getLongVersionCode());
    }

    @Test
    public void getNotificationChannelReadsTheChannel() throws Exception {
        NotificationChannel channel = new NotificationChannel("orders", "Orders", NotificationManager.IMPORTANCE_HIGH);
        channel.setGroup("rides");
        channel.setDescription("Order status");
        channel.setLightColor(0xff00ff00);
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        // The channel is created through the system service, so the plugin only reads it back.
        activity.getSystemService(NotificationManager.class).createNotificationChannel(channel);

        assertTrue(execute("NotificationManager", "getNotificationChannel", "orders"));
        JSONObject read = new JSONObject(result.getMessage());
        assertEquals("orders", read.getString("id"));
        assertEquals("rides", read.getString("group"));
        assertEquals("Order status", read.getString("description"));
        assertEquals(NotificationManager.IMPORTANCE_HIGH, read.getInt("importance"));
        assertEquals(0xff00ff00, read.getInt("lightColor"));
        assertEquals(Notification.VISIBILITY_SECRET, read.getInt("lockscreenVisibility"));
        // An unknown channel id makes execute return false and send an ERROR whose message is the
        // quoted text.
        assertFalse(execute("NotificationManager", "getNotificationChannel", "none"));
        assertAnswer(PluginResult.Status.ERROR, JSONObject.quote("No notification channel none"));
    }

    @Test
    public void openNotificationChannelSettingsStartsTheChannelScreen() throws Exception {
        assertTrue(execute("NotificationManager", "openNotificationChannelSettings", "orders"));
        // Robolectric records the intent instead of opening the screen; no channel exists in this
        // test, yet the id still reaches the extra.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals(activity.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertEquals("orders", intent.getStringExtra(Settings.EXTRA_CHANNEL_ID));
        assertAnswer(PluginResult.Status.OK, NO_PAYLOAD);
    }

    @Test
    public void openAppNotificationSettingsStartsTheAppScreen() throws Exception {
        // Only the intent is checked here, not the callback result.
        assertTrue(execute("NotificationManager", "openAppNotificationSettings"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals(activity.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void webViewStateAndFocusSearch() throws Exception {
        webView.setEnabled(false);
        assertTrue(execute("WebViewManager", "isEnabled"));
        // Integer answers arrive as their decimal text, so the enabled flag reads "0" and then
        // "1".
        assertAnswer(PluginResult.Status.OK, "0");
        webView.setEnabled(true);
        assertTrue(execute("WebViewManager", "isEnabled"));
        assertAnswer(PluginResult.Status.OK, "1");

        // The web view gets 100 pixels of height, and a focusable 100-pixel view is placed at the
        // bottom of the same parent, so one candidate lies below and none above.
        webView.getLayoutParams().height = 100;
        View below = new View(activity);
        below.setId(42);
        below.setFocusable(true);
        ((ViewGroup) webView.getParent()).addView(below, new FrameLayout.LayoutParams(-1, 100, Gravity.BOTTOM));
        // Idling the main looper runs the pending layout, so focus search sees the new positions.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(execute("WebViewManager", "focusSearch", View.FOCUS_DOWN));
        // The answer is the id of the view found, here 42.
        assertAnswer(PluginResult.Status.OK, "42");
        assertTrue(execute("WebViewManager", "focusSearch", View.FOCUS_UP));
        // Nothing focusable lies above, so the answer carries no payload.
        assertAnswer(PluginResult.Status.OK, NO_PAYLOAD);
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void forceDarkFollowsTheSetting() throws Exception {
        // Each set is read back through isForceDarkAllowed, whose answer replaces the set call's
        // result before the check.
        assertTrue(execute("WebViewManager", "setForceDarkAllowed", false));
        assertTrue(execute("WebViewManager", "isForceDarkAllowed"));
        assertAnswer(PluginResult.Status.OK, "0");
        assertTrue(execute("WebViewManager", "setForceDarkAllowed", true));
        assertTrue(execute("WebViewManager", "isForceDarkAllowed"));
        assertAnswer(PluginResult.Status.OK, "1");
    }

    @Test
    public void missingArgumentAnswersAnErrorAndUnknownActionFalse() throws Exception {
        // With no arguments the array is empty, so reading index 0 fails, and the plugin answers
        // ERROR with that exception's message and returns false.
        assertFalse(execute("NotificationManager", "getNotificationChannel"));
        assertAnswer(PluginResult.Status.ERROR, JSONObject.quote("Index 0 out of range [0..0)"));
        assertFalse(execute("WebViewManager", "requestFocus"));
        assertAnswer(PluginResult.Status.ERROR, JSONObject.quote("Index 0 out of range [0..0)"));
        // Unknown actions return false; the result is not checked here, so it may still hold the
        // previous answer.
        assertFalse(execute("NotificationManager", "noSuchAction"));
        assertFalse(execute("WebViewManager", "noSuchAction"));
    }
}
