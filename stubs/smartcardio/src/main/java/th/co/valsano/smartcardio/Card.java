/*
 * Stand-in for the card library th.co.valsano.smartcardio, which no registry serves: one card
 * reader with its name and whether a card is in it, the same properties as the agent's
 * SmartCardTerminal.
 */
package th.co.valsano.smartcardio;

public class Card {

    private final String terminalName;
    private final boolean present;

    public Card(String terminalName, boolean present) {
        this.terminalName = terminalName;
        this.present = present;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public boolean isPresent() {
        return present;
    }
}
