/*
 * Serializable result, made through the Lombok builder, that carries a QueryDSL predicate together
 * with a list of business data constraint views.
 */
package com.dortera.yst.core.security.matedata;

import com.dortera.yst.system.vo.SysBizDataConstraintVO;
import com.querydsl.core.types.Predicate;
import lombok.Builder;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
@Builder
public class MateDatePredicateVo implements Serializable {
    private static final long serialVersionUID = 9026111218058372650L;

    private Predicate jpaPredicate;

    private List<SysBizDataConstraintVO> sysBizDataConstraintVOS;
}
