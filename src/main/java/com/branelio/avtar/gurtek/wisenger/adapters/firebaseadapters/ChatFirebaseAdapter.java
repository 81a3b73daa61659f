/*
 * Binds a Firebase-backed list of chat messages to a RecyclerView and picks one row layout per
 * message from its content and from whether the current user sent it. RecyclerView first asks
 * getItemViewType, which classifies the message and caches the result by position in viewTypes.
 * onCreateViewHolder then inflates the layout for that code, and populateViewHolder tags the row
 * with its position, runs the holder's onBind for grouping, time and text, and finishes with
 * per-type work for images, documents, audio and link previews. Parsed message text is cached by
 * position in spannableStrings, and both caches are emptied when a message is removed or moved.
 * Long presses toggle a position-keyed selection that can be deleted from the database, documents
 * are downloaded through Fetch and opened by the host, and all audio rows share one MediaPlayer
 * driven by StartPlayMusic tasks.
 */
package com.branelio.avtar.gurtek.wisenger.adapters.firebaseadapters;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.firebase.ui.database.ChangeEventListener;
import com.google.firebase.database.DatabaseReference;
import com.branelio.avtar.gurtek.wisenger.FireBaseInternal.FirebaseRecyclerAdapter;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.constants.ConstantData;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.ChatModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FileModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.chat.ProfileChatFragment;
import com.branelio.avtar.gurtek.wisenger.interfacess.ImageLoader;
import com.branelio.avtar.gurtek.wisenger.interfacess.MessageSelectedListener;
import com.branelio.avtar.gurtek.wisenger.utils.L;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;
import com.tonyodev.fetch.Fetch;
import com.tonyodev.fetch.listener.FetchListener;
import com.tonyodev.fetch.request.Request;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Row position is the key for every per-row map here (type cache, text cache, selection, download
 * ids), so each of them only matches the list order it was filled under.
 */
public class ChatFirebaseAdapter extends FirebaseRecyclerAdapter<ChatModel, ChatFirebaseAdapter.MyChatViewHolder> {
    /**
     * Host callbacks for attachment and location clicks, upload retry, refreshing the last message
     * after a delete, and opening a downloaded file.
     */
    private final OnAttachmentClick mAttachmentClickListener;

    /**
     * Row type codes returned by getItemViewType. LEFT types are messages from other users and
     * RIGHT types are the current user's own messages. The OTHER_TXT_LINK pair inflates the same
     * layouts as the YOUTUBE_LINK pair, and any code without its own branch in onCreateViewHolder,
     * INVALID_VIEW included, gets the header layout.
     */
    private static final int LEFT_MSG = 1;
    private static final int RIGHT_MSG_IMG = 2;
    private static final int LEFT_MSG_IMG = 3;
    private static final int LEFT_MSG_AUDIO = 7;
    private static final int RIGHT_MSG_DOC = 5;
    private static final int LEFT_MSG_DOC = 4;
    private static final int RIGHT_MSG_AUDIO = 6;
    private static final int YOUTUBE_LINK_LEFT = 10;
    private static final int YOUTUBE_LINK_RIGHT = 11;
    private static final int OTHER_TXT_LINK_LEFT = 12;
    private static final int OTHER_TXT_LINK_RIGHT = 13;

    private static final int RIGHT_MSG = 9;
    /**
     * Given to a message that has no sender. Its row is inflated with the header layout, and
     * onBind leaves it untouched.
     */
    private static final int INVALID_VIEW = -1;
    /**
     * Date header row, which populateViewHolder fills from getMessagetagSerVer.
     */
    private static final int MESSAGETAG = 8;
    private final MessageSelectedListener mMessageSelectedListener;
    /**
     * Selection state, keyed by row position. The keys of mSelectedArrayRef define what is
     * selected and its values are the database references, selectedmodels holds the same messages'
     * models, and mSelectedCount mirrors the number of entries. onMessageOnClick changes all three
     * together.
     */
    private HashMap<Integer, DatabaseReference> mSelectedArrayRef;
    private HashMap<Integer, ChatModel> selectedmodels;
    /**
     * Selection overlays made visible by onLongClick, kept here so clearSparseBooleanArray can
     * hide them again.
     */
    private SparseArray<RelativeLayout> mSelectedLayoutsViews;
    private int mSelectedCount =0;
    /**
     * Download id from Fetch for each row whose document download was started.
     */
    private SparseArray<Long> midsArray;
    private Fetch fetch;
    private Activity context;
    /**
     * One player shared by every audio row. The first StartPlayMusic task creates it, and
     * onBackPressed stops it.
     */
    private MediaPlayer mediaPlayer;
    private final ImageLoader imageLoader;
    /**
     * Compared in onBind against ProfileChatFragment.PRIVATE and PAGE_OPEN_CHAT. For any other
     * value, received messages show the sender's avatar and name.
     */
    private final int conversationtype;
    /**
     * Parsed HTML text for each position, filled by onBind, setYouTubeData and setOtherTxtModel.
     * An entry is reused until the cache is cleared, so new text arriving for the same position is
     * not parsed again.
     */
    private SparseArray<Spanned> spannableStrings;
    private SparseIntArray viewTypes;

    /**
     * chat_user1_item is handed to the superclass as its layout, but onCreateViewHolder inflates
     * its own layout for each type. All maps and caches start empty.
     */
    public ChatFirebaseAdapter(Activity context, DatabaseReference ref, ImageLoader imageLoader, MessageSelectedListener messageselector, OnAttachmentClick mAttachmentClickListener, Fetch fetch, int conversationtype) {
        super(ChatModel.class, R.layout.chat_user1_item, ChatFirebaseAdapter.MyChatViewHolder.class, ref);
        this.imageLoader = imageLoader;
        mMessageSelectedListener = messageselector;
        mSelectedArrayRef = new HashMap<>();
        selectedmodels = new HashMap<>();
        mSelectedLayoutsViews = new SparseArray<>();
        this.mAttachmentClickListener = mAttachmentClickListener;
        midsArray = new SparseArray<>();
        this.fetch = fetch;
        this.context = context;
        this.conversationtype = conversationtype;
        spannableStrings = new SparseArray<>();
        viewTypes = new SparseIntArray();
    }

    /**
     * Every branch wraps the inflated view in the same MyChatViewHolder, whose constructor looks
     * up the ids of all layouts. An id missing from a layout leaves its field null, so binding
     * code only touches fields that the chosen type's layout provides.
     */
    @Override
    public ChatFirebaseAdapter.MyChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ChatFirebaseAdapter.MyChatViewHolder holder;
        View view;
        if (viewType == RIGHT_MSG) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_user2_item, parent, false);
            holder = new ChatFirebaseAdapter.MyChatViewHolder(view);
        } else if (viewType == LEFT_MSG) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_user1_item, parent, false);
            holder = new ChatFirebaseAdapter.MyChatViewHolder(view);
        } else if (viewType == RIGHT_MSG_IMG) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_right_img, parent, false);
            holder = new ChatFirebaseAdapter.MyChatViewHolder(view);
        } else if (viewType == LEFT_MSG_IMG) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_left_img, parent, false);
            holder = new ChatFirebaseAdapter.MyChatViewHolder(view);
        } else if (viewType == RIGHT_MSG_DOC) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_right_doc, parent, false);
            holder = new ChatFirebaseAdapter.MyChatViewHolder(view);
        } else if (viewType == LEFT_MSG_DOC) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_left_doc, parent, false);
            holder = new ChatFirebaseAdapter.MyChatViewHolder(view);
        } else if (viewType == RIGHT_MSG_AUDIO) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_right_audio, parent, false);
            holder = new ChatFirebaseAdapter.MyChatViewHolder(view);
        } else if (viewType == LEFT_MSG_AUDIO) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_left_audio, parent, false);
            holder = new ChatFirebaseAdapter.MyChatViewHolder(view);
        } else if (viewType == YOUTUBE_LINK_LEFT) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_youtube_link_left_msg, parent, false);
            holder = new ChatFirebaseAdapter.MyChatViewHolder(view);
        } else if (viewType == YOUTUBE_LINK_RIGHT) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_youtube_link_right, parent, false);
            holder = new ChatFirebaseAdapter.MyChatViewHolder(view);
        } else if (viewType == OTHER_TXT_LINK_LEFT) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_youtube_link_left_msg, parent, false);
            holder = new ChatFirebaseAdapter.MyChatViewHolder(view);
        } else if (viewType == OTHER_TXT_LINK_RIGHT) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_youtube_link_right, parent, false);
            holder = new ChatFirebaseAdapter.MyChatViewHolder(view);
        } else if (viewType == MESSAGETAG) {
            // MESSAGETAG and the fallback branch inflate the same header layout.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.infalter_chat_header, parent, false);
            holder = new ChatFirebaseAdapter.MyChatViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.infalter_chat_header, parent, false);
            holder = new ChatFirebaseAdapter.MyChatViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        int id;
        // viewTypes caches each position's type. SparseIntArray returns 0 for a missing key, so 0
        // means "not computed yet", which is why no type constant is 0. Entries are kept until a
        // message is removed (onChildChanged), so a position keeps the first type computed for it.
        if (viewTypes.get(position) == 0) {
            // The current user's id decides the side: a sender id equal to it gives a RIGHT type,
            // and any other id gives a LEFT type.
            ChatModel item = getItem(position);
            String currentUid = FireBaseAuthUtils.getInstance().getCurrentuser().getUid();
            // The checks run in a fixed order and the first match wins: date header, other link
            // preview, YouTube link, map location, file, then plain text. For example, a message
            // carrying both a YouTube model and a file is shown as a YouTube row, and a nonzero
            // message tag makes a header whichever side sent it.
            if (item.getUserModel() != null && item.getUserModel().getSenderId() != null) {
                if (item.getMessagetagSerVer() != 0) {
                    id = MESSAGETAG;
                    viewTypes.put(position, MESSAGETAG);
                } else if (item.getOtherTextDataModel() != null) {
                    if (item.getUserModel().getSenderId().equals(currentUid)) {
                        id = OTHER_TXT_LINK_RIGHT;
                        viewTypes.put(position, OTHER_TXT_LINK_RIGHT);
                    } else {
                        id = OTHER_TXT_LINK_LEFT;
                        viewTypes.put(position, OTHER_TXT_LINK_LEFT);
                    }
                } else if (item.getYouTubeModel() != null) {

                    if (item.getUserModel().getSenderId().equals(currentUid)) {
                        id = YOUTUBE_LINK_RIGHT;
                        viewTypes.put(position, YOUTUBE_LINK_RIGHT);

                    } else {
                        id = YOUTUBE_LINK_LEFT;
                        viewTypes.put(position, YOUTUBE_LINK_LEFT);

                    }
                } else {
                    // Location messages use the image layouts, and populateViewHolder loads their
                    // picture from Utils.local with the coordinates.
                    if (item.getMapModel() != null) {
                        if (item.getUserModel().getSenderId().equals(currentUid)) {
                            id = RIGHT_MSG_IMG;
                            viewTypes.put(position, RIGHT_MSG_IMG);
                        } else {
                            id = LEFT_MSG_IMG;
                            viewTypes.put(position, LEFT_MSG_IMG);
                        }


                    } else if (item.getFile() != null) {
                        if (item.getUserModel().getSenderId().equals(currentUid)) {
                            // File type "img" selects the image layout, "doc" the document layout,
                            // and any other string the audio layout.
                            switch (item.getFile().getType()) {
                                case "img":
                                    id = RIGHT_MSG_IMG;
                                    viewTypes.put(position, RIGHT_MSG_IMG);
                                    break;
                                case "doc":
                                    id = RIGHT_MSG_DOC;
                                    viewTypes.put(position, RIGHT_MSG_DOC);
                                    break;
                                default:
                                    id = RIGHT_MSG_AUDIO;
                                    viewTypes.put(position, RIGHT_MSG_AUDIO);
                                    break;

                            }

                        } else {
                            switch (item.getFile().getType()) {
                                case "img":
                                    id = LEFT_MSG_IMG;
                                    viewTypes.put(position, LEFT_MSG_IMG);
                                    break;
                                case "doc":
                                    id = LEFT_MSG_DOC;
                                    viewTypes.put(position, LEFT_MSG_DOC);
                                    break;
                                default:
                                    id = LEFT_MSG_AUDIO;
                                    viewTypes.put(position, LEFT_MSG_AUDIO);
                                    break;

                            }
                        }

                    } else if (item.getUserModel().getSenderId().equals(currentUid)) {
                        id = RIGHT_MSG;
                        viewTypes.put(position, RIGHT_MSG);
                    } else {
                        id = LEFT_MSG;
                        viewTypes.put(position, LEFT_MSG);

                    }
                }
            } else {
                // A message without a sender or sender id becomes an INVALID_VIEW row. The item
                // then gets a new UserModel with the current user's id as sender, while the cached
                // type for this position stays INVALID_VIEW.
                id = INVALID_VIEW;
                viewTypes.put(position, INVALID_VIEW);

                UserModel userModel = new UserModel();
                userModel.setSenderId(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
                item.setUserModel(userModel);

            }
        } else {
            // The cached type is computed again only after onChildChanged clears the cache.
            id = viewTypes.get(position);
        }
        return id;
    }

    /**
     * The type and text caches are keyed by position, and a removed or moved message shifts the
     * rows after it, so both are emptied then and filled again as rows bind.
     */
    @Override
    protected void onChildChanged(ChangeEventListener.EventType type, int index, int oldIndex) {
        if (type == ChangeEventListener.EventType.REMOVED || type == ChangeEventListener.EventType.MOVED) {
            viewTypes.clear();
            spannableStrings.clear();
        }
        super.onChildChanged(type, index, oldIndex);
    }

    @Override
    protected void populateViewHolder(ChatFirebaseAdapter.MyChatViewHolder viewHolder, final ChatModel model, final int position) {
        // onBind reads the position back from this tag, so the tag must be set before onBind runs.
        viewHolder.itemView.setTag(position);
        viewHolder.onBind(model);

        // A recycled holder may still show another row's overlay, so its visibility is set from
        // the selection map on every bind.
        if (viewHolder.mSelectionLayout != null) {
            if (mSelectedArrayRef.get(position) != null) {
                viewHolder.mSelectionLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mSelectionLayout.setVisibility(View.GONE);
            }
        }

        // onLongClick and the document click listener read the position from this tag at the
        // moment they fire.
        if (viewHolder.mRootLayout != null) {
            viewHolder.mRootLayout.setTag(position);
        }

        // RecyclerView asks getItemViewType for a position before binding it, so the cached entry
        // is present here. LEFT_MSG, RIGHT_MSG and INVALID_VIEW have no case, because onBind does
        // all their work.
        switch (viewTypes.get(position)) {
            case MESSAGETAG:
                // The date replaces the text that onBind set for this row, and the top padding of
                // 24 is in pixels.
                viewHolder.messageTextView.setText(createDateFormat(String.valueOf(model.getMessagetagSerVer())));
                viewHolder.mRootLayout.setPadding(0,24,0,0);
                break;
            case LEFT_MSG_DOC:
                if (model.getFile() != null) {
                    viewHolder.messageTextView.setText(model.getFile().getName_file(), TextView.BufferType.EDITABLE);
                    viewHolder.mRootLayout.setTag(position);
                    // An empty file URL means the upload has not finished, so the bar spins and no
                    // click is set. Once a later bind sees a URL, the bar is hidden and a click
                    // opens or downloads the document.
                    if (model.getFile().getUrl_file().length() == 0) {
                        viewHolder.mBar.setVisibility(View.VISIBLE);
                        viewHolder.mBar.setIndeterminate(true);

                    } else {
                        viewHolder.mBar.setVisibility(View.INVISIBLE);
                        setClickListenerOnRootforDoc(viewHolder.mRootLayout, model, viewHolder.mBar);
                    }
                }
                break;
            case RIGHT_MSG_DOC:
                if (model.getFile() != null) {
                    viewHolder.messageTextView.setText(model.getFile().getName_file(), TextView.BufferType.EDITABLE);
                    if (model.getFile().getUrl_file().length() == 0) {
                        viewHolder.mBar.setVisibility(View.VISIBLE);
                        viewHolder.mBar.setIndeterminate(true);

                    } else {
                        viewHolder.mBar.setVisibility(View.INVISIBLE);
                        setClickListenerOnRootforDoc(viewHolder.mRootLayout, model, viewHolder.mBar);
                    }
                }
                break;
            case RIGHT_MSG_IMG:

                // A map message gets its static image and a location click, with the bar hidden.
                // If the same message also has a file, the file branch below sets a new click
                // listener, which replaces the location one.
                if (model.getMapModel() != null) {
                    viewHolder.mBar.setVisibility(View.GONE);
                    imageLoader.loadImage(viewHolder.chatImageAttach, Utils.local(model.getMapModel().getLatitude(), model.getMapModel().getLongitude()), false);
                    setLocationShowClickListener(viewHolder.chatImageAttach, model);
                }
                if (model.getFile() != null) {
                    // Sent images have three states. A URL means the upload is done, so the image
                    // is shown with an image click. Status UPLOADING shows the spinner and may
                    // offer a retry, and UPLOADING_FAILED offers a retry at once. Any other status
                    // without a URL leaves the row as bound.
                    if (model.getFile().getUrl_file().length() > 0) {
                        viewHolder.mBar.setVisibility(View.GONE);
                        imageLoader.loadImage(viewHolder.chatImageAttach, model.getFile().getUrl_file(), false);
                        setImageClickListener(viewHolder.chatImageAttach, model);
                    } else if (model.getFile().getUploadingstatus() != null && model.getFile().getUploadingstatus().equals("UPLOADING"))
                    {
                        viewHolder.mBar.setVisibility(View.VISIBLE);
                        // offer a retry once the upload has been pending for too long
                        L.e("TIme", Utils.getTimeDiff(Long.valueOf(model.getTimeStampServer())) + "");
                        // Utils.getTimeDiff gets the server timestamp parsed from its string form,
                        // and the retry button appears once its result passes 240.
                        if (Utils.getTimeDiff(Long.valueOf(model.getTimeStampServer())) > 240) {
                            retryImageUpload(viewHolder, model, position);
                        }
                    } else if (model.getFile().getUploadingstatus() != null && model.getFile().getUploadingstatus().equals("UPLOADING_FAILED")) {
                        retryImageUpload(viewHolder, model, position);

                    }
                }
                break;
            case LEFT_MSG_IMG:


                if (model.getMapModel() != null) {
                    // Received images pass true as the loader's last argument where sent images
                    // pass false. They get no progress bar or retry handling.
                    imageLoader.loadImage(viewHolder.chatImageAttach, Utils.local(model.getMapModel().getLatitude(), model.getMapModel().getLongitude()), true);
                    setLocationShowClickListener(viewHolder.chatImageAttach, model);
                }
                if (model.getFile() != null) {
                    if (model.getFile().getUrl_file().length() > 0) {
                        imageLoader.loadImage(viewHolder.chatImageAttach, model.getFile().getUrl_file(), true);
                        setImageClickListener(viewHolder.chatImageAttach, model);
                    }
                }
                break;
            case RIGHT_MSG_AUDIO:
                // The button tag records the row position. Sent audio uses the white play icon,
                // and the button is enabled only once the file has a URL.
                viewHolder.playpauseBtn.setTag(position);

                viewHolder.playpauseBtn.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                if (model.getFile().getUrl_file().length() == 0) {
                    viewHolder.mBar.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mBar.setVisibility(View.GONE);

                }
                if (model.getFile().getUrl_file().length() > 0) {
                    viewHolder.playpauseBtn.setEnabled(true);
                    viewHolder.playpauseBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each click starts a new task, but all tasks share the adapter's
                            // MediaPlayer, so what a click does depends on that player's state
                            // rather than on this row. For example, the very first click creates
                            // the player and plays this URL, a click on any audio row while it
                            // plays stops it, and the next click resets it and plays the clicked
                            // row's URL.
                            new StartPlayMusic(model.getFile().getUrl_file(), viewHolder.mBar, viewHolder, viewTypes.get(position)).execute();
                        }
                    });
                } else {
                    viewHolder.playpauseBtn.setEnabled(false);
                }


                break;

            case LEFT_MSG_AUDIO:
                viewHolder.playpauseBtn.setTag(position);
                viewHolder.playpauseBtn.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                // From API 23, getColor takes a theme, passed here as null, and older versions use
                // the one-argument form. SeekBar.getThumb exists only from API 16, hence the extra
                // check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    viewHolder.playpauseBtn.setColorFilter(context.getResources().getColor(R.color.green, null));
                    viewHolder.audioSeekBar.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.green, null), PorterDuff.Mode.SRC_IN);
                    viewHolder.audioSeekBar.getThumb().setColorFilter(context.getResources().getColor(R.color.green, null), PorterDuff.Mode.SRC_IN);
                    viewHolder.audioSeekBar.getBackground().setColorFilter(context.getResources().getColor(R.color.green, null), PorterDuff.Mode.SRC_IN);
                } else {
                    viewHolder.playpauseBtn.setColorFilter(context.getResources().getColor(R.color.green));
                    viewHolder.audioSeekBar.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.green), PorterDuff.Mode.SRC_IN);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        viewHolder.audioSeekBar.getThumb().setColorFilter(context.getResources().getColor(R.color.green), PorterDuff.Mode.SRC_IN);
                    }
                    viewHolder.audioSeekBar.getBackground().setColorFilter(context.getResources().getColor(R.color.green), PorterDuff.Mode.SRC_IN);

                }
                if (model.getFile().getUrl_file().length() > 0) {
                    viewHolder.playpauseBtn.setEnabled(true);
                    viewHolder.playpauseBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new StartPlayMusic(model.getFile().getUrl_file(), viewHolder.mBar, viewHolder, viewTypes.get(position)).execute();
                        }
                    });
                } else {

                    viewHolder.playpauseBtn.setEnabled(false);
                }
                break;
            // The left and right variants of each link type differ only in layout, so each pair
            // shares one setter.
            case YOUTUBE_LINK_LEFT:
                setYouTubeData(model,position, viewHolder);
                break;
            case YOUTUBE_LINK_RIGHT:
                setYouTubeData(model, position, viewHolder);
                break;
            case OTHER_TXT_LINK_RIGHT:
                setOtherTxtModel(model, position, viewHolder);
                break;
            case OTHER_TXT_LINK_LEFT:
                setOtherTxtModel(model,position, viewHolder);
                break;

        }
    }

    /**
     * Fills a link preview that is not YouTube. onBind skips the text for messages with a link
     * model, so this method fills spannableStrings for these rows, with the same twelve trailing
     * non-breaking spaces onBind uses. Title, subject and "through" text are capped at 250 dp
     * converted to pixels, the thumbnail is hidden, and a row click passes the link to
     * Utils.statActivity. An exception while filling is logged under the tag "Error" and leaves
     * the row partly filled.
     */
    private void setOtherTxtModel(final ChatModel model,final int position, MyChatViewHolder viewHolder) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (spannableStrings.get(position) == null) {
                Spanned string = Html.fromHtml(model.getOtherTextDataModel().getLink() + "&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;", Html.FROM_HTML_MODE_LEGACY);
                spannableStrings.put(position, string);
            }
        } else {
            if (spannableStrings.get(position) == null) {
                Spanned string = Html.fromHtml(model.getOtherTextDataModel().getLink() + " &#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;");
                spannableStrings.put(position, string);

            }
        }

        try{
            viewHolder.messageTextView.setText(spannableStrings.get(position));
            viewHolder.youtubeSubTxt.setText(model.getOtherTextDataModel().getTitle());
            viewHolder.youtubeDTxt.setText(model.getOtherTextDataModel().getSubject());
            viewHolder.through.setText(model.getOtherTextDataModel().getThrough());
            viewHolder.youtubeDTxt.setMaxWidth((int) Utils.dpToPx(context,250));
            viewHolder.youtubeSubTxt.setMaxWidth((int) Utils.dpToPx(context,250));
            viewHolder.through.setMaxWidth((int) Utils.dpToPx(context,250));
            viewHolder.youtubeImage.setVisibility(View.GONE);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.statActivity(model.getOtherTextDataModel().getLink(), context);
                }
            });
        }catch (Exception e){
            Log.e("Error",e.getMessage());
        }

    }

    /**
     * Shows the retry button in place of the spinner. A click gives the host the file's local path
     * and the message key, taken from getRef with the position captured at bind time. If the host
     * reports that the file exists, the spinner returns until a later bind shows the result.
     * Otherwise a dialog says the file is missing.
     */
    private void retryImageUpload(final ChatFirebaseAdapter.MyChatViewHolder viewHolder, final ChatModel model, final int position) {
        viewHolder.retry.setVisibility(View.VISIBLE);
        viewHolder.mBar.setVisibility(View.GONE);
        viewHolder.retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isfileexits = mAttachmentClickListener.retryUploading(model.getFile().getFilePath(),getRef(position).getKey());
                if (isfileexits) {
                    viewHolder.mBar.setVisibility(View.VISIBLE);
                    viewHolder.retry.setVisibility(View.GONE);
                } else {
                    Utils.createDialog("File not Exits", null, context);
                }
            }
        });
    }

    /**
     * Fills a YouTube preview with the cached video URL as text, the video subject in both the
     * name and extra-text views, a thumbnail from ConstantData.getUImage, and a row click that
     * hands the video id to Utils.startYoutube. Any exception in the filling steps is ignored.
     */
    private void setYouTubeData(final ChatModel model,final int position, ChatFirebaseAdapter.MyChatViewHolder viewHolder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (spannableStrings.get(position) == null) {
                Spanned string = Html.fromHtml(model.getYouTubeModel().getVideoUrl() + "&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;", Html.FROM_HTML_MODE_LEGACY);
                spannableStrings.put(position, string);
            }
        } else {
            if (spannableStrings.get(position) == null) {
                Spanned string = Html.fromHtml(model.getYouTubeModel().getVideoUrl() + " &#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;");
                spannableStrings.put(position, string);

            }
        }
        try{
        viewHolder.messageTextView.setText(spannableStrings.get(position));
        viewHolder.youtubeSubTxt.setText(model.getYouTubeModel().getVideoSubject());
        viewHolder.youtubeDTxt.setText(model.getYouTubeModel().getVideoSubject());
        imageLoader.loadImage(viewHolder.youtubeImage, ConstantData.getUImage(model.getYouTubeModel().getVideoId()), false);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startYoutube(model.getYouTubeModel().getVideoId(), context);
            }
        });
        }catch (Exception e){

        }


    }

    /**
     * The position is read from the root tag when the click happens, so it is the row the layout
     * was last bound to. Only files of type "doc" react. The target is the directory from
     * Utils.getDirToSaveData joined with the file name carried in the message.
     */
    private void setClickListenerOnRootforDoc(final RelativeLayout mRootLayout, final ChatModel model, final ProgressBar mBar) {
        mRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) mRootLayout.getTag();

                if (model.getFile().getType().equals("doc")) {
                    String dir = Utils.getDirToSaveData();
                    File filedownload = new File(dir + File.separator + model.getFile().getName_file());
                    // The file name comes from message data and may hold path segments such as
                    // "..", so the click stops here if the resolved file would land outside the
                    // download directory.
                    if (!isInsideDir(new File(dir + File.separator), filedownload)) {
                        return;
                    }
                    // A file already on disk goes straight to the host to open. Otherwise it is
                    // downloaded first and opened when the download reaches 100 percent.
                    if (filedownload.exists()) {
                        mAttachmentClickListener.openFolder(filedownload);
                    } else {
                        startDownloadingFile(model.getFile(), filedownload, pos, mBar);
                    }
                }
            }
        });
    }

    /**
     * Compares canonical paths, which resolve "." and ".." and symbolic links. The separator added
     * to the base keeps sibling folders with longer names from passing: with base "/data/dl/", the
     * file "/data/dl2/a.pdf" does not match while "/data/dl/a.pdf" does. If either path cannot be
     * resolved, the IOException yields false and the download is refused.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A null file model starts nothing. Otherwise the request saves the URL into the chosen file's
     * folder under its name, and the id returned by enqueue is stored under the row position.
     */
    private void startDownloadingFile(FileModel file, final File filedownload, int pos, final ProgressBar mBar) {
        if (file != null) {

            final Request request = new Request(file.getUrl_file(), filedownload.getParent(), filedownload.getName());
            final long downloadId = fetch.enqueue(request);
            midsArray.put(pos, downloadId);


            FetchListener fetchListener = new FetchListener() {
                @Override
                public void onUpdate(long id, int status, int progress, long downloadedBytes, long fileSize, int error) {
                    // Updates carry a download id, and only those for this download move this
                    // row's bar.
                    if (id == downloadId) {
                        mBar.setVisibility(View.VISIBLE);
                        mBar.setProgress(progress);
                        // At 100 percent the bar is hidden. If the file is on disk, it is opened
                        // and this download's listener is removed; the downloader itself is
                        // shared by later downloads. Fetch is still going through its listeners,
                        // so the removal waits until this update is done.
                        if (progress == 100) {
                            mBar.setVisibility(View.INVISIBLE);
                            if (filedownload.exists()) {
                                mAttachmentClickListener.openFolder(filedownload);
                                final FetchListener done = this;
                                mBar.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        fetch.removeFetchListener(done);
                                    }
                                });
                            }
                        }

                    }
                }
            };
            // Each download adds its own listener, removed once its file is opened.
            fetch.addFetchListener(fetchListener);
        }
    }

    /**
     * Reports an image click together with the message model. Setting it replaces any click
     * listener set earlier on the same view.
     */
    private void setImageClickListener(ImageView chatImageAttach, final ChatModel model) {
        chatImageAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAttachmentClickListener.onClick(ProfileChatFragment.ClickType.getClickTypeFor(ProfileChatFragment.ClickType.IMAGE_CLICK), model);
            }
        });
    }

    /**
     * Works like the image click, but with the location click type.
     */
    private void setLocationShowClickListener(ImageView chatImageAttach, final ChatModel model) {
        chatImageAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAttachmentClickListener.onClick(ProfileChatFragment.ClickType.getClickTypeFor(ProfileChatFragment.ClickType.LOCATION_CLICK), model);
            }
        });
    }


    public ArrayList<ChatModel> getSelectedmodels() {
        // Returns a fresh list of the selected models in HashMap iteration order, which is not
        // guaranteed to follow row order. Changing the list does not alter the selection.
        return new ArrayList<ChatModel>(selectedmodels.values());
    }

    /**
     * Outgoing audio (RIGHT_MSG_AUDIO) uses white icons. Every other type uses black icons tinted
     * green.
     */
    private void toogleBtn(ImageView playpauseBtn, int itemViewType, boolean isplaying) {
        if (itemViewType == RIGHT_MSG_AUDIO) {
            if (isplaying) {
                playpauseBtn.setImageResource(R.drawable.ic_pause_white_24dp);
            } else {
                playpauseBtn.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            }
        } else {
            // isplaying true shows the pause icon and false shows the play icon, and both black
            // icons are tinted green.
            if (isplaying) {
                playpauseBtn.setImageResource(R.drawable.ic_pause_black_24dp);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    playpauseBtn.setColorFilter(context.getResources().getColor(R.color.green, null));
                } else {
                    playpauseBtn.setColorFilter(context.getResources().getColor(R.color.green));
                }
            } else {
                playpauseBtn.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    playpauseBtn.setColorFilter(context.getResources().getColor(R.color.green, null));
                } else {
                    playpauseBtn.setColorFilter(context.getResources().getColor(R.color.green));
                }
            }
        }


    }

    /**
     * Toggles one position in the selection and reports the new count. For example, long-pressing
     * rows 3 and 5 reports 1 and then 2, and long-pressing row 3 again removes it from both maps
     * and reports 1.
     */
    private void onMessageOnClick(int position) {
        if (mSelectedArrayRef.get(position) != null) {
            mSelectedArrayRef.remove(position);
            selectedmodels.remove(position);
            mSelectedCount--;
        } else {
            mSelectedArrayRef.put(position, getRef(position));
            selectedmodels.put(position, getItem(position));

            mSelectedCount++;
        }
        if (mMessageSelectedListener != null) {
            mMessageSelectedListener.OnMessageSelected(mSelectedCount);
        }
    }


    /**
     * startDeleting walks mSelectedArrayRef, so the selection is cleared only after it. Clearing
     * it first would delete nothing.
     */
    public void deleteselectedmessages() {
        startDeleting();
        mSelectedArrayRef.clear();
        selectedmodels.clear();
        mSelectedCount = 0;
    }

    private void startDeleting()  {

        // Each selected message is removed from the database and its parsed text is dropped. When
        // a removal reaches the adapter as a REMOVED change, onChildChanged clears both position
        // caches.
        for (Map.Entry<Integer, DatabaseReference> entry : mSelectedArrayRef.entrySet()) {
            entry.getValue().removeValue();
            spannableStrings.remove(entry.getKey());
        }
        // The last message is read 200 ms later on this thread's looper, by which time any
        // removals that have arrived have shrunk the list.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateLastMessage();
            }
        },200);
    }

    private void updateLastMessage() {
        // This reads the item at getItemCount() - 1, so it runs only while an item remains.
        if (getItemCount() > 0)
            mAttachmentClickListener.updateLastMessage(getItem(getItemCount() - 1));
    }


    /**
     * Hides the stored overlay of every position below the current item count, then empties the
     * selection and its count. mSelectedLayoutsViews keeps its entries.
     */
    public void clearSparseBooleanArray() {

        for (int i = 0; i < getItemCount(); i++) {
            if (mSelectedLayoutsViews.get(i) != null) {
                mSelectedLayoutsViews.get(i).setVisibility(View.GONE);
            }
        }
        mSelectedArrayRef.clear();
        selectedmodels.clear();
        mSelectedCount = 0;
    }

    /**
     * Turns a millisecond timestamp string into relative text such as "5 minutes ago", with
     * seconds as the finest unit. A string that is not numeric makes Long.parseLong throw
     * NumberFormatException.
     */
    private CharSequence converteTimestamp(String mileSegundos) {
        return DateUtils.getRelativeTimeSpanString(Long.parseLong(mileSegundos), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
    }


    /**
     * Stops the shared player only while it is playing. The player object is kept, so the next
     * StartPlayMusic task takes its reset branch and plays the clicked file.
     */
    public void onBackPressed() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.stop();
        }
    }

    /**
     * Builds the date text for header rows by passing false as the second argument of
     * Utils.createDateFormat.
     */
    private String createDateFormat(String timestamp) {
        return Utils.createDateFormat(timestamp, false);
    }

    /**
     * One holder class serves every row type. It is an inner class, so its listeners read and
     * write the adapter's caches and selection directly.
     */
    class MyChatViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        EmojiconTextView messageTextView;
        TextView timeTextView;
        RelativeLayout mRootLayout, mSelectionLayout;
        ImageView chatAvatar;
        ImageView chatImageAttach;
        ProgressBar mBar;
        ImageView playpauseBtn;
        Button retry;
        SeekBar audioSeekBar;
        TextView audioPlayTimeTxt;
        ImageView chatArrow;
        TextView userName;
        TextView youtubeSubTxt;
        TextView youtubeDTxt;
        TextView through;
        ImageView youtubeImage;


        MyChatViewHolder(View itemView) {
            super(itemView);
            messageTextView =  itemView.findViewById(R.id.message_text);
            timeTextView = itemView.findViewById(R.id.time_text);
            mRootLayout = itemView.findViewById(R.id.message_layout);
            mSelectionLayout =  itemView.findViewById(R.id.message_selection_view);
            chatAvatar = itemView.findViewById(R.id.chatuseravtar);
            chatImageAttach = itemView.findViewById(R.id.img_chat);
            mBar = itemView.findViewById(R.id.progressBar);
            playpauseBtn = itemView.findViewById(R.id.player_play);
            retry = itemView.findViewById(R.id.retry_upload);
            audioSeekBar = itemView.findViewById(R.id.seek_bar);
            audioPlayTimeTxt = itemView.findViewById(R.id.audioPlayTimeTxt);
            chatArrow = itemView.findViewById(R.id.chat_arrow);
            userName = itemView.findViewById(R.id.chat_user_name);
            youtubeSubTxt = itemView.findViewById(R.id.youtube_video_name);
            youtubeDTxt = itemView.findViewById(R.id.extra_text);
            through = itemView.findViewById(R.id.through);
            youtubeImage = itemView.findViewById(R.id.youtube_tumbnail);

            // Long-press selection is wired only when a selection listener was given. The image
            // gets the handler too, because binding gives it its own click listener, so it takes
            // the touches that would otherwise reach the row.
            if (mMessageSelectedListener != null) {
                itemView.setOnLongClickListener(this);
                if (chatImageAttach != null) {
                    chatImageAttach.setOnLongClickListener(this);
                }

            }
        }

        /**
         * Nothing happens for layouts without an overlay. Otherwise the overlay is sized to the
         * row's current height and toggled, its view is recorded or dropped under the root
         * layout's position tag, and onMessageOnClick toggles the same position in the selection.
         * Returning true consumes the long press, so no click follows.
         */
        @Override
        public boolean onLongClick(View v) {
            if (mSelectionLayout != null) {

                if (mSelectionLayout.getVisibility() == View.GONE) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, mRootLayout.getHeight());

                    mSelectionLayout.setLayoutParams(params);
                    mSelectionLayout.setVisibility(View.VISIBLE);

                    mSelectedLayoutsViews.put((int) mRootLayout.getTag(), mSelectionLayout);
                } else {
                    mSelectionLayout.setVisibility(View.GONE);
                    mSelectedLayoutsViews.remove((int) mRootLayout.getTag());
                }
                onMessageOnClick((int) mRootLayout.getTag());
            }
            return true;
        }

        public void onBind(final ChatModel model) {
            // The position comes from the tag that populateViewHolder set just before this call.
            int position = (int) itemView.getTag();

            // INVALID_VIEW rows get nothing. Date headers skip the grouping below but still get
            // time and text, and populateViewHolder then replaces the text with the date.
            if (viewTypes.get(position) != INVALID_VIEW) {
                if (viewTypes.get(position) != MESSAGETAG) {
                    // Groups the row with the one before it. Position 0, a row after a date
                    // header, and a row whose sender differs from the previous one each start a
                    // group, with the arrow visible, 24 px top padding and, when the conversation
                    // type allows it, the avatar and name. A row from the same sender as the
                    // previous one hides its arrow and uses 8 px padding. For example, after a
                    // header, messages from X, X and Y get 24, 8 and 24 padding.
                    if (position != 0) {
                        // The previous row's type may be missing after a cache clear, so it is
                        // computed here through the outer getItemViewType and stored.
                        if (viewTypes.get(position - 1) == 0) {
                            viewTypes.put(position - 1, ChatFirebaseAdapter.this.getItemViewType(position - 1));
                        }
                        if (viewTypes.get(position - 1) == MESSAGETAG) {
                            chatArrow.setVisibility(View.VISIBLE);
                            mRootLayout.setPadding(0, 24, 0, 0);

                            if (conversationtype != ProfileChatFragment.PRIVATE && conversationtype != ProfileChatFragment.PAGE_OPEN_CHAT) {

                                // The received types listed are LEFT_MSG, LEFT_MSG_IMG,
                                // LEFT_MSG_AUDIO, LEFT_MSG_DOC and YOUTUBE_LINK_LEFT. Other types
                                // leave the avatar and name as they are.
                                if (viewTypes.get(position) == LEFT_MSG
                                        || viewTypes.get(position) == LEFT_MSG_IMG
                                        || viewTypes.get(position) == LEFT_MSG_AUDIO
                                        || viewTypes.get(position) == LEFT_MSG_DOC
                                        || viewTypes.get(position) == YOUTUBE_LINK_LEFT) {
                                    chatAvatar.setVisibility(View.VISIBLE);
                                    userName.setText(model.getUserModel().getSenderName());
                                    userName.setVisibility(View.VISIBLE);


                                    // In this branch a null profile loads nothing and an empty one
                                    // loads people_ico. The two branches below load people_ico for
                                    // both cases.
                                    if (model.getUserModel().getSenderProfile() != null) {
                                        if (model.getUserModel().getSenderProfile().length() > 0) {
                                            imageLoader.loadImage(chatAvatar, model.getUserModel().getSenderProfile(), false);
                                        } else {
                                            imageLoader.loadImage(chatAvatar, R.drawable.people_ico, false);
                                        }
                                    }
                                    chatAvatar.setVisibility(View.VISIBLE);

                                }
                                chatArrow.setPadding(0, 0, 0, 0);
                            }


                        } else {
                            // The sender id is compared with the previous item's sender id.
                            if (model.getUserModel().getSenderId().equals(getItem(position - 1).getUserModel().getSenderId())) {
                                chatArrow.setVisibility(View.INVISIBLE);
                                mRootLayout.setPadding(0, 8, 0, 0);
                                if (conversationtype != ProfileChatFragment.PRIVATE && conversationtype != ProfileChatFragment.PAGE_OPEN_CHAT) {

                                    if (viewTypes.get(position) == LEFT_MSG
                                            || viewTypes.get(position) == LEFT_MSG_IMG
                                            || viewTypes.get(position) == LEFT_MSG_AUDIO
                                            || viewTypes.get(position) == LEFT_MSG_DOC
                                            || viewTypes.get(position) == YOUTUBE_LINK_LEFT) {
                                        chatAvatar.setVisibility(View.INVISIBLE);
                                        userName.setVisibility(View.GONE);
                                        chatAvatar.setVisibility(View.INVISIBLE);
                                    }
                                    chatArrow.setPadding(0, 0, 0, 0);
                                }

                            } else {
                                chatArrow.setVisibility(View.VISIBLE);
                                mRootLayout.setPadding(0, 24, 0, 0);

                                if (conversationtype != ProfileChatFragment.PRIVATE && conversationtype != ProfileChatFragment.PAGE_OPEN_CHAT) {

                                    if (viewTypes.get(position) == LEFT_MSG
                                            || viewTypes.get(position) == LEFT_MSG_IMG || viewTypes.get(position) == LEFT_MSG_AUDIO || viewTypes.get(position) == LEFT_MSG_DOC || viewTypes.get(position) == YOUTUBE_LINK_LEFT) {
                                        chatAvatar.setVisibility(View.VISIBLE);
                                        userName.setText(model.getUserModel().getSenderName());
                                        userName.setVisibility(View.VISIBLE);


                                        if (model.getUserModel().getSenderProfile() != null && model.getUserModel().getSenderProfile().length() > 0) {
                                            imageLoader.loadImage(chatAvatar, model.getUserModel().getSenderProfile(), false);
                                        } else {
                                            imageLoader.loadImage(chatAvatar, R.drawable.people_ico, false);
                                        }
                                    }
                                    chatArrow.setPadding(0, 0, 0, 0);
                                }

                            }
                        }
                    } else {
                        chatArrow.setVisibility(View.VISIBLE);
                        mRootLayout.setPadding(0, 24, 0, 0);


                        chatArrow.setVisibility(View.VISIBLE);
                        if (conversationtype != ProfileChatFragment.PRIVATE && conversationtype != ProfileChatFragment.PAGE_OPEN_CHAT) {

                            if (viewTypes.get(position) == LEFT_MSG
                                    || viewTypes.get(position) == LEFT_MSG_IMG || viewTypes.get(position) == LEFT_MSG_AUDIO || viewTypes.get(position) == LEFT_MSG_DOC || viewTypes.get(position) == YOUTUBE_LINK_LEFT) {
                                chatAvatar.setVisibility(View.VISIBLE);
                                userName.setText(model.getUserModel().getSenderName());
                                userName.setVisibility(View.VISIBLE);


                                if (model.getUserModel().getSenderProfile() != null && model.getUserModel().getSenderProfile().length() > 0) {
                                    imageLoader.loadImage(chatAvatar, model.getUserModel().getSenderProfile(), false);
                                } else {
                                    imageLoader.loadImage(chatAvatar, R.drawable.people_ico, false);
                                }
                            }
                            chatArrow.setPadding(0, 0, 0, 0);
                        }
                    }

                }

                // The server timestamp string is read as milliseconds and formatted with
                // Utils.format. Rows without a timestamp or without a time view keep their earlier
                // time text.
                if (model.getTimeStampServer() != null) {
                    if (timeTextView != null) {
                        timeTextView.setText(Utils.format(new Date(Long.parseLong(model.getTimeStampServer()))));

                    }
                }
                if (messageTextView != null) {
                    if(model.getYouTubeModel() == null && model.getOtherTextDataModel() == null) {
                        // A shared contact has no text of its own; its name and number are shown.
                        String text = model.getContactModel() == null ? model.getMessage()
                                : model.getContactModel().getName() + "<br>" + model.getContactModel().getNumber();
                        // spannableStrings caches parsed HTML by position, so each message is
                        // parsed once. &#160; is a non-breaking space, which HTML parsing does not
                        // collapse, so the text always ends with twelve of them.
                        // FROM_HTML_MODE_LEGACY needs API 24. Older versions use the one-argument
                        // fromHtml, with one extra ordinary space first.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            if (spannableStrings.get(position) == null) {
                                Spanned string = Html.fromHtml(text + "&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;", Html.FROM_HTML_MODE_LEGACY);
                                spannableStrings.put(position, string);
                            }
                        } else {
                            if (spannableStrings.get(position) == null) {
                                Spanned string = Html.fromHtml(text + " &#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;");
                                spannableStrings.put(position, string);

                            }
                        }
                        messageTextView.setText(spannableStrings.get(position));
                    }
                }
            }

        }
    }

    /**
     * Implemented by the host. retryUploading returns whether the local file was found,
     * updateLastMessage receives the last remaining item after a delete, and openFolder receives a
     * document that is on disk.
     */
    public interface OnAttachmentClick {
        void onClick(ProfileChatFragment.ClickType clickType, ChatModel model);

        boolean retryUploading(String filePath,String key);

        void updateLastMessage(ChatModel item);

        void openFolder(File file);

    }

    /**
     * Plays, stops or restarts the shared MediaPlayer. onPreExecute and onPostExecute run on the
     * main thread and update the row, while doInBackground does the blocking prepare. The outcome
     * depends on the player's state when the task runs, not on the row that started it.
     */
    private class StartPlayMusic extends AsyncTask<Object, Object, MediaPlayer> {

        private final String url;
        private final ProgressBar mBar;
        private final ImageView playpauseBtn;
        private final int itemViewType;
        /**
         * timeElapsed is the playback position in milliseconds, and isPlaying decides whether the
         * icon shows pause. Both belong to this task only.
         */
        double timeElapsed = 0,finalTime = 0;
        boolean isPlaying;
        /**
         * Built when the task is constructed in a click handler, so its posted callbacks run on
         * the main thread.
         */
        Handler durationHandler = new Handler();

        public StartPlayMusic(String url, ProgressBar mBar, MyChatViewHolder holder, int itemViewType) {
            this.url = url;
            this.mBar = mBar;
            this.holder = holder;
            this.playpauseBtn = holder.playpauseBtn;
            this.itemViewType = itemViewType;
        }

        /**
         * Sets the icon before the background work, from the state the player is expected to
         * reach. No player or a stopped one will play, so pause is shown; a playing one will stop,
         * so play is shown.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mBar.setVisibility(View.VISIBLE);
            if (mediaPlayer == null) {
                toogleBtn(playpauseBtn, itemViewType, true);
            } else if (mediaPlayer.isPlaying()) {
                toogleBtn(playpauseBtn, itemViewType, false);
            } else {
                toogleBtn(playpauseBtn, itemViewType, true);
            }

        }

        /**
         * Row whose seek bar, time text and button this task updates.
         */
        private MyChatViewHolder holder;

        @Override
        protected MediaPlayer doInBackground(Object... params) {
            MediaPlayer player = null;
            // First playback creates and starts the player here. If loading fails, the player
            // stays created but unprepared, null is returned, and the next click goes to the reset
            // branch.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                try {
                    mediaPlayer.setDataSource(url);
                    mediaPlayer.prepare(); // might take long!
                    mediaPlayer.start();

                    player = mediaPlayer;

                } catch (IOException e) {
                    e.printStackTrace();

                }

            } else if (mediaPlayer.isPlaying()) {
                // A click while anything is playing stops it and returns null, so onPostExecute
                // only hides the bar.
                mediaPlayer.pause();
                mediaPlayer.stop();
            } else {
                // In any other state the player is reset so that a new source can be set.
                mediaPlayer.reset();
                // A source that fails to load leaves the player unprepared, so nothing is started.
                try {
                    mediaPlayer.setDataSource(url);

                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

                try {
                    mediaPlayer.prepare(); // might take long! (for buffering, etc)
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                mediaPlayer.start();
                // Hides the bar on the first buffering update. onPostExecute replaces this
                // listener.
                mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        mBar.setVisibility(View.INVISIBLE);
                    }
                });
                player = mediaPlayer;

            }
            return player;
        }

        /**
         * The parameter shadows the adapter's mediaPlayer field. Null means playback was stopped
         * or failed to load, and then only the bar is hidden.
         */
        @Override
        protected void onPostExecute(final MediaPlayer mediaPlayer) {
            super.onPostExecute(mediaPlayer);
            mBar.setVisibility(View.INVISIBLE);
            if (mediaPlayer != null) {


                mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {


                        // Duration, seek bar and timer are set up only when a buffering update
                        // reports 100 percent, and again on every such update.
                        if (percent == 100) {
                            mBar.setVisibility(View.INVISIBLE);
                            final int duration = mediaPlayer.getDuration();
                            isPlaying = true;


                            // Durations of a minute or more show minutes and leftover seconds:
                            // 75000 ms gives 1 min and 75 - 60 = 15 sec, so "1 min, 15 sec".
                            // Shorter durations show seconds only, so 42500 ms gives "42 sec".
                            if (duration >= (60 * 1000)) {
                                holder.audioPlayTimeTxt.setText(String.format("%d %s, %d %s",
                                        TimeUnit.MILLISECONDS.toMinutes(duration),
                                        "min",
                                        TimeUnit.MILLISECONDS.toSeconds(duration) -
                                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)),
                                        "sec"

                                ));
                            } else {
                                holder.audioPlayTimeTxt.setText(String.format("%d %s",

                                        TimeUnit.MILLISECONDS.toSeconds(duration) -
                                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)),
                                        "sec"

                                        ));
                            }

                            // The bar's maximum is the duration in milliseconds, so its progress
                            // equals the playback position.
                            holder.audioSeekBar.setMax(duration);
                            holder.audioSeekBar.setClickable(false);


                            // While playing, a touch seeks the player to the bar's progress.
                            // Returning false lets the SeekBar still handle the touch and move its
                            // thumb.
                            holder.audioSeekBar.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (mediaPlayer.isPlaying()) {
                                        SeekBar sb = (SeekBar) v;
                                        mediaPlayer.seekTo(sb.getProgress());
                                    }
                                    return false;
                                }
                            });

                            // Runs every 100 ms while playing and sets the progress and mm:ss text
                            // from the current position, so 75000 ms shows "01:15". The icon
                            // follows isPlaying. Once the player is not playing, it is paused,
                            // isPlaying is cleared, and the runnable stops posting itself again.
                            updateSeekBarTime = new Runnable() {
                                @Override
                                public void run() {
                                    if (mediaPlayer != null) {
                                        if (mediaPlayer.isPlaying()) {
                                            timeElapsed = mediaPlayer.getCurrentPosition();
                                            holder.audioSeekBar.setProgress((int) timeElapsed);
                                            holder.audioPlayTimeTxt.setText(String.format("%02d:%02d",
                                                    TimeUnit.MILLISECONDS.toMinutes((long) timeElapsed),
                                                    TimeUnit.MILLISECONDS.toSeconds((long) timeElapsed) -
                                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) timeElapsed))));
                                            durationHandler.postDelayed(this, 100);
                                            toogleBtn(holder.playpauseBtn, itemViewType, isPlaying);
                                        } else {
                                            mediaPlayer.pause();
                                            isPlaying = false;
                                        }
                                    }


                                }
                            };
                            // At the end of the file the play icon comes back and the pending tick
                            // is cancelled.
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    isPlaying = false;
                                    toogleBtn(holder.playpauseBtn, itemViewType, isPlaying);
                                    durationHandler.removeCallbacks(updateSeekBarTime);

                                }
                            });
                            // Sets the starting position and schedules the first tick.
                            timeElapsed = mediaPlayer.getCurrentPosition();
                            holder.audioSeekBar.setProgress((int) timeElapsed);

                            durationHandler.postDelayed(updateSeekBarTime, 100);

                        }

                    }

                });


            }
        }

        /**
         * Assigned inside the buffering callback, so it stays null until buffering first reaches
         * 100 percent.
         */
        Runnable updateSeekBarTime;
    }


}
