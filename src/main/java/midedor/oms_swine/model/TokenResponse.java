/*
 * Filled once by its constructor with no setters; callers read the token type and access token
 * through the two getters.
 */
package midedor.oms_swine.model;

/**
 * OAuth token answer; expiresIn is kept but not read.
 */
public class TokenResponse {
    private String tokenType;
    private String accessToken;
    private int expiresIn;

    public TokenResponse(String tokenType, String accessToken, int expiresIn) {
        this.tokenType = tokenType;
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
