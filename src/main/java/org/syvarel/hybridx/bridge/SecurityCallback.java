/*
 * Relays AuthHelper outcomes to a SecurityModule. Success reports true, while cancel and error
 * report false. Choosing the password option either opens the system credential prompt or reports
 * false, depending on useSystemPassword.
 */
package org.syvarel.hybridx.bridge;

import android.util.Log;

import org.syvarel.hybridx.components.auth.AuthHelper;

class SecurityCallback implements AuthHelper.Callback {
    final SecurityModule owner;
    final boolean useSystemPassword;

    SecurityCallback(SecurityModule owner, boolean useSystemPassword) {
        this.owner = owner;
        this.useSystemPassword = useSystemPassword;
    }

    @Override
    public void onCancel() {
        Log.d("SecurityManager","onCancel");
        owner.notifyAuthResult(false);
    }

    @Override
    public void onSucceeded() {
        Log.d("SecurityManager","onSucceeded");
        owner.notifyAuthResult(true);
    }

    @Override
    public void onError(int code, String error) {
        Log.d("SecurityManager","onError");
        owner.notifyAuthResult(false);
    }

    @Override
    public void onUsePassword() {
        Log.d("SecurityManager","onUsePassword \uff1auseSystemPassword =" + useSystemPassword);
        if(useSystemPassword){
            owner.showSystemPasswordPrompt();
        }else{
            owner.notifyAuthResult(false);
        }
    }

    /**
     * A failed attempt is only logged, so the page is told nothing about this event.
     */
    @Override
    public void onFailed() {
        Log.d("SecurityManager","onFailed");
    }
}
