/*
 * Serializable holder with no fields; the fixed serialVersionUID keeps its serialised form stable.
 */
package com.dortera.yst.system.develop.vo;

import java.io.Serializable;

/**
 * A tenant's database source.
 */
public class SysDatabaseSourceVO implements Serializable {

    private static final long serialVersionUID = 4460021913780233637L;
}
