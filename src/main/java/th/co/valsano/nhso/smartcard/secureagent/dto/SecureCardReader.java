/*
 * Reads identity data from a smart card in a terminal into a MoiData. It takes an exclusive
 * session and selects one applet for personal fields, optionally the face image, then a second
 * applet for the laser ID. It always releases the card afterwards.
 */
package th.co.valsano.nhso.smartcard.secureagent.dto;

import java.util.logging.Level;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import th.co.valsano.smartcardio.AID;
import th.co.valsano.smartcardio.converter.ByteArrayConverter;
import th.co.valsano.smartcardio.converter.NameConverter;
import th.co.valsano.smartcardio.converter.StringConverter;
import th.co.valsano.smartcardio.model.MoiData;
import th.co.valsano.smartcardio.model.Name;
import th.co.valsano.smartcardio.util.ApduUtils;

public class SecureCardReader {

    private final Logger log = LoggerFactory.getLogger(SecureCardReader.class);

    /**
     * False unless the one-argument constructor sets it, so the no-argument form skips the image
     * read.
     */
    private boolean readImageFlag;

    public SecureCardReader() {
    }

    public SecureCardReader(boolean readImageFlag) {
        this.readImageFlag = readImageFlag;
    }

    /**
     * Builds one MoiData per call from a fresh connection. A CardException during connect or any
     * transmit propagates to the caller after cleanup.
     */
    public MoiData read(CardTerminal terminal) throws CardException {
        Card card = null;
        CardChannel channel = null;
        long startTime = System.currentTimeMillis();
        try {
            // "*" lets the terminal negotiate whichever protocol the card supports.
            card = terminal.connect("*");
            // Exclusive access keeps other applications from interleaving APDUs between the applet
            // select and the reads that depend on it.
            card.beginExclusive();

            channel = card.getBasicChannel();
            channel.transmit(AID.MOI_APPLET_APDU);
            MoiData moi = new MoiData();
            // Each read passes a start offset, a byte length and a converter that decodes the raw
            // bytes. For example, this PID read covers 0x0D = 13 bytes.
            moi.setPid((String) ApduUtils.read(channel, 0x00004, 0x0D, new StringConverter()));
            moi.setThaiName((Name) ApduUtils.read(channel, 0x00011, 0x64, new NameConverter()));
            moi.setEngName((Name) ApduUtils.read(channel, 0x00075, 0x64, new NameConverter()));

            moi.setBod((String) ApduUtils.read(channel, 0x000D9, 0x08, new StringConverter()));
            moi.setSex((String) ApduUtils.read(channel, 0x000E1, 0x01, new StringConverter()));

            moi.setCardTtype((String) ApduUtils.read(channel, 0x00177, 0x02, new StringConverter()));
            moi.setDateOfIssue((String) ApduUtils.read(channel, 0x00167, 0x08, new StringConverter()));
            moi.setDateOfExpiry((String) ApduUtils.read(channel, 0x0016F, 0x08, new StringConverter()));
            moi.setIssuer((String) ApduUtils.read(channel, 0x000F6, 0x64, new StringConverter()));
            moi.setAddressString((String) ApduUtils.read(channel, 0x01579, 0xA0, new StringConverter()));

            // The image is the largest read at 0x1400 = 5120 bytes, so it is only done on request.
            if (readImageFlag)
                moi.setFacesImage((byte[]) ApduUtils.read(channel, 0x00179, 0x1400, new ByteArrayConverter()));

            // The laser ID lives under a different applet, so that applet must be selected after
            // every personal-data read is finished.
            channel.transmit(AID.ADM_APPLET_APDU);
            moi.setLaserId((String) ApduUtils.readLaserId(channel, new StringConverter()));
            log.info("read data in {} ms.", System.currentTimeMillis() - startTime);
            return moi;
        } finally {
            try {
                if (card != null) {
                    // The nested try makes disconnect run even when endExclusive throws.
                    try {
                        card.endExclusive();
                    } finally {
                        card.disconnect(false);
                    }
                }
            } catch (CardException ex) {
                // Cleanup failures are logged and swallowed, so they never replace the data
                // returned or the exception thrown from the try block.
                java.util.logging.Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
