/*
 * Uploads one chat image to Firebase Storage and records it as a message under a chat node in the
 * Realtime Database. Callers go through startService, which packs a file path or Uri, a file type,
 * the sender, the chat node's path segments, an optional message key and an optional friend into
 * the intent. onStartCommand rebuilds the chat reference, writes an UPLOADING placeholder message
 * when no key is given, then starts the upload. The upload callback overwrites that message with
 * the download URL or a failed status that keeps the source. Once that write completes, the
 * friend's last-message entry is updated.
 */
package com.branelio.avtar.gurtek.wisenger.utils;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.ChatModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FileModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FriendAddingModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FirebaseStorageUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.chat.ProfileChatFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class UploadingChatImageService extends IntentService {


    /**
     * Intent extra keys shared by startService and onStartCommand.
     */
    private static final String PATH="PATH";
    public static final String URI="URI";
    private static final String TYPEE="TYPE";
    private static final String USERMODEL="USERMODEL";
    private static final String CHATREF="CHATREF";

    FireBaseDataRefrenceUtils mDataRef = FireBaseDataRefrenceUtils.getInstance();
    public static String TAG="UploadingChatImageService";
    public static final String KEY="key";
    public static final String FRIEND_MODEL="friendModel";
    /**
     * Rebuilt on every start with that start's sender and chat reference; the completion callback
     * reads it through this field.
     */
    MessageSendingUtils mLutils;

    public UploadingChatImageService() {
        super(TAG);
    }

    /**
     * Left empty: the work is started from onStartCommand instead, and the upload callback finishes
     * it and stops the service.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

    }



    /**
     * Overridden without calling super, so the IntentService queue is bypassed: each start is
     * handled right away on the main thread instead of in turn on a worker.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String path=intent.getStringExtra(PATH);
        final String type=intent.getStringExtra(TYPEE);
        final UserModel userModel=intent.getParcelableExtra(USERMODEL);
        String key=intent.getStringExtra(KEY);
        final FriendAddingModel friendModel=intent.getParcelableExtra(FRIEND_MODEL);

        // The path segments must be present in the intent, because size() is called on this list.
        ArrayList<String> childs=intent.getStringArrayListExtra(CHATREF);

        DatabaseReference reff=FirebaseDatabase.getInstance().getReference();


        // Segments are appended in order, so ["chats", "abc"] gives root/chats/abc; an empty list
        // leaves the database root.
        if(childs.size()>0){
            for(int i=0;i<childs.size();i++){
                reff=reff.child(childs.get(i));
            }
        }
        final DatabaseReference chatRef=reff;


        Uri file_uri=null;
        // Storage names start with the current time to the second, followed by the file name or
        // the Uri text.
        String name= DateFormat.format("yyyy-MM-dd_hhmmss", new Date()).toString();
        if(path!=null)
        {
            File file=new File(path);
             name = name+ file.getName();
            // A retry hands back the stored source: a local path or the Uri the file was sent from.
            file_uri = Uri.parse(path).getScheme() != null ? Uri.parse(path) : Uri.fromFile(file);
        }
        else
        {
            // With no path, the Uri extra is the source, and its string form is appended to the
            // storage name.
            file_uri=intent.getParcelableExtra(URI);
             name =name+file_uri+"ChatImage";
        }






         final String finalName = name;
        mLutils=new MessageSendingUtils(getApplicationContext(),userModel,chatRef);

        // A missing key means a new send, so a placeholder is pushed under a new key; a retry
        // passes the existing key so the same message is overwritten.
        if(key==null)
        {

            FileModel fileModel=new FileModel(type,"",name,"");
            fileModel.setUploadingstatus("UPLOADING");
            fileModel.setFilePath(path != null ? path : String.valueOf(file_uri));
            final ChatModel model=new ChatModel(userModel,"",fileModel);
               DatabaseReference messagesRef=chatRef.child(FireBaseChilds.MESSAGES);
               // The returned key identifies the placeholder message that the upload callback
               // later overwrites.
               key=  mDataRef.pushData(messagesRef,model,true,null);

        }


        final String finalKey = key;
        final Uri finalFile_uri = file_uri;

        // Nothing is uploaded when no source Uri was resolved.
        if(finalFile_uri!=null){
             // Stored under a storage path built from the chat node's key and the generated name.
             FirebaseStorageUtils.getInstance().uploadImage(ChildsListRef.getChatImagesChilds(chatRef.getKey(), name), finalFile_uri, new FirebaseStorageUtils.OnImageCompleteListener() {
                  @Override
                  public void OnImagecomplete(String downloadurl) {
                      FileModel fileModel=new FileModel(type,"", finalName,"");
                      // A null download URL is how a failed upload is signalled.
                      if(downloadurl!=null)
                      {
                          fileModel.setUrl_file(downloadurl);
                          fileModel.setUploadingstatus("UPLOADING_SUCESSFUL");
                      }
                      else
                      {
                          fileModel.setUploadingstatus("UPLOADING_FAILED");
                          // The failed message keeps its source so that a retry can pass it back
                          // as the path along with this key.
                          fileModel.setFilePath(path != null ? path : String.valueOf(finalFile_uri));
                      }
                      final ChatModel model=new ChatModel(userModel,"",fileModel);
                      // Same message key as the placeholder, so this write replaces it rather than
                      // adding a new message.
                      DatabaseReference messageRef=chatRef.child(FireBaseChilds.MESSAGES).child(finalKey);
                      mDataRef.pushData(messageRef,model,false,new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                          @Override
                          public void OnCallComplete(Exception e) {

                              // Runs after the write finishes whatever its outcome; the
                              // last-message summary is written only when a friend was passed in,
                              // and always as a private chat.
                              if(friendModel!=null)
                              {

                                  mLutils.setLastMessageModel("",String.valueOf(Utils.getTime()),model,friendModel, ProfileChatFragment.PRIVATE);

                              }
                          }
                      });
                      // This start's work is done; the last start's upload stops the service.
                      stopSelf(startId);

                  }
              });


            }
        // If the process is killed, the service is not restarted and pending starts are not
        // redelivered.
        return START_NOT_STICKY;
    }



    /**
     * Pass a path or a Uri as the source; pass a null key to create a new message, or an existing
     * key to overwrite that message.
     */
    public static void startService(Activity activity, String path, Uri uri, String typeToUpdate, UserModel userModel, ArrayList<String> childs, String key, FriendAddingModel friendAddingModel)
    {
        Intent intent=new Intent(activity,UploadingChatImageService.class);
        intent.putExtra(PATH,path);
        intent.putExtra(URI,uri);
        intent.putExtra(TYPEE,typeToUpdate);
        intent.putExtra(USERMODEL,userModel);
        intent.putExtra(KEY,key);
        intent.putExtra(FRIEND_MODEL,friendAddingModel);
        intent.putStringArrayListExtra(CHATREF,childs);
        activity.startService(intent);
    }
}
