/*
 * Stores one sending job with its template text, counts and status; its Message rows refer to it
 * by id, not by a JPA relation. TaskFeatureTest expects saveTask to store status "0" with allCount
 * equal to the number of contacts. It expects start to move the status to "2" once every message
 * is sent, and to leave it at "1" when a message is rejected.
 */
package com.cyberia.smsp.system.entity;

import java.sql.Timestamp;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;

/**
 * A task of text messages; status "0" saved, "1" started, "2" sent.
 */
@Entity
public class Task {

    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid2")
    private String id;
    /**
     * For API and MQ sends, TaskFeatureTest expects the name to end with the session's passport
     * name and account, as in "Alice(alice)".
     */
    private String name;
    private String templateId;
    /**
     * Copied into each message's content when the task is saved; start later adds the signature
     * prefix to the message copies.
     */
    private String templateContent;
    private String extendNumber;
    private String receiveType;
    /**
     * Boxed Long, so an unset count is null rather than zero; for contacts
     * "13800000001,13800000002" TaskFeatureTest expects 2.
     */
    private Long allCount;
    private Long successCount;
    private Long failCount;
    /**
     * A second start of a task already at "2" throws SmspSystemException and keeps "2", per
     * TaskFeatureTest.
     */
    private String status;
    private Timestamp beginTimestamp;
    private String createPassportId;
    private Timestamp createTimestamp;
    private String modifyPassportId;
    private Timestamp modifyTimestamp;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTemplateId() { return templateId; }
    public void setTemplateId(String templateId) { this.templateId = templateId; }
    public String getTemplateContent() { return templateContent; }
    public void setTemplateContent(String templateContent) { this.templateContent = templateContent; }
    public String getExtendNumber() { return extendNumber; }
    public void setExtendNumber(String extendNumber) { this.extendNumber = extendNumber; }
    public String getReceiveType() { return receiveType; }
    public void setReceiveType(String receiveType) { this.receiveType = receiveType; }
    public Long getAllCount() { return allCount; }
    public void setAllCount(Long allCount) { this.allCount = allCount; }
    public Long getSuccessCount() { return successCount; }
    public void setSuccessCount(Long successCount) { this.successCount = successCount; }
    public Long getFailCount() { return failCount; }
    public void setFailCount(Long failCount) { this.failCount = failCount; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public Timestamp getBeginTimestamp() { return beginTimestamp; }
    public void setBeginTimestamp(Timestamp beginTimestamp) { this.beginTimestamp = beginTimestamp; }
    public String getCreatePassportId() { return createPassportId; }
    public void setCreatePassportId(String createPassportId) { this.createPassportId = createPassportId; }
    public Timestamp getCreateTimestamp() { return createTimestamp; }
    public void setCreateTimestamp(Timestamp createTimestamp) { this.createTimestamp = createTimestamp; }
    public String getModifyPassportId() { return modifyPassportId; }
    public void setModifyPassportId(String modifyPassportId) { this.modifyPassportId = modifyPassportId; }
    public Timestamp getModifyTimestamp() { return modifyTimestamp; }
    public void setModifyTimestamp(Timestamp modifyTimestamp) { this.modifyTimestamp = modifyTimestamp; }
}
