/*
 * Persists one address-book entry keyed by a generated UUID string. The organization is kept only
 * as a plain id string, not as a JPA relation.
 */
package com.cyberia.smsp.system.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;

/**
 * A contact of the address book; organizationId "no" marks one that belongs to no organization.
 */
@Entity
public class Contact {

    /**
     * Hibernate's uuid2 strategy fills the id on save, so new contacts leave it null, as
     * Example.contact does.
     */
    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid2")
    private String id;
    private String name;
    private String phonen;
    private String remark;
    /**
     * Holds an Organization id or "no"; ContactFeatureTest expects "no" contacts to be listed
     * before every root organization in the tree.
     */
    private String organizationId;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPhonen() { return phonen; }
    public void setPhonen(String phonen) { this.phonen = phonen; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public String getOrganizationId() { return organizationId; }
    public void setOrganizationId(String organizationId) { this.organizationId = organizationId; }
}
