// Replaces Firebase Auth's UserProfileChangeRequest (com.google.firebase:firebase-auth), which the registry
// does not serve.
package com.google.firebase.auth;

public class UserProfileChangeRequest {

    final String mDisplayName;
    final boolean mDisplayNameSet;

    private UserProfileChangeRequest(String displayName, boolean displayNameSet) {
        mDisplayName = displayName;
        mDisplayNameSet = displayNameSet;
    }

    /**
     * Unlike Firebase's builder, this one has no setPhotoUri, so only the display name is carried.
     */
    public static class Builder {
        private String mDisplayName;
        private boolean mDisplayNameSet;

        public Builder setDisplayName(String displayName) {
            mDisplayName = displayName;
            mDisplayNameSet = true;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(mDisplayName, mDisplayNameSet);
        }
    }
}
