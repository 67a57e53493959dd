/*
 * Serves HTTP endpoints under /sys/sysRocketMqConsumeLog for message consumption records. They
 * cover lookup by id or key, paged search, single and batch creation, delete by id or batch, and
 * setting the delete flag. Each handler forwards its input to SysRocketMqConsumeLogService and
 * wraps the result in ApiResult, and the injected service is the only state. It follows the same
 * shape as the fail-log controller but has no resend endpoint.
 */
package com.dortera.yst.core.compensate.controller;

import com.dortera.yst.common.base.ApiCode;
import com.dortera.yst.common.base.ApiResult;
import com.dortera.yst.common.base.PagingVO;
import com.dortera.yst.core.compensate.model.vo.SysRocketMqConsumeLogVO;
import com.dortera.yst.core.compensate.param.SysRocketMqConsumeLogCreateParam;
import com.dortera.yst.core.compensate.param.SysRocketMqConsumeLogQueryParam;
import com.dortera.yst.core.compensate.service.SysRocketMqConsumeLogService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/sys/sysRocketMqConsumeLog")
@Api(value = "架构补偿机制-消费记录", tags = "架构补偿机制-消费记录")
public class SysRocketMqConsumeLogController {

    private final SysRocketMqConsumeLogService sysRocketMqConsumeLogService;

    /**
     * Set once by constructor injection; every handler delegates to this service.
     */
    public SysRocketMqConsumeLogController(SysRocketMqConsumeLogService sysRocketMqConsumeLogService) {
        this.sysRocketMqConsumeLogService = sysRocketMqConsumeLogService;
    }

    /**
     * 根据id查
     * @param id 主键
     * @return 数据
     */
    @GetMapping("/findIdOne/{id}")
    @ApiOperation("通过主键查询单条数据")
    ApiResult<SysRocketMqConsumeLogVO> findIdOne(@PathVariable("id") Long id) {
        // An empty Optional turns into ApiResult.fail with NOT_FOUND rather than a success with no
        // data.
        return sysRocketMqConsumeLogService.findIdOne(id).map(ApiResult::ok).orElse(ApiResult.fail(ApiCode.NOT_FOUND));
    }

    /**
     * 根据关键字查
     * @param key 关键字
     * @return 数据
     */
    @GetMapping("/findCodeOne/{key}")
    @ApiOperation("根据关键字段查询数据")
    public ApiResult<SysRocketMqConsumeLogVO> findCodeOne(@PathVariable("key") String key) {
        // Uses the key path segment for the lookup, with the same NOT_FOUND fallback.
        return sysRocketMqConsumeLogService.findCodeOne(key).map(ApiResult::ok).orElse(ApiResult.fail(ApiCode.NOT_FOUND));
    }

    /**
     * 分页查询
     * @param param 查询条件
     * @return result
     */
    @PostMapping("/search")
    @ApiOperation("分页查询")
    public ApiResult<PagingVO<SysRocketMqConsumeLogVO>> search(@RequestBody SysRocketMqConsumeLogQueryParam param) {
        // The service's paging result passes through unchanged.
        return ApiResult.ok(sysRocketMqConsumeLogService.search(param));
    }

    /**
     * 新增
     * @param param 新增参数
     * @return 新增结果
     */
    @PostMapping("/createOne")
    @ApiOperation("新增数据")
    public ApiResult<Object> createOne(@RequestBody SysRocketMqConsumeLogCreateParam param) {
        // The service's return value is passed back as the data of the success result.
        return ApiResult.ok(sysRocketMqConsumeLogService.createOne(param));
    }

    /**
     * 批量添加
     * @param list 批量新增参数
     * @return 批量新增结果
     */
    @PostMapping("/createBatch")
    @ApiOperation("批量新增数据")
    public ApiResult<Object> createBatch(@RequestBody List<SysRocketMqConsumeLogCreateParam> list) {
        // The list goes to the service in a single call, and its result becomes the response data.
        return ApiResult.ok(sysRocketMqConsumeLogService.createBatch(list));
    }

    /**
     * 删
     * @param id 主键
     * @return 删除结果
     */
    @DeleteMapping("/deleteOne/{id}")
    @ApiOperation("根据主键删除数据")
    public ApiResult<Object> deleteOne(@PathVariable("id") Long id) {
        // Reports success whenever the service returns; its result, if any, is not inspected.
        sysRocketMqConsumeLogService.deleteOne(id);
        return ApiResult.ok();
    }

    /**
     * 批量删除
     * @param ids 批量删除主键
     * @return 批量删除结果
     */
    @DeleteMapping("/deleteBatch")
    @ApiOperation("批量删除")
    public ApiResult<Object> deleteBatch(@RequestBody List<Long> ids) {
        // The ids come from a JSON array in the request body.
        sysRocketMqConsumeLogService.deleteBatch(ids);
        return ApiResult.ok();
    }

    /**
     * Goes through updateDeleteFlag rather than deleteOne, is reached over PUT, and answers with
     * no data.
     */
    @PutMapping("/updateDeleteFlag/{id}")
    @ApiOperation("逻辑删除")
    public ApiResult<Object> updateDeleteFlag(@PathVariable("id") Long id) {
        sysRocketMqConsumeLogService.updateDeleteFlag(id);
        return ApiResult.ok();
    }
}
