/*
 * Turns chat activity (launch, input type, like or dislike of an answer, and chosen actions) into
 * named analytics events sent through MyApplication.sendChatEvent. Each method except the launch
 * event picks the event name by chat language. Chinese gets the zh variant and every other
 * language falls to the en variant. Each event carries up to three values, with unused ones passed
 * as null.
 */
package com.teltario.userfeedback.chat;

import com.teltario.userfeedback.AiChatActivity;
import com.teltario.userfeedback.MyApplication;

public class GAInfo {

	public static enum InputActions {TEXT, SPEECH}

	/**
	 * The language goes in the first value and the launch duration in the last, with the middle
	 * value left null.
	 */
	static public void sendChatLaunchEvent(String language, long duration) {
		MyApplication.sendChatEvent("chat_launch", language, null, duration);
	}

	static public void sendChatInputEvent(AiChatActivity.CHAT_LANGUAGE chatLanguage, InputActions action) {
		// Any action other than TEXT, which is only SPEECH today, is reported as speech.
		String inputType = "";
		if(action.equals(InputActions.TEXT)) {
			inputType = "text";
		}
		else {
			inputType = "speech";
		}
		if(chatLanguage.equals(AiChatActivity.CHAT_LANGUAGE.CHINESE)) {
			MyApplication.sendChatEvent("chat_zh_input", inputType, null, null);
		}
		else {
			MyApplication.sendChatEvent("chat_en_input", inputType, null, null);
		}
	}

	/**
	 * Picks one of four event names from language and like flag, passing the message text and its
	 * standard question through unchanged.
	 */
	static public void sendChatLikeDislikeEvent(boolean like, AiChatActivity.CHAT_LANGUAGE chatLanguage,
												String messageText, String messageStandardQuestion) {
		if(chatLanguage.equals(AiChatActivity.CHAT_LANGUAGE.CHINESE)) {
			if(like) {
				MyApplication.sendChatEvent("chat_zh_answer_like", messageText, messageStandardQuestion, null);
			} else {
				MyApplication.sendChatEvent("chat_zh_answer_dislike", messageText, messageStandardQuestion, null);
			}
		} else {
			if(like) {
				MyApplication.sendChatEvent("chat_en_answer_like", messageText, messageStandardQuestion, null);
			} else {
				MyApplication.sendChatEvent("chat_en_answer_dislike", messageText, messageStandardQuestion, null);
			}
		}
	}

	/**
	 * The action label and the standard question it came from are sent as the event's two values.
	 */
	static public void sendChatActionEvent(AiChatActivity.CHAT_LANGUAGE chatLanguage, String actionLabel,
											String messageStandardQuestion) {
		if(chatLanguage.equals(AiChatActivity.CHAT_LANGUAGE.CHINESE)) {
			MyApplication.sendChatEvent("chat_zh_action", actionLabel, messageStandardQuestion, null);
		} else {
			MyApplication.sendChatEvent("chat_en_action", actionLabel, messageStandardQuestion, null);
		}
	}

}
