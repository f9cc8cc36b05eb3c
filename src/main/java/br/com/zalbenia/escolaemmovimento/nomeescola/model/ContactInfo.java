package br.com.zalbenia.escolaemmovimento.nomeescola.model;

/**
 * Holder for email, phone and address; each starts null and the setters store whatever they get.
 */
public class ContactInfo {

    private String email;
    private String phone;
    private String address;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
