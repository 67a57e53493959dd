package com.dortera.yst.oauth.service;

import com.dortera.yst.oauth.vo.OAuthClientDetailsVO;

/**
 * OAuth client registry, called over Dubbo.
 */
public interface OAuthClientDetailsRpcService {

    /**
     * @return the client with this id and secret, or null when none matches
     */
    OAuthClientDetailsVO selectDeatils(String clientId, String clientSecret);
}
