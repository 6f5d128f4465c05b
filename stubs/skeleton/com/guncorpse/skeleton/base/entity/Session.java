// Stand-in for the base library com.guncorpse.skeleton.base, which cannot be had here: only the
// members that this project calls.
package com.guncorpse.skeleton.base.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;

/**
 * A signed-in passport's session, found by its token.
 */
@Entity
public class Session {

    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid2")
    private String id;
    private String token;
    private String account;
    private String passportName;
    private String passportId;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
    public String getPassportName() { return passportName; }
    public void setPassportName(String passportName) { this.passportName = passportName; }
    public String getPassportId() { return passportId; }
    public void setPassportId(String passportId) { this.passportId = passportId; }
}
