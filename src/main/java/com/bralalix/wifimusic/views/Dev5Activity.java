/*
 * Shows a selection page that lives inside the shared D_viewFlipper of Dev0Activity. On it the
 * user picks one of up to seven options, each an image with a label inside a row. onCreate reads
 * the integer extra d_type, uses the dev5_m4 layout for 4 and dev5 for anything else, and then
 * calls initView. initView looks up the views, adapts images, labels, title and visible rows to
 * d_type, and wires the listeners. Tapping an image stores its number in l_type and highlights its
 * row, and the next button pushes Dev7Activity or Dev6Activity as a new flipper page with l_type
 * as an extra.
 */
package com.bralalix.wifimusic.views;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralalix.wifimusic.util.ExitApplication;
import com.bralalix.wifimusic.util.UIHelper;

/**
 * 七彩灯
 *
 */
public class Dev5Activity extends BaseActivity {

	private TextView dev5_return, dev5_next, dev5_title, dev5_text1, dev5_text2,
			dev5_text3, dev5_text4, dev5_text5,dev5_text7,dev5_text8;
	private LinearLayout dev5_linea1, dev5_linea2, dev5_linea3, dev5_linea4,
			dev5_linea5,dev5_linea7,dev5_linea8;
	private ImageView dev5_img1, dev5_img2, dev5_img3, dev5_img4, dev5_img5,dev5_img7,dev5_img8;
	/**
	 * Read once in onCreate. A missing extra gives 0, which falls through to the final else branch
	 * of initView.
	 */
	private int d_type;
	/**
	 * Stays 0 until an image is tapped. The image handlers set it to 1, 2, 3, 4, 5, 7 or 8, and
	 * the next handler branches on it. No handler sets 6.
	 */
	public int l_type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Chosen here, before setContentView, because the layout choice and every later branch in
		// initView depend on it.
		d_type = getIntent().getIntExtra("d_type", 0);
		if (d_type == 4) {
			setContentView(R.layout.dev5_m4);
		} else {
			setContentView(R.layout.dev5);
		}
		ExitApplication.getInstanse().addActivity(this);
		
		// Must run after setContentView, because findViewById only searches the layout that was
		// just installed.
		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super. The Activity's default key handling, including
		// back, therefore never runs here, and every key is reported as unhandled.
		return false;
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		dev5_return = (TextView) findViewById(R.id.dev5_return);
		dev5_next = (TextView) findViewById(R.id.dev5_next);
		dev5_title = (TextView) findViewById(R.id.dev5_title);
		// img------------------------
		dev5_img1 = (ImageView) findViewById(R.id.dev5_img1);
		dev5_img2 = (ImageView) findViewById(R.id.dev5_img2);
		dev5_img3 = (ImageView) findViewById(R.id.dev5_img3);
		dev5_img4 = (ImageView) findViewById(R.id.dev5_img4);
		dev5_img5 = (ImageView) findViewById(R.id.dev5_img5);
		dev5_img7 = (ImageView) findViewById(R.id.dev5_img7);
		dev5_img8 = (ImageView) findViewById(R.id.dev5_img8);
		// text------------------------
		dev5_text1 = (TextView) findViewById(R.id.dev5_text1);
		dev5_text2 = (TextView) findViewById(R.id.dev5_text2);
		dev5_text3 = (TextView) findViewById(R.id.dev5_text3);
		dev5_text4 = (TextView) findViewById(R.id.dev5_text4);
		dev5_text5 = (TextView) findViewById(R.id.dev5_text5);
		dev5_text7 = (TextView) findViewById(R.id.dev5_text7);
		dev5_text8 = (TextView) findViewById(R.id.dev5_text8);
		// LinearLayout---------------------
		dev5_linea1 = (LinearLayout) findViewById(R.id.dev5_linea1);
		dev5_linea2 = (LinearLayout) findViewById(R.id.dev5_linea2);
		dev5_linea3 = (LinearLayout) findViewById(R.id.dev5_linea3);
		dev5_linea4 = (LinearLayout) findViewById(R.id.dev5_linea4);
		dev5_linea5 = (LinearLayout) findViewById(R.id.dev5_linea5);
		dev5_linea7 = (LinearLayout) findViewById(R.id.dev5_linea7);
		dev5_linea8 = (LinearLayout) findViewById(R.id.dev5_linea8);

		// Each branch fits the shared rows to d_type: 2 hides rows 5, 7 and 8, 3 hides row 5, 4
		// keeps every row, and any other value, including the default 0, hides rows 7 and 8.
		// Hidden rows keep their click listeners, but a GONE view receives no taps, so their
		// l_type values cannot be chosen.
		if (d_type == 2) {
			dev5_linea5.setVisibility(View.GONE);
			dev5_linea7.setVisibility(View.GONE);
			dev5_linea8.setVisibility(View.GONE);
			dev5_img2.setImageResource(R.drawable.icon_fen_hz);
			dev5_img3.setImageResource(R.drawable.icon_lan_hz);
			// The cast only succeeds if the drawable resource is an animation list. start() is
			// what makes the frames cycle; without it only the first frame is drawn. The same
			// pattern is repeated in every branch.
			AnimationDrawable blydrawable = (AnimationDrawable) getResources()
					.getDrawable(R.drawable.icon_lan_gif_hz);
			dev5_img1.setImageDrawable(blydrawable);
			blydrawable.start();
			AnimationDrawable hlydrawable = (AnimationDrawable) getResources()
					.getDrawable(R.drawable.icon_hon_gif_hz);
			dev5_img4.setImageDrawable(hlydrawable);
			hlydrawable.start();
			dev5_title.setText(R.string.dev5_title);
		} else if (d_type == 4) {
			// The dev5_m4 layout was installed in onCreate for this value. img1 gets a background
			// resource instead of an image source, and img4 and img7 receive the animated
			// drawables.
			dev5_text1.setText(R.string.dev5_text3);
			dev5_img2.setImageResource(R.drawable.icon_m4_fenhong);
			dev5_img3.setImageResource(R.drawable.icon_m4_lan);
			dev5_img5.setImageResource(R.drawable.icon_m4_lv);
			dev5_img8.setImageResource(R.drawable.icon_m4_bai);
			dev5_img1.setBackgroundResource(R.drawable.icon_m4_lan);
			AnimationDrawable hlydrawable = (AnimationDrawable) getResources()
					.getDrawable(R.drawable.icon_hon_gif_m4);
			dev5_img4.setImageDrawable(hlydrawable);
			hlydrawable.start();
			AnimationDrawable hlydrawable1 = (AnimationDrawable) getResources()
					.getDrawable(R.drawable.icon_bai_gif_m4);
			dev5_img7.setImageDrawable(hlydrawable1);
			hlydrawable1.start();
			dev5_title.setText(R.string.dev5_title4);
		} else if (d_type == 3) {
			// Only row 5 is hidden here, so img7 and img8 stay selectable alongside rows 1 to 4.
			dev5_linea5.setVisibility(View.GONE);
			dev5_text1.setText(R.string.dev5_text3);
			dev5_text2.setText(R.string.dev5_text9);
			dev5_text3.setText(R.string.dev5_text5);
			dev5_img1.setImageResource(R.drawable.icon_lan_yx);
			dev5_img2.setImageResource(R.drawable.icon_hon_yx);
			dev5_img3.setImageResource(R.drawable.icon_lv_yx);
			dev5_img8.setImageResource(R.drawable.icon_bai_m3);
			AnimationDrawable hlydrawable1 = (AnimationDrawable) getResources()
					.getDrawable(R.drawable.icon_bai_gif_m3);
			dev5_img7.setImageDrawable(hlydrawable1);
			hlydrawable1.start();
			AnimationDrawable hlydrawable = (AnimationDrawable) getResources()
					.getDrawable(R.drawable.icon_hon_gif_yx);
			dev5_img4.setImageDrawable(hlydrawable);
			hlydrawable.start();
			dev5_title.setText(R.string.dev5_title3);
		} else {
			// This is the default case. Rows 7 and 8 are hidden, leaving images 1 to 5 selectable.
			dev5_linea7.setVisibility(View.GONE);
			dev5_linea8.setVisibility(View.GONE);
			dev5_text2.setText(R.string.dev5_text9);
			dev5_img2.setImageResource(R.drawable.icon_hon_yx);
			dev5_img3.setImageResource(R.drawable.icon_lan_yx);
			AnimationDrawable blydrawable = (AnimationDrawable) getResources()
					.getDrawable(R.drawable.icon_lan_gif_yx);
			dev5_img1.setImageDrawable(blydrawable);
			blydrawable.start();
			AnimationDrawable hlydrawable = (AnimationDrawable) getResources()
					.getDrawable(R.drawable.icon_hon_gif_yx);
			dev5_img4.setImageDrawable(hlydrawable);
			hlydrawable.start();
			dev5_title.setText(R.string.dev5_title2);
		}

		// 事件绑定--------------------
		BindListener();

	}

	/**
	 * 事件绑定
	 */
	private void BindListener() {
		/**
		 * 返回
		 */
		dev5_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back navigation assumes this page is the last flipper child and the previous
				// page sits just before it. With 3 children, for example, child 1 is shown with
				// the right-hand animations.
				animationback();
				Dev0Activity.D_viewFlipper.setDisplayedChild(Dev0Activity.D_viewFlipper.getChildCount() - 2);
				// The animations are cleared right after the switch so that later flipper changes
				// made elsewhere do not inherit them, since D_viewFlipper is a static field shared
				// by every page.
				clearanim();
				// The last child is removed only after the previous page is displayed, so this
				// page is dropped from the flipper rather than left behind as the current view.
				Dev0Activity.D_viewFlipper.removeViewAt(Dev0Activity.D_viewFlipper.getChildCount() - 1);
			}
		});

		/**
		 * 下一步
		 */
		dev5_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing selected, a centered toast shows the dev5_text_title string and
				// navigation is skipped.
				if (l_type == 0) {
					UIHelper.showCenterToast(Dev5Activity.this, ""
							+ getText(R.string.dev5_text_title));
				} else {
					// Values 1, 7 and 8 open Dev7Activity, and 2, 3, 4 and 5 open Dev6Activity.
					// For example, tapping img4 sets l_type to 4 and leads to Dev6Activity, while
					// tapping img7 sets 7 and leads to Dev7Activity. Both targets receive the
					// value as the l_type extra.
					if (l_type == 1 || l_type == 7 || l_type == 8) {
						Intent intent = new Intent(Dev5Activity.this,
								Dev7Activity.class);
						intent.putExtra("l_type", l_type);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// The target is started through D_activityManager under the id "5", and
						// the decor view of the returned window is added. Passing getChildCount()
						// as the index appends it after every existing page.
						Dev0Activity.D_viewFlipper.addView(Dev0Activity.D_activityManager.startActivity(
								"5", intent).getDecorView(), Dev0Activity.D_viewFlipper
								.getChildCount());
						animationgoin();
						// After the append, the new page is the last child, at getChildCount() -
						// 1. The left-hand animations set just before apply to this switch.
						Dev0Activity.D_viewFlipper.setDisplayedChild(Dev0Activity.D_viewFlipper
								.getChildCount() - 1);
						clearanim();
					} else {
						Intent intent = new Intent(Dev5Activity.this,
								Dev6Activity.class);
						intent.putExtra("l_type", l_type);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// Same push sequence as the Dev7Activity branch, using the same id "5", so
						// only the target class differs.
						Dev0Activity.D_viewFlipper.addView(Dev0Activity.D_activityManager.startActivity(
								"5", intent).getDecorView(), Dev0Activity.D_viewFlipper
								.getChildCount());
						animationgoin();
						Dev0Activity.D_viewFlipper.setDisplayedChild(Dev0Activity.D_viewFlipper
								.getChildCount() - 1);
						clearanim();
					}
				}
			}
		});

		/**
		 * img1
		 */
		dev5_img1.setOnClickListener(new View.OnClickListener() {
			// Each image handler follows one pattern. It records its number in l_type, turns its
			// own label white and gives its row the icon_led_bg background, and resets every other
			// label to black and every other row to a white background. As a result, only the last
			// tapped row looks selected.
			@Override
			public void onClick(View v) {
				l_type = 1;
				dev5_text1.setTextColor(Color.WHITE);
				dev5_text2.setTextColor(Color.BLACK);
				dev5_text3.setTextColor(Color.BLACK);
				dev5_text4.setTextColor(Color.BLACK);
				dev5_text5.setTextColor(Color.BLACK);
				dev5_text7.setTextColor(Color.BLACK);
				dev5_text8.setTextColor(Color.BLACK);
				dev5_linea1.setBackgroundResource(R.drawable.icon_led_bg);
				dev5_linea2.setBackgroundColor(Color.WHITE);
				dev5_linea3.setBackgroundColor(Color.WHITE);
				dev5_linea4.setBackgroundColor(Color.WHITE);
				// Rows that initView hid are still recoloured here. This has no visible effect
				// while they are GONE.
				dev5_linea5.setBackgroundColor(Color.WHITE);
				dev5_linea7.setBackgroundColor(Color.WHITE);
				dev5_linea8.setBackgroundColor(Color.WHITE);
			}
		});
		/**
		 * img2
		 */
		dev5_img2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				l_type = 2;
				dev5_text1.setTextColor(Color.BLACK);
				dev5_text2.setTextColor(Color.WHITE);
				dev5_text3.setTextColor(Color.BLACK);
				dev5_text4.setTextColor(Color.BLACK);
				dev5_text5.setTextColor(Color.BLACK);
				dev5_text7.setTextColor(Color.BLACK);
				dev5_text8.setTextColor(Color.BLACK);
				dev5_linea1.setBackgroundColor(Color.WHITE);
				dev5_linea2.setBackgroundResource(R.drawable.icon_led_bg);
				dev5_linea3.setBackgroundColor(Color.WHITE);
				dev5_linea4.setBackgroundColor(Color.WHITE);
				dev5_linea5.setBackgroundColor(Color.WHITE);
				dev5_linea7.setBackgroundColor(Color.WHITE);
				dev5_linea8.setBackgroundColor(Color.WHITE);
			}
		});
		/**
		 * img3
		 */
		dev5_img3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				l_type = 3;
				dev5_text1.setTextColor(Color.BLACK);
				dev5_text2.setTextColor(Color.BLACK);
				dev5_text3.setTextColor(Color.WHITE);
				dev5_text4.setTextColor(Color.BLACK);
				dev5_text5.setTextColor(Color.BLACK);
				dev5_text7.setTextColor(Color.BLACK);
				dev5_text8.setTextColor(Color.BLACK);
				dev5_linea1.setBackgroundColor(Color.WHITE);
				dev5_linea2.setBackgroundColor(Color.WHITE);
				dev5_linea3.setBackgroundResource(R.drawable.icon_led_bg);
				dev5_linea4.setBackgroundColor(Color.WHITE);
				dev5_linea5.setBackgroundColor(Color.WHITE);
				dev5_linea7.setBackgroundColor(Color.WHITE);
				dev5_linea8.setBackgroundColor(Color.WHITE);
			}
		});
		/**
		 * img4
		 */
		dev5_img4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				l_type = 4;
				dev5_text1.setTextColor(Color.BLACK);
				dev5_text2.setTextColor(Color.BLACK);
				dev5_text3.setTextColor(Color.BLACK);
				dev5_text4.setTextColor(Color.WHITE);
				dev5_text5.setTextColor(Color.BLACK);
				dev5_text7.setTextColor(Color.BLACK);
				dev5_text8.setTextColor(Color.BLACK);
				dev5_linea1.setBackgroundColor(Color.WHITE);
				dev5_linea2.setBackgroundColor(Color.WHITE);
				dev5_linea3.setBackgroundColor(Color.WHITE);
				dev5_linea4.setBackgroundResource(R.drawable.icon_led_bg);
				dev5_linea5.setBackgroundColor(Color.WHITE);
				dev5_linea7.setBackgroundColor(Color.WHITE);
				dev5_linea8.setBackgroundColor(Color.WHITE);
			}
		});
		/**
		 * img5
		 */
		dev5_img5.setOnClickListener(new View.OnClickListener() {
			// Reachable only when row 5 is visible, which is when d_type is 4, or any value other
			// than 2 and 3.
			@Override
			public void onClick(View v) {
				l_type = 5;
				dev5_text1.setTextColor(Color.BLACK);
				dev5_text2.setTextColor(Color.BLACK);
				dev5_text3.setTextColor(Color.BLACK);
				dev5_text4.setTextColor(Color.BLACK);
				dev5_text5.setTextColor(Color.WHITE);
				dev5_text7.setTextColor(Color.BLACK);
				dev5_text8.setTextColor(Color.BLACK);
				dev5_linea1.setBackgroundColor(Color.WHITE);
				dev5_linea2.setBackgroundColor(Color.WHITE);
				dev5_linea3.setBackgroundColor(Color.WHITE);
				dev5_linea4.setBackgroundColor(Color.WHITE);
				dev5_linea5.setBackgroundResource(R.drawable.icon_led_bg);
				dev5_linea7.setBackgroundColor(Color.WHITE);
				dev5_linea8.setBackgroundColor(Color.WHITE);
			}
		});
		/**
		 * img7
		 */
		dev5_img7.setOnClickListener(new View.OnClickListener() {
			// l_type 7 and 8 both lead to Dev7Activity in the next handler. Row 7 is visible only
			// when d_type is 3 or 4.
			@Override
			public void onClick(View v) {
				l_type = 7;
				dev5_text1.setTextColor(Color.BLACK);
				dev5_text2.setTextColor(Color.BLACK);
				dev5_text3.setTextColor(Color.BLACK);
				dev5_text4.setTextColor(Color.BLACK);
				dev5_text5.setTextColor(Color.BLACK);
				dev5_text7.setTextColor(Color.WHITE);
				dev5_text8.setTextColor(Color.BLACK);
				dev5_linea1.setBackgroundColor(Color.WHITE);
				dev5_linea2.setBackgroundColor(Color.WHITE);
				dev5_linea3.setBackgroundColor(Color.WHITE);
				dev5_linea4.setBackgroundColor(Color.WHITE);
				dev5_linea5.setBackgroundColor(Color.WHITE);
				dev5_linea7.setBackgroundResource(R.drawable.icon_led_bg);
				dev5_linea8.setBackgroundColor(Color.WHITE);
			}
		});
		/**
		 * img8
		 */
		dev5_img8.setOnClickListener(new View.OnClickListener() {
			// Like img7, this row is shown only for d_type 3 or 4, and its value 8 routes to
			// Dev7Activity.
			@Override
			public void onClick(View v) {
				l_type = 8;
				dev5_text1.setTextColor(Color.BLACK);
				dev5_text2.setTextColor(Color.BLACK);
				dev5_text3.setTextColor(Color.BLACK);
				dev5_text4.setTextColor(Color.BLACK);
				dev5_text5.setTextColor(Color.BLACK);
				dev5_text7.setTextColor(Color.BLACK);
				dev5_text8.setTextColor(Color.WHITE);
				dev5_linea1.setBackgroundColor(Color.WHITE);
				dev5_linea2.setBackgroundColor(Color.WHITE);
				dev5_linea3.setBackgroundColor(Color.WHITE);
				dev5_linea4.setBackgroundColor(Color.WHITE);
				dev5_linea5.setBackgroundColor(Color.WHITE);
				dev5_linea7.setBackgroundColor(Color.WHITE);
				dev5_linea8.setBackgroundResource(R.drawable.icon_led_bg);
			}
		});
	}

	/**
	 * Sets the left-hand in and out animations on the shared flipper, used when a new page is
	 * pushed. It must be called before setDisplayedChild for the animations to apply to that
	 * switch.
	 */
	public void animationgoin() {
		Dev0Activity.D_viewFlipper
				.setInAnimation(Dev5Activity.this, R.anim.d_left_in);
		Dev0Activity.D_viewFlipper.setOutAnimation(Dev5Activity.this,
				R.anim.d_left_out);
	}

	/**
	 * Sets the right-hand in and out animations, used when returning to the previous page. It is
	 * called before the displayed child changes.
	 */
	public void animationback() {
		Dev0Activity.D_viewFlipper
				.setInAnimation(Dev5Activity.this, R.anim.d_right_in);
		Dev0Activity.D_viewFlipper.setOutAnimation(Dev5Activity.this,
				R.anim.d_right_out);
	}

	/**
	 * Sets both flipper animations to null so that the next page switch, wherever it is triggered,
	 * starts with none set.
	 */
	public void clearanim() {
		Dev0Activity.D_viewFlipper.setInAnimation(null);
		Dev0Activity.D_viewFlipper.setOutAnimation(null);
	}
}
