/*
 * Holds the shared anonymous-user marker and two ISO-chronology date formatters that accept a date
 * with an optional trailing time.
 */
package th.co.valsano.nhso.smartcard.secureagent.config;

import java.time.chrono.IsoChronology;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;

/**
 * Application constants.
 */
public final class Constants {

    public static final String ANONYMOUS = "ANONYMOUS";

    /**
     * Reads and writes "yyyy-MM-dd" alone or "yyyy-MM-ddTHH:mm:ss". Without an optionalEnd,
     * everything after optionalStart is optional. Seconds are required whenever a time is present,
     * and no fraction or offset is allowed.
     */
    public static final DateTimeFormatter ISO_DATE_OPTIONAL_TIME = new DateTimeFormatterBuilder()
        .append(DateTimeFormatter.ISO_LOCAL_DATE)
        .optionalStart()
        .appendLiteral('T')
        .append(DateTimeFormatter.ofPattern("HH:mm:ss"))
        .toFormatter()
        .withChronology(IsoChronology.INSTANCE);

    /**
     * Works like the formatter above, but the time follows the date directly with no separator, as
     * in "yyyy-MM-ddHH:mm:ss".
     */
    public static final DateTimeFormatter ISO_FORMAT_DATE_OPTIONAL_TIME_WITHOUT_T = new DateTimeFormatterBuilder()
        .append(DateTimeFormatter.ISO_LOCAL_DATE)
        .optionalStart()
        .append(DateTimeFormatter.ofPattern("HH:mm:ss"))
        .toFormatter()
        .withChronology(IsoChronology.INSTANCE);
}
