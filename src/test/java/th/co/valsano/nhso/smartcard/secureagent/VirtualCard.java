/*
 * Writes the card's data and photo to a temporary folder and starts a Python process that plays
 * the card in the named pcscd reader. It then uses javax.smartcardio to wait up to ten seconds for
 * the card to appear. remove kills that process and waits for the card to go. The static process
 * field is shared state: insert does nothing while the process is alive, and remove needs insert
 * to have run first.
 */
package th.co.valsano.nhso.smartcard.secureagent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Security;
import java.util.Random;

import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

import jnasmartcardio.Smartcardio;

/**
 * Puts a card of the tests' own (stubs/thai_id_card.py) in the reader "Virtual PCD 00 00" of pcscd,
 * which stubs/reader.sh starts, and takes it out again.
 */
final class VirtualCard {

    static final String READER = "Virtual PCD 00 00";
    static final String EMPTY_READER = "Virtual PCD 00 01";
    static final String PID = "3100600445566";
    static final String LASER_ID = "ME1-2345678-90";
    /**
     * 0x1400 is 5120 bytes, more than one 255-byte read. Reading it takes 21 chunks: 20 of 255
     * bytes, then 20.
     */
    static final byte[] PHOTO = new byte[0x1400];

    private static Process process;

    static {
        // As SecureagentApplication.main does, before anything asks TerminalFactory.
        Security.insertProviderAt(new Smartcardio(), 1);
        // The fixed seed gives the same photo bytes on every run, so tests can compare them.
        new Random(7).nextBytes(PHOTO);
    }

    private VirtualCard() {
    }

    static void insert() throws Exception {
        if (process != null && process.isAlive()) {
            return;
        }
        Path dir = Files.createTempDirectory("card");
        Files.write(dir.resolve("photo.bin"), PHOTO);
        Files.writeString(dir.resolve("card.json"), "{\"pid\": \"" + PID + "\", \"thaiName\": \"นางสาว#มาลี##สุขใจ\","
                + " \"engName\": \"Miss#Malee##Sukjai\", \"birthDate\": \"25350704\", \"sex\": \"2\","
                + " \"issuer\": \"เขตบางรัก/กรุงเทพมหานคร\", \"issueDate\": \"25660101\", \"expiryDate\": \"25740703\","
                + " \"cardType\": \"01\", \"address\": \"1#ถนนสีลม####แขวงสีลม#เขตบางรัก#กรุงเทพมหานคร\","
                + " \"laserId\": \"" + LASER_ID + "\", \"photo\": \"photo.bin\"}");
        // The script path is relative, so the tests must run with the project root as the working
        // folder.
        process = new ProcessBuilder("python3", "stubs/thai_id_card.py", dir.resolve("card.json").toString())
                .inheritIO().start();
        // One hook per started process kills any card still running when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        if (!terminal().waitForCardPresent(10_000)) {
            throw new IllegalStateException("the virtual card did not appear in " + READER);
        }
    }

    static void remove() throws Exception {
        // Waiting for the process to end before polling gives the reader time to report the card
        // gone.
        process.destroy();
        process.waitFor();
        if (!terminal().waitForCardAbsent(10_000)) {
            throw new IllegalStateException("the virtual card stayed in " + READER);
        }
    }

    /**
     * Looks the reader up by name on each call rather than keeping it.
     */
    private static CardTerminal terminal() throws Exception {
        return TerminalFactory.getDefault().terminals().getTerminal(READER);
    }
}
