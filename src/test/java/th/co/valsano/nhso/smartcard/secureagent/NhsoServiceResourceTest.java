/*
 * Starts the whole agent on a random port and points its kiosk service at port 1 on localhost.
 * Before each test it binds a MockRestServiceServer to the shared RestTemplate, so the agent's
 * upstream calls get scripted replies, and after each test it verifies that every scripted call
 * was made. Each test calls an agent endpoint through TestRestTemplate and compares status and
 * body with what upstream returned. Where upstream is reached, the tests check that the configured
 * token is sent, that bodies and error statuses pass through, and that the refresh-token header is
 * stored or cleared.
 */
package th.co.valsano.nhso.smartcard.secureagent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.content;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withStatus;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.client.ResponseActions;
import org.springframework.web.client.RestTemplate;

/**
 * The token property must come back as the X-KIOSK-Authentication header, which expect checks.
 * Nothing listens on port 1, which the refused-connection test relies on. The dev profile exposes
 * the probe endpoint, which is a 404 without it, and turns isDevelopmentPhase on.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "nhso.preference=nhso-secureagent-test", "nhso.service.token=test-token",
        "nhso.service.service-url=http://localhost:1" })
@ActiveProfiles("dev")
class NhsoServiceResourceTest {

    // Service URL plus the kiosk prefix. Every expected path is appended to it, so a test only
    // names the last segment.
    private static final String KIOSK = "http://localhost:1/secure/api/kiosk/";
    // The save request the agent must forward unchanged. content().json compares it as JSON, so
    // field order and spacing may differ. The blank-mobile test swaps the mobile number for a
    // single space.
    private static final String REQUEST = "{\"pid\":\"3100600445566\",\"claimType\":\"PG0060001\","
            + "\"mobile\":\"0812345678\",\"correlationId\":\"c-1\",\"hn\":\"HN1\",\"hcode\":\"10702\"}";

    @Autowired
    private TestRestTemplate http;

    @Autowired
    private RestTemplate restTemplate;

    private MockRestServiceServer upstream;

    @BeforeEach
    void bindUpstream() {
        // bindTo swaps the template's request factory for the mock's. Rebinding each time drops
        // expectations left from an earlier test and undoes the real factory that
        // refusedConnectionIsServiceUnavailable installs.
        upstream = MockRestServiceServer.bindTo(restTemplate).build();
    }

    @AfterEach
    void verifyUpstream() {
        // Fails the test if a scripted request was never made. A test with no expectations passes
        // here.
        upstream.verify();
    }

    // Matches the full URL, the method and the token header, so every scripted call also proves
    // the agent sent the configured token.
    private ResponseActions expect(HttpMethod httpMethod, String path) {
        return upstream.expect(requestTo(KIOSK + path)).andExpect(method(httpMethod))
                .andExpect(header("X-KIOSK-Authentication", "test-token"));
    }

    // Two values under the same header name, the token first and its time second.
    // SmartCardResourceTest reads them back as refreshToken and refreshTokenTime, so swapping the
    // order would swap those two fields. The method is static so that test can reuse it.
    static HttpHeaders refreshToken(String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("X-KIOSK-Refresh-Token", token);
        headers.add("X-KIOSK-Refresh-Token", "2026-12-16T10:00:00");
        return headers;
    }

    // Sends the body as JSON. TestRestTemplate does not throw on 4xx or 5xx, so error statuses can
    // be asserted on the returned entity.
    private ResponseEntity<String> post(String path, String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return http.postForEntity(path, new HttpEntity<>(body, headers), String.class);
    }

    @Test
    void probeAnswersThePerson() {
        expect(HttpMethod.GET, "probe?pid=3100600445566")
                .andRespond(withSuccess("{\"pid\":\"3100600445566\",\"fname\":\"มาลี\"}", MediaType.APPLICATION_JSON));
        Map<?, ?> person = http.getForObject("/api/smartcard/probe/3100600445566", Map.class);
        assertEquals("มาลี", person.get("fname"));
    }

    @Test
    void saveAsDraftAndConfirmSaveSendTheRequest() {
        // The mock expects requests in the order they are declared, so save-as-draft must reach
        // upstream before confirm-save.
        expect(HttpMethod.POST, "save-as-draft").andExpect(content().json(REQUEST))
                .andRespond(withSuccess("{\"correlationId\":\"c-1\",\"status\":\"DRAFT\"}", MediaType.APPLICATION_JSON));
        expect(HttpMethod.POST, "confirm-save").andExpect(content().json(REQUEST))
                .andRespond(withSuccess("{\"authenCode\":\"PP0000000104\"}", MediaType.APPLICATION_JSON));

        // Compared as exact strings: the agent must return upstream's body byte for byte, not
        // re-serialise it.
        assertEquals("{\"correlationId\":\"c-1\",\"status\":\"DRAFT\"}", post("/api/nhso-service/save-as-draft", REQUEST).getBody());
        assertEquals("{\"authenCode\":\"PP0000000104\"}", post("/api/nhso-service/confirm-save", REQUEST).getBody());
    }

    @Test
    void authenCodeLookUpsAnswerTheUpstreamCodes() {
        expect(HttpMethod.GET, "latest-authen-code/3100600445566")
                .andRespond(withSuccess("{\"authenCode\":\"PP0000000104\"}", MediaType.APPLICATION_JSON));
        expect(HttpMethod.GET, "latest-5-authen-code-all-hospital/3100600445566")
                .andRespond(withSuccess("[{\"authenCode\":\"PP0000000104\"},{\"authenCode\":\"PP0000000103\"}]",
                        MediaType.APPLICATION_JSON));

        assertEquals("{\"authenCode\":\"PP0000000104\"}",
                http.getForObject("/api/nhso-service/latest-authen-code/3100600445566", String.class));
        assertEquals("[{\"authenCode\":\"PP0000000104\"},{\"authenCode\":\"PP0000000103\"}]",
                http.getForObject("/api/nhso-service/latest-5-authen-code-all-hospital/3100600445566", String.class));
    }

    @Test
    void upstreamClientErrorComesBackAsItIs() {
        // A 400 and a 404 with JSON bodies. The agent should relay both as they are rather than
        // turn them into its own error.
        expect(HttpMethod.POST, "save-as-draft").andRespond(withStatus(HttpStatus.BAD_REQUEST)
                .contentType(MediaType.APPLICATION_JSON).body("{\"message\":\"claimType\"}"));
        expect(HttpMethod.GET, "latest-authen-code/3100600445566").andRespond(withStatus(HttpStatus.NOT_FOUND)
                .contentType(MediaType.APPLICATION_JSON).body("{\"message\":\"no code\"}"));

        ResponseEntity<String> draft = post("/api/nhso-service/save-as-draft", REQUEST);
        assertEquals(HttpStatus.BAD_REQUEST, draft.getStatusCode());
        assertEquals("{\"message\":\"claimType\"}", draft.getBody());
        ResponseEntity<String> latest = http.getForEntity("/api/nhso-service/latest-authen-code/3100600445566", String.class);
        assertEquals(HttpStatus.NOT_FOUND, latest.getStatusCode());
        assertEquals("{\"message\":\"no code\"}", latest.getBody());
    }

    @Test
    void blankMobileIsRefusedWithoutCallingUpstream() {
        // No expectations are set, so any upstream call would be unexpected to the mock. The 400
        // must come from the agent's own check of the blank mobile.
        assertEquals(HttpStatus.BAD_REQUEST,
                post("/api/nhso-service/save-as-draft", REQUEST.replace("0812345678", " ")).getStatusCode());
    }

    @Test
    void refusedConnectionIsServiceUnavailable() {
        // A real request factory unbinds the mock, so the probe really connects to port 1 and is
        // refused. The agent must answer 503 with its Thai connection message. The mock has no
        // expectations, so verifyUpstream still passes.
        restTemplate.setRequestFactory(new SimpleClientHttpRequestFactory());
        ResponseEntity<String> response = http.getForEntity("/api/smartcard/probe/3100600445566", String.class);
        assertEquals(HttpStatus.SERVICE_UNAVAILABLE, response.getStatusCode());
        assertTrue(response.getBody().contains("ไม่สามารถเชื่อมต่อ service ของ สปสช. ได้"), response.getBody());
    }

    @Test
    void replyWithoutRefreshTokenClearsTheStoredPair() {
        // The first reply carries a refresh-token pair and the second carries none. After the
        // second call both stored values are null, so any reply without the header clears the pair
        // instead of keeping the old one.
        expect(HttpMethod.GET, "latest-authen-code/1").andRespond(withSuccess("{}", MediaType.APPLICATION_JSON)
                .headers(refreshToken("refresh-2")));
        expect(HttpMethod.GET, "latest-authen-code/1").andRespond(withSuccess("{}", MediaType.APPLICATION_JSON));

        http.getForObject("/api/nhso-service/latest-authen-code/1", String.class);
        assertEquals("refresh-2", http.getForObject("/api/preference", Map.class).get("refreshToken"));
        http.getForObject("/api/nhso-service/latest-authen-code/1", String.class);
        Map<?, ?> preference = http.getForObject("/api/preference", Map.class);
        assertNull(preference.get("refreshToken"));
        assertNull(preference.get("refreshTokenTime"));
    }

    @Test
    void environmentIsDevelopmentWithTheServiceUrl() {
        // With the dev profile the flag is true, and serviceUrl echoes the configured property.
        Map<?, ?> environment = http.getForObject("/api/environment", Map.class);
        assertEquals(true, environment.get("isDevelopmentPhase"));
        assertEquals("http://localhost:1", environment.get("serviceUrl"));
    }
}
