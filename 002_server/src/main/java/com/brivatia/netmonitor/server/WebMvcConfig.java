/*
 * Spring configuration without beans that switches on processing of @Scheduled methods.
 */
package com.brivatia.netmonitor.server;

import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;

@Configuration
@EnableScheduling
public class WebMvcConfig {
}
