package com.wellebex.business.utils;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * <功能描述> 服务端对取消推送请求的应答
 */
class UnPushMsgUtils$1$1 implements Callback {
    final UnPushMsgUtils$1 this$1;
    final String mobileTel;
    final String password;

    UnPushMsgUtils$1$1(UnPushMsgUtils$1 outer, String mobileTel, String password) {
        this.this$1 = outer;
        this.mobileTel = mobileTel;
        this.password = password;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("UnPushMsgUtils", "un-push of " + mobileTel + " failed: " + e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Log.d("UnPushMsgUtils", "un-push of " + mobileTel + " answered " + response.code() + ": " + response.body().string());
        response.close();
    }
}
