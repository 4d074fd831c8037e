/*
 * Stand-in for the PickiT library (not served by the registry): what PickiT reports, on the main
 * thread, while it turns a picked URI into a file path.
 */
package com.hbisoft.pickit;

import java.util.ArrayList;

public interface PickiTCallbacks {
    /** The URI is not a file on the device: its content is about to be copied. */
    void PickiTonUriReturned();

    /** The copy starts. */
    void PickiTonStartListener();

    /** Copy progress in percent. */
    void PickiTonProgressUpdate(int progress);

    /**
     * The end of one getPath call. isOriginal: path is the picked file itself; isToTar: path is a
     * copy PickiT wrote into the app's cache; message: why it failed, empty on success.
     */
    void PickiTonCompleteListener(String path, boolean isSuccessful, boolean isOriginal, boolean isToTar, String message);

    /** The end of a call for several URIs. */
    void PickiTonMultipleCompleteListener(ArrayList<String> paths, boolean wasSuccessful, String Reason);
}
