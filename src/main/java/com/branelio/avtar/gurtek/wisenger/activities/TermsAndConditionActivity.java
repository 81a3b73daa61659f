/*
 * Shows a terms summary screen with a back arrow that closes it, two links that open
 * TermAndPrivacyDetail, and an accept button that launches SignUpActivity. Both links go through
 * toDetail, which resolves the title and body string resources to text before putting them in the
 * intent. The detail screen therefore receives plain strings under the ListHoldKey keys, not
 * resource ids.
 */
package com.branelio.avtar.gurtek.wisenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.constants.ListHoldKey;

/**
 * Shown before a new sign-up: a summary of the terms with links to the full terms and the privacy
 * policy (TermAndPrivacyDetail). Accepting starts a fresh SignUpActivity.
 */
public class TermsAndConditionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_condition);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.act_terms_title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.terms_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDetail(R.string.act_terms_title, R.string.act_terms_full);
            }
        });
        findViewById(R.id.privacy_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDetail(R.string.act_privacy_title, R.string.act_privacy_full);
            }
        });
        findViewById(R.id.accept_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without TOFRG, SignUpActivity starts at the account step.
                startActivity(new Intent(TermsAndConditionActivity.this, SignUpActivity.class));
                // Finishing takes the terms screen off the back stack, so pressing back in
                // SignUpActivity does not return here.
                finish();
            }
        });
    }

    /**
     * Takes two string resource ids and passes their text; for example, the terms link sends
     * act_terms_title as the toolbar title and act_terms_full as the body.
     */
    private void toDetail(int title, int text) {
        startActivity(new Intent(this, TermAndPrivacyDetail.class)
                .putExtra(ListHoldKey.TOOLBAR_TITLE, getString(title))
                .putExtra(ListHoldKey.TERMS_PRIVACY_TXT, getString(text)));
    }
}
