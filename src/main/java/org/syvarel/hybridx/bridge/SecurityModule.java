/*
 * Offers device authentication to page script. support returns a capability code, and auth_Impl
 * stores a JavaScript callback name and starts AuthHelper on the UI thread with a
 * SecurityCallback. Outcomes come back through notifyAuthResult, which calls the named function
 * only if it exists. The password fallback instead opens the system credential screen under
 * request code 2009.
 */
package org.syvarel.hybridx.bridge;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import org.syvarel.hybridx.components.auth.AuthHelper;

public class SecurityModule extends BaseModule {
	/**
	 * This field is shared by every auth call: a second auth_Impl before the first finishes
	 * replaces the name, so both outcomes go to the newer callback.
	 */
	private String callbackName;
	
	@JavascriptInterface
	public int support() {
		Log.d("SecurityManager","support_impl callbackName \uff1a");
		
		// Returns 0 when the module is not wired, 2 when authentication can run, and otherwise
		// whatever checkSupportStatus returns.
		if (webView==null || activity==null){
		    return 0;
		} if (isAuthAvailable()){
            return 2;
        } else {
            return checkSupportStatus();
        }
        
	}
	
	@JavascriptInterface
	public void auth_Impl(final boolean useSystemPassword, final String callbackName) {
		Log.d("SecurityManager","auth_impl callbackName \uff1a" + callbackName);
		this.callbackName = callbackName;
		
		webView.post(() -> {
			authenticate(useSystemPassword);
		});
	}
	
	private void authenticate(boolean allowFallback) {
		try {
			AuthHelper helper = AuthHelper.create(activity, allowFallback);

			if(helper.canAuthenticate()){
                helper.authenticate(new SecurityCallback(this, allowFallback));
            } else {
                notifyAuthResult(false);
            }
		}catch (Exception e){
		    e.printStackTrace();
		    notifyAuthResult(false);
		}
	}
	
	private boolean isAuthAvailable(){
        try {
            AuthHelper helper = AuthHelper.create(activity, true);
            return helper.canAuthenticate();
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
    
    // Maps the reason authentication is unavailable to a status code: 3, 4, 5, or 0 otherwise
    private int checkSupportStatus(){
        // Checks run in order, so unavailable hardware masks the enrollment state; an exception
        // from AuthHelper returns 5, the same code as lockout.
        try {
			AuthHelper helper = AuthHelper.create(activity, true);
            if(helper.isHardwareUnavailable()){
                return 3;
            } else if(helper.isNotEnrolled()){
                return 4;
            } if (helper.isLockedOut()){
                return 5;
            }
        } catch (Exception e){
		    e.printStackTrace();
            return 5;
        }

        return 0;
    }

	final void showSystemPasswordPrompt(){
        final KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager == null){
                return;
        }

        // Without a secure lock screen there is no credential to confirm, so a toast is shown and
        // the page receives no result.
        if (!keyguardManager.isKeyguardSecure()) {
            Toast.makeText(activity, "Secure lock screen hasn't set up.\n"
                    + "Go to 'Settings -> Security -> Screenlock' to set up a lock screen", Toast.LENGTH_LONG).show();
            return;
        }else {
            Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(null, null);
            if (intent != null) {
                activity.startActivityForResult(intent, 2009);
            }
        }

    }

    public void notifyAuthResult(boolean success) {
		if(callbackName == null || callbackName.isEmpty()){
			return;
		}
		// success is formatted inside quotes, so the callback receives a string: with callbackName
		// onAuth and success true, the script calls onAuth('true').
		String script = String.format("javascript:(function(){if(typeof %s ==='function'){%s('%s');}})();", callbackName, callbackName, success);
		Log.d("SecurityManager","auth_Impl script = " + script);
		webView.evaluateJavascript(script, null);
	}
	
}
