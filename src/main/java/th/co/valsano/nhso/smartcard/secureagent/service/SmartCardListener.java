/*
 * Holds a card-reader listener. run asks the card library for the available readers and discards
 * the result, and listen has an empty body.
 */
package th.co.valsano.nhso.smartcard.secureagent.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import th.co.valsano.smartcardio.ThaiCitizenSmartCard;

public class SmartCardListener {
    private static final Logger log = LoggerFactory.getLogger(SmartCardListener.class);


    private static void listen(String terminalName) {
    }

    public void run() {
        ThaiCitizenSmartCard.getAvailableCardReaders();
    }
}
