package com.dortera.yst.stubs.platform;

import com.dortera.yst.oauth.service.OAuthClientDetailsRpcService;
import com.dortera.yst.oauth.vo.OAuthClientDetailsVO;

import java.util.Optional;

import org.apache.dubbo.config.annotation.DubboService;

/**
 * Stands in for the oauth service's client registry (OAuthClientDetailsRpcService over Dubbo,
 * exported in this JVM). Clients come from the settings (stub.platform.clients).
 */
@DubboService(version = "${provider.service.version}")
public class OAuthClientDetailsRpcServiceStub implements OAuthClientDetailsRpcService {

    private final PlatformStubProperties properties;

    public OAuthClientDetailsRpcServiceStub(PlatformStubProperties properties) {
        this.properties = properties;
    }

    /**
     * @return the client when the id is listed and the secret is its secret; null otherwise
     */
    @Override
    public OAuthClientDetailsVO selectDeatils(String clientId, String clientSecret) {
        return find(clientId)
                .filter(client -> client.getSecret() != null && client.getSecret().equals(clientSecret))
                .map(client -> {
                    OAuthClientDetailsVO vo = new OAuthClientDetailsVO();
                    vo.setClientId(client.getClientId());
                    vo.setResourceIds(client.getResourceIds());
                    return vo;
                })
                .orElse(null);
    }

    /** The listed client with this id, secret not checked. */
    private Optional<PlatformStubProperties.Client> find(String clientId) {
        return properties.getClients().stream()
                .filter(client -> client.getClientId() != null && client.getClientId().equals(clientId))
                .findFirst();
    }
}
