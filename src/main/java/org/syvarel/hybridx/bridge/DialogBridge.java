/*
 * Shows native dialogs, loading indicators and toasts on behalf of page script running in the
 * WebView. Each entry point callable from JavaScript only posts its work to the WebView's thread.
 * There, a private helper first returns early when the activity is missing or finishing, and
 * otherwise builds and shows the UI. Results go back by running a script that calls the global
 * function whose name the page passed as `callback`, then sets that name to undefined so it runs
 * at most once. Only one modal progress dialog is tracked, in a field, so that showing a new one
 * replaces the old one and hiding can find it.
 */
package org.syvarel.hybridx.bridge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;
import org.syvarel.hybridx.R;

public class DialogBridge extends BaseModule {

    /**
     * The modal progress dialog last shown by showModalLoadingDialog, or null. dismissModalDialog
     * nulls it only after dismissing a dialog that was showing.
     */
    private ProgressDialog loadingDialog;

    public DialogBridge() {
        super();
        loadingDialog = null;
    }

    /**
     * With a callback, the page gets true from the first button and false from the second. Without
     * one, no buttons are set and the dialog stays cancelable, so it can only be closed by
     * cancelling it, and nothing is reported.
     */
    private void showConfirm(String content, final String callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("请确认");
        builder.setMessage(content);

        // Turning off cancelling means the dialog can only close through a button, so the page
        // always gets either true or false.
        if (callback != null && !callback.isEmpty()) {
            builder.setCancelable(false);
            builder.setPositiveButton("确定", (di, which) -> {
                di.dismiss();
                // The typeof guard skips a name that no longer refers to a function, and clearing
                // the name afterwards blocks a second call. For example, callback "onOk" yields
                // if(typeof onOk ==='function'){onOk(true);onOk=undefined;}.
                String script = "javascript:(function(){" +
                        "if(typeof %s ==='function'){%s(true);%s=undefined;}" +
                        "})();";
                script = String.format(script, callback, callback, callback);
                webView.evaluateJavascript(script, null);
            });

            builder.setNegativeButton("取消", (di, which) -> {
                di.dismiss();
                String script = "javascript:(function(){" +
                        "if(typeof %s ==='function'){%s(false);%s=undefined;}" +
                        "})();";
                script = String.format(script, callback, callback, callback);
                webView.evaluateJavascript(script, null);
            });
        }

        builder.create();
        builder.show();
    }

    /**
     * The alert stays cancelable. Its callback takes no arguments and fires when the alert is
     * cancelled, whether from the button or by the usual cancel gestures.
     */
    private void showAlert(String content, String callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage(content);
        // Calling cancel rather than dismiss sends the button through the same cancel listener as
        // the back key, so the callback runs however the alert is closed.
        builder.setNegativeButton("确定", (di, which) -> {
            di.cancel();
        });

        if (callback != null && !callback.isEmpty()) {
            builder.setOnCancelListener((di) -> {
                di.dismiss();
                String script = "javascript:(function(){" +
                        "if(typeof %s ==='function'){%s();%s=undefined;}" +
                        "})();";
                script = String.format(script, callback, callback, callback);
                webView.evaluateJavascript(script, null);
            });
        }

        builder.create();
        builder.show();
    }

    /**
     * Methods called from page script arrive on a thread other than the UI thread, so each entry
     * point only posts to the WebView's handler and returns before anything is shown.
     */
    @JavascriptInterface
    public void alert_Impl(String content, final String callback) {
        webView.post(() -> showAlert(content, callback));
    }

    @JavascriptInterface
    public void confirm_Impl(final String content, final String callback) {
        webView.post(() -> showConfirm(content, callback));
    }

    @JavascriptInterface
    public void hideLoading() {
        webView.post(this::hideLoadingOverlay);
    }

    @JavascriptInterface
    public void hideModalLoading() {
        webView.post(this::dismissModalDialog);
    }

    @JavascriptInterface
    public void prompt_Impl(final int mode, String content, final String callback) {
        webView.post(() -> showPrompt(mode, content, callback));
    }

    @JavascriptInterface
    public void showLoading() {
        webView.post(this::showLoadingOverlay);
    }

    @JavascriptInterface
    public void showModalLoading_Impl(final String content, final boolean blocked, final String callback) {
        webView.post(() -> showModalLoadingDialog(content, blocked, callback));
    }

    @JavascriptInterface
    public void toast_Impl(final String content, final int duration) {
        webView.post(() -> showToast(duration, content));
    }

    /**
     * Does nothing when no dialog is tracked or the tracked one is no longer showing; in the
     * latter case the field keeps its value.
     */
    private void dismissModalDialog() {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (loadingDialog == null || !loadingDialog.isShowing()) {
            return;
        }

        loadingDialog.dismiss();
        loadingDialog = null;
    }

    /**
     * Delegates to the host activity's own progress display, which is separate from loadingDialog;
     * showLoadingOverlay is its counterpart.
     */
    private void hideLoadingOverlay() {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.hideProgress();
    }

    private void showLoadingOverlay() {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.showProgress();
    }

    /**
     * A cancel button that reports to the page exists only when both `blocked` is true and a
     * callback is given. For example, blocked=false with callback "f" shows a cancelable dialog
     * with no buttons, and f is never called.
     */
    private void showModalLoadingDialog(String content, final boolean blocked, final String callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Dismissing a dialog that is still showing before replacing the field keeps at most one
        // tracked dialog on screen.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setTitle("提示");
        loadingDialog.setMessage(content);

        if (blocked && !(callback == null || callback.isEmpty())) {
            loadingDialog.setCancelable(false);
            loadingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (di, which) -> {
                di.dismiss();
                String script = "javascript:(function(){" +
                        "if(typeof %s ==='function'){%s();%s=undefined;}" +
                        "})();";
                script = String.format(script, callback, callback, callback);
                webView.evaluateJavascript(script, null);
            });
        }

        loadingDialog.show();
    }

    /**
     * Mode 1 shows one text field filled with `value`, mode 2 one empty password field, and mode 3
     * both, with the text field filled. Any other mode shows only the title and buttons, and the
     * page then gets null for both values.
     */
    private void showPrompt(final int mode, String value, final String callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        EditText text = null;
        EditText password = null;
        View view = null;

        if (mode == 1) {
            view = LayoutInflater.from(activity).inflate(R.layout.alert_view_text_input, null);
            text = (EditText) view.findViewById(R.id.alert_view_text_only);
            text.setText(value);
        } else if (mode == 2) {
            view = LayoutInflater.from(activity).inflate(R.layout.alert_view_password_input, null);
            password = (EditText) view.findViewById(R.id.alert_view_password_only);
        } else if (mode == 3) {
            view = LayoutInflater.from(activity).inflate(R.layout.alert_view_text_password_input, null);
            text = (EditText) view.findViewById(R.id.alert_view_text);
            text.setText(value);
            password = (EditText) view.findViewById(R.id.alert_view_password);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("请输入");

        // Cancelling is turned off so the page is always answered through one of the two buttons.
        if (callback != null && !callback.isEmpty()) {
            // Copies into final locals because the lambda below must capture values that no longer
            // change.
            final EditText finalText = text;
            final EditText finalPassword = password;
            builder.setCancelable(false);
            // Fields that the mode did not create format as the literal null. For example, mode 2
            // with password ab calls cb(true,null,"ab").
            builder.setPositiveButton("确定", (di, which) -> {
                di.dismiss();
                String script = "javascript:(function(){" +
                        "if(typeof %s ==='function'){" +
                        "%s(true," +
                        "%s," +
                        "%s);" +
                        "%s=undefined;}" +
                        "})();";
                // user input is passed as quoted JS string literals
                script = String.format(script, callback, callback,
                        finalText != null ? JSONObject.quote(finalText.getText().toString()) : null,
                        finalPassword != null ? JSONObject.quote(finalPassword.getText().toString()) : null,
                        callback);
                webView.evaluateJavascript(script, null);
            });
            builder.setNegativeButton("取消", (di, which) -> {
                di.dismiss();
                String script = "javascript:(function(){" +
                        "if(typeof %s ==='function'){%s(false);%s=undefined;}" +
                        "})();";
                script = String.format(script, callback, callback, callback);
                webView.evaluateJavascript(script, null);
            });
        }

        AlertDialog ad = builder.create();

        // The inflated layout is attached to the created dialog before show, so it appears inside
        // the dialog's content area.
        if (view != null) {
            ad.setView(view);
        }

        ad.show();
    }

    private void showToast(int duration, String message) {
        Toast toast;

        if (activity == null || activity.isFinishing()) {
            return;
        }

        // A duration of 1 selects the long toast, and any other number selects the short one;
        // either way the toast is centred on screen.
        if (duration == 1) {
            toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
        } else {
            toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        }

        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
