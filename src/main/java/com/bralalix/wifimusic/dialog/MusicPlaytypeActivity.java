/*
 * Shows three play orders, with a check mark on the one saved under play_type in SPUtils (1 when
 * unset). Tapping a row saves its number, updates the marks and closes. The exit text or a touch
 * outside the rows closes without saving.
 */
package com.bralalix.wifimusic.dialog;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralalix.wifimusic.util.SPUtils;
import com.bralalix.wifimusic.views.BaseActivity;
import com.bralalix.wifimusic.views.R;

public class MusicPlaytypeActivity extends BaseActivity implements View.OnClickListener
{
	private RelativeLayout music_shunxu, music_dangqu, music_suiji;
	private ImageView music_dangqu_img, music_shunxu_img, music_suiji_img;
	private TextView music_play_type_exit;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_play_type);
		initView();
	}

	private void initView()
	{
		music_shunxu = (RelativeLayout) findViewById(R.id.music_shunxu);
		music_dangqu = (RelativeLayout) findViewById(R.id.music_dangqu);
		music_suiji = (RelativeLayout) findViewById(R.id.music_suiji);
		music_play_type_exit = (TextView) findViewById(R.id.music_play_type_exit);
		music_shunxu.setOnClickListener(this);
		music_dangqu.setOnClickListener(this);
		music_suiji.setOnClickListener(this);
		music_play_type_exit.setOnClickListener(this);
		music_shunxu_img = (ImageView) findViewById(R.id.music_shunxu_img);
		music_dangqu_img = (ImageView) findViewById(R.id.music_dangqu_img);
		music_suiji_img = (ImageView) findViewById(R.id.music_suiji_img);
		// 1 = in order, 2 = repeat one, 3 = shuffle
		int type = SPUtils.getInt("play_type", 1);
		// Only the saved mode's image is made visible. Any other stored value, such as 0, leaves
		// all three images at their layout visibility.
		switch (type)
		{
		case 1:
			music_shunxu_img.setVisibility(View.VISIBLE);
			break;
		case 2:
			music_dangqu_img.setVisibility(View.VISIBLE);
			break;
		case 3:
			music_suiji_img.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		finish();
		return true;
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
		// Each case sets the key and all three images together so exactly one mark shows, even
		// though the screen closes right after.
		case R.id.music_shunxu:
			SPUtils.putInt("play_type", 1);
			music_shunxu_img.setVisibility(View.VISIBLE);
			music_dangqu_img.setVisibility(View.GONE);
			music_suiji_img.setVisibility(View.GONE);
			break;
		case R.id.music_dangqu:
			SPUtils.putInt("play_type", 2);
			music_shunxu_img.setVisibility(View.GONE);
			music_dangqu_img.setVisibility(View.VISIBLE);
			music_suiji_img.setVisibility(View.GONE);
			break;
		case R.id.music_suiji:
			SPUtils.putInt("play_type", 3);
			music_shunxu_img.setVisibility(View.GONE);
			music_dangqu_img.setVisibility(View.GONE);
			music_suiji_img.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		// Runs for every click, including the exit text and any id not listed above.
		finish();
	}
}
