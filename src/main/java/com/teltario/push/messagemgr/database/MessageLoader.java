/*
 * Query helpers over stored Message rows, plus a lazily created singleton whose construction runs
 * MessageMgrInit.init once per process. init, initialize and getInstance only ensure that
 * singleton exists. The query methods are static and do not reference the instance. loadMessages,
 * getMessages and loadMessage are aliases of the matching get methods.
 */
package com.teltario.push.messagemgr.database;

import android.content.Context;

import com.orm.util.NamingHelper;
import com.teltario.push.messagemgr.MessageMgrInit;
import com.teltario.push.messagemgr.bean.Message;

import java.util.List;

public class MessageLoader {

    private static volatile MessageLoader instance;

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
        MessageMgrInit.init(context);
    }

    public static MessageLoader init(Context context) {
        return getInstance(context);
    }

    public static void initialize(Context context) {
        getInstance(context);
    }

    public static List<Message> loadMessages() {
        return getAllMessages();
    }

    public static List<Message> getMessages(String packageName) {
        return getMessagesByPackage(packageName);
    }

    public static Message loadMessage(String messageId) {
        return getMessageById(messageId);
    }

    public static Message getMessageById(String messageId) {
        // Returns the first match, or null when none; the unique messageId column allows at most
        // one row.
        List<Message> messageList = Message.find(Message.class, "MESSAGE_ID = ?", messageId);

        if (messageList.size() == 0) {
            return null;
        } else {
            return messageList.get(0);
        }
    }

    public static List<Message> getAllMessages() {
        // No filter: returns the 50 newest rows by time, with the limit passed as the string "50".
        return Message.find(Message.class, null, null, null, "time DESC", "50");
    }

    public static List<Message> getMessagesByPackage(String packageName) {
        // NamingHelper converts the field name to the ORM's column name, so the filter follows the
        // ORM's naming; the ordering and 50-row limit are the same as getAllMessages.
        return Message.find(Message.class, NamingHelper.toSQLNameDefault("packageName") + " = ?", new String[]{packageName}, null, "time DESC", "50");
    }
}
