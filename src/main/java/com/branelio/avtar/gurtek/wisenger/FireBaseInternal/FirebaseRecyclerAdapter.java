package com.branelio.avtar.gurtek.wisenger.FireBaseInternal;

import android.support.v7.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;

import java.util.HashMap;

/**
 * FirebaseUI's recycler adapter (which already notifies per item inserted, changed, removed and
 * moved), except that getItem returns the same model object for a position until that item's
 * data changes: models are cached by key together with the snapshot they were parsed from, and a
 * changed item comes with a new snapshot, which replaces the cached model. Subclasses may
 * therefore keep state on the returned model.
 */
public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends com.firebase.ui.database.FirebaseRecyclerAdapter<T, VH> {
    private final HashMap<String, DataSnapshot> mParsedFrom = new HashMap<>();
    private final HashMap<String, T> mModels = new HashMap<>();

    public FirebaseRecyclerAdapter(Class<T> modelClass, int modelLayout, Class<VH> viewHolderClass, Query ref) {
        super(modelClass, modelLayout, viewHolderClass, ref);
    }

    @Override
    protected T parseSnapshot(DataSnapshot snapshot) {
        String key = snapshot.getKey();
        if (mParsedFrom.get(key) != snapshot) {
            mModels.put(key, super.parseSnapshot(snapshot));
            mParsedFrom.put(key, snapshot);
        }
        return mModels.get(key);
    }
}
