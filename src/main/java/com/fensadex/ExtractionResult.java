/*
 * Keeps a parcelable record of a page's video or playlist: its address, title, thumbnail,
 * description, a free data string and its formats. writeToParcel and the parcel constructor must
 * keep the same field order, since a parcel is read back in the order it was written.
 */
package com.fensadex;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * What an extractor found on a page: the page's video (or playlist) and its formats.
 */
public class ExtractionResult implements Parcelable {

    public String url;
    public String title;
    public String thumbnail;
    public String description;
    public String data;
    public boolean isPlaylist;
    /**
     * Starts empty so the parcel constructor can fill it with readTypedList, and callers can add
     * formats without a null check.
     */
    public List<VideoFormat> formats = new ArrayList<>();

    public static final Creator<ExtractionResult> CREATOR = new Creator<ExtractionResult>() {
        @Override
        public ExtractionResult createFromParcel(Parcel parcel) {
            return new ExtractionResult(parcel);
        }

        @Override
        public ExtractionResult[] newArray(int size) {
            return new ExtractionResult[size];
        }
    };

    public ExtractionResult() {
    }

    public ExtractionResult(String url, String title, String thumbnail) {
        this.url = url;
        this.title = title;
        this.thumbnail = thumbnail;
    }

    protected ExtractionResult(Parcel parcel) {
        url = parcel.readString();
        title = parcel.readString();
        thumbnail = parcel.readString();
        description = parcel.readString();
        data = parcel.readString();
        isPlaylist = parcel.readByte() != 0;
        parcel.readTypedList(formats, VideoFormat.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(url);
        parcel.writeString(title);
        parcel.writeString(thumbnail);
        parcel.writeString(description);
        parcel.writeString(data);
        parcel.writeByte((byte) (isPlaylist ? 1 : 0));
        // Formats go out as a typed list, which the parcel constructor reads back through
        // VideoFormat.CREATOR.
        parcel.writeTypedList(formats);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
