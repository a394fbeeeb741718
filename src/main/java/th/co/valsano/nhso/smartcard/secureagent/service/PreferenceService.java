/*
 * Declares storage for the agent's preferences: the default card terminal name and the
 * authentication and refresh token values.
 */
package th.co.valsano.nhso.smartcard.secureagent.service;

import java.util.List;

public interface PreferenceService {

	void setDefaultTerminal(String terminalName);

	String getDefaultTerminal();

	String getDefaultToken();

	void setRefreshToken(List<String> refreshTokens);

	void removeRefreshToken();

	String getRefreshToken();

	String getRefreshTokenTime();

	String getAuthenticationToken();

}
