/*
 * Stand-in for the Spika chat module (com.clover_studio.spikachatmodule): not served. MIME type checks for
 * file messages.
 */
package com.clover_studio.spikachatmodule.utils;

public class Tools {

    public static boolean isMimeTypeImage(String mimeType) {
        return mimeType != null && mimeType.toLowerCase().startsWith("image/");
    }

    public static boolean isMimeTypeVideo(String mimeType) {
        return mimeType != null && mimeType.toLowerCase().startsWith("video/");
    }

    public static boolean isMimeTypeAudio(String mimeType) {
        return mimeType != null && mimeType.toLowerCase().startsWith("audio/");
    }
}
