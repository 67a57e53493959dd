/*
 * Tracks logged-in sessions in Redis, one entry per token, stored under the configured online-key
 * prefix plus the token and written with the configured validity as its expiry. save stamps the
 * client ip, browser and address onto the user details before storing them, and update rewrites an
 * entry, restarting that expiry. getAll scans every key under the prefix, optionally filters the
 * entries by substring and sorts them; the paged variant and checkLoginUser build on it. kickOut
 * and logout take a bare token and add the prefix, while getOne expects the full Redis key.
 */
package com.dortera.yst.core.security.service;

import cn.hutool.core.util.StrUtil;

import com.dortera.yst.common.util.PageUtil;
import com.dortera.yst.common.util.RedisUtils;
import com.dortera.yst.core.security.jwt.JwtProperties;
import com.dortera.yst.core.security.jwt.TokenProvider;
import com.dortera.yst.security.entity.GeneralUserDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class OnlineUserService {

    private JwtProperties jwtProperties;
    private RedisUtils redisUtils;
    private TokenProvider tokenProvider;

    @Autowired
    public void setJwtProperties(JwtProperties jwtProperties) {
        this.jwtProperties = jwtProperties;
    }

    @Autowired
    public void setRedisUtils(RedisUtils redisUtils) {
        this.redisUtils = redisUtils;
    }

    @Autowired
    public void setTokenProvider(TokenProvider tokenProvider) {
        this.tokenProvider = tokenProvider;
    }
    /**
     * 保存在线用户信息
     *
     * @param generalUserDetails /
     * @param token     /
     * @param ip        /
     * @param browser
     * @param address
     */
    public void save(GeneralUserDetails generalUserDetails, String token, String ip, String browser, String address) {
        generalUserDetails.setIp(ip).setBrowser(browser).setAddress(address);
        redisUtils.set(jwtProperties.getOnlineKey() + token, generalUserDetails, jwtProperties.getValidThru().intValue());
    }

    public void update(String token, GeneralUserDetails generalUserDetails) {

        redisUtils.set(jwtProperties.getOnlineKey() + token, generalUserDetails,jwtProperties.getValidThru().intValue());
    }

    public Map<String, Object> getAll(String filter, Pageable pageable) {
        // The whole filtered list is loaded first, and the page is cut from it in memory; its full
        // size is passed as the total, so 25 matches with a page size of 10 still report 25.
        List<GeneralUserDetails> onlineUsers = getAll(filter);
        return PageUtil.toPage(
                PageUtil.toPage(pageable.getPageNumber(), pageable.getPageSize(), onlineUsers)
                , onlineUsers.size()
        );
    }

    /**
     * 获取全部
     * @param filter /
     * @return /
     */
    public List<GeneralUserDetails> getAll(String filter) {
        List<String> keys = redisUtils.scan(jwtProperties.getOnlineKey() + "*");
        // List.sort is stable, so this reversed scan order survives only among entries with equal
        // expiry times.
        Collections.reverse(keys);
        List<GeneralUserDetails> onlineUsers = new ArrayList<>();
        for (String key : keys) {
            GeneralUserDetails generalUserDetails = (GeneralUserDetails) redisUtils.get(key);
            // An entry may expire between the scan and the read.
            if (generalUserDetails == null) {
                continue;
            }
            // The filter is matched against the entry's whole toString, so it can hit text in any
            // part of that string, not one field.
            if (StrUtil.isNotBlank(filter)) {
                if (generalUserDetails.toString().contains(filter)) {
                    onlineUsers.add(generalUserDetails);
                }
            } else {
                onlineUsers.add(generalUserDetails);
            }
        }
        // Entries that expire later come first.
        onlineUsers.sort((o1, o2) -> o2.getLoginExpiredAt().compareTo(o1.getLoginExpiredAt()));
        return onlineUsers;
    }

    /**
     * 踢出用户
     * @param key /
     */
    public void kickOut(String key) {
        // Only a bare token fits here, because a full key would get the prefix twice and match no
        // entry.
        key = jwtProperties.getOnlineKey() + key;
        redisUtils.del(key);
    }

    /**
     * 退出登录
     * @param key /
     */
    public void logout(String key) {
        key = jwtProperties.getOnlineKey() + key;
        redisUtils.del(key);
    }

    /**
     * Unlike kickOut and logout, no prefix is added, so key must already be the full Redis key.
     */
    public GeneralUserDetails getOne(String key){
        return (GeneralUserDetails) redisUtils.get(key);
    }

    /**
     * 踢出该用户名下除 ignoreToken 以外的在线会话
     * @param username /
     * @param ignoreToken /
     */
    public void checkLoginUser(String username, String ignoreToken) {
        // getAll matches by substring, so it can return other users whose details merely contain
        // this username; the equality check below keeps exact matches only.
        List<GeneralUserDetails> onlineUsers = getAll(username);
        if (onlineUsers == null || onlineUsers.isEmpty()) {
            return;
        }
        for (GeneralUserDetails onlineUser : onlineUsers) {
            if (onlineUser.getUsername().equals(username)) {
                try {
                    String token = onlineUser.getToken();
                    // With a non-blank ignoreToken, every session of the user except that one is
                    // removed; with a blank one, all of them are removed.
                    if (StrUtil.isNotBlank(ignoreToken) && !ignoreToken.equals(token)) {
                        this.kickOut(token);
                    } else if (StrUtil.isBlank(ignoreToken)) {
                        this.kickOut(token);
                    }
                } catch (Exception e) {
                    log.error("checkOnlineUser error", e);
                }
            }
        }
    }
}
