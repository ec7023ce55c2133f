/*
 * Holds one shared TextToSpeech engine. init replaces any earlier engine and sets the language
 * once the new engine reports success. speak does nothing before the first init.
 */
package com.teltario.userfeedback.chat;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.teltario.userfeedback.AiChatActivity;

/**
 * Speaks the chat's answers with the platform's text-to-speech, in the chat's language.
 */
public class TTS {
    private static TextToSpeech sTextToSpeech;

    public static void init(Context context, final AiChatActivity.CHAT_LANGUAGE language) {
        if (sTextToSpeech != null) {
            // The previous engine is shut down so that it releases its resources before the new
            // one replaces it.
            sTextToSpeech.shutdown();
        }
        sTextToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // The language can only be set after the engine reports that it is ready.
                    sTextToSpeech.setLanguage(language.getLocale());
                }
            }
        });
    }

    public static void speak(String text) {
        if (sTextToSpeech != null) {
            // QUEUE_FLUSH drops anything still queued, so the newest answer interrupts the
            // previous one.
            sTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
        }
    }
}
