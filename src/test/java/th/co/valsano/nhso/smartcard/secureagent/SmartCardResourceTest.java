/*
 * Runs the agent with the dev profile against the virtual card in the pcscd reader. It checks the
 * reader list, the card-only decode with and without the photo, and the 418 answer when no card is
 * present. It also checks that a full read asks the kiosk service with the card's pid and laser id
 * and stores the refresh-token pair of the reply. Before each test the card is put in again and
 * the default terminal is cleared, because readWithoutACardIsATeapot leaves the card out and the
 * empty reader chosen.
 */
package th.co.valsano.nhso.smartcard.secureagent;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.RestTemplate;

import com.fasterxml.jackson.databind.JsonNode;

import th.co.valsano.nhso.smartcard.secureagent.dto.PersonalData;
import th.co.valsano.nhso.smartcard.secureagent.service.PreferenceService;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "nhso.preference=nhso-secureagent-test", "nhso.service.token=test-token",
        "nhso.service.service-url=http://localhost:1" })
@ActiveProfiles("dev")
class SmartCardResourceTest {

    @Autowired
    private TestRestTemplate http;

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private PreferenceService preferenceService;

    @BeforeEach
    void insertCard() throws Exception {
        // Does nothing if the card process is still running, so the card is started again only
        // after a test removed it.
        VirtualCard.insert();
        // Clears any default terminal, so reads go to the agent's own choice of reader.
        preferenceService.setDefaultTerminal(null);
    }

    @Test
    void terminalsListsBothReadersWithTheCardPresent() {
        JsonNode terminals = http.getForObject("/api/smartcard/terminals", JsonNode.class);
        // Both readers are listed: the one with the card first, then the empty one.
        assertEquals(2, terminals.size());
        assertEquals(VirtualCard.READER, terminals.get(0).get("terminalName").asText());
        assertTrue(terminals.get(0).get("present").asBoolean());
        assertEquals(VirtualCard.EMPTY_READER, terminals.get(1).get("terminalName").asText());
        assertEquals(false, terminals.get(1).get("present").asBoolean());
    }

    @Test
    void readCardOnlyDecodesTheCardAndItsPhoto() {
        PersonalData person = http.getForObject("/api/smartcard/read-card-only", PersonalData.class);
        assertEquals(VirtualCard.PID, person.getPid());
        // Title, first and last name come from the card's Thai name field. That field keeps an
        // empty middle part between the first and last names, which the decode skips.
        assertEquals("นางสาว", person.getTitleName());
        assertEquals("มาลี", person.getFname());
        assertEquals("สุขใจ", person.getLname());
        assertEquals("25350704", person.getBirthDate());
        assertEquals("2", person.getSex());
        // Without readImageFlag the photo is not read and image stays null.
        assertNull(person.getImage());

        person = http.getForObject("/api/smartcard/read-card-only?readImageFlag=true", PersonalData.class);
        // With the flag, the bytes must equal the full photo written for the card.
        assertArrayEquals(VirtualCard.PHOTO, person.getImage());
    }

    @Test
    void readWithoutACardIsATeapot() throws Exception {
        // Choosing the empty reader gives 418 even though a card sits in the other reader.
        http.postForObject("/api/preference/default-terminal", Map.of("terminalName", VirtualCard.EMPTY_READER), Void.class);
        assertNoCard(http.getForEntity("/api/smartcard/read-card-only", String.class));

        // Clearing first means the next read falls back to the agent's own reader choice, and
        // removing the card leaves no card anywhere, so /read must fail the same way.
        preferenceService.setDefaultTerminal(null);
        VirtualCard.remove();
        assertNoCard(http.getForEntity("/api/smartcard/read", String.class));
    }

    private static void assertNoCard(ResponseEntity<String> response) {
        assertEquals(HttpStatus.I_AM_A_TEAPOT, response.getStatusCode());
        assertTrue(response.getBody().contains("ยังไม่ได้เสียบบัตร"), response.getBody());
    }

    @Test
    void readAsksNhsoForThePersonOnTheCard() {
        // Bound here, not in a BeforeEach, so the other tests never meet a mock. verify is
        // therefore called by hand.
        MockRestServiceServer upstream = MockRestServiceServer.bindTo(restTemplate).build();
        // cardId is the laser id, which only the card's second applet holds, so this also proves
        // the agent reads it before calling upstream.
        upstream.expect(requestTo("http://localhost:1/secure/api/kiosk/personal-data?pid=" + VirtualCard.PID
                        + "&cardId=" + VirtualCard.LASER_ID))
                .andExpect(header("X-KIOSK-Authentication", "test-token"))
                .andRespond(withSuccess("{\"pid\":\"" + VirtualCard.PID + "\",\"fname\":\"มาลี\","
                        + "\"claimServices\":[{\"claimType\":\"PG0060001\",\"claimTypeName\":\"OPD\"}]}",
                        MediaType.APPLICATION_JSON).headers(NhsoServiceResourceTest.refreshToken("refresh-1")));

        PersonalData person = http.getForObject("/api/smartcard/read?readImageFlag=true", PersonalData.class);
        upstream.verify();
        assertEquals("มาลี", person.getFname());
        assertEquals("PG0060001", person.getClaimServices().get(0).getClaimType());
        // The reply has no image, so the photo must come from the card itself.
        assertArrayEquals(VirtualCard.PHOTO, person.getImage());
        Map<?, ?> preference = http.getForObject("/api/preference", Map.class);
        // Both values of the reply's refresh-token header are stored, as token and time.
        assertEquals("refresh-1", preference.get("refreshToken"));
        assertEquals("2026-12-16T10:00:00", preference.get("refreshTokenTime"));
    }
}
