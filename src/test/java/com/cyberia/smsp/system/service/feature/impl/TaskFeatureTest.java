package com.cyberia.smsp.system.service.feature.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cyberia.smsp.system.SmspSystemApplication;
import com.cyberia.smsp.system.commons.exception.SmspSystemException;
import com.cyberia.smsp.system.commons.pojo.TaskVO;
import com.cyberia.smsp.system.entity.Message;
import com.cyberia.smsp.system.entity.Task;
import com.cyberia.smsp.system.repository.IMessageRepository;
import com.cyberia.smsp.system.repository.ITaskRepository;
import com.cyberia.smsp.system.service.feature.ITaskFeature;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.domain.Example;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = SmspSystemApplication.class)
public class TaskFeatureTest {

    @Autowired
    private ITaskFeature taskFeature;
    @Autowired
    private ITaskRepository taskRepository;
    @Autowired
    private IMessageRepository messageRepository;

    @Before
    public void clean() {
        messageRepository.deleteAll();
        taskRepository.deleteAll();
    }

    private Task saveTask(String contacts) throws SmspSystemException {
        Task task = new Task();
        task.setName("notice");
        task.setTemplateContent("meeting at nine");
        TaskVO taskVO = new TaskVO();
        taskVO.setTask(task);
        taskVO.setContacts(contacts);
        return taskFeature.saveTask(taskVO);
    }

    private List<Message> messagesOf(Task task) {
        Message search = new Message();
        search.setTaskId(task.getId());
        return messageRepository.findAll(Example.of(search));
    }

    @Test
    public void saveTaskMakesATaskAndAMessageForEachNumber() throws Exception {
        Task task = saveTask("13800000001,13800000002");

        Task saved = taskRepository.findById(task.getId()).get();
        assertEquals("0", saved.getStatus());
        assertEquals(Long.valueOf(2), saved.getAllCount());
        List<Message> messages = messagesOf(task);
        assertEquals(2, messages.size());
        for (Message message : messages) {
            assertEquals("meeting at nine", message.getContent());
            assertEquals("0", message.getStatus());
        }
    }

    @Test
    public void saveTaskWithoutContactsThrowsAndSavesNothing() {
        try {
            saveTask(null);
            fail();
        } catch (SmspSystemException e) {
            assertEquals(0, taskRepository.count());
        }
    }
}
