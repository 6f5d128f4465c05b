/*
 * Starts the Spring Boot context over the service's own packages and the base library's, and adds
 * one RestTemplate bean on top of what they provide.
 */
package com.cyberia.smsp.system;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Bean;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.web.client.RestTemplate;

/**
 * Wires the service layer with the base library: components, entities and repositories of both.
 */
@SpringBootApplication(scanBasePackages = {"com.cyberia.smsp", "com.guncorpse.skeleton"})
@EntityScan({"com.cyberia.smsp", "com.guncorpse.skeleton"})
@EnableJpaRepositories({"com.cyberia.smsp", "com.guncorpse.skeleton"})
public class SmspSystemApplication {

    // TaskFeatureTest autowires this bean and binds its mock gateway to it, so gateway calls are
    // intercepted only when the sender uses this same instance.
    @Bean
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }
}
