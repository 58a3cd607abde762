package com.mellatix.utils.multispinnerfilter;

/**
 * One entry of a MultiSpinner: its name and whether it is selected.
 */
public class KeyPairBoolData {
    private final String name;
    private final boolean selected;

    public KeyPairBoolData(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }
}
