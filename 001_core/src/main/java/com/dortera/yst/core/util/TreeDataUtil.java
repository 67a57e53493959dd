/*
 * Builds a forest from a flat list inside the constructor, linking items by the ids and parent ids
 * read through the given functions. Without a setChildren callback, each item is wrapped in a
 * TreeData whose children list is shared with childrenMappingDef. With a callback, child lists are
 * handed straight to the items. Roots are items whose parent id is empty or matches no item's id,
 * and the optional comparator sorts both the roots and every child list. getRoots and
 * getChildrenMapping return the result of whichever mode ran.
 */
package com.dortera.yst.core.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 *
 * 介绍： 封装树结构工具类
 *
 */
public class TreeDataUtil<T> {

    /**
     * Held by reference and read only during construction, so later changes to the list are not
     * reflected.
     */
    private final List<T> dataOriginal;

    private final Function<T, Object> getId;

    private final Function<T, Object> getParentId;

    private final BiConsumer<T, List<T>> setChildren;

    /**
     * Null keeps the input order in roots and child lists.
     */
    private Comparator<T> comparator;

    // Map<id, List<对象或者树节点>>
    Map<Object, List<T>> childrenMappingCustom = null;
    /**
     * Keyed by parent id; each list is the same object as the children of the node with that id,
     * so adding a child here also fills that node.
     */
    Map<Object, List<TreeData<T>>> childrenMappingDef = null;

    /**
     * True when no setChildren was given; for empty input it stays false, so getRoots returns the
     * empty custom list and getChildrenMapping returns null.
     */
    private boolean isDefResult;

    private List<T> resultCustom = new ArrayList<>();
    private List<TreeData<T>> resultDef = new ArrayList<>();

    public TreeDataUtil(List<T> data, Function<T, Object> getId, Function<T, Object> getParentId) {
        this(data, getId, getParentId, null);
    }

    public TreeDataUtil(List<T> data, Function<T, Object> getId, Function<T, Object> getParentId,
                        BiConsumer<T, List<T>> setChildren) {
        this(data, getId, getParentId, setChildren, null);
    }

    public TreeDataUtil(List<T> data, Function<T, Object> getId, Function<T, Object> getParentId,
                        BiConsumer<T, List<T>> setChildren, Comparator<T> comparator) {
        this.dataOriginal = data;
        this.getId = getId;
        this.getParentId = getParentId;
        this.setChildren = setChildren;
        this.comparator = comparator;
        // All analysis runs once here; there is no later rebuild.
        this.analyze();
    }

    /**
     * Holds TreeData<T> elements in default mode and raw T items in custom mode.
     */
    public List<?> getRoots() {
        return isDefResult ? resultDef : resultCustom;
    }

    /**
     * Maps an id to its children, including ids that no item has; null when the input was empty.
     */
    public Map<Object, ?> getChildrenMapping() {
        return isDefResult ? childrenMappingDef : childrenMappingCustom;
    }

    private TreeDataUtil<T> analyze() {
        if (CollectionUtils.isEmpty(dataOriginal)) {
            return this;
        }
        isDefResult = setChildren == null;
        if (isDefResult) {
            analyzeForDef();
        } else {
            analyzeForCustom();
        }
        return this;
    }

    private void analyzeForDef(){
        // Sizes the collections so they need no rehash at the default load factor, e.g. 10 items
        // give a capacity of 14.
        int originalSize = (int)Math.ceil(dataOriginal.size() / 0.75);
        // Set<id1id2...>
        Set<Object> allIds = new HashSet<>(originalSize);
        childrenMappingDef = new HashMap<>(originalSize);
        // 子节点和根节点
        List<TreeData<T>> resultTemp = new ArrayList<>();

        TreeData<T> tempData;
        Object tempId;
        Object tempPId;

        for (T t : dataOriginal) {
            tempId = getId.apply(t);
            tempPId = getParentId.apply(t);

            // 数据树节点，封装
            if (ObjectUtils.isEmpty(tempId)) {
                // An empty id (null, "", an empty collection and so on) gets a private empty list,
                // so no child can attach to it and the id is not recorded.
                tempData = new TreeData<>(tempId, tempPId, t, new ArrayList<>(0));
            } else {
                // computeIfAbsent reuses any list already created by a child seen earlier, so
                // input order does not matter; items with duplicate ids share one children list.
                tempData = new TreeData<>(tempId, tempPId, t, childrenMappingDef.computeIfAbsent(tempId, k -> new ArrayList<>(16)));

                // 存入所有id
                allIds.add(tempId);
            }

            //子节点和根节点
            resultTemp.add(tempData);

            // 然后关联父子关系
            if (ObjectUtils.isNotEmpty(tempPId)) {
                // 父id不为null
                childrenMappingDef.computeIfAbsent(tempPId, k -> new ArrayList<>(16)).add(tempData);
            }
        }

        // 如果所有都没有id，则直接返回
        if (CollectionUtils.isEmpty(allIds)) {
            // When no item has an id, the roots are empty even if the items have no parent.
            this.resultDef = new ArrayList<>(0);
            return;
        }

        // 这里除去树枝节点
        resultDef = new ArrayList<>(originalSize);
        for (TreeData<T> d : resultTemp) {
            // Reads the parent id again from the wrapped item rather than from the stored pId.
            tempPId = getParentId.apply(d.getData());

            // 有父节点则说明是树枝节点
            if (ObjectUtils.isEmpty(tempPId) || !allIds.contains(tempPId)) {
                // An item whose parent id is missing from the data becomes a root, e.g. pId 99
                // with no item 99; items on a parent cycle never become roots.
                resultDef.add(d);
            }
        }

        // 排序
        if (comparator != null) {
            // Sorts every list in the mapping, including lists kept for parent ids that no item
            // has.
            childrenMappingDef.values().forEach(t -> t.sort((o1, o2) -> comparator.compare(o1.getData(), o2.getData())));
            resultDef.sort((o1, o2) -> comparator.compare(o1.getData(), o2.getData()));
        }

    }

    private void analyzeForCustom(){
        int originalSize = (int)Math.ceil(dataOriginal.size() / 0.75);
        // Set<id1id2...>
        Set<Object> allIds = new HashSet<>(originalSize);
        childrenMappingCustom = new HashMap<>(originalSize);

        Object tempId;
        Object tempPId;
        for (T t : dataOriginal) {
            tempId = getId.apply(t);
            tempPId = getParentId.apply(t);

            // 添加空的集合作为子节点
            if (ObjectUtils.isEmpty(tempId)) {
                // Items with an empty id get a fresh empty list and cannot be anyone's parent.
                setChildren.accept(t, new ArrayList<>(0));
            } else {
                // The list handed to the item is the same one that later receives its children
                // through the mapping.
                setChildren.accept(t, childrenMappingCustom.computeIfAbsent(tempId, k -> new ArrayList<>(0)));

                // 存入所有id
                allIds.add(tempId);
            }

            // 然后关联父子关系
            if (ObjectUtils.isNotEmpty(tempPId)) {
                // 父id不为null
                childrenMappingCustom.computeIfAbsent(tempPId, k -> new ArrayList<>(16)).add(t);
            }
        }

        // 如果所有都没有id，则直接返回
        if (CollectionUtils.isEmpty(allIds)) {
            // Same rule as default mode: no ids at all means no roots.
            this.resultCustom = new ArrayList<>(0);
            return;
        }

        this.resultCustom = new ArrayList<>(originalSize);
        for (T d : dataOriginal) {
            tempPId = getParentId.apply(d);

            // 有父节点则说明是树枝节点
            if (ObjectUtils.isEmpty(tempPId) || !allIds.contains(tempPId)) {
                // Root selection matches default mode: empty parent id or a parent id absent from
                // the data.
                resultCustom.add(d);
            }
        }

        // 排序
        if (comparator != null) {
            // The comparator sorts the raw items directly, since there is no wrapper here.
            childrenMappingCustom.values().forEach(t -> t.sort(comparator));
            resultCustom.sort(comparator);
        }

    }

    /**
     * Default-mode node holding one item, its id and parent id, and a children list that is the
     * same object as its entry in childrenMappingDef.
     */
    protected static class TreeData<T> {

        private Object id;

        private Object pId;

        private T data;

        private List<TreeData<T>> children;

        public TreeData(Object id, Object pId, T data, List<TreeData<T>> children) {
            this.id = id;
            this.pId = pId;
            this.data = data;
            this.children = children;
        }

        public TreeData() {
        }

        public Object getId() {
            return id;
        }

        public void setId(Object id) {
            this.id = id;
        }

        public Object getpId() {
            return pId;
        }

        public void setpId(Object pId) {
            this.pId = pId;
        }

        public T getData() {
            return data;
        }

        public void setData(T data) {
            this.data = data;
        }

        public List<TreeData<T>> getChildren() {
            return children;
        }

        public void setChildren(List<TreeData<T>> children) {
            this.children = children;
        }
    }

}
