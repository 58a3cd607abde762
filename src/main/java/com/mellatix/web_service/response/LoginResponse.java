package com.mellatix.web_service.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mellatix.models.UserItem;

/**
 * Reply of Login: result 1 with the user and the token of the user's messaging session when the
 * e-mail and password match, otherwise 0 and no user.
 */
public class LoginResponse {

    @SerializedName("result")
    @Expose
    public int result;

    @SerializedName("user")
    @Expose
    public UserItem user;

    @SerializedName("token")
    @Expose
    public String token;
}
