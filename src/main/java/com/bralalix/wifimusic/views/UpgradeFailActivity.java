/*
 * Shows the upgrade-failure help screen for one of two device kinds, picked by the int devType
 * extra, with a different pair of texts for each kind. A return row goes back to the
 * firmware-upgrade screen and passes the same kind on under the key that screen reads. A reset
 * button asks for confirmation in a dialog before opening the main screen.
 */
package com.bralalix.wifimusic.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UpgradeFailActivity extends BaseActivity {

    private LinearLayout upgradefail_ll_return;
    private TextView upgradefail_textview1;
    private TextView upgradefail_textview2;
    private Button upgradefail_reset;
    private int devType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.upgradefail);
        initview();
    }

    private void initview() {
        Intent intent = getIntent();
        // A missing extra defaults to 3, so a launch without devType shows the same texts as an
        // explicit 3.
        devType = intent.getIntExtra("devType", 3);

        upgradefail_ll_return = findViewById(R.id.upgradefail_ll_return);
        upgradefail_textview1 = findViewById(R.id.upgradefail_textview1);
        upgradefail_textview2 = findViewById(R.id.upgradefail_textview2);
        upgradefail_reset = findViewById(R.id.upgradefail_reset);
        // Listeners are bound only after every findViewById above, so no listener setup touches an
        // unset view field.
        BindListener();

        // Only the value 3 selects the first text pair, and any other value, for example 4,
        // selects the "s" variants.
        if (devType == 3) {
            upgradefail_textview1.setText(getText(R.string.dev272_textview1));
            upgradefail_textview2.setText(getText(R.string.dev272_textview2));
        } else {
            upgradefail_textview1.setText(getText(R.string.dev272_textview1s));
            upgradefail_textview2.setText(getText(R.string.dev272_textview2s));
        }
    }

    private void BindListener() {

        // 返回固件升级页面
        upgradefail_ll_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UpgradeFailActivity.this,
                        UpgradeFirmwareActivity.class);
                // The key sent here is d_type, while this screen reads devType. Each screen reads
                // its own key, so renaming either one needs the matching change on the other side.
                intent.putExtra("d_type", devType);
                // Back to the firmware page below, when there is one, rather than a new one on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        // 点了重新上电
        upgradefail_reset.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        UpgradeFailActivity.this);
                builder.setTitle(UpgradeFailActivity.this
                        .getText(R.string.upgrade_textview1));
                builder.setMessage(UpgradeFailActivity.this.getText(
                        R.string.upgrade_textview2));
                builder.setPositiveButton(UpgradeFailActivity.this
                                .getText(R.string.adddevice_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(
                                        UpgradeFailActivity.this,
                                        MainActivity.class);
                                // No launch flags are set and this screen is not finished, so the
                                // main screen opens on top of it.
                                startActivity(intent);
                                // cancel() closes the dialog after the new screen has been
                                // requested; the dialog offers only this one button.
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            }
        });
    }

}
