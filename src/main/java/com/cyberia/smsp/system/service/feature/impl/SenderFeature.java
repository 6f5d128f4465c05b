/*
 * Sends each message of a MessagePO to the SMS HTTP endpoint configured as sms.url, as a
 * form-encoded POST, one request per message. checkPhoneNumber runs first on every message. When a
 * number fails the check, the method records an error text, skips the request and leaves the
 * message status unchanged. A successful reply sets the message status to "2". A failure code
 * replaces the error text with the entry mapped from that code. The task status becomes "2" only
 * when the last message in the list succeeds. Every message and the task get the modifier "发信模块"
 * and a fresh modify timestamp, and the same MessagePO is returned with its messages collection
 * rebuilt.
 */
package com.cyberia.smsp.system.service.feature.impl;

import com.google.gson.Gson;
import com.guncorpse.skeleton.base.commons.tools.CommonsUtils;
import com.cyberia.smsp.system.commons.exception.SmspSystemException;
import com.cyberia.smsp.system.commons.pojo.MessagePO;
import com.cyberia.smsp.system.commons.pojo.SendSmsResponseV3;
import com.cyberia.smsp.system.commons.tool.SendSmsErrorMsgV3;
import com.cyberia.smsp.system.entity.Message;
import com.cyberia.smsp.system.entity.Task;

import java.util.Collection;
import java.util.LinkedList;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@Component
public class SenderFeature {

    // region 初始化字段

    /**
     * 日志记录器
     */
    public static final Logger logger = LoggerFactory.getLogger(SenderFeature.class);

    /**
     * The RestTemplate comes from the application context, so timeouts and message converters are
     * whatever that bean is configured with.
     */
    @Autowired
    private RestTemplate restTemplate;

    /** 短信接口地址 */
    @Value("${sms.url}")
    private String smsUrl;

    // endregion

    // region 发送消息

    /**
     * 当前发送消息
     *
     * @param messagePO 需要发送的任务及对应消息
     * @return 发送后的消息
     * @throws SmspSystemException
     */
    public MessagePO sendMessage(MessagePO messagePO) throws SmspSystemException {
        if (logger.isDebugEnabled()) {
            logger.debug("Currently executing function SendMessageService.sendMessage");
            logger.debug("The parameter is messagePO:" + messagePO);
        }
        try {
            // 获取任务
            Task task = messagePO.getTask();
            // 初始化消息集合
            Collection<Message> messages = new LinkedList<>();
            // i is the position of the current message in messagePO.getMessages(); it is
            // incremented for valid and invalid messages alike, so it matches the list index in
            // the last-message check.
            int i = 0;

            // 发送消息
            for (Message message : messagePO.getMessages()) {
                // A rejected number sends nothing; checkPhoneNumber has already written the reason
                // into the message.
                if (checkPhoneNumber(message)) {

                    //创建短信接口的参数
                    // 组装请求
                    HttpHeaders headers = new HttpHeaders();
                    headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
                    MultiValueMap<String, Object> paramMap = new LinkedMultiValueMap<>();
                    // One timestamp is made per message and used both as a parameter and inside
                    // the signature, so the two always agree.
                    String timestamp = CommonsUtils.timestamp2Date(System.currentTimeMillis(), CommonsUtils.NO_LINE_FORMAT);
                    paramMap.add("appId", "YOUR_APP_ID");
                    paramMap.add("timestamp", timestamp);
                    // The number is trimmed here exactly as in checkPhoneNumber, so the sent value
                    // is the one that was validated.
                    paramMap.add("mobiles", message.getPhonen().trim());
                    // 短信内容
                    String content = message.getContent();
                    // 如果是验证码
                    if (message.getmType().equals("1")) {
                        //加上前缀与后缀
                        content = "您好，本次操作的验证码为：" + content + "。非本人操作请忽略。";
                    }
                    // The prefix is added after the verification-code wrapping: type "1" content
                    // "1234" becomes 【示例平台】您好，本次操作的验证码为：1234。非本人操作请忽略。
                    content = "【示例平台】".concat(content);
                    // The full text is written back to the message, so the stored content equals
                    // what was sent.
                    message.setContent(content);
                    paramMap.add("content", content);
                    // 组装本地数据库id
                    paramMap.add("customSmsId", message.getId());

                    // The extended code comes from the task, so every message in one call shares
                    // it.
                    paramMap.add("extendedCode", task.getExtendNumber());
                    // md5加密拼接字符串
                    String sign = "YOUR_APP_ID".concat("YOUR_SECRET_KEY").concat(timestamp);
                    // The signature is the MD5 hex of appId, secret key and timestamp,
                    // concatenated in that order.
                    paramMap.add("sign", DigestUtils.md5Hex(sign));

                    HttpEntity<MultiValueMap<String, Object>> request = new HttpEntity<>(paramMap, headers);

                    // 向短信接口发送请求
                    String resultJson = this.restTemplate.postForObject(smsUrl, request, String.class);

                    // 转换返回结果
                    SendSmsResponseV3 result = new Gson().fromJson(resultJson, SendSmsResponseV3.class);
                    System.out.println(result);
                    if (result.getCode().equals("SUCCESS")) {
                        message.setStatus("2");
                        // 最后一个为发送成功时，判定任务已发送
                        if (i == messagePO.getMessages().size() - 1) {
                            task.setStatus("2");
                        }
                    } else {
                        message.setErrorMessage(SendSmsErrorMsgV3.errorMsg.get(result.getCode()));
                    }
                }
                // The index advances outside the phone check so that skipped messages still count
                // toward the last position.
                i += 1;
                // 设置最后修改人
                message.setModifyPassportId("发信模块");
                // 设置最后修改时间
                message.setModifyTimestamp(CommonsUtils.getTimestamp());
                messages.add(message);
            }
            // 设置最后修改人
            task.setModifyPassportId("发信模块");
            // 设置最后修改时间
            task.setModifyTimestamp(CommonsUtils.getTimestamp());
            messagePO.setTask(task);
            // The new collection holds the same message objects in their original order, now
            // carrying the updated status and modifier fields.
            messagePO.setMessages(messages);
            return messagePO;
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error(e.getMessage());
            }
            // An exception on one message stops the loop, so later messages are neither sent nor
            // stamped with the modifier.
            throw SmspSystemException.getException(e, e.getMessage());
        }
    }

    // endregion

    // region 校验接受消息的手机号

    /**
     * 校验接受信息的手机号是否合法
     *
     * @param message 待校验的消息
     * @return 该消息是否合法
     */
    private static Boolean checkPhoneNumber(Message message) {
        // 获取手机号
        String phoneNumber = message.getPhonen().trim();
        // 去除首尾空白后长度是否为11位
        if (phoneNumber.length() != 11) {
            // Length is measured after trimming, so " 13800000000 " passes as 11 characters.
            message.setErrorMessage("手机号长度错误");
            return false;
        }
        // 是否以0开头
        if (phoneNumber.startsWith("0")) {
            // Only the length and the leading character are checked; other non-digit characters
            // still pass.
            message.setErrorMessage("手机号格式错误");
            return false;
        }
        return true;
    }

    // endregion

}
