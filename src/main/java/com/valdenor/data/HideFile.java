// Entity in the form greenDAO 2.1's generator writes it (only the columns the app uses).
package com.valdenor.data;

/**
 * Entity mapped to table "HIDE_FILE".
 * One hidden file: its name, where it was (oldPathUrl) and where the hidden file is now
 * (newPathUrl), under a group id.
 */
public class HideFile {

    private Long id;
    private String name;
    private String oldPathUrl;
    private String newPathUrl;
    private int groupId;

    public HideFile(Long id, String name, String oldPathUrl, String newPathUrl, int groupId) {
        this.id = id;
        this.name = name;
        this.oldPathUrl = oldPathUrl;
        this.newPathUrl = newPathUrl;
        this.groupId = groupId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOldPathUrl() {
        return oldPathUrl;
    }

    public void setOldPathUrl(String oldPathUrl) {
        this.oldPathUrl = oldPathUrl;
    }

    public String getNewPathUrl() {
        return newPathUrl;
    }

    public void setNewPathUrl(String newPathUrl) {
        this.newPathUrl = newPathUrl;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
