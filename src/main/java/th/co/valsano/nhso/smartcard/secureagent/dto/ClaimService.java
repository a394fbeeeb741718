/*
 * Plain bean pairing a claim type code with its display name.
 */
package th.co.valsano.nhso.smartcard.secureagent.dto;

/**
 * A ClaimService.
 */

public class ClaimService {

    private String claimType;
    private String claimTypeName;

    /**
     * The no-argument constructor and setters let JSON binding fill an instance.
     */
    public ClaimService() {
    }

    public ClaimService(String claimType, String claimTypeName) {
        this.claimType = claimType;
        this.claimTypeName = claimTypeName;
    }

    public String getClaimType() {
        return claimType;
    }

    public void setClaimType(String claimType) {
        this.claimType = claimType;
    }

    public String getClaimTypeName() {
        return claimTypeName;
    }

    public void setClaimTypeName(String claimTypeName) {
        this.claimTypeName = claimTypeName;
    }
}
