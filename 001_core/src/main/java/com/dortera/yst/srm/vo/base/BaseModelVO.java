package com.dortera.yst.srm.vo.base;

/**
 * 返回对象基类. HzmyOuNameReplaceAop 识别此类型并改写其单位名称字段;
 * 子类若声明 createTime 等时间字段, 其值须为 LocalDateTime.
 */
public class BaseModelVO {
}
