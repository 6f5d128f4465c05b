/*
 * Maps four gateway error codes to texts. TaskFeatureTest expects the ERROR_MOBILE text in a
 * rejected message's errorMessage; a code that is not listed gives null from get.
 */
package com.cyberia.smsp.system.commons.tool;

import java.util.HashMap;
import java.util.Map;

/**
 * The texts of the SMS gateway's error codes.
 */
public class SendSmsErrorMsgV3 {

    public static final Map<String, String> errorMsg = new HashMap<>();

    static {
        errorMsg.put("ERROR_APPID", "应用ID错误");
        errorMsg.put("ERROR_SIGN", "签名错误");
        errorMsg.put("ERROR_MOBILE", "手机号错误");
        errorMsg.put("ERROR_CONTENT", "短信内容为空");
    }
}
