/*
 * Stand-in for the card library th.co.valsano.smartcardio, which no registry serves: a name kept
 * on the card as TIS-620 "title#first#middle#last".
 */
package th.co.valsano.smartcardio.converter;

import th.co.valsano.smartcardio.model.Name;

public class NameConverter implements Converter<Name> {

    @Override
    public Name convert(byte[] data) {
        String[] parts = new StringConverter().convert(data).split("#", -1);
        return new Name(part(parts, 0), part(parts, 1), part(parts, 3));
    }

    private static String part(String[] parts, int index) {
        return index < parts.length ? parts[index].trim() : "";
    }
}
