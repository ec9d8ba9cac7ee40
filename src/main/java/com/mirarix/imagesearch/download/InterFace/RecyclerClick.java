/*
 * Callback that reports the adapter position of a clicked item.
 */
package com.mirarix.imagesearch.download.InterFace;

public interface RecyclerClick {
    void onClick(int position);
}
