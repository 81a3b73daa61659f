package com.branelio.avtar.gurtek.wisenger.fragments.searchresukt;

import android.content.Context;

import com.branelio.avtar.gurtek.wisenger.fragments.BaseFragment;

/*
 *base class of search result fragment it share data between search result fragment and search view
 * via Interaction listnear
 */

public class SearchResultBaseFragment extends BaseFragment {

    /**
     * Stays null when the host does not implement SearchResultInteraction, so subclasses must
     * null-check it before use.
     */
    public SearchResultInteraction mLocalListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only hosts that implement the interface are kept; other hosts are ignored and no
        // exception is thrown.
        if(context instanceof SearchResultInteraction)
            mLocalListener = (SearchResultInteraction) context;
    }


}
