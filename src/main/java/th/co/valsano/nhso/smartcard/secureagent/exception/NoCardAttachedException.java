/*
 * Defines the unchecked error for a reader that holds no card. SmartCardReaderService throws it,
 * and @ResponseStatus maps an uncaught instance to HTTP 418.
 */
package th.co.valsano.nhso.smartcard.secureagent.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(code = HttpStatus.I_AM_A_TEAPOT)
public class NoCardAttachedException extends RuntimeException {

  public NoCardAttachedException() {
  }

  public NoCardAttachedException(String message) {
    super(message);
  }

  public NoCardAttachedException(Throwable cause) {
    super(cause);
  }

}
