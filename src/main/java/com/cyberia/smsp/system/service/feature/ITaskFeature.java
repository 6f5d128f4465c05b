package com.cyberia.smsp.system.service.feature;

import com.cyberia.smsp.system.commons.exception.SmspSystemException;
import com.cyberia.smsp.system.commons.pojo.SmsApiSendParam;
import com.cyberia.smsp.system.commons.pojo.TaskVO;
import com.cyberia.smsp.system.entity.Task;

/**
 * Creates a task from a view model, API parameters or an MQ message, and starts one by id. The MQ
 * variant declares no checked exception.
 */
public interface ITaskFeature {

    // region 保存当前任务

    /**
     * 保存当前任务
     *
     * @param taskVO 模型数据
     * @return 当前任务
     * @throws SmspSystemException
     */
    Task saveTask(TaskVO taskVO) throws SmspSystemException;

    // endregion

    // region 将API传递的参数转换为当前任务并保存

    /**
     * 将API传递的参数转换为当前任务并保存
     *
     * @param smsApiSendParam API传递的参数
     * @return 当前任务
     * @throws SmspSystemException
     */
    Task saveTaskOfApi(SmsApiSendParam smsApiSendParam) throws SmspSystemException;

    // endregion

    // region 将MQ传递的参数转换为当前任务并保存

    /**
     * 将MQ传递的参数转换为当前任务并保存
     *
     * @param msg MQ传递的消息
     * @return 当前任务
     */
    Task saveTaskOfMq(String msg);

    // endregion

    // region 提交任务

    Task start(String taskId) throws SmspSystemException;

    // endregion

}
