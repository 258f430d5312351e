package com.mivonia.texttospeech.model;

import org.mivonia.commonlibrary.model.ResourceModel;

import java.io.Serializable;

/**
 * One background-music track of cfg/music.json: id (kept as tts_bg_music), name, duration in ms
 * and the resource that holds the audio.
 */
public class MusicModel implements Serializable {

    private String id;
    private String musicName;
    private long duration;
    private ResourceModel resourceModel;

    public String getId() {
        return id;
    }

    public String getMusicName() {
        return musicName;
    }

    public long getDuration() {
        return duration;
    }

    public ResourceModel getResourceModel() {
        return resourceModel;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setResourceModel(ResourceModel resourceModel) {
        this.resourceModel = resourceModel;
    }
}
