/*
 * Supplies a bare view so the pager has a page for the upload tab; it holds no state.
 */
package com.branelio.avtar.gurtek.wisenger.fragments.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.branelio.avtar.gurtek.wisenger.fragments.BaseFragment;

/**
 * Empty "upload" page of ProfilePhotoFragment; selecting its tab opens UploadActivity.
 */
public class UploadFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new empty layout on each view creation; nothing is inflated and no field is kept.
        return new FrameLayout(getActivity());
    }
}
