/*
 * Serves stored records of RocketMQ messages whose consumption failed. Queries go through the JPA
 * repository with predicates built by the companion RepoProc, and the converter maps entities to
 * VOs, with the raw byte body decoded as UTF-8 text for display. sendFailMessage replays matching
 * records to the broker one at a time and, after each SEND_OK, calls updateDeleteFlag to set
 * deleteFlag to 1 on that record. A failed send or a missing template throws, which stops the
 * replay at that record.
 */
package com.dortera.yst.core.compensate.service.impl;

import cn.hutool.core.lang.Assert;

import com.dortera.yst.common.annotation.SysCodeProc;
import com.dortera.yst.common.base.ApiCode;
import com.dortera.yst.common.base.BaseModel;
import com.dortera.yst.common.base.PagingVO;
import com.dortera.yst.common.exception.BusinessException;
import com.dortera.yst.core.compensate.convert.SysRocketMqConsumeFailLogConvert;
import com.dortera.yst.core.compensate.model.entity.QSysRocketMqConsumeFailLogDO;
import com.dortera.yst.core.compensate.model.entity.SysRocketMqConsumeFailLogDO;
import com.dortera.yst.core.compensate.model.vo.SysRocketMqConsumeFailLogVO;
import com.dortera.yst.core.compensate.param.SysRocketMqConsumeFailLogCreateParam;
import com.dortera.yst.core.compensate.param.SysRocketMqConsumeFailLogQueryParam;
import com.dortera.yst.core.compensate.repo.SysRocketMqConsumeFailLogRepo;
import com.dortera.yst.core.compensate.repo.SysRocketMqConsumeFailLogRepoProc;
import com.dortera.yst.core.compensate.service.SysRocketMqConsumeFailLogService;
import com.querydsl.core.types.ExpressionUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.client.producer.SendStatus;
import org.apache.rocketmq.spring.core.RocketMQTemplate;
import org.springframework.data.domain.Page;
import org.springframework.messaging.Message;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * description: 实现-系统rocketmq消费失败消息记录(SysRocketMqConsumeFailLog)服务类
 *
 */
@Service("sysRocketMqConsumeFailLogService")
public class SysRocketMqConsumeFailLogServiceImpl implements SysRocketMqConsumeFailLogService {
    /**
     * Used for plain CRUD and for predicate queries; the RepoProc below supplies the where
     * predicates and the select and delete queries used by search, findCodeOne, sendFailMessage
     * and deleteOne.
     */
    private final SysRocketMqConsumeFailLogRepo sysRocketMqConsumeFailLogRepo;
    private final SysRocketMqConsumeFailLogRepoProc sysRocketMqConsumeFailLogRepoProc;
    /**
     * sendFailMessage checks this for null before each send and throws a BusinessException when it
     * is missing.
     */
    private final RocketMQTemplate rocketMQTemplate;

    public SysRocketMqConsumeFailLogServiceImpl(SysRocketMqConsumeFailLogRepo sysRocketMqConsumeFailLogRepo,
                                                SysRocketMqConsumeFailLogRepoProc sysRocketMqConsumeFailLogRepoProc,
                                                RocketMQTemplate rocketMQTemplate) {
        this.sysRocketMqConsumeFailLogRepo = sysRocketMqConsumeFailLogRepo;
        this.sysRocketMqConsumeFailLogRepoProc = sysRocketMqConsumeFailLogRepoProc;
        this.rocketMQTemplate = rocketMQTemplate;
    }

    /**
     * 列表查询
     *
     * @param param
     * @return
     */
    @Override
    @SysCodeProc
    public PagingVO<SysRocketMqConsumeFailLogVO> search(SysRocketMqConsumeFailLogQueryParam param) {

        // The total counts every matching row, while records hold only the requested page, so the
        // total can exceed the number of records returned.
        Page<SysRocketMqConsumeFailLogDO> ret = sysRocketMqConsumeFailLogRepo.findAll(
                sysRocketMqConsumeFailLogRepoProc.where(param),
                param.getPageRequest());
        List<SysRocketMqConsumeFailLogVO> vos =
                ret.getContent().stream().map(SysRocketMqConsumeFailLogConvert.INSTANCE::doToVO)
                        .collect(Collectors.toList());
        // Only VOs with a stored body get the decoded text; a null body leaves consumerBobyString
        // unset, and an empty array yields an empty string.
        vos.stream().filter(v -> v.getConsumerBoby() != null).forEach(v -> v.setConsumerBobyString(byteToString(v.getConsumerBoby())));
        return PagingVO.builder().total(ret.getTotalElements()).records(vos).build();
    }

    /**
     * 单条查询
     *
     * @param itemCode
     * @return
     */
    @Override
    @SysCodeProc
    public Optional<SysRocketMqConsumeFailLogVO> findCodeOne(String itemCode) {
        // Matches on consumerKey, not on an id column; Querydsl's fetchOne throws if more than one
        // row matches, and no match becomes an empty Optional.
        QSysRocketMqConsumeFailLogDO jpaQDo = QSysRocketMqConsumeFailLogDO.sysRocketMqConsumeFailLogDO;
        return Optional.ofNullable(sysRocketMqConsumeFailLogRepoProc.select(null)
                .where(jpaQDo.consumerKey.eq(itemCode))
                .fetchOne());
    }

    /**
     * 单条查询
     *
     * @param id
     * @return
     */
    @Override
    @SysCodeProc
    public Optional<SysRocketMqConsumeFailLogVO> findIdOne(Long id) {
        // An unknown id gives an empty Optional rather than an exception.
        return sysRocketMqConsumeFailLogRepo.findById(id).map(SysRocketMqConsumeFailLogConvert.INSTANCE::doToVO);
    }

    /**
     * 批量选择
     *
     * @param idList
     * @return
     */
    @Override
    @SysCodeProc
    public List<SysRocketMqConsumeFailLogVO> findIdBatch(List<Long> idList) {
        // Ids with no row are left out, so the result can be shorter than idList, and its order is
        // not necessarily that of idList.
        return sysRocketMqConsumeFailLogRepo.findAllById(idList).stream()
                .map(SysRocketMqConsumeFailLogConvert.INSTANCE::doToVO)
                .collect(Collectors.toList());
    }

    /**
     * 单条数据插入
     *
     * @param param
     * @return
     */
    @Override
    @Transactional
    public Long createOne(SysRocketMqConsumeFailLogCreateParam param) {
        // Returns the id assigned when the converted entity is saved.
        return sysRocketMqConsumeFailLogRepo.save(SysRocketMqConsumeFailLogConvert.INSTANCE.createParamToDo(param)).getId();
    }

    /**
     * 批量插入
     *
     * @param list
     * @return
     */
    @Override
    @Transactional
    public List<Long> createBatch(List<SysRocketMqConsumeFailLogCreateParam> list) {
        // An empty list saves nothing and returns an empty list; ids come back in the order that
        // saveAll returns the saved entities.
        List<SysRocketMqConsumeFailLogDO> dos = list.stream().map(SysRocketMqConsumeFailLogConvert.INSTANCE::createParamToDo).collect(Collectors.toList());
        return sysRocketMqConsumeFailLogRepo.saveAll(dos).stream()
                .map(BaseModel::getId).collect(Collectors.toList());
    }

    /**
     * 单条数据更新为已发送
     *
     * @param id
     */
    @Override
    @Transactional
    public void updateDeleteFlag(Long id) {
        QSysRocketMqConsumeFailLogDO jpaQDo = QSysRocketMqConsumeFailLogDO.sysRocketMqConsumeFailLogDO;
        Optional<SysRocketMqConsumeFailLogDO> optionalItem = sysRocketMqConsumeFailLogRepo.findOne(ExpressionUtils.and(jpaQDo.isNotNull(), jpaQDo.id.eq(id)));
        if (optionalItem.isPresent()) {
            SysRocketMqConsumeFailLogDO item = optionalItem.get();
            // The record is marked rather than removed: the row stays in the table with deleteFlag
            // 1, which is how sendFailMessage records a successful resend.
            item.setDeleteFlag(1);
            sysRocketMqConsumeFailLogRepo.save(item);
        } else {
            // A missing id aborts the call, with the id appended to the message.
            throw new BusinessException(ApiCode.FAIL, "修改失败，数据不存在" + id);
        }
    }

    @Override
    public void sendFailMessage(SysRocketMqConsumeFailLogQueryParam param) {
        // hutool's Assert throws IllegalArgumentException when the key is null, before any query
        // runs.
        Assert.notNull(param.getConsumerKey(), "消息的key不能为空");
        // Unlike search, no page request is passed, so every matching record is loaded and
        // replayed.
        Iterable<SysRocketMqConsumeFailLogDO> iterable = sysRocketMqConsumeFailLogRepo.findAll(
                sysRocketMqConsumeFailLogRepoProc.where(param));

        for (SysRocketMqConsumeFailLogDO sysRocketMqConsumeFailLogDO : iterable) {
            // Records without a body are skipped and stay unmarked.
            if (sysRocketMqConsumeFailLogDO.getConsumerBoby() != null) {
                String body = byteToString(sysRocketMqConsumeFailLogDO.getConsumerBoby());
                MessageBuilder<Object> builder = MessageBuilder.withPayload(body);
                // When a tag is given, it is set as a TAGS header and is also appended to the
                // destination below.
                if (param.getConsumerTag() != null) {
                    builder.setHeader("TAGS", param.getConsumerTag());
                }
                Message<Object> message = builder.build();
                if (rocketMQTemplate != null) {
                    // The record's own topic is used, falling back to cloudt-topic, and a custom
                    // topic in the param overrides both; for example, a null record topic, no
                    // custom topic and tag T give the destination cloudt-topic:T.
                    String topic = sysRocketMqConsumeFailLogDO.getConsumerTopic() == null ? "cloudt-topic" : sysRocketMqConsumeFailLogDO.getConsumerTopic();
                    if (param.getCustomConsumerTopic() != null) {
                        topic = param.getCustomConsumerTopic();
                    }
                    // syncSend blocks until the broker answers. Only SEND_OK counts as success.
                    // The template takes the tag from a "topic:tag" destination and drops a TAGS header.
                    SendResult sendResult = rocketMQTemplate.syncSend(param.getConsumerTag() != null ? topic + ":" + param.getConsumerTag() : topic, message);
                    // On success the record is marked through updateDeleteFlag before the loop
                    // moves on; any other status throws, so the earlier records in this loop have
                    // already been sent and the later ones are not sent.
                    if (sendResult.getSendStatus().equals(SendStatus.SEND_OK)) {
                        updateDeleteFlag(sysRocketMqConsumeFailLogDO.getId());
                    } else {
                        throw new BusinessException("发送消息失败");
                    }
                } else {
                    // Reached only when a record with a body is found, so a replay that matches no
                    // such records completes without a template.
                    throw new BusinessException("请配置RocketMQ相关配置");
                }
            }
        }
    }

    /**
     * 单条删除
     *
     * @param id
     */
    @Override
    @Transactional
    public void deleteOne(Long id) {
        // Goes through RepoProc, unlike deleteBatch, which uses the repository directly.
        sysRocketMqConsumeFailLogRepoProc.delete(id);
    }

    /**
     * 批量删除
     *
     * @param list
     */
    @Override
    @Transactional
    public void deleteBatch(List<Long> list) {
        // Deletes one id at a time through the repository, all inside this method's transaction.
        list.forEach(id -> {
            sysRocketMqConsumeFailLogRepo.deleteById(id);
        });
    }

    private static String byteToString(byte[] bytes) {
        // Null and empty arrays both map to an empty string, so callers never receive null.
        if (null == bytes || bytes.length == 0) {
            return "";
        }
        String strContent = "";
        try {
            // Every Java platform must support UTF-8, so the catch is not expected to run; if it
            // did, the empty string would be returned.
            strContent = new String(bytes, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strContent;
    }

}
