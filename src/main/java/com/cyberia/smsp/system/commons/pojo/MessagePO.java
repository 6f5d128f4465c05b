/*
 * Holds one Task and a collection of Message entities as a single value, through plain getters and
 * setters with no checks, so either field stays null until it is set.
 */
package com.cyberia.smsp.system.commons.pojo;

import com.cyberia.smsp.system.entity.Message;
import com.cyberia.smsp.system.entity.Task;

import java.util.Collection;

/**
 * A task with the messages to send.
 */
public class MessagePO {

    private Task task;
    private Collection<Message> messages;

    public Task getTask() { return task; }
    public void setTask(Task task) { this.task = task; }
    public Collection<Message> getMessages() { return messages; }
    public void setMessages(Collection<Message> messages) { this.messages = messages; }
}
