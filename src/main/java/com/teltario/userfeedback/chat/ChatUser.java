/*
 * Builds a chat user by setting the inherited name, user ID and avatar URL fields directly.
 */
package com.teltario.userfeedback.chat;

import com.clover_studio.spikachatmodule.models.User;

public class ChatUser extends User {
	
	public ChatUser(String name, String userID, String avatarURL) {

		this.userID = userID;
		this.name = name;
		this.avatarURL = avatarURL;
	}

}
