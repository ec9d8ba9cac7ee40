/*
 * Single-method callback interface; callers invoke afterAdAction with no arguments.
 */
package com.mirarix.imagesearch.download;

public interface AfterAdActionListener {

    void afterAdAction();
}
