/*
 * Shows one step page inside Dev0Activity's ViewFlipper, starting a frame animation and title
 * picked by the d_type number it was started with. Its return button slides the flipper back to
 * the previous page and then removes this page. Its next button launches Dev5Activity under id "4"
 * through Dev0Activity's shared activity manager, passing d_type on, appends that activity's
 * window view and slides to it. Animations are set on the shared static flipper just before each
 * switch and cleared right after.
 */
package com.bralalix.wifimusic.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralalix.wifimusic.util.ExitApplication;

public class Dev4Activity extends BaseActivity {

	private TextView dev4_return = null;
	private TextView dev4_next = null;
	private TextView dev4_title = null;
	private ImageView dev4_gif = null;
	private Bitmap bitmap = null;
	Context context;
	private int d_type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev4);
		context = this;
		ExitApplication.getInstanse().addActivity(this);
		initView();
	}

	private void initView() {
		// A missing "d_type" extra yields 0, which falls to the last branch.
		d_type = getIntent().getIntExtra("d_type", 0);
		dev4_return = (TextView) findViewById(R.id.dev4_return);
		dev4_next = (TextView) findViewById(R.id.dev4_next);
		dev4_gif = (ImageView) findViewById(R.id.dev4_gif);
		dev4_title = (TextView) findViewById(R.id.dev4_title);
		// Each branch casts its drawable to AnimationDrawable and starts it; d_type 2, 4 and 3 get
		// their own animation and title, and any other value, 0 included, uses the
		// icon_lan_gif_qd_yx animation with dev4_titles.
		if (d_type == 2) {
			AnimationDrawable animation = (AnimationDrawable) getResources()
					.getDrawable(R.drawable.icon_lan_gif_qd_hz);
			dev4_gif.setImageDrawable(animation);
			animation.start();
			dev4_title.setText(R.string.dev4_title);
		} else if (d_type == 4) {
			AnimationDrawable animation = (AnimationDrawable) getResources()
					.getDrawable(R.drawable.icon_lan_gif_qd_m4);
			dev4_gif.setImageDrawable(animation);
			animation.start();
			dev4_title.setText(R.string.dev4_title_m4);
		} else if (d_type == 3) {
			AnimationDrawable animation = (AnimationDrawable) getResources()
					.getDrawable(R.drawable.icon_lan_gif_qd_m3);
			dev4_gif.setImageDrawable(animation);
			animation.start();
			dev4_title.setText(R.string.dev4_title_m3);
		} else {
			AnimationDrawable animation = (AnimationDrawable) getResources()
					.getDrawable(R.drawable.icon_lan_gif_qd_yx);
			dev4_gif.setImageDrawable(animation);
			animation.start();
			dev4_title.setText(R.string.dev4_titles);
		}
		// Bound after the views are found, since both listeners dereference the button fields.
		BindListener();
	}

	private void BindListener() {
		dev4_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				animationback();
				// With 5 children showing index 4, this slides to index 3.
				Dev0Activity.D_viewFlipper
						.setDisplayedChild(Dev0Activity.D_viewFlipper
								.getChildCount() - 2);
				clearanim();

				// Removed after the switch, so the child dropped is no longer the one displayed;
				// the example leaves 4 children.
				Dev0Activity.D_viewFlipper.removeViewAt(Dev0Activity.D_viewFlipper
						.getChildCount() - 1);
			}
		});
		dev4_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Dev4Activity.this,
						Dev5Activity.class);
				intent.putExtra("d_type", d_type);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				View view = Dev0Activity.D_activityManager.startActivity("4",
						intent).getDecorView();
				// Appending at index getChildCount() puts the new page last, which is the index
				// the next call displays.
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
	 * Returns false without calling super, so no key, back included, gets default handling here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
