package com.mellatix.web_service.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mellatix.models.FeatureItem;
import com.mellatix.models.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of GetAllMenus, GetMyMenus and GetFeatures: the menus plus the feature and meal-type
 * names.
 */
public class MenusResponse {

    @SerializedName("menus")
    @Expose
    List<MenuItem> menuItems = new ArrayList<>();

    @SerializedName("features")
    @Expose
    public List<FeatureItem> features = new ArrayList<>();

    @SerializedName("mealtypes")
    @Expose
    public List<FeatureItem> mealtypes = new ArrayList<>();

    public MenusResponse() {
    }

    /**
     * Copies the menu list, so removing items from the copy leaves the original whole.
     */
    public MenusResponse(MenusResponse menusResponse) {
        menuItems = new ArrayList<>(menusResponse.menuItems);
        features = menusResponse.features;
        mealtypes = menusResponse.mealtypes;
    }

    public List<MenuItem> getMenuItems() {
        return menuItems;
    }
}
