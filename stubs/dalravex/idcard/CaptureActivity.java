/*
 * Stand-in for the ID-card SDK's scan screen (not served; its camera and recogniser are a device
 * and a native engine). It registers with IDCardManager, shows the caller's view or a plain tip,
 * answers the manager's control messages, and reports outcomes through the manager: a frame the
 * recogniser read (onRecognized), the back key, the time-out and a photo from the album.
 */
package dalravex.idcard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;

import dalravex.exocrengine.EXIDCardResult;

public class CaptureActivity extends Activity {
    private static final int REQUEST_ALBUM = 1;

    private final IDCardManager manager = IDCardManager.getInstance();
    boolean paused;
    boolean flashOn;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1002: // stop
                    finish();
                    break;
                case 1004: // continue
                    paused = false;
                    break;
                case 1005: // pause; obj: whether the camera stream stops too
                    paused = true;
                    break;
                case 1006: // open the album
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
                    break;
                case 1007: // flash
                    flashOn = (Boolean) msg.obj;
                    break;
                default:
                    break;
            }
        }
    };

    private final Runnable timeOut = () -> {
        if (manager.isCustom()) {
            manager.onTimeOut();
        } else {
            manager.setStatus(IDCardManager.IDCallBack.CARD_CODE_TIMEOUT);
            manager.onCardDectected();
            finish();
        }
    };

    public Handler getmHandler() {
        return handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager.setmContext(this);
        if (manager.isCustom()) {
            // The caller's view may still sit in an earlier scan screen.
            View view = manager.getView();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            setContentView(view);
        } else {
            TextView tip = new TextView(this);
            tip.setGravity(Gravity.CENTER);
            tip.setTextSize(manager.getTipTextSize());
            tip.setTextColor(manager.getTipRightColor());
            tip.setText(getIntent().getBooleanExtra("isFont", true) ? manager.getTipFrontRightText() : manager.getTipBackRightText());
            setContentView(tip);
        }
        if (manager.isUseTimeOut()) {
            handler.postDelayed(timeOut, manager.getTimeOut());
        }
    }

    /** The recogniser's verdict on a frame; a failed one may still carry the card image. */
    void onRecognized(boolean success, EXIDCardResult result) {
        if (paused) {
            return;
        }
        handler.removeCallbacks(timeOut);
        manager.setResult(result);
        if (manager.isCustom()) {
            manager.onCardDectectedCustom(success);
        } else {
            manager.setStatus(success ? IDCardManager.IDCallBack.CARD_CODE_SUCCESS : IDCardManager.IDCallBack.CARD_CODE_FAIL);
            manager.onCardDectected();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_ALBUM || resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap photo = null;
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            photo = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EXIDCardResult result = new IDPhoto().photoRec(photo);
        onRecognized(result != null, result);
    }

    @Override
    public void onBackPressed() {
        handler.removeCallbacks(timeOut);
        if (manager.isCustom()) {
            manager.onBack();
        } else {
            manager.setStatus(IDCardManager.IDCallBack.CARD_CODE_CANCEL);
            manager.onCardDectected();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(timeOut);
        manager.setmContext(null);
        super.onDestroy();
    }
}
