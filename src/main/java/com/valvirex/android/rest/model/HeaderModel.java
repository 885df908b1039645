package com.valvirex.android.rest.model;

/**
 * An entry of the main screen's header grid: icon, label and the name its click is told by.
 */
public class HeaderModel {
    private int image_id;
    private int name_id;
    private String name;

    public HeaderModel(int image_id, int name_id, String name) {
        this.image_id = image_id;
        this.name_id = name_id;
        this.name = name;
    }

    public int getImage_id() {
        return image_id;
    }

    public int getName_id() {
        return name_id;
    }

    public String getName() {
        return name;
    }
}
