package com.android.king.fileselector;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the FileSelector library (not served by any registry): builds the Intent of
 * FileSelectorActivity, a plain file list that returns one chosen file.
 */
public class FileSelector {
    public static final String RESULT_LIST = "file_path_list";

    public static class Builder {
        private final Intent intent;

        public Builder(Activity activity) {
            intent = new Intent(activity, FileSelectorActivity.class);
        }

        /**
         * The folder the list opens at.
         */
        public Builder setFileRoot(String path) {
            intent.putExtra("file_root", path);
            return this;
        }

        /**
         * The stand-in goes up from the folder it opens at, so it needs no second root.
         */
        public Builder setRootDir(String path) {
            return this;
        }

        /**
         * The stand-in returns one file.
         */
        public Builder setIsMultiple(boolean multiple) {
            return this;
        }

        public Builder setMaxCount(int count) {
            return this;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
