/*
 * Serves GET /api/environment, a small JSON map describing the running setup. It holds the active
 * Spring profiles, the configured NHSO service URL and a flag that tells clients whether a
 * development profile is active.
 */
package th.co.valsano.nhso.smartcard.secureagent.resource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/environment")
public class EnvironmentResource {

	private final Environment environment;

	/**
	 * Resolved from configuration when the bean is created. Startup fails if the
	 * nhso.service.service-url property is absent.
	 */
	@Value("${nhso.service.service-url}")
	private String serviceUrl;

	public EnvironmentResource(Environment environment) {
		this.environment = environment;
	}

	@GetMapping
	public Map<String, Object> environment() {
		Map<String, Object> result = new HashMap<>();
		result.put("activeProfiles", environment.getActiveProfiles());
		result.put("serviceUrl", serviceUrl);
		// True when any active profile is exactly "dev" or "test". For example, profiles
		// ["test","local"] give true, while ["stg"] gives false.
		result.put("isDevelopmentPhase", Arrays.stream(environment.getActiveProfiles()).anyMatch(s -> "dev".equals(s) || "test".equals(s)));
		return result;
	}
}
