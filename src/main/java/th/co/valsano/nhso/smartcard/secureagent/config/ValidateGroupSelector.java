/*
 * Callback that picks validation group classes for a given object.
 */
package th.co.valsano.nhso.smartcard.secureagent.config;

public interface ValidateGroupSelector<T> {
    Class[]select(T object);
}
