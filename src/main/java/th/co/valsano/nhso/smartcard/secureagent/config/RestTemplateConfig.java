/*
 * Exposes a single default RestTemplate bean with no interceptors, timeouts or message converters
 * set here.
 */
package th.co.valsano.nhso.smartcard.secureagent.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Configuration
public class RestTemplateConfig {

    @Bean
    public RestTemplate getRestTemplate() {
        return new RestTemplate();
    }
}
