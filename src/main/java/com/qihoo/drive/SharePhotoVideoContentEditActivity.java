/*
 * Lets the user compose a photo or video post and upload it. The launching intent sets the mode,
 * and the screen then shows a preview, an editor with a 140-character limit and inline tag and
 * friend spans, a location picker and an optional follow-on share target. publish() is the only
 * caller of sharePhoto and shareVideo. Photo results come back through the shareCallback field;
 * video results come back through onAuthReady and onShareResult after shareWithSession starts the
 * task, possibly after a mobile-data confirmation. The loading dialog marks a post in flight:
 * results that arrive once it is gone are dropped, and dismissing it cancels the request.
 * selectedTags and selectedFans are keyed by the clickTime of the span inserted in the editor, and
 * while a NetworkReconnector is held neither share path starts an upload.
 */
package com.qihoo.drive;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.community.ActivityMyFriendSelectList;
import com.qihoo.dr.community.CheYouQuanFragment;
import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.community.ShareOptionPopup;
import com.qihoo.dr.community.ShareVideoPlayerView;
import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.community.pojo.ShareVideoItem;
import com.qihoo.dr.community.share.Cancelable;
import com.qihoo.dr.community.share.ChannelRepository;
import com.qihoo.dr.community.share.ChannelRepositoryBuilder;
import com.qihoo.dr.community.share.SharePhotoTask;
import com.qihoo.dr.community.share.ShareServerImpl;
import com.qihoo.dr.community.share.FeedSourceImpl;
import com.qihoo.dr.community.share.UserAgentUtils;
import com.qihoo.dr.community.share.VideoShareTask;
import com.qihoo.dr.pojo.GPSInfo;
import com.qihoo.dr.pojo.JavaBean.FansResult;
import com.qihoo.dr.pojo.JavaBean.FindChannel;
import com.qihoo.dr.pojo.ShareVideoResult;
import com.qihoo.dr.ShareVideo.VideoUtils;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.ImageUtil;
import com.qihoo.dr.utils.LocationHelperWrapper;
import com.qihoo.dr.utils.NetworkReconnector;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.StringUtil;
import com.qihoo.dr.utils.ThumbnailUtil;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.VideoLocationStore;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.utils.fresco.FrescoUtils;
import com.qihoo.dr.utils.fresco.ThumbDraweeView;
import com.qihoo.dr.utils.pojo.LocalVideo;
import com.qihoo.dr.utils.ui.FakeProgressBar;
import com.qihoo.dr.utils.ui.KeepScreenActivity;
import com.qihoo.dr.utils.ui.TextLoadingDialog;
import com.qihoo.dr.utils.view.RichEditText;
import com.qihoo.dr.utils.view.RichText;
import com.qihoo.dr.utils.view.flowlayout.FlowLayout;
import com.qihoo.dr.utils.view.flowlayout.TagFlowLayout;
import com.qihoo.dr.view.UserProtocolView;
import com.qihoo.dr.env.AddressLookup;
import com.qihoo.dr.env.CarBrandNames;
import com.qihoo.dr.env.SettingsPrefs;
import com.qihoo.dr.dialog.DialogHelper;
import com.qihoo.dr.plugin.PluginSwitch;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SharePhotoVideoContentEditActivity extends KeepScreenActivity implements
        View.OnClickListener, VideoShareTask.ShareCallback {
    private static final String TAG = "SharePhotoVideoContentEditActivity";
    /**
     * Passed to StringUtil.trimPrefixes on every edit in afterTextChanged and to
     * StringUtil.trimSuffixes just before either share path measures and sends the text.
     */
    private static final String[] trimChars = new String[]{"\n", " ", "　"};
    /**
     * Read from ARG_IS_TRAFFIC in initData. It picks the title, skips the location lookup at start
     * and is handed to the video share call.
     */
    private boolean isTraffic;
    private ShareVideoPlayerView videoPlayer;
    private boolean isVideo;
    private RichEditText contentEdit;
    private TextView wordsCountView;
    private ThumbDraweeView thumbView;
    private TextLoadingDialog loadingDialog;
    /**
     * Local path of the video or image being posted. In photo mode it is also the file opened by
     * the full-screen viewer and read for EXIF coordinates.
     */
    private String mediaUrl;
    /**
     * Filled only by loadImageFromFile in video mode. It is the saved JPEG thumbnail that is
     * uploaded with the video and counted in the mobile-data estimate.
     */
    private String thumbUrl;
    /**
     * Raw coordinates from the intent, the stored video location, EXIF or live location updates. A
     * value of exactly 0 on either axis counts as unknown in locateCurrentGps.
     */
    private double latitude;
    private double longitude;
    private View btnBack;
    private TextView btnDone;
    /**
     * Handle of the running upload. cancelShare cancels and clears it, and both error callbacks
     * cast it to read the server's errorMessage.
     */
    private Cancelable shareRequest;
    private View shareTipsView;
    private View atTagLayout;
    private View atTagView;
    private View atFriendView;
    /**
     * Sent to both share calls as the flag for whether the location goes out with the post.
     */
    private boolean includeLocation = true;
    private View locationView;
    private TextView locationText;
    private TextView videoTimeView;
    private TextView videoSizeView;
    /**
     * Five follow-on share buttons built in initOptionViews. Each carries its
     * ShareOptionPopup.ShareType as the view tag.
     */
    private View[] tagOptionViews;
    private View videoInfoLayout;
    /**
     * The follow-on share button currently chosen, or null. Its tag decides autoShareType in
     * onShareSuccess.
     */
    private View selectedShareView;
    private FakeProgressBar uploadProgressBar;
    private UserProtocolView protocolCheck;
    private ShareServerImpl shareServer;
    private AccountManager accountManager;
    private LocationHelperWrapper locationHelper;
    /**
     * elapsedRealtime taken when the fake upload progress starts. It is used only to log how long
     * the upload ran before timing out.
     */
    private long loadingStartTime;
    /**
     * Non-null only while checkLoginAndProtocol is waiting for the server to become reachable.
     * Both share paths treat a non-null value as "no network yet", and releaseLocationTask stops
     * and clears it.
     */
    private NetworkReconnector networkReconnector;
    private TagSelectionHelper tagHelper;
    private GPSInfo gpsInfo;
    /**
     * Set once the location picker returns. After that, address lookups that finish late no longer
     * overwrite the user's choice.
     */
    private boolean locationChanged;
    private String fromActivity;
    private String emptyText = "";
    /**
     * Tags inserted into the text, keyed by the clickTime of their span. The TextWatcher and
     * onTagDeselected remove an entry when its span text is deleted.
     */
    private Map<Long, FindChannel.Item> selectedTags = new HashMap<Long, FindChannel.Item>();
    /**
     * Friends inserted into the text, keyed the same way as selectedTags. Only the TextWatcher
     * removes them.
     */
    private Map<Long, FansResult.Fans> selectedFans = new HashMap<Long, FansResult.Fans>();
    /** 用户已确认使用移动网络发布 **/
    private boolean mobileShareConfirmed = false;
    /**
     * Receives results for the photo path; sharePhoto builds ShareServerImpl with it. Only
     * onPhotoShareResult acts.
     */
    private ShareServerImpl.ShareCallback shareCallback = new ShareServerImpl.ShareCallback() {
        @Override
        public void onPhotosResult(String requestId, List<ShareItem> data, int errorCode) {

        }

        @Override
        public void onPhotoShareResult(String requestId, String resultMessage, String resultId, String photoId, int errorCode, int achieveAmount) {
            AppLog.warn(TAG, "onShareFinish errorcode = " + errorCode);
            // With the loading dialog gone nobody is waiting on this post, so the result is
            // dropped without a toast.
            if (loadingDialog == null) {
                return;
            }
            dismissLoadingDialog();
            if (errorCode == 0) {
                onShareSuccess(resultMessage, resultId, photoId, achieveAmount);
            } else {
                // The cast assumes shareRequest came from startPhotosTask in sharePhoto. Only the
                // photo path passes this callback to ShareServerImpl.
                showShareError(errorCode, ((SharePhotoTask)shareRequest).errorMessage);
            }
            // Cleared so a later cancelShare from the dialog's dismiss listener has nothing left
            // to cancel.
            shareRequest = null;
        }

        @Override
        public void onStatus(String requestId, int status) {

        }

        @Override
        public void onProfileListResult(String requestId, List<ShareItem> data, int errorCode, Object extras) {

        }
    };
    private boolean isVideoMode() {
        return isVideo;
    }

    /**
     * Enables publishing only when the text is at most 140 characters and the protocol box is
     * checked. For example, 141 characters give delta -1 and the button stays disabled. Both the
     * TextWatcher and the protocol checkbox call this.
     */
    private void updateDoneButton() {
        int word_count = 140;
        int delta = word_count - contentEdit.getText().toString().length();
        if(delta >= 0 && protocolCheck.isChecked()) {
            btnDone.setEnabled(true);
        } else {
            btnDone.setEnabled(false);
        }
    }
    private void updateTagSelection() {
        if (selectedTags.size() > 0) {
            atTagView.setSelected(true);
        } else {
            atTagView.setSelected(false);
        }
        if (selectedFans.size() > 0) {
            atFriendView.setSelected(true);
        } else {
            atFriendView.setSelected(false);
        }
    }
    /**
     * Must run before initData and checkLoginAndProtocol, which use contentEdit, the player, the
     * thumbnail view and tagHelper created here.
     */
    void initViews() {
        // Checking or unchecking the protocol re-evaluates the publish button, because it depends
        // on both the box and the text length.
        protocolCheck = new UserProtocolView(findViewById(R.id.user_protocal_layout),
                new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
                        updateDoneButton();
                    }
                });
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation only when something would be lost: always in video mode,
                // and in photo mode only when text was typed. With nothing typed in photo mode the
                // screen closes at once.
                if(isVideoMode() || !TextUtils.isEmpty(contentEdit.getText().toString())) {
                    exitDialog = DialogUtils.buttonTextDialog(
                            SharePhotoVideoContentEditActivity.this,
                            R.layout.dialog_exit_confirm,
                            R.string.share_edit_exit_Confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    exitDialog.dismiss();
                                    StatAgentHelper.onEvent(SharePhotoVideoContentEditActivity.this, "click_release_cancel");
                                    finishWithAnimation();
                                }
                            },
                            null,
                            R.string.ID_Exit
                    );
                    // Clearing exitDialog on dismiss lets the confirm handler and onKeyDown each
                    // build a fresh dialog next time.
                    exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            exitDialog = null;
                        }
                    });
                    exitDialog.show();
                } else {
                    StatAgentHelper.onEvent(v.getContext(),"click_release_cancel");
                    finishWithAnimation();
                }
            }
        });

        btnDone = (TextView) findViewById(R.id.btnDone);
        btnDone.setVisibility(View.VISIBLE);
        btnDone.setTextColor(getResources().getColorStateList(R.color.title_right_btn_text_color_org));
        btnDone.setText(R.string.share_content_publish);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatAgentHelper.onEvent(SharePhotoVideoContentEditActivity.this,"click_release_release");
                publish();
            }
        });
        contentEdit = (RichEditText) findViewById(R.id.tv_content);
        contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                AppLog.warn(TAG, "onEditorAction actionId = " + actionId  + " event = " + event);
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    publish();
                }
                // Returning false keeps the editor's default handling of the action even after
                // publish() runs.
                return false;
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            // previousText keeps the text as it was before each change. pendingSpans collects rich
            // spans touched by a deletion or replacement until afterTextChanged removes them.
            // rewriting marks the watcher's own edits so their nested callbacks are skipped.
            private String previousText = "";
            private List<RichText.CallableURLSpan> pendingSpans;
            private boolean rewriting;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                AppLog.warn(TAG, "onTextChanged = " + s + " start = " + start + " before = " + before + " count = " + count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                AppLog.warn(TAG, "beforeTextChanged s = " + s + " start = " + start + " after = " + after + " count = " + count);
                if (rewriting) {
                    return;
                }
                if (s != null) {
                    this.previousText = s.toString();
                } else {
                    this.previousText = "";
                }
                // count > 0 means existing characters are being removed or replaced. Pure
                // insertions never queue spans.
                if (count > 0) {
                    int delatStart = start;
                    // Inclusive index of the last character affected. Deleting 3 characters from
                    // index 5 gives the range 5..7.
                    int deltaEnd = start + count - 1;
                    Editable editable = contentEdit.getText();
                    RichText.CallableURLSpan[] spans = editable.getSpans(0, editable.length(), RichText.CallableURLSpan.class);
                    if (spans != null && spans.length > 0) {
                        for (RichText.CallableURLSpan span : spans) {
                            if (span != null) {
                                int startSpan = editable.getSpanStart(span);
                                int endSpan = editable.getSpanEnd(span);
                                AppLog.warn(TAG, "beforeTextChanged startSpan = " + startSpan + " endSpan = " + endSpan);
                                // Overlap test against the span's start and exclusive end.
                                // Deleting index 5 with a span over [3,8) queues it (8 ≥ 5 and 3 ≤
                                // 5), and because the end is exclusive, deleting index 8 just
                                // after the span also queues it.
                                if (endSpan >= delatStart && startSpan <= deltaEnd) {
                                    if (pendingSpans == null) {
                                        pendingSpans = new ArrayList<>();
                                    }
                                    pendingSpans.add(span);
                                }
                            }
                        }
                    }
                }
            }

            // Strips leading newlines, ASCII spaces and full-width spaces, and turns any remaining
            // newlines into spaces. The rewrite edits the text in place, so tag and friend spans
            // are kept, and the nested watcher calls it fires are skipped. After a rewrite the
            // cursor is put at the end.
            @Override
            public void afterTextChanged(Editable s) {
                if (rewriting) {
                    return;
                }
                String text = "";
                AppLog.warn(TAG, "afterTextChanged = " + s);
                text = contentEdit.getText().toString();
                String originText = new String(text);
                text = StringUtil.trimPrefixes(text, trimChars);
                if(text.contains("\n")) {
                    text = text.replaceAll("\n", " ");
                }
                if (!originText.equals(text) ) {
                    rewriting = true;
                    try {
                        // The newline replacement below keeps the length, so the length difference
                        // is exactly the prefix trimPrefixes removed. For example, "  hi" (4)
                        // against "hi" (2) gives delete(0, 2).
                        s.delete(0, originText.length() - text.length());
                        // Each newline is replaced in place rather than by setting new text, so
                        // spans outside the changed characters stay attached.
                        for (int i = 0; i < s.length(); i++) {
                            if (s.charAt(i) == '\n') {
                                s.replace(i, i + 1, " ");
                            }
                        }
                    } finally {
                        rewriting = false;
                    }
                    // After a rewrite the cursor would otherwise keep an offset from the old,
                    // longer text.
                    Selection.setSelection(s, text.length());
                }
                // The counter shows the current length and turns orange above 140, the same limit
                // used by updateDoneButton and the share paths. For example, 141 characters turn
                // it orange.
                int leftCount = text.length();
                wordsCountView.setText(getString(R.string.activity_share_eidt_remain_text, leftCount));
                if(140 - leftCount >= 0) {
                    wordsCountView.setTextColor(getResources().getColor(R.color.commone_text_color_dark_gray));
                } else {
                    wordsCountView.setTextColor(getResources().getColor(R.color.orange));
                }

                // Each queued span is removed with whatever text it still covers, so a partly
                // deleted tag vanishes as a whole. Its clickTime then drops the tag, which
                // tagHelper also unchecks in the strip, or the friend. The loop walks a copy
                // because entries are removed as it goes.
                if(pendingSpans != null && pendingSpans.size() > 0) {
                    try {
                        for (RichText.CallableURLSpan span : new ArrayList<>(pendingSpans)) {
                            try {
                                int startSpan = s.getSpanStart(span);
                                int endSpan = s.getSpanEnd(span);
                                AppLog.warn(TAG, "afterTextChanged startSpan = " + startSpan + " endSpan = " + endSpan + " span.id = " + span.clickTime);
                                pendingSpans.remove(span);
                                s.removeSpan(span);
                                s.delete(startSpan, endSpan);
                                if (selectedTags.containsKey(span.clickTime)) {
                                    FindChannel.Item item = selectedTags.remove(span.clickTime);
                                    if (tagHelper != null) {
                                        tagHelper.unselectTag(item);
                                    }
                                } else if (selectedFans.containsKey(span.clickTime)) {
                                    selectedFans.remove(span.clickTime);
                                }
                            } catch (Throwable ex) {
                                AppLog.warnWithTrace(TAG, "afterTextChanged", ex);
                                pendingSpans.remove(span);
                            }
                        }
                    } catch (Throwable ex) {
                        AppLog.warnWithTrace(TAG, "afterTextChanged", ex);
                    }
                    // Cleared even when the loop failed part way, so stale spans are not processed
                    // again on the next edit.
                    pendingSpans.clear();
                }
                updateDoneButton();
                updateTagSelection();
            }
        });
        contentEdit.setOnURLClickListener(new RichText.OnUrlClickListener() {
            @Override
            public boolean onUrlClick(String url) {
                // Runs only when UserAgentUtils handled the URL. It finds the span that holds the
                // cursor so the caret can be moved past it.
                if (UserAgentUtils.getInstance(SharePhotoVideoContentEditActivity.this).handleUrl(url)) {

                    Editable editable = contentEdit.getText();
                    int selction = contentEdit.getSelectionStart();
                    RichText.CallableURLSpan[] spans = editable.getSpans(0, editable.length(), RichText.CallableURLSpan.class);
                    if (spans != null && spans.length > 0) {
                        for (final RichText.CallableURLSpan span : spans) {
                            if (span != null) {
                                int startSpan = editable.getSpanStart(span);
                                final int endSpan = editable.getSpanEnd(span);
                                AppLog.warn(TAG, "setOnURLClickListener startSpan = " + startSpan + " endSpan = " + endSpan + " selction = " + selction);
                                if (selction >= startSpan && selction <= endSpan) {
                                    // Posted so it runs after the click has finished moving the
                                    // selection. The target is one past the span end, clamped to
                                    // the text length: a span over [0,6) in a 6-character text
                                    // gives 7, which is clamped to 6.
                                    contentEdit.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                int selection = endSpan + 1;
                                                int length = contentEdit.getText().toString().length();
                                                if (selection > length) {
                                                    selection = length;
                                                }
                                                Selection.setSelection(
                                                        contentEdit.getText(), selection);
                                            } catch (Throwable ex) {
                                                AppLog.warnWithTrace(TAG, "setOnURLClickListener", ex);
                                            }
                                        }
                                    });
                                    // Only the first span containing the cursor is used.
                                    break;
                                }
                            }
                        }
                    }
                    // True tells RichText the click was consumed; false lets it fall back to its
                    // own handling.
                    return true;
                } else {
                    return false;
                }
            }
        });
        thumbView = (ThumbDraweeView) findViewById(R.id.sdv_thumbnail);
        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping opens the full photo viewer only in photo mode; in video mode the
                // thumbnail view is hidden anyway.
                if (!isVideoMode()) {
                    openLocalPhotoView();
                }
            }
        });
        wordsCountView = (TextView) findViewById(R.id.tv_words_count);
        videoSizeView = (TextView) findViewById(R.id.video_size);
        videoTimeView = (TextView) findViewById(R.id.video_time);
        videoInfoLayout = findViewById(R.id.video_info_layout);
        shareTipsView =  findViewById(R.id.share_tips_2);
        // The tip above the share options shows until the user first taps one; onClick stores
        // HAS_SELECT_SHARE_OPTION.
        if (SettingsPrefs.getBoolean("HAS_SELECT_SHARE_OPTION", false)) {
            shareTipsView.setVisibility(View.GONE);
        } else {
            shareTipsView.setVisibility(View.VISIBLE);
        }
        initOptionViews();
        locationView = findViewById(R.id.select_location);
        locationText = (TextView) findViewById(R.id.selected_location);
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatAgentHelper.onEvent(SharePhotoVideoContentEditActivity.this, "click_release_location");
                openLocationSelect();
            }
        });
        atTagView = findViewById(R.id.at_tag);
        atFriendView = findViewById(R.id.at_friend);
        atFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountManager accountManager = AccountManager.getInstance();
                // The friend list needs a logged-in account, so a logged-out user is sent to login
                // instead.
                if (accountManager == null || !accountManager.isLoggedIn()) {
                    AccountManager.getInstance().showLogin(SharePhotoVideoContentEditActivity.this,false,true);
                } else {
                    StatAgentHelper.onEvent(SharePhotoVideoContentEditActivity.this, "click_release_@wo");
                    openFriendSelect();
                }
            }
        });
        videoPlayer = (ShareVideoPlayerView) findViewById(R.id.share_video_player_view);
        // The player is an inline preview only: no full screen and no controller.
        videoPlayer.hideFullScreenButton();
        videoPlayer.setCanFullScreen(false);
        videoPlayer.hideControllerLayout();

        // When a chip is checked, addTag inserts the span text and returns its id, which the
        // adapter stores on the item. When a chip is unchecked, onTagDeselected finds that id and
        // deletes the span text.
        tagHelper = new TagSelectionHelper(this, (TagFlowLayout) findViewById(R.id.tag_list));
        tagHelper.setListener(new TagSelectionHelper.TagSelectionListener() {
            @Override
            public long onTagSelected(FindChannel.Item tagItem) {
                return addTag(tagItem);
            }

            @Override
            public void onTagsLoaded() {
                // atTagLayout is assigned at the end of initViews. This callback fires only after
                // the asynchronous channel load, so the field is set by then.
                atTagLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTagDeselected(FindChannel.Item item) {
                // A null item has no span to look up, so nothing is removed.
                if (item == null) {
                    return;
                }
                Editable editable = contentEdit.getText();
                RichText.CallableURLSpan[] spans = editable.getSpans(0, editable.length(), RichText.CallableURLSpan.class);
                List<RichText.CallableURLSpan> pendingSpans = null;
                if (spans != null && spans.length > 0) {
                    for (RichText.CallableURLSpan span : spans) {
                        // Matches the spanId that addTag returned when the tag was checked.
                        if (span != null && item.spanId == span.clickTime) {
                            pendingSpans = new ArrayList<>();
                            pendingSpans.add(span);
                            break;
                        }
                    }
                }

                if(pendingSpans != null && pendingSpans.size() > 0) {
                    try {
                        for (RichText.CallableURLSpan span : pendingSpans) {
                            try {
                                int startSpan = editable.getSpanStart(span);
                                int endSpan = editable.getSpanEnd(span);
                                AppLog.warn(TAG, "onUnSelectItem startSpan = " + startSpan + " endSpan = " + endSpan + " span.id = " + span.clickTime);
                                pendingSpans.remove(span);
                                editable.removeSpan(span);
                                // Deletes the span text plus the one character after it; a span
                                // over [0,6) removes 7 characters. removeSpan runs first so the
                                // TextWatcher's overlap scan no longer finds this span.
                                editable.delete(startSpan, endSpan + 1);
                                if (selectedTags.containsKey(span.clickTime)) {
                                    // Only the map is updated here; the strip already unchecked
                                    // the chip before calling the listener.
                                    selectedTags.remove(span.clickTime);
                                }
                            } catch (Throwable ex) {
                                AppLog.warnWithTrace(TAG, "onUnSelectItem", ex);
                                pendingSpans.remove(span);
                            }
                        }
                    } catch (Throwable ex) {
                        AppLog.warnWithTrace(TAG, "onUnSelectItem", ex);
                    }
                    pendingSpans.clear();
                }
            }
        });

        atTagLayout = findViewById(R.id.at_tag_layout);
    }

    /**
     * Request code 0x901 is matched in onActivityResult to read RESULT_FRIENDS.
     */
    private void openFriendSelect() {
        Intent intent = new Intent(this, ActivityMyFriendSelectList.class);
        startActivityForResult(intent, 0x901);
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.activity_anim_fade_out);
    }

    /**
     * Passes the current address so the picker can show it. Request code 0x301 is handled in
     * onActivityResult, which also sets locationChanged.
     */
    private void openLocationSelect() {
        Intent intent = new Intent(this, ActivityShareEditLocationSelect.class);
        if (gpsInfo != null) {
            intent.putExtra("ARG_SELECTED_ADDR", gpsInfo);
        }
        startActivityForResult(intent, 0x301);
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.activity_anim_fade_out);

    }

    /**
     * The view tags set here are read back in onShareSuccess to pick the follow-on share target.
     */
    private void initOptionViews() {
        tagOptionViews = new View[5];
        tagOptionViews[0] = findViewById(R.id.tv_option0);
        tagOptionViews[0].setOnClickListener(this);
        tagOptionViews[0].setTag(ShareOptionPopup.ShareType.WEIXIN);
        tagOptionViews[1] = findViewById(R.id.tv_option1);
        tagOptionViews[1].setOnClickListener(this);
        tagOptionViews[1].setTag(ShareOptionPopup.ShareType.WEIXIN_TIMELINE);
        tagOptionViews[2] = findViewById(R.id.tv_option2);
        tagOptionViews[2].setOnClickListener(this);
        tagOptionViews[2].setTag(ShareOptionPopup.ShareType.WEIBO);
        tagOptionViews[3] = findViewById(R.id.tv_option3);
        tagOptionViews[3].setOnClickListener(this);
        tagOptionViews[3].setTag(ShareOptionPopup.ShareType.QQ);
        tagOptionViews[4] = findViewById(R.id.tv_option4);
        tagOptionViews[4].setOnClickListener(this);
        tagOptionViews[4].setTag(ShareOptionPopup.ShareType.QZone);
    }
    /**
     * Toggles one choice among the share buttons. Tapping WEIBO selects it; tapping WEIBO again
     * sets and then clears it, leaving nothing chosen; tapping QQ after WEIBO selects QQ and
     * deselects WEIBO.
     */
    @Override
    public void onClick(View v) {
        setSelectedState(v, true);

        if (selectedShareView != null) {
            setSelectedState(selectedShareView, false);
        }
        if (selectedShareView != null && selectedShareView.equals(v)) {
            selectedShareView = null;
        } else {
            selectedShareView = v;
        }
        shareTipsView.setVisibility(View.GONE);
        // Persisted so initViews hides the tip on later visits.
        SettingsPrefs.setBoolean("HAS_SELECT_SHARE_OPTION", true);
    }
    private void setSelectedState(View v, boolean select) {
        v.setSelected(select);
    }
    /**
     * Opens the full-screen local photo viewer, with flags telling it the view came from this
     * fast-share screen and needs no share action.
     */
    private void openLocalPhotoView() {
        Intent intent = new Intent(this, LocalPhotoViewActivity.class);
        intent.putExtra("Path", mediaUrl);
        intent.putExtra("from_fast_share", true);
        intent.putExtra("ARG_PARAM_NO_NEED_SHARE", true);
        startActivity(intent);
    }
    /**
     * Always builds a fresh dialog, because dismissLoadingDialog drops any old one first. The
     * dialog is cancelable, and its dismiss listener is the shared cleanup for every way it
     * closes: it cancels the held request, stops the reconnector, clears keep-screen-on and stops
     * the fake progress.
     */
    private void showLoadingDialog() {
        dismissLoadingDialog();
        if (loadingDialog == null) {
	        loadingDialog = TextLoadingDialog.createWithResId(this, R.string.share_publish_loading);
            loadingDialog.setCancelable(true);
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadingDialog = null;
                    cancelShare(false);
                    clearKeepScreenOn();
                    cancelProgress();
                }
            });
        }
        loadingDialog.show();
    }
    /**
     * Started from onAuthReady. A fake progress animation over 0..100 feeds percentages into the
     * dialog. If the animation reaches onAnimationEnd before a result arrives, the upload counts
     * as timed out: the share is cancelled with timeout=true, the dialog closes and a toast is
     * shown. On success onShareResult calls finishAnimation instead.
     */
    private void startVideoUpload() {
        uploadProgressBar = new FakeProgressBar(this, null);
        uploadProgressBar.setRange(0, 100);
        uploadProgressBar.setListener(new FakeProgressBar.FakeProgressListener() {
            @Override
            public void onAnimationEnd() {
                cancelShare(true);
                dismissLoadingDialog();
                ToastUtil.showToast(SharePhotoVideoContentEditActivity.this, getString(R.string.upload_video_timeout));
                AppLog.warn(TAG, "showStartUploadVideoProgressDlg timeout!!!  duration = " +( SystemClock.elapsedRealtime() - loadingStartTime));
            }

            @Override
            public void onFinishEnd() {
            }

            @Override
            public void onProgressChanged(int progress) {
                updateUploadProgress(progress);
            }
        });
        uploadProgressBar.startAnimation(1);
        loadingStartTime = SystemClock.elapsedRealtime();
        AppLog.warn(TAG, "showStartUploadVideoProgressDlg start  mLoadingStartTime = " + loadingStartTime);
        updateUploadProgress(0);
    }
    /**
     * Progress goes only to a dialog that is still showing; after dismissal the updates are
     * ignored.
     */
    private void updateUploadProgress(int progress) {
        final TextLoadingDialog dlg = loadingDialog;
        if (dlg != null && dlg.isShowing()) {
            dlg.setMessage(getString(R.string.uploading_progress, progress));
        }
    }
    /**
     * Checks run in order: protocol accepted, length of the text after trailing trimChars are cut,
     * then an account manager exists. For example, 138 characters followed by three spaces pass,
     * while 141 visible characters are rejected. It returns true even when only the network toast
     * is shown.
     */
    private boolean shareVideo() {
        if (!protocolCheck.isChecked()) {
            ToastUtil.showToast(this, getString(R.string.share_edit_content_check_user_protocal_tips));
            return false;
        }
        String text = null;
        if (contentEdit.getText() != null) {
            text = contentEdit.getText().toString();
            text = StringUtil.trimSuffixes(text, trimChars);
        }
        if (text != null && text.length() > 140) {
            ToastUtil.showToast(this, getString(R.string.share_edit_content_too_long_tips));
            return false;
        }
        AccountManager accountMgr = DrApplication.getInstance().getAccountManager();
        if (accountMgr == null) {
            AppLog.info(TAG, "shareVideo() accountMgr=null");
            return false;
        }
        // A held reconnector means the server is not yet reachable, so nothing starts; unlike
        // sharePhoto, no loading dialog waits for reconnection here.
        if (networkReconnector == null) {
            checkNetworkAndShare(text);
        } else {
            ToastUtil.showToastById(this, R.string.network_error_dlg_tips);
        }
        return true;
    }

    /**
     * The video path checks login only here, after the network choice. Results arrive through this
     * activity as VideoShareTask.ShareCallback (onAuthReady, onShareResult), not through
     * shareCallback.
     */
    private void shareWithSession(String content) {
        AccountManager accountMgr = DrApplication.getInstance().getAccountManager();
        if (!accountMgr.isLoggedIn()) {
            dismissLoadingDialog();
            relogin();
            return;
        }
        // The screen stays on until onShareResult or the loading dialog's dismiss listener clears
        // it.
        setKeepScreenOn();
        if (shareServer == null) {
            shareServer = new ShareServerImpl(this, DirectoryConfig.getInstance().getShareDir(), null);
        }

        // getSelectedTags and getSelectedFans hand over null rather than an empty list when
        // nothing is selected.
        shareRequest = shareServer.startPhotosTaskWithCallback(thumbUrl, mediaUrl, gpsInfo,
                content, includeLocation, null, this, isTraffic,
                getSelectedTags(), getSelectedFans()
                );
    }

    private void checkNetworkAndShare(final String content) {
        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(this, CarBrandNames.getNames());
        AppLog.warn(TAG, networkType.toString());
        // Mobile network types ask for confirmation first; plain WiFi uploads at once.
        switch (networkType) {
            case NetworkType_Unknown_Mobile:
            case NetworkType_2G:
            case NetworkType_3G:
            case NetworkType_4G:
                confirmMobileShare(content);
                break;
            case NetworkType_WiFi:
                showLoadingDialog();
                shareWithSession(content);
                break;

            // Any other type counts as mobile when NetworkUtils.isCarWifiEnabled() reports true;
            // otherwise a no-network dialog is shown and nothing is sent.
            default:
                if (NetworkUtils.isCarWifiEnabled()) {
                    confirmMobileShare(content);
                } else {
                    AppLog.warn(TAG, "no network");
                    DialogHelper.showOkDialog(
                            this,
                            getString(R.string.network_error_message_no_network),
                            new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                            }).show();

                }
                break;
        }
    }
    /**
     * After one confirmation, later publishes from this screen skip the dialog.
     */
    private void confirmMobileShare(final String content) {
        if (mobileShareConfirmed) {
            showLoadingDialog();
            shareWithSession(content);
            return;
        }
        // File.length() returns 0 for a file that does not exist, so a missing file adds nothing
        // to the estimate.
        File f1 = new File(mediaUrl);
        File f2 = new File(thumbUrl);

        double totalLength = f1.length() + f2.length();
        AppLog.warn(TAG, "conformShareMoney f1 = " + f1.length() + " f2 = " + f2.length());

        String text1 = getResources().getString( R.string.share_video_network_hint1 );
        String text2 = getResources().getString( R.string.share_video_network_hint2 );
        //转化为M流量
        totalLength *= 1.05;
        // The sum plus 5% is truncated to whole bytes and converted to MiB. 10,000,000 bytes
        // become 10,500,000, about 10.01, shown as "10". 500,000 bytes become 525,000, about 0.50,
        // shown as "0.5", with US symbols so the decimal point is a dot.
        float tmpFloat = (long)totalLength/1024.0F/1024.0F;
        if(tmpFloat >= 1) {
            int tmpInt = (int)tmpFloat;
            text1 = text1 + String.valueOf(tmpInt);
        } else {
            DecimalFormat   df   =new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
            String tmpString = df.format(tmpFloat);
            text1 = text1 + tmpString;
        }

        text1 = text1 + text2;
        // No dialog is shown while the activity is finishing, so the share is not started then.
        if ( isFinishing() == false) {
            Dialog dlg = DialogHelper.showConfirmDialog(this, text1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mobileShareConfirmed = true;
                    showLoadingDialog();
                    shareWithSession(content);
                    dialog.dismiss();
                }
            });
            dlg.show();
        }
    }
    /**
     * Unlike shareVideo, this checks login up front and opens the loading dialog before looking at
     * the network. While a reconnector is still held, the dialog stays up, and
     * onReconnectNetworkSuccess sees it showing and calls publish() again.
     */
    private boolean sharePhoto() {
        if (!protocolCheck.isChecked()) {
            ToastUtil.showToast(this, getString(R.string.share_edit_content_check_user_protocal_tips));
            return false;
        }
        // Snapshot of the field, so the showing check below uses a single read.
        final TextLoadingDialog loadDlg = loadingDialog;
        String text = null;
        if (contentEdit.getText() != null) {
            text = contentEdit.getText().toString();
            text = StringUtil.trimSuffixes(text, trimChars);
        }
        if (text != null && text.length() > 140) {
            ToastUtil.showToast(this, getString(R.string.share_edit_content_too_long_tips));
            return false;
        }
        AccountManager accountMgr = DrApplication.getInstance().getAccountManager();
        if (accountMgr == null) {
            AppLog.info(TAG, "sharePhoto() accountMgr=null");
            return false;
        }
        if (!accountMgr.isLoggedIn()) {
            relogin();
            return false;
        }
        // An already-showing dialog is reused, so the retry from onReconnectNetworkSuccess does
        // not rebuild it.
        if (loadDlg == null || !loadDlg.isShowing()) {
            showLoadingDialog();
        }
        // A held reconnector means no network yet; the open dialog waits for the reconnect
        // callback.
        if (networkReconnector == null) {
            // The share mode is fixed in initData, so shareServer is only ever built here (photo,
            // with shareCallback) or in shareWithSession (video, without one).
            if (shareServer == null) {
                shareServer = new ShareServerImpl(this, DirectoryConfig.getInstance().getShareDir(), shareCallback);
            }

            shareRequest = shareServer.startPhotosTask(mediaUrl, gpsInfo, text, includeLocation, null,
                    getSelectedTags(), getSelectedFans());
        }
        return true;
    }

    /**
     * Returns a new list of the selected values, or null when the map is empty.
     */
    private ArrayList<FindChannel.Item> getSelectedTags() {
        if (selectedTags != null && selectedTags.size() > 0) {
            return new ArrayList<FindChannel.Item>(selectedTags.values());
        }
        return null;
    }

    /**
     * Same contract as getSelectedTags: a fresh list, or null when nothing is selected.
     */
    private List<FansResult.Fans> getSelectedFans() {
        if (selectedFans != null && selectedFans.size() > 0) {
            return new ArrayList<FansResult.Fans>(selectedFans.values());
        }
        return null;
    }
    /**
     * Video mode wins whenever ARG_VIDEO_URL is non-empty; otherwise the image path comes from
     * ARG_IMAGE_URL. The mode chosen here stays fixed for the screen's lifetime.
     */
    private void initData() {
        mediaUrl = getIntent().getStringExtra("ARG_VIDEO_URL");
        if (TextUtils.isEmpty(mediaUrl)) {
            isVideo = false;
            mediaUrl = getIntent().getStringExtra("ARG_IMAGE_URL");
        } else {
            isVideo = true;
        }
        isTraffic = getIntent().getBooleanExtra("ARG_IS_TRAFFIC", false);

        // Title precedence: traffic first, then video, then photo.
        if(isTraffic) {
            ((TextView)findViewById(R.id.textTitle)).setText(R.string.traffic_publish_title);
        } else {
            if(isVideo) {
                ((TextView)findViewById(R.id.textTitle)).setText(R.string.video_publish_title);
            } else {
                ((TextView)findViewById(R.id.textTitle)).setText(R.string.photo_publish_title);
             }
        }
        AppLog.warn(TAG, "initData mUrl = " + mediaUrl + " isTraffic = " + isTraffic + " isVideo = " + isVideo);
        String tagName = getIntent().getStringExtra("ARG_TAG_NAME");
        String tagId = getIntent().getStringExtra("ARG_TAG_ID");
        // A preset tag is inserted only when both name and id are given. The cursor move is posted
        // so it runs after the span text is in place.
        if (!(TextUtils.isEmpty(tagName) || TextUtils.isEmpty(tagId))) {
            List<FindChannel.Item> tags = new ArrayList<FindChannel.Item>();
            FindChannel.Item item = new FindChannel.Item();
            item.m_tag_name = tagName;
            item.tag_id = tagId;
            tags.add(item);
            addTags(tags);
            contentEdit.post(new Runnable() {
                @Override
                public void run() {
                    moveCursorToEnd();
                }
            });
        }
        // Coordinates are read first so locateCurrentGps can resolve them. Traffic posts skip the
        // lookup at start, but onReconnectNetworkSuccess may still run it.
        initGpsInfo();
        AppLog.warn(TAG, "initData mUrl = " + mediaUrl);
        if (!isTraffic){
            locateCurrentGps(true);
        }
        // Video mode shows the player and size/duration info; photo mode shows the still thumbnail
        // and a photo-specific hint.
        if (isVideoMode()) {
            final ShareVideoItem dataItem = new ShareVideoItem(new FeedSourceImpl());
            dataItem.video_url = mediaUrl;
            videoPlayer.setTag(dataItem);
            videoPlayer.bindData(dataItem, null);
            videoPlayer.setVisibility(View.VISIBLE);
            thumbView.setVisibility(View.GONE);
            LocalVideo video = new LocalVideo(new File(mediaUrl));
            videoSizeView.setText(video.getSizeText());
            videoTimeView.setText(video.getDurationText());
            videoInfoLayout.setVisibility(View.VISIBLE);
            contentEdit.setHint(R.string.share_content_hint);
        } else {
            // The photo is decoded at screen width for the preview.
            thumbView.setImageURIWithWidth(FrescoUtils.toFileUri(mediaUrl), thumbView.getResources().getDisplayMetrics().widthPixels);
            videoPlayer.setVisibility(View.GONE);
            thumbView.setVisibility(View.VISIBLE);
            videoInfoLayout.setVisibility(View.GONE);
            contentEdit.setHint(R.string.share_content_hint_photo);
        }
        fromActivity = getIntent().getStringExtra("ARG_FROM_ACTIVITY");
    }
    /**
     * Puts the caret after the last character, used after a preset tag is inserted.
     */
    private void moveCursorToEnd() {
        if (contentEdit.getText() == null || contentEdit.getText().toString() == null) {
            return;
        }

        int length = contentEdit.getText().toString().length();
        contentEdit.setSelection(length);
    }
    private void initGpsInfo() {
        if (isVideoMode()) {
            initVideoGpsInfo();
        } else {
            initPhotoGpsInfo();
        }
    }
    /**
     * An ARG_GPS_INFO extra takes priority over VideoLocationStore. Only the raw coordinates are
     * kept; gpsInfo itself is built from them after the address lookup.
     */
    private void initVideoGpsInfo() {
        GPSInfo info = (GPSInfo) getIntent().getParcelableExtra("ARG_GPS_INFO");
        if (info == null) {
            info = VideoLocationStore.getVideoLocation(this, mediaUrl);
        }
        AppLog.warn(TAG, "initVideoGpsInfo gpsInfo = " + info);
        if (info != null) {
            latitude = info.geoLat;
            longitude = info.geoLng;
            AppLog.warn(TAG, "initVideoGpsInfo mLat = " + latitude + " mLng = " + longitude + " mLoc = " + gpsInfo);
        }
    }

    /**
     * Coordinates come from the photo's EXIF tags. Missing tags or a read failure leave latitude
     * and longitude at 0, so locateCurrentGps falls back to live location.
     */
    private void initPhotoGpsInfo() {
        if (!TextUtils.isEmpty(mediaUrl)) {
            try {
                ExifInterface exif = new ExifInterface(mediaUrl);
                float[] latLong = new float[2];
                if(exif.getLatLong(latLong)) {
                    latitude = latLong[0];
                    longitude = latLong[1];
                    AppLog.warn(TAG, "initPhotoGpsInfo mLat = " + latitude + " mLng = " + longitude + " mLoc = " + gpsInfo);
                } else {
                    AppLog.warn(TAG, "initPhotoGpsInfo getLatLong faild");
                }
            } catch (Throwable ex) {
                AppLog.warnWithTrace(TAG, "initPhotoGpsInfo"+"(" +mediaUrl+ ") ", ex);
            }
        }
    }

    /**
     * Coordinates with neither axis at 0 are turned into an address. Otherwise live location
     * starts, but only when needLocation is true. For example, latitude 31.2 with longitude 0
     * counts as unknown. onLocationUpdate passes false, so an update without usable coordinates
     * does not request another update.
     */
    private void locateCurrentGps(final boolean needLocation) {
        try {
            if (latitude != 0. && longitude != 0.) {
                AddressLookup.fetchAddress(this, latitude, longitude, new AddressLookup.AddressCallback() {
                    @Override
                    public void onAddress(String address) {
                        // Once the user has picked a location, a lookup that finishes late must
                        // not replace it.
                        if (locationChanged) {
                            return;
                        }
                        gpsInfo = new GPSInfo();
                        gpsInfo.geoLat = latitude;
                        gpsInfo.geoLng = longitude;
                        gpsInfo.addr = address;
                        refreshLocationText();
                    }
                });
            } else if (needLocation) {
                startLocating();
            }
            AppLog.warn(TAG, "initData mLat = " + latitude + " mLng = " + longitude + " mLoc = " + gpsInfo);
        } catch (Throwable ex) {
            AppLog.warnWithTrace(TAG, "sharePhoto"+"(" +mediaUrl+ ") ", ex);
        }
    }

    /**
     * Copies the newest fix into the fields and resolves its address without requesting further
     * updates.
     */
    private void onLocationUpdate() {
        if (locationHelper == null) {
            return;
        }
        GPSInfo gps = locationHelper.getGpsInfo();
        if (gps == null) {
            return;
        }
        latitude = gps.geoLat;
        longitude = gps.geoLng;
        locateCurrentGps(false);
    }
    /**
     * The helper is built once; every call asks it for another location update.
     */
    private void startLocating() {
        if (locationHelper == null) {
            locationHelper = new LocationHelperWrapper(this);
            locationHelper.setCallbacks(new Runnable() {
                        @Override
                        public void run() {
                            onLocationUpdate();
                        }
                    },
                    null);
        }
        locationHelper.requestLocationUpdate();
    }
    /**
     * The timeout flag goes to the request's cancel. With or without a request, any reconnector is
     * also stopped.
     */
    private void cancelShare(boolean timeout) {
        Cancelable share = shareRequest;
        if (share != null) {
            share.cancel(timeout);
            shareRequest = null;
        }
        releaseLocationTask();
    }
    /**
     * Hides the keyboard whenever the screen leaves the foreground.
     */
    @Override
    public void onStop() {
        CommonUtils.hideSoftInput(this, contentEdit);
        super.onStop();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window format is set before super.onCreate and before the content view.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_video_content_edit);
        CommonUtils.setStatusBarBgTransparent(getWindow(), this, true);
        initViews();
        initData();
        checkLoginAndProtocol();
        if (isVideoMode()) {
            // The video thumbnail is generated here, so thumbUrl exists before confirmMobileShare
            // or shareWithSession reads it.
            loadImageFromFile();
        }
       
        // A logged-out user is prompted right away, although publishing also re-checks login.
        if (!AccountManager.getInstance().isLoggedIn()) {
            AccountManager.getInstance().showLogin(SharePhotoVideoContentEditActivity.this,false,true);
        }
    }
    /**
     * Runs only while thumbUrl is empty. If no frame can be taken, the screen closes with a toast;
     * otherwise the bitmap is shown and saved as a quality-100 JPEG at the path from
     * VideoUtils.getThumbFile.
     */
    public void loadImageFromFile() {
        if (TextUtils.isEmpty(thumbUrl)) {
            Bitmap bitmap = ThumbnailUtil.createVideoThumbnail(mediaUrl, 2);
            if (bitmap == null) {
                this.finishWithAnimation();
                ToastUtil.showToast(SharePhotoVideoContentEditActivity.this, getString(R.string.trim_faild_retry));
            } else {
                thumbView.setImageBitmap(bitmap);
                thumbUrl = VideoUtils.getThumbFile();
                ImageUtil.saveBitmapToFile(bitmap, Bitmap.CompressFormat.JPEG, 100, thumbUrl);
            }
        }
        AppLog.warn(TAG, "loadImageFromFile mThumbUrl = " + thumbUrl);
    }
    /**
     * cancelShare already releases the reconnector, so the second releaseLocationTask finds it
     * null. tagHelper.release makes a late channel result get dropped.
     */
    @Override
    protected void onDestroy() {
        cancelShare(false);
        releaseLocationTask();
        super.onDestroy();
        clearKeepScreenOn();
        tagHelper.release();
    }
    /**
     * Stops and clears the network reconnector. Clearing it lets both share paths start uploads
     * again.
     */
    private void releaseLocationTask() {
        if (networkReconnector != null) {
            networkReconnector.stop();
            networkReconnector = null;
        }
    }
    /**
     * Loads the channel tags straight away when a server host is reachable. Otherwise it creates a
     * reconnector once and either tries the car-WiFi reconnection or listens for the network.
     */
    private void checkLoginAndProtocol() {
	    final String[] serverHosts = Constants2.hostList;

        if (NetworkUtils.isNetworkAvailable(this, serverHosts)) {
            tagHelper.loadChannels();
            return;
        }
        if (networkReconnector == null) {
            networkReconnector = new NetworkReconnector(this, new NetworkReconnector.ReconnectCallback() {
                @Override
                public void onReconnectNetworkSuccess() {
                    tagHelper.loadChannels();
                    releaseLocationTask();
                    final TextLoadingDialog loadDlg = loadingDialog;
                    if (loadDlg != null && loadDlg.isShowing()) {
                        publish();
                    } else {
                        locateCurrentGps(true);
                    }
                }

                // On timeout the loading dialog is closed, and its dismiss listener cancels any
                // request and stops the reconnector.
                @Override
                public void onReconnectNetworkTimeout() {
                    if (loadingDialog != null && loadingDialog.isShowing()) {    //如果现在正在分享的状态，将网络连接错误缓存下来
                        DrApplication.saveCacheCode(R.string.network_error_message_share_photo);
                    }
                    dismissLoadingDialog();

                }

                @Override
                public void doDisconnectCamera() {
                    DrApplication.getInstance().disconnectCamera(true);
                }
            });
        }
        // Listening starts only when reconnectIfCarWifi returns false.
        if (!networkReconnector.reconnectIfCarWifi(CarBrandNames.getNames())) {
            networkReconnector.startListening(CarBrandNames.getNames());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.warn(TAG, "onActivityResult requestCode = " + requestCode + "resultCode = " + resultCode);
        // locationChanged is set even when the picker returns no data, so later automatic lookups
        // stop replacing the location.
        if (requestCode == 0x301) {
            locationChanged = true;
            if (data != null) {
                GPSInfo info = data.getParcelableExtra("RESULT_LOC");
                AppLog.warn(TAG, "onActivityResult gpsInfo = " + info);
                gpsInfo = info;
                refreshLocationText();
            }
        } else if (requestCode == 1537) {
            if (data != null) {
                ArrayList<FindChannel.Item> tags = data.getParcelableArrayListExtra("RESULT_TAGS");
                AppLog.warn(TAG, "onActivityResult tags = " + tags);
                addTags(tags);
            }
        } else if (requestCode == 0x901) {
            if (data != null) {
                List<FansResult.Fans> friends = data.getParcelableArrayListExtra("RESULT_FRIENDS");
                AppLog.warn(TAG, "onActivityResult friends = " + friends);
                addFans(friends);
            }
        }

        // accountManager is set only by ensureAccountManager in publish(). Every result code is
        // offered to it, and a return value of 2 makes the publish run again.
        final AccountManager acct = accountManager;
        if (acct != null) {
            int result = acct.handleActivityResult(requestCode, resultCode, data);
            if (result == 2) {
                publish();
            }
        }
    }

    /**
     * Each friend becomes rich text. The first span's clickTime becomes the friend's key, and
     * friends whose text parses to no span are skipped.
     */
    private void addFans(List<FansResult.Fans> friends) {
        if (friends != null && friends.size() > 0) {
            for (FansResult.Fans item : friends) {
                String name = CommonUtils.genRichFriendText(item, false);
                RichEditText.RichTextData richTextData = contentEdit.parseRichData(name);
                if (richTextData != null && richTextData.spanned != null &&
                        richTextData.urlSpans != null && richTextData.urlSpans.length > 0 && richTextData.urlSpans[0] != null) {
                    // nick_name is refreshed from getNickname() before the entry is stored.
                    item.nick_name = item.getNickname();
                    selectedFans.put(richTextData.urlSpans[0].clickTime, item);
                    setContentSpanned(richTextData.spanned);
                }
            }
        }
    }

    /**
     * Each item is inserted on its own; a null or empty list does nothing.
     */
    private void addTags(List<FindChannel.Item> tags) {
        if (tags != null && tags.size() > 0) {
            for (FindChannel.Item item : tags) {
                addTag(item);
            }
        }
    }

    /**
     * Inserts the tag's rich text and records it under the first span's clickTime. It returns that
     * id, or -1 when parsing gave no span, in which case nothing is stored or inserted.
     */
    private long addTag(FindChannel.Item item) {
        long spanId = -1;
        RichEditText.RichTextData richTextData;
        String tagText = CommonUtils.genRichTagText(item);
        richTextData = contentEdit.parseRichData(tagText);
        if (richTextData != null && richTextData.spanned != null &&
                richTextData.urlSpans != null && richTextData.urlSpans.length > 0 && richTextData.urlSpans[0] != null) {
            spanId = richTextData.urlSpans[0].clickTime;
            selectedTags.put(spanId, item);
            setContentSpanned(richTextData.spanned);
        }
        return spanId;
    }
    private void setContentSpanned(Spanned spanned) {
        contentEdit.insertSpanned(spanned);
    }

    /**
     * Shows the resolved address and highlights the location button; with no address it shows the
     * default prompt, unhighlighted.
     */
    private void refreshLocationText() {
        if (gpsInfo != null && !TextUtils.isEmpty(gpsInfo.addr)) {
            locationText.setText(gpsInfo.addr);
            locationView.setSelected(true);
        } else {
            locationText.setText(R.string.activity_share_eidt_location);
            locationView.setSelected(false);
        }
    }
    /**
     * The field is cleared here as well as in the dismiss listener, so code running right after
     * sees no dialog.
     */
    private void dismissLoadingDialog() {
        final TextLoadingDialog dlg = loadingDialog;
        if (dlg != null) {
            dlg.dismiss();
            loadingDialog = null;
        }
    }
    /**
     * Hides the keyboard and then finishes. Both runnables go to the main thread's queue in that
     * order, so the keyboard is hidden before finish().
     */
    public void finishWithAnimation() {
        contentEdit.post(new Runnable() {
            @Override
            public void run() {
                CommonUtils.hideSoftInput(SharePhotoVideoContentEditActivity.this, contentEdit);
            }
        });
        // A second keyboard hide runs 500 ms later.
        contentEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentEdit.requestFocus();
                CommonUtils.hideSoftInput(SharePhotoVideoContentEditActivity.this, contentEdit);
            }
        }, 500);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * Unregisters loginReceiver, which relogin registers, and resets the location display mode.
     */
    @Override
    public void finish() {
        BroadcastUtils.unregisterReceiver(this, loginReceiver);
        super.finish();
        DrApplication.getInstance().displayLocationMode = "release_No_display_location";//重置发布界面标记量为默认值
    }

    /**
     * Called by the video share task; starting the fake progress here begins the upload timeout.
     */
    @Override
    public void onAuthReady() {
        startVideoUpload();
    }

    /**
     * The listener is cleared before cancelling, so the cancelled animation reports nothing back
     * to this activity.
     */
    private void cancelProgress() {
        if (uploadProgressBar != null) {
            uploadProgressBar.clearListener();
            uploadProgressBar.cancelAnimation();
        }
    }
    /**
     * Keep-screen-on is cleared on every result. A result that arrives after the dialog is gone is
     * ignored.
     */
    @Override
    public void onShareResult(final String title, final String sessionId, final String message, final String resultId, final String photoId, int errorCode, final int achieveAmount) {
        AppLog.warn(TAG, "onShareFinish errorcode = " + errorCode);
        clearKeepScreenOn();
        if (loadingDialog == null) {
            return;
        }
        // On success with a progress bar, the bar finishes its animation before onShareSuccess
        // runs.
        if (errorCode == 0) {
            if (uploadProgressBar != null) {
                uploadProgressBar.finishAnimation(1, new Runnable() {
                    @Override
                    public void run() {
                        onShareSuccess(message, resultId, photoId, achieveAmount);
                    }
                });
            } else {
                onShareSuccess(message, resultId, photoId, achieveAmount);
            }
        } else {
            cancelProgress();
            dismissLoadingDialog();
            showShareError(errorCode, ((VideoShareTask)shareRequest).errorMessage);
        }
        shareRequest = null;
    }

    /**
     * Error code 1 caches a message for later display, 2 handles an expired login, and 14 shows a
     * long warning with a default text when the server sent none. Any other code shows the server
     * message as a warning.
     */
    private void showShareError(int errorCode, String errorMessage) {
        switch (errorCode) {
            case 1: {
                DrApplication.saveCacheValue(getString(R.string.network_error_message_delete_my_share_photo_invalid_time));
                break;
            }
            // The login is reset only when PluginSwitch.isEnabled() is false.
            case 2: {
                if (!PluginSwitch.isEnabled()) {
                    onLoginExpired();
                }
                break;
            }
            case 14: {
                errorMessage = TextUtils.isEmpty(errorMessage) ? getString(R.string.toast_error_tips_frobid_publish) : errorMessage;
                ToastUtil.showWarningToast(this, R.string.share_publish_faild, errorMessage, Toast.LENGTH_LONG);
                break;
            }
            default:
                ToastUtil.showWarningToast(this, R.string.share_publish_faild, errorMessage);
                break;
        }
    }

    /**
     * Logs stats, resets the location mode, closes the dialog and shows the success toast. It then
     * records the chosen follow-on share and routes back to the caller. For example, achieveAmount
     * 5 adds the formatted reward text to the toast, and 0 adds an empty string.
     */
    private void onShareSuccess(String resultMessage, String resultId, String photoId, int achieveAmount) {
        //统计 发布成功的发布内容统计
        HashMap<String,String > properties = new HashMap<>();
        properties.put("release_number_of_friends",StatAgentHelper.sanitizeValue(String.valueOf(selectedFans.size())));
        properties.put("release_number_of_topic",StatAgentHelper.sanitizeValue(String.valueOf(selectedTags.size())));
        properties.put("release_location_type",StatAgentHelper.sanitizeValue(DrApplication.getInstance().displayLocationMode));
        StatAgentHelper.onEventWithProperties(this,"release_success",properties);

        DrApplication.getInstance().displayLocationMode = "release_No_display_location";//重置发布界面标记量为默认值

        dismissLoadingDialog();
        ToastUtil.showOkToast(this, R.string.share_publish_sucess, achieveAmount > 0 ?
                getString(R.string.share_publish_sucess_achieve_amount, achieveAmount) : "");

        protocolCheck.hideProtocol();
        // Stays NONE when no share button was chosen; otherwise currentSn gets the label matching
        // the chosen type.
        ShareOptionPopup.ShareType autoShareType = ShareOptionPopup.ShareType.NONE;
        View autoShareView = selectedShareView;
        if (autoShareView != null) {
            autoShareType = (ShareOptionPopup.ShareType) autoShareView.getTag();
            switch (autoShareType) {
                case WEIXIN:
                    DrApplication.getInstance().currentSn = "release_share_weixinhaoyou";
                    break;
                case WEIXIN_TIMELINE:
                    DrApplication.getInstance().currentSn = "release_share_pengyouquan";
                    break;
                case WEIBO:
                    DrApplication.getInstance().currentSn = "release_share_xinlangweibo";
                    break;
                case QQ:
                    DrApplication.getInstance().currentSn = "release_share_qq";
                    break;
                case QZone:
                    DrApplication.getInstance().currentSn = "release_share_qqkongjian";
                    break;
                default:
                    break;
            }
        }
        AppLog.warn(TAG, "onShareSuccess autoShareType = " + autoShareType);
        String fromActivity = this.fromActivity;
        AppLog.warn(TAG, "onShareSuccess fromActivity = " + fromActivity );
        // Video when the app is not initialized: go home only if launched from ActivityMain, then
        // broadcast the result to the activity. Video when initialized: go home and broadcast to
        // CheYouQuanFragment. Both end with publish-finished and refresh broadcasts.
        if(isVideoMode()) {
            if(!DrApplication.getInstance().isInitialized()) {
                if(!TextUtils.isEmpty( fromActivity ) && fromActivity.equals(ActivityMain.class.getName())) {
                    BroadcastUtils.sendBackToHome(this);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            finishWithAnimation();
                    }
                });

                BroadcastUtils.sendShareResultToActivity(this, new ShareVideoResult(mediaUrl, resultMessage, resultId, photoId, thumbUrl, null, fromActivity, autoShareType));
            } else {
                final String className = CheYouQuanFragment.class.getName();
                BroadcastUtils.sendBackToHome(this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            finishWithAnimation();
                    }

                });
                BroadcastUtils.sendShareResultToFragment(this, new ShareVideoResult(mediaUrl, resultMessage, resultId, photoId, thumbUrl, null, className, autoShareType));

            }
            BroadcastUtils.sendPublishFinished(this);
            BroadcastUtils.sendRefreshBroadcast(this);
        } else {
            // Photo when not initialized: if launched from ActivityMain it behaves like the video
            // case; otherwise the result goes back to the caller through setResult.
            if(!DrApplication.getInstance().isInitialized()) {
                if (!TextUtils.isEmpty(fromActivity) && fromActivity.equals(ActivityMain.class.getName())) {
                    BroadcastUtils.sendBackToHome(this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finishWithAnimation();
                        }

                    });
                    BroadcastUtils.sendShareResultToActivity(this, new ShareVideoResult(mediaUrl, resultMessage, resultId, photoId, thumbUrl, null, fromActivity, autoShareType));
                    BroadcastUtils.sendRefreshBroadcast(this);
                } else {
                    // The result is set before the posted finish runs, so the caller receives
                    // these extras.
                    Intent data = new Intent();
                    data.putExtra("RESULT_MESSAGE", resultMessage);
                    data.putExtra("RESULT_ID", resultId);
                    data.putExtra("RESULT_PHOTO_ID", photoId);
                    data.putExtra("RESULT_AUTO_SHARE_TYPE", autoShareType);
                    setResult(RESULT_OK, data);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finishWithAnimation();
                        }

                    });
                }
            } else {
                BroadcastUtils.sendBackToHome(this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishWithAnimation();
                    }

                });
                // For photos the image path goes in the slot the video branches fill with
                // thumbUrl, and the video argument is null.
                BroadcastUtils.sendShareResultToFragment(this, new ShareVideoResult(null, resultMessage, resultId, photoId, mediaUrl, null, CheYouQuanFragment.class.getName(), autoShareType));
            }
            BroadcastUtils.sendPublishFinished(this);
        }
    }
    /**
     * Clears the stored login, then prompts again as relogin does.
     */
    private void onLoginExpired() {
        final AccountManager accountMgr = DrApplication.getInstance().getAccountManager();
        if (accountMgr == null) {
            return;
        }
        accountMgr.clearLoginState();
        relogin();
    }
    /**
     * Registers loginReceiver and this activity as listener, then shows login. The camera is
     * disconnected unless NetworkUtils.isCarWifiEnabled() reports true.
     */
    private void relogin() {
        final AccountManager accountMgr = DrApplication.getInstance().getAccountManager();
        if (accountMgr == null) {
            return;
        }
        // The disconnect happens only when isCarWifiEnabled() returns false.
        if (!NetworkUtils.isCarWifiEnabled()) {
            DrApplication.getInstance().disconnectCamera(true);
        }
        BroadcastUtils.registerReceiver(this, loginReceiver);
        accountMgr.registerListener(this);
        accountMgr.showLogin(this,false,true);
    }

    /**
     * One-shot: it unregisters itself on the first broadcast. If the user ended up logged in,
     * onResume publishes once.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BroadcastUtils.unregisterReceiver(context, this);
            AccountManager acctMgr = DrApplication.getInstance().getAccountManager();
            if (acctMgr == null) {
                return;
            }
            if (!acctMgr.isLoggedIn()) {
                return;
            }
            // Publishing is deferred to onResume rather than done from the broadcast.
            pendingPublish = true;
        }
    };
    private boolean pendingPublish = false;
    private Dialog exitDialog = null;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // exit is true in video mode or when text was typed. In photo mode with an empty editor it
        // is false and back behaves normally.
        boolean exit = !(!isVideoMode() && TextUtils.isEmpty(contentEdit.getText().toString()));

        if (keyCode == KeyEvent.KEYCODE_BACK && !exit) {
            StatAgentHelper.onEvent(this,"click_release_cancel");
            return super.onKeyDown(keyCode, event);
        }
        // Same confirm dialog as the back button; returning true consumes the key so the screen
        // stays until the user confirms.
        if (keyCode == KeyEvent.KEYCODE_BACK && exit) {

            exitDialog =  DialogUtils.buttonTextDialog(
                    this,
                    R.layout.dialog_exit_confirm,
                    R.string.share_edit_exit_Confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            exitDialog.dismiss();
                            StatAgentHelper.onEvent(SharePhotoVideoContentEditActivity.this,"click_release_cancel");
                            finishWithAnimation();
                        }
                    },
                    null,
                    R.string.ID_Exit
            );
            exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    exitDialog = null;
                }
            });
            exitDialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // pendingPublish is consumed on the first resume after a successful login.
        if (pendingPublish) {
            publish();
        }
        pendingPublish = false;
        StatAgentHelper.onResume(this);
        if (isVideoMode()){
            StatAgentHelper.onPageStart(this,"page_share_video_edit");
        } else {
            StatAgentHelper.onPageStart(this, "page_share_content_edit");

        }
    }

    @Override
    protected void onPause() {
        if (isVideoMode()){
            StatAgentHelper.onPageEnd(this,"page_share_video_edit");
        } else {
            StatAgentHelper.onPageEnd(this, "page_share_content_edit");

        }
        StatAgentHelper.onPause(this);
        // Playback stops whenever the screen is paused.
        if (videoPlayer != null) {
            videoPlayer.stopPlayback();
        }
        super.onPause();
    }

    /**
     * Shared entry for every publish trigger. A logged-in account without a bound mobile number
     * gets the bind dialog instead. Login itself is checked inside sharePhoto and
     * shareWithSession.
     */
    private void publish() {
        ensureAccountManager();
        AccountManager accountManager = this.accountManager;
        // A logged-out user passes this check and is sent to login inside the share path.
        if (accountManager != null && accountManager.isLoggedIn() && !accountManager.isMobileBound()) {
            accountManager.showBindMobileDialog(this, R.string.bind_mobile_phone_publish_title, "");
            return;
        }
        if (isVideoMode()) {
            shareVideo();
        } else {
            sharePhoto();
        }
    }
    /**
     * Created lazily; onActivityResult also routes results through it once it exists.
     */
    private void ensureAccountManager() {
        if (accountManager == null) {
            accountManager = AccountManager.createFor(this);
        }
    }

    /**
     * Loads channel tags into the flow layout as checkable chips. At most maxTagCount chips can be
     * checked, and each check or uncheck is reported to the listener so the editor text follows.
     */
    static class TagSelectionHelper {
        interface TagSelectionListener {
            long onTagSelected(FindChannel.Item item);
            void onTagsLoaded();
            void onTagDeselected(FindChannel.Item item);
        }

        private ChannelRepository channelRepository;
        private ChannelTagAdapter tagAdapter;
        public Map<String, FindChannel.Item> tagIndex;
        private SharePhotoVideoContentEditActivity activity;
        private TagFlowLayout tagLayout;
        /**
         * Maximum number of chips checked at once; a value of 0 or less makes chip taps do
         * nothing.
         */
        private int maxTagCount = 2;
        private TagSelectionListener listener;
        /**
         * Set by release; after that, channel results are ignored.
         */
        private boolean released;
        public TagSelectionHelper(SharePhotoVideoContentEditActivity activity, TagFlowLayout tagView){
            this.activity = activity;
            this.tagLayout = tagView;
        }

        public void setListener(TagSelectionListener listener) {
            this.listener = listener;
        }

        /**
         * Unchecks the chip whose tag text was deleted in the editor; before the tags load there
         * is no adapter and nothing happens.
         */
        public void unselectTag(FindChannel.Item item) {
            if (tagAdapter != null) {
                tagAdapter.removeTagItem(item);
            }
        }

        public void release() {
            released = true;
        }

        /**
         * The repository is built once. Channels are fetched on the io scheduler, delivered on the
         * main thread and dropped once the activity pauses.
         */
        public void loadChannels() {
            AppLog.warn(TAG, "getChannelData");
            if (channelRepository == null) {
                channelRepository = new ChannelRepositoryBuilder(activity.getApplicationContext()).build();
            }
            channelRepository.fetchChannels()
                    .compose( activity.bindUntilEvent(ActivityEvent.PAUSE) )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<FindChannel>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            AppLog.warnWithTrace(TAG, "getChannelData ", e);
                        }

                        @Override
                        public void onNext(FindChannel findChannel) {
                            handleChannels(findChannel);
                        }

                        private void handleChannels(FindChannel result) {
                            // Results that arrive after release or without data are ignored.
                            if (released) {
                                return;
                            }
                            if (result == null || result.data == null) {
                                return;
                            }
                            onChannelsLoaded(result.data.tags);
                        }
                    });
        }

        /**
         * Each load replaces the adapter. The tag area is shown only when at least one tag came
         * back.
         */
        private void onChannelsLoaded(List<FindChannel.Item> tagItems) {
            tagAdapter = new ChannelTagAdapter(activity, tagItems);
            tagLayout.setAdapter(tagAdapter);
            if (listener != null && tagItems != null && tagItems.size() > 0) {
                listener.onTagsLoaded();
            }
        }

        /**
         * Adapter whose views are chips bound to channel tags.
         */
        class ChannelTagAdapter extends com.qihoo.dr.utils.view.flowlayout.TagAdapter<FindChannel.Item> {
            /**
             * Checked chips in the order they were checked.
             */
            public ArrayList<TagViewHolder> selectedHolders = new ArrayList<TagViewHolder>();
            private Context context;
            public ChannelTagAdapter(Context context, List<FindChannel.Item> tags) {
                super(tags);
                this.context = context;
            }

            @Override
            public View getView(FlowLayout parent, int position, FindChannel.Item t) {
                View view = LayoutInflater.from(context).inflate(R.layout.share_content_edit_tag_select_item, TagSelectionHelper.this.tagLayout, false);
                TagViewHolder holder = new TagViewHolder(view);
                view.setTag(holder);
                holder.bind(view, t);
                return view;
            }

            /**
             * Matches by tag_id, unchecks only the first match and drops it from selectedHolders.
             */
            public void removeTagItem(FindChannel.Item item) {
                if (item == null) {
                    return;
                }
                try {
                    for (TagViewHolder holder : selectedHolders) {
                        if (holder != null && holder.tagItem != null && holder.tagItem.tag_id.equals(item.tag_id)) {
                            holder.setChecked(false);
                            selectedHolders.remove(holder);
                            break;
                        }
                    }
                } catch (Throwable ex) {
                    AppLog.warnWithTrace(TAG, "unSelect", ex);
                }
            }

            /**
             * Tapping a checked chip unchecks it and tells the listener, which deletes its span
             * text. Tapping an unchecked chip when two are already checked shows a toast;
             * otherwise the chip is checked and its span inserted.
             */
            private void onTagClicked(View clickView) {
                if (maxTagCount <= 0) {
                    return;
                }
                TagViewHolder holder =  (TagViewHolder)clickView.getTag();
                FindChannel.Item tagItem = getTagItem(clickView);
                if (tagItem != null && holder != null) {
                    if (holder.isChecked()) {
                        holder.setChecked(false);
                         selectedHolders.remove(holder);
                        if (listener != null) {
                            listener.onTagDeselected(tagItem);
                        }
                    } else {
                        if (selectedHolders.size() >= maxTagCount) {
                            ToastUtil.showToastById(context, R.string.share_video_content_tag_over_tips);
                        } else {
                            holder.setChecked(true);
                            selectedHolders.add(holder);
                            if (listener != null) {
                                // The span id returned by addTag is stored on the item so
                                // onTagDeselected can find the text later.
                                tagItem.spanId = listener.onTagSelected(tagItem);
                            }
                            if (selectedHolders.size() > maxTagCount) {
                                TagViewHolder theLeastHolder = selectedHolders.remove(0);
                                theLeastHolder.setChecked(false);
                            }
                        }
                    }
                }
            }

            private FindChannel.Item getTagItem(View clickView) {
                TagViewHolder holder =  (TagViewHolder)clickView.getTag();
                if (holder == null) {
                    return null;
                }
                return holder.tagItem;
            }

            /**
             * Holds one chip's views, its tag item and its checked state.
             */
            class TagViewHolder  {
                public View itemView;
                public TextView nameText;
                public View nameLayout;
                FindChannel.Item tagItem;
                boolean checked;

                public TagViewHolder(View view) {
                    itemView = view;
                    nameLayout = view.findViewById(R.id.tag_name_layout);
                    nameText = (TextView) view.findViewById(R.id.tag_name);
                }

                public boolean isChecked() {
                    return checked;
                }

                /**
                 * Switches background and text color together with the flag.
                 */
                public void setChecked(boolean checked) {
                    this.checked = checked;
                    if (checked) {
                        nameLayout.setBackgroundResource(R.drawable.share_content_edit_tag_item_bg_selected);
                        nameText.setTextColor(nameText.getResources().getColor(R.color.share_content_edit_tag_item_text_color_selected));
                    } else {
                        nameLayout.setBackgroundResource(R.drawable.share_content_edit_tag_item_bg_normal);
                        nameText.setTextColor(nameText.getResources().getColor(R.color.share_content_edit_tag_item_text_color_normal));
                    }
                }

                /**
                 * A null item leaves the view without text or click listener. Otherwise the
                 * checked look comes from selectedHolders, and taps go to onTagClicked.
                 */
                public void bind(View view, FindChannel.Item tagItem) {
                    if (tagItem == null) {
                        return;
                    }
                    this.tagItem = tagItem;
                    nameText.setText(tagItem.m_tag_name);
                    if (selectedHolders.contains(this)) {
                        setChecked(true);
                    } else {
                        setChecked(false);
                    }
                    updateEnabled(view, tagItem);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onTagClicked(v);
                        }
                    });
                }

                private void updateEnabled(View view, FindChannel.Item tagItem) {
                    // A chip whose tag_id is a key in tagIndex is disabled; with tagIndex null or
                    // empty every chip stays enabled.
                    if (tagIndex != null && tagIndex.size() > 0 && tagIndex.containsKey(tagItem.tag_id)) {
                        view.setEnabled(false);
                    } else {
                        view.setEnabled(true);
                    }
                }
            }
        }
    }
}
