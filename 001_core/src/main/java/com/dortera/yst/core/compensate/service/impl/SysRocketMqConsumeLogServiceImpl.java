/*
 * Service for the RocketMQ consume-log records: it reads them with paging and by key or id, saves
 * them, and deletes them physically or by flag. Reads build a Querydsl predicate through
 * SysRocketMqConsumeLogRepoProc, run it on the Spring Data repository, and map each entity to a VO
 * with the shared MapStruct converter. Writes run in a transaction. The repository does the saves
 * and lookups, while the repo-proc runs the deletes and the flag update.
 */
package com.dortera.yst.core.compensate.service.impl;

import com.dortera.yst.common.base.ApiCode;
import com.dortera.yst.common.base.BaseModel;
import com.dortera.yst.common.base.PagingVO;
import com.dortera.yst.common.exception.BusinessException;
import com.dortera.yst.core.compensate.convert.SysRocketMqConsumeLogConvert;
import com.dortera.yst.core.compensate.model.entity.QSysRocketMqConsumeLogDO;
import com.dortera.yst.core.compensate.model.entity.SysRocketMqConsumeLogDO;
import com.dortera.yst.core.compensate.model.vo.SysRocketMqConsumeLogVO;
import com.dortera.yst.core.compensate.param.SysRocketMqConsumeLogCreateParam;
import com.dortera.yst.core.compensate.param.SysRocketMqConsumeLogQueryParam;
import com.dortera.yst.core.compensate.repo.SysRocketMqConsumeLogRepo;
import com.dortera.yst.core.compensate.repo.SysRocketMqConsumeLogRepoProc;
import com.dortera.yst.core.compensate.service.SysRocketMqConsumeLogService;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * description: 实现-系统rocketmq消费消息记录(SysRocketMqConsumeLog)服务类
 */
@Service("sysRocketMqConsumeLogService")
public class SysRocketMqConsumeLogServiceImpl implements SysRocketMqConsumeLogService {
    /**
     * Spring Data repository: lookups, predicate queries with paging, and saves.
     */
    private final SysRocketMqConsumeLogRepo sysRocketMqConsumeLogRepo;
    /**
     * Builds the filter predicate, and runs the physical deletes and the delete-flag update.
     */
    private final SysRocketMqConsumeLogRepoProc sysRocketMqConsumeLogRepoProc;

    public SysRocketMqConsumeLogServiceImpl(SysRocketMqConsumeLogRepo sysRocketMqConsumeLogRepo,
                                            SysRocketMqConsumeLogRepoProc sysRocketMqConsumeLogRepoProc) {
        this.sysRocketMqConsumeLogRepo = sysRocketMqConsumeLogRepo;
        this.sysRocketMqConsumeLogRepoProc = sysRocketMqConsumeLogRepoProc;
    }

    @Override
    public PagingVO<SysRocketMqConsumeLogVO> search(SysRocketMqConsumeLogQueryParam param) {
        // param must be non-null, because its page request is read here. The predicate side copes
        // with null, but this call does not.
        Page<SysRocketMqConsumeLogDO> ret = sysRocketMqConsumeLogRepo.findAll(
                sysRocketMqConsumeLogRepoProc.where(param), param.getPageRequest());
        List<SysRocketMqConsumeLogVO> vos = ret.getContent().stream()
                .map(SysRocketMqConsumeLogConvert.INSTANCE::doToVO).collect(Collectors.toList());
        // total counts every matching row, while records holds only the requested page.
        return PagingVO.builder().total(ret.getTotalElements()).records(vos).build();
    }

    /**
     * Looks the record up by consumerKey; when several share the key, the one with the highest id.
     */
    @Override
    public Optional<SysRocketMqConsumeLogVO> findCodeOne(String code) {
        QSysRocketMqConsumeLogDO jpaQDo = QSysRocketMqConsumeLogDO.sysRocketMqConsumeLogDO;
        // A one-row first page fetches at most one entity. When no row has the key, the page is
        // empty and the result is Optional.empty.
        return sysRocketMqConsumeLogRepo.findAll(jpaQDo.consumerKey.eq(code),
                        PageRequest.of(0, 1, Sort.by(Sort.Direction.DESC, "id")))
                .get().findFirst().map(SysRocketMqConsumeLogConvert.INSTANCE::doToVO);
    }

    @Override
    public Optional<SysRocketMqConsumeLogVO> findIdOne(Long id) {
        // Returns empty when no row has this id.
        return sysRocketMqConsumeLogRepo.findById(id).map(SysRocketMqConsumeLogConvert.INSTANCE::doToVO);
    }

    @Override
    public List<SysRocketMqConsumeLogVO> findIdBatch(List<Long> idList) {
        // Ids with no row are skipped, so the result can be shorter than idList.
        return sysRocketMqConsumeLogRepo.findAllById(idList).stream()
                .map(SysRocketMqConsumeLogConvert.INSTANCE::doToVO)
                .collect(Collectors.toList());
    }

    @Override
    @Transactional
    public Long createOne(SysRocketMqConsumeLogCreateParam param) {
        // Without an id the el-id generator assigns one; a given id is kept (MQConsumeUtils uses the
        // message key as id).
        return sysRocketMqConsumeLogRepo.save(SysRocketMqConsumeLogConvert.INSTANCE.createParamToDo(param)).getId();
    }

    @Override
    @Transactional
    public List<Long> createBatch(List<SysRocketMqConsumeLogCreateParam> list) {
        // list must be non-null. Each param becomes an entity in list order.
        List<SysRocketMqConsumeLogDO> dos = list.stream().map(SysRocketMqConsumeLogConvert.INSTANCE::createParamToDo)
                .collect(Collectors.toList());
        // saveAll returns the saved entities in input order, so the i-th id belongs to the i-th
        // param.
        return sysRocketMqConsumeLogRepo.saveAll(dos).stream().map(BaseModel::getId).collect(Collectors.toList());
    }

    /**
     * Physical delete; no error when the id does not exist.
     */
    @Override
    @Transactional
    public void deleteOne(Long id) {
        sysRocketMqConsumeLogRepoProc.delete(id);
    }

    @Override
    @Transactional
    public void deleteBatch(List<Long> list) {
        // A null or empty list returns at once, and the repo-proc is never called.
        if (list != null && !list.isEmpty()) {
            sysRocketMqConsumeLogRepoProc.delete(list);
        }
    }

    /**
     * Logical delete: sets deleteFlag to 1. A missing id throws BusinessException.
     */
    @Override
    @Transactional
    public void updateDeleteFlag(Long id) {
        // A false result means no row had this id. The thrown exception is unchecked, so the
        // transaction rolls back.
        if (!sysRocketMqConsumeLogRepoProc.updateDeleteFlag(id)) {
            throw new BusinessException(ApiCode.FAIL, "修改失败，数据不存在" + id);
        }
    }
}
