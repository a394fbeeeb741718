/*
 * Keeps the kiosk's authentication token, its refresh token with a time value, and a default
 * terminal in a java.util.prefs node, so they survive restarts. postConstruct chooses the node
 * from the nhso.preference property and the active Spring profile, adds a logging listener, then
 * seeds the configured token. It must run before any other method, because they all use the
 * preferences field it sets. Every write is flushed at once, and a flush failure surfaces as a
 * RuntimeException.
 */
package th.co.valsano.nhso.smartcard.secureagent.service.impl;

import java.util.Arrays;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

import th.co.valsano.nhso.smartcard.secureagent.service.PreferenceService;

@Service
public class PreferenceServiceImpl implements PreferenceService {

    private final Logger log = LoggerFactory.getLogger(PreferenceServiceImpl.class);


    @Value("${nhso.preference}")
    private String nhsoPreference;

    @Value("${nhso.service.token}")
    private String token;

    private final Environment environment;

    /**
     * Null until postConstruct runs.
     */
    private Preferences preferences;


    public PreferenceServiceImpl(Environment environment) {
        this.environment = environment;
    }


    @PostConstruct
    public void postConstruct() {

        // With nhsoPreference "kiosk" and profile "prod", the node is "/kiosk/prod"; the leading
        // slash makes the path absolute. Each profile therefore keeps its own separate values.
        preferences = Preferences.userRoot().node("/" + nhsoPreference + "/" + getProfile());

        log.info("preference user root = {}", ToStringBuilder.reflectionToString(preferences, ToStringStyle.MULTI_LINE_STYLE));

        // Logs only the key that changed, never the stored value.
        preferences.addPreferenceChangeListener(new PreferenceChangeListener() {
            @Override
            public void preferenceChange(PreferenceChangeEvent e) {
                log.info("Preference Change: {}", e.getKey());
            }
        });

        setDefaultToken();

    }

    /**
     * Profiles are checked in the fixed order dev, test, prod, and the first match wins. With
     * active profiles prod and dev the result is "dev"; with none of the three it is "default".
     */
    private String getProfile() {

        if (Arrays.asList(environment.getActiveProfiles()).contains("dev")) {
            return "dev";
        }

        if (Arrays.asList(environment.getActiveProfiles()).contains("test")) {
            return "test";
        }

        if (Arrays.asList(environment.getActiveProfiles()).contains("prod")) {
            return "prod";
        }

        return "default";
    }

    /**
     * Pushes pending changes to the backing store. A BackingStoreException is logged and rethrown
     * unchecked, so a failed write reaches the caller.
     */
    private void flush() {
        try {
            preferences.flush();
        } catch (BackingStoreException e) {
            log.warn(null, e);
            throw new RuntimeException(e);
        }
    }

    private void setDefaultToken() {

        // Stores the configured token only when it differs from the stored one, including when
        // nothing is stored yet, since get then returns null. In that case the refresh token and
        // its time are dropped, so they do not outlive a token change. The flush runs either way.
        if (!token.equals(getDefaultToken())) {
            preferences.put("token", token);
            preferences.remove("refreshToken");
            preferences.remove("refreshTokenTime");
        }

        flush();
    }

    @Override
    public void setDefaultTerminal(String terminal) {

        // A null terminal removes the key instead of storing null, which Preferences.put would
        // reject with NullPointerException.
        if (terminal != null) {
            preferences.put("defaultTerminal", terminal);
        } else {
            preferences.remove("defaultTerminal");
        }

        flush();
    }

    @Override
    public String getDefaultTerminal() {
        return preferences.get("defaultTerminal", null);
    }

    @Override
    public String getDefaultToken() {
        return preferences.get("token", null);
    }

    @Override
    public void setRefreshToken(List<String> refreshTokens) {

        // The list holds the header values: index 0 is the token, index 1 its time. A null list or
        // a null first value clears both keys, so the pair is always set or cleared together.
        if (refreshTokens != null) {

            String refreshToken = refreshTokens.get(0);
            String refreshTokenTime = refreshTokens.get(1);

            if (refreshToken != null) {
                preferences.put("refreshToken", refreshToken);
                preferences.put("refreshTokenTime", refreshTokenTime);
            } else {
                preferences.remove("refreshToken");
                preferences.remove("refreshTokenTime");
            }

        } else {
            preferences.remove("refreshToken");
            preferences.remove("refreshTokenTime");
        }

        flush();
    }

    @Override
    public void removeRefreshToken() {
        preferences.remove("refreshToken");
        preferences.remove("refreshTokenTime");

        flush();
    }

    @Override
    public String getRefreshToken() {
        return preferences.get("refreshToken", null);
    }

    @Override
    public String getRefreshTokenTime() {
        return preferences.get("refreshTokenTime", null);
    }

    /**
     * The authentication header uses the stored base token, not the refresh token; after startup
     * this equals the nhso.service.token property.
     */
    @Override
    public String getAuthenticationToken() {

        return getDefaultToken();
    }
}
