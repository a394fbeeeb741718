/*
 * Stand-in for the card library th.co.valsano.smartcardio, which no registry serves: the PC/SC
 * readers of TerminalFactory.getDefault().
 */
package th.co.valsano.smartcardio;

import java.util.ArrayList;
import java.util.List;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

public final class ThaiCitizenSmartCard {

    private ThaiCitizenSmartCard() {
    }

    public static List<Card> getCardReaders() {
        List<Card> cards = new ArrayList<>();
        try {
            for (CardTerminal terminal : TerminalFactory.getDefault().terminals().list()) {
                cards.add(new Card(terminal.getName(), terminal.isCardPresent()));
            }
        } catch (CardException e) {
            throw new IllegalStateException(e);
        }
        return cards;
    }

    public static List<String> getAvailableCardReaders() {
        List<String> names = new ArrayList<>();
        for (Card card : getCardReaders()) {
            names.add(card.getTerminalName());
        }
        return names;
    }
}
