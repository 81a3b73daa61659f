// Replaces Firebase Storage's FirebaseStorage (com.google.firebase:firebase-storage), which the registry does
// not serve: uploads are stored in a local folder (see StorageReference).
package com.google.firebase.storage;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** Takes a "gs://bucket/path" address; the bucket is dropped, the path kept. */
    public StorageReference getReferenceFromUrl(String url) {
        if (url == null || !url.startsWith("gs://")) {
            throw new IllegalArgumentException("Not a gs:// storage address: " + url);
        }
        String rest = url.substring("gs://".length());
        int slash = rest.indexOf('/');
        return new StorageReference(slash < 0 ? "" : rest.substring(slash + 1)).child("");
    }
}
