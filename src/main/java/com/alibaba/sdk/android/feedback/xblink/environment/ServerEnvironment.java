/*
 * Maps each server tier to a subdomain, which is spliced into fixed API and config URL templates.
 */
package com.alibaba.sdk.android.feedback.xblink.environment;

public enum ServerEnvironment {
    ONLINE(0, "m"),
    PRE(1, "wapa"),
    DAILY(2, "waptest"),;

    private int code;
    private String subDomain;

    ServerEnvironment(int code, String subDomain) {
        this.code = code;
        this.subDomain = subDomain;
    }

    public String getApiUrl() {
        // For DAILY, the subdomain waptest is placed between the api. prefix and the domain, which
        // gives that tier its own API host.
        return "http://api." + subDomain + ".taobao.com/rest/api3.do";
    }

    public String getWindvaneConfigUrl() {
        return "http://h5." + subDomain + ".taobao.com/bizcache/2/windvane/config/";
    }
}
