package th.co.valsano.nhso.smartcard.secureagent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = { "nhso.preference=nhso-secureagent-test", "nhso.service.token=test-token" })
class PreferenceAndEnvironmentTest {

    @Autowired
    private TestRestTemplate http;

    @Test
    void defaultTerminalIsStoredAndCleared() {
        http.postForObject("/api/preference/default-terminal", Map.of("terminalName", "Reader A"), Void.class);
        assertEquals("Reader A", http.getForObject("/api/preference/default-terminal", String.class));
        Map<?, ?> preference = http.getForObject("/api/preference", Map.class);
        assertEquals("Reader A", preference.get("defaultTerminal"));
        assertEquals("test-token", preference.get("token"));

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
        assertEquals("{\"a\":1}", ResponseBodyParserUtils.parsex("{\"a\":1,\"path\":\"/x\"}"));
    }
}
