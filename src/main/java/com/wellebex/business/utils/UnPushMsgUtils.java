package com.wellebex.business.utils;

/**
 * Asks the server to stop pushing messages to a mobile number, with the account's password; the
 * request runs off the main thread (UnPushMsgUtils$1).
 */
public class UnPushMsgUtils {
    String mobileTel;
    String password;

    public UnPushMsgUtils(String mobileTel, String password) {
        this.mobileTel = mobileTel;
        this.password = password;
    }

    public void start() {
        new Thread(new UnPushMsgUtils$1(this)).start();
    }
}
