/*
 * Declares the operations for talking to the NHSO service. Each returns a ResponseEntity that the
 * resources pass straight back to the HTTP caller. getPersonalData takes the identifiers read from
 * a card, plus the optional face image.
 */
package th.co.valsano.nhso.smartcard.secureagent.service;

import org.springframework.http.ResponseEntity;

import th.co.valsano.nhso.smartcard.secureagent.dto.NhsoServiceRequest;

public interface NhsoDataCommunicationService {

	ResponseEntity<Object> probe(String pid);

	/**
	 * SmartCardReaderService fills these arguments from the card's pid, laser id and face image
	 * bytes.
	 */
	ResponseEntity<Object> getPersonalData(String pid, String laserId, byte[] faceImage);

	ResponseEntity<Object> saveAsDraft(NhsoServiceRequest request);

	ResponseEntity<Object> confirmSave(NhsoServiceRequest request);

	ResponseEntity<Object> latestAuthenCode(String pid);

	ResponseEntity<Object> latest5AuthenCodeAllHospital(String pid);

}
