/*
 * Extends ImageModel with two fields a screen can use, a hidden flag and the path of the hidden
 * copy, and transList turns a plain ImageModel list into this type. Objects from transList start
 * unhidden with no new path, so callers set both afterwards through the setters.
 */
package com.valdenor.entity;

import com.valdenor.model.ImageModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageModelExt extends ImageModel {

    private boolean mIsHidden = false;
    private String newPath = null;

    public ImageModelExt(long id, String title, String displayName, String mimeType, String path, long size) {
        super(id, title, displayName, mimeType, path, size);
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
    public static List<ImageModelExt> transList(List<ImageModel> list) {
        List<ImageModelExt> listExt = new ArrayList<ImageModelExt>();
        if (list != null) {
            for (ImageModel model : list) {
                // getName takes the last path segment only, so "/sdcard/DCIM/.a.jpg" is dropped
                // while "/sdcard/.cache/a.jpg" is kept; a null path makes the File constructor
                // throw NullPointerException.
                if (!new File(model.getPath()).getName().startsWith(".")) {
                    listExt.add(new ImageModelExt(model.getId(), model.getTitle(), model.getDisplayName(),
                            model.getMimeType(), model.getPath(), model.getSize()));
                }
            }
        }
        return listExt;
    }
}
