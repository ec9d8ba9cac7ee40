/*
 * Holds one search result and lets it be passed between Android components as a Parcelable.
 * searchImageForQuery fills it from a SearchResponse, and CREATOR rebuilds it from a Parcel.
 */
package com.mirarix.imagesearch.download.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageData implements Parcelable {
    public String id;
    public String mimetype;
    public int height = 0;
    public String imageUrl;
    /**
     * Starts as "", so the full-size URL is never null unless it is assigned null.
     */
    public String oImageUrl = "";
    public int width = 0;
    public String title;
    public String rid;
    public String openUrl;
    /**
     * searchImageForQuery stores the thumbnail URL in imageUrl and never sets this field.
     */
    public String tu;


    public ImageData() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other shifts every later field.
     */
    protected ImageData(Parcel in) {
        id = in.readString();
        mimetype = in.readString();
        height = in.readInt();
        imageUrl = in.readString();
        oImageUrl = in.readString();
        width = in.readInt();
        title = in.readString();
        rid = in.readString();
        openUrl = in.readString();
        tu = in.readString();
    }

    public static final Creator<ImageData> CREATOR = new Creator<ImageData>() {
        @Override
        public ImageData createFromParcel(Parcel in) {
            return new ImageData(in);
        }

        @Override
        public ImageData[] newArray(int size) {
            return new ImageData[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getMimetype() {
        // An empty MIME type is reported as "jpg".
        return (mimetype.isEmpty()) ? "jpg" : mimetype;
    }

    public int getHeight() {
        return height;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getWidth() {
        return width;
    }

    public String getTitle() {
        return title;
    }

    public String getRid() {
        return rid;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public String getTu() {
        return tu;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the Parcel constructor field for field.
        parcel.writeString(id);
        parcel.writeString(mimetype);
        parcel.writeInt(height);
        parcel.writeString(imageUrl);
        parcel.writeString(oImageUrl);
        parcel.writeInt(width);
        parcel.writeString(title);
        parcel.writeString(rid);
        parcel.writeString(openUrl);
        parcel.writeString(tu);
    }
}
