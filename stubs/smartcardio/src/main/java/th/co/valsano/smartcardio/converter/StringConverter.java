/*
 * Stand-in for the card library th.co.valsano.smartcardio, which no registry serves: the card's
 * TIS-620 text without its trailing pad spaces and NULs.
 */
package th.co.valsano.smartcardio.converter;

import java.nio.charset.Charset;

public class StringConverter implements Converter<String> {

    static final Charset TIS_620 = Charset.forName("TIS-620");

    @Override
    public String convert(byte[] data) {
        int end = data.length;
        while (end > 0 && (data[end - 1] == ' ' || data[end - 1] == 0)) {
            end--;
        }
        return new String(data, 0, end, TIS_620);
    }
}
