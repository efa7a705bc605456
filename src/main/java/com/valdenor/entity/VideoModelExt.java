/*
 * Extends VideoModel with a hidden flag and the path of the hidden copy, and transList turns a
 * plain VideoModel list into this type. Each object transList returns starts unhidden with a null
 * new path, to be set later through the setters.
 */
package com.valdenor.entity;

import com.valdenor.model.VideoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoModelExt extends VideoModel {

    private boolean mIsHidden = false;
    private String newPath = null;

    /**
     * The order is displayName before path and size before duration, the reverse of AudioModelExt,
     * so both pairs must be checked when building one by hand.
     */
    public VideoModelExt(long id, String title, String album, String artist, String displayName, String mimeType,
                         String path, long size, long duration) {
        super(id, title, album, artist, displayName, mimeType, path, size, duration);
    }

    public void setHiddenVariable (boolean value)
    {
        mIsHidden = value;
    }

    public boolean IsModelHidden() { return mIsHidden; }

    public void setNewPathURL (String newPath) { this.newPath = newPath ; }

    public String getNewPathURL () { return this.newPath; }

    /**
     * A null list gives an empty list. Entries whose file name starts with '.' are dropped; the
     * hidden flag and new path start as false and null.
     */
    public static List<VideoModelExt> transList(List<VideoModel> list) {
        List<VideoModelExt> listExt = new ArrayList<VideoModelExt>();
        if (list != null) {
            for (VideoModel model : list) {
                // Only the file name is tested: "/sdcard/Movies/.clip.mp4" is dropped but
                // "/sdcard/.hidden/clip.mp4" is kept.
                if (!new File(model.getPath()).getName().startsWith(".")) {
                    listExt.add(new VideoModelExt(model.getId(), model.getTitle(), model.getAlbum(),
                            model.getArtist(), model.getDisplayName(), model.getMimeType(), model.getPath(),
                            model.getSize(), model.getDuration()));
                }
            }
        }
        return listExt;
    }
}
