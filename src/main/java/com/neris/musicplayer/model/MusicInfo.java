package com.neris.musicplayer.model;

/**
 * One song of a subscription: the song URL, an optional .lrc lyrics URL, and whether the song has
 * been downloaded whole.
 */
public class MusicInfo {
    protected String url;
    protected String lrc;
    private Boolean downloaded;

    public String getUrl() {
        return url;
    }

    public String getLrc() {
        return lrc;
    }

    public Boolean getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(Boolean downloaded) {
        this.downloaded = downloaded;
    }
}
