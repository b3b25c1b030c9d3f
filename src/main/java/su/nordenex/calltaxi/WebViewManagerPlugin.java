/*
 * Lets JavaScript query and change the focus and force-dark state of the Cordova WebView's own
 * view. initialize caches that view, and every action in execute reads it, so execute relies on
 * initialize having run first. Boolean answers are sent back as the integers 1 or 0, and each
 * action reads at most one argument, at index 0.
 */
package su.nordenex.calltaxi;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class WebViewManagerPlugin extends CordovaPlugin {

    /**
     * Set once in initialize and null before it.
     */
    private View view;
    
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        view = webView.getView();
    }    

    /**
     * isFocusedByDefault needs API 26, and isForceDarkAllowed and setForceDarkAllowed need API 29.
     * On older devices they answer 0 or do nothing.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        try {
            if ("requestFocus".equals(action)) {
                // The first argument is used as the focus direction, and the answer is 1 only when
                // the view took focus.
                callbackContext.success((view.requestFocus(args.getInt(0))) ? 1 : 0);
            } else if ("focusSearch".equals(action)) {
                // When no view is found in that direction the callback gets an empty success,
                // otherwise the found view's id, which is View.NO_ID when that view has none.
                View next = view.focusSearch(args.getInt(0));
                if (next == null) {
                    callbackContext.success();
                } else {
                    callbackContext.success(next.getId());
                }
            } else if ("isEnabled".equals(action)) {
                callbackContext.success((view.isEnabled()) ? 1 : 0);
            } else if ("isFocusable".equals(action)) {
                callbackContext.success((view.isFocusable()) ? 1 : 0);
            } else if ("isFocusableInTouchMode".equals(action)) {
                callbackContext.success((view.isFocusableInTouchMode()) ? 1 : 0);
            } else if ("isFocused".equals(action)) {
                callbackContext.success((view.isFocused()) ? 1 : 0);
            } else if ("isFocusedByDefault".equals(action)) {
                // The version check comes first so the short-circuit && never calls the newer
                // method on an older device.
                callbackContext.success((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && view.isFocusedByDefault()) ? 1 : 0);
            } else if ("isForceDarkAllowed".equals(action)) {
                callbackContext.success((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && view.isForceDarkAllowed()) ? 1 : 0);
            } else if ("setForceDarkAllowed".equals(action)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // args.getBoolean(0) also accepts the strings "true" and "false"; any other
                    // value throws and goes to the error callback.
                    view.setForceDarkAllowed(args.getBoolean(0));
                }
                callbackContext.success();
            } else {
                return false;
            }
       } catch (JSONException e) {
            // A missing or wrongly typed argument on any action is reported with its message here.
            callbackContext.error(e.getMessage());
            return false;
        }
        return true;
    }

}
