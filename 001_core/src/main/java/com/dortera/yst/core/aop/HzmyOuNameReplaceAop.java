/*
 * Around advice for methods annotated HzmyOuNameReplace that rewrites unit-name strings inside
 * returned objects in place. After the target runs, an ApiResult is unwrapped to its data, and
 * that value, or each element of a List or Page, is walked by extractCustomerObject. The walk
 * collects an object's own and direct-superclass fields, recurses into fields typed as the listed
 * base models, paging types or List, and calls replaceOuName for each time field. replaceOuName
 * compares that time with the configured refer_time and swaps exact old and new names in the
 * object's String fields in the matching direction.
 */
package com.dortera.yst.core.aop;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.DateUtil;

import com.dortera.util.PaGingUtil;
import com.dortera.yst.base.BaseModelVO;
import com.dortera.yst.common.base.ApiResult;
import com.dortera.yst.common.base.BaseViewModel;
import com.dortera.yst.common.base.PagingVO;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import lombok.Data;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Component;

@Aspect
@Component
@Configuration
@Data
public class HzmyOuNameReplaceAop {

    private static final Logger log = LoggerFactory.getLogger(HzmyOuNameReplaceAop.class);
    /**
     * Each old name pairs with the new name on the same level; a field is rewritten only when its
     * whole value equals one of these strings, never for a substring.
     */
    private static final String ORIGIN_OU_NAME = "示例旧单位";
    private static final String ORIGIN_BU1_NAME = "示例旧单位甲部";
    private static final String ORIGIN_BU2_NAME = "示例旧单位乙部";
    private static final String NEW_OU_NAME = "示例新单位";
    private static final String NEW_BU1_NAME = "示例新单位甲部";
    private static final String NEW_BU2_NAME = "示例新单位乙部";
    private static final List<String> RULE_FIELD_LIST = Arrays.asList("create_time", "createTime");
    /**
     * Parsed with the pattern yyyy-MM-dd HH:mm:ss on every replaceOuName call, so the property
     * must be written in that pattern.
     */
    @Value("${refer_time}")
    private String referTime;


    //切点: 标注 HzmyOuNameReplace 注解的方法
    @Pointcut("@annotation(com.dortera.yst.common.annotation.HzmyOuNameReplace)")
    public void hzmyOuNameReplaceCut() {
    }

    //在这个方法里面编写自定义业务逻辑
    @Around("hzmyOuNameReplaceCut()")
    public Object hzmyOuNameReplaceAround(ProceedingJoinPoint point) throws Throwable {
        // 拦截目标调用
        Object result = point.proceed();
        // data may be narrowed to the ApiResult payload while result keeps the reference that is
        // returned; edits reach the caller because the walk changes the shared objects in place.
        Object data = result;
        //基类为BaseModelVO 使用Object类型 便于分页判断
        try {
            // 处理返回对象类型的结果
            if (data instanceof ApiResult) {
                data = ((ApiResult<?>) data).getData();
            }
            // A null payload, or a null return from the target, skips all processing.
            if (data != null) {
                // These type checks are independent ifs, not an else chain, and any non-List value
                // also reaches the final else, so such an instance is walked twice; the second
                // pass changes nothing more, since the first already moved each matching name in
                // the direction its time field sets.
                if (data instanceof BaseModelVO) {
                    extractCustomerObject(data);
                }
                // com.dortera.yst.utils.BaseModelVO
                if (data instanceof com.dortera.yst.utils.BaseModelVO) {
                    extractCustomerObject(data);
                }
                // com.dortera.yst.srm.vo.base.BaseModelVO
                if (data instanceof com.dortera.yst.srm.vo.base.BaseModelVO) {
                    extractCustomerObject(data);
                }
                if (data instanceof PaGingUtil) {
                    extractCustomerObject(data);
                }
                if (data instanceof BaseViewModel) {
                    extractCustomerObject(data);
                }
                if (data instanceof Page) {
                    // Each page element is walked here; the Page object itself then also goes
                    // through the final else, where only its own and direct-superclass fields are
                    // examined.
                    List<Object> list = ((Page<Object>) data).getContent();
                    for (Object item : list) {
                        extractCustomerObject(item);
                    }
                }
                if (data instanceof PagingVO) {
                    extractCustomerObject(data);
                }
                //处理Optional 通过调用方法提取Optional中的值
                if (data instanceof Optional) {
                    Optional<Object> optional = (Optional<Object>) data;
                    // An empty Optional is skipped.
                    if (optional.isPresent()) {
                        extractCustomerObject(optional.get());
                    }
                }
                // A null element reaches extractCustomerObject and throws NullPointerException on
                // getClass, which the IllegalAccessException handler does not catch.
                if (data instanceof List) {
                    List<Object> list = (List<Object>) data;
                    for (Object item : list) {
                        extractCustomerObject(item);
                    }
                } else {
                    //缺少dto类型转换
                    extractCustomerObject(data);
                }
            }
        } catch (IllegalAccessException e) {
            // Only reflection access failures are swallowed, and the result is still returned. Any
            // other exception propagates to the caller, for example from a time field that is not a
            // LocalDateTime.
            e.printStackTrace();
        }

        // The original reference is returned, so a wrapped ApiResult comes back with its payload
        // edited in place.
        return result;
    }

    /**
     * 提取字段值
     */
    // 通过传入的泛型字段获取泛型内的对象的字段
    // 泛型设置为Object 通过class获取字段值
    public void extractCustomerObject(Object data) throws IllegalAccessException {
        // 获取单个对象的全部字段 通过反射
        List<Field> declaredFields = new ArrayList<>();
        //需要加上父类信息的对象
        CollectionUtil.addAll(declaredFields, data.getClass().getDeclaredFields());
        // Only the direct superclass is added, so fields declared two or more levels up are
        // neither matched nor recursed into; a value of exact type Object has a null superclass
        // and fails here.
        String nameSuperClass = data.getClass().getSuperclass().getTypeName();
        Class<?> superClass = data.getClass().getSuperclass();
        if (!nameSuperClass.equals(List.class.getTypeName())) {
            CollectionUtil.addAll(declaredFields, superClass.getDeclaredFields());
        }
        for (Field declaredField : declaredFields) {
            // Names match ignoring case, and each matching field triggers its own replaceOuName
            // call over the full collected field list, so an object with both createTime and
            // docTime is processed once per time field.
            if (declaredField.getName().equalsIgnoreCase("createTime")
                    || declaredField.getName().equalsIgnoreCase("create_time")
                    || declaredField.getName().equalsIgnoreCase("docTime")
                    || declaredField.getName().equalsIgnoreCase("salCreateTime")) {
                replaceOuName(declaredField, data, declaredFields);
            }
            // 判断字段类型并对类型递归遍历不断提取字段
            //com.dortera.yst.base.BaseModelVO
            if (declaredField.getType().getName().equals(BaseModelVO.class.getName())) {
                //请人打断点调试看是否能走到这里
                extractFieldValue(declaredField, data);
            }
            // Recursion is chosen by exact declared type name, so a field declared as a subclass
            // of one of these types is not walked.
            if (declaredField.getType().getName().equals(com.dortera.yst.utils.BaseModelVO.class.getName())) {
                //请人打断点调试看是否能走到这里
                extractFieldValue(declaredField, data);
            }
            //com.dortera.yst.srm.vo.base.BaseModelVO
            if (declaredField.getType().getName().equals(com.dortera.yst.srm.vo.base.BaseModelVO.class.getName())) {
                //请人打断点调试看是否能走到这里
                extractFieldValue(declaredField, data);
            }
            //com.dortera.util.PaGingUtil 无法继承其余父类 单独处理
            if (declaredField.getType().getName().equals(PaGingUtil.class.getName())) {
                extractFieldValue(declaredField, data);
            }
            //com.dortera.yst.common.base.BaseViewModel
            if (declaredField.getType().getName().equals(BaseViewModel.class.getName())) {
                extractFieldValue(declaredField, data);
            }
            //判断list泛型内容
            if (declaredField.getType().getName().equals(List.class.getName())) {
                // Every element is walked whatever its type, with the same field scan; a null
                // element throws NullPointerException.
                declaredField.setAccessible(true);
                Object obj = declaredField.get(data);
                if (obj != null) {
                    for (Object ob : (List<?>) obj) {
                        extractCustomerObject(ob);
                    }
                }
            }
            //com.dortera.yst.common.base.PagingVO
            if (declaredField.getType().getName().equals(PagingVO.class.getName())) {
                extractFieldValue(declaredField, data);
            }
        }
    }

    /**
     * 提取字段中嵌套对象的值
     */
    private void extractFieldValue(Field declaredField, Object data) throws IllegalAccessException {
        // setAccessible lets private fields be read; a null nested value ends the walk for that
        // branch.
        declaredField.setAccessible(true);
        Object value = declaredField.get(data);
        if (value != null) {
            extractCustomerObject(value);
        }
    }

    /**
     * 按 yyyy-MM-dd HH:mm:ss 解析时间字符串
     */
    private LocalDateTime dateFormat(String stringDate) {
        return DateUtil.parseLocalDateTime(stringDate, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 字段值替换
     */
    private void replaceOuName(Field declaredField, Object data, List<Field> declaredFields) throws IllegalAccessException {
        //获取字段内容
        declaredField.setAccessible(true);
        // The time field must hold a LocalDateTime; any other non-null type fails the cast below
        // with ClassCastException, which propagates to the caller.
        Object obj = declaredField.get(data);
        //替换字段值
        if (obj != null) {
            //获取对应的时间字段day
            LocalDateTime date = dateFormat(DateUtil.format((LocalDateTime) obj, "yyyy-MM-dd HH:mm:ss"));
            //参考时间
            LocalDateTime referDate = dateFormat(referTime);
            // Only a time strictly before the refer time turns new names back into the old ones, and
            // only a time strictly after turns old names into new. A time exactly equal to it
            // leaves every field unchanged.
            if (date.compareTo(referDate) < 0) {
                for (Field field : declaredFields) {
                    // Only fields declared exactly as String are candidates, and a field named
                    // custName in any case is never changed, even when it holds one of the names.
                    if (field.getType().getName().equals(String.class.getName()) && !"custName".equalsIgnoreCase(field.getName())) {
                        field.setAccessible(true);
                        Object liveObj = field.get(data);
                        // liveObj is read once, so all three checks test the original value; the
                        // constants differ, so at most one replacement happens per field, and
                        // replace swaps the full string because equals matched it whole.
                        if (liveObj != null && liveObj.toString().equals(NEW_OU_NAME)) {
                            Object ob = field.get(data);
                            field.set(data, ob.toString().replace(NEW_OU_NAME, ORIGIN_OU_NAME));
                        }
                        if (liveObj != null && liveObj.toString().equals(NEW_BU1_NAME)) {
                            Object ob = field.get(data);
                            field.set(data, ob.toString().replace(NEW_BU1_NAME, ORIGIN_BU1_NAME));
                        }
                        if (liveObj != null && liveObj.toString().equals(NEW_BU2_NAME)) {
                            Object ob = field.get(data);
                            field.set(data, ob.toString().replace(NEW_BU2_NAME, ORIGIN_BU2_NAME));
                        }
                    }
                }
                //新版本 时间大的 字段值为新
            } else if (date.compareTo(referDate) > 0) {
                // Mirror of the branch above: a later time turns each old name into its new
                // counterpart, under the same String type and custName rules.
                for (Field field : declaredFields) {
                    if (field.getType().getName().equals(String.class.getName()) && !"custName".equalsIgnoreCase(field.getName())) {
                        field.setAccessible(true);
                        Object liveObj = field.get(data);
                        if (liveObj != null && liveObj.toString().equals(ORIGIN_OU_NAME)) {
                            Object ob = field.get(data);
                            field.set(data, ob.toString().replace(ORIGIN_OU_NAME, NEW_OU_NAME));
                        }
                        if (liveObj != null && liveObj.toString().equals(ORIGIN_BU1_NAME)) {
                            Object ob = field.get(data);
                            field.set(data, ob.toString().replace(ORIGIN_BU1_NAME, NEW_BU1_NAME));
                        }
                        if (liveObj != null && liveObj.toString().equals(ORIGIN_BU2_NAME)) {
                            Object ob = field.get(data);
                            field.set(data, ob.toString().replace(ORIGIN_BU2_NAME, NEW_BU2_NAME));
                        }
                    }
                }
            }
        }
    }
}
