/*
 * Builds SMS send tasks, each a task row plus one message row per recipient, and launches them
 * through the sender. A task comes from a form value with a comma-separated phone list, from an
 * API parameter object, or from a JSON queue payload whose token must resolve to a stored session.
 * Every path saves the task first with status "0" and zeroed counters, because each message stores
 * the id generated by that save. start moves a status-"0" task and its messages to "1", hands them
 * to SenderFeature, and persists the task and messages it returns. The API and queue paths call
 * start right after saving.
 */
package com.cyberia.smsp.system.service.feature.impl;

import com.google.gson.Gson;
import com.guncorpse.skeleton.base.commons.tools.BaseSecurity;
import com.guncorpse.skeleton.base.commons.tools.CommonsUtils;
import com.guncorpse.skeleton.base.entity.Session;
import com.guncorpse.skeleton.base.repository.ISessionRepository;
import com.cyberia.smsp.system.commons.exception.SmspSystemException;
import com.cyberia.smsp.system.commons.pojo.MessageMQ;
import com.cyberia.smsp.system.commons.pojo.MessagePO;
import com.cyberia.smsp.system.commons.pojo.SmsApiSendParam;
import com.cyberia.smsp.system.commons.pojo.SmsApiSendParamUser;
import com.cyberia.smsp.system.commons.pojo.TaskVO;
import com.cyberia.smsp.system.entity.Message;
import com.cyberia.smsp.system.entity.Task;
import com.cyberia.smsp.system.repository.IContactRepository;
import com.cyberia.smsp.system.repository.IMessageRepository;
import com.cyberia.smsp.system.repository.ITaskRepository;
import com.cyberia.smsp.system.service.feature.ITaskFeature;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Example;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * The class default is a read-only transaction; every writing method overrides it with readOnly =
 * false. rollbackFor = Exception means checked exceptions such as SmspSystemException also roll
 * back the transaction.
 */
@Service
@Transactional(propagation = Propagation.REQUIRED, readOnly = true, rollbackFor = {Exception.class})
public class TaskFeatureImpl implements ITaskFeature {
	
	public final static Logger logger = LoggerFactory.getLogger(TaskFeatureImpl.class);
	
	@Autowired
	protected ITaskRepository taskRepository;
	@Autowired
	protected IMessageRepository messageRepository;
	@Autowired
	protected IContactRepository contactRepository;
	// Used only by saveTaskOfMq, to turn a queue token into the sender's session.
	@Autowired
	protected ISessionRepository sessionRepository;
	
	// Does the actual dispatch in start and returns the task and messages with whatever state it
	// set.
	@Autowired
	private SenderFeature senderFeature;
	
	/**
	 * 保存短信任务及其消息
	 * @throws SmspSystemException 
	 */
	@Override
	@Transactional(readOnly = false)
	public Task saveTask(TaskVO taskVO) throws SmspSystemException {
		if (logger.isDebugEnabled())
			logger.debug("Currently executing function " + "TaskFeature." + "saveTask");
		// Validation failures thrown inside this block are caught as well, logged, and rethrown
		// through SmspSystemException.getException, so everything saved here is rolled back.
		try {
			//获取前端传的信息
			Task task = taskVO.getTask();
			if(task == null) {
				throw new SmspSystemException("task\u5bf9\u8c61\u4e0d\u5b58\u5728");
			}
			String contactsStr = taskVO.getContacts();
			if(contactsStr == null || StringUtils.isEmpty(contactsStr)) {
				throw new SmspSystemException("\u6536\u4fe1\u4eba\u4e0d\u5b58\u5728");
			}
			//分割手机号
			List<String> contactStrs = Arrays.asList(contactsStr.split(","));
			
			List<Message> messages = new LinkedList<>();
			//处理任务对象
			{
				// allCount is the number of pieces from String.split, with no trimming or
				// de-duplication: "a,b" gives 2, "a,a" gives 2, "a,,b" gives 3 including an empty
				// phone, and "a,b," gives 2 because split drops trailing empty strings.
				task.setAllCount((long) contactStrs.size());
				task.setSuccessCount(0L);
				task.setFailCount(0L);
				task.setStatus("0");
				task.setCreatePassportId(BaseSecurity.getCurrentPassportId());
				task.setCreateTimestamp(CommonsUtils.getTimestamp());
				// Reassigned to the instance returned by save so that task.getId() is filled in
				// for the messages built below.
				task = taskRepository.save(task);
			}
			//处理每一条信息对象
			for(String contactStr : contactStrs) {
				Message message = new Message();
				// Each message gets the task's template content unchanged; no per-recipient text
				// is substituted here.
				message.setContent(task.getTemplateContent());// 消息体
				message.setmType("0");// 0表示普通短信
				message.setPhonen(contactStr);// 手机号
				message.setTaskId(task.getId());// 所属任务
				message.setTemplateId(task.getTemplateId());// 短信模版
				message.setStatus("0");// 状态,0为消息初始化
				message.setCreatePassportId(BaseSecurity.getCurrentPassportId());
				message.setCreateTimestamp(CommonsUtils.getTimestamp());
				messages.add(message);
			}
			//存储消息实体
			messageRepository.saveAll(messages);
			
			return task;
		} catch (Exception e) {
			e.printStackTrace();

			if (logger.isErrorEnabled())
				logger.error(e.getMessage());

			throw SmspSystemException.getException(e, e.getMessage());
		}
	}
	
	/**
	 * 启动这个任务
	 * @throws SmspSystemException 
	 */
	@Override
	@Transactional(readOnly = false)
	public Task start(String taskId) throws SmspSystemException {
		if (logger.isDebugEnabled()) {
			logger.debug("Currently executing function " + "TaskFeature." + "start");
		}
		// Any failure below rolls back the whole start, so the task stays at status "0" and can be
		// started again.
		try {
			//任务ID
			if(StringUtils.isEmpty(taskId)) {
				throw new SmspSystemException("\u4efb\u52a1ID\u4e3a\u7a7a,\u542f\u52a8\u5931\u8d25");
			}
			
			//根据任务ID获取任务实例
			Optional<Task> taskO = taskRepository.findById(taskId);
			if(!taskO.isPresent()) {
				throw new SmspSystemException("\u4efb\u52a1\u4e0d\u5b58\u5728");
			}
			Task task = taskO.get();
			// Only a task still at "0" may start; a task at "1" or any other status is rejected,
			// which stops one task being sent twice.
			if(!task.getStatus().equals("0")) {
				throw new SmspSystemException("\u4efb\u52a1\u5df2\u7ecf\u542f\u52a8");
			}
			
			//更改任务实体状态及其时间
			task.setBeginTimestamp(CommonsUtils.getTimestamp());
			task.setModifyPassportId(BaseSecurity.getCurrentPassportId());
			task.setModifyTimestamp(CommonsUtils.getTimestamp());
			task.setStatus("1"); // 已启动
			
			//根据任务ID获取消息列表
			Message search = new Message();
			// With only taskId set, the probe matches this task's messages; properties left null
			// are ignored by Spring Data's default example matcher.
			search.setTaskId(task.getId());
			Example<Message> example = Example.of(search);
			Collection<Message> messages = messageRepository.findAll(example);
			// A task with no messages cannot start, and the rollback leaves its status unchanged.
			if(messages.isEmpty()) {
				throw new SmspSystemException("\u6b64\u4efb\u52a1\u6ca1\u6709\u4fe1\u606f\u8981\u53d1\u9001");
			}
			//更改每一个消息的状态
			for (Message message : messages) {
				// Each message is moved to "1" and passed through replaceContent, which throws on
				// empty content; a single empty message aborts the start for every message of the
				// task.
				message.setStatus("1");
				replaceContent(message);
				messageRepository.save(message);
			}
			
			//根据任务ID重新获取消息列表
			messages = messageRepository.findAll(example);
			
			//发送消息对象
			MessagePO messagePO = new MessagePO();
			// The sender receives the task already marked "1" with its begin and modify stamps
			// set, together with the messages reloaded after their status change.
			messagePO.setTask(task);
			messagePO.setMessages(messages);
			
			//发送信息
			messagePO = senderFeature.sendMessage(messagePO);
			
			// The task and messages are taken from the returned MessagePO, not the local
			// variables, so success and fail counts or statuses the sender sets are what get
			// stored.
			task = taskRepository.save(messagePO.getTask());
			messageRepository.saveAll(messagePO.getMessages());
			
			return task;
		} catch (Exception e) {
			e.printStackTrace();
			if (logger.isErrorEnabled()) {
				logger.error(e.getMessage());
			}
			throw SmspSystemException.getException(e, e.getMessage());
		}
	}
	
	/**
	 * 检查信息内容是否为空,内容保持不变
	 * @param message 消息对象
	 * @throws SmspSystemException 
	 */
	private void replaceContent(Message message) throws SmspSystemException {
		// Throws when the content is null or empty; otherwise the content is left as it is.
		try {
			String content = message.getContent();
			if(StringUtils.isEmpty(content)) {
				throw new SmspSystemException("\u6b64\u4fe1\u606f\u6ca1\u6709\u6d88\u606f\u4f53");
			}
			message.setContent(content);
		} catch (Exception e) {
			e.printStackTrace();
			if (logger.isErrorEnabled()) {
				logger.error(e.getMessage());
			}
			throw SmspSystemException.getException(e, e.getMessage());
		}
	}

	@Override
	@Transactional(readOnly = false)
	public Task saveTaskOfApi(SmsApiSendParam smsApiSendParam) throws SmspSystemException {
		if (logger.isDebugEnabled()) {
			logger.debug("Currently executing function " + "TaskFeature." + "saveTaskOfApi");
		}
		try {
			// Only the parameter object is checked for null here; templateCode, mType and a
			// non-empty users collection are required below.
			if(smsApiSendParam == null) {
				throw new SmspSystemException("\u53d1\u4fe1API\u63a5\u53e3\u9519\u8bef\uff1a\u53c2\u6570\u4e3a\u7a7a\uff01");
			}
			
			
			String templateCode = smsApiSendParam.getTemplateCode();
			Collection<SmsApiSendParamUser> users = smsApiSendParam.getUsers();
			
			if(StringUtils.isEmpty(templateCode)) {
				throw new SmspSystemException("\u53d1\u4fe1API\u63a5\u53e3\u9519\u8bef\uff1a\u77ed\u4fe1\u6a21\u677f\u4e3a\u7a7a\uff01");
			}
			if(StringUtils.isEmpty(smsApiSendParam.getmType())) {
				throw new SmspSystemException("\u53d1\u4fe1API\u63a5\u53e3\u9519\u8bef\uff1a\u8bf7\u9009\u62e9\u77ed\u4fe1\u7c7b\u578b\uff01");
			}
			if(users.isEmpty()) {
				throw new SmspSystemException("\u53d1\u4fe1API\u63a5\u53e3\u9519\u8bef\uff1a\u6536\u4fe1\u4eba\u4e3a\u7a7a\uff01");
			}
			
			Task task = new Task();
			List<Message> messages = new LinkedList<>();
			
			//处理任务名
			String currentPassportAccount = BaseSecurity.currentSession.get().getAccount();
			// The task name is built from the session on the current thread: passport name "N"
			// with account "A" gives sign "N(A)".
			String currentPassportName = BaseSecurity.currentSession.get().getPassportName();
			String sign = currentPassportName + "(" + currentPassportAccount + ")";
			task.setName("\u5916\u90e8\u4efb\u52a1-" + sign);
			
			//生成这个任务实体
			{
				// The API path stores templateCode as the literal message text and marks the task
				// as having no template with "no".
				task.setTemplateId("no");//没有模板
				task.setExtendNumber(smsApiSendParam.getExtendNumber());//拓展码
				task.setTemplateContent(templateCode);
				task.setReceiveType("3");//收件人类型
				// allCount equals the number of user entries; phone numbers are copied as given,
				// without checks.
				task.setAllCount((long) users.size());
				task.setSuccessCount(0L);
				task.setFailCount(0L);
				task.setStatus("0");
				task.setCreatePassportId(BaseSecurity.getCurrentPassportId());
				task.setCreateTimestamp(CommonsUtils.getTimestamp());
				task = taskRepository.save(task);
			}
			//处理每一条信息对象
			for(SmsApiSendParamUser user : users) {
				Message message = new Message();
				message.setContent(task.getTemplateContent());// 消息体
				message.setmType(smsApiSendParam.getmType());// 短信类型
				message.setPhonen(user.getPhonen());// 手机号
				message.setTaskId(task.getId());// 所属任务
				message.setTemplateId(task.getTemplateId());// 短信模版
				message.setStatus("0");// 状态,0为消息初始化
				message.setCreatePassportId(BaseSecurity.getCurrentPassportId());
				message.setCreateTimestamp(CommonsUtils.getTimestamp());
				messages.add(message);
			}
			//存储消息实体
			messageRepository.saveAll(messages);
			
			//启动任务
			start(task.getId());
			
			// The returned task is the instance saved above, before start ran.
			return task;
		} catch (Exception e) {
			e.printStackTrace();
			if (logger.isErrorEnabled())
				logger.error(e.getMessage());
			throw SmspSystemException.getException(e, e.getMessage());
		}
	}

	@Override
	@Transactional(readOnly = false)
	public Task saveTaskOfMq(String messageJson) {
		if (logger.isDebugEnabled()) {
			logger.debug("Currently executing function " + "TaskFeature." + "saveTaskOfMq");
		}
		// Unlike the other two creators, this method never throws: any failure, including bad JSON
		// or a failed start, is logged and answered with null.
		try {
			if(messageJson == null) {
				throw new SmspSystemException("MQ\u63a5\u53e3\u9519\u8bef\uff1a\u6d88\u606fJSON\u4e0d\u5b58\u5728\uff01");
			}
			
			Gson gson = new Gson();
			// Gson throws on malformed JSON; that exception ends up in the catch below.
			MessageMQ messageMQ = gson.fromJson(messageJson, MessageMQ.class);
			
			String templateCode = messageMQ.getMessageBody();
			Collection<String> users = messageMQ.getUsers();
			
			if(StringUtils.isEmpty(templateCode)) {
				throw new SmspSystemException("MQ\u63a5\u53e3\u9519\u8bef\uff1a\u77ed\u4fe1\u5185\u5bb9\u4e3a\u7a7a\uff01");
			}
			if(StringUtils.isEmpty(messageMQ.getmType())) {
				throw new SmspSystemException("MQ\u63a5\u53e3\u9519\u8bef\uff1a\u77ed\u4fe1\u7c7b\u578b\u4e3a\u7a7a\uff01");
			}
			if(users.isEmpty()) {
				throw new SmspSystemException("MQ\u63a5\u53e3\u9519\u8bef\uff1a\u6536\u4fe1\u4eba\u4e3a\u7a7a\uff01");
			}
			
			Task task = new Task();
			List<Message> messages = new LinkedList<>();
			
			//处理用户信息
			Session search = new Session();
			// A token is required because the queue carries no caller session; it stands in for
			// BaseSecurity's current session.
			if(StringUtils.isEmpty(messageMQ.getToken())) {
				throw new SmspSystemException("MQ\u63a5\u53e3\u9519\u8bef\uff1aToken\u4e0d\u53ef\u4e3a\u7a7a\uff01");
			}
			search.setToken(messageMQ.getToken());
			Example<Session> example = Example.of(search);
			Collection<Session> currentSessions = sessionRepository.findAll(example);
			// Exactly one stored session must match the token; both zero matches and several
			// matches are rejected.
			if(currentSessions.isEmpty() || currentSessions.size() > 1) {
				throw new SmspSystemException("MQ\u63a5\u53e3\u9519\u8bef\uff1a\u8eab\u4efd\u9a8c\u8bc1\u5931\u8d25\uff01");
			}
			Session currentSession = currentSessions.iterator().next();

			//处理任务名
			String currentPassportAccount = currentSession.getAccount();
			String currentPassportName = currentSession.getPassportName();
			String sign = currentPassportName + "(" + currentPassportAccount + ")";
			task.setName("MQ\u4efb\u52a1-" + sign);
			
			//生成这个任务实体
			{
				// The template id comes from the payload as sent, while the message body comes
				// from messageBody.
				task.setTemplateId(messageMQ.getTemplateId());
				task.setExtendNumber(messageMQ.getExtendNumber());//拓展码
				task.setTemplateContent(templateCode);
				task.setReceiveType("3");//收件人类型
				task.setAllCount((long) users.size());
				task.setSuccessCount(0L);
				task.setFailCount(0L);
				task.setStatus("0");
				// The creator is the passport of the session matched by the token, not
				// BaseSecurity's current passport as in the other two paths.
				task.setCreatePassportId(currentSession.getPassportId());
				task.setCreateTimestamp(CommonsUtils.getTimestamp());
				task = taskRepository.save(task);
			}
			//处理每一条信息对象
			for(String user : users) {
				Message message = new Message();
				message.setContent(task.getTemplateContent());// 消息体
				message.setmType(messageMQ.getmType());// 短信类型
				message.setPhonen(user);// 手机号
				message.setTaskId(task.getId());// 所属任务
				message.setTemplateId(task.getTemplateId());// 短信模版
				message.setStatus("0");// 状态,0为消息初始化
				message.setCreatePassportId(currentSession.getPassportId());
				message.setCreateTimestamp(CommonsUtils.getTimestamp());
				messages.add(message);
			}
			//存储消息实体
			messageRepository.saveAll(messages);
			
			//启动任务
			start(task.getId());
			
			return task;
		} catch (Exception e) {
			e.printStackTrace();
			if (logger.isErrorEnabled())
				logger.error(e.getMessage());
			// No exception leaves this method, so the transaction is marked rollback-only here to
			// discard the task and messages already saved.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return null;
		}
	}
	
}
