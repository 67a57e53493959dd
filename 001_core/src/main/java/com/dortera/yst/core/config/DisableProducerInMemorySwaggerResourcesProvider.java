/*
 * Defines, at highest precedence, a Supplier bean named defaultSupplierProducer whose get always
 * returns null, so it never yields a message.
 */
package com.dortera.yst.core.config;

import java.util.function.Supplier;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.messaging.Message;

@Configuration
@Order(Ordered.HIGHEST_PRECEDENCE)
public class DisableProducerInMemorySwaggerResourcesProvider {

    @Bean
    public Supplier<Message<String>> defaultSupplierProducer(){
        return () -> null;
    }

}
