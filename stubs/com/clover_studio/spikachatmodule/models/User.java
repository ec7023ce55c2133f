/*
 * Stand-in for the Spika chat module (com.clover_studio.spikachatmodule): not served. A chat participant;
 * chat/ChatUser extends it and fills the three fields.
 */
package com.clover_studio.spikachatmodule.models;

public class User {

    public String userID;
    public String name;
    public String avatarURL;
}
