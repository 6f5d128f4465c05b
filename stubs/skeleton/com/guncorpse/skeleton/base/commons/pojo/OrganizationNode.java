// Stand-in for the base library com.guncorpse.skeleton.base, which cannot be had here: only the
// members that this project calls.
package com.guncorpse.skeleton.base.commons.pojo;

import java.util.List;

/**
 * A node of the organization tree: an organization with its children, or a contact.
 */
public class OrganizationNode {

    private String id;
    private String text;
    private String code;
    private String leader;
    private String remark;
    private String idPath;
    private String namePath;
    private String phonen;
    private String state;
    private List<OrganizationNode> children;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getLeader() { return leader; }
    public void setLeader(String leader) { this.leader = leader; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public String getIdPath() { return idPath; }
    public void setIdPath(String idPath) { this.idPath = idPath; }
    public String getNamePath() { return namePath; }
    public void setNamePath(String namePath) { this.namePath = namePath; }
    public String getPhonen() { return phonen; }
    public void setPhonen(String phonen) { this.phonen = phonen; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public List<OrganizationNode> getChildren() { return children; }
    public void setChildren(List<OrganizationNode> children) { this.children = children; }
}
