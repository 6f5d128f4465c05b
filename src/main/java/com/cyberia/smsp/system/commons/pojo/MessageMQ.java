package com.cyberia.smsp.system.commons.pojo;

import java.util.Collection;

/**
 * A sending request from MQ, read from JSON by Gson; token names the sender's session.
 */
public class MessageMQ {

    private String messageBody;
    private String mType;
    private String templateId;
    private String extendNumber;
    private String token;
    private Collection<String> users;

    public String getMessageBody() { return messageBody; }
    public String getmType() { return mType; }
    public String getTemplateId() { return templateId; }
    public String getExtendNumber() { return extendNumber; }
    public String getToken() { return token; }
    public Collection<String> getUsers() { return users; }
}
