/*
 * Immutable directory-listing entry, set once in the constructor, with no setters.
 */
package com.valdenor.model;

/**
 * One entry of a directory listing: a file or a folder.
 */
public class FileModel {
    public static final int FILE_FOLDER = 1;
    public static final int FILE_FILE = 2;

    private String name;
    private String path;
    /**
     * Expected to be FILE_FOLDER or FILE_FILE, but the constructor stores any int as given.
     */
    private int fileType;

    public FileModel(String name, String path, int fileType) {
        this.name = name;
        this.path = path;
        this.fileType = fileType;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getFileType() {
        return fileType;
    }
}
