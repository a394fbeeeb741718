/*
 * Starts the agent without any profile and with one allowed origin, then checks behaviour that
 * does not depend on a card or upstream. The default terminal is saved, read back and cleared
 * through the preference endpoints. The environment is not development, parsex drops the path
 * field, and the probe is hidden. CORS preflights are let through only for the allowed origin.
 */
package th.co.valsano.nhso.smartcard.secureagent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = { "nhso.preference=nhso-secureagent-test", "nhso.service.token=test-token",
                "nhso.allowed-origin=http://kiosk.local" })
class PreferenceAndEnvironmentTest {

    @Autowired
    private TestRestTemplate http;

    @LocalServerPort
    private int port;

    @Test
    void defaultTerminalIsStoredAndCleared() {
        http.postForObject("/api/preference/default-terminal", Map.of("terminalName", "Reader A"), Void.class);
        assertEquals("Reader A", http.getForObject("/api/preference/default-terminal", String.class));
        Map<?, ?> preference = http.getForObject("/api/preference", Map.class);
        assertEquals("Reader A", preference.get("defaultTerminal"));
        // The configured token is reported in the preference alongside the terminal.
        assertEquals("test-token", preference.get("token"));

        // Map.of rejects null values, hence singletonMap. A null terminal name clears the stored
        // default.
        http.postForObject("/api/preference/default-terminal", Collections.singletonMap("terminalName", null), Void.class);
        assertNull(http.getForObject("/api/preference/default-terminal", String.class));
        assertNull(http.getForObject("/api/preference", Map.class).get("defaultTerminal"));
    }

    @Test
    void environmentIsNotDevelopmentWithoutDevOrTest() {
        assertEquals(false, http.getForObject("/api/environment", Map.class).get("isDevelopmentPhase"));
    }

    @Test
    @SuppressWarnings("deprecation")
    void parsexCutsThePathField() {
        // Example: {"a":1,"path":"/x"} loses its path field and leaves {"a":1}.
        assertEquals("{\"a\":1}", ResponseBodyParserUtils.parsex("{\"a\":1,\"path\":\"/x\"}"));
    }

    @Test
    void probeIsHiddenOutsideDevelopmentProfiles() {
        // The probe exists only in development profiles, so here it is a 404.
        assertEquals(404, http.getForEntity("/api/smartcard/probe/3100600445566", String.class).getStatusCodeValue());
    }

    @Test
    void onlyTheAllowedOriginMayCallTheCardAndNhsoJobs() throws Exception {
        // Only the configured origin gets 200. Any other origin gets 403 on both the card path and
        // the NHSO path.
        assertEquals(200, preflight("/api/smartcard/read", "http://kiosk.local"));
        assertEquals(403, preflight("/api/smartcard/read", "http://other.example"));
        assertEquals(403, preflight("/api/nhso-service/latest-authen-code/3100600445566", "http://other.example"));
    }

    private int preflight(String path, String origin) throws Exception {
        // An OPTIONS request with Origin and Access-Control-Request-Method is what Spring treats
        // as a CORS preflight. Only the status is needed, so the body is discarded.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                .method("OPTIONS", HttpRequest.BodyPublishers.noBody())
                .header("Origin", origin).header("Access-Control-Request-Method", "GET").build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding()).statusCode();
    }
}
