/*
 * Dismisses the progress dialog when finishFace posts a message whose what is 1, running on the
 * Looper of the thread that constructs TencentCloudUtils; any other message is ignored.
 */
package com.wellebex.tencentclouad.util;

import android.os.Handler;
import android.os.Message;

class FinishHandler extends Handler {
    private static final int CLOSE_PROGRESS = 1;
    final TencentCloudUtils utils;
    FinishHandler(TencentCloudUtils utils){
        this.utils = utils;
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case CLOSE_PROGRESS:
                utils.hideLoading();
                break;

        }
    }
}
