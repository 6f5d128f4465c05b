/*
 * Runs the whole application as a program. It saves organizations, contacts and a session through
 * repositories and prints the contact tree. It then sends one task from the form, one from the API
 * under a bound session and one from MQ by token, and prints each task's messages. The context is
 * closed in finally even when a step throws, and any exception is only printed.
 */
package com.cyberia.smsp.system;

import com.cyberia.smsp.system.commons.pojo.SmsApiSendParam;
import com.cyberia.smsp.system.commons.pojo.SmsApiSendParamUser;
import com.cyberia.smsp.system.commons.pojo.TaskVO;
import com.cyberia.smsp.system.entity.Contact;
import com.cyberia.smsp.system.entity.Message;
import com.cyberia.smsp.system.entity.Task;
import com.cyberia.smsp.system.repository.IContactRepository;
import com.cyberia.smsp.system.repository.IMessageRepository;
import com.cyberia.smsp.system.repository.ITaskRepository;
import com.cyberia.smsp.system.service.feature.IContactFeature;
import com.cyberia.smsp.system.service.feature.ITaskFeature;
import com.google.gson.GsonBuilder;
import com.guncorpse.skeleton.base.commons.tools.BaseSecurity;
import com.guncorpse.skeleton.base.entity.Organization;
import com.guncorpse.skeleton.base.entity.Session;
import com.guncorpse.skeleton.base.repository.IOrganizationRepository;
import com.guncorpse.skeleton.base.repository.ISessionRepository;

import java.util.Collections;

import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Plays the caller of the service layer: the admin screens and sign-in put organizations, contacts
 * and a session in, then the tree is read and tasks are sent from the form, the API and MQ.
 * Run as the README says.
 */
public class Example {

    public static void main(String[] args) {
        ConfigurableApplicationContext context = SpringApplication.run(SmspSystemApplication.class, args);
        try {
            IOrganizationRepository organizations = context.getBean(IOrganizationRepository.class);
            // Parent "no" makes Head office and Branch root organizations; sortWeight 1 before 2
            // sets their order in the tree.
            Organization head = organization(organizations, "Head office", "no", 1);
            Organization sales = organization(organizations, "Sales", head.getId(), 1);
            organization(organizations, "Support", head.getId(), 2);
            Organization branch = organization(organizations, "Branch", "no", 2);
            IContactRepository contacts = context.getBean(IContactRepository.class);
            // Ann has organization "no", so the tree lists her before the roots; Bob sits under
            // Sales and Cid under Branch.
            contact(contacts, "Ann", "13800000001", "no");
            contact(contacts, "Bob", "13800000002", sales.getId());
            contact(contacts, "Cid", "13800000003", branch.getId());
            Session session = new Session();
            session.setToken("example-token");
            session.setAccount("alice");
            session.setPassportName("Alice");
            session.setPassportId("passport-1");
            // The saved session is kept because the API send reads the current session, and its
            // token is the one the MQ message names.
            session = context.getBean(ISessionRepository.class).save(session);

            System.out.println("tree(\"open\"):");
            // "open" is the state given to organization nodes; contact nodes get none, as
            // ContactFeatureTest checks.
            System.out.println(new GsonBuilder().setPrettyPrinting().create()
                    .toJson(context.getBean(IContactFeature.class).tree("open")));

            ITaskFeature taskFeature = context.getBean(ITaskFeature.class);
            Task task = new Task();
            task.setName("Meeting notice");
            task.setTemplateContent("The meeting starts at nine.");
            TaskVO taskVO = new TaskVO();
            taskVO.setTask(task);
            // The third number has ten digits, so TaskFeatureTest's cases say it is rejected
            // before reaching the gateway and the task stays at status "1".
            taskVO.setContacts("13800000001,13800000002,1380000000");
            // saveTask returns the saved task, whose generated id start needs.
            taskFeature.start(taskFeature.saveTask(taskVO).getId());

            // saveTaskOfApi takes the sender from this thread's session, so it is set just before
            // the call and removed after, or later work on this thread would still run as Alice.
            BaseSecurity.currentSession.set(session);
            SmsApiSendParam param = new SmsApiSendParam();
            // With mType "1" this code is put into the fixed verification-code text instead of
            // being sent as is.
            param.setTemplateCode("246810");
            param.setmType("1");
            SmsApiSendParamUser user = new SmsApiSendParamUser();
            user.setPhonen("13800000003");
            param.setUsers(Collections.singletonList(user));
            taskFeature.saveTaskOfApi(param);
            BaseSecurity.currentSession.remove();

            // No session is bound here; the MQ path finds the session by the token in the JSON,
            // and an unknown token gives null and saves nothing.
            taskFeature.saveTaskOfMq("{\"messageBody\":\"Your parcel has arrived.\",\"mType\":\"0\","
                    + "\"token\":\"example-token\",\"users\":[\"13800000002\"]}");

            IMessageRepository messages = context.getBean(IMessageRepository.class);
            for (Task saved : context.getBean(ITaskRepository.class).findAll()) {
                System.out.println("task " + saved.getName() + " status " + saved.getStatus());
                Message search = new Message();
                search.setTaskId(saved.getId());
                // Query by example ignores null properties, so a Message with only taskId set
                // finds every message of that task.
                for (Message message : messages.findAll(org.springframework.data.domain.Example.of(search))) {
                    System.out.println("  " + message.getPhonen() + " status " + message.getStatus() + " "
                            + message.getContent() + (message.getErrorMessage() == null ? "" : " error " + message.getErrorMessage()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            context.close();
        }
    }

    /**
     * Returns the saved organization so callers get its generated id for children and contacts.
     */
    private static Organization organization(IOrganizationRepository organizations, String name, String parentId, int sortWeight) {
        Organization organization = new Organization();
        organization.setName(name);
        organization.setParentId(parentId);
        organization.setSortWeight(sortWeight);
        return organizations.save(organization);
    }

    private static void contact(IContactRepository contacts, String name, String phonen, String organizationId) {
        Contact contact = new Contact();
        contact.setName(name);
        contact.setPhonen(phonen);
        contact.setOrganizationId(organizationId);
        contacts.save(contact);
    }
}
