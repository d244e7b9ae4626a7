package com.brarero.otdr.module.main;

/**
 * One entry of the main list: icon, title and the activity it opens.
 */
public class TitleDTO {
    public int ic;
    public int title;
    public Class activity;

    public TitleDTO(int ic, int title, Class activity) {
        this.ic = ic;
        this.title = title;
        this.activity = activity;
    }
}
