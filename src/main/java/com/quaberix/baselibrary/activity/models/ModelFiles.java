/*
 * Abstract description of a file-list entry: its name, URL, directory flag and one of five file
 * types.
 */
package com.quaberix.baselibrary.activity.models;

public abstract class ModelFiles {

    public enum FILE_TYPES{ DIR,PDF,IMG,DOC,XLS }

    public abstract String getName();
    public abstract String getURL();
    public abstract boolean isDirectory();
    public abstract FILE_TYPES getFileType();
}
