/*
 * Holds a path and a boolean flag, both set at construction and read through getters.
 */
package com.elvitec.bitmaputil;

public class FileRecord {

    private String path;
    private boolean flag;

    public FileRecord(String path, boolean flag) {
        this.path = path;
        this.flag = flag;
    }

    public String getPath() {
        return path;
    }

    public boolean getFlag() {
        return flag;
    }
}
