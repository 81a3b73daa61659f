/*
 * Uploads a local file to Firebase Storage under a path built beneath the root URL from
 * FireBaseChilds, and reports the resulting download URL through OnImageCompleteListener. The
 * uploadImage overloads differ only in how the path segments and the source are given. Each builds
 * a StorageReference and passes it to uploadfile, which starts the upload and attaches its
 * listeners. On success the callback receives the URL string; on failure it receives null.
 */
package com.branelio.avtar.gurtek.wisenger.firebaseutils;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.internal.zzt;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;

import java.io.File;
import java.util.ArrayList;

public class FirebaseStorageUtils {

    private static FirebaseStorageUtils mInstance;

    private final FirebaseStorage mFireBaseStoreRef;


    public interface OnImageCompleteListener{
        void OnImagecomplete(String imageUrl);
    }

    public static FirebaseStorageUtils getInstance() {
        if (mInstance == null) {
            mInstance = new FirebaseStorageUtils();
        }
        return mInstance;
    }

    /**
     * Private, so getInstance is the only way to obtain the lazily created shared instance.
     */
    private FirebaseStorageUtils() {
        mFireBaseStoreRef = FirebaseStorage.getInstance();
    }

    /**
     * Each entry appends one segment in list order. For example, ["users","42","a.jpg"] targets
     * root/users/42/a.jpg, and an empty list leaves the reference at the root.
     */
    public void uploadImage(ArrayList<String> childs,File file, final OnImageCompleteListener onImageUploadCompleteListner) {
        StorageReference storageRef = mFireBaseStoreRef.getReferenceFromUrl(FireBaseChilds.URL_STORAGE_REFERENCE);
        for (int i = 0; i < childs.size(); i++) {
            storageRef = storageRef.child(childs.get(i));
        }
        uploadfile(storageRef, Uri.fromFile(file), onImageUploadCompleteListner);
    }
    public void uploadImage(ArrayList<String> childs,Uri file, final OnImageCompleteListener onImageUploadCompleteListner) {
        StorageReference storageRef = mFireBaseStoreRef.getReferenceFromUrl(FireBaseChilds.URL_STORAGE_REFERENCE);
        for (int i = 0; i < childs.size(); i++) {
            storageRef = storageRef.child(childs.get(i));
        }
        uploadfile(storageRef, file, onImageUploadCompleteListner);
    }
    public void uploadImage(String child,File file, final OnImageCompleteListener onImageUploadCompleteListner) {
        // A single child string is appended as one call, so any slashes in it are left to
        // Firebase's path handling.
        StorageReference storageRef = mFireBaseStoreRef.getReferenceFromUrl(FireBaseChilds.URL_STORAGE_REFERENCE).child(child);
        uploadfile(storageRef, Uri.fromFile(file), onImageUploadCompleteListner);
    }

    /**
     * Three listeners are chained. The first failure listener only logs. The success listener
     * calls the callback without a null check, so callers must pass a non-null listener. The
     * second failure listener sends null, and only when a listener was given.
     */
    private static void uploadfile(StorageReference storageRef, Uri uri, final OnImageCompleteListener onImageUploadCompleteListner) {
        UploadTask uploadTask = storageRef.putFile(uri);
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Log.e(zzt.TAG, "onFailure sendFileFirebase " + exception.getMessage());
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                Log.i(zzt.TAG, "onSuccess sendFileFirebase");
                // The URL comes from the completed snapshot and is converted to a string before
                // being handed to the caller.
                Uri downloadUrl = taskSnapshot.getDownloadUrl();
                assert downloadUrl != null;
                onImageUploadCompleteListner.OnImagecomplete(downloadUrl.toString());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if(onImageUploadCompleteListner!=null){
                    onImageUploadCompleteListner.OnImagecomplete(null);
                }
            }
        });
    }

}
