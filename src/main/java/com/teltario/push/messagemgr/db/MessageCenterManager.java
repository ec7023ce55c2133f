/*
 * Reads and writes push messages stored with Sugar ORM, behind a lazily created shared instance.
 * Building the manager calls MessageMgrInit.init, so the ORM is ready before any query. Lookups
 * return a single message by id, or the newest 50 messages, optionally for one package.
 */
package com.teltario.push.messagemgr.db;

import android.content.Context;

import com.teltario.push.messagemgr.MessageMgrInit;
import com.teltario.push.messagemgr.bean.Message;
import com.orm.util.NamingHelper;

import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * A simple messageCenter
 */
public class MessageCenterManager {
  /**
   * A sample view intent in JSON with empty class and package names, used only by addTestData.
   */
  private static final String sampleIntent =
      "{\"action\":\"android.intent.action.VIEW\",\"class_name\":\"\",\"data\":\"http:\\/\\/www.google.com\",\"extras\":{},\"package_name\":\"\"}";

  /**
   * volatile makes the double-checked locking in getInstance publish a fully built instance to
   * other threads.
   */
  private static volatile MessageCenterManager sInstance;

  /**
   * The context from the first call is the one used for setup; later contexts are ignored.
   */
  public static MessageCenterManager getInstance(Context context) {
    if (sInstance == null) {
      synchronized (MessageCenterManager.class) {
        if (sInstance == null) {
          sInstance = new MessageCenterManager(context);
        }
      }
    }

    return sInstance;
  }


  /***
   * @param context Application Context
   */
  public MessageCenterManager(Context context) {
    //initialize push message
    MessageMgrInit.init(context);

  }

  /***
   * @param messageId Message ID
   */
  public Message getMessage(String messageId) {
    List<Message> list = Message.find(Message.class, "MESSAGE_ID = ?", messageId);
    // Returns null when no row matches; if several share an id, the first returned is used.
    return list.size() == 0 ? null : list.get(0);
  }



  /***
   * @return All messages order by time of descending
   */
  public List<Message> getAllMessages() {
    // The limit is passed as the string "50", so at most the fifty newest messages are returned.
    return Message.find(Message.class, null, null, null, "time DESC", "50");
  }

  /***
   * @param packageName package name of message receiver
   * @return All messages order by time of descending
   */
  public List<Message> getAllMessages(String packageName) {
    // The column name is derived by Sugar's naming helper, so the query follows however that field
    // is stored.
    return Message.find(Message.class, NamingHelper.toSQLNameDefault("packageName") + " = ?", new String[]{packageName}, null, "time DESC", "50");
  }


  //test
  public void addTestData(Context context, int number) {
    // Each iteration saves one new message with a random id, so repeated calls add rows rather
    // than replace them.
    for (int i = 0; i < number; ++i) {
      Message m = new Message();
      m.setTime(new Date());
      m.setIntentString(sampleIntent);
      m.setNotificationType("announcement");
      m.setLargeIconUrl("drawable://" + context.getApplicationInfo().icon);
      m.setSmallIconResourceName("ic_push_notification_zenui");

      m.setTitle("This is test title" + new Random().nextInt(100));
      m.setMessage("This is test message" + new Random().nextInt(100));
      m.setMessageId(UUID.randomUUID().toString());
      //add big image
      if (new Random().nextBoolean()) {
        m.setBigImageUrl("http://i.imgur.com/KS8m3mh.jpg");
      }
      m.save();
    }
  }

}
