package com.velmenia.mobile.host;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * The devices and services that aren't here, as the start's host feeds them to the app's own code:
 * app links from the browser, files and pictures to pick, and (filled in by the areas that use
 * them) scanned codes, NFC tags, RFID tags, GPS fixes and push messages.
 */
public class Devices {

    private final Phone phone;

    public Devices(Phone phone) {
        this.phone = phone;
    }

    /** Runs one device command; answers false when the verb is not a device's. */
    public boolean command(String verb, String arg) throws Exception {
        switch (verb) {
            case "link":
                link(arg);
                return true;
            case "pick":
                pick(new File(arg));
                return true;
            default:
                return false;
        }
    }

    /** An app link opened in the browser comes back into the app. */
    public void link(String url) {
        phone.start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE));
    }

    /** The system picker (or camera app) answers the app's latest request with that file. */
    public void pick(File file) {
        if (!file.isFile()) {
            throw new IllegalArgumentException("no file " + file);
        }
        if (!phone.answerExternal(android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)))) {
            throw new IllegalStateException("nothing on the screen waits for a file");
        }
    }
}
