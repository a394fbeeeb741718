/*
 * Boots the Spring application after registering the JNA-based smart card provider as the
 * top-priority security provider.
 */
package th.co.valsano.nhso.smartcard.secureagent;

import java.security.Security;

import jnasmartcardio.Smartcardio;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class SecureagentApplication {

	public static void main(String[] args) {
	    // Must run before the context starts so that smart card lookups made while beans are
	    // created already resolve to this provider.
	    Security.insertProviderAt(new Smartcardio(), 1);
		SpringApplication.run(SecureagentApplication.class, args);
	}

}
