/*
 * Stores one text message per receiver of a task, linked to it only by the taskId string.
 * TaskFeatureTest and Example list a task's messages by querying by example on that field. Audit
 * fields hold passport ids with java.sql.Timestamp times.
 */
package com.cyberia.smsp.system.entity;

import java.sql.Timestamp;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;

/**
 * One text message of a task; mType "0" plain, "1" verification code; status "0" saved, "1"
 * started, "2" sent.
 */
@Entity
public class Message {

    /**
     * The uuid2 generator assigns the id on save; TaskFeatureTest matches each gateway form's
     * customSmsId against this id, so the id also travels to the gateway.
     */
    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid2")
    private String id;
    private String taskId;
    private String templateId;
    /**
     * Starts as the task's template text. TaskFeatureTest expects start to rewrite it with the
     * bracketed signature prefix, exactly as it was sent.
     */
    private String content;
    private String mType;
    private String phonen;
    private String status;
    /**
     * Null unless sending failed. TaskFeatureTest expects here either a gateway error-code text,
     * or a length error for a 10-digit number that never reached the gateway, while status stays
     * "1".
     */
    private String errorMessage;
    /**
     * For MQ sends, TaskFeatureTest expects this to be the passportId of the session found by
     * token.
     */
    private String createPassportId;
    private Timestamp createTimestamp;
    private String modifyPassportId;
    private Timestamp modifyTimestamp;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTaskId() { return taskId; }
    public void setTaskId(String taskId) { this.taskId = taskId; }
    public String getTemplateId() { return templateId; }
    public void setTemplateId(String templateId) { this.templateId = templateId; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getmType() { return mType; }
    public void setmType(String mType) { this.mType = mType; }
    public String getPhonen() { return phonen; }
    public void setPhonen(String phonen) { this.phonen = phonen; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getErrorMessage() { return errorMessage; }
    public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
    public String getCreatePassportId() { return createPassportId; }
    public void setCreatePassportId(String createPassportId) { this.createPassportId = createPassportId; }
    public Timestamp getCreateTimestamp() { return createTimestamp; }
    public void setCreateTimestamp(Timestamp createTimestamp) { this.createTimestamp = createTimestamp; }
    public String getModifyPassportId() { return modifyPassportId; }
    public void setModifyPassportId(String modifyPassportId) { this.modifyPassportId = modifyPassportId; }
    public Timestamp getModifyTimestamp() { return modifyTimestamp; }
    public void setModifyTimestamp(Timestamp modifyTimestamp) { this.modifyTimestamp = modifyTimestamp; }
}
