/*
 * Carries one send request of the API path. TaskFeatureTest fills it with a template code, mType
 * "1" and one receiver, then passes it to saveTaskOfApi, and expects the code to end up inside a
 * fixed verification-code text rather than being used as a template id.
 */
package com.cyberia.smsp.system.commons.pojo;

import java.util.Collection;

/**
 * The parameters of the sending API: the message text, its type, the extend code and receivers.
 */
public class SmsApiSendParam {

    private String templateCode;
    private String mType;
    private String extendNumber;
    private Collection<SmsApiSendParamUser> users;

    public String getTemplateCode() { return templateCode; }
    public void setTemplateCode(String templateCode) { this.templateCode = templateCode; }
    public String getmType() { return mType; }
    public void setmType(String mType) { this.mType = mType; }
    public String getExtendNumber() { return extendNumber; }
    public void setExtendNumber(String extendNumber) { this.extendNumber = extendNumber; }
    public Collection<SmsApiSendParamUser> getUsers() { return users; }
    public void setUsers(Collection<SmsApiSendParamUser> users) { this.users = users; }
}
