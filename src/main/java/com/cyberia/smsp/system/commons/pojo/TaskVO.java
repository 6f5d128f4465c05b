package com.cyberia.smsp.system.commons.pojo;

import com.cyberia.smsp.system.entity.Task;

/**
 * The task form: the task and its receivers' phone numbers joined by commas.
 */
public class TaskVO {

    private Task task;
    private String contacts;

    public Task getTask() { return task; }
    public void setTask(Task task) { this.task = task; }
    public String getContacts() { return contacts; }
    public void setContacts(String contacts) { this.contacts = contacts; }
}
