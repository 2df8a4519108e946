/*
 * Shows a reset or wiring guide whose title, text blocks and picture depend on two numbers: the
 * l_type extra from the launching intent and the device type from the AppStatus singleton.
 * onCreate sets the layout and then calls initView. initView hides the three text blocks and the
 * line container, picks a picture by device type, then reveals only the blocks the chosen step
 * fills. It ends by binding the close handler. The three animation methods set or clear the
 * animations on the static flipper held by Dev0Activity.
 */
package com.bralalix.wifimusic.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralalix.wifimusic.util.AppStatus;

/**
 * 设备程序配置重置教程<br>
 * <p>
 * 此界面为解决用户设备配置问题而制作的教程界面<br>
 */
public class Dev6Activity extends BaseActivity {
	private TextView dev6_xx;
	private TextView dev6_title;
	private TextView dev6_text1;
	private TextView dev6_text2;
	private TextView dev6_text3;
	private TextView dev6_text_led;
	private LinearLayout dev6_line;
	private ImageView dev6_img;
	private int l_type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev6);
		initView();
	}

	private void initView() {
		Intent intent=getIntent();
		// l_type is still 0 here, so a missing extra gives 0. That value hits the default case:
		// the title keeps its layout text and every block stays hidden.
		l_type=intent.getIntExtra("l_type", l_type);
		
		dev6_xx=(TextView) findViewById(R.id.dev6_xx);
		dev6_title=(TextView) findViewById(R.id.dev6_title);
		dev6_text1=(TextView) findViewById(R.id.dev6_text1);
		// Blocks start hidden so each case reveals only the ones it fills. Any l_type outside 2 to
		// 5 leaves all three and the line hidden.
		dev6_text1.setVisibility(View.GONE);
		dev6_text2=(TextView) findViewById(R.id.dev6_text2);
		dev6_text2.setVisibility(View.GONE);
		dev6_text3=(TextView) findViewById(R.id.dev6_text3);
		dev6_text3.setVisibility(View.GONE);
		dev6_line=(LinearLayout) findViewById(R.id.dev6_line);
		dev6_line.setVisibility(View.GONE);
		dev6_img=(ImageView) findViewById(R.id.dev6_img);
		dev6_text_led=(TextView) findViewById(R.id.dev6_text_led);
		
		// Device types 2, 3 and 4 get their own picture and strings. Any other value, such as 0 or
		// 1, takes the else branches: the icon_reset_yx picture and the strings ending in "s".
		int devType=AppStatus.getInstance().getDevType();
		if(devType==2){
			dev6_img.setImageResource(R.drawable.icon_reset_hz);
		}else if(devType==4){
			dev6_img.setImageResource(R.drawable.icon_reset_m4);
		}else if(devType==3){
			dev6_img.setImageResource(R.drawable.icon_reset_m3);
		}else{
			dev6_img.setImageResource(R.drawable.icon_reset_yx);
		}
		// Cases 3 and 5 may replace the picture chosen above, so this switch must run after it.
		switch (l_type) {
		case 2:
			if(devType==2){
			dev6_title.setText(R.string.dev6_title3);
			dev6_text1.setText(R.string.dev6_text3_1);
			}else if(devType==4){
				dev6_title.setText(R.string.dev6_title3_m4);
				dev6_text1.setText(R.string.dev6_text3_1_m4);
			}else if(devType==3){
				dev6_title.setText(R.string.dev6_title3_m3);
				dev6_text1.setText(R.string.dev6_text3_1_m3);
			}else{
				dev6_title.setText(R.string.dev6_title3s);
				dev6_text1.setText(R.string.dev6_text3_1s);
			}
			dev6_text1.setVisibility(View.VISIBLE);
			break;
		case 3:
			if(devType==2){
			dev6_title.setText(R.string.dev6_title1);
			dev6_text1.setText(R.string.dev6_text1_1);
			dev6_text2.setText(R.string.dev6_text1_2);
			dev6_text3.setText(R.string.dev6_text1_3);
			}else if(devType==4){
				dev6_title.setText(R.string.dev6_title1_m4);
				dev6_text1.setText(R.string.dev6_text1_1_m4);
				dev6_text2.setText(R.string.dev6_text1_2_m4);
				dev6_text3.setText(R.string.dev6_text1_3_m4);
			}else if(devType==3){
				dev6_title.setText(R.string.dev6_title4_m3);
				dev6_text1.setText(R.string.dev6_text4_1_m3);
				// For device type 3, this step shows the same title, text and picture as case 5
				// does for that device.
				dev6_img.setImageResource(R.drawable.icon_lv_aux_m3);
			}else{
				dev6_title.setText(R.string.dev6_title1s);
				dev6_text1.setText(R.string.dev6_text1_1s);
				dev6_text2.setText(R.string.dev6_text1_2s);
				dev6_text3.setText(R.string.dev6_text1_3s);
			}
			dev6_text1.setVisibility(View.VISIBLE);
			// Type 3 fills only the first block here.
			dev6_text2.setVisibility(devType==3 ? View.GONE : View.VISIBLE);
			dev6_text3.setVisibility(devType==3 ? View.GONE : View.VISIBLE);
			dev6_line.setVisibility(View.VISIBLE);
			break;
		case 4:
			if(devType==2){
			dev6_title.setText(R.string.dev6_title2);
			dev6_text1.setText(R.string.dev6_text2_1);
			dev6_text2.setText(R.string.dev6_text2_2);
			}else if(devType==3){
				dev6_title.setText(R.string.dev6_title2_m3);
				dev6_text1.setText(R.string.dev6_text2_1_m3);
				dev6_text2.setText(R.string.dev6_text2_2_m3);
			}else if(devType==4){
				dev6_title.setText(R.string.dev6_title2_m4);
				dev6_text1.setText(R.string.dev6_text2_1_m4);
				dev6_text2.setText(R.string.dev6_text2_2_m4);
			}else{
				dev6_title.setText(R.string.dev6_title2s);
				dev6_text1.setText(R.string.dev6_text2_1s);
				dev6_text2.setText(R.string.dev6_text2_2s);
			}
			dev6_text1.setVisibility(View.VISIBLE);
			dev6_text2.setVisibility(View.VISIBLE);
			dev6_line.setVisibility(View.VISIBLE);
			break;
		case 5:
			// Device type 2 has no branch of its own here. It falls to the else branch with the
			// unsuffixed strings and icon_lv_aux.
			if(devType==4){
				dev6_title.setText(R.string.dev6_title4_m4);
				dev6_text1.setText(R.string.dev6_text4_1_m4);
				dev6_img.setImageResource(R.drawable.icon_lv_aux_m4);
			}else if(devType==3){
				dev6_title.setText(R.string.dev6_title4_m3);
				dev6_text1.setText(R.string.dev6_text4_1_m3);
				dev6_img.setImageResource(R.drawable.icon_lv_aux_m3);
			}else{
				dev6_title.setText(R.string.dev6_title4);
				dev6_text1.setText(R.string.dev6_text4_1);
				dev6_img.setImageResource(R.drawable.icon_lv_aux);
			}
			dev6_text1.setVisibility(View.VISIBLE);
			dev6_line.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// Runs last because the handler needs dev6_xx, which is looked up above.
		BindListener();
	}
	
	private void BindListener() {
		dev6_xx.setOnClickListener(new View.OnClickListener() {
			private Intent intent;
			@Override
			public void onClick(View v) {
				// finish() after startActivity closes this guide, so pressing back in the player
				// does not return to it.
				intent=new Intent(Dev6Activity.this, MusicPlayActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	public void animationgoin(){
		// These calls change Dev0Activity's static flipper, not this screen's views. The left pair
		// is for moving forward; animationback uses the right pair for going back.
		Dev0Activity.D_viewFlipper.setInAnimation(this, R.anim.d_left_in);
		Dev0Activity.D_viewFlipper.setOutAnimation(this, R.anim.d_left_out);
	}
	
	public void animationback(){
		Dev0Activity.D_viewFlipper.setInAnimation(this, R.anim.d_right_in);
		Dev0Activity.D_viewFlipper.setOutAnimation(this, R.anim.d_right_out);
	}
	
	public void clearanim(){
		// Passing null removes both animations, so the next flip switches views without animation.
		Dev0Activity.D_viewFlipper.setInAnimation(null);
		Dev0Activity.D_viewFlipper.setOutAnimation(null);
	}
}
