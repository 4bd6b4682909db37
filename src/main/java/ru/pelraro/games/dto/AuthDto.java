/*
 * Carries the access and refresh tokens and their lifetime as plain fields, and the setters store
 * values without checks. It is Serializable, so a whole token pair can be put into an Intent or
 * Bundle extra.
 */
package ru.pelraro.games.dto;

import java.io.Serializable;

/**
 * Token pair from the auth server. expiresIn is the token lifetime in seconds.
 */
public class AuthDto implements Serializable {

    private String accessToken;
    private String refreshToken;
    /**
     * Zero until setExpiresIn is called, since long fields default to 0.
     */
    private long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }
}
