package com.dortera.yst.core.compensate.service;

import com.dortera.yst.common.base.PagingVO;
import com.dortera.yst.core.compensate.model.vo.SysRocketMqConsumeFailLogVO;
import com.dortera.yst.core.compensate.param.SysRocketMqConsumeFailLogCreateParam;
import com.dortera.yst.core.compensate.param.SysRocketMqConsumeFailLogQueryParam;

import java.util.List;
import java.util.Optional;

/**
 * description: 接口定义-系统rocketmq消费失败消息记录(SysRocketMqConsumeFailLog)服务类
 */
public interface SysRocketMqConsumeFailLogService {
    /**
     * 列表查询
     *
     * @param param
     * @return
     */
    PagingVO<SysRocketMqConsumeFailLogVO> search(SysRocketMqConsumeFailLogQueryParam param);

    /**
     * 单条查询
     *
     * @param itemCode
     * @return
     */
    Optional<SysRocketMqConsumeFailLogVO> findCodeOne(String itemCode);

    /**
     * 单条查询
     *
     * @param id
     * @return
     */
    Optional<SysRocketMqConsumeFailLogVO> findIdOne(Long id);

    /**
     * 批量选择
     *
     * @param idList
     * @return
     */
    List<SysRocketMqConsumeFailLogVO> findIdBatch(List<Long> idList);

    /**
     * 单条数据插入
     *
     * @param param
     * @return
     */
    Long createOne(SysRocketMqConsumeFailLogCreateParam param);

    /**
     * 批量插入
     *
     * @param list
     * @return
     */
    List<Long> createBatch(List<SysRocketMqConsumeFailLogCreateParam> list);

    /**
     * 单条删除
     *
     * @param id
     */
    void deleteOne(Long id);

    /**
     * 批量删除
     *
     * @param list
     */
    void deleteBatch(List<Long> list);

    /**
     * 单条数据更新为已发送
     *
     * @param id
     */
    void updateDeleteFlag(Long id);

    /**
     * 发送消息
     * 
     * @param param
     */
    void sendFailMessage(SysRocketMqConsumeFailLogQueryParam param);
}
