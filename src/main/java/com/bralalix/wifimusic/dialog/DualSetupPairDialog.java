/*
 * Offers three channel choices for a speaker. Each click writes "L+R", "L" or "R" into the static
 * DualSetupActivity.channel field and closes the screen, so the caller reads the choice from that
 * field rather than from an activity result. Leaving the screen without a click leaves the field
 * as it was.
 */
package com.bralalix.wifimusic.dialog;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralalix.wifimusic.views.BaseActivity;
import com.bralalix.wifimusic.views.DualSetupActivity;
import com.bralalix.wifimusic.views.R;

public class DualSetupPairDialog extends BaseActivity
{
	private RelativeLayout dualsetup_pair_dialog_lr;
	private RelativeLayout dualsetup_pair_dialog_l;
	private RelativeLayout dualsetup_pair_dialog_r;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dualsetup_pair_dialog);
		initView();
	}
	private void initView()
	{
		dualsetup_pair_dialog_lr = (RelativeLayout) findViewById(R.id.dualsetup_pair_dialog_lr);
		dualsetup_pair_dialog_lr.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DualSetupActivity.channel = "L+R";
				finish();
			}
		});
		dualsetup_pair_dialog_l = (RelativeLayout) findViewById(R.id.dualsetup_pair_dialog_l);
		dualsetup_pair_dialog_l.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DualSetupActivity.channel = "L";
				finish();
			}
		});
		dualsetup_pair_dialog_r = (RelativeLayout) findViewById(R.id.dualsetup_pair_dialog_r);
		dualsetup_pair_dialog_r.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DualSetupActivity.channel = "R";
				finish();
			}
		});
	}
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning false leaves touches outside the rows unhandled, so unlike the other dialogs
		// here a tap outside does not close this screen.
		return false;
	}
}
