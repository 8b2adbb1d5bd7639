package com.neris.musicplayer.model;

import app.encoding.ResourceNameResolver;
import app.file.FileNameUtils;
import app.log.CommonUtils;

/**
 * A song row of the playlist: the song's URLs encoded for requests, its file names decoded for
 * the disk, and its download state.
 */
public class MusicInfoModel {
    public enum MusicFormat {
        MP3, OTHER
    }

    private final String url;
    private final String lrc;
    private Boolean downloaded;
    private volatile boolean downloading = false;

    public MusicInfoModel(MusicInfo info) {
        url = info.getUrl();
        lrc = info.getLrc();
        downloaded = info.getDownloaded();
    }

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

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public String getEncodeUrl() {
        return ResourceNameResolver.resolve(url);
    }

    public String getDecodeFileName() {
        return CommonUtils.urlDecode(FileNameUtils.getFileName(url));
    }

    public String getEncodeLrc() {
        return ResourceNameResolver.resolve(lrc);
    }

    public String getDecodeLrcName() {
        return CommonUtils.urlDecode(FileNameUtils.getFileName(lrc));
    }

    public MusicFormat getMusicFormat() {
        return "mp3".equalsIgnoreCase(FileNameUtils.getExtension(getDecodeFileName())) ? MusicFormat.MP3 : MusicFormat.OTHER;
    }
}
