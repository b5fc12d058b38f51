package com.lansatec.sunsights.commissioningapp.pojo.token;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the oauth/token call, filled by Gson from snake_case JSON keys. There are no setters,
 * so values only ever come from parsing. A missing key leaves null for strings and 0 for ints.
 */
public class TokenResponse {

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("expires_in")
    private int expiresIn;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("roleId")
    private int roleId;
    @SerializedName("scope")
    private String scope;

    /**
     * get access token
     *
     * @return access token
     */
    public final String getAccessToken() {
        return accessToken;
    }

    /**
     * get refresh token
     *
     * @return refresh token
     */
    public final String getRefreshToken() {
        return refreshToken;
    }

    /**
     * get role id
     *
     * @return role id
     */
    public final int getRoleId() {
        return roleId;
    }

    /**
     * get scope
     *
     * @return scope
     */
    public final String getScope() {
        return scope;
    }

    /**
     * get token type
     *
     * @return token type
     */
    public final String getTokenType() {
        return tokenType;
    }

    /**
     * get expire time
     *
     * @return expire time
     */
    public final int getExpiresIn() {
        return expiresIn;
    }
}
