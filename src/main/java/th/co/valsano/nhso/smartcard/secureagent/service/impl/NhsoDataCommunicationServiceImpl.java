/*
 * Forwards kiosk requests to a remote service, with one public method per endpoint. The base
 * address comes from the nhso.service.service-url property. Each method builds the URL and sends
 * it through the injected RestTemplate, with the stored authentication token in the
 * X-KIOSK-Authentication header. It then passes the X-KIOSK-Refresh-Token response header to
 * PreferenceService and returns the body with status 200. Both getHttpEntity helpers read the
 * token from PreferenceService on every call, so a token changed there applies to the next
 * request. Connection failures become NhsoServiceUnavailableException, and other client errors
 * pass through unchanged.
 */
package th.co.valsano.nhso.smartcard.secureagent.service.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import th.co.valsano.nhso.smartcard.secureagent.dto.NhsoServiceRequest;
import th.co.valsano.nhso.smartcard.secureagent.dto.PersonalData;
import th.co.valsano.nhso.smartcard.secureagent.exception.NhsoServiceUnavailableException;
import th.co.valsano.nhso.smartcard.secureagent.service.NhsoDataCommunicationService;
import th.co.valsano.nhso.smartcard.secureagent.service.PreferenceService;

@Service
public class NhsoDataCommunicationServiceImpl implements NhsoDataCommunicationService {

    private static final Logger log = LoggerFactory.getLogger(NhsoDataCommunicationServiceImpl.class);

    private final RestTemplate restTemplate;
    private final PreferenceService preferenceService;

    /**
     * Base address that each method prefixes to a path starting with "/", so a value ending in "/"
     * would give a double slash in every URL.
     */
    @Value("${nhso.service.service-url}")
    private String serviceUrl;


    public NhsoDataCommunicationServiceImpl(RestTemplate restTemplate,
                                            PreferenceService preferenceService) {

        this.restTemplate = restTemplate;
        this.preferenceService = preferenceService;
    }


    @Override
    public ResponseEntity<Object> probe(String pid) {
        try {

            String url = serviceUrl + "/secure/api/kiosk/probe?pid=" + pid;
            log.info("calling api {}", url);

            // A GET with no body, whose JSON reply is read into PersonalData even though the
            // method returns the body as Object.
            ResponseEntity<PersonalData> response = restTemplate.exchange(
                    url,
                    HttpMethod.GET,
                    getHttpEntity(),
                    PersonalData.class
            );

            HttpHeaders headers = response.getHeaders();

            // headers.get gives every value of the header, or null when it is absent.
            // PreferenceService stores the first value as the refresh token and the second as its
            // time, and clears both on null, so a successful reply without this header erases the
            // stored refresh token.
            preferenceService.setRefreshToken(headers.get("X-KIOSK-Refresh-Token"));

            // The status is forced to 200 whatever 2xx code came back, and the upstream headers
            // are passed on as received.
            return ResponseEntity
                    .status(HttpStatus.OK)
                    .headers(headers)
                    .body(response.getBody());
        } catch (RestClientException e) {

            // Only failures whose message text mentions java.net.ConnectException become
            // NhsoServiceUnavailableException. Every other RestClientException is rethrown as is,
            // including the HTTP error exceptions that RestTemplate's default error handler raises
            // for 4xx/5xx replies. The exception thrown here is not caught by the catch
            // (Exception) below, because sibling catch blocks do not cover each other.
            if (e.getMessage() != null && e.getMessage().contains("java.net.ConnectException")) {
                log.error("เชื่อมต่อ server สปสช. ไม่ได้", e);
                throw new NhsoServiceUnavailableException("ไม่สามารถเชื่อมต่อ service ของ สปสช. ได้");
            }
            throw e;

        }catch (Exception e) {
            // Any other failure inside the try, for example one raised by PreferenceService, is
            // wrapped in an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }


    @Override
    public ResponseEntity<Object> getPersonalData(String pid, String laserId, byte[] facesImage) {
        try {

            // Uses two query parameters: pid "123" and laserId "AB1" give
            // ".../personal-data?pid=123&cardId=AB1".
            String url = serviceUrl + "/secure/api/kiosk/personal-data?pid=" + pid + "&cardId=" + laserId;
            log.info("calling api {}", url);

            ResponseEntity<PersonalData> response = restTemplate.exchange(
                    url,
                    HttpMethod.GET,
                    getHttpEntity(),
                    PersonalData.class
            );

            PersonalData personalData = response.getBody();

            // Attaches the caller's facesImage to the returned data; when the reply has no body,
            // the image is dropped and a null body is returned.
            if (personalData != null) {
                personalData.setImage(facesImage);
            }

            // Copies the headers into a new HttpHeaders instead of reusing the reply's.
            // Content-Length is then removed because the body now carries the image and is
            // serialized again, so the upstream length would no longer match.
            HttpHeaders headers = new HttpHeaders();
            headers.addAll(response.getHeaders());
            headers.remove(HttpHeaders.CONTENT_LENGTH);

            // Reads the refresh token from the copied headers, with the same store-or-clear
            // behaviour as in probe.
            preferenceService.setRefreshToken(headers.get("X-KIOSK-Refresh-Token"));

            return ResponseEntity
                    .status(HttpStatus.OK)
                    .headers(headers)
                    .body(personalData);
        }catch (RestClientException e) {

            if (e.getMessage() != null && e.getMessage().contains("java.net.ConnectException")) {
                log.error("เชื่อมต่อ server สปสช. ไม่ได้", e);
                throw new NhsoServiceUnavailableException("ไม่สามารถเชื่อมต่อ service ของ สปสช. ได้");
            }
            throw e;

        }catch (Exception e) {
            throw new RuntimeException(e);
        }
    }



    @Override
    public ResponseEntity<Object> saveAsDraft(NhsoServiceRequest nhsoServiceRequest) {
        try {

            String url = serviceUrl + "/secure/api/kiosk/save-as-draft";
            log.info("calling save-as-draft api {}", url);

            // Sends the request object as the POST body and reads the reply as a plain Object, so
            // whatever JSON comes back is passed through without a fixed type.
            ResponseEntity<Object> response = restTemplate.exchange(
                    url,
                    HttpMethod.POST,
                    getHttpEntity(nhsoServiceRequest),
                    Object.class
            );

            HttpHeaders headers = response.getHeaders();

            preferenceService.setRefreshToken(headers.get("X-KIOSK-Refresh-Token"));

            return ResponseEntity
                    .status(HttpStatus.OK)
                    .headers(headers)
                    .body(response.getBody());

        }catch (RestClientException e) {

            if (e.getMessage() != null && e.getMessage().contains("java.net.ConnectException")) {
                log.error("เชื่อมต่อ server สปสช. ไม่ได้", e);
                throw new NhsoServiceUnavailableException("ไม่สามารถเชื่อมต่อ service ของ สปสช. ได้");
            }
            throw e;

        }catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public ResponseEntity<Object> confirmSave(NhsoServiceRequest nhsoServiceRequest) {
        try {

            // Follows the same flow as saveAsDraft; only the endpoint path differs.
            String url = serviceUrl + "/secure/api/kiosk/confirm-save";
            log.info("calling confirm-save api {}", url);

            ResponseEntity<Object> response = restTemplate.exchange(
                    url,
                    HttpMethod.POST,
                    getHttpEntity(nhsoServiceRequest),
                    Object.class
            );

            HttpHeaders headers = response.getHeaders();

            preferenceService.setRefreshToken(headers.get("X-KIOSK-Refresh-Token"));

            return ResponseEntity
                    .status(HttpStatus.OK)
                    .headers(headers)
                    .body(response.getBody());

        }catch (RestClientException e) {

            if (e.getMessage() != null && e.getMessage().contains("java.net.ConnectException")) {
                log.error("เชื่อมต่อ server สปสช. ไม่ได้", e);
                throw new NhsoServiceUnavailableException("ไม่สามารถเชื่อมต่อ service ของ สปสช. ได้");
            }
            throw e;

        }catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    @Override
    public ResponseEntity<Object> latestAuthenCode(String pid) {
        try {

            // pid is a path segment here, e.g. ".../latest-authen-code/123", unlike probe and
            // getPersonalData, which send it as a query parameter.
            String url = serviceUrl + "/secure/api/kiosk/latest-authen-code/" + pid;
            log.info("calling latest-authen-code api {}", url);

            ResponseEntity<Object> response = restTemplate.exchange(
                    url,
                    HttpMethod.GET,
                    getHttpEntity(),
                    Object.class
            );

            HttpHeaders headers = response.getHeaders();

            preferenceService.setRefreshToken(headers.get("X-KIOSK-Refresh-Token"));

            return ResponseEntity
                    .status(HttpStatus.OK)
                    .headers(headers)
                    .body(response.getBody());

        }catch (RestClientException e) {

            if (e.getMessage() != null && e.getMessage().contains("java.net.ConnectException")) {
                log.error("เชื่อมต่อ server สปสช. ไม่ได้", e);
                throw new NhsoServiceUnavailableException("ไม่สามารถเชื่อมต่อ service ของ สปสช. ได้");
            }
            throw e;

        }catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public ResponseEntity<Object> latest5AuthenCodeAllHospital(String pid) {
        try {

            // Same as latestAuthenCode with a different path, e.g.
            // ".../latest-5-authen-code-all-hospital/123".
            String url = serviceUrl + "/secure/api/kiosk/latest-5-authen-code-all-hospital/" + pid;
            log.info("calling latest-5-authen-code-all-hospital api {}", url);

            ResponseEntity<Object> response = restTemplate.exchange(
                    url,
                    HttpMethod.GET,
                    getHttpEntity(),
                    Object.class
            );

            HttpHeaders headers = response.getHeaders();

            preferenceService.setRefreshToken(headers.get("X-KIOSK-Refresh-Token"));

            return ResponseEntity
                    .status(HttpStatus.OK)
                    .headers(headers)
                    .body(response.getBody());

        }catch (RestClientException e) {

            if (e.getMessage() != null && e.getMessage().contains("java.net.ConnectException")) {
                log.error("เชื่อมต่อ server สปสช. ไม่ได้", e);
                throw new NhsoServiceUnavailableException("ไม่สามารถเชื่อมต่อ service ของ สปสช. ได้");
            }
            throw e;

        }catch (Exception e) {
            throw new RuntimeException(e);
        }
    }



    /**
     * Headers for the bodiless GET calls; the token is fetched again each time, so there is no
     * cached copy to go stale.
     */
    private HttpEntity<String> getHttpEntity() {

        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.set("X-KIOSK-Authentication", preferenceService.getAuthenticationToken());
        httpHeaders.set("Content-type", "application/json;charset=UTF-8");
        return new HttpEntity<>(httpHeaders);
    }

    /**
     * Variant for POST calls. The body is converted by RestTemplate's message converters, and the
     * JSON content type selects the JSON converter.
     */
    private HttpEntity<?> getHttpEntity(Object body) {

        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.set("X-KIOSK-Authentication", preferenceService.getAuthenticationToken());
        httpHeaders.set("Content-type", "application/json;charset=UTF-8");
        return new HttpEntity<>(body, httpHeaders);
    }

}
