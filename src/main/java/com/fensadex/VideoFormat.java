/*
 * Describes one playable variant of a video: quality, resolution, size, container, mime, candidate
 * URLs and request headers. It is built through chained setters that return this, and it is passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the fields in the same order, with headers sent as a count followed by key and list pairs.
 */
package com.fensadex;

import android.os.Parcel;
import android.os.Parcelable;

import com.StringDecoder;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 视频格式类
// 定义视频的播放格式信息，支持Parcelable序列化
public class VideoFormat implements Parcelable {

    // 质量
    @SerializedName("quality")
    private String quality;

    // 分辨率
    @SerializedName("resolution")
    private String resolution;

    // 视频大小
    @SerializedName("size")
    private String size;

    // 视频URL列表
    @SerializedName("urls")
    private String[] urls;

    // MIME类型
    @SerializedName("mime")
    private String mime;

    // 容器格式
    @SerializedName("container")
    private String container;

    // 请求头信息
    private Map<String, List<String>> headers = new HashMap<>();

    // Parcelable.Creator实现
    public static final Creator<VideoFormat> CREATOR = new Creator<VideoFormat>() {
        // Android rebuilds Parcelable objects through this public static CREATOR field; it
        // delegates to the protected Parcel constructor.
        @Override
        public VideoFormat createFromParcel(Parcel parcel) {
            return new VideoFormat(parcel);
        }

        @Override
        public VideoFormat[] newArray(int i) {
            return new VideoFormat[i];
        }
    };

    // 空构造函数
    public VideoFormat() {
    }

    // Parcel构造函数，用于反序列化
    protected VideoFormat(Parcel parcel) {
        // Reads in exactly the order writeToParcel writes: quality, resolution, size, urls, mime,
        // container, then headers; reordering either side shifts every later value.
        this.quality = parcel.readString();
        this.resolution = parcel.readString();
        this.size = parcel.readString();
        this.urls = parcel.createStringArray();
        this.mime = parcel.readString();
        this.container = parcel.readString();
        // This local size shadows the size field; it is the header count written by writeToParcel,
        // and each iteration reads one key followed by its value list.
        int size = parcel.readInt();
        this.headers = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            this.headers.put(parcel.readString(), parcel.createStringArrayList());
        }
    }

    // 获取请求头
    public Map<String, List<String>> getHeaders() {
        // Returns the live map, so changes made through it alter this object's headers.
        return headers;
    }

    // 添加请求头
    public VideoFormat putHeader(String key, List<String> value) {
        // A later call with the same key replaces the earlier list.
        headers.put(key, value); return this;
    }

    // 获取分辨率
    public String getResolution() {
        return resolution;
    }

    // 获取质量
    public String getQuality() {
        return quality;
    }

    // 设置质量
    public VideoFormat setQuality(String quality) {
        this.quality = quality;
        return this;
    }

    // 获取视频大小
    public String getSize() {
        return size;
    }

    // 设置视频大小
    public VideoFormat setSize(String size) {
        this.size = size;
        return this;
    }

    // 获取视频URL列表
    public String[] getUrls() {
        return urls;
    }

    // 设置视频URL列表
    public VideoFormat setUrls(String[] urls) {
        this.urls = urls;
        return this;
    }

    // 设置MIME类型
    public VideoFormat setMime(String mime) {
        this.mime = mime;
        return this;
    }

    // 获取容器格式
    public String getContainer() {
        return container;
    }

    // 设置容器格式
    public VideoFormat setContainer(String container) {
        this.container = container;
        return this;
    }

    @Override
    public String toString() {
        // Each before string is a decoded label placed ahead of its field; fields that are null
        // print as "null" through string concatenation.
        String beforeQuality = StringDecoder.decode(new byte[]{}, "");
        String beforeSize = StringDecoder.decode(new byte[]{}, "");
        String beforeUrls = StringDecoder.decode(new byte[]{}, "");
        String beforeMime = StringDecoder.decode(new byte[]{}, "");
        String beforeContainer = StringDecoder.decode(new byte[]{}, "");

        return beforeQuality + quality + "" +
               beforeSize + size + "" +
               beforeUrls + joinUrls(urls) + "" +
               beforeMime + mime + "" +
               beforeContainer + container + "";
    }

    // 拼接URL列表
    private String joinUrls(String[] urls) {
        StringBuilder sb = new StringBuilder();
        sb.append(StringDecoder.decode(new byte[]{}, ""));

        // A null array yields only the two decoded delimiters; otherwise each URL is followed by a
        // decoded separator, the last one included.
        if (urls != null) {
            for (String url : urls) {
                sb.append(url);
                sb.append(StringDecoder.decode(new byte[]{}, ""));
            }
        }

        sb.append(StringDecoder.decode(new byte[]{}, ""));

        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Parcel写入
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.quality);
        parcel.writeString(this.resolution);
        parcel.writeString(this.size);
        // writeStringArray accepts a null array, and createStringArray on the read side gives null
        // back for it.
        parcel.writeStringArray(this.urls);
        parcel.writeString(this.mime);
        parcel.writeString(this.container);
        // The count must come before the entries so the Parcel constructor knows how many key and
        // list pairs to read.
        parcel.writeInt(this.headers.size());
        for (Map.Entry<String, List<String>> entry : this.headers.entrySet()) {
            parcel.writeString(entry.getKey());
            parcel.writeStringList(entry.getValue());
        }
    }

}
