/*
 * Checks the shape and order of IContactFeature.tree against repositories filled by hand. It saves
 * organizations out of weight order, plus contacts with no organization, under a sub-organization
 * and directly on a root. It then asserts which nodes appear at each level and in what order.
 */
package com.cyberia.smsp.system.service.feature.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyberia.smsp.system.SmspSystemApplication;
import com.cyberia.smsp.system.entity.Contact;
import com.cyberia.smsp.system.repository.IContactRepository;
import com.cyberia.smsp.system.service.feature.IContactFeature;
import com.guncorpse.skeleton.base.commons.pojo.OrganizationNode;
import com.guncorpse.skeleton.base.entity.Organization;
import com.guncorpse.skeleton.base.repository.IOrganizationRepository;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = SmspSystemApplication.class)
public class ContactFeatureTest {

    @Autowired
    private IContactFeature contactFeature;
    @Autowired
    private IOrganizationRepository organizationRepository;
    @Autowired
    private IContactRepository contactRepository;

    private Organization organization(String name, String parentId, int sortWeight) {
        Organization organization = new Organization();
        organization.setName(name);
        organization.setParentId(parentId);
        organization.setSortWeight(sortWeight);
        return organizationRepository.save(organization);
    }

    private void contact(String name, String organizationId) {
        Contact contact = new Contact();
        contact.setName(name);
        contact.setPhonen("13800000000");
        contact.setOrganizationId(organizationId);
        contactRepository.save(contact);
    }

    @Test
    public void treeListsFreeContactsThenRootsWithSubOrganizationsOrContacts() throws Exception {
        // Saved before "first" but with weight 2, so it must come last: order follows sortWeight,
        // not insertion.
        organization("second", "no", 2);
        Organization first = organization("first", "no", 1);
        organization("sub2", first.getId(), 2);
        Organization sub1 = organization("sub1", first.getId(), 1);
        // "free" has organization "no" and is expected first, ahead of every root.
        contact("free", "no");
        contact("inSub1", sub1.getId());
        // A contact placed directly on "first" is not expected among its children, which hold only
        // its two sub-organizations.
        contact("onParent", first.getId());

        // Copied into a list so nodes can be read by index.
        List<OrganizationNode> tree = new ArrayList<>(contactFeature.tree("open"));

        // Three top nodes: the one free contact and the two roots.
        assertEquals(3, tree.size());
        assertEquals("free", tree.get(0).getText());
        // Contact nodes carry no state, while organization nodes get the "open" passed in.
        assertNull(tree.get(0).getState());
        OrganizationNode firstNode = tree.get(1);
        assertEquals("first", firstNode.getText());
        assertEquals("open", firstNode.getState());
        assertEquals(2, firstNode.getChildren().size());
        OrganizationNode sub1Node = firstNode.getChildren().get(0);
        assertEquals("sub1", sub1Node.getText());
        assertEquals("open", sub1Node.getState());
        assertEquals("inSub1", sub1Node.getChildren().get(0).getText());
        assertEquals(1, sub1Node.getChildren().size());
        assertEquals("sub2", firstNode.getChildren().get(1).getText());
        // sub2 has neither sub-organizations nor contacts, yet it still appears, with an empty
        // child list.
        assertEquals(0, firstNode.getChildren().get(1).getChildren().size());
        assertEquals("second", tree.get(2).getText());
    }
}
