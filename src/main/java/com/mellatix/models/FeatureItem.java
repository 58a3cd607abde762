/*
 * Gson-mapped pair of a feature's numeric id and its name, both public and set straight from JSON.
 */
package com.mellatix.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FeatureItem {

    @Expose
    @SerializedName("id")
    public int id;

    @Expose
    @SerializedName("name")
    public String name;
}
