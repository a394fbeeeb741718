/*
 * Reads a Thai citizen smart card and turns its data into an HTTP response. A read first looks for
 * the terminal named by the stored default preference and falls back to the first terminal the
 * system lists. read sends the card's pid, laser id and face image to
 * NhsoDataCommunicationService. readCardOnly builds PersonalData locally from the card. PC/SC
 * failures are turned into the agent's missing-card or missing-reader exceptions by matching their
 * error-code text.
 */
package th.co.valsano.nhso.smartcard.secureagent.service;

import java.util.List;
import java.util.Optional;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

import jnasmartcardio.Smartcardio;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

import th.co.valsano.nhso.smartcard.secureagent.dto.PersonalData;
import th.co.valsano.nhso.smartcard.secureagent.dto.SecureCardReader;
import th.co.valsano.nhso.smartcard.secureagent.exception.NoCardAttachedException;
import th.co.valsano.nhso.smartcard.secureagent.exception.NoReaderAttachedException;
import th.co.valsano.smartcardio.model.MoiData;

@Service
public class SmartCardReaderService {

	private static final Logger log = LoggerFactory.getLogger(SmartCardReaderService.class);

	private final NhsoDataCommunicationService nhsoDataCommunicationService;
	private final PreferenceService preferenceService;


	public SmartCardReaderService(NhsoDataCommunicationService nhsoDataCommunicationService,
								  PreferenceService preferenceService) {
		this.nhsoDataCommunicationService = nhsoDataCommunicationService;
		this.preferenceService = preferenceService;
	}

	/**
	 * A new SecureCardReader is built on each call, so the image flag applies only to this read
	 * and no reader state is shared between requests.
	 */
	public ResponseEntity<Object> read(boolean readImageFlag) {
		var reader = new SecureCardReader(readImageFlag);
		try {
			String defaultTerminal = preferenceService.getDefaultTerminal();
			if (defaultTerminal != null) {
				// Matches the terminal name exactly, case included. If no listed terminal has that
				// name, the optional stays empty and control falls through to the first-terminal
				// fallback below.
				Optional<CardTerminal> optionalCardTerminal = TerminalFactory.getDefault()
						.terminals()
						.list()
						.stream()
						.filter(cardTerminal -> cardTerminal.getName().equals(defaultTerminal))
						.findFirst();
				if (optionalCardTerminal.isPresent()) {
					MoiData moiData = reader.read(optionalCardTerminal.get());
					return nhsoDataCommunicationService.getPersonalData(moiData.getPid(), moiData.getLaserId(), moiData.getFacesImage());
				}
			}
			// The terminals are listed again here because this path also serves the case where no
			// default terminal is stored.
			final List<CardTerminal> terminals = TerminalFactory.getDefault().terminals().list();
			if (terminals.size() > 0) {
				// Uses the first listed terminal. With two readers and no matching default, the
				// one the system lists first is chosen, whether or not it holds a card.
				MoiData moiData = reader.read(terminals.get(0));
				return nhsoDataCommunicationService.getPersonalData(moiData.getPid(), moiData.getLaserId(), moiData.getFacesImage());
			} else {
				// This exception is not a CardException, so the catch below leaves it alone and it
				// reaches the caller as HTTP 418.
				throw new NoReaderAttachedException("ไม่พบเครื่องอ่าน Smartcard");
			}
		} catch (Smartcardio.EstablishContextException | CardException e) {
			log.error("เกิดข้อผิดพลาดในการอ่านบัตร", e);
			// Sorts failures by the PC/SC error name in the message text. SCARD_E_NO_SMARTCARD
			// becomes NoCardAttachedException, SCARD_E_READER_UNAVAILABLE becomes
			// NoReaderAttachedException, and any other error is wrapped in a plain
			// RuntimeException.
			if (e.getMessage().contains("SCARD_E_NO_SMARTCARD")) {
				log.error("ไม่ได้เสียบบัตร", e);
				throw new NoCardAttachedException("ยังไม่ได้เสียบบัตร");
			} else if (e.getMessage().contains("SCARD_E_READER_UNAVAILABLE")) {
				log.error("ไม่ได้เสียบบัตร", e);
				throw new NoReaderAttachedException("ไม่พบเครื่องอ่าน Smartcard");
			} else {
				log.error("เกิดข้อผิดพลาดในการอ่านบัตร", e);
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Uses the same terminal selection and error mapping as read, but always answers 200 with
	 * PersonalData taken only from the card. The NHSO service is not contacted.
	 */
	public ResponseEntity<Object> readCardOnly(boolean readImageFlag) {
		var reader = new SecureCardReader(readImageFlag);
		try {
			String defaultTerminal = preferenceService.getDefaultTerminal();
			if (defaultTerminal != null) {
				Optional<CardTerminal> optionalCardTerminal = TerminalFactory.getDefault()
					.terminals()
					.list()
					.stream()
					.filter(cardTerminal -> cardTerminal.getName().equals(defaultTerminal))
					.findFirst();
				if (optionalCardTerminal.isPresent()) {
					MoiData moiData = reader.read(optionalCardTerminal.get());
					return ResponseEntity.status(HttpStatus.OK).body(buildPersonalDataFromReadCardOnly(moiData));
				}
			}
			final List<CardTerminal> terminals = TerminalFactory.getDefault().terminals().list();
			if (terminals.size() > 0) {
				MoiData moiData = reader.read(terminals.get(0));
				return ResponseEntity.status(HttpStatus.OK).body(buildPersonalDataFromReadCardOnly(moiData));
			} else {
				throw new NoReaderAttachedException("ไม่พบเครื่องอ่าน Smartcard");
			}
		} catch (Smartcardio.EstablishContextException | CardException e) {
			log.error("เกิดข้อผิดพลาดในการอ่านบัตร", e);
			if (e.getMessage().contains("SCARD_E_NO_SMARTCARD")) {
				log.error("ไม่ได้เสียบบัตร", e);
				throw new NoCardAttachedException("ยังไม่ได้เสียบบัตร");
			} else if (e.getMessage().contains("SCARD_E_READER_UNAVAILABLE")) {
				log.error("ไม่ได้เสียบบัตร", e);
				throw new NoReaderAttachedException("ไม่พบเครื่องอ่าน Smartcard");
			} else {
				log.error("เกิดข้อผิดพลาดในการอ่านบัตร", e);
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Maps card data onto PersonalData. The pid is always copied. Title, names, birth date, sex
	 * and image are copied only when the Thai name is present, so a card without one yields an
	 * object that holds just the pid.
	 */
	private PersonalData buildPersonalDataFromReadCardOnly(MoiData moiData) {
		PersonalData personalData = new PersonalData();
		personalData.setPid(moiData.getPid());
		if (moiData.getThaiName() != null) {
			personalData.setTitleName(moiData.getThaiName().getTitle());
			personalData.setFname(moiData.getThaiName().getFirstName());
			personalData.setLname(moiData.getThaiName().getLastName());
			personalData.setBirthDate(moiData.getBod());
			personalData.setSex(moiData.getSex());
			personalData.setImage(moiData.getFacesImage());
		}

		return personalData;
	}

	/**
	 * Delegates straight to the NHSO communication service without touching any card reader.
	 */
	public ResponseEntity<Object> probe(String pid) {
		return nhsoDataCommunicationService.probe(pid);
	}


}
