/*
 * Shows a caller-supplied text under a caller-supplied toolbar title, and the back arrow closes
 * the screen.
 */
package com.branelio.avtar.gurtek.wisenger.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.constants.ListHoldKey;

public class TermAndPrivacyDetail extends BaseActivity {
    Toolbar mToolbar;
    TextView mTermsancPrivacyText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_and_privacy_detail);


        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(Color.WHITE);
        mTermsancPrivacyText = (TextView) findViewById(R.id.terms_condition_text);

        // Both the text and the title are applied only when TERMS_PRIVACY_TXT is present.
        // Otherwise the layout's own text shows and no title is set here.
        if (getIntent().hasExtra(ListHoldKey.TERMS_PRIVACY_TXT)){
            mTermsancPrivacyText.setText(getIntent().getStringExtra(ListHoldKey.TERMS_PRIVACY_TXT));
            mToolbar.setTitle(getIntent().getStringExtra(ListHoldKey.TOOLBAR_TITLE));
        }
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes directly instead of calling onBackPressed.
                finish();
            }
        });








    }
}
