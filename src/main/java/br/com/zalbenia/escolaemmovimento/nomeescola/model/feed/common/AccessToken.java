package br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common;

/**
 * Token record. With the no-argument constructor, valid, revoked and expired all start false.
 */
public class AccessToken {

    private String accessToken;
    private String userId;
    private String scope;
    private String refreshToken;
    private Boolean valid = false;
    private Boolean revoked = false;
    private Boolean expired = false;

    public AccessToken() {

    }

    /**
     * Sets valid from the argument, which may be null. Revoked and expired keep their false
     * defaults.
     */
    public AccessToken(String accessToken,
                       String userId,
                       String scope,
                       String refreshToken,
                       Boolean valid) {

        this.accessToken = accessToken;
        this.userId = userId;
        this.scope = scope;
        this.refreshToken = refreshToken;
        this.valid = valid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }

    public void setAccessToken(String accessToken) {

        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRevoked(Boolean revoked) {
        this.revoked = revoked;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setExpired(Boolean expired) {
        this.expired = expired;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope){
        this.scope = scope;
    }

    /**
     * Returns a Boolean that is null if null was passed in, and unboxing it in a condition would
     * then throw.
     */
    public Boolean isValid() {
        return valid;
    }

    public Boolean isRevoked() {
        return revoked;
    }

    public Boolean isExpired() {
        return expired;
    }

    public String getId() {
        return getAccessToken();
    }

    public String getName() {
        return getUserId();
    }
}
