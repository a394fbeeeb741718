/*
 * Lets a client read the stored preferences and choose the default card reader under
 * /api/preference. Every value comes from PreferenceService. The default terminal saved here is
 * the one SmartCardReaderService tries first when reading a card.
 */
package th.co.valsano.nhso.smartcard.secureagent.resource;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import th.co.valsano.nhso.smartcard.secureagent.dto.SmartCardTerminal;
import th.co.valsano.nhso.smartcard.secureagent.service.PreferenceService;

@RestController
@RequestMapping("/api/preference")
public class PreferenceResource {

  private final PreferenceService preferenceService;

  public PreferenceResource(PreferenceService preferenceService) {
    this.preferenceService = preferenceService;
  }

  @GetMapping
  public Map<String, Object> get() {
    Map<String, Object> result = new HashMap<>();
    result.put("token", preferenceService.getDefaultToken());
    result.put("refreshToken", preferenceService.getRefreshToken());
    result.put("refreshTokenTime", preferenceService.getRefreshTokenTime());
    result.put("defaultTerminal", preferenceService.getDefaultTerminal());
    return result;
  }

  @PostMapping(value = "default-terminal")
  public void setDefaultTerminal(@RequestBody SmartCardTerminal terminal) {
    // Only the terminal name is stored. The other fields of the posted SmartCardTerminal are
    // ignored.
    preferenceService.setDefaultTerminal(terminal.getTerminalName());
  }

  @GetMapping(value = "default-terminal")
  public String getDefaultTerminal() {
    // Returns the raw stored name, which is null when no default terminal has been set.
    return preferenceService.getDefaultTerminal();
  }
}
