/*
 * Exposes the card-reading endpoints under /api/smartcard. read and readCardOnly delegate to
 * SmartCardReaderService and relay any HttpStatusCodeException's status and body instead of
 * failing with a server error. probe works only under the listed development profiles. terminals
 * lists readers straight from the card library without going through the service.
 */
package th.co.valsano.nhso.smartcard.secureagent.resource;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;
import org.springframework.core.env.Environment;
import org.springframework.core.env.Profiles;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.HttpStatusCodeException;

import th.co.valsano.nhso.smartcard.secureagent.service.SmartCardReaderService;
import th.co.valsano.smartcardio.Card;
import th.co.valsano.smartcardio.ThaiCitizenSmartCard;

/**
 * Browser access is limited to the origin set in nhso.allowed-origin, the same property the NHSO
 * service resource uses.
 */
@CrossOrigin(origins = "${nhso.allowed-origin}")
@RestController
@RequestMapping("/api/smartcard")
public class SecureSmartCardAgentResource {

    private static final Logger log = LoggerFactory.getLogger(SecureSmartCardAgentResource.class);

    private final SmartCardReaderService smartCardReaderService;

    private final Environment environment;

    public SecureSmartCardAgentResource(SmartCardReaderService smartCardReaderService, Environment environment) {
        this.smartCardReaderService = smartCardReaderService;
        this.environment = environment;
    }

    @GetMapping(value = "read")
    public ResponseEntity<Object> read(@RequestParam(name = "readImageFlag", defaultValue = "false") boolean readImageFlag) {
        try {
            return smartCardReaderService.read(readImageFlag);
        } catch (HttpStatusCodeException e) {
            return ResponseEntity
                    .status(e.getRawStatusCode())
                    .body(e.getResponseBodyAsString());
        }
    }

    @GetMapping(value = "read-card-only")
    public ResponseEntity<Object> readCardOnly(@RequestParam(name = "readImageFlag", defaultValue = "false") boolean readImageFlag) {
        try {
            return smartCardReaderService.readCardOnly(readImageFlag);
        } catch (HttpStatusCodeException e) {
            return ResponseEntity
                .status(e.getRawStatusCode())
                .body(e.getResponseBodyAsString());
        }
    }


    // @Profile has no effect on a handler method, so probe checks the active profiles itself.
    @Profile({"dev", "stg", "nhso-dev", "test"})
    @GetMapping(value = "probe/{pid}")
    public ResponseEntity<Object> probe(@PathVariable("pid") String pid) {
        // Answers 404 unless at least one of dev, stg, nhso-dev or test is active. For example,
        // under profile "prod" alone the service is never called.
        if (!environment.acceptsProfiles(Profiles.of("dev", "stg", "nhso-dev", "test")))
            return ResponseEntity.notFound().build();
        try {
            return smartCardReaderService.probe(pid);
        } catch (HttpStatusCodeException e) {
            return ResponseEntity
                    .status(e.getRawStatusCode())
                    .body(e.getResponseBodyAsString());
        }
    }

    @GetMapping(value = "terminals")
    public List<Card> getAllTerminals() {
        return ThaiCitizenSmartCard.getCardReaders();
    }

}
