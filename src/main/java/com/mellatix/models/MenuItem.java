/*
 * Gson-mapped menu listing with its host user, up to three image paths, coordinates, price, dates
 * and descriptive fields. Price and coordinates arrive as strings and are parsed only when a
 * getter needs a number or a LatLng. Currency, meal type and user type stay as integer codes.
 * getPrice turns currency into text through Const.currencies, and other screens turn the other
 * codes into text.
 */
package com.mellatix.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mellatix.utils.Const;

public class MenuItem {

    @SerializedName("user")
    @Expose
    UserItem userItem;

    @SerializedName("imageUrl")
    @Expose
    String imageUrl;

    @SerializedName("ID")
    @Expose
    int id;

    @SerializedName("menuItems")
    @Expose
    String menuItems;

    @SerializedName("price")
    @Expose
    String price;

    @SerializedName("lat")
    @Expose
    String lat;

    @SerializedName("lng")
    @Expose
    String lng;

    @SerializedName("address")
    @Expose
    String address;


    @SerializedName("imageUrl1")
    @Expose
    String imageUrl1;

    @SerializedName("imageUrl2")
    @Expose
    String imageUrl2;

    @SerializedName("totalCount")
    @Expose
    int totalCount;

    @SerializedName("approvedCount")
    @Expose
    int approvedCount;

    @Expose
    @SerializedName("features")
    public String features;

    @Expose
    @SerializedName("aboutMenu")
    public String about;

    @Expose
    @SerializedName("currency")
    public int currency;

    @Expose
    @SerializedName("mealtype")
    public int mealtype;

    @Expose
    @SerializedName("user_type")
    public int userType;

    @Expose
    @SerializedName("start_date")
    public String startDate;

    @Expose
    @SerializedName("end_date")
    public String endDate;

    public UserItem getUserItem() {
        return userItem;
    }

    public int getId() {
        return id;
    }

    public String getMenuItems() {
        return menuItems;
    }

    /**
     * Returns the price string exactly as received, with no currency label added.
     */
    public String getPriceWithoutSign() {
        return price;
    }
    /**
     * Uses the currency code as an index into Const.currencies. For example, price "12" with
     * currency 1 gives "12 " followed by Const.currencies[1]. A code outside the array's range
     * throws ArrayIndexOutOfBoundsException.
     */
    public String getPrice() {
        return price + " " + Const.currencies[currency];
    }
    /**
     * Parses the price on every call. A non-numeric string throws NumberFormatException, and a
     * null price throws NullPointerException.
     */
    public float getPriceFloat() {
        return Float.valueOf(price);
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
    /**
     * Builds a new LatLng from the two coordinate strings on each call, so both strings must parse
     * as numbers.
     */
    public LatLng getLatLng() {
        return new LatLng(Double.valueOf(lat),Double.valueOf(lng));
    }


    public String getImageUrl() {
        return imageUrl;
    }


    public String getAddress() {
        return address;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Returns the int count as a String by concatenation, so 3 becomes "3".
     */
    public String getApprovedCount() {
        return approvedCount+"";
    }

    public String getImageUrl1() {
        return imageUrl1;
    }

    public String getImageUrl2() {
        return imageUrl2;
    }
}
