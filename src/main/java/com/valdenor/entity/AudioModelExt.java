package com.valdenor.entity;

import com.valdenor.model.AudioModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioModelExt extends AudioModel {

    private boolean mIsHidden = false;
    private String newPath = null;

    /**
     * Same argument order as AudioModel: the path comes before the display name, and the duration
     * before the size.
     */
    public AudioModelExt(long id, String title, String album, String artist, String path, String displayName,
                         String mimeType, long duration, long size) {
        super(id, title, album, artist, path, displayName, mimeType, duration, size);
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
    public static List<AudioModelExt> transList(List<AudioModel> list) {
        List<AudioModelExt> listExt = new ArrayList<AudioModelExt>();
        if (list != null) {
            for (AudioModel model : list) {
                if (!new File(model.getPath()).getName().startsWith(".")) {
                    listExt.add(new AudioModelExt(model.getId(), model.getTitle(), model.getAlbum(),
                            model.getArtist(), model.getPath(), model.getDisplayName(), model.getMimeType(),
                            model.getDuration(), model.getSize()));
                }
            }
        }
        return listExt;
    }
}
