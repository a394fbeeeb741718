/*
 * Stand-in for the card library th.co.valsano.smartcardio, which no registry serves: the data read
 * from a Thai citizen ID card.
 */
package th.co.valsano.smartcardio.model;

public class MoiData {

    private String pid;
    private Name thaiName;
    private Name engName;
    private String bod;
    private String sex;
    private String cardTtype;
    private String dateOfIssue;
    private String dateOfExpiry;
    private String issuer;
    private String addressString;
    private byte[] facesImage;
    private String laserId;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public Name getThaiName() {
        return thaiName;
    }

    public void setThaiName(Name thaiName) {
        this.thaiName = thaiName;
    }

    public void setEngName(Name engName) {
        this.engName = engName;
    }

    public String getBod() {
        return bod;
    }

    public void setBod(String bod) {
        this.bod = bod;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setCardTtype(String cardTtype) {
        this.cardTtype = cardTtype;
    }

    public void setDateOfIssue(String dateOfIssue) {
        this.dateOfIssue = dateOfIssue;
    }

    public void setDateOfExpiry(String dateOfExpiry) {
        this.dateOfExpiry = dateOfExpiry;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public void setAddressString(String addressString) {
        this.addressString = addressString;
    }

    public byte[] getFacesImage() {
        return facesImage;
    }

    public void setFacesImage(byte[] facesImage) {
        this.facesImage = facesImage;
    }

    public String getLaserId() {
        return laserId;
    }

    public void setLaserId(String laserId) {
        this.laserId = laserId;
    }
}
