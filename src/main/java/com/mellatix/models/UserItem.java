/*
 * Maps the JSON keys onto fields through @SerializedName. Most fields are package-private and read
 * through getters. Only the e-mail, name, phone, photo and address have setters, so the id, type,
 * status and coordinates are fixed once the object is built. Coordinates and the vote arrive as
 * text and are converted by whoever reads them.
 */
package com.mellatix.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a user (a host or a guest) as the server sends it, nested as "user" in menus,
 * comments, participants and the login reply.
 */
public class UserItem {

    @SerializedName("id")
    @Expose
    int id;

    @SerializedName("email")
    @Expose
    String email;

    @SerializedName("nameSurname")
    @Expose
    String nameSurname;

    @SerializedName("phoneNumber")
    @Expose
    String phoneNumber;

    @SerializedName("userType")
    @Expose
    int userType;

    @SerializedName("imgUrl")
    @Expose
    String imgUrl;

    @SerializedName("address")
    @Expose
    String address;

    @SerializedName("status")
    @Expose
    int status;

    /**
     * Kept as text; readers have to parse lat and lng themselves.
     */
    @SerializedName("lat")
    @Expose
    String lat;

    @SerializedName("lng")
    @Expose
    String lng;

    @SerializedName("identityUrl")
    @Expose
    String identityUrl;

    @SerializedName("about")
    @Expose
    public String about;

    /**
     * Average vote as text; it may use a decimal comma.
     */
    @SerializedName("vote")
    @Expose
    String vote;

    /**
     * The vote is not set here, so an object built with this constructor has a null vote and
     * getVoteFloat returns 0.
     */
    public UserItem(int id, String email, String nameSurname, String phoneNumber, int userType, String imgUrl,
                    String address, int status, String lat, String lng, String identityUrl, String about) {
        this.id = id;
        this.email = email;
        this.nameSurname = nameSurname;
        this.phoneNumber = phoneNumber;
        this.userType = userType;
        this.imgUrl = imgUrl;
        this.address = address;
        this.status = status;
        this.lat = lat;
        this.lng = lng;
        this.identityUrl = identityUrl;
        this.about = about;
    }

    public int getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getNameSurname() {
        return nameSurname;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getUserType() {
        return userType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getAddress() {
        return address;
    }

    public int getStatus() {
        return status;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getIdentityUrl() {
        return identityUrl;
    }

    /**
     * The vote parsed as a float, with "4,5" read as 4.5; no vote gives 0.
     */
    public float getVoteFloat() {
        try {
            // A null vote throws NullPointerException and text that is not a number throws
            // NumberFormatException; both are caught and return 0. "4.5" passes through the
            // replace unchanged.
            return Float.valueOf(vote.replace(",", "."));
        } catch (Exception e) {
            return 0;
        }
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNameSurname(String nameSurname) {
        this.nameSurname = nameSurname;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
