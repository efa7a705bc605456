// Entity in the form greenDAO 2.1's generator writes it (only the columns the app uses).
package com.valdenor.data;

/**
 * Entity mapped to table "HIDE_IMAGE".
 * One hidden image: where it was (oldPathUrl), where the hidden file is now (newPathUrl), and
 * its MediaStore details, under a group id.
 */
public class HideImage {

    private Long id;
    private String title;
    private String displayName;
    private String mimeType;
    private String oldPathUrl;
    private String newPathUrl;
    private long size;
    private int groupId;

    public HideImage(Long id, String title, String displayName, String mimeType, String oldPathUrl, String newPathUrl, long size, int groupId) {
        this.id = id;
        this.title = title;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.oldPathUrl = oldPathUrl;
        this.newPathUrl = newPathUrl;
        this.size = size;
        this.groupId = groupId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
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

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
