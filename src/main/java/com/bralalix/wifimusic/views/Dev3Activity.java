/*
 * Shows one page of a step sequence inside the ViewFlipper held by Dev0Activity, choosing its
 * pictures and text from the d_type number it was started with. The return button slides back to
 * the previous page and drops this one. The next button starts Dev5Activity through Dev0Activity's
 * shared activity manager, appends its window view and slides to it. Both set the static flipper's
 * animations just before switching and clear them right after.
 */
package com.bralalix.wifimusic.views;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralalix.wifimusic.util.ExitApplication;

public class Dev3Activity extends BaseActivity {
	private TextView dev3_return = null;
	private TextView dev3_next = null;
	private TextView dev3_text = null;
	private ImageView dev3_img = null;
	private ImageView dev3_img_anim = null;
	private int d_type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev3);
		ExitApplication.getInstanse().addActivity(this);
		initView();
	}

	private void initView() {
		// A missing "d_type" extra yields 0, which lands in the final else branch.
		d_type = getIntent().getIntExtra("d_type", 0);
		dev3_return = (TextView) findViewById(R.id.dev3_return);
		dev3_next = (TextView) findViewById(R.id.dev3_next);
		dev3_text = (TextView) findViewById(R.id.dev3_text);
		dev3_img = (ImageView) findViewById(R.id.dev3_img);
		dev3_img_anim = (ImageView) findViewById(R.id.dev3_img_anim);
		BindListener();
		if (d_type == 1) {
			dev3_img.setImageResource(R.drawable.icon_interface_);
			dev3_img_anim.setImageResource(R.drawable.icon_interface__);
			dev3_text.setText(R.string.dev3_text2);

		} else if (d_type == 4) {
			dev3_img.setImageResource(R.drawable.icon_interface_m4);
			dev3_img_anim.setImageResource(R.drawable.icon_interface__m4);
			dev3_text.setText(R.string.dev3_text4);
		} else if (d_type == 3) {
			dev3_img.setImageResource(R.drawable.icon_interface_m3);
			dev3_img_anim.setImageResource(R.drawable.icon_interface__);
			dev3_text.setText(R.string.dev3_text3);
		} else {
			// Any d_type other than 1, 3 or 4 shows the start_play_img frame animation instead of
			// fixed images; the cast needs that drawable to be an AnimationDrawable.
			AnimationDrawable animation = (AnimationDrawable) getResources()
					.getDrawable(R.drawable.start_play_img);
			dev3_img_anim.setImageDrawable(animation);
			animation.start();
		}
	}

	private void BindListener() {
		dev3_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				animationback();
				// With 4 children showing index 3, this shows index 2 using the right-slide
				// animations set just before.
				Dev0Activity.D_viewFlipper
						.setDisplayedChild(Dev0Activity.D_viewFlipper
								.getChildCount() - 2);
				clearanim();

				// Runs only after the previous page is shown, so the dropped last child is no
				// longer displayed; the example ends with 3 children.
				Dev0Activity.D_viewFlipper.removeViewAt(Dev0Activity.D_viewFlipper
						.getChildCount() - 1);
			}
		});
		dev3_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Dev3Activity.this,
						Dev5Activity.class);
				intent.putExtra("d_type", d_type);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				View view = Dev0Activity.D_activityManager.startActivity("3",
						intent).getDecorView();
				Dev0Activity.D_viewFlipper.addView(view,
						Dev0Activity.D_viewFlipper.getChildCount());
				animationgoin();
				Dev0Activity.D_viewFlipper
						.setDisplayedChild(Dev0Activity.D_viewFlipper
								.getChildCount() - 1);
				clearanim();
			}
		});
	}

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

	/**
	 * Returns false without calling super, so default key handling, including back, never runs
	 * here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

}
