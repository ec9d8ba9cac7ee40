/*
 * Passes an image list between screens through a static field; the setter stores the given
 * reference itself.
 */
package com.mirarix.imagesearch.download;

import com.mirarix.imagesearch.download.Model.ImageData;

import java.util.ArrayList;

public class SetListClass {

    static ArrayList<ImageData> imageDataList = new ArrayList<>();

    public static void setImageDataList(ArrayList<ImageData> imageDataList) {
        SetListClass.imageDataList = imageDataList;
    }

    public static ArrayList<ImageData> getImageDataList() {
        return imageDataList;
    }
}
