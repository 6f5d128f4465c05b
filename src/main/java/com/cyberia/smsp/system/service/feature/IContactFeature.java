package com.cyberia.smsp.system.service.feature;

import com.guncorpse.skeleton.base.commons.pojo.OrganizationNode;
import com.cyberia.smsp.system.commons.exception.SmspSystemException;

import java.util.Collection;

/**
 * Builds the contact tree for a given node type and signals failures as SmspSystemException.
 */
public interface IContactFeature {

    // region 获取通讯录树

    /**
     * 获取通讯录树
     *
     * @param nodeType 节点类型
     * @return 获取的通讯录树
     * @throws SmspSystemException
     */
    Collection<OrganizationNode> tree(String nodeType) throws SmspSystemException;

    // endregion

}
