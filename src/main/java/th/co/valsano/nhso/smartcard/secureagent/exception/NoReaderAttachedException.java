/*
 * Defines the unchecked error for a missing card reader. SmartCardReaderService throws it, and an
 * uncaught instance becomes HTTP 418, the same status as a missing card.
 */
package th.co.valsano.nhso.smartcard.secureagent.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(code = HttpStatus.I_AM_A_TEAPOT)
public class NoReaderAttachedException extends RuntimeException {

  public NoReaderAttachedException() {
  }

  public NoReaderAttachedException(String message) {
    super(message);
  }

  public NoReaderAttachedException(Throwable cause) {
    super(cause);
  }

}
