package com.wellebex.business.utils;

import com.wellebex.business.constant.ServerAddr;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.json.JSONObject;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.AES128CBCNoPaddingCrptUtil;
import com.wellebex.common.utils.Tool;

import java.util.HashMap;
import java.util.Map;

/**
 * <功能描述> 携带手机号和密码请求服务端接口
 */
class UnPushMsgUtils$1 implements Runnable {
    final UnPushMsgUtils this$0;

    UnPushMsgUtils$1(UnPushMsgUtils unPushMsgUtils) {
        this.this$0 = unPushMsgUtils;
    }

    @Override
    public void run() {
        try {
            String mobileTel = this.this$0.mobileTel;
            String url = ServerAddr.UN_PUSH_MSG_URL;
            if ("true".equals(HsConfiguration.getInstance().getParamConfig().getConfig("person_center_need_encryption"))) {
                try {
                    this.this$0.password = AES128CBCNoPaddingCrptUtil.encrypt(this.this$0.password);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            String password = this.this$0.password;
            Map<String, String> params = new HashMap<>(5);
            params.put("mobile_tel", mobileTel);
            try {
                AES128CBCNoPaddingCrptUtil.encrypt(password);
            } catch (Exception e2) {
            }
            JSONObject opStation = new JSONObject("{\"terminal_platform\":\"6.1.9.2\",\"terminal_device\":\"Android\"}");
            params.put("password", password);
            params.put("op_station", opStation.toString());
            params.put("channel", Tool.getChannel());
            params.put("op_station", Tool.getOpStation());
            OkHttpUtils.post(url, params, new UnPushMsgUtils$1$1(this, mobileTel, password));
        } catch (Exception e4) {
            e4.printStackTrace();
        }
    }
}
