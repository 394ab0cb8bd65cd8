/*
 * Result record for device-information collection: the constructor sets ip, mac and collectInfo,
 * while keyVersion and code are set afterwards through setters. DeepSupervisePlugin fills all five
 * and serialises the record as its success result.
 */
package com.wellebex.stockwinner.lzqh.lzrBean;

public class DeepSupervise {

    /**
     * Stays 0 until setCode is called; the plugin copies in its parsed status, where any value
     * above 0 is the case it logs an error for.
     */
    private int code;
    private String keyVersion;
    private String ip;
    private String mac;
    private String collectInfo;

    public DeepSupervise(String ip, String mac, String collectInfo) {
        this.ip = ip;
        this.mac = mac;
        this.collectInfo = collectInfo;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getCollectInfo() {
        return collectInfo;
    }

    public void setCollectInfo(String collectInfo) {
        this.collectInfo = collectInfo;
    }

    public String getKeyVersion() {
        return keyVersion;
    }

    public void setKeyVersion(String keyVersion) {
        this.keyVersion = keyVersion;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
