/*
 * Serializable holder for one identified, titled group of MusicModel entries. It has plain getters
 * and setters with no validation, so any field stays null until it is set.
 */
package com.mivonia.texttospeech.model;

import java.io.Serializable;
import java.util.List;

public class MusicModelGroup implements Serializable {

    private String groupId;
    private String title;
    private List<MusicModel> list;

    public String getGroupId() {
        return groupId;
    }

    public List<MusicModel> getList() {
        return list;
    }

    public String getTitle() {
        return title;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setList(List<MusicModel> list) {
        this.list = list;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
