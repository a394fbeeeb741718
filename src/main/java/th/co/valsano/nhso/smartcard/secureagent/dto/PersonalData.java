/*
 * Holds one person as a plain mutable bean with no checks. Every field starts null, and each
 * setter stores its argument as given, so whichever JSON or reader fills it decides which fields
 * are set.
 */
package th.co.valsano.nhso.smartcard.secureagent.dto;

import java.util.List;

/**
 * The person as the NHSO kiosk service answers it, or as read from the card alone.
 */
public class PersonalData {

    private String pid;
    private String titleName;
    private String fname;
    private String lname;
    /**
     * Kept as the text that was read, eight digits in the tests, and never parsed into a date
     * type.
     */
    private String birthDate;
    private String sex;
    /**
     * Photo bytes. The card-only read leaves this null unless it is asked for the image. The
     * getter and setter pass the same array reference, so a caller that changes the array changes
     * this object.
     */
    private byte[] image;
    /**
     * Claim services from the kiosk service's reply. Each entry carries at least a claim type,
     * which the tests read back.
     */
    private List<ClaimService> claimServices;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public List<ClaimService> getClaimServices() {
        return claimServices;
    }

    public void setClaimServices(List<ClaimService> claimServices) {
        this.claimServices = claimServices;
    }
}
