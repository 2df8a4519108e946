/*
 * One page of the setup flow. Its next button launches Dev2Activity inside Dev0Activity's
 * LocalActivityManager and appends the resulting window to the shared flipper, so Dev0Activity
 * must already have been created.
 */
package com.bralalix.wifimusic.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bralalix.wifimusic.R;
import com.bralalix.wifimusic.util.ExitApplication;

public class Dev1Activity extends BaseActivity {
	private TextView dev1_next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev1);
		ExitApplication.getInstanse().addActivity(this);
		initView();
	}

	private void initView() {
		dev1_next = (TextView) this.findViewById(R.id.dev1_next);

		BindListener();
	}

	private void BindListener() {
		dev1_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Dev1Activity.this, Dev2Activity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 销毁之前的actvity，直到该界面是最上方界面
				// The embedded activity gets id "1", and its decor view is added after the current
				// last page. animationgoin, setDisplayedChild on the new last index and clearanim
				// then run in that order, so only this change animates. With two pages present,
				// the new one lands at index 2 and is shown.
				Dev0Activity.D_viewFlipper.addView(Dev0Activity.D_activityManager.startActivity("1", intent).getDecorView(),
						Dev0Activity.D_viewFlipper.getChildCount());
				animationgoin();
				Dev0Activity.D_viewFlipper.setDisplayedChild(Dev0Activity.D_viewFlipper.getChildCount() - 1);
				clearanim();

			}
		});

	}

	/**
	 * Same as Dev0Activity's helpers, but loads the animations with this activity as context.
	 */
	public void animationgoin() {
		Dev0Activity.D_viewFlipper.setInAnimation(this, R.anim.d_left_in);
		Dev0Activity.D_viewFlipper.setOutAnimation(this, R.anim.d_left_out);
	}

	public void animationback() {
		Dev0Activity.D_viewFlipper.setInAnimation(this, R.anim.d_right_in);
		Dev0Activity.D_viewFlipper.setOutAnimation(this, R.anim.d_right_out);

	}

	public void clearanim() {
		Dev0Activity.D_viewFlipper.setInAnimation(null);
		Dev0Activity.D_viewFlipper.setOutAnimation(null);
	}
}
