package com.brarero.otdr.constant;

public class Const {
    /**
     * Folder under the storage root where traces are kept; the date folder is appended to it.
     */
    public static final String FILE_PATH = "/OTDR/";
}
