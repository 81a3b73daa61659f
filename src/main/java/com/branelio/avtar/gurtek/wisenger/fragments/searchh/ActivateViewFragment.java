package com.branelio.avtar.gurtek.wisenger.fragments.searchh;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.constants.ListHoldKey;
import com.branelio.avtar.gurtek.wisenger.fragments.BaseFragment;

/**
 * One page of the "activate" intro pager: shows the message passed under
 * ListHoldKey.ACTIVATEMESSAGETEXT. The activate button belongs to the hosting search fragment.
 */
public class ActivateViewFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_activate_view, container, false);
        if (getArguments() != null) {
            ((TextView) view.findViewById(R.id.activate_text)).setText(getArguments().getString(ListHoldKey.ACTIVATEMESSAGETEXT));
        }
        return view;
    }
}
