package com.cyberia.smsp.system.commons.pojo;

/**
 * A receiver of the sending API.
 */
public class SmsApiSendParamUser {

    private String phonen;

    public String getPhonen() { return phonen; }
    public void setPhonen(String phonen) { this.phonen = phonen; }
}
