/*
 * Request body whose four @NotBlank fields must be present and non-whitespace when validated,
 * while hn and hcode may be null.
 */
package th.co.valsano.nhso.smartcard.secureagent.dto;

import javax.validation.constraints.NotBlank;

public class NhsoServiceRequest {

    @NotBlank
    private String pid;
    @NotBlank
    private String claimType;
    @NotBlank
    private String mobile;

    @NotBlank
    private String correlationId;

    /**
     * Hn and hcode have no constraints, so validation accepts null or empty values here.
     */
    private String hn;

    private String hcode;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getClaimType() {
        return claimType;
    }

    public void setClaimType(String claimType) {
        this.claimType = claimType;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public String getHn() {
        return hn;
    }

    public void setHn(String hn) {
        this.hn = hn;
    }

    public String getHcode() {
        return hcode;
    }

    public void setHcode(String hcode) {
        this.hcode = hcode;
    }
}
