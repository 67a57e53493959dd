package com.dortera.yst.oauth.vo;

import java.io.Serializable;

import lombok.Data;

@Data
public class OAuthClientDetailsVO implements Serializable {

    private static final long serialVersionUID = -2398450311762104367L;

    private String clientId;
    /** Comma-separated ids of the resources the client may use. */
    private String resourceIds;
}
