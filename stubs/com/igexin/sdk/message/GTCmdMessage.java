/*
 * Stand-in for Getui's GTCmdMessage (com.igexin.sdk.message.GTCmdMessage): the result of a
 * command, by action number.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {

    private String appid;
    private String clientId;
    private int action;

    public GTCmdMessage() {
    }

    public GTCmdMessage(String appid, String clientId, int action) {
        this.appid = appid;
        this.clientId = clientId;
        this.action = action;
    }

    public String getAppid() {
        return appid;
    }

    public String getClientId() {
        return clientId;
    }

    public int getAction() {
        return action;
    }
}
