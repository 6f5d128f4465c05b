/*
 * Builds the address-book tree that tree returns: first every contact whose organizationId equals
 * "no", as flat top-level nodes, then every organization whose parentId equals "no", sorted by
 * sortWeight and expanded into a full subtree by buildNode. buildNode calls itself once per child
 * organization. An organization with no sub-organizations gets its contacts as children. An
 * organization that has sub-organizations gets only the sub-organization nodes, and its own
 * contacts are never queried. Every repository read in one tree call runs inside the single
 * read-only transaction declared on the class.
 */
package com.cyberia.smsp.system.service.feature.impl;

import com.guncorpse.skeleton.base.commons.pojo.OrganizationNode;
import com.guncorpse.skeleton.base.entity.Organization;
import com.guncorpse.skeleton.base.repository.IOrganizationRepository;
import com.cyberia.smsp.system.commons.exception.SmspSystemException;
import com.cyberia.smsp.system.entity.Contact;
import com.cyberia.smsp.system.repository.IContactRepository;
import com.cyberia.smsp.system.service.feature.IContactFeature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Example;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * REQUIRED plus readOnly makes the recursive reads join one read-only transaction, and rollbackFor
 * covers checked exceptions as well as runtime ones.
 */
@Service
@Transactional(propagation = Propagation.REQUIRED, readOnly = true, rollbackFor = Exception.class)
public class ContactFeature implements IContactFeature {

    // region 初始化字段

    /** 日志记录器 */
    public static final Logger logger = LoggerFactory.getLogger(ContactFeature.class);

    @Autowired
    protected IOrganizationRepository organizationRepository;

    @Autowired
    protected IContactRepository contactRepository;

    // endregion

    // region 获取通讯录树

    /**
     * 获取通讯录树
     *
     * @param nodeType 节点类型
     * @return 通讯录树
     * @throws SmspSystemException
     */
    @Override
    public Collection<OrganizationNode> tree(String nodeType) throws SmspSystemException {
        if (logger.isDebugEnabled()) {
            logger.debug("Currently executing function MenuFeature.getOrganizationTree");
        }
        // A LinkedList keeps insertion order, so the result lists the ungrouped contacts first and
        // the root organizations after them, in sortWeight order.
        Collection<OrganizationNode> organizationNodes = new LinkedList<OrganizationNode>();
        try {
            // 获取联系人
            Contact searchC = new Contact();
            // 查询无所属组织的联系人
            searchC.setOrganizationId("no");
            // Query by example uses the default matcher, which ignores null properties, so the
            // only filter on this probe is organizationId.
            Example<Contact> exampleC = Example.of(searchC);
            Collection<Contact> contacts = this.contactRepository.findAll(exampleC);
            for(Contact contact: contacts){
                OrganizationNode organizationNode = new OrganizationNode();
                organizationNode.setId(contact.getId());
                organizationNode.setText(contact.getName());
                organizationNode.setPhonen(contact.getPhonen());
                organizationNode.setRemark(contact.getRemark());
                organizationNodes.add(organizationNode);
            }
            // 获取组织结构
            Organization search = new Organization();
            // 查询无父id
            search.setParentId("no");
            Example<Organization> example = Example.of(search);
            // Ascending sortWeight fixes the order of the root nodes; buildNode applies the same
            // ordering at each level below.
            Sort sort = new Sort(Sort.Direction.ASC, "sortWeight");
            Collection<Organization> organizations = this.organizationRepository.findAll(example, sort);
            for (Organization o : organizations) {
                // Each root becomes a whole subtree, which costs one organization query per
                // organization plus one contact query per leaf organization.
                organizationNodes.add(buildNode(o, nodeType));
            }
            return organizationNodes;
        } catch (Exception e) {
            e.printStackTrace();
            if (logger.isErrorEnabled()) {
                logger.error(e.getMessage());
            }
            // Any failure, including one thrown deep inside the recursion, reaches the caller only
            // as an SmspSystemException.
            throw SmspSystemException.getException(e, e.getMessage());
        }
    }

    // endregion

    // region 利用递归算法创建组织结构树节点

    /**
     * 利用递归算法创建组织结构树节点
     *
     * @param organization 组织结构实体
     * @param nodeType     节点类型
     * @return 生成的组织结构树节点
     */
    private OrganizationNode buildNode(Organization organization, String nodeType) {
        OrganizationNode organizationNode = new OrganizationNode();
        organizationNode.setId(organization.getId());
        organizationNode.setCode(organization.getCode());
        organizationNode.setLeader(organization.getLeader());
        organizationNode.setText(organization.getName());
        organizationNode.setRemark(organization.getRemark());
        organizationNode.setIdPath(organization.getIdPath());
        organizationNode.setNamePath(organization.getNamePath());
        // Only organization nodes receive nodeType as their state; the contact nodes built here
        // and in tree leave it unset.
        organizationNode.setState(nodeType);
        Organization search = new Organization();
        // Children are looked up by this organization's id, so recursion stops at organizations
        // that no other organization names as its parent.
        search.setParentId(organizationNode.getId());
        Example<Organization> example = Example.of(search);
        Sort sort = new Sort(Sort.Direction.ASC, "sortWeight");
        List<Organization> organizations = this.organizationRepository.findAll(example, sort);

        // Contacts are attached only at leaves. For example, if organization A contains
        // sub-organization B, A's children are just [B], and contacts with organizationId A are
        // not loaded.
        if (organizations.isEmpty()) {
            List<OrganizationNode> children = new ArrayList<>();
            //添加联系人
            Contact searchC = new Contact();
            searchC.setOrganizationId(organizationNode.getId());
            Example<Contact> exampleC = Example.of(searchC);
            Collection<Contact> contacts = this.contactRepository.findAll(exampleC);
            for(Contact contact: contacts){
                OrganizationNode contactNode = new OrganizationNode();
                contactNode.setId(contact.getId());
                contactNode.setText(contact.getName());
                contactNode.setPhonen(contact.getPhonen());
                contactNode.setRemark(contact.getRemark());
                children.add(contactNode);
            }
            organizationNode.setChildren(children);
            return organizationNode;
        } else {
            // Recursion depth equals the depth of the parentId hierarchy, which must form a tree
            // for the call to finish.
            List<OrganizationNode> children = new LinkedList<>();
            for (Organization o : organizations) {
                children.add(buildNode(o, nodeType));
            }
            organizationNode.setChildren(children);
            return organizationNode;
        }
    }

    // endregion
}
