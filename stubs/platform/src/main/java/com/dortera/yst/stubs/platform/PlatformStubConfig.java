package com.dortera.yst.stubs.platform;

import java.io.IOException;
import java.util.List;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.env.YamlPropertySourceLoader;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.CompositePropertySource;
import org.springframework.core.io.support.EncodedResource;
import org.springframework.core.io.support.PropertySourceFactory;

/**
 * Not a platform service: loads the stand-ins' settings, classpath:platform-stub.yml, with the
 * lowest precedence, so the core's own settings, system properties and the command line win.
 */
@Configuration(proxyBeanMethods = false)
@EnableConfigurationProperties(PlatformStubProperties.class)
@PropertySource(value = "classpath:platform-stub.yml", factory = PlatformStubConfig.YamlFactory.class)
public class PlatformStubConfig {

    /** @PropertySource reads only .properties and XML files by itself. */
    static class YamlFactory implements PropertySourceFactory {

        @Override
        public org.springframework.core.env.PropertySource<?> createPropertySource(String name,
                EncodedResource resource) throws IOException {
            String sourceName = name != null ? name : resource.getResource().getDescription();
            List<org.springframework.core.env.PropertySource<?>> documents =
                    new YamlPropertySourceLoader().load(sourceName, resource.getResource());
            CompositePropertySource composite = new CompositePropertySource(sourceName);
            documents.forEach(composite::addPropertySource);
            return composite;
        }
    }
}
