/*
 * Runs a chat screen where the user types or speaks a question, sends it to the api.ai service,
 * and shows and acts on the reply as chat bubbles and cards. Input goes from onInputButtonClicked
 * or the speech result into askAi, whose worker thread hands the AIResponse back to onAiAnswer on
 * the UI thread; onAiAnswer shows the spoken reply and picks one handle method by action type.
 * Each chat message is built by an add or direct method, stored through MessagesDBHelper and
 * pushed into the shared MessageRecyclerViewAdapter, and history is paged back in 20 at a time as
 * the list reaches its end. Permission request codes 33, 50 and 56 tie the audio and location
 * requests to onRequestPermissionsResult, and taps on cards are routed by message type in
 * onLastItemAndClickItemListener.
 */
package com.teltario.userfeedback;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import ai.api.AIConfiguration;
import ai.api.AIDataService;
import ai.api.AIServiceException;
import ai.api.model.AIRequest;
import ai.api.model.AIResponse;
import ai.api.model.Result;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.userfeedback.ai.BaseAction;
import com.teltario.userfeedback.ai.BaseRichMessages;
import com.teltario.userfeedback.ai.LocationUtils;
import com.teltario.userfeedback.ai.LocationXMLParser;
import com.teltario.userfeedback.ai.MyLocation;
import com.teltario.userfeedback.api.ai.Action;
import com.teltario.userfeedback.api.ai.LanguageConfig;
import com.teltario.userfeedback.api.ai.RichMessages;
import com.teltario.userfeedback.chat.ChatUser;
import com.teltario.userfeedback.chat.GAInfo;
import com.teltario.userfeedback.chat.MessagesDBHelper;
import com.teltario.userfeedback.chat.TTS;
import com.teltario.userfeedback.util.InstalledAppsHelper;
import com.teltario.userfeedback.util.MobileManagerHelp;
import com.teltario.userfeedback.util.UserFeedbackUtil;
import com.clover_studio.spikachatmodule.adapters.MessageRecyclerViewAdapter;
import com.clover_studio.spikachatmodule.base.SingletonLikeApp;
import com.clover_studio.spikachatmodule.models.AiExtras;
import com.clover_studio.spikachatmodule.models.Attributes;
import com.clover_studio.spikachatmodule.models.Config;
import com.clover_studio.spikachatmodule.models.Message;
import com.clover_studio.spikachatmodule.models.ParsedUrlData;
import com.clover_studio.spikachatmodule.utils.AnimUtils;
import com.clover_studio.spikachatmodule.utils.CustomImageDownloader;
import com.clover_studio.spikachatmodule.utils.Tools;
import com.clover_studio.spikachatmodule.view.menu.MenuManager;
import com.google.gson.JsonElement;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.ekm.KBUtils;
import com.uservoice.uservoicesdk.ekm.QueryParameters;
import com.uservoice.uservoicesdk.service.ArticleService;
import com.uservoice.uservoicesdk.util.LogUtils;
import com.uservoice.uservoicesdk.util.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AiChatActivity extends BaseActivity implements MessagesDBHelper.MessagesCallback,
        MessageRecyclerViewAdapter.MessageContentChangeListener, MessageRecyclerViewAdapter.MessageLikeDislikeListener {

    private static final String TAG = AiChatActivity.class.getSimpleName();
    /**
     * Request code for the speech recognizer activity, separate from the permission codes 33, 50
     * and 56 that onRequestPermissionsResult handles; onActivityResult acts only on this code.
     */
    private static final int REQUEST_SPEECH = 34;
    /**
     * Static, so the spoken-reply switch set through setSpeechOn holds for every instance of this
     * screen and across recreation while the process lives; AiSpeak reads it before each TTS call.
     */
    private static boolean mSpeechOn = false;
    private ChatUser mActiveUser;
    private ChatUser mAiUser;
    /**
     * Current look and action of the input button. It starts as AUDIO, so a first
     * changeInputType(AUDIO) from onResume finds no change and runs no fade or icon swap.
     */
    private InputButtonType mInputType = InputButtonType.AUDIO;
    /**
     * Local ids of messages shown through onMessageSent; onMessageReceived checks this list to
     * treat a matching message as the delivery of one already shown rather than a new bubble, and
     * removes the id once matched.
     */
    protected List<String> mSentMessages = new ArrayList<>();
    protected List<Message> lastDataFromServer = new ArrayList<>();
    /**
     * Set to the adapter's item count after each new message and to the last visible position
     * whenever the scroll state changes.
     */
    protected int lastVisibleItem = 0;

    private RecyclerView mMessagesView;
    private TextView newMessagesButton;
    private EditText mMessageEditor;
    private ImageButton mInputButton;

    /**
     * Highest history page merged into the list so far, with 0 meaning none; onMessagesResult
     * accepts only page mCurrentHistoryMessagePage + 1, and onLastItem asks for that same page.
     */
    private int mCurrentHistoryMessagePage = 0;
    /**
     * Set once a history page comes back with fewer than 20 messages; after that, reaching the end
     * of the list loads nothing more.
     */
    private boolean mStopLoadHistoryMessages = false;
    private ProgressBar pbAboveSend;

    /**
     * Whether voice input may be offered: true when RECORD_AUDIO is granted, otherwise whatever
     * shouldShowRequestPermissionRationale returned in onResume. Both onResume and the text
     * watcher need it true to show the mic.
     */
    private boolean mCanTryAudioInput = true;
    /**
     * Set when the mic button is tapped without RECORD_AUDIO. The grant handler for request 33
     * clears it and starts recognition, so a grant that follows checkAudioRecordPermission alone
     * does not open the recognizer.
     */
    private boolean mPendingVoiceInput = false;

    /**
     * Created on first use in loadEKMArticle and reused for later article loads.
     */
    private ArticleService mArticleService;
    /**
     * Holds the location lookup started by showServicePointInfo so onDestroy can stop its updates;
     * each new lookup replaces it.
     */
    private MyLocation mLocation;


    public enum InputButtonType {
        AUDIO, TEXT
    }


    /**
     * Chat languages the screen supports, each with the Locale passed to the speech recognizer and
     * the abbreviation sent with the launch analytics event.
     */
    public enum CHAT_LANGUAGE {

        ENGLISH(Locale.ENGLISH, "en"),
        CHINESE(Locale.CHINESE, "zh", "tw");

        private Locale mLocale;
        private String mLanguageAbbreviation;
        /**
         * Null means isMatched accepts any country.
         */
        private String mCountry = null;

        CHAT_LANGUAGE(Locale locale, String languageAbbreviation, String country) {
            mLocale = locale;
            mLanguageAbbreviation = languageAbbreviation;
            mCountry = country;
        }

        CHAT_LANGUAGE(Locale locale, String languageAbbreviation) {
            this(locale, languageAbbreviation, null);
        }

        public Locale getLocale() {
            return mLocale;
        }

        public String getLanguageAbbreviation() {
            return mLanguageAbbreviation;
        }

        /**
         * The language compare ignores case, and a null country on the constant matches any
         * country. For example, CHINESE matches ("zh", "TW") but not ("zh", "CN"), while ENGLISH
         * matches both ("en", "US") and ("EN", null).
         */
        public boolean isMatched(String languageAbbreviation, String country) {
            return mLanguageAbbreviation.equalsIgnoreCase(languageAbbreviation) &&
                    (mCountry == null || mCountry.equalsIgnoreCase(country));
        }
    }

    /**
     * Replaced in onCreate from the device language tag, then used for TTS, speech recognition,
     * the api.ai config and analytics.
     */
    private CHAT_LANGUAGE mCurrentLanguage = CHAT_LANGUAGE.ENGLISH;

    /**
     * Counts the questions added by addActiveUserChatMessage during this screen's life; onDestroy
     * reports the count together with the language.
     */
    private long mActiveUserMessagesCount = 0L;


    protected MenuManager menuManager;

    /**
     * Receives one page of stored history from getMessagesAsync. A page is merged at the head of
     * the list only if it is the next one expected, so a late or repeated answer for an older page
     * is dropped. A page shorter than 20 marks the end: page 1 with 20 messages sets the page to
     * 1, onLastItem then asks for page 2, and if that returns 7 loading stops. A null list changes
     * nothing.
     */
    @Override
    public void onMessagesResult(int page, List<Message> msgs) {
        if (msgs != null) {
            LogUtils.v(TAG, "onMessagesResult page", page, "messages count", msgs.size());

            if (page == mCurrentHistoryMessagePage + 1) {
                MessageRecyclerViewAdapter adapter = (MessageRecyclerViewAdapter) mMessagesView.getAdapter();
                adapter.insertMessagesInHead(msgs);
                mCurrentHistoryMessagePage++;
            }

            // Compared with the page size of 20 used by initChat and onLastItem. A full page
            // leaves loading on even when it happens to be the last one; the next request then
            // ends loading if it comes back short.
            if (msgs.size() < 20) {
                mStopLoadHistoryMessages = true;
            }
        }
    }


    /**
     * Saves an edited message back to the database. Messages whose insert returned no positive id
     * keep a null _id and are changed only in memory.
     */
    @Override
    public void onChange(Message m) {
        LogUtils.v(TAG, "onChange");
        if (m != null && m._id != null) {
            MessagesDBHelper.getInstance(getApplicationContext()).update(m);
        }
    }

    /**
     * Every thumb up or down on a message with AiExtras is reported with the intent name and the
     * question the reply answered; messages without AiExtras send nothing. For a thumb down, a
     * dialog offers to pass the question, formatted into the dislike template, to
     * UserVoice.launchContactUs. Cancel only closes the dialog.
     */
    @Override
    public void onLike(Message m, boolean thumbUp) {

        LogUtils.v(TAG, "onLike", thumbUp);

        AiExtras aiExtras = m.getAiExtras();

        if (aiExtras != null) {
            GAInfo.sendChatLikeDislikeEvent(thumbUp, mCurrentLanguage, aiExtras.getIntentName(),
                    aiExtras.getReplyToMessage());

            if (!thumbUp) {

                final String preSetMessage = aiExtras.getReplyToMessage();

                AlertDialog.Builder builder = new AlertDialog.Builder(AiChatActivity.this)
                        .setTitle(R.string.txt_dislike_title)
                        .setNegativeButton(R.string.txt_dislike_cancel, null)
                        .setPositiveButton(R.string.txt_dislike_send_fb, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String msg = String.format(getString(R.string.txt_ai_user_given_dislike_to), preSetMessage);
                                UserVoice.launchContactUs(UserFeedbackUtil.getNewConfigInterface(AiChatActivity.this), msg);
                            }
                        });
                builder.show();
            }
        }
    }

    @Override
    public int getCustomStatusBarBackground() {
        return -1;
    }

    /**
     * Order matters here: the language is chosen before TTS starts, the image loader and chat
     * config are set before the adapter is built, and the adapter and its listeners are in place
     * before initChat loads history into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_main_screen2);

        Context appContext = getApplicationContext();

        String lang = Utils.getCurrentLanguageTag(appContext);

        LogUtils.d(TAG, "Language code", lang);

        // Any tag starting with zh, such as zh-TW or zh-CN, selects CHINESE; any other tag, or an
        // empty one, falls back to ENGLISH.
        if (!TextUtils.isEmpty(lang)) {
            if (lang.toLowerCase().startsWith("zh")) {
                mCurrentLanguage = CHAT_LANGUAGE.CHINESE;
            } else {
                mCurrentLanguage = CHAT_LANGUAGE.ENGLISH;
            }
        } else {
            mCurrentLanguage = CHAT_LANGUAGE.ENGLISH;
        }

        if (mCurrentLanguage == CHAT_LANGUAGE.CHINESE) {
            TTS.init(appContext, CHAT_LANGUAGE.CHINESE);
        } else {
            TTS.init(appContext, CHAT_LANGUAGE.ENGLISH);
        }


        // Every image download carries a Referer header set to the configured API base URL, handed
        // to CustomImageDownloader through extraForDownloader; images are cached in memory and on
        // disk and fetched by three loader threads.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Referer", SingletonLikeApp.getInstance().getConfig(this).apiBaseUrl);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .extraForDownloader(headers)
                .build();


        ImageLoaderConfiguration configImageLoader = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(3)
                .defaultDisplayImageOptions(options)
                .imageDownloader(new CustomImageDownloader(this))
                .build();

        // ImageLoader is a process-wide singleton, so this configuration serves all image loading
        // in the app once init has run.
        ImageLoader.getInstance().init(configImageLoader);

        SingletonLikeApp.getInstance().setApplicationState(this);

        // A Config passed under the CONFIG extra is saved to preferences and made current. Without
        // it, an empty Config is saved while the in-memory config is cleared to null.
        if (getIntent().hasExtra("CONFIG")) {
            Config config = getIntent().getParcelableExtra("CONFIG");

            SingletonLikeApp.getInstance().getSharedPreferences(this).setConfig(config);
            SingletonLikeApp.getInstance().setConfig(config);

        } else {
            Config config = new Config("", "");

            SingletonLikeApp.getInstance().getSharedPreferences(this).setConfig(config);
            SingletonLikeApp.getInstance().setConfig(null);
        }


        mMessagesView = (RecyclerView) findViewById(R.id.rv_chat_messages);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        // Stacks items from the bottom so the newest message sits just above the input, as in a
        // chat.
        llm.setStackFromEnd(true);

        mMessagesView.setLayoutManager(llm);

        mInputButton = (ImageButton) findViewById(R.id.ib_message_send_or_voice);
        pbAboveSend = (ProgressBar) findViewById(R.id.pb_above_send);

        mInputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onInputButtonClicked();
            }
        });

        mMessageEditor = (EditText) findViewById(R.id.et_message_input);
        mMessageEditor.addTextChangedListener(mMessageTextWatcher);

        menuManager = new MenuManager();

        mActiveUser = getActiveChatUser();
        mAiUser = getAiChatUser();

        // The adapter starts empty; history and new messages are added through it later.
        MessageRecyclerViewAdapter adapter = new MessageRecyclerViewAdapter(new ArrayList<Message>(), mActiveUser);
        mMessagesView.setAdapter(adapter);
        adapter.setLastItemListener(onLastItemAndClickItemListener);
        adapter.setMessageContentChangeListener(this);
        adapter.setMessageLikeDislikeListener(this);

        // On every scroll state change, records the last visible position and fades out the
        // new-messages button if it is showing. newMessagesButton is assigned below, and this
        // listener runs only on scroll, after onCreate has finished.
        mMessagesView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                lastVisibleItem = ((LinearLayoutManager) mMessagesView.getLayoutManager()).findLastVisibleItemPosition();

                if (newMessagesButton.getVisibility() == View.VISIBLE) {
                    AnimUtils.fadeThenGoneOrVisible(newMessagesButton, 1f, 0f, 250);
                }

            }
        });

        newMessagesButton = (TextView) findViewById(R.id.tv_new_messages_button);
        // Tapping the new-messages button scrolls smoothly to the last item.
        newMessagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollRecyclerToBottomWithAnimation();
            }
        });

        // Listens for the local application_paused and application_resumed broadcasts; onDestroy
        // unregisters the same receiver instance.
        IntentFilter intentFilter = new IntentFilter("application_paused");
        intentFilter.addAction("application_resumed");

        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiverImplementation, intentFilter);

        // Runs after the adapter is set, so the first history page can be inserted into it.
        initChat();

        getActionBar().setTitle(R.string.ai_categories_chat);
    }


    /**
     * Asks for RECORD_AUDIO on each start unless it is granted or was denied earlier in a way that
     * can still be asked; the answer arrives under request code 33.
     */
    @Override
    protected void onStart() {
        super.onStart();
        checkAudioRecordPermission();
    }

    /**
     * Picks the input button each time the screen returns: the mic when recognition is available
     * and audio input may be tried, otherwise send. Without the permission,
     * shouldShowRequestPermissionRationale is true only after an earlier denial that can be asked
     * again, so both a first launch before any answer and a permanent denial give the send button.
     * The permission dialog itself pauses the screen, so a grant brings the mic back here.
     */
    @Override
    protected void onResume() {
        InstalledAppsHelper.prepare(this);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            LogUtils.d(TAG, "Has permission.RECORD_AUDIO.");
            mCanTryAudioInput = true;
        } else {
            mCanTryAudioInput = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO);
            LogUtils.d(TAG, "Can try audio input", mCanTryAudioInput);
        }

        if (isRecognitionServiceAvailable() && mCanTryAudioInput) {
            changeInputType(InputButtonType.AUDIO);
        } else {
            changeInputType(InputButtonType.TEXT);
        }

        super.onResume();
    }

    /**
     * Requests only when the permission is missing and no rationale case applies, which is before
     * the first request or after a permanent denial; in the latter case the system answers without
     * a dialog. After a denial that can be asked again, nothing is requested here and the mic tap
     * requests instead.
     */
    protected void checkAudioRecordPermission() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 33);
        }
    }

    /**
     * Called from the request-50 grant handler to follow coarse location with fine location under
     * request code 56, whose result needs no action.
     */
    protected void checkFineLocationPermission() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 56);
        }
    }

    /**
     * Lets outside code turn off any like/dislike prompts still pending in the adapter; it does
     * nothing before the adapter is set.
     */
    public final void removePendingUserLikeDislikeClaims() {
        MessageRecyclerViewAdapter adapter = (MessageRecyclerViewAdapter) mMessagesView.getAdapter();
        if (adapter != null) {
            adapter.disablePendingUserLikeDislike();
        }
    }

    /**
     * Unregisters the pause/resume receiver, stops any location lookup still running for a service
     * point query, and sends the launch analytics event with the language and the number of
     * questions asked.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiverImplementation);
        if (mLocation != null) {
            mLocation.removeUpdates();
        }

        GAInfo.sendChatLaunchEvent(mCurrentLanguage.getLanguageAbbreviation(),
                mActiveUserMessagesCount);

        super.onDestroy();
    }

    /**
     * Clears the list and requests history page 1. onMessagesResult accepts page 1 only while
     * mCurrentHistoryMessagePage is 0, as it is on first use.
     */
    public void initChat() {
        MessageRecyclerViewAdapter adapter = (MessageRecyclerViewAdapter) mMessagesView.getAdapter();

        adapter.clearMessages();

        getHistoryMessages(1, 20);
    }

    /**
     * Reads asynchronously; the result comes back through onMessagesResult on this activity.
     */
    private void getHistoryMessages(int page, int perPage) {
        MessagesDBHelper.getInstance(getApplicationContext()).getMessagesAsync(page, perPage, this);
    }


    /**
     * Does nothing if the type is already set. Otherwise the type is stored at once and the button
     * fades out over 100 ms. The icon is chosen in the end callback from mInputType as it is then,
     * so quick changes during the fade show the latest type. The button then fades back in over
     * 100 ms.
     */
    private void changeInputType(InputButtonType type) {

        if (mInputType != type) {
            mInputType = type;
            AnimUtils.fade(mInputButton, 1f, 0f, 100, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mInputType == InputButtonType.AUDIO) {
                        mInputButton.setImageResource(com.clover_studio.spikachatmodule.R.drawable.btn_zenfonecare_mic_n);
                    } else {
                        mInputButton.setImageResource(com.clover_studio.spikachatmodule.R.drawable.btn_zenfonecare_send_n);
                    }
                    AnimUtils.fade(mInputButton, 0f, 1f, 100, null);
                }
            });
        }
    }

    /**
     * In AUDIO mode, a missing RECORD_AUDIO triggers a request under code 33 and marks voice input
     * as pending so a grant starts recognition; with the permission granted, recognition starts
     * now. In TEXT mode the editor text is sent and the editor is cleared, which makes the text
     * watcher switch back to the mic when allowed.
     */
    protected void onInputButtonClicked() {
        if (mInputType == InputButtonType.AUDIO) {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {

                mPendingVoiceInput = true;

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        33);
            } else {
                onVoiceInput();
            }

        } else if (mInputType == InputButtonType.TEXT) {
            String msg = mMessageEditor.getText().toString();

            onTextInput(msg);

            mMessageEditor.setText("");
        }
    }

    /**
     * Starts the system speech recognizer for free-form speech in the chat language's tag, which
     * is en for ENGLISH and zh for CHINESE. The result comes back in onActivityResult under
     * REQUEST_SPEECH. With no recognizer installed, the tap only logs a warning.
     */
    protected void onVoiceInput() {
        // override this function and call addActiveUserChatMessage(msg);
        // implement one of the speech to text library and check permission.
        try {
            startActivityForResult(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE, mCurrentLanguage.getLocale().toLanguageTag()), REQUEST_SPEECH);
        } catch (ActivityNotFoundException e) {
            LogUtils.w(TAG, "no speech recognizer", e);
        }
    }

    protected void onTextInput(String msg) {
        // override this function and call addActiveUserChatMessage(msg);
        askAi(msg, GAInfo.InputActions.TEXT);
    }

    /**
     * Shows the input and sends it to api.ai off the UI thread; the answer is shown, spoken and handed to its action's
     * handler.
     */
    private void askAi(final String query, GAInfo.InputActions inputAction) {
        // The question is shown and counted before the request, so it appears even when the
        // service call fails.
        addActiveUserChatMessage(query);
        GAInfo.sendChatInputEvent(mCurrentLanguage, inputAction);
        // The access token and language code come from the per-language config, so each chat
        // language uses its own token and language code.
        LanguageConfig language = com.teltario.userfeedback.api.ai.Config.getLanguageConfig(this, mCurrentLanguage);
        final AIConfiguration configuration = new AIConfiguration(language.getAccessToken(),
                AIConfiguration.SupportedLanguages.fromLanguageTag(language.getLanguageCode()));
        configuration.setServiceUrl(com.teltario.userfeedback.api.ai.Config.API_AI_URL);
        // The request runs on a new thread because Android does not allow network calls on the
        // main thread. A failed call leaves the response null, and onAiAnswer treats that like an
        // error response.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AIResponse response = null;
                try {
                    response = new AIDataService(configuration).request(new AIRequest(query));
                } catch (AIServiceException e) {
                    LogUtils.w(TAG, "api.ai request failed", e);
                }
                final AIResponse answer = response;
                // Results go back to the UI thread because onAiAnswer adds messages to the
                // RecyclerView and starts activities.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onAiAnswer(answer, query);
                    }
                });
            }
        }).start();
    }

    /**
     * A null or error response becomes a search suggestion card for the question. Otherwise the
     * reply speech, if any, is shown with like/dislike and spoken, and then at most one handler
     * runs: the first matching action check in the order below. The action analytics event is sent
     * whichever handler ran, even when none did.
     */
    private void onAiAnswer(AIResponse response, String query) {
        if (response == null || response.isError()) {
            handleUnexceptedRequest(new AiExtras(null, query), query);
            return;
        }
        com.teltario.userfeedback.api.ai.Utils.dump(response);
        Result result = response.getResult();
        Action action = new Action(result);
        RichMessages richMessages = new RichMessages(result.getFulfillment());
        // Pairs the matched intent name with the question; it travels with every message this
        // answer creates, so likes and dislikes can be traced back to both.
        AiExtras aiExtras = new AiExtras(result.getMetadata().getIntentName(), query);
        String speech = result.getFulfillment().getSpeech();
        if (!TextUtils.isEmpty(speech)) {
            addAiUserChatMessageWithLikeDislike(speech, aiExtras);
            AiSpeak(speech);
        }
        if (action.isFaqQuery()) {
            handleFaqQuery(action, richMessages, aiExtras);
        } else if (action.isLaunchApp()) {
            handleLaunchApp(action, richMessages, aiExtras);
        } else if (action.isQueryServicePoint()) {
            handleQueryServicePoint(action, richMessages, aiExtras);
        } else if (action.isOpenSettings()) {
            handleOpenSettings(action, richMessages, aiExtras);
        } else if (action.isKeywordSearch()) {
            handleKeywordSearch(action);
        } else if (action.isOpenDeeplink()) {
            handleOpenDeepLink(action);
        } else if (action.isRunMobileManager()) {
            handleRunMobileManager(action, richMessages, aiExtras);
        } else if (action.isInputUnknown()) {
            handleInputUnknown(action, richMessages, aiExtras, query);
        }
        GAInfo.sendChatActionEvent(mCurrentLanguage, action.getAction(), query);
    }

    /**
     * Jumps without animation to the last item; used after each added message.
     */
    private void scrollRecyclerToBottom() {
        mMessagesView.scrollToPosition(mMessagesView.getAdapter().getItemCount() - 1);
    }

    private void scrollRecyclerToBottomWithAnimation() {
        mMessagesView.smoothScrollToPosition(mMessagesView.getAdapter().getItemCount() - 1);
    }

    private void sendOpenMessage(String messageId) {
        List<String> ids = new ArrayList<>();
        ids.add(messageId);

        sendOpenMessage(ids);
    }

    private void sendOpenMessage(List<String> messageIds) {
    }

    /**
     * Builds the user's message, stores its JSON with the current time and shows it as sent.
     * insert returns a row id, and only a positive id is copied to _id; messages without one are
     * never saved again by onChange.
     */
    protected final void addActiveUserChatMessage(String text) {
        Message msg = new Message();
        msg.fillMessageForSend(mActiveUser, text, 1, null, null);
        msg.user = mActiveUser;

        int id = MessagesDBHelper.getInstance(getApplicationContext()).insert(msg.toJsonString(), System.currentTimeMillis());

        if (id > 0) {
            msg._id = String.valueOf(id);
        }

        onMessageSent(msg);

        mActiveUserMessagesCount++;
    }

    /**
     * Adds a plain AI reply without the extra true argument that the like/dislike variant passes,
     * stores it and shows it as received. Used for status texts and failure messages.
     */
    protected final void addAiUserChatMessage(String text, AiExtras aiExtras) {
        Message msg = new Message();

        msg.fillMessageForSend(mAiUser, text, 1, null, null);
        msg.user = mAiUser;
        msg.setAiExtras(aiExtras);

        int id = MessagesDBHelper.getInstance(getApplicationContext()).insert(msg.toJsonString(), System.currentTimeMillis());

        if (id > 0) {
            msg._id = String.valueOf(id);
        }

        onMessageReceived(msg);
    }

    /**
     * Same as addAiUserChatMessage, except that fillMessageForSend gets a trailing true argument;
     * this is the form this class uses for the main reply and for success texts.
     */
    protected final void addAiUserChatMessageWithLikeDislike(String text, AiExtras aiExtras) {
        Message msg = new Message();

        msg.fillMessageForSend(mAiUser, text, 1, null, null, true);
        msg.user = mAiUser;
        msg.setAiExtras(aiExtras);

        int id = MessagesDBHelper.getInstance(getApplicationContext()).insert(msg.toJsonString(), System.currentTimeMillis());

        if (id > 0) {
            msg._id = String.valueOf(id);
        }

        onMessageReceived(msg);
    }

    /**
     * Builds a search card with no body text: linkData carries the title and description with an
     * empty URL, and queryData holds the text to search. A tap reaches the queryData branch of
     * onClickItem, which starts a web search. For the query "battery tips", the card shows the
     * given title, and tapping it searches for "battery tips".
     */
    protected final void addAiUserDoSearchMessage(String text, String title, String desc, AiExtras aiExtras) {
        Message msg = new Message();

        msg.fillMessageForSend(mAiUser, null, 1, null, null, true);
        msg.setAiExtras(aiExtras);

        ParsedUrlData link = new ParsedUrlData();
        if (TextUtils.isEmpty(title)) {
            link.title = "";
        } else {
            link.title = title;
        }

        if (TextUtils.isEmpty(title)) {
            link.desc = "";
        } else {
            link.desc = desc;
        }

        link.url = "";

        Attributes att = new Attributes();
        att.linkData = link;
        att.queryData = text;

        msg.attributes = att;

        msg.user = mAiUser;

        int id = MessagesDBHelper.getInstance(getApplicationContext()).insert(msg.toJsonString(), System.currentTimeMillis());
        if (id > 0) {
            msg._id = String.valueOf(id);
        }

        onMessageReceived(msg);
    }

    /**
     * Builds a type 3 card. With service point data, an empty title selects both a built title and
     * the map tip as description. For Name Central, distance 1.2 and address 5 Main St, the title
     * reads Central, a line break, 1.2 with the distance unit, a dot, 5 Main St and a line break.
     * queryData then holds the address. Without data, the given title and description are used and
     * queryData stays null.
     */
    protected final void directAiUserToGoogleMap(Map<String, Object> servicePointInfo, String title, String desc, String userLat, String userLong, AiExtras aiExtras) {

        Message msg = new Message();
        msg.fillMessageForSend(mAiUser, null, 3, null, null, true);
        msg.setAiExtras(aiExtras);

        ParsedUrlData link = new ParsedUrlData();
        Attributes att = new Attributes();

        if (servicePointInfo != null) {

            if (TextUtils.isEmpty(title)) {
                link.title = servicePointInfo.get("Name") + "\n" + servicePointInfo.get("distance") + getResources().getString(R.string.txt_location_distance) + "\u2027" + servicePointInfo.get("Add").toString() + "\n";
            } else {
                link.title = title;
            }

            if (TextUtils.isEmpty(title)) {
                link.desc = getResources().getString(R.string.ai_google_map_tips);
            } else {
                link.desc = desc;
            }

            link.url = "";

            att.linkData = link;
            // The click handler passes this address to the maps app when the card's description
            // equals the map tip.
            att.queryData = servicePointInfo.get("Add").toString();

            att.linkData.title = link.title;
            att.linkData.desc = link.desc;

            msg.attributes = att;

            msg.user = mAiUser;

        } else {
            link.title = title;
            link.desc = desc;

            link.url = "";

            att.linkData = link;
            att.queryData = null;

            att.linkData.title = link.title;
            att.linkData.desc = link.desc;

            msg.attributes = att;
            msg.user = mAiUser;
        }


        int id = MessagesDBHelper.getInstance(getApplicationContext()).insert(msg.toJsonString(), System.currentTimeMillis());
        if (id > 0) {
            msg._id = String.valueOf(id);
        }

        onMessageReceived(msg);
    }

    /**
     * Builds a type 3 card pointing to location settings, using the resource title and settings
     * tip when the title is empty. Its description matches neither tip checked in onClickItem, so
     * a tap opens the location source settings.
     */
    protected final void directAiUserToLocationSettings(String title, String desc) {

        Message msg = new Message();

        msg.fillMessageForSend(mAiUser, null, 3, null, null);

        ParsedUrlData link = new ParsedUrlData();

        if (TextUtils.isEmpty(title)) {
            link.title = getResources().getString(R.string.location_settings);
        } else {
            link.title = title;
        }

        if (TextUtils.isEmpty(title)) {
            link.desc = getResources().getString(R.string.ai_location_settings_tips);
        } else {
            link.desc = desc;
        }

        link.url = "";

        Attributes att = new Attributes();
        att.linkData = link;

        att.linkData.title = link.title;
        att.linkData.desc = link.desc;

        msg.attributes = att;
        msg.user = mAiUser;

        onMessageReceived(msg);

        MessagesDBHelper.getInstance(getApplicationContext()).insert(msg.toJsonString(), System.currentTimeMillis());
    }

    /**
     * Builds a type 10 article card whose link keeps both the web URL and the deep link;
     * onClickItem opens the deep link when there is one and the URL otherwise.
     */
    protected final void addArticleMessage(String title, String desc, String url, String deepLink, AiExtras aiExtras) {
        Message msg = new Message();
        msg.fillMessageForSend(mAiUser, title, 10, null, null, true);
        msg.setAiExtras(aiExtras);

        ParsedUrlData link = new ParsedUrlData();
        link.title = title;
        link.desc = desc;
        link.url = url;
        link.deepLink = deepLink;

        Attributes att = new Attributes();
        att.linkData = link;

        msg.attributes = att;

        msg.user = mAiUser;

        int id = MessagesDBHelper.getInstance(getApplicationContext()).insert(msg.toJsonString(), System.currentTimeMillis());
        if (id > 0) {
            msg._id = String.valueOf(id);
        }

        onMessageReceived(msg);
    }


    /**
     * Appends the message as sent, remembers its local id for delivery matching and scrolls down.
     * Unlike onMessageReceived, it touches the adapter directly, so it must be called on the UI
     * thread, as the input paths do.
     */
    private void onMessageSent(Message message) {
        MessageRecyclerViewAdapter adapter = (MessageRecyclerViewAdapter) mMessagesView.getAdapter();
        adapter.addSentMessage(message);
        mSentMessages.add(message.localID);

        lastVisibleItem = adapter.getItemCount();

        scrollRecyclerToBottom();
    }

    //here because asynchronity we have to find sent message and delivered message instead simple add message
    private void onMessageReceived(final Message message) {

        // Adapter updates are posted with runOnUiThread, so callers need not be on the UI thread.
        final MessageRecyclerViewAdapter adapter = (MessageRecyclerViewAdapter) mMessagesView.getAdapter();

        // A local id found in mSentMessages means onMessageSent already showed the message, so it
        // is only marked delivered. Otherwise it is new: its status is reset to 0 and it is
        // appended with a scroll to the bottom.
        if (mSentMessages.contains(message.localID)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setDeliveredMessage(message);
                }
            });

            mSentMessages.remove(message.localID);
        } else {
            message.status = 0;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.addReceivedMessage(message);

                    scrollRecyclerToBottom();
                }
            });


            if (!message.user.userID.equals(mActiveUser.userID)) {
                sendOpenMessage(message._id);
            }
        }

        // Posted after the add, and runnables posted in order run in order on the main thread, so
        // the count includes the new item.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lastVisibleItem = mMessagesView.getAdapter().getItemCount();
            }
        });

    }

    //methods for working with db and history of messages
    protected MessageRecyclerViewAdapter.OnLastItemAndOnClickListener onLastItemAndClickItemListener = new MessageRecyclerViewAdapter.OnLastItemAndOnClickListener() {
        // Called when the list reaches its last item; loads the next history page unless a short
        // page has already ended the history.
        @Override
        public void onLastItem() {
            LogUtils.v(TAG, "onLastItem");

            if (!mStopLoadHistoryMessages) {
                getHistoryMessages(mCurrentHistoryMessagePage + 1, 20);
            }
        }

        // Routes a tap by message type, only for messages whose deleted flag is -1 or 0. Type 3
        // cards are told apart by comparing their description with the map tip and distance tip
        // strings in the current locale, so changing those resources changes which action a stored
        // card gets. Type 10 opens the article. Any type other than 2 and 4 that has queryData
        // starts a web search, and one with only linkData opens its URL. Failures to start an
        // activity are logged.
        @Override
        public void onClickItem(Message message) {

            LogUtils.v(TAG, "onClickItem");

            if (message.deleted == -1 || message.deleted == 0) {

                if (message.type == 2) {

                    // no action for image, video or audio files for now
                    if (Tools.isMimeTypeImage(message.file.file.mimeType)) {
                    } else if (Tools.isMimeTypeVideo(message.file.file.mimeType)) {
                    } else if (Tools.isMimeTypeAudio(message.file.file.mimeType)) {
                    }

                } else if (message.type == 3) {

                    // Map tip: opens the maps app with a search for the stored address.
                    if (message.attributes.linkData.desc.equalsIgnoreCase(getResources().getString(R.string.ai_google_map_tips))) {

                        if ((message.attributes.queryData).toString() != null) {
                            directToGoogleMap((message.attributes.queryData).toString());
                            Log.v("ServicePointInfo", "directToGoogleMap");
                        }

                    } else if (message.attributes.linkData.desc.equalsIgnoreCase(getResources().getString(R.string.ai_distance_calculation_tips))) {
                        directToAsusWebInfo();
                        Log.v("ServicePointInfo", "directToWeb");
                    } else {
                        directToLocationSettings();
                        Log.v("ServicePointInfo", "directToLocationSettings");
                    }

                } else if (message.type == 4) {
                    //for now dont do any action
                } else if (message.type == 10) {
                    if (message.attributes != null && message.attributes.linkData != null) {
                        try {
                            // A stored deep link wins over the web URL; an empty or missing one
                            // falls back to the URL.
                            String deepLink = message.attributes.linkData.deepLink;

                            if (!TextUtils.isEmpty(deepLink)) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
                                startActivity(i);
                            } else {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(message.attributes.linkData.url));
                                startActivity(i);
                            }

                        } catch (Exception ex) {
                            LogUtils.w(TAG, ex);
                        }
                    }

                } else if (message.attributes != null && message.attributes.queryData != null) {

                    LogUtils.v(TAG, "Launch query", message.attributes.queryData);

                    // ACTION_WEB_SEARCH with SearchManager.QUERY hands the text to whichever app
                    // handles web searches.
                    Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                    intent.putExtra(SearchManager.QUERY, message.attributes.queryData);

                    try {
                        startActivity(intent);
                    } catch (Exception ex) {
                        LogUtils.w(TAG, ex);
                    }

                } else if (message.attributes != null && message.attributes.linkData != null) {

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(message.attributes.linkData.url));

                    try {
                        startActivity(i);
                    } catch (Exception ex) {
                        LogUtils.w(TAG, ex);
                    }
                }

            }

        }

        @Override
        public void onLongClick(Message message) {

        }
    };


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Switches the button to the mic when the editor becomes empty and voice may be tried, and to
     * send as soon as it has text. changeInputType ignores repeats, so typing more characters
     * causes no further fade.
     */
    protected TextWatcher mMessageTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if ((s.length() == 0) && isRecognitionServiceAvailable() && mCanTryAudioInput) {
                changeInputType(InputButtonType.AUDIO);
            } else {
                changeInputType(InputButtonType.TEXT);
            }
        }
    };

    /**
     * A single instance is kept so onDestroy unregisters exactly the receiver that onCreate
     * registered.
     */
    private BroadcastReceiverImplementation broadcastReceiverImplementation = new BroadcastReceiverImplementation();

    private class BroadcastReceiverImplementation extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Sends the first recognizer hypothesis, the most likely one, to askAi tagged as speech input;
     * a cancelled or empty result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SPEECH && resultCode == RESULT_OK && data != null) {
            List<String> heard = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (heard != null && !heard.isEmpty()) {
                askAi(heard.get(0), GAInfo.InputActions.SPEECH);
            }
        }
    }

    /**
     * Request 33 (audio, from onStart or the mic tap) starts recognition only if a mic tap is
     * pending. Request 50 (coarse location from a service point query) follows a grant with the
     * fine location request. Request 56 and any other code need nothing here. An empty grant
     * array, as when the request is interrupted, counts as not granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        LogUtils.v(TAG, "onRequestPermissionsResult", requestCode);

        switch (requestCode) {
            case 33: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    if (mPendingVoiceInput) {
                        mPendingVoiceInput = false;
                        onVoiceInput();
                    }
                }
                return;
            }

            case 50: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkFineLocationPermission();
                }
                return;
            }

            case 56: {
                return;
            }

        }
    }

    /**
     * Fetches an article asynchronously and adds it as an article card. The answer HTML is reduced
     * to plain text and tabs and line breaks become spaces. An object replacement character with
     * whitespace on both sides, as left by embedded images, is removed along with that whitespace.
     * The summary keeps the first 48 characters plus "..." when longer: a 100-character answer
     * gives 51 characters, while a 30-character one stays whole. Errors while building the card
     * are logged, and a failed fetch adds nothing.
     */
    protected void loadEKMArticle(int articleId, final AiExtras aiExtras) {
        if (mArticleService == null) {
            mArticleService = new ArticleService(this);
        }

        EKMApiCallback<Article> callback = new EKMApiCallback<Article>() {
            @Override
            public void onSuccess(Article article) {
                try {
                    String raw = Html.fromHtml(article.getAnswer()).toString();
                    raw = raw.replaceAll("[\\t\\n\\r]", " ");
                    raw = raw.replaceAll("\\s+\\uFFFC\\s+", "");

                    StringBuilder sb = new StringBuilder(raw);

                    boolean omitted = false;
                    int max = 48;

                    if (sb.length() > max) {
                        omitted = true;
                        max = 48;
                    } else {
                        max = sb.length();
                    }

                    StringBuilder summary = new StringBuilder(sb.substring(0, max));

                    if (omitted) {
                        summary.append("...");
                    }

                    // Built from the article id, so onClickItem tries this deep link before the
                    // web URL from KBUtils.
                    String deepLink = "asussupport://article/ekm/" + article.getId();

                    addArticleMessage(article.getTitle(), summary.toString(), KBUtils.getKbUrl(article), deepLink, aiExtras);
                } catch (Exception ex) {
                    LogUtils.w(TAG, ex);
                }
            }

            @Override
            public void onFail(EKMApiCallback<Article>.Response response) {

            }
        };

        mArticleService.getArticleAndReportRead(String.valueOf(articleId), QueryParameters.ARTICLE_FIELDS_STANDARD, null, callback, false);
    }


    /**
     * Public and not final, so subclasses can supply their own local user; onCreate calls it once.
     */
    public ChatUser getActiveChatUser() {
        return new ChatUser("", "user", "");
    }

    public ChatUser getAiChatUser() {
        String aiName = getString(R.string.ai_chat_user_name);
        String aiDefaultAvatarUrl = "drawable://" + R.drawable.ic_zenfonecare_logo;
        return new ChatUser(aiName, "ai", aiDefaultAvatarUrl);
    }


    /**
     * Replaces the AI user only when the new one has both a userID and a name; a missing avatar
     * gets the same logo drawable as getAiChatUser. Messages already built keep the user they were
     * built with.
     */
    public void updateAiChatUser(ChatUser newAiChatUser) {
        if (newAiChatUser != null &&
                !TextUtils.isEmpty(newAiChatUser.userID) &&
                !TextUtils.isEmpty(newAiChatUser.name)) {
            if (TextUtils.isEmpty(newAiChatUser.avatarURL)) {
                newAiChatUser.avatarURL = "drawable://" + R.drawable.ic_zenfonecare_logo;
            }
            mAiUser = newAiChatUser;
        }
    }

    public static void setSpeechOn(boolean speechOn) {
        mSpeechOn = speechOn;
    }

    /**
     * Speaks only after setSpeechOn(true); TTS was set up with the chat language in onCreate.
     */
    protected final void AiSpeak(String speech) {
        if (mSpeechOn) {
            TTS.speak(speech);
        }
    }

    /**
     * The home button first tries to hide the keyboard. If the hide request is accepted, going
     * back waits for mResultReceiver; otherwise back happens at once.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                if (!hideKeyboard()) {
                    onBackPressed();
                }
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }


    /**
     * Returns false when nothing has focus or the input method does not take the request; in that
     * case nothing waits on mResultReceiver.
     */
    protected boolean hideKeyboard() {
        boolean ret = false;

        if (getCurrentFocus() != null) {
            InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            ret = mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS, mResultReceiver);
        }

        Log.d(TAG, "hideKeyboard ret: " + ret);

        return ret;
    }

    /**
     * Gets the input method's answer to hideKeyboard's request and then goes back whatever the
     * result code, so one home press both hides the keyboard and leaves. Its Handler is created on
     * the thread that builds the activity, the main thread.
     */
    ResultReceiver mResultReceiver = new ResultReceiver(new Handler()) {
        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            Log.d(TAG, "keyboard hide result code: " + resultCode);

            onBackPressed();
        }
    };

    public final CHAT_LANGUAGE getChatLanauge() {
        return mCurrentLanguage;
    }

    /**
     * Opens the named maps activity with a maps query whose q parameter is the URI-encoded
     * address; an address such as 5 Main St becomes 5%20Main%20St.
     */
    private void directToGoogleMap(String address) {
        // Construct the Uri object
        String uriStr = String.format("http://maps.google.co.in/maps?q=%s", Uri.encode(address));
        // Construct an Intent object
        Intent intent = new Intent();

        // Set package name & class name of the target application
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

        // Set the action for the intent
        intent.setAction(android.content.Intent.ACTION_VIEW);

        // Set the data for the intent as the Uri object
        intent.setData(Uri.parse(uriStr));

        // start the activity using the intent
        startActivity(intent);
    }

    /**
     * Opens the system location source settings; if no settings screen can open, it only prints
     * the stack trace.
     */
    private void directToLocationSettings() {

        try {
            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the fixed support article page in a browser; a tap on the distance-tip card leads
     * here.
     */
    private void directToAsusWebInfo() {
        Uri uri = Uri.parse("https://www.vendor.example/tw/support/article/715");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    /**
     * Always true here, so the mic choice in onResume and in the text watcher rests only on
     * mCanTryAudioInput; subclasses may override it.
     */
    public boolean isRecognitionServiceAvailable() {
        return true;
    }

    /**
     * Takes one of two parameter forms. faq-id holds one id or a comma list: "12, 34" loses its
     * spaces, splits into 12 and 34, and each is loaded, with non-numbers logged and skipped. faq
     * names a topic, or an array whose first entry is used; the topic is looked up in the rich
     * message's faqs object. A missing topic opens a UserVoice cross search for it, and an array
     * of ids loads each article. Articles load asynchronously, so their cards may arrive in any
     * order.
     */
    protected void handleFaqQuery(BaseAction intentAction, BaseRichMessages richMessages, AiExtras aiExtras) {
        LogUtils.d(TAG, "handleFaqQuery");

        if (intentAction.isParameterFaqId()) {
            LogUtils.v(TAG, "Action parameter is faq-id.");

            JsonElement faqIds = intentAction.getParameterFaqId();

            if (faqIds != null) {
                String faqIdsString = faqIds.getAsString();
                LogUtils.d(TAG, faqIdsString);

                if (faqIdsString.contains(",")) {
                    String[] ids = faqIdsString.replaceAll("\\s+", "").split(",");

                    for (String id : ids) {
                        try {
                            int faqIdInt = Integer.parseInt(id);
                            loadEKMArticle(faqIdInt, aiExtras);
                        } catch (NumberFormatException ex) {
                            LogUtils.w(TAG, ex.toString());
                        }
                    }
                } else {
                    try {
                        int faqIdInt = Integer.parseInt(faqIdsString);
                        loadEKMArticle(faqIdInt, aiExtras);
                    } catch (NumberFormatException ex) {
                        LogUtils.w(TAG, ex.toString());
                    }
                }
            }

        } else if (intentAction.isParameterFaq()) {
            LogUtils.v(TAG, "Action parameter is faq.");

            JsonElement faq = intentAction.getParameterFaq();

            if (faq != null) {

                JsonElement faqsMessage = richMessages.getFaqs();

                if (faqsMessage != null && faqsMessage.isJsonObject()) {

                    String faqString;

                    if (faq.isJsonArray() && (faq.getAsJsonArray().size() >= 1)) {
                        faqString = faq.getAsJsonArray().get(0).getAsString();
                    } else {
                        faqString = faq.getAsString();
                    }

                    JsonElement faqIds = faqsMessage.getAsJsonObject().get(faqString);

                    if (faqIds == null) {
                        UserVoice.launchCrossSearch(UserFeedbackUtil.getNewConfigInterface(this), faqString);
                    } else {
                        if (faqIds.isJsonArray()) {
                            for (JsonElement faqId : faqIds.getAsJsonArray()) {
                                LogUtils.v(TAG, faqId.getAsInt());
                                loadEKMArticle(faqId.getAsInt(), aiExtras);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Branches on ACCESS_COARSE_LOCATION. If it is not granted and not marked never-ask, it is
     * requested under code 50. If it is not granted but marked never-ask, this app's details page
     * opens in system settings with settings fragment extras. If it is granted, a
     * location-settings card comes first when both GPS and Wi-Fi are off, then a tip, then the
     * lookup that answers with service points.
     */
    protected void handleQueryServicePoint(BaseAction action, BaseRichMessages richMessages, AiExtras aiExtras) {
        LogUtils.d(TAG, "handleQueryServicePoint");

        JsonElement servicePointInfoPayload = richMessages.getServicePointInfo();
        boolean disablePermissionHintDialog = LocationUtils.getNeverAskLocationPermission(this);

        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) && !disablePermissionHintDialog) {

            LogUtils.v(TAG, "Location Permission not granted");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 50);
        } else if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) && disablePermissionHintDialog) {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
            intent.putExtra("package", getPackageName());
            intent.putExtra(":settings:fragment_args_key", "permission_settings");
            intent.putExtra(":settings:fragment_args_key_highlight_times", 3);

            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (!LocationUtils.isGPSEnabled(AiChatActivity.this) && !LocationUtils.isWiFiEnabled(AiChatActivity.this)) {
                Log.v("ServicePointInFo", "location is now disabled");
                directAiUserToLocationSettings(null, null);
            }

            addAiUserChatMessage(getResources().getString(R.string.ai_location_tips), aiExtras);
            showServicePointInfo(richMessages, servicePointInfoPayload, action, aiExtras);
        }
    }


    //Get service point in the same city in city input cases
    public void replyServicePointInfo(BaseRichMessages richMessages, List<Map<String, Object>> servicePointInfo, BaseAction action, String mLatitude, String mLongitude, AiExtras aiExtras) {

        // The list arrives sorted by distance from the user, so index 0 is the nearest point. With
        // a closest parameter and a city, the first point whose address contains the city is shown
        // with a more-points card. With a city alone, every matching point is shown, then one
        // more-points card. Without a city, the nearest point and the more-points card are shown.
        // Each path first speaks and shows its template, with spaces removed from the closest term
        // and the city filled in.
        if (action.getSpecificParameter("closest") != null) {
            if (action.getSpecificParameter("geo-city-zh") != null) {
                JsonElement messageElement = richMessages.getMessage("closest");
                String responseMessage = messageElement.getAsString();

                responseMessage = String.format(responseMessage, action.getSpecificParameter("closest").replaceAll("\\s+", ""), action.getSpecificParameter("geo-city-zh"));

                AiSpeak(responseMessage);
                addAiUserChatMessage(responseMessage, aiExtras);
                Log.v("ServicePoint", "Find closest " + action.getSpecificParameter("geo-city-zh") + " Service Point");
                // Counts the points that don't match, and reaches the list size only when no
                // address contains the city. For 3 points with none in the city, count ends at 3
                // and the no-service-point message is added; a match at index 1 breaks out with
                // count 1.
                int count = 0;

                for (int q = 0; q < servicePointInfo.size(); q++) {
                    String value = servicePointInfo.get(q).get("Add").toString();
                    if (value.contains(action.getSpecificParameter("geo-city-zh"))) {
                        directAiUserToGoogleMap(servicePointInfo.get(q), null, null, mLatitude, mLongitude, aiExtras);
                        directAiUserToGoogleMap(null, getResources().getString(R.string.ai_get_more_service_point_title), getResources().getString(R.string.ai_distance_calculation_tips), null, null, aiExtras);
                        break;
                    } else {
                        count++;
                    }
                }

                if (count == servicePointInfo.size()) {
                    String noServicePoint = String.format(getResources().getString(R.string.ai_no_servicepoint_in_city), action.getSpecificParameter("geo-city-zh"));
                    addAiUserChatMessage(noServicePoint, null);
                }

            } else {
                JsonElement messageElement = richMessages.getMessage("simplest-info");
                String responseMessage = messageElement.getAsString();

                AiSpeak(responseMessage);
                addAiUserChatMessage(responseMessage, aiExtras);
                Log.v("ServicePoint", "Find the nearest Service Point for current location");

                directAiUserToGoogleMap(servicePointInfo.get(0), null, null, mLatitude, mLongitude, aiExtras);
                directAiUserToGoogleMap(null, getResources().getString(R.string.ai_get_more_service_point_title), getResources().getString(R.string.ai_distance_calculation_tips), null, null, aiExtras);
            }

        } else if (action.getSpecificParameter("closest") == null) {
            if (action.getSpecificParameter("geo-city-zh") != null) {
                JsonElement messageElement = richMessages.getMessage("city-only");
                String responseMessage = messageElement.getAsString();

                responseMessage = String.format(responseMessage, action.getSpecificParameter("geo-city-zh"));

                AiSpeak(responseMessage);
                addAiUserChatMessage(responseMessage, aiExtras);
                Log.v("ServicePoint", "Find Assigned " + action.getSpecificParameter("geo-city-zh") + " Service Point");

                // There is no break here, so count equals the list size only if nothing matched.
                // For 5 points with 2 matches, count ends at 3 and the more-points card follows
                // the two map cards.
                int count = 0;

                for (int q = 0; q < servicePointInfo.size(); q++) {
                    String value = servicePointInfo.get(q).get("Add").toString();
                    if (value.contains(action.getSpecificParameter("geo-city-zh"))) {
                        directAiUserToGoogleMap(servicePointInfo.get(q), null, null, mLatitude, mLongitude, aiExtras);
                    } else {
                        count++;
                    }
                }

                if (count == servicePointInfo.size()) {
                    String noServicePoint = String.format(getResources().getString(R.string.ai_no_servicepoint_in_city), action.getSpecificParameter("geo-city-zh"));
                    addAiUserChatMessage(noServicePoint, null);
                } else {
                    directAiUserToGoogleMap(null, getResources().getString(R.string.ai_get_more_service_point_title), getResources().getString(R.string.ai_distance_calculation_tips), null, null, aiExtras);
                }

            } else {
                JsonElement messageElement = richMessages.getMessage("simplest-info");
                String responseMessage = messageElement.getAsString();
                AiSpeak(responseMessage);
                addAiUserChatMessage(responseMessage, aiExtras);
                Log.v("ServicePoint", "No [closest & city], find the nearest Service Point");

                directAiUserToGoogleMap(servicePointInfo.get(0), null, null, mLatitude, mLongitude, aiExtras);
                directAiUserToGoogleMap(null, getResources().getString(R.string.ai_get_more_service_point_title), getResources().getString(R.string.ai_distance_calculation_tips), null, null, aiExtras);
            }
        }

    }

    /**
     * Starts an asynchronous location lookup. The callback uses the rich message's service point
     * payload when it is a JSON object; otherwise it parses the bundled servicepoint.xml asset
     * with SAX. It then sorts the points by distance from the fix and passes them, with the fix's
     * latitude and longitude, to replyServicePointInfo. An empty list is only logged, a null fix
     * adds the location-unavailable tip, and asset parse errors are swallowed.
     */
    public void showServicePointInfo(final BaseRichMessages richMessages, final JsonElement servicePointInfoPayload, final BaseAction action, final AiExtras aiExtras) {

        Log.v("ServicePointInFo", "showServicePointInfo");
        MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {

            @Override
            public void gotLocation(Location location) {

                if (location != null) {

                    if (servicePointInfoPayload != null && servicePointInfoPayload.isJsonObject()) {

                        List<Map<String, Object>> resultInfo;

                        resultInfo = LocationUtils.payloadContentParsing(servicePointInfoPayload.toString());
                        // getSortedServicePointInfo takes longitude before latitude.
                        resultInfo = LocationUtils.getSortedServicePointInfo(resultInfo, location.getLongitude(), location.getLatitude());
                        Log.v("ServicePointInFo", "====== Get Payload Result ======");
                        Log.v("ServicePointInFo", "Payload from server:" + resultInfo.toString());

                        if (resultInfo.size() != 0) {
                            replyServicePointInfo(richMessages, resultInfo, action, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), aiExtras);
                        } else {
                            Log.v("ServicePointInFo", "servicePointInfoPayload is null (in payload content parsing phase)");
                        }

                    } else {

                        Log.v("ServicePointInFo", "====== Get ServicePoint Information from asset======");

                        List<Map<String, Object>> resultInfo;

                        try {
                            SAXParserFactory factory = SAXParserFactory.newInstance();
                            SAXParser parser = factory.newSAXParser();

                            XMLReader xmlReader = parser.getXMLReader();

                            LocationXMLParser servicePointParser = new LocationXMLParser();

                            xmlReader.setContentHandler(servicePointParser);

                            // The stream is closed in finally, so a parse error does not leave the
                            // asset open.
                            InputStream is = getAssets().open("servicepoint.xml");
                            try {
                                xmlReader.parse(new InputSource(is));
                            } finally {
                                is.close();
                            }

                            resultInfo = servicePointParser.getParsedServicePoint();

                            resultInfo = LocationUtils.getSortedServicePointInfo(resultInfo, location.getLongitude(), location.getLatitude());
                            Log.v("ServicePointInFo", "ServicePoint Information from asset:" + resultInfo.toString());

                            if (resultInfo.size() != 0) {
                                replyServicePointInfo(richMessages, resultInfo, action, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), aiExtras);
                            } else {
                                Log.v("ServicePointInFo", "servicePointInfoPayload is null (in XML content parsing phase)");
                            }


                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                } else {
                    Log.v("ServicePointInFo", "Location is null");

                    addAiUserChatMessage(getResources().getString(R.string.ai_not_available_location_tips), aiExtras);
                }

            }
        };

        // Kept in mLocation so onDestroy can remove updates if the activity ends before a fix
        // arrives.
        mLocation = new MyLocation();
        mLocation.getLocation(this, locationResult);
    }

    /**
     * Looks up the app name in the rich message's apps object. A mapped value of the form
     * package/activity starts that component, and a plain package starts its launch intent.
     * Success adds the success template with the name, and any failure adds the fail template.
     * Without a mapping, the any-name parameter is tried when the name is empty, and
     * InstalledAppsHelper starts an installed app by that name, with the success text using its
     * localized label; only ActivityNotFoundException is caught there.
     */
    protected void handleLaunchApp(BaseAction intentAction, BaseRichMessages richMessages, AiExtras aiExtras) {

        LogUtils.d(TAG, "handleLaunchApp");

        String appName = intentAction.getAppNameParamter();
        LogUtils.d(TAG, "Action is launch app", appName);

        JsonElement appsMessage = richMessages.getApps();
        String packageName = null;

        if (appName != null && appsMessage != null && appsMessage.isJsonObject()) {
            JsonElement appPackage = appsMessage.getAsJsonObject().get(appName);

            if (appPackage != null && appPackage.isJsonPrimitive()) {
                packageName = appPackage.getAsString();
            }
        }

        if (!TextUtils.isEmpty(packageName)) {
            try {
                if (packageName.contains("/")) {
                    // Example: com.example/com.example.Main splits into package com.example and
                    // class com.example.Main.
                    String[] activityInfo = packageName.split("/");
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(activityInfo[0], activityInfo[1]));
                    startActivity(intent);

                } else {
                    startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
                }

                JsonElement successMessageElement = richMessages.getMessageSuccess();

                if (successMessageElement != null) {
                    String successMessage = successMessageElement.getAsString();
                    successMessage = String.format(successMessage, appName);
                    AiSpeak(successMessage);
                    addAiUserChatMessageWithLikeDislike(successMessage, aiExtras);
                }

            } catch (ActivityNotFoundException ex) {
                Log.w(TAG, ex);

                JsonElement failMessageElement = richMessages.getMessageFail();

                if (failMessageElement != null) {
                    String failMessage = failMessageElement.getAsString();
                    failMessage = String.format(failMessage, appName);
                    AiSpeak(failMessage);
                    addAiUserChatMessage(failMessage, aiExtras);
                }

            } catch (Exception ex) {
                Log.w(TAG, ex);

                JsonElement failMessageElement = richMessages.getMessageFail();

                if (failMessageElement != null) {
                    String failMessage = failMessageElement.getAsString();
                    failMessage = String.format(failMessage, appName);
                    AiSpeak(failMessage);
                    addAiUserChatMessage(failMessage, aiExtras);
                }

            }
        } else {
            if (TextUtils.isEmpty(appName)) {
                appName = intentAction.getAppNameAnyParamter();
            }

            if (!TextUtils.isEmpty(appName)) {
                LogUtils.v(TAG, "Try app", appName);
                try {
                    InstalledAppsHelper appsHelper = new InstalledAppsHelper(this);
                    appsHelper.startActivityByName(appName);

                    JsonElement successMessageElement = richMessages.getMessageSuccess();

                    if (successMessageElement != null) {
                        String successMessage = successMessageElement.getAsString();
                        appName = InstalledAppsHelper.getLocaleLableIfExist(appName);
                        successMessage = String.format(successMessage, appName);
                        AiSpeak(successMessage);
                        addAiUserChatMessageWithLikeDislike(successMessage, aiExtras);
                    }

                } catch (ActivityNotFoundException ex) {
                    LogUtils.w(TAG, ex);

                    JsonElement failMessageElement = richMessages.getMessageFail();

                    if (failMessageElement != null) {
                        String failMessage = failMessageElement.getAsString();
                        failMessage = String.format(failMessage, appName);
                        AiSpeak(failMessage);
                        addAiUserChatMessage(failMessage, aiExtras);
                    }

                }
            }
        }
    }

    /**
     * Maps the settings name, through the rich message's settings object, to an intent action
     * string that is started directly. Success adds the success template filled with the settings
     * name and the like/dislike form; ActivityNotFoundException or any other exception adds the
     * fail template instead. Nothing happens when the settings object is missing.
     */
    protected void handleOpenSettings(BaseAction intentAction, BaseRichMessages richMessages, AiExtras aiExtras) {

        LogUtils.d(TAG, "handleOpenSettings");

        String settings = intentAction.getSettingsParamter();

        JsonElement settingsMessage = richMessages.getSettings();

        if (settingsMessage != null && settingsMessage.isJsonObject()) {
            JsonElement settingsProvider = settingsMessage.getAsJsonObject().get(settings);

            try {
                if (settingsProvider.isJsonPrimitive()) {
                    startActivity(new Intent(settingsProvider.getAsString()));
                }

                JsonElement successMessageElement = richMessages.getMessageSuccess();

                if (successMessageElement != null) {
                    String successMessage = successMessageElement.getAsString();
                    successMessage = String.format(successMessage, settings);
                    AiSpeak(successMessage);
                    addAiUserChatMessageWithLikeDislike(successMessage, aiExtras);
                }

            } catch (ActivityNotFoundException ex) {
                Log.w(TAG, ex);

                JsonElement failMessageElement = richMessages.getMessageFail();

                if (failMessageElement != null) {
                    String failMessage = failMessageElement.getAsString();
                    failMessage = String.format(failMessage, settings);
                    AiSpeak(failMessage);
                    addAiUserChatMessage(failMessage, aiExtras);
                }

            } catch (Exception ex) {
                Log.w(TAG, ex);

                JsonElement failMessageElement = richMessages.getMessageFail();

                if (failMessageElement != null) {
                    String failMessage = failMessageElement.getAsString();
                    failMessage = String.format(failMessage, settings);
                    AiSpeak(failMessage);
                    addAiUserChatMessage(failMessage, aiExtras);
                }

            }
        }
    }

    /**
     * Uses the faq parameter as a keyword and opens a UserVoice cross search for it; without the
     * parameter nothing happens.
     */
    protected void handleKeywordSearch(BaseAction intentAction) {
        LogUtils.d(TAG, "handleKeywordSearch");

        JsonElement keyword = intentAction.getParameterFaq();

        if (keyword != null) {
            UserVoice.launchCrossSearch(UserFeedbackUtil.getNewConfigInterface(this), keyword.getAsString());
        }
    }

    /**
     * Opens the deep link parameter with ACTION_VIEW; an empty link does nothing, and a link no
     * app can open is only logged.
     */
    protected void handleOpenDeepLink(BaseAction intentAction) {
        LogUtils.d(TAG, "handleOpenDeepLink");

        String deeplink = intentAction.getDeeplinkParamter();

        if (!TextUtils.isEmpty(deeplink)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(deeplink));
                startActivity(intent);

            } catch (ActivityNotFoundException ex) {
                LogUtils.w(TAG, ex.toString());
            }

        }
    }

    /**
     * Only the commands boost and optimize, in any letter case, run a task. Any other command, or
     * a task that returns false, leads to the fail template. The success text uses the
     * like/dislike form and the fail text does not; neither is formatted.
     */
    protected void handleRunMobileManager(BaseAction intentAction, BaseRichMessages richMessages, AiExtras aiExtras) {
        LogUtils.d(TAG, "handleRunMobileManager");

        String command = intentAction.getRunMobileManagerCommand();

        boolean isSuccessful = false;

        if ("boost".equalsIgnoreCase(command)) {
            isSuccessful = MobileManagerHelp.getInstance(this).runBoost();
        } else if ("optimize".equalsIgnoreCase(command)) {
            isSuccessful = MobileManagerHelp.getInstance(this).runOptimize();
        }

        if (isSuccessful) {
            JsonElement successMessageElement = richMessages.getMessageSuccess();

            if (successMessageElement != null) {
                String successMessage = successMessageElement.getAsString();
                AiSpeak(successMessage);
                addAiUserChatMessageWithLikeDislike(successMessage, aiExtras);
            }
        } else {
            JsonElement failMessageElement = richMessages.getMessageFail();

            if (failMessageElement != null) {
                String failMessage = failMessageElement.getAsString();
                AiSpeak(failMessage);
                addAiUserChatMessage(failMessage, aiExtras);
            }
        }

    }

    /**
     * Shows a search card only when the question is non-empty and the rich messages ask for a
     * search fallback. The title template is formatted with the question, so a template such as
     * Search for %s with the question wifi becomes Search for wifi.
     */
    protected void handleInputUnknown(BaseAction intentAction, BaseRichMessages richMessages, AiExtras aiExtras, String userQuery) {
        LogUtils.d(TAG, "handleInputUnknown");

        if (!TextUtils.isEmpty(userQuery) && richMessages.isFallbackActionSearch()) {
            String title = String.format(richMessages.getFallbackTitle().getAsString(), userQuery);
            String description = richMessages.getFallbackDescription().getAsString();

            addAiUserDoSearchMessage(userQuery, title, description, aiExtras);
        }
    }

    /**
     * Used when the service gave no usable answer: shows a search card whose description formats
     * the question into a localized template, so a tap searches the web for it. An empty question
     * adds nothing.
     */
    protected void handleUnexceptedRequest(AiExtras aiExtras, String userQuery) {
        LogUtils.d(TAG, "handleUnexceptedRequest");

        if (!TextUtils.isEmpty(userQuery)) {
            String title = getString(R.string.txt_housekeeper_search_please_searching);
            String description = String.format(getString(R.string.asus_chat_will_search_something_for_u), userQuery);

            addAiUserDoSearchMessage(userQuery, title, description, aiExtras);
        }
    }

}
