/*
 * Stand-in for the Spika chat module (com.clover_studio.spikachatmodule): not served. The file a type-2 message
 * carries (message.file.file.mimeType).
 */
package com.clover_studio.spikachatmodule.models;

public class FileModel {

    public Details file;

    public static class Details {
        public String mimeType;
    }
}
