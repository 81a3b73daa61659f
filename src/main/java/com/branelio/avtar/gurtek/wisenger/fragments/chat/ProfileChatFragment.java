/*
 * Shows one chat conversation and sends into it through Firebase Realtime Database. The chat type
 * and id from the arguments choose a node path. letMessageWithFireBase resolves that path into
 * chatRef and binds a ChatFirebaseAdapter to its messages child. Every send, unread count, typing
 * entry and last-message write then goes under that same chatRef. The current user's model loads
 * asynchronously and gates sending, so text, location and contact messages go out only once it is
 * set. Images and audio clips go through an upload service that gets the saved path segments, and
 * private chats also raise the friend's unread counts and send a push notification.
 */
package com.branelio.avtar.gurtek.wisenger.fragments.chat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.activities.FullScreenImageActivity;
import com.branelio.avtar.gurtek.wisenger.adapters.firebaseadapters.ChatFirebaseAdapter;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.customviews.MessageInput;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.ChatModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.ContactModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FriendAddingModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.LastMessageModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.MapModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.PageJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.BaseFragment;
import com.branelio.avtar.gurtek.wisenger.interfacess.MessageSelectedListener;
import com.branelio.avtar.gurtek.wisenger.interfacess.MessagesInteractionListener;
import com.branelio.avtar.gurtek.wisenger.presenter.ExternalNotificationSendPresenter;
import com.branelio.avtar.gurtek.wisenger.services.PostUnreadCountProfile;
import com.branelio.avtar.gurtek.wisenger.utils.MPermissions;
import com.branelio.avtar.gurtek.wisenger.utils.UploadingChatImageService;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;
import com.tonyodev.fetch.Fetch;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Also answers the adapter's attachment callbacks (clicks, upload retries and last-message
 * updates) through OnAttachmentClick.
 */
public class ProfileChatFragment extends BaseFragment implements ChatFirebaseAdapter.OnAttachmentClick {

    /**
     * Request code shared by the storage-and-microphone permission request and its result handler.
     */
    public static final int RequestPermissionCode = 1;
    /**
     * Request code for the camera capture; onActivityResult uploads the photo only for this code
     * when the result is RESULT_OK.
     */
    private final int REQUEST_PICTUREe = 9932;
    /**
     * Request code for the speech recognizer, whose first result is put into the input box.
     */
    private final int REQ_CODE_SPEECH_INPUT = 1001;
    /**
     * Bundle key for the conversation id argument; CHAT_TYPE below is the key for the chat type.
     */
    private static String CONVERSATION_ID = "CONVERSATION_ID";
    private static String CHAT_TYPE = "CHAT_TYPE";
    /**
     * Chat type values. letstartChat maps each one to a database path, and PRIVATE and PROFILE
     * also decide which unread counts and notifications follow a send.
     */
    public static int PROFILE = 1;
    public static int PRIVATE = 2;
    public static int ROOMCHAT = 3;
    public static int PAGE_CHAT = 4;
    public static int PAGE_OPEN_CHAT = 5;
    public static int COMMENT_CHAT = 6;

    /**
     * Current user's model, null until getCurrentUserData returns or a saved state restores it;
     * text, location and contact sends do nothing while it is null.
     */
    private UserModel userModel;
    private UserModel otheruserModel;
    /**
     * Host-supplied models that onAttach fills according to the runtime type of the host's model.
     * Private chats need friendModel and room chats need roomModel.
     */
    private FriendAddingModel friendModel;
    private RoomJoinModel roomModel;
    private PageJoinModel pageModel;
    /**
     * Download helper created lazily when the first chat is opened, then handed to the adapter.
     */
    private Fetch fetch;


    private MessageInput mMessageInput;

    private ChatFirebaseAdapter mAdapter;

    RecyclerView mConversationList;

    private ImageView mBackGround;

    FireBaseDataRefrenceUtils mDataRef;

    /**
     * Camera output file, set by openCamera and read back when the capture result arrives.
     */
    private File filePathImageCamera;

    private MessageSelectedListener mMessageSelectedListener;

    /**
     * Path segments of the open chat, for example [PRIVATE_CHAT_REF, key]. They are saved across
     * state loss and passed to the upload and unread-count services.
     */
    private ArrayList<String> chatRefChilds;
    private MessagesInteractionListener mModelIntereactionListener;

    MediaRecorder mediaRecorder;

    /**
     * Path of the clip being recorded, or null when no clip is pending, so that a release with
     * nothing recorded uploads nothing.
     */
    private String AudioSavePathInDevice = null;
    /**
     * Node of the open chat, holding the messages, unread counts, typing status and last message;
     * it stays null until a chat is opened.
     */
    private DatabaseReference chatRef;
    private String conversationId;
    private int conversationtype;

    /**
     * Host activity, taken in onAttach and given to the adapter and to FileProvider.
     */
    private Activity context;

    private ExternalNotificationSendPresenter presenter;

    /** The typing monitor's node and listener, removed when the fragment is destroyed. */
    private DatabaseReference mTypingRef;
    private ChildEventListener mTypingListener;

    /**
     * Packs the id and type into the arguments so they survive recreation; an empty id with
     * PRIVATE makes letstartChat create a new conversation.
     */
    public static ProfileChatFragment newInstance(String conVersationId, int type) {
        Bundle args = new Bundle();
        args.putString(CONVERSATION_ID, conVersationId);
        args.putInt(CHAT_TYPE, type);
        ProfileChatFragment fragment = new ProfileChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = getActivity();

        // A listener is taken only while its field is still null, so a later attach keeps the
        // first one.
        if (context instanceof MessageSelectedListener && mMessageSelectedListener == null) {
            mMessageSelectedListener = (MessageSelectedListener) context;
        }

        if (context instanceof MessagesInteractionListener && mModelIntereactionListener == null) {
            mModelIntereactionListener = (MessagesInteractionListener) context;
        }

        // Each model field is filled when the host's model matches its type; fields set by an
        // earlier attach are not cleared.
        if (mModelIntereactionListener != null) {
            if (mModelIntereactionListener.getModel() instanceof FriendAddingModel)
                friendModel = (FriendAddingModel) mModelIntereactionListener.getModel();
            if (mModelIntereactionListener.getModel() instanceof RoomJoinModel)
                roomModel = (RoomJoinModel) mModelIntereactionListener.getModel();
            if(mModelIntereactionListener.getModel() instanceof  PageJoinModel)
                pageModel = (PageJoinModel) mModelIntereactionListener.getModel();
            if(mModelIntereactionListener.getModel() instanceof UserModel)
                otheruserModel = (UserModel) mModelIntereactionListener.getModel();

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_profile_chat, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views bound here are used in onActivityCreated, which the framework calls after this
        // method.
        mConversationList = (RecyclerView) view.findViewById(R.id.conversation_recyler);
        mMessageInput = (MessageInput) view.findViewById(R.id.input);
        mBackGround = (ImageView) view.findViewById(R.id.background_image);

        mDataRef = FireBaseDataRefrenceUtils.getInstance();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        presenter = new ExternalNotificationSendPresenter();

        // Without arguments there is no chat to open, and neither the input listener nor the
        // background is set.
        if (getArguments() != null) {

            conversationId = getArguments().getString(CONVERSATION_ID);
            conversationtype = getArguments().getInt(CHAT_TYPE);
            // On a fresh start the current user is loaded and the chat for the argument type is
            // opened.
            if (savedInstanceState == null) {
                getCurrentUserData(null);
                letstartChat(conversationId, conversationtype);
            } else {
                // On restore the user model is read back under the current uid key, and it is
                // loaded again if none was saved.
                userModel = savedInstanceState.getParcelable(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
                if (userModel == null) {
                    getCurrentUserData(null);
                }

                // The saved path key is the id followed by the type; for example, id "k1" with
                // PRIVATE gives "k12". Reusing the saved path reopens the same node, including a
                // private conversation created from an empty id, instead of letstartChat creating
                // another.
                ArrayList<String> childs = savedInstanceState.getStringArrayList(conversationId + conversationtype);
                if (childs != null && childs.size() > 0) {
                    letMessageWithFireBase(childs);
                } else {
                    letstartChat(conversationId, conversationtype);
                }

            }


            mMessageInput.setInputListener(mMessageInputListener);

            // Loads the chat background drawable through the host's image loader.
            mListener.getImageLoader().loadImage(mBackGround, R.drawable.chatbackg, true);
        }


    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(FireBaseAuthUtils.getInstance().getCurrentuser().getUid(), userModel);
        // chatRefChilds is still null while a new private conversation is being created; in that
        // case restore falls back to letstartChat.
        outState.putStringArrayList(conversationId + conversationtype, chatRefChilds);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTypingRef != null) {
            mTypingRef.removeEventListener(mTypingListener);
        }
        // The adapter's listener on the messages goes too, so it no longer marks them read. A pager
        // that adds this instance again gets a new adapter and typing monitor.
        if (mAdapter != null) {
            mAdapter.cleanup();
            mAdapter = null;
        }
    }


    /**
     * Reads the user node for the current uid through the shared data utility and converts it to a
     * UserModel. It stores the result in userModel and then passes it to the optional callback.
     */
    private void getCurrentUserData(final UserDataRecive userDataRecive) {

        ArrayList<String> child = new ArrayList<>();
        child.add(FireBaseChilds.USER_REFERENCE);
        child.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());

        mDataRef.getOWnUserData(child, new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
            @Override
            public void OnDataRecive(UserDetail detail) {
                userModel = Utils.detailToUserModel(detail);

                if (userDataRecive != null) userDataRecive.onUserDataRecive(userModel);


            }
        });
    }

    /**
     * Maps the chat type to path segments and opens them; for example, PAGE_CHAT with id "p1"
     * gives [PAGE_CHAT, "p1"]. PAGE_OPEN_CHAT shares the private chat node, and a type other than
     * these six opens nothing, leaving chatRef null.
     */
    private void letstartChat(String conversationId, int chattype) {


        if (chattype == PROFILE) {
            ArrayList<String> childs = new ArrayList<>();
            childs.add(FireBaseChilds.USER_PROFILE_REF);
            childs.add(conversationId);
            letMessageWithFireBase(childs);
        } else if (chattype == PRIVATE) {

            // An empty id means there is no conversation yet, so one is created for friendModel,
            // which must therefore be set.
            if (conversationId.length() == 0) {

                makeNewConversationId();

            } else {

                ArrayList<String> childs = new ArrayList<>();
                childs.add(FireBaseChilds.PRIVATE_CHAT_REF);
                childs.add(conversationId);
                letMessageWithFireBase(childs);

            }


        } else if (chattype == ROOMCHAT) {

            // Room chats ignore the argument id and use the joined room's id, so roomModel must
            // have been set in onAttach.
            ArrayList<String> childs = new ArrayList<>();
            childs.add(FireBaseChilds.ROOM_CHAT);
            childs.add(roomModel.getRoomId());
            letMessageWithFireBase(childs);
        }
        else if(chattype == PAGE_CHAT){

            ArrayList<String> childs = new ArrayList<>();
            childs.add(FireBaseChilds.PAGE_CHAT);
            childs.add(conversationId);
            letMessageWithFireBase(childs);

        }
        else if(chattype == PAGE_OPEN_CHAT){
            ArrayList<String> childs = new ArrayList<>();
            childs.add(FireBaseChilds.PRIVATE_CHAT_REF);
            childs.add(conversationId);
            letMessageWithFireBase(childs);
        }
        else if(chattype == COMMENT_CHAT){
            ArrayList<String> childs = new ArrayList<>();
            childs.add(FireBaseChilds.NEWS_FEED_COMMENTS);
            childs.add(conversationId);
            letMessageWithFireBase(childs);
        }

    }

    /**
     * Makes the conversation with friendModel, then opens it.
     */
    private void makeNewConversationId() {
        makeNewConversationId(friendModel, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                // The key was set on friendModel before the writes started, so it is readable here
                // whatever their outcome was.
                startChat(friendModel.getConversationId());
            }
        });
    }

    /**
     * Creates a conversation key, keeps it in the friend's model and stores it for both friends;
     * the listener hears when both writes finish. The share service makes a missing conversation
     * here too.
     */
    public static void makeNewConversationId(FriendAddingModel friend, FireBaseDataRefrenceUtils.OnCallCompleteListener listener) {

        ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.PRIVATE_CHAT_REF);

        // The key is generated on the private chat node, and letMessageWithFireBase later opens
        // the chat under it.
        String key = FireBaseDataRefrenceUtils.getInstance().createNewKey(childs);
        friend.setConversationId(key);

        // The friend's sender id is the other side of both friend-list entries.
        putKeysInBothOfFriendsList(friend.getModel().getSenderId(), key, listener);


    }

    /**
     * Writes the key under the current user's entry for the friend. Each step starts the next from
     * its completion callback, and the error passed in is not checked, so the listener hears after
     * both writes finish whether or not they succeed.
     */
    private static void putKeysInBothOfFriendsList(final String friendId, final String key,
                                                   final FireBaseDataRefrenceUtils.OnCallCompleteListener listener) {


        // Path order: the current user's friend list, then the friend, then the conversation id
        // field.
        ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        childs.add(friendId);
        childs.add(FireBaseChilds.CONVERSATION_ID_REF);


        FireBaseDataRefrenceUtils.getInstance().setsingleValue(childs, key, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                putConversationKeyToNxtF(friendId, key, listener);
            }
        });


    }

    /**
     * The second write mirrors the first path with the two ids swapped, so the friend's list also
     * points at the key; its completion is what the caller's listener hears.
     */
    private static void putConversationKeyToNxtF(String friendId, final String key,
                                                 final FireBaseDataRefrenceUtils.OnCallCompleteListener listener) {

        ArrayList<String> childs = new ArrayList<>();

        childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
        childs.add(friendId);
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        childs.add(FireBaseChilds.CONVERSATION_ID_REF);

        FireBaseDataRefrenceUtils.getInstance().setsingleValue(childs, key, listener);

    }

    /**
     * Opens the private chat node for a key that was just created.
     */
    private void startChat(final String key) {
        ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.PRIVATE_CHAT_REF);
        childs.add(key);
        letMessageWithFireBase(childs);

    }

    /**
     * Resolves the segments into a reference by chaining child() from the root, so [A, B] gives
     * root/A/B and an empty list leaves the root. The path is recorded in chatRefChilds and
     * chatRef before the adapter is built, because the observer and every later write use chatRef.
     */
    private void letMessageWithFireBase(ArrayList<String> childs) {
        final LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());

        DatabaseReference getRef = FirebaseDatabase.getInstance().getReference();
        if (childs.size() > 0) {
            for (int i = 0; i < childs.size(); i++)
                getRef = getRef.child(childs.get(i));
        }

        chatRefChilds = childs;

        chatRef = getRef;
        if (fetch == null) {
            fetch = Fetch.getInstance(getActivity());
        }


        // The adapter is built once until onDestroy and stays bound to the messages node of the
        // first path; later calls update chatRef and chatRefChilds and only reattach the same
        // adapter.
        if (mAdapter == null) {
            // The adapter reads the messages child of the chat node and gets this fragment for its
            // attachment callbacks.
            mAdapter = new ChatFirebaseAdapter(context, getRef.child(FireBaseChilds.MESSAGES),
                    mListener.getImageLoader(), mMessageSelectedListener, ProfileChatFragment.this, fetch, conversationtype);
            mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                    int friendlyMessageCount = mAdapter.getItemCount();

                    // Each insert batch scrolls to its first new row and resets the current user's
                    // unread count, so messages that arrive while the chat is shown do not stay
                    // unread.
                    mConversationList.scrollToPosition(positionStart);

                    makeMyUnreadCountZero();

                }


                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);

                    // Rebinds the rows from the removed position onward, passing the total item
                    // count as the range length.
                    mAdapter.notifyItemRangeChanged(positionStart, mAdapter.getItemCount());
                }
            });

            mConversationList.setLayoutManager(mLinearLayoutManager);
            mConversationList.setAdapter(mAdapter);

            // Only private chats set the current user's unread count here. That call passes false,
            // while a send passes true for the friend's count.
            if (conversationtype == PRIVATE) {
                if (mModelIntereactionListener != null) {
                    setUnReadCountOfCurrentUser();
                }
            } else if (conversationtype == PROFILE) {

            }

            // The typing listener is added together with the adapter, so reattaching adds no
            // second listener.
            startTypingStatusMonitor();


        } else {
            // A repeat call only gives the list a new layout manager and the existing adapter.
            mConversationList.setLayoutManager(mLinearLayoutManager);
            mConversationList.setAdapter(mAdapter);
        }


    }

    private void makeMyUnreadCountZero() {

        // Needs chatRef to be set; it writes 0 at unread count, then uid, then count.
        chatRef.child(FireBaseChilds.UNREADCOUNT).child(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()).child(FireBaseChilds.COUNT).setValue(0);

    }

    /**
     * Watches the typing node, whose children are keyed by user id and written by
     * putInDataBaseTypingStatus. An added entry from another user reports typing with that user's
     * model, and its removal reports that typing stopped. The current user's own entry is skipped
     * by a case-insensitive key comparison.
     */
    private void startTypingStatusMonitor() {
        DatabaseReference typingStatusRef = chatRef.child(FireBaseChilds.typingStatus);
        mTypingRef = typingStatusRef;
        typingStatusRef.addChildEventListener(mTypingListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                if (!dataSnapshot.getKey().equalsIgnoreCase(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())) {

                    UserModel model = dataSnapshot.getValue(UserModel.class);
                    // Typing is reported only after the current user's own model has loaded.
                    if (userModel != null) {

                        if (mMessageSelectedListener != null) {
                            mMessageSelectedListener.onTypingStatusChange(true, model);
                        }

                    }
                }


            }

            // Rewrites of an existing entry are not reported; only additions and removals are.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

                if (!dataSnapshot.getKey().equalsIgnoreCase(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())) {

                    if (mMessageSelectedListener != null) {
                        mMessageSelectedListener.onTypingStatusChange(false, null);
                    }

                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Handles the input widget's events. onSubmit returns true whether or not a message went out,
     * because sending waits on userModel.
     */
    public MessageInput.InputListener mMessageInputListener = new MessageInput.InputListener() {

        @Override
        public boolean onSubmit(CharSequence input) {

            sendMessageFirebase(input.toString(), true);

            return true;
        }

        @Override
        public void oncameraicoclick() {
            // Without camera permission, only the request is made and the camera does not open on
            // this tap.
            if (MPermissions.checkPermissionForCamera(getActivity())) {
                openCamera();
            } else {
                MPermissions.requestPermissionForForCamera(getActivity());
            }
        }

        @Override
        public void onVoiceClick(boolean isStartRec, long timeMillis) {
            // A press starts recording and the release stops it, and the hold time in ms decides
            // whether the clip is sent.
            if (isStartRec) {
                goForRecording();
            } else {
                stopRecording(timeMillis);
            }
        }

        @Override
        public void onTyping(boolean istyping) {

            // Typing adds the user's entry under the typing node and stopping removes it; the
            // typing monitor on the other participants' devices reacts to these changes.
            if (istyping) {
                putInDataBaseTypingStatus();
            } else {
                removeTypingStatus();
            }

        }


    };

    private void removeTypingStatus() {

        // Any exception is swallowed, so a stop event before a chat is open does nothing.
        try {
            chatRef.child(FireBaseChilds.typingStatus).child(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()).removeValue();
        } catch (Exception e) {


        }
    }

    private void putInDataBaseTypingStatus() {

        // Writes the current user's model as the entry, which is what other participants receive
        // as the typing user.
        FireBaseDataRefrenceUtils.getInstance().pushData(chatRef.child(FireBaseChilds.typingStatus).child(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()), userModel, false, null);
    }

    /**
     * Asks a speech recognizer for free-form text in the default locale; if no recognizer app
     * exists, a toast is shown instead.
     */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getActivity(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void goForRecording() {
        // Both storage and microphone must be granted; otherwise only the permission request is
        // made and this press records nothing.
        if (checkPermission()) {
            continueRecording();
        } else {
            requestPermission();
        }

    }

    private void continueRecording() {
        // Clips are stored in a senger/audio folder on external storage, which is created if
        // missing.
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "senger/audio");
        if (!file.exists()) {
            file.mkdirs();
        }
        // The name uses the current millis, so 123 gives AudioRecording123.mp4 and clips do not
        // overwrite each other. The path must be set before MediaRecorderReady passes it to
        // setOutputFile.
        AudioSavePathInDevice =
                file.getPath() + "/" +
                        "AudioRecording" + System.currentTimeMillis() + ".mp4";

        MediaRecorderReady();

        try {
            // The vibration marks the start of recording. A failed prepare is ignored, and an
            // IllegalStateException from start is caught and logged.
            vibrate();
            try {
                mediaRecorder.prepare();
            } catch (IOException e) {
            }
            mediaRecorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    private void stopRecording(long timeMillis) {

        // stop() throws when the recorder captured no valid data, as on a very short press. The
        // exception is caught, so release and the null reset still run.
        if (mediaRecorder != null) {

            try {
                mediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;

        }
        // Only clips held longer than 2000 ms are uploaded; shorter ones are still stopped but not
        // sent. A press that recorded nothing (permission only requested) has no clip, and a sent
        // clip is not sent again.
        if (timeMillis > 2000 && AudioSavePathInDevice != null)
            sendFileFirebase(Uri.fromFile(new File(AudioSavePathInDevice)), "audio");
        AudioSavePathInDevice = null;

        // A second vibration marks the end of the recording.
        vibrate();


    }

    private void vibrate() {

        try {
            // Vibrates for 200 ms; a failure, such as the fragment having no activity, is caught
            // and logged.
            Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(200);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case REQ_CODE_SPEECH_INPUT:

                // Puts the recognizer's first result into the input box for the user to send.
                if (resultCode == Activity.RESULT_OK && null != data) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    mMessageInput.setText(result.get(0));
                }
                break;

            case REQUEST_PICTUREe:

                if (resultCode == Activity.RESULT_OK) {
                    // The photo is sent only if the camera actually wrote the file.
                    if (filePathImageCamera != null && filePathImageCamera.exists()) {
                        // Up to and including Marshmallow a plain file URI is sent; later versions
                        // get their URI from Utils.createUriN.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                            sendFileFirebase(Uri.fromFile(filePathImageCamera), "img");
                        } else {

                            //create uri for android N
                            Uri photoURI = Utils.createUriN(getActivity(), filePathImageCamera);
                            sendFileFirebase(photoURI, "img");
                        }


                    }
                }
                break;

        }
    }

    /**
     * Builds a file in the public Pictures folder named from the formatted current time plus
     * camera.jpg. It keeps the file in filePathImageCamera and asks a camera app to write to it.
     */
    public void openCamera() {
        String nomeFoto = DateFormat.format("yyyy-MM-dd_hhmmss", new Date()).toString();
        filePathImageCamera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), nomeFoto + "camera.jpg");

        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        // From Marshmallow on, the camera gets a FileProvider content URI under the package name
        // plus .provider, with read permission; older versions get a file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", filePathImageCamera);
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(filePathImageCamera);
        }
        it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(it, REQUEST_PICTUREe);
    }


    /**
     * Posts a date marker if one is needed, then sends the text when issensmsg is true;
     * attachments call this with false to post only the marker. Nothing happens while userModel is
     * null.
     */
    private void sendMessageFirebase(final String msg, boolean issensmsg) {
        if (userModel != null) {
            // post a date marker before the first message of the chat or of a new day
            if (mAdapter != null) {
                if (mAdapter.getItemCount() == 0) {
                    postTimeStampFirst();
                } else if (mAdapter.getItem(mAdapter.getItemCount() - 1).getTimeStampServer() != null) {
                    if (!isSameDayMessage(Long.parseLong(mAdapter.getItem(mAdapter.getItemCount() - 1).getTimeStampServer()))) {
                        postTimeStampFirst();
                    }
                }
            }

            if (issensmsg) {

                sendMessage(msg);

            }
        }


    }

    /**
     * Pushes the text as a ChatModel under messages. Once the push completes, whether or not it
     * failed, the last-message, unread and notification steps follow.
     */
    private void sendMessage(final String msg) {
        final ChatModel model = new ChatModel(userModel, msg, null);

        DatabaseReference cRef = chatRef.child(FireBaseChilds.MESSAGES);

        mDataRef.pushData(cRef, model, true, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                setLastMessageModel(msg, "msg", model);
            }
        });

    }

    /**
     * Returns true only when the timestamp falls on today's date according to DateUtils.isToday,
     * so it compares with the current date rather than with another message. A thrown exception
     * yields false.
     */
    private boolean isSameDayMessage(long timestamp) {
        boolean result = false;
        try {
            Calendar smsTime = Calendar.getInstance();
            smsTime.setTimeInMillis(timestamp);

            result = DateUtils.isToday(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void postTimeStampFirst() {


        // A ChatModel built from only the user model serves as the date marker, and its push
        // completion is ignored.
        final ChatModel model = new ChatModel(userModel);

        DatabaseReference cRef = chatRef.child(FireBaseChilds.MESSAGES);

        mDataRef.pushData(cRef, model, true, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                //nothing to do
            }
        });
    }


    /**
     * Overwrites the chat's last-message summary with the sender name, text, uid, the model's
     * server timestamp and a kind string such as msg, loc or contact. Private chats then raise the
     * friend's unread count and send a push notification. Profile chats start the unread service
     * for the other person, and other types stop after the summary.
     */
    private void setLastMessageModel(String msg, String type, final ChatModel model) {

        LastMessageModel lastMessageModel = new LastMessageModel(userModel.getSenderName(), msg, FireBaseAuthUtils.getInstance().getCurrentuser().getUid(), model.getTimeStampSerVer(), type);
        chatRef.child(FireBaseChilds.LASTMESSAGES_REF).setValue(lastMessageModel);

        if (conversationtype == PRIVATE) {
            if (mModelIntereactionListener != null) {
                setUnreadCountOfOhteruser();
            }
            // The notification is sent even without the interaction listener, but it needs
            // friendModel.
            getTokenAndSendNotification(model);
        }
        else if (conversationtype == PROFILE) {

            // The recipient of a profile chat is the friend's sender id if there is one, else the
            // other user's id, else the conversation id itself.
            if(friendModel !=null){
                setUnreadCountOfOhteruserProfile(friendModel.getModel().getSenderId());
            }
            else if(otheruserModel!=null)
                setUnreadCountOfOhteruserProfile(otheruserModel.getSenderId());
            else
                setUnreadCountOfOhteruserProfile(conversationId);

        }

    }

    private void sendNotificationIfUserOffline(ChatModel model, String token) {
        // Wraps the single token in a list for the presenter.
        ArrayList<String> tokens = new ArrayList<>();
        tokens.add(token);

        presenter.sendNotification(tokens, model);

    }

    private void getTokenAndSendNotification(final ChatModel model) {
        // Reads the friend's FCM token once from their user detail node; if no token is stored, no
        // notification is sent.
        ArrayList<String> childs = ChildsListRef.getUserDetailChilds(friendModel.getModel().getSenderId());
        childs.add(FireBaseChilds.FCMTOKEN);
        FireBaseDataRefrenceUtils.getInstance().getDataSingleEvent(childs, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {

                if (snapshot.getValue() != null) {
                    setLastMessageForNotification(model, String.valueOf(snapshot.getValue()));
                }
            }
        });
    }

    private void setUnreadCountOfOhteruserProfile(String senderId) {


        // Skipped when no chat path is known; otherwise the service gets the recipient id and the
        // chat path.
        if (chatRefChilds != null) {
            PostUnreadCountProfile.startNewService(getActivity(), senderId, chatRefChilds);
        }
    }

    private void setLastMessageForNotification(ChatModel chatmodel, String value) {
        // Attaches friendModel and URL-encodes the text, so "hi there" becomes "hi%20there". This
        // changes the model object after its push completed.
        chatmodel.friendAddingModel = friendModel;
        String encoded = Uri.encode(chatmodel.getMessage());
        chatmodel.setMessage(encoded);
        sendNotificationIfUserOffline(chatmodel, value);
    }

    private void setUnreadCountOfOhteruser() {

        ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.UNREADCOUNT);
        childs.add(friendModel.getModel().getSenderId());
        childs.add(FireBaseChilds.COUNT);
        // Updates the friend's count under the chat node, passing true, and once that task
        // completes raises the friend's total unread count.
        mDataRef.setUnreadCountOfUser(chatRef, childs, true, new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {

                setTotalUnReadCountOfOtherUser();
            }
        });


    }

    private void setUnReadCountOfCurrentUser() {


        ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.UNREADCOUNT);
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        childs.add(FireBaseChilds.COUNT);
        // Same path shape for the current user, passing false; the completion is ignored.
        mDataRef.setUnreadCountOfUser(chatRef, childs, false, new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {

            }
        });
    }

    private void setTotalUnReadCountOfOtherUser() {

        // Raises the friend's total unread count node, passing false.
        FireBaseDataRefrenceUtils.getInstance().increaseTotalUnreadCount(ChildsListRef.getTotalUnReadCountChilds(friendModel.getModel().getSenderId()), false);
    }


    /**
     * Delegates to the adapter, which exists only after a chat is opened and before onDestroy.
     */
    public void deleteSelectedItems() {
        mAdapter.deleteselectedmessages();

    }

    public void clearSparseBoleanArray() {
        mAdapter.clearSparseBooleanArray();
    }


    /**
     * When the user model is loaded, this posts a date marker, then hands the URI, the kind (img
     * or audio), the user, the chat path and friendModel to the upload service. If the user model
     * is not loaded yet, it is fetched first and the service starts from that callback, without a
     * marker.
     */
    public void sendFileFirebase(final Uri selectedImageUri, final String type) {

        sendMessageFirebase("", false);

        if (userModel != null) {

            UploadingChatImageService.startService(getActivity(), null, selectedImageUri, type, userModel, chatRefChilds, null,
                    friendModel);
        } else {
            getCurrentUserData(new UserDataRecive() {
                @Override
                public void onUserDataRecive(UserModel user) {
                    UploadingChatImageService.startService(getActivity(), null, selectedImageUri, type, user, chatRefChilds, null,friendModel

                    );
                }
            });
        }

    }

    public void sendFireBaseLocation(MapModel mapModel) {

        // Like a text message, nothing is sent while the current user is still loading.
        if (userModel == null) return;
        sendMessageFirebase("", false);


        final ChatModel chatModel = new ChatModel(userModel, mapModel);
        DatabaseReference ref = chatRef.child(FireBaseChilds.MESSAGES);
        FireBaseDataRefrenceUtils.getInstance().pushData(ref, chatModel, true, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                setLastMessageModel("", "loc", chatModel);
            }
        });

    }

    /**
     * Follows the same flow as a location: a marker check, a push of the contact model, then the
     * last message with kind contact once the push completes.
     */
    public void sendContactNumber(ContactModel cmodle) {
        if (userModel == null) return;
        sendMessageFirebase("", false);


        final ChatModel chatModel = new ChatModel(userModel, cmodle);
        DatabaseReference ref = chatRef.child(FireBaseChilds.MESSAGES);
        FireBaseDataRefrenceUtils.getInstance().pushData(ref, chatModel, true, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                setLastMessageModel("", "contact", chatModel);
            }
        });

    }

    public void onBackpressed() {
        // Does nothing before a chat is opened or after onDestroy.
        if (mAdapter != null) {
            mAdapter.onBackPressed();
        }
    }

    @Override
    public void onClick(ClickType clickType, ChatModel model) {
        // Image clicks open the full-screen viewer with the sender's name and photo plus the
        // file's URL and name. Location clicks open a geo URI, so 12.5 and 77.1 give
        // geo:12.5,77.1?z=17&q=12.5,77.1. Other click types do nothing.
        switch (clickType.getClickType()) {
            case ClickType.IMAGE_CLICK:
                Intent intent = new Intent(getActivity(), FullScreenImageActivity.class);
                intent.putExtra("nameUser", model.getUserModel().getSenderName());
                intent.putExtra("urlPhotoUser", model.getUserModel().getSenderProfile());
                intent.putExtra("urlPhotoClick", model.getFile().getUrl_file());
                intent.putExtra("urlPhotoClickname", model.getFile().getName_file());
                startActivity(intent);
                break;
            case ClickType.LOCATION_CLICK:
                if (model.getMapModel() != null) {
                    // If no map app is installed, an ActivityNotFoundException is thrown, and it
                    // is caught here.
                    try {
                        String uri = String.format("geo:%s,%s?z=17&q=%s,%s", model.getMapModel().getLatitude(), model.getMapModel().getLongitude(), model.getMapModel().getLatitude(), model.getMapModel().getLongitude());
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        startActivity(mapIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void openFolder(File filedownload) {
        Utils.openFile(filedownload, getActivity());
    }

    @Override
    public boolean retryUploading(String filePath, String key) {
        // Restarts the upload from a local path with the existing message key, always as an image,
        // and returns true in every case.
        UploadingChatImageService.startService(getActivity(), filePath, null, "img", userModel, chatRefChilds, key,
                friendModel);

        return true;
    }

    @Override
    public void updateLastMessage(ChatModel item) {
        // Replaces the chat's last message with this item's text as kind msg, credited to the
        // current user; it needs userModel to be loaded.
        LastMessageModel lastMessageModel = new LastMessageModel(userModel.getSenderName(), item.getMessage(), FireBaseAuthUtils.getInstance().getCurrentuser().getUid(), item.getTimeStampSerVer(), "msg");
        chatRef.child(FireBaseChilds.LASTMESSAGES_REF).setValue(lastMessageModel);
    }

    public ChatModel getChatModelsofSelecteditems() {
        // At least one message must be selected; the first one is returned with the current user's
        // model set on it.
        ChatModel model = mAdapter.getSelectedmodels().get(0);
        model.setUserModel(userModel);
        return model;

    }

    /**
     * Configures a new recorder for microphone audio encoded as AAC in a 3GPP container.
     * MediaRecorder needs the source set before the output format, and the file and encoder set
     * after the format, all before prepare.
     */
    public void MediaRecorderReady() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setOutputFile(AudioSavePathInDevice);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]
                {WRITE_EXTERNAL_STORAGE, RECORD_AUDIO}, RequestPermissionCode);
    }

    /**
     * Returns true only when both storage and microphone permissions are granted.
     */
    public boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getActivity(),
                WRITE_EXTERNAL_STORAGE);
        int recordResult = ContextCompat.checkSelfPermission(getActivity(),
                RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED &&
                recordResult == PackageManager.PERMISSION_GRANTED;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // The results are read, but no recording starts here; after a grant, the next voice
            // press records.
            case RequestPermissionCode:
                if (grantResults.length > 0) {
                    boolean StoragePermission = grantResults[0] ==
                            PackageManager.PERMISSION_GRANTED;
                    boolean RecordPermission = grantResults[1] ==
                            PackageManager.PERMISSION_GRANTED;
                }
                break;
        }
    }


    /**
     * Callback that getCurrentUserData uses to continue once the user model has loaded, as
     * sendFileFirebase does.
     */
    interface UserDataRecive {

        public void onUserDataRecive(UserModel user);

    }


    /**
     * Carries a click kind to onClick; getClickTypeFor builds one from an int.
     */
    public static class ClickType {
        public static final int IMAGE_CLICK = 1;
        public static final int LOCATION_CLICK = 2;
        static final int DOCUMENT_CLICK = 3;
        static final int CONTACT_CLICK = 4;
        /**
         * This field is static, so every ClickType reads the value most recently set through any
         * instance.
         */
        private static int typee;

        /**
         * Kept only in source, and it declares no values.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface ClickTypeDef {
        }

        void setClickType(int type) {

            typee = type;
        }

        int getClickType() {
            return typee;
        }

        public static ClickType getClickTypeFor(int type) {
            ClickType clickType = new ClickType();
            clickType.setClickType(type);
            return clickType;
        }
    }
}
