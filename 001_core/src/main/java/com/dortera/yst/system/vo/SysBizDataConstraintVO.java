package com.dortera.yst.system.vo;

import java.io.Serializable;

/**
 * A business data constraint of the system service.
 */
public class SysBizDataConstraintVO implements Serializable {

    private static final long serialVersionUID = -5034179315406418375L;
}
