/*
 * Describes one attachment as six strings and two ints and carries it between components as a
 * Parcelable. The four-argument constructor sets only type, URL, name and size. filePath and
 * uploadingstatus start as null, and width and height as 0, until a setter fills them, as
 * UploadActivity does for the dimensions. writeToParcel and the Parcel constructor handle all
 * eight fields in the same order, so a new field must be added to both at the same position.
 */
package com.branelio.avtar.gurtek.wisenger.firebasemodels;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An attachment of a chat message or a feed post. type is a FireBaseChilds.Types tag ("img",
 * "doc", ...); uploadingstatus is UPLOADING, UPLOADING_SUCESSFUL or UPLOADING_FAILED while a chat
 * file is sent, and filePath the local file a failed upload is retried from.
 */
public class FileModel implements Parcelable {
    private String type;
    private String url_file;
    private String name_file;
    /**
     * The size is kept as a string; UploadActivity passes an empty one.
     */
    private String size_file;
    private String filePath;
    private String uploadingstatus;
    /**
     * Pixel dimensions of an image; they stay 0 unless a setter is called.
     */
    private int width;
    private int height;

    public FileModel() {

    }

    public FileModel(String type, String url_file, String name_file, String size_file) {
        this.type = type;
        this.url_file = url_file;
        this.name_file = name_file;
        this.size_file = size_file;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected FileModel(Parcel in) {
        type = in.readString();
        url_file = in.readString();
        name_file = in.readString();
        size_file = in.readString();
        filePath = in.readString();
        uploadingstatus = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl_file() {
        return url_file;
    }

    public void setUrl_file(String url_file) {
        this.url_file = url_file;
    }

    public String getName_file() {
        return name_file;
    }

    public void setName_file(String name_file) {
        this.name_file = name_file;
    }

    public String getSize_file() {
        return size_file;
    }

    public void setSize_file(String size_file) {
        this.size_file = size_file;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUploadingstatus() {
        return uploadingstatus;
    }

    public void setUploadingstatus(String uploadingstatus) {
        this.uploadingstatus = uploadingstatus;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int describeContents() {
        // 0, since no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(url_file);
        dest.writeString(name_file);
        dest.writeString(size_file);
        dest.writeString(filePath);
        dest.writeString(uploadingstatus);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    /**
     * createFromParcel rebuilds through the protected constructor; newArray returns an array of
     * nulls of the given size.
     */
    public static final Creator<FileModel> CREATOR = new Creator<FileModel>() {
        @Override
        public FileModel createFromParcel(Parcel in) {
            return new FileModel(in);
        }

        @Override
        public FileModel[] newArray(int size) {
            return new FileModel[size];
        }
    };
}
