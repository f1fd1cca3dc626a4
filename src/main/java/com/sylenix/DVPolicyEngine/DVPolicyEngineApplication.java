/*
 * Starts the Spring Boot application; component scanning from this package registers beans in its
 * subpackages, such as HttpUtils.
 */
package com.sylenix.DVPolicyEngine;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class DVPolicyEngineApplication {

    public static void main(String[] args) {
        SpringApplication.run(DVPolicyEngineApplication.class, args);
    }
}
