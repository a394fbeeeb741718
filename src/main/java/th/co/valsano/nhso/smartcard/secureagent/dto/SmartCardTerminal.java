/*
 * Simple holder for a terminal's name and whether a card is present in it.
 */
package th.co.valsano.nhso.smartcard.secureagent.dto;

public class SmartCardTerminal {

    /**
     * Defaults to false until set.
     */
    private boolean present;
    private String terminalName;

    public boolean isPresent() {
        return present;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public void setTerminalName(String terminalName) {
        this.terminalName = terminalName;
    }
}
