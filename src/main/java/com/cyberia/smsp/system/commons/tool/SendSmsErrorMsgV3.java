package com.cyberia.smsp.system.commons.tool;

import java.util.HashMap;
import java.util.Map;

/**
 * The texts of the SMS gateway's error codes.
 */
public class SendSmsErrorMsgV3 {

    public static final Map<String, String> errorMsg = new HashMap<>();
}
