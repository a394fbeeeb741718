/*
 * Defines the unchecked error raised when the NHSO service cannot be reached. Spring's
 * @ResponseStatus turns an uncaught instance into an HTTP 503 response.
 */
package th.co.valsano.nhso.smartcard.secureagent.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(code = HttpStatus.SERVICE_UNAVAILABLE)
public class NhsoServiceUnavailableException extends RuntimeException {

    public NhsoServiceUnavailableException() {
    }

    public NhsoServiceUnavailableException(String message) {
        super(message);
    }

    public NhsoServiceUnavailableException(Throwable cause) {
        super(cause);
    }

}
