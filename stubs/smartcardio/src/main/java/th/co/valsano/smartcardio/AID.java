/*
 * Stand-in for the card library th.co.valsano.smartcardio, which no registry serves: the SELECT
 * commands of the Thai citizen ID card's two applets.
 */
package th.co.valsano.smartcardio;

import javax.smartcardio.CommandAPDU;

public final class AID {

    /** The main (MOI) applet, A0 00 00 00 54 48 00 01: the person's data as one binary file. */
    public static final CommandAPDU MOI_APPLET_APDU = new CommandAPDU(new byte[] {
            0x00, (byte) 0xA4, 0x04, 0x00, 0x08,
            (byte) 0xA0, 0x00, 0x00, 0x00, 0x54, 0x48, 0x00, 0x01 });

    /**
     * The second (ADM) applet, A0 00 00 00 84 06 00 02, which holds the laser (card) id read by
     * ApduUtils.readLaserId.
     */
    public static final CommandAPDU ADM_APPLET_APDU = new CommandAPDU(new byte[] {
            0x00, (byte) 0xA4, 0x04, 0x00, 0x08,
            (byte) 0xA0, 0x00, 0x00, 0x00, (byte) 0x84, 0x06, 0x00, 0x02 });

    private AID() {
    }
}
