// Stand-in for the base library com.guncorpse.skeleton.base, which cannot be had here: only the
// members that this project calls.
package com.guncorpse.skeleton.base.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;

/**
 * An organization; parentId "no" marks a root.
 */
@Entity
public class Organization {

    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid2")
    private String id;
    private String code;
    private String name;
    private String leader;
    private String remark;
    private String idPath;
    private String namePath;
    private String parentId;
    private Integer sortWeight;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLeader() { return leader; }
    public void setLeader(String leader) { this.leader = leader; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public String getIdPath() { return idPath; }
    public void setIdPath(String idPath) { this.idPath = idPath; }
    public String getNamePath() { return namePath; }
    public void setNamePath(String namePath) { this.namePath = namePath; }
    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }
    public Integer getSortWeight() { return sortWeight; }
    public void setSortWeight(Integer sortWeight) { this.sortWeight = sortWeight; }
}
