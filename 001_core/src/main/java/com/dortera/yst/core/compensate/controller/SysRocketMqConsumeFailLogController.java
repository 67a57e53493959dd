/*
 * Serves HTTP endpoints under /sys/sysRocketMqConsumeFailLog for records of failed message
 * consumption. They cover a manual resend, lookup by id or key, paged search, single and batch
 * creation, delete by id or batch, and setting the delete flag. Every handler passes its path
 * variable or JSON body straight to SysRocketMqConsumeFailLogService and wraps the outcome in
 * ApiResult. The injected service is the only state, so the handlers need no call order.
 */
package com.dortera.yst.core.compensate.controller;

import com.dortera.yst.common.base.ApiCode;
import com.dortera.yst.common.base.ApiResult;
import com.dortera.yst.common.base.PagingVO;
import com.dortera.yst.core.compensate.model.vo.SysRocketMqConsumeFailLogVO;
import com.dortera.yst.core.compensate.param.SysRocketMqConsumeFailLogCreateParam;
import com.dortera.yst.core.compensate.param.SysRocketMqConsumeFailLogQueryParam;
import com.dortera.yst.core.compensate.service.SysRocketMqConsumeFailLogService;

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
@RequestMapping("/sys/sysRocketMqConsumeFailLog")
@Api(value = "架构补偿机制-消费失败记录", tags = "架构补偿机制-消费失败记录")
public class SysRocketMqConsumeFailLogController {

    private final SysRocketMqConsumeFailLogService sysRocketMqConsumeFailLogService;

    /**
     * Spring supplies the service through this constructor, and the final field keeps it fixed
     * afterwards.
     */
    public SysRocketMqConsumeFailLogController(SysRocketMqConsumeFailLogService sysRocketMqConsumeFailLogService) {
        this.sysRocketMqConsumeFailLogService = sysRocketMqConsumeFailLogService;
    }

    /**
     * The body reuses the query parameter type and goes to the service whole. The reply carries no
     * data, and an exception from the service leaves the handler before ok is built.
     */
    @PostMapping(value = "/sendFailMessage")
    @ApiOperation(value = "手动发送消息，传consumerKey")
    ApiResult<Object> sendFailMessage(@RequestBody SysRocketMqConsumeFailLogQueryParam param) {
        sysRocketMqConsumeFailLogService.sendFailMessage(param);
        return ApiResult.ok();
    }

    /**
     * 根据id查
     * @param id 主键
     * @return 数据
     */
    @GetMapping("/findIdOne/{id}")
    @ApiOperation("通过主键查询单条数据")
    ApiResult<SysRocketMqConsumeFailLogVO> findIdOne(@PathVariable("id") Long id) {
        // An empty Optional becomes a NOT_FOUND failure instead of a success with no data. orElse
        // builds that failure object on every call, even when a record is found.
        return sysRocketMqConsumeFailLogService.findIdOne(id).map(ApiResult::ok).orElse(ApiResult.fail(ApiCode.NOT_FOUND));
    }

    /**
     * 根据关键字查
     * @param key 关键字
     * @return 数据
     */
    @GetMapping("/findCodeOne/{key}")
    @ApiOperation("根据关键字段查询数据")
    public ApiResult<SysRocketMqConsumeFailLogVO> findCodeOne(@PathVariable("key") String key) {
        // Same Optional-to-result mapping as findIdOne, but the lookup uses the raw path segment
        // as the key.
        return sysRocketMqConsumeFailLogService.findCodeOne(key).map(ApiResult::ok).orElse(ApiResult.fail(ApiCode.NOT_FOUND));
    }

    /**
     * 分页查询
     * @param param 查询条件
     * @return result
     */
    @PostMapping("/search")
    @ApiOperation("分页查询")
    public ApiResult<PagingVO<SysRocketMqConsumeFailLogVO>> search(@RequestBody SysRocketMqConsumeFailLogQueryParam param) {
        // The service's paging result is returned unchanged inside a success wrapper.
        return ApiResult.ok(sysRocketMqConsumeFailLogService.search(param));
    }

    /**
     * 新增
     * @param param 新增参数
     * @return 新增结果
     */
    @PostMapping("/createOne")
    @ApiOperation("新增数据")
    public ApiResult<Object> createOne(@RequestBody SysRocketMqConsumeFailLogCreateParam param) {
        // Whatever createOne returns becomes the data of the success result.
        return ApiResult.ok(sysRocketMqConsumeFailLogService.createOne(param));
    }

    /**
     * 批量添加
     * @param list 批量新增参数
     * @return 批量新增结果
     */
    @PostMapping("/createBatch")
    @ApiOperation("批量新增数据")
    public ApiResult<Object> createBatch(@RequestBody List<SysRocketMqConsumeFailLogCreateParam> list) {
        // The whole list goes to the service in a single call, and its return value becomes the
        // data.
        return ApiResult.ok(sysRocketMqConsumeFailLogService.createBatch(list));
    }

    /**
     * 删
     * @param id 主键
     * @return 删除结果
     */
    @DeleteMapping("/deleteOne/{id}")
    @ApiOperation("根据主键删除数据")
    public ApiResult<Object> deleteOne(@PathVariable("id") Long id) {
        // Any return value from the service is ignored; success is reported once the call
        // completes without an exception.
        sysRocketMqConsumeFailLogService.deleteOne(id);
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
        // The ids come from a JSON array in the request body, not from the path.
        sysRocketMqConsumeFailLogService.deleteBatch(ids);
        return ApiResult.ok();
    }

    /**
     * Uses PUT and the service's updateDeleteFlag rather than deleteOne, and replies with an empty
     * success like the delete endpoints.
     */
    @PutMapping("/updateDeleteFlag/{id}")
    @ApiOperation("逻辑删除")
    public ApiResult<Object> updateDeleteFlag(@PathVariable("id") Long id) {
        sysRocketMqConsumeFailLogService.updateDeleteFlag(id);
        return ApiResult.ok();
    }

}
