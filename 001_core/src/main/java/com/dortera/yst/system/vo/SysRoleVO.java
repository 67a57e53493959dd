package com.dortera.yst.system.vo;

import java.io.Serializable;

import lombok.Data;

@Data
public class SysRoleVO implements Serializable {

    private static final long serialVersionUID = 7521488309237845026L;

    private Long id;
    /** Role code; the authority is the role prefix plus this code. */
    private String code;
    private String name;
}
