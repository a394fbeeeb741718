/*
 * Stand-in for the card library th.co.valsano.smartcardio, which no registry serves: turns the
 * bytes read from the card into a value.
 */
package th.co.valsano.smartcardio.converter;

public interface Converter<T> {

    T convert(byte[] data);
}
