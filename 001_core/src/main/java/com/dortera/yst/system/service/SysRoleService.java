package com.dortera.yst.system.service;

import com.dortera.yst.system.vo.SysRoleVO;

import java.util.List;

/**
 * Role service of the system domain, called over Dubbo.
 */
public interface SysRoleService {

    List<SysRoleVO> listAll();
}
