/*
 * Stand-in for the card library th.co.valsano.smartcardio, which no registry serves: reads the
 * selected applet's data from the card.
 */
package th.co.valsano.smartcardio.util;

import java.io.ByteArrayOutputStream;

import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

import th.co.valsano.smartcardio.converter.Converter;

public final class ApduUtils {

    /** The most one READ BINARY returns; longer data, such as the photo, is read in chunks. */
    private static final int MAX_CHUNK = 0xFF;

    /** Asks the ADM applet for the laser id: 80 00 00 00 10, 16 bytes of TIS-620 text. */
    private static final CommandAPDU LASER_ID_APDU = new CommandAPDU(0x80, 0x00, 0x00, 0x00, 0x10);

    private ApduUtils() {
    }

    /**
     * Reads length bytes from offset of the MOI applet's file with 80 B0 P1 P2 02 00 Le, P1 P2
     * being the offset, and returns what the converter makes of them.
     */
    public static Object read(CardChannel channel, int offset, int length, Converter<?> converter)
            throws CardException {
        ByteArrayOutputStream data = new ByteArrayOutputStream(length);
        for (int done = 0; done < length; done += MAX_CHUNK) {
            int at = offset + done;
            int chunk = Math.min(MAX_CHUNK, length - done);
            data.writeBytes(transmit(channel,
                    new CommandAPDU(0x80, 0xB0, at >> 8, at & 0xFF, new byte[] { 0x00, (byte) chunk })));
        }
        return converter.convert(data.toByteArray());
    }

    /** Reads the laser id; the ADM applet must be selected. */
    public static Object readLaserId(CardChannel channel, Converter<?> converter) throws CardException {
        return converter.convert(transmit(channel, LASER_ID_APDU));
    }

    /** Sends the command, fetches its data with GET RESPONSE where the card answers 61 xx. */
    private static byte[] transmit(CardChannel channel, CommandAPDU command) throws CardException {
        ResponseAPDU response = channel.transmit(command);
        if (response.getSW1() == 0x61) {
            response = channel.transmit(new CommandAPDU(0x00, 0xC0, 0x00, 0x00, response.getSW2()));
        }
        if (response.getSW() != 0x9000) {
            throw new CardException(String.format("The card answered %04X to %s", response.getSW(), command));
        }
        return response.getData();
    }
}
