package com.teltario.push.messagemgr.database;

import android.content.Context;
import android.support.v4.app.d;

import com.teltario.push.messagemgr.bean.Message;

import java.util.List;

public class MessageLoader {

    private static MessageLoader instance;

    public static MessageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (MessageLoader.class) {
                if (instance == null) {
                    instance = new MessageLoader(context);
                }
            }
        }
        return instance;
    }

    private MessageLoader(Context context) {
        d.init(context);
    }

    public static Message getMessageById(String messageId) {
        List<Message> messageList = Message.find(Message.class, "MESSAGE_ID = ?", messageId);

        if (messageList.size() == 0) {
            return null;
        } else {
            return messageList.get(0);
        }
    }

    public static List<Message> getAllMessages() {
        return Message.find(Message.class, null, null, null, "time DESC", "50");
    }

    public static List<Message> getMessagesByPackage(String packageName) {
        return Message.find(Message.class, d.b("packageName") + " = ?", new String[]{packageName}, null, "time DESC", "50");
    }
}
