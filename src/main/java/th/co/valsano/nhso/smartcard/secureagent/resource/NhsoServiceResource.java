/*
 * Exposes the NHSO data operations under /api/nhso-service: saving a draft, confirming a save and
 * looking up recent authentication codes by pid. Each handler hands its work to
 * NhsoDataCommunicationService. When the service raises HttpStatusCodeException, the handler
 * relays that exception's raw status and body to the caller instead of letting Spring turn it into
 * a server error. Any other exception propagates unchanged.
 */
package th.co.valsano.nhso.smartcard.secureagent.resource;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.HttpStatusCodeException;

import th.co.valsano.nhso.smartcard.secureagent.dto.NhsoServiceRequest;
import th.co.valsano.nhso.smartcard.secureagent.service.NhsoDataCommunicationService;

/**
 * Allowed browser origins come from the nhso.allowed-origin property, so a browser front end on
 * that origin can call these endpoints.
 */
@CrossOrigin(origins = "${nhso.allowed-origin}")
@RestController
@RequestMapping("/api/nhso-service")
public class NhsoServiceResource {

	private final NhsoDataCommunicationService nhsoDataCommunicationService;

	public NhsoServiceResource(NhsoDataCommunicationService nhsoDataCommunicationService) {
		this.nhsoDataCommunicationService = nhsoDataCommunicationService;
	}

	@PostMapping(value = "save-as-draft")
	public ResponseEntity<Object> saveAsDraft(@RequestBody @Valid NhsoServiceRequest request) {
		try {
			return nhsoDataCommunicationService.saveAsDraft(request);
		} catch (HttpStatusCodeException e) {
			// Relays the upstream status and body. This handler sends the body as a String, while
			// the other three send raw bytes.
			return ResponseEntity
					.status(e.getRawStatusCode())
					.body(e.getResponseBodyAsString());
		}
	}

	@PostMapping(value = "confirm-save")
	public ResponseEntity<Object> confirmSave(@RequestBody @Valid NhsoServiceRequest request) {
		try {
			return nhsoDataCommunicationService.confirmSave(request);
		} catch (HttpStatusCodeException e) {
			// The body is passed through as bytes, so the content is sent exactly as the service
			// received it.
			return ResponseEntity
					.status(e.getRawStatusCode())
					.body(e.getResponseBodyAsByteArray());
		}
	}

	@GetMapping(value = "latest-authen-code/{pid}")
	public ResponseEntity<Object> latestAuthenCode(@PathVariable(value = "pid") String pid) {
		try {
			return nhsoDataCommunicationService.latestAuthenCode(pid);
		} catch (HttpStatusCodeException e) {
			return ResponseEntity
					.status(e.getRawStatusCode())
					.body(e.getResponseBodyAsByteArray());
		}
	}

	/**
	 * Takes the same pid path variable as latest-authen-code but asks the service for the five
	 * most recent codes across all hospitals.
	 */
	@GetMapping(value = "latest-5-authen-code-all-hospital/{pid}")
	public ResponseEntity<Object> latest5AuthenCodeAllHospital(@PathVariable(value = "pid") String pid) {
		try {
			return nhsoDataCommunicationService.latest5AuthenCodeAllHospital(pid);
		} catch (HttpStatusCodeException e) {
			return ResponseEntity
					.status(e.getRawStatusCode())
					.body(e.getResponseBodyAsByteArray());
		}
	}

}
