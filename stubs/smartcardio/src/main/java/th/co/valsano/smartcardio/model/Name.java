/*
 * Stand-in for the card library th.co.valsano.smartcardio, which no registry serves: a name read
 * from the card.
 */
package th.co.valsano.smartcardio.model;

public class Name {

    private final String title;
    private final String firstName;
    private final String lastName;

    public Name(String title, String firstName, String lastName) {
        this.title = title;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getTitle() {
        return title;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
