package com.neris.musicplayer.model;

import java.util.ArrayList;

/**
 * A subscription: its title names the folder, and its songs are listed in order.
 */
public class MusicCollection {
    private String title;
    private ArrayList<MusicInfo> song;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<MusicInfo> getSong() {
        return song;
    }
}
