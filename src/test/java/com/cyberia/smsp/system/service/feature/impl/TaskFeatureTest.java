/*
 * Runs the task service inside the full context with sms.url pointed at a local address. A
 * MockRestServiceServer bound to the shared RestTemplate answers instead of a gateway. Each test
 * starts from empty task and message tables, records every form sent, and checks statuses,
 * contents, counts and the sign. The session thread-local is cleared after each test. The cases
 * cover saving from the form, starting once, gateway rejections, API sends under the current
 * session and MQ sends by token.
 */
package com.cyberia.smsp.system.service.feature.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.client.ExpectedCount.once;
import static org.springframework.test.web.client.ExpectedCount.times;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withServerError;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.cyberia.smsp.system.SmspSystemApplication;
import com.cyberia.smsp.system.commons.exception.SmspSystemException;
import com.cyberia.smsp.system.commons.pojo.SmsApiSendParam;
import com.cyberia.smsp.system.commons.pojo.SmsApiSendParamUser;
import com.cyberia.smsp.system.commons.pojo.TaskVO;
import com.cyberia.smsp.system.commons.tool.SendSmsErrorMsgV3;
import com.cyberia.smsp.system.entity.Message;
import com.cyberia.smsp.system.entity.Task;
import com.cyberia.smsp.system.repository.IMessageRepository;
import com.cyberia.smsp.system.repository.ITaskRepository;
import com.cyberia.smsp.system.service.feature.ITaskFeature;
import com.guncorpse.skeleton.base.commons.tools.BaseSecurity;
import com.guncorpse.skeleton.base.entity.Session;
import com.guncorpse.skeleton.base.repository.ISessionRepository;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.domain.Example;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.http.client.MockClientHttpRequest;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.client.ExpectedCount;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.RestTemplate;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = SmspSystemApplication.class, properties = "sms.url=" + TaskFeatureTest.URL)
public class TaskFeatureTest {

    static final String URL = "http://localhost:8089/simpleinter/sendSMS";

    @Autowired
    private ITaskFeature taskFeature;
    @Autowired
    private ITaskRepository taskRepository;
    @Autowired
    private IMessageRepository messageRepository;
    @Autowired
    private ISessionRepository sessionRepository;
    @Autowired
    private RestTemplate restTemplate;

    private MockRestServiceServer gateway;
    /** The forms the gateway was sent */
    private final List<Map<String, String>> forms = new ArrayList<>();

    /**
     * Tasks and messages are deleted before each test so counts start at zero; sessions are not
     * deleted, so each test signs in with its own token.
     */
    @Before
    public void clean() {
        messageRepository.deleteAll();
        taskRepository.deleteAll();
        // A fresh mock server per test, since expectations and verify belong to one server;
        // binding swaps the RestTemplate's request factory for the mock.
        gateway = MockRestServiceServer.bindTo(restTemplate).build();
    }

    @After
    public void signOut() {
        // The session is a thread-local, so it must be removed or it carries into the next test on
        // this thread.
        BaseSecurity.currentSession.remove();
    }

    /** The gateway answers each of the expected requests with the code */
    private void gatewayAnswers(ExpectedCount count, String code) {
        // Each matched request must be a POST. Its url-encoded body is split into a map of decoded
        // values and kept in forms, then answered with JSON carrying the given code.
        gateway.expect(count, requestTo(URL)).andExpect(method(HttpMethod.POST)).andExpect(request -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : ((MockClientHttpRequest) request).getBodyAsString().split("&")) {
                // Limit 2 keeps any "=" inside a value; a pair without "=" gets a null value.
                String[] nameValue = pair.split("=", 2);
                form.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : null);
            }
            forms.add(form);
        }).andRespond(withSuccess("{\"code\":\"" + code + "\"}", MediaType.APPLICATION_JSON));
    }

    /**
     * Saves through the form path with a fixed name and text; null contacts make saveTask throw.
     */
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

    private Session signedIn(String token) {
        Session session = new Session();
        session.setToken(token);
        session.setAccount("alice");
        session.setPassportName("Alice");
        session.setPassportId("passport-1");
        return sessionRepository.save(session);
    }

    @Test
    public void saveTaskMakesATaskAndAMessageForEachNumber() throws Exception {
        // Two comma-separated numbers should give allCount 2 and two messages, each at "0" with
        // the bare template text.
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
            // The exception must leave no task behind, so saving is all or nothing.
            assertEquals(0, taskRepository.count());
        }
    }

    @Test
    public void startSendsEachSignedMessageAndCannotStartTwice() throws Exception {
        // times(2) fails verify unless exactly two requests arrive, one per message.
        gatewayAnswers(times(2), "SUCCESS");
        Task task = saveTask("13800000001,13800000002");

        taskFeature.start(task.getId());

        gateway.verify();
        assertEquals("2", taskRepository.findById(task.getId()).get().getStatus());
        for (Message message : messagesOf(task)) {
            assertEquals("2", message.getStatus());
            // Start prefixes the content with the bracketed platform signature, and that prefixed
            // text is what the gateway receives.
            assertEquals("【示例平台】meeting at nine", message.getContent());
            // Each message is paired with its form by customSmsId, since the order of forms need
            // not match the order findAll returns.
            Map<String, String> form = forms.stream()
                    .filter(f -> message.getId().equals(f.get("customSmsId"))).findFirst().get();
            assertEquals(message.getPhonen(), form.get("mobiles"));
            assertEquals(message.getContent(), form.get("content"));
            // The sign is the lowercase MD5 hex of the app id, the secret key and the form's own
            // timestamp, concatenated in that order.
            assertEquals(DigestUtils.md5Hex("YOUR_APP_ID" + "YOUR_SECRET_KEY" + form.get("timestamp")),
                    form.get("sign"));
        }
        try {
            // A task already at "2" must be refused with SmspSystemException, and its status kept.
            taskFeature.start(task.getId());
            fail();
        } catch (SmspSystemException e) {
            assertEquals("2", taskRepository.findById(task.getId()).get().getStatus());
        }
    }

    @Test
    public void startKeepsRejectedMessagesWithTheirErrorText() throws Exception {
        // once() fits because the ten-digit number never reaches the gateway; only 13800000003 is
        // sent.
        gatewayAnswers(once(), "ERROR_MOBILE");
        Task task = saveTask("1380000000,13800000003");

        taskFeature.start(task.getId());

        gateway.verify();
        assertEquals("13800000003", forms.get(0).get("mobiles"));
        assertEquals("1", taskRepository.findById(task.getId()).get().getStatus());
        for (Message message : messagesOf(task)) {
            assertEquals("1", message.getStatus());
            // A 10-digit number gets the local length error text; the other number gets the
            // gateway's ERROR_MOBILE text from SendSmsErrorMsgV3.
            assertEquals(message.getPhonen().length() == 10 ? "手机号长度错误"
                    : SendSmsErrorMsgV3.errorMsg.get("ERROR_MOBILE"), message.getErrorMessage());
        }
    }

    @Test
    public void saveTaskOfApiSendsAVerificationCodeInTheSessionsName() throws Exception {
        gatewayAnswers(once(), "SUCCESS");
        // saveTaskOfApi reads the sender from BaseSecurity.currentSession, so the session is set
        // before the call; signOut clears it.
        BaseSecurity.currentSession.set(signedIn("api-token"));
        SmsApiSendParam param = new SmsApiSendParam();
        param.setTemplateCode("246810");
        param.setmType("1");
        SmsApiSendParamUser user = new SmsApiSendParamUser();
        user.setPhonen("13800000004");
        param.setUsers(Collections.singletonList(user));

        Task task = taskFeature.saveTaskOfApi(param);

        gateway.verify();
        Task saved = taskRepository.findById(task.getId()).get();
        assertTrue(saved.getName().endsWith("Alice(alice)"));
        assertEquals("2", saved.getStatus());
        Message message = messagesOf(task).get(0);
        // For mType "1" the template code 246810 is embedded in the fixed verification text behind
        // the signature.
        assertEquals("【示例平台】您好，本次操作的验证码为：246810。非本人操作请忽略。", message.getContent());
        assertEquals("2", message.getStatus());
    }

    @Test
    public void saveTaskOfMqSendsForAKnownTokenOnly() {
        gatewayAnswers(once(), "SUCCESS");
        signedIn("mq-token");
        String json = "{\"messageBody\":\"hello\",\"mType\":\"0\",\"token\":\"%s\",\"users\":[\"13800000005\"]}";

        // An unknown token returns null without throwing and saves no task; it must not send
        // either, since the single expected request is left for the known token.
        assertNull(taskFeature.saveTaskOfMq(String.format(json, "unknown")));
        assertEquals(0, taskRepository.count());

        Task task = taskFeature.saveTaskOfMq(String.format(json, "mq-token"));

        gateway.verify();
        Task saved = taskRepository.findById(task.getId()).get();
        assertTrue(saved.getName().endsWith("Alice(alice)"));
        // The creator comes from the session found by token, for the task and its message alike.
        assertEquals("passport-1", saved.getCreatePassportId());
        assertEquals("2", saved.getStatus());
        assertEquals("passport-1", messagesOf(task).get(0).getCreatePassportId());
        assertEquals("【示例平台】hello", messagesOf(task).get(0).getContent());
    }

    @Test
    public void saveTaskOfMqKeepsNothingWhenStartingFails() {
        // A 500 answer makes the send fail, because RestTemplate's default error handler throws on
        // server errors.
        gateway.expect(requestTo(URL)).andRespond(withServerError());
        signedIn("failing-mq-token");

        // saveTaskOfMq returns null instead of throwing, and the counts after the call show that
        // neither the task nor its message was kept.
        assertNull(taskFeature.saveTaskOfMq(
                "{\"messageBody\":\"hello\",\"mType\":\"0\",\"token\":\"failing-mq-token\",\"users\":[\"13800000005\"]}"));

        gateway.verify();
        assertEquals(0, taskRepository.count());
        assertEquals(0, messageRepository.count());
    }
}
