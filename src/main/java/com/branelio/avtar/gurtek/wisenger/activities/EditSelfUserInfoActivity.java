/*
 * Edits one field of the signed-in user's profile, named by a label passed through openA; the
 * label serves as the title, the input hint and, lower-cased, the database key. For the label
 * "location" a country spinner with state and city fields replaces the single input, and each of
 * the three values is written as its own child. Each write goes to the user's node and, on
 * success, shows a notice and goes back.
 */
package com.branelio.avtar.gurtek.wisenger.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.constants.ListHoldKey;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.utils.L;
import com.branelio.avtar.gurtek.wisenger.utils.ProgressDlg;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import java.util.ArrayList;

public class EditSelfUserInfoActivity extends BaseActivity {
    TextView mTitle,mSaveinfo;
    EditText mInfoEnter;
    private String intentString="";
    private RelativeLayout mLocationView;
    private Spinner mCountrySpinner;
    private EditText mStateedt,mCity;
    ImageView mBackPressed;

    /**
     * Child keys for the three location parts under the user's node.
     */
    String CHILD_COUNTRY="country";
    String CHILD_STATE="state";
    String CHILD_CITY="city";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_self_user_info);
        mTitle=findViewById(R.id.toolbar_title);
        mSaveinfo=findViewById(R.id.save_info);
        mInfoEnter=findViewById(R.id.user_info_enter);
        mLocationView=findViewById(R.id.location_view);
        mCountrySpinner=findViewById(R.id.country_spinner);
        mStateedt=findViewById(R.id.state_province);
        mCity=findViewById(R.id.city);
        mBackPressed=findViewById(R.id.backpressed);
        if(getIntent().hasExtra(ListHoldKey.INFOEDIT)){
            intentString=getIntent().getStringExtra(ListHoldKey.INFOEDIT);
        }
        // The match ignores case, so the casing the label gets in openA does not matter.
        if(intentString.equalsIgnoreCase("location")){
            mLocationView.setVisibility(View.VISIBLE);
            mInfoEnter.setVisibility(View.INVISIBLE);
        }
        mTitle.setText(intentString);
        mInfoEnter.setHint(intentString);
        mSaveinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // An empty entry is ignored, with no write and no message.
                if(!intentString.equalsIgnoreCase("location")) {

                    if(!TextUtils.isEmpty(mInfoEnter.getText())) {
                        saveUserNewInfo(intentString, mInfoEnter.getText().toString());
                    }

                }else{
                    // Three separate writes, each with its own callback that shows a notice and
                    // calls onBackPressed on success.
                    if(vaild()) {
                        saveUserNewInfo(CHILD_COUNTRY, mCountrySpinner.getSelectedItem().toString());
                        saveUserNewInfo(CHILD_STATE, mStateedt.getText().toString());
                        saveUserNewInfo(CHILD_CITY, mCity.getText().toString());
                    }
                }


            }
        });

        mBackPressed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    /**
     * State is checked first, so an empty state is reported even when city is also empty; the
     * country spinner is not checked here.
     */
    private boolean vaild(){
        boolean valid=true;
        if(!TextUtils.isEmpty(mStateedt.getText())){

            if(TextUtils.isEmpty(mCity.getText())){
                L.sT(this,getString(R.string.error_empty_field,"your city"));
                valid=false;
            }

        }else{
            L.sT(this,getString(R.string.error_empty_field,"your state"));
            valid=false;
        }

        return valid;
    }

    /**
     * Writes value at USER_REFERENCE/uid/key.
     */
    private void saveUserNewInfo(String key, String value) {

        ProgressDlg.showProgressDialog(this,"Saving...");

        ArrayList<String> childs=new ArrayList<>();
        childs.add(FireBaseChilds.USER_REFERENCE);
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        // Lower-casing turns the label back into the key, so a label such as Name is stored under
        // name.
        childs.add(key.toLowerCase());

        FireBaseDataRefrenceUtils.getInstance().setsingleValue(childs, value, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                // A failed write shows its error and the screen stays, with the entry kept.
                if(e!=null){
                    ProgressDlg.dismissProgressDialog();
                    L.sT(EditSelfUserInfoActivity.this,e.getMessage());
                    return;
                }
                L.sT(EditSelfUserInfoActivity.this,intentString+" Updated");
                onBackPressed();
            }
        });

    }

    /**
     * The label passes through Utils.makenameCaps for display; saveUserNewInfo lower-cases it
     * again for the key.
     */
    public static void openA(Activity activity,String info){
        Intent intent=new Intent(activity,EditSelfUserInfoActivity.class);
        intent.putExtra(ListHoldKey.INFOEDIT,Utils.makenameCaps(info));
        activity.startActivity(intent);
    }
}
