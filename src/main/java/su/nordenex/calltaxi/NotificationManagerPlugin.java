/*
 * Lets the JavaScript side of a Cordova app read one notification channel's settings and open the
 * system notification settings screens. execute matches the action name, passes the first argument
 * as the channel id where one is needed, and completes the callback with success, or with error
 * when a JSONException arises. An unknown action returns false without touching the callback.
 * Below Android O the two settings actions do nothing but still report success.
 */
package su.nordenex.calltaxi;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationManagerPlugin extends CordovaPlugin {
    
    /**
     * Opens this app's notification page, found by its package name, from the Cordova activity.
     */
    private void openAppNotificationSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Activity activity = this.cordova.getActivity();
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            activity.startActivity(intent);
        }
    }
    
    /**
     * The channel id is not checked here, so an unknown id still opens the settings screen and the
     * caller gets success.
     */
    private void openNotificationChannelSettings(String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Activity activity = this.cordova.getActivity();
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
            activity.startActivity(intent);
        }
    }
    
    /**
     * Returns an empty object below Android O. If no channel has this id, the JSONException is
     * reported through the error callback in execute.
     */
    private JSONObject getNotificationChannel(String channelId) throws JSONException {
        JSONObject result = new JSONObject();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) this.cordova.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = manager.getNotificationChannel(channelId);
            if (channel == null) {
                throw new JSONException("No notification channel " + channelId);
            }
            // Only these six fields are copied; the channel's name, sound and vibration settings
            // are left out, and a null group or description removes the key under org.json put
            // rules.
            result.put("id", channel.getId());
            result.put("group", channel.getGroup());
            result.put("description", channel.getDescription());
            result.put("importance", channel.getImportance());
            result.put("lightColor", channel.getLightColor());
            result.put("lockscreenVisibility", channel.getLockscreenVisibility());
        }
        return result;
    }

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        try { 
            if ("getNotificationChannel".equals(action)) {
                // args.getString(0) throws a JSONException when no argument was given, so a call
                // without an id ends in the error callback.
                callbackContext.success(getNotificationChannel(args.getString(0)));
            } else if ("openNotificationChannelSettings".equals(action)) {
                openNotificationChannelSettings(args.getString(0));
                callbackContext.success();
            } else if ("openAppNotificationSettings".equals(action)) {
                openAppNotificationSettings();
                callbackContext.success();
            } else {
                return false;
            }
        } catch (JSONException e) {
            // Returning false after error means a failed call both reports its message and tells
            // Cordova the action was not handled.
            callbackContext.error(e.getMessage());
            return false;
        }
        return true;
    }
}
