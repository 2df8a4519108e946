/*
 * Shows the settings screen, with four rows that share one click handler, a label with a fixed app
 * version, and a "new version" tip. The tip appears when an earlier startup check has stored a
 * true have_update flag through SPUtils. The toolbar's navigation button closes the screen with a
 * slide animation.
 */
package com.bralalix.wifimusic.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bralalix.wifimusic.util.CheckAppUpdate;
import com.bralalix.wifimusic.util.SPUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView setting_version;

    RelativeLayout setting_layout1;
    RelativeLayout setting_layout2;
    RelativeLayout setting_layout3;
    RelativeLayout setting_layout4;

    private RelativeLayout setting_music;
    private Thread checkThread;
    private TextView new_version_tip;
    private boolean isCheck = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);

        initView();

    }

    private void initView() {

        Toolbar toolbar = findViewById(R.id.toolbar_setting);
        setStatusBarColor(toolbar);

        setting_layout1 = findViewById(R.id.setting_layout1);
        setting_layout2 = findViewById(R.id.setting_layout2);
        setting_layout3 = findViewById(R.id.setting_layout3);
        setting_layout4 = findViewById(R.id.setting_layout4);
        new_version_tip = findViewById(R.id.new_version_tip);

        setting_version = findViewById(R.id.setting_version);
        // The version text is the literal "3.3.0", passed as the format argument of the string
        // resource and not read from the installed package, so it changes only when this literal
        // is edited.
        setting_version.setText(getString(R.string.setting_text_version, "3.3.0"));

        setting_layout1.setOnClickListener(this);
        setting_layout2.setOnClickListener(this);
        setting_layout3.setOnClickListener(this);
        setting_layout4.setOnClickListener(this);

        //返回
        toolbar.setNavigationOnClickListener(view -> {
            finish();
            // overridePendingTransition applies to the transition begun by the finish() just
            // before it, so these two calls must stay together and in this order.
            overridePendingTransition(R.anim.d_right_in, R.anim.d_right_out);
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // WelComeActivity's update check writes this flag. Reading it in onResume rather than
        // onCreate also picks up a value stored while this screen was already open. The tip is
        // only ever made visible here, never hidden.
        if (SPUtils.getBoolean("have_update", false)) {
            new_version_tip.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Each row id maps to one action, and any other id falls through and does nothing.
        switch (v.getId()) {
            case R.id.setting_layout1:
                CheckAppUpdate appUpdate = new CheckAppUpdate();
                appUpdate.CheckUpdate(this, 1);
                break;
            case R.id.setting_layout2:
                Intent i = new Intent(SettingActivity.this,
                        GuideActivity.class);
                // The fromMainHelp extra is set to true under this exact key name, so the reading
                // side must use the same spelling.
                i.putExtra("fromMainHelp", true);
                startActivity(i);
                break;
            case R.id.setting_layout3:
                startActivity(new Intent(this, SetAboutActivity.class));
                break;
            case R.id.setting_layout4:
                // The address goes to whichever app handles ACTION_VIEW for web links, and this
                // screen stays below it on the back stack.
                Uri uri = Uri.parse("http://www.speaker-maker.example/");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
                break;
        }
    }
}
