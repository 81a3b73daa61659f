package com.branelio.avtar.gurtek.wisenger.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.branelio.avtar.gurtek.wisenger.R;

/**
 * Shows one photo at full size, with the sender's avatar and name and the file name in the
 * toolbar. Extras: "nameUser", "urlPhotoUser", "urlPhotoClick" (the photo), "urlPhotoClickname".
 */
public class FullScreenImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("nameUser"));
        toolbar.setSubtitle(getIntent().getStringExtra("urlPhotoClickname"));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getImageLoader().loadImage((ImageView) findViewById(R.id.full_user_image), getIntent().getStringExtra("urlPhotoUser"), R.drawable.people_ico);
        getImageLoader().loadImage((ImageView) findViewById(R.id.full_image), getIntent().getStringExtra("urlPhotoClick"), true);
    }
}
