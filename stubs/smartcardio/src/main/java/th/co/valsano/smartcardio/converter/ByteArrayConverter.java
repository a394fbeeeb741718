/*
 * Stand-in for the card library th.co.valsano.smartcardio, which no registry serves: the bytes as
 * they are, such as the face image.
 */
package th.co.valsano.smartcardio.converter;

public class ByteArrayConverter implements Converter<byte[]> {

    @Override
    public byte[] convert(byte[] data) {
        return data;
    }
}
