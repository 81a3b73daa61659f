package com.branelio.avtar.gurtek.wisenger.firebaseutils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.Comment;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.NotificaitonReqModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.utils.L;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;
import com.branelio.avtar.gurtek.wisenger.utils.newutils.DatabaseRefContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's access to the Realtime Database. Paths are given as "childs": segments from the root,
 * as built by ChildsListRef. Write listeners (OnCallCompleteListener) may be null.
 */
public class FireBaseDataRefrenceUtils {

    private static final String TAG = "FireBaseDataRefrence";

    private static FireBaseDataRefrenceUtils mInstance;

    private final DatabaseRefContainer mContainer;

    public interface OnCallCompleteListener {
        /**
         * e is null when the write succeeded.
         */
        void OnCallComplete(Exception e);
    }

    public interface OnFireBaseDataRecivivelistner {
        void OnDataRecive(DataSnapshot snapshot);
    }

    public interface OnFUserDataRecivivelistner {
        /**
         * detail is null when no record is stored.
         */
        void OnDataRecive(UserDetail detail);
    }

    public interface CommentLikeListener {
        void onLike(boolean isLike);

        void onComment(Comment comment, int position);
    }

    public static FireBaseDataRefrenceUtils getInstance() {
        if (mInstance == null) {
            mInstance = new FireBaseDataRefrenceUtils();
        }
        return mInstance;
    }

    private FireBaseDataRefrenceUtils() {
        mContainer = DatabaseRefContainer.getInstance();
    }

    public DatabaseReference getDatabaseRef() {
        return mContainer.getDataBase();
    }

    private DatabaseReference ref(ArrayList<String> childs) {
        return walk(getDatabaseRef(), childs);
    }

    private static DatabaseReference walk(DatabaseReference ref, ArrayList<String> childs) {
        for (String child : childs) {
            ref = ref.child(child);
        }
        return ref;
    }

    /**
     * Keeps the signed-in user's own nodes synced for offline use. Persistence itself is switched
     * on in App. Reads the user from FirebaseAuth, since FireBaseAuthUtils calls this while it may
     * still be under construction.
     */
    public void setOfflineCapabilty() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        ref(ChildsListRef.getUserDetailChilds(user.getUid())).keepSynced(true);
        ref(ChildsListRef.getFriendListChilds(user.getUid())).keepSynced(true);
        getDatabaseRef().child(FireBaseChilds.USER_NOTIFICATION).child(user.getUid()).keepSynced(true);
    }

    /**
     * Makes a new push key under the path; nothing is written.
     */
    public String createNewKey(ArrayList<String> childs) {
        return ref(childs).push().getKey();
    }

    public void deleteKey(DatabaseReference ref) {
        ref.removeValue();
    }

    public String pushData(ArrayList<String> childs, Object value, boolean isPush, OnCallCompleteListener listener) {
        return pushData(ref(childs), value, isPush, listener);
    }

    /**
     * Writes value at ref, or at a new push key under it when isPush is true, and returns the key
     * written to.
     */
    public String pushData(DatabaseReference ref, Object value, boolean isPush, OnCallCompleteListener listener) {
        DatabaseReference target = isPush ? ref.push() : ref;
        target.setValue(value, completion(listener));
        return target.getKey();
    }

    /**
     * Writes each value at its key under the path; the path's other children are kept.
     */
    public void updateData(ArrayList<String> childs, Map<String, Object> values, OnCallCompleteListener listener) {
        ref(childs).updateChildren(values, completion(listener));
    }

    public void setsingleValue(ArrayList<String> childs, Object value, OnCallCompleteListener listener) {
        ref(childs).setValue(value, completion(listener));
    }

    /**
     * Removes the node at the path. The flag does not change what is removed.
     */
    public void removevalue(ArrayList<String> childs, boolean flag) {
        ref(childs).removeValue();
    }

    public void removevalue(ArrayList<String> childs, boolean flag, OnCompleteListener listener) {
        ref(childs).removeValue().addOnCompleteListener(listener);
    }

    /**
     * Removes every path given as a key ("/A/b/c", from the root) in one update.
     */
    public void removevalue(Map<String, Object> paths) {
        Map<String, Object> removals = new HashMap<>();
        for (String path : paths.keySet()) {
            removals.put(path, null);
        }
        getDatabaseRef().updateChildren(removals);
    }

    public void getDataByKey(ArrayList<String> childs, OnFireBaseDataRecivivelistner listener) {
        ref(childs).addListenerForSingleValueEvent(value(listener));
    }

    public void getDataSingleEvent(ArrayList<String> childs, OnFireBaseDataRecivivelistner listener) {
        ref(childs).addListenerForSingleValueEvent(value(listener));
    }

    /**
     * Delivers the value now and on every later change, until the returned listener is removed
     * through removeValueEvent.
     */
    public ValueEventListener getDataValueEvent(ArrayList<String> childs, OnFireBaseDataRecivivelistner listener) {
        return ref(childs).addValueEventListener(value(listener));
    }

    public void removeValueEvent(ArrayList<String> childs, ValueEventListener listener) {
        ref(childs).removeEventListener(listener);
    }

    /**
     * Delivers the last child under ref, as a snapshot holding at most one child.
     */
    public void getMaxDataSingleEvent(DatabaseReference ref, OnFireBaseDataRecivivelistner listener) {
        ref.limitToLast(1).addListenerForSingleValueEvent(value(listener));
    }

    /**
     * Listens on the unread notification count under childs (Notification/uid/unreadcount).
     * Deliveries without a stored count are skipped.
     */
    public void getNotificationGetCount(ArrayList<String> childs, final OnFireBaseDataRecivivelistner listener) {
        ref(childs).child(FireBaseChilds.USER_NOTIFICATION_COUNT).addValueEventListener(value(new OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    listener.OnDataRecive(snapshot);
                }
            }
        }));
    }

    /**
     * Raises (increase true) or lowers the user's unread notification count, never below 0.
     */
    public void incrementNotificaitonValue(String uid, boolean increase) {
        changeCount(getDatabaseRef().child(FireBaseChilds.USER_NOTIFICATION).child(uid)
                .child(FireBaseChilds.USER_NOTIFICATION_COUNT), false, increase ? 1 : -1);
    }

    /**
     * makeZero true resets the count at the path to 0; false raises it by 1.
     */
    public void increaseTotalUnreadCount(ArrayList<String> childs, boolean makeZero) {
        changeCount(ref(childs), makeZero, 1);
    }

    /**
     * Raises (increase true) or resets to 0 the count at childs under chatRef, then calls listener
     * whatever the outcome.
     */
    public void setUnreadCountOfUser(DatabaseReference chatRef, ArrayList<String> childs, boolean increase, OnCompleteListener listener) {
        Task<Void> task = changeCount(walk(chatRef, childs), !increase, 1);
        if (listener != null) {
            task.addOnCompleteListener(listener);
        }
    }

    /**
     * Queues the join request, with the page's id in it, for the page's owner (the page account
     * itself, or the user who made the page), raises the owner's count, then calls listener.
     */
    public void sendPageJoinReq(final String pageId, final NotificaitonReqModel model, final OnCallCompleteListener listener) {
        getOTherUserData(ChildsListRef.getUserDetailChilds(pageId), new OnFUserDataRecivivelistner() {
            @Override
            public void OnDataRecive(UserDetail page) {
                final String ownerId = page.getOwnerId();
                model.setPageId(pageId);
                pushData(ChildsListRef.getNotificationQueueChilds(ownerId), model, true, new OnCallCompleteListener() {
                    @Override
                    public void OnCallComplete(Exception e) {
                        incrementNotificaitonValue(ownerId, true);
                        if (listener != null) {
                            listener.OnCallComplete(e);
                        }
                    }
                });
            }
        });
    }

    public void getOWnUserData(ArrayList<String> childs, OnFUserDataRecivivelistner listener) {
        ref(childs).addListenerForSingleValueEvent(user(listener));
    }

    public void getOTherUserData(ArrayList<String> childs, OnFUserDataRecivivelistner listener) {
        ref(childs).addListenerForSingleValueEvent(user(listener));
    }

    public void getUserDataWithValueEventListener(ArrayList<String> childs, OnFUserDataRecivivelistner listener) {
        ref(childs).addValueEventListener(user(listener));
    }

    /**
     * Reads once the children whose field starts with value. The value is trimmed first, so a
     * blank value matches every child that has the field.
     */
    public void searchDataBy(ArrayList<String> childs, String value, String field, OnFireBaseDataRecivivelistner listener) {
        search(childs, value, field).addListenerForSingleValueEvent(value(listener));
    }

    /**
     * Same query as searchDataBy, delivered again on every change.
     */
    public void searchDataByWithValueEvent(ArrayList<String> childs, String value, String field, OnFireBaseDataRecivivelistner listener) {
        search(childs, value, field).addValueEventListener(value(listener));
    }

    private Query search(ArrayList<String> childs, String value, String field) {
        String start = value.trim();
        return ref(childs).orderByChild(field).startAt(start).endAt(start + "\uf8ff");
    }

    /**
     * Reads once the child named key under the path, as a snapshot of the path holding that child
     * or nothing.
     */
    public void searchFriendbykey(ArrayList<String> childs, String key, OnFireBaseDataRecivivelistner listener) {
        ref(childs).orderByKey().equalTo(key).addListenerForSingleValueEvent(value(listener));
    }

    /**
     * The flag does not change the read.
     */
    public void searchFriendbykey(ArrayList<String> childs, String key, boolean flag, OnFireBaseDataRecivivelistner listener) {
        searchFriendbykey(childs, key, listener);
    }

    /**
     * Toggles the current user's like of the post (NewsFeedLikes/postId/uid) and its likesCount,
     * then reports whether the post is now liked. The flag is true at every caller and does not
     * change the toggle.
     */
    public void doLike(final String postId, boolean like, final CommentLikeListener listener) {
        final String uid = FireBaseAuthUtils.getInstance().getCurrentuser().getUid();
        final DatabaseReference likeRef = getDatabaseRef().child(FireBaseChilds.NEWS_FEED_LIKES).child(postId).child(uid);
        final DatabaseReference post = mContainer.getPostNewsFeedRef().child(postId);
        likeRef.addListenerForSingleValueEvent(value(new OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    likeRef.removeValue();
                    changeCount(post.child(FireBaseChilds.LIKES_COUNT), false, -1);
                    listener.onLike(false);
                    return;
                }
                getOWnUserData(ChildsListRef.getUserDetailChilds(uid), new OnFUserDataRecivivelistner() {
                    @Override
                    public void OnDataRecive(UserDetail detail) {
                        if (detail == null) {
                            L.e(TAG, "doLike: no user detail for " + uid);
                            return;
                        }
                        Comment liker = toComment(detail, null);
                        likeRef.setValue(liker);
                        post.child(FireBaseChilds.LAST_LIKE_USER).setValue(liker);
                        changeCount(post.child(FireBaseChilds.LIKES_COUNT), false, 1);
                        listener.onLike(true);
                    }
                });
            }
        }));
    }

    /**
     * Adds the current user's comment under NewsFeedComments/postId, raises the post's
     * commentsCount and sets its lastCommentUser; once the comment is stored, listener gets it
     * with the position passed in.
     */
    public void doComment(final String postId, final String text, final int position, final CommentLikeListener listener) {
        final String uid = FireBaseAuthUtils.getInstance().getCurrentuser().getUid();
        getOWnUserData(ChildsListRef.getUserDetailChilds(uid), new OnFUserDataRecivivelistner() {
            @Override
            public void OnDataRecive(UserDetail detail) {
                if (detail == null) {
                    L.e(TAG, "doComment: no user detail for " + uid);
                    return;
                }
                final Comment comment = toComment(detail, text);
                DatabaseReference post = mContainer.getPostNewsFeedRef().child(postId);
                post.child(FireBaseChilds.LAST_COMMENT_USER).setValue(comment);
                changeCount(post.child(FireBaseChilds.COMMENTS_COUNT), false, 1);
                getDatabaseRef().child(FireBaseChilds.NEWS_FEED_COMMENTS).child(postId).push()
                        .setValue(comment, completion(new OnCallCompleteListener() {
                            @Override
                            public void OnCallComplete(Exception e) {
                                if (e == null) {
                                    listener.onComment(comment, position);
                                }
                            }
                        }));
            }
        });
    }

    private static Comment toComment(UserDetail detail, String text) {
        UserModel user = Utils.detailToUserModel(detail);
        return new Comment(user.getSenderName(), text, String.valueOf(Utils.getTime()), user.getSenderProfile());
    }

    /**
     * Sets the count at ref to 0 (reset) or moves it by step, never below 0, in a transaction. A
     * stored count may be a number or a numeric string such as "0".
     */
    private static Task<Void> changeCount(DatabaseReference ref, final boolean reset, final int step) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        ref.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData data) {
                data.setValue(reset ? 0L : Math.max(0L, toCount(data.getValue()) + step));
                return Transaction.success(data);
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot) {
                if (error == null) {
                    source.setResult(null);
                } else {
                    L.e(TAG, "count update failed: " + error.getMessage());
                    source.setException(error.toException());
                }
            }
        });
        return source.getTask();
    }

    private static long toCount(Object value) {
        try {
            return value == null ? 0 : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static DatabaseReference.CompletionListener completion(final OnCallCompleteListener listener) {
        return new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError error, DatabaseReference ref) {
                if (error != null) {
                    L.e(TAG, "write to " + ref + " failed: " + error.getMessage());
                }
                if (listener != null) {
                    listener.OnCallComplete(error == null ? null : error.toException());
                }
            }
        };
    }

    private static ValueEventListener value(final OnFireBaseDataRecivivelistner listener) {
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                listener.OnDataRecive(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                L.e(TAG, "read cancelled: " + error.getMessage());
            }
        };
    }

    private static ValueEventListener user(final OnFUserDataRecivivelistner listener) {
        return value(new OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                listener.OnDataRecive(snapshot.getValue(UserDetail.class));
            }
        });
    }
}
