package com.dortera.yst.core.compensate.service;

import com.dortera.yst.common.base.PagingVO;
import com.dortera.yst.core.compensate.model.vo.SysRocketMqConsumeLogVO;
import com.dortera.yst.core.compensate.param.SysRocketMqConsumeLogCreateParam;
import com.dortera.yst.core.compensate.param.SysRocketMqConsumeLogQueryParam;

import java.util.List;
import java.util.Optional;

/**
 * description: 接口定义-系统rocketmq消费消息记录(SysRocketMqConsumeLog)服务类
 */
public interface SysRocketMqConsumeLogService {
    /**
     * 列表查询
     *
     * @param param
     * @return
     */
    PagingVO<SysRocketMqConsumeLogVO> search(SysRocketMqConsumeLogQueryParam param);

    /**
     * 单条查询
     *
     * @param code
     * @return
     */
    Optional<SysRocketMqConsumeLogVO> findCodeOne(String code);

    /**
     * 单条查询
     *
     * @param id
     * @return
     */
    Optional<SysRocketMqConsumeLogVO> findIdOne(Long id);

    /**
     * 批量选择
     *
     * @param idList
     * @return
     */
    List<SysRocketMqConsumeLogVO> findIdBatch(List<Long> idList);

    /**
     * 单条数据插入
     *
     * @param param
     * @return
     */
    Long createOne(SysRocketMqConsumeLogCreateParam param);

    /**
     * 批量插入
     *
     * @param list
     * @return
     */
    List<Long> createBatch(List<SysRocketMqConsumeLogCreateParam> list);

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
     * 单条数据标记删除
     *
     * @param id
     */
    void updateDeleteFlag(Long id);
}
