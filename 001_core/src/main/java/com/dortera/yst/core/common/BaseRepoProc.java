package com.dortera.yst.core.common;

import cn.hutool.core.text.CharSequenceUtil;

import com.dortera.yst.common.base.BaseModel;
import com.dortera.yst.common.base.PagingVO;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.ExpressionUtils;
import com.querydsl.core.types.Order;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathBuilder;
import com.querydsl.core.types.dsl.SimpleExpression;
import com.querydsl.jpa.impl.JPAQuery;
import com.querydsl.jpa.impl.JPAQueryFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;

/**
 * 基础Repository处理类(用于简化Querydsl使用)
 */
public abstract class BaseRepoProc<T extends BaseModel> {

	private static final Logger log = LogManager.getLogger(BaseRepoProc.class);

	/**
	 * Field-injected, so it is null until Spring populates the subclass bean; do not query from a
	 * constructor.
	 */
	@Autowired
	protected JPAQueryFactory jpaQueryFactory;

	/**
	 * Root path of the entity; every query selects from it, and the id and deleteFlag paths are
	 * resolved by name against it.
	 */
	private final EntityPathBase<T> qModel;

	/**
	 * Built on the first sort request and reused for every later one.
	 */
	private PathBuilder<?> pathBuilder;

	protected BaseRepoProc(EntityPathBase<T> qModel) {
		this.qModel = qModel;
	}

	/**
	 * 删 - 删除主键对应数据
	 * @param id	主键
	 * @return boolean	true标识成功,false标识失败
	 */
	public boolean delete(Long id){
		// Physical delete; true when at least one row was removed, false when no row matched.
		return jpaQueryFactory
				.delete(qModel)
				.where(getIdPath().eq(id))
				.execute() > 0;
	}

	/**
	 * 删 - 批量删除主键对应数据
	 * @param ids	主键列表
	 * @return boolean	true标识成功,false标识失败
	 */
	public boolean delete(List<Long> ids){
		return jpaQueryFactory
				.delete(qModel)
				.where(getIdPath().in(ids))
				.execute() > 0;
	}

	/**
	 * 删 - 逻辑删除
	 * @param id	主键
	 * @return boolean	true标识成功,false标识失败
	 */
	public boolean updateDeleteFlag(Long id){
		// Logical delete sets deleteFlag to 1; allForUnDeleted and the includeDeleted=false check
		// treat only 0 as live.
		return jpaQueryFactory
				.update(qModel)
				.set(getDeleteFlagPath(), 1)
				.where(getIdPath().eq(id))
				.execute() > 0;
	}

	/**
	 * 删 - 批量逻辑删除
	 * @param ids 主键列表
	 * @return boolean	true标识成功,false标识失败
	 */
	public boolean updateDeleteFlag(List<Long> ids){
		return jpaQueryFactory
				.update(qModel)
				.set(getDeleteFlagPath(), 1)
				.where(getIdPath().in(ids))
				.execute() > 0;
	}

	/**
	 * 查 - 根据主键查询
	 * @param id	主键
	 * @return 数据库实体类
	 */
	public T get(Long id){
		// limit(1) keeps fetchOne from failing on more than one row; null when the id is absent.
		return jpaQueryFactory
				.select(qModel).from(qModel)
				.where(getIdPath().eq(id))
				.limit(1)
				.fetchOne();
	}

	/**
	 * 查 - 根据主键批量查询
	 * @param ids	主键列表
	 * @return	数据库实体类列表
	 */
	public List<T> get(Collection<Long> ids){
		return jpaQueryFactory
				.select(qModel).from(qModel)
				.where(getIdPath().in(ids))
				.fetch();
	}

	/**
	 * 查 - 根据主键批量查询
	 * @param ids	主键列表
	 * @return	数据库实体类列表
	 */
	public List<T> get(Long[] ids) {
		return jpaQueryFactory
				.select(qModel).from(qModel)
				.where(getIdPath().in(ids))
				.fetch();
	}

	/**
	 * 根据主键判断数据是否存在
	 * @param id	主键
	 * @return	true标识存在,false标识不存在
	 */
	public boolean exists(Long id) {
		Long count = jpaQueryFactory
				.select(qModel.count())
				.from(qModel)
				.where(getIdPath().eq(id))
				.limit(1)
				.fetchOne();
		return count != null && count > 0;
	}

	/**
	 * 查询指定字段值
	 * @param path 字段
	 * @param id	根据数据主键查询
	 * @return	字段的当前数据库值
	 */
	public <P, Q extends Path<P>> P getValue(Q path, Long id) {
		// Selects only the given column; null both when the row is absent and when the column
		// itself is null.
		return jpaQueryFactory
				.select(path)
				.from(qModel)
				.where(getIdPath().eq(id))
				.limit(1)
				.fetchOne();
	}

	/**
	 * 查询所有数据
	 * @return	数据库实体类列表
	 */
	public List<T> all(){
		return jpaQueryFactory.select(qModel).from(qModel).fetch();
	}

	/**
	 * 查询所有数据 - 不包括已被逻辑删除的数据
	 * @return	数据库实体类列表
	 */
	public List<T> allForUnDeleted(){
		// Rows whose deleteFlag is NULL fail eq(0) in SQL and are left out as well.
		return jpaQueryFactory.select(qModel).from(qModel).where(getDeleteFlagPath().eq(0)).fetch();
	}

	/**
	 * 检查字段值是否存在 - 包含被删除数据
	 * @param value 当前值
	 * @param path 字段
	 * @return	是否存在
	 */
	protected <P, Q extends Path<P>> boolean exists(P value, Q path) {
		// A literal null picks the Long excludeId overload, not the boolean one, so deleted rows
		// are included.
		return exists(value, path, null);
	}

	/**
	 * 检查字段值是否存在
	 * @param value 当前值
	 * @param path 字段
	 * @param includeDeleted	是否包含已逻辑删除的数据
	 * @return	是否存在
	 */
	protected <P, Q extends Path<P>> boolean exists(P value, Q path, boolean includeDeleted) {
		return exists(value, path, null, includeDeleted);
	}

	/**
	 * 检查字段值是否存在 - 包含被删除数据
	 * @param value 当前值
	 * @param path 字段
	 * @param excludeId	排除单据(人)
	 * @return	是否存在
	 */
	protected <P, Q extends Path<P>> boolean exists(P value, Q path, Long excludeId) {
		return exists(value, path, excludeId, true);
	}

	/**
	 * 检查字段值是否存在
	 * @param value 当前值
	 * @param path 字段
	 * @param excludeId	排除单据(人)
	 * @param includeDeleted	是否包含已逻辑删除的数据
	 * @return	是否存在
	 */
	@SuppressWarnings("unchecked")
	protected <P, Q extends Path<P>> boolean exists(P value, Q path, Long excludeId, boolean includeDeleted) {
		// The path must be a SimpleExpression, as generated Q-class paths are, or this cast throws
		// ClassCastException.
		SimpleExpression<P> p = (SimpleExpression<P>) path;
		NumberPath<Long> idPath = getIdPath();
		BooleanExpression condition = p.eq(value);
		// Lets an edit check uniqueness without matching the record being edited.
		if(excludeId != null)
			condition = condition.and(idPath.ne(excludeId));
		if(!includeDeleted){
			// Only BaseModel entities are taken to have deleteFlag; any other root is rejected here.
			if(BaseModel.class.isAssignableFrom(qModel.getType()))
				condition = condition.and(getDeleteFlagPath().eq(0));
			else
				throw new IllegalArgumentException(qModel.getMetadata().getName() + "没有【delete_flag】字段");
		}
		// Only whether one matching id exists matters, so at most one is fetched.
		return jpaQueryFactory
				.select(idPath)
				.from(qModel)
				.where(condition)
				.limit(1)
				.fetchOne() != null;
	}

	/**
	 * querydsl 分页查询，该分页会执行两次查询（1.查询总数；2.带分页信息查询）
	 * @param jpaQuery  jpaQuery
	 * @param pageRequest   分页查询请求参数
	 * @param <T>   返回的类型
	 * @return  分页结果
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Serializable> PagingVO<T> queryByPage(JPAQuery<T> jpaQuery, PageRequest pageRequest) {
		// The count runs before orderBy, offset and limit are added to the same query, so the
		// total covers every match.
		final long count = jpaQuery.fetchCount();
		// An empty result skips the second query.
		if (count == 0) {
			return PagingVO.<T>builder().total(0L).records(Collections.emptyList()).build();
		}
		// Page index is zero-based: page 2 with size 20 gives offset 40.
		final List<T> records = jpaQuery.orderBy(obtainOrders(pageRequest))
				.offset(pageRequest.getOffset())
				.limit(pageRequest.getPageSize())
				.fetch();
		return PagingVO.<T>builder().total(count).records(records).build();
	}

	/**
	 * 获取主键字段
	 * @return	主键
	 */
	private NumberPath<Long> getIdPath() {
		// The entity must expose a Long property named id.
		return Expressions.numberPath(Long.class, qModel, "id");
	}

	/**
	 * 获取逻辑删除标识字段
	 * @return	逻辑删除标识
	 */
	private NumberPath<Integer> getDeleteFlagPath() {
		// The entity must expose an Integer property named deleteFlag; 0 means live, 1 logically
		// deleted.
		return Expressions.numberPath(Integer.class, qModel, "deleteFlag");
	}

	/**
	 * 构造 PageRequest 的排序字段
	 * @param pageRequest 分页查询请求对象
	 * @return OrderSpecifier[]
	 */
	private OrderSpecifier<?>[] obtainOrders(PageRequest pageRequest) {
		final Sort sort = pageRequest.getSort();
		// No sort requested means no ORDER BY, so page contents follow database order.
		if (sort.isUnsorted()) return new OrderSpecifier[0];
		// Sort properties are entity property names, not column names.
		return sort.stream().map(o -> new OrderSpecifier<>(o.isAscending() ? Order.ASC : Order.DESC, (Expression) convertFieldExpression(o.getProperty())))
				.toArray(OrderSpecifier[]::new);
	}

	/**
	 * 构建排序字段表达式
	 * @param field 字段
	 * @return 字段表达式
	 */
	private Expression<?> convertFieldExpression(String field) {
		if (null == pathBuilder) {
			pathBuilder = new PathBuilder<>(qModel.getClass(), qModel.getMetadata());
		}
		return pathBuilder.get(field);
	}

	/**
	 * 断言条件
	 */
	public static class PredicateBuilder {
		/**
		 * Collected predicates are combined with AND in insertion order.
		 */
		private final List<Predicate> conditions = new ArrayList<>();

		private PredicateBuilder() {
		}

		public static PredicateBuilder builder() {
			return new PredicateBuilder();
		}

		/**
		 * 直接与断言
		 * @param condition 是否与断言
		 * @param predicate 子断言
		 * @return 与断言
		 */
		public PredicateBuilder and(boolean condition, Supplier<Predicate> predicate) {
			// The supplier runs only when the guard holds, so it may use values that are otherwise
			// null.
			if (condition) {
				conditions.add(predicate.get());
			}
			return this;
		}

		/**
		 * 当字符串有效 且 与断言
		 * @param field 字段
		 * @param predicate 子断言
		 * @return 与断言
		 */
		public PredicateBuilder andOnNotBlank(String field, Supplier<Predicate> predicate) {
			// Null, empty and whitespace-only strings skip the predicate.
			if (CharSequenceUtil.isNotBlank(field)) {
				conditions.add(predicate.get());
			}
			return this;
		}

		/**
		 * 当目标值存在 且 与断言
		 * @param field 字段
		 * @param predicate 子断言
		 * @return 与断言
		 */
		public PredicateBuilder andOnNotNull(Object field, Supplier<Predicate> predicate) {
			if (null != field) {
				conditions.add(predicate.get());
			}
			return this;
		}

		/**
		 * 当字段为true 且 与断言
		 * @param field 字段
		 * @param predicate 子断言
		 * @return 与断言
		 */
		public PredicateBuilder andOnTrue(Boolean field, Supplier<Predicate> predicate) {
			// Null counts as neither true nor false, so both andOnTrue and andOnFalse skip it.
			if (null != field && field) {
				conditions.add(predicate.get());
			}
			return this;
		}

		/**
		 * 当字段为false 且 与断言
		 * @param field 字段
		 * @param predicate 子断言
		 * @return 与断言
		 */
		public PredicateBuilder andOnFalse(Boolean field, Supplier<Predicate> predicate) {
			if (null != field && !field) {
				conditions.add(predicate.get());
			}
			return this;
		}

		/**
		 * @return 聚合的断言
		 */
		public Predicate build() {
			// With no conditions allOf returns null, which Querydsl's where() ignores, so nothing
			// is filtered.
			return ExpressionUtils.allOf(conditions);
		}
	}

}
