/*
 * Sets activity_camera as its content and adds no behaviour beyond its base activity.
 */
package com.dalvifen.dictbox.activity;

import android.os.Bundle;

import com.dalvifen.dictbox.BannerAdActivity;
import com.dalvifen.dictbox.R;

public class CameraActivity extends BannerAdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

    }

}
