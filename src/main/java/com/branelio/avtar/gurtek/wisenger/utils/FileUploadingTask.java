/*
 * Holds three upload status strings and an empty marker annotation; source retention drops the
 * annotation at compile time, so it is not visible at runtime.
 */
package com.branelio.avtar.gurtek.wisenger.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FileUploadingTask {

    public static final String UPLOADING = "UPLOADING";
    public static final String UPLOADING_FAILED = "UPLOADING_FAILED";
    public static final String UPLOADING_SUCESSFUL = "UPLOADING_SUCESSFUL";

    private static String typee;

    @Retention(RetentionPolicy.SOURCE)
    public @interface FileUploadingTaskDef {
    }
}
