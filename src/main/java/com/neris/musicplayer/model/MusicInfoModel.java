package com.neris.musicplayer.model;

import app.encoding.ResourceNameResolver;
import app.file.FileNameUtils;
import app.log.CommonUtils;

/**
 * A song row of the playlist: a copy of its song with the URLs encoded for requests, the file
 * names decoded for the disk, and whether a download is under way.
 */
public class MusicInfoModel extends MusicInfo {
    public enum MusicFormat {
        MP3, OTHER
    }

    private volatile boolean downloading = false;

    public MusicInfoModel(MusicInfo info) {
        url = info.url;
        lrc = info.lrc;
        setDownloaded(info.getDownloaded());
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
