/*
 * Defines an unchecked error mapped through @ResponseStatus to HTTP 417 when it leaves a request
 * handler uncaught. Its only content is a message or a cause.
 */
package th.co.valsano.nhso.smartcard.secureagent.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(code = HttpStatus.EXPECTATION_FAILED)
public class NoDriverSupportException extends RuntimeException {

  public NoDriverSupportException() {
  }

  public NoDriverSupportException(String message) {
    super(message);
  }

  public NoDriverSupportException(Throwable cause) {
    super(cause);
  }

}
