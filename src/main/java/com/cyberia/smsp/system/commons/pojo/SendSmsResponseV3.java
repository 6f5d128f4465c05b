package com.cyberia.smsp.system.commons.pojo;

/**
 * The SMS gateway's JSON answer, read by Gson.
 */
public class SendSmsResponseV3 {

    private String code;

    public String getCode() { return code; }
}
