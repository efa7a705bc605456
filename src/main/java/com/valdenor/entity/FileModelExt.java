/*
 * Extends FileModel with a hidden flag, an alternate path and an enabled flag, and orders items by
 * file type, then by name. transList turns a FileModel list into this type and drops entries whose
 * name starts with a dot.
 */
package com.valdenor.entity;

import com.valdenor.model.FileModel;

import java.util.ArrayList;
import java.util.List;

public class FileModelExt extends FileModel implements Comparable<FileModelExt> {

    private boolean mIsHidden = false;
    private String newPath = null;
    private boolean enable;

    public FileModelExt(String name, String path, int fileType) {
        super(name,path,fileType);
    }

    public void setHiddenVariable (boolean value)
    {
        mIsHidden = value;
    }

    public boolean IsModelHidden() { return mIsHidden; }

    public void setNewPathURL (String newPath) { this.newPath = newPath ; }

    public String getNewPathURL () { return this.newPath; }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Copies only name, path and type, so the hidden flag, new path and enable start at false,
     * null and false.
     */
    public static FileModelExt copyVal(FileModel fileModel) {
        return new FileModelExt(fileModel.getName(), fileModel.getPath(), fileModel.getFileType());
    }

    public static List<FileModelExt> transList(List<FileModel> list) {
        List<FileModelExt> listExt = new ArrayList<FileModelExt>();
        char dot = '.';
        // A null list gives an empty result rather than null.
        if (list != null) {
            for (FileModel fileModel : list) {
                if (fileModel.getName().charAt(0) != dot) {
                    listExt.add(copyVal(fileModel));
                }
            }
        }
        return listExt;
    }

    @Override
    public int compareTo(FileModelExt another) {
        // The lower file type sorts first whatever the names: types 1 and 2 give -1. Equal types
        // compare names ignoring case.
        if (this.getFileType() == another.getFileType()) {
            return this.getName().compareToIgnoreCase(another.getName());
        } else {
            return this.getFileType()>another.getFileType()?1:-1;
        }
    }
}
