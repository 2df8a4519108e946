/*
 * Shows the songs of one album, named by the launching intent's "album" extra, with artwork from
 * its "url" extra. The user can start playback, cycle the stored play mode, or switch into a
 * checkbox mode to delete checked songs or pass them on. initView loads the rows from SQLiteMusic
 * into the static list, which the adapter, the click handlers and the delete task all read. It
 * runs on every onResume and again after a delete, rebuilding the adapter and resetting the bars
 * to normal mode. Picking a song hands list and position to MusicPlayActivity's static fields,
 * then closes this screen and MusicFlipperActivity.activity.
 */
package com.bralalix.wifimusic.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bralalix.wifimusic.adapter.MusicAlbumsAdapter;
import com.bralalix.wifimusic.dao.impl.SQLiteMusic;
import com.bralalix.wifimusic.dialog.MusicAddFavActivity;
import com.bralalix.wifimusic.entity.Music;
import com.bralalix.wifimusic.util.MusicList;
import com.bralalix.wifimusic.util.SPUtils;
import com.bralalix.wifimusic.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class MusicAlbumsActivity extends BaseActivity {

	
	private Button music_albums_guanli;
	private ImageButton music_albums_suiji;
	private LinearLayout music_albums_linea1;
	private Button music_albums_quxiao;
	private LinearLayout music_albums_linea2;
	private LinearLayout music_albums_quanxuan;
	private LinearLayout music_albums_linea;
	private FrameLayout music_albums_linea_delete;
	private FrameLayout music_albums_linea_addto;
	private ImageView music_albums_title_img;
	private ListView music_albums_list;
	/**
	 * Static and handed to MusicPlayActivity.mList on a pick; initView later assigns a new list
	 * here, so the player keeps the instance it was given.
	 */
	public static List<Music> list = new ArrayList<Music>();
	MusicAlbumsAdapter adapter = null;
	private TextView music_albums_title;
	private TextView music_albums_count;
	SQLiteMusic albums_type;
	private String album = "";
	private String url = "";
	ProgressDialog dialogs = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_albums);
		// Built once here and reused by every initView call and by the delete task.
		albums_type = new SQLiteMusic(this);
	}
	
	@Override
	protected void onResume() {
		// Rebuilding on each resume picks up database changes made while another screen was in
		// front.
		initView();
		super.onResume();
	}

	private void initView() {
		album = getIntent().getStringExtra("album");
		url = getIntent().getStringExtra("url");
		Toolbar toolbar = findViewById(R.id.toolbar_music_albums);
		setStatusBarColor(toolbar);
		toolbar.setNavigationOnClickListener(v -> {
			finish();
		});
		music_albums_title = findViewById(R.id.music_albums_title);
		music_albums_title.setText(album);
		music_albums_title_img = findViewById(R.id.music_albums_title_img);
		music_albums_count = findViewById(R.id.music_albums_count);
		
		music_albums_linea1 = findViewById(R.id.music_albums_linea1);
		music_albums_linea1.setVisibility(View.VISIBLE);
		music_albums_linea2 = findViewById(R.id.music_albums_linea2);
		music_albums_linea2.setVisibility(View.GONE);
		
		music_albums_guanli = findViewById(R.id.music_albums_guanli);
		music_albums_suiji = findViewById(R.id.music_albums_suiji);
		
		// Stored "play_type": 2 and 3 get their own icons, and any other value, including the
		// default 1, shows the third.
		int flag = SPUtils.getInt("play_type",1);
		if (flag == 2) {
			music_albums_suiji.setImageResource(R.drawable.icon_music_play_danxun);
		}else if (flag == 3) {
			music_albums_suiji.setImageResource(R.drawable.icon_music_play_suiji);
		}else {
			music_albums_suiji.setImageResource(R.drawable.icon_music_play_allxun);
		}
			
		music_albums_quanxuan = findViewById(R.id.music_albums_quanxuan);
		music_albums_quxiao = findViewById(R.id.music_albums_quxiao);
		music_albums_linea = findViewById(R.id.music_albums_linea);
		music_albums_linea.setVisibility(View.GONE);
		music_albums_linea_delete = findViewById(R.id.music_albums_linea_delete);
		music_albums_linea_addto = findViewById(R.id.music_albums_linea_addto);
		
		music_albums_list = findViewById(R.id.music_albums_list);
		list = albums_type.queryMusicsAlbum(album);
		adapter = new MusicAlbumsAdapter(this, list);
		music_albums_list.setAdapter(adapter);
		music_albums_list.setDividerHeight(0);
		BindListener();

		// For example, 12 rows give "12" followed by the string resource text.
		music_albums_count.setText(""+list.size()+getText(R.string.music_flipper_songsss));
		
		// Falls back to a bundled default image when no bitmap comes back for the url.
		Bitmap bitmap = MusicList.getAlbumBitmap(this, url, 2);
		if (bitmap != null) {
			music_albums_title_img.setImageBitmap(bitmap);
		}else {
			music_albums_title_img.setImageResource(R.drawable.icon_music_singer_default);
		}
	}

	private void BindListener() {
		music_albums_list.setOnItemClickListener((parent, view, position, id) -> {
			// A different list that was playing is emptied before the player takes this one; the
			// same instance is left intact.
			if (MusicPlayActivity.mList != list) MusicPlayActivity.mList.clear();
			MusicPlayActivity.mList = list;
			MusicPlayActivity.play_id = position;
			finish();
			MusicFlipperActivity.activity.finish();
		});
		music_albums_list.setOnItemLongClickListener((parent, view, position, id) -> {
			// The long press only registers a context menu with one item, id 0; returning false
			// lets the press go on to open that menu, which onContextItemSelected handles.
			music_albums_list.setOnCreateContextMenuListener((menu, v, menuInfo) -> menu.add(0, 0, 0, "" + getText(R.string.music_flipper_play)));
			return false;
		});
		// Enters selection mode: swaps the two bars, shows the action bar and tells the adapter to
		// draw checkboxes.
		music_albums_guanli.setOnClickListener(v -> {
			music_albums_linea1.setVisibility(View.GONE);
			music_albums_linea2.setVisibility(View.VISIBLE);
			music_albums_linea.setVisibility(View.VISIBLE);
			adapter.setBox(true);
			adapter.notifyDataSetChanged();
		});
		// Cycles the mode 1 → 2 → 3 → 1, and any unexpected stored value moves to 1.
		music_albums_suiji.setOnClickListener(v -> {
			int flag = SPUtils.getInt("play_type",1);
			if (flag == 1) {
				music_albums_suiji.setImageResource(R.drawable.icon_music_play_danxun);
				SPUtils.putInt("play_type",2);
			}else if (flag == 2) {
				music_albums_suiji.setImageResource(R.drawable.icon_music_play_suiji);
				SPUtils.putInt("play_type",3);
			}else {
				music_albums_suiji.setImageResource(R.drawable.icon_music_play_allxun);
				SPUtils.putInt("play_type",1);
			}
		});
		music_albums_quanxuan.setOnClickListener(v -> {
			// The adapter's isselector flag picks the direction; each Music is also marked,
			// because delete and add-to read those marks, not the adapter.
			if (adapter.isselector) {
				adapter.setSelectorAll(false);
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setChecked(false);
				}
				adapter.notifyDataSetChanged();
			} else {
				adapter.setSelectorAll(true);
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setChecked(true);
				}
				adapter.notifyDataSetChanged();
			}
		});
		// Leaves selection mode, but the checked marks stay on the Music objects until initView
		// reloads the list.
		music_albums_quxiao.setOnClickListener(v -> {
			music_albums_linea1.setVisibility(View.VISIBLE);
			music_albums_linea2.setVisibility(View.GONE);
			music_albums_linea.setVisibility(View.GONE);
			adapter.setBox(false);
			adapter.notifyDataSetChanged();
		});
		music_albums_linea_delete.setOnClickListener(v -> new delete().execute());
		// Opens the dialog only when at least one song is checked, yet passes the whole list,
		// checked and unchecked, as an array with add_type 1.
		music_albums_linea_addto.setOnClickListener(v -> {
			boolean flag = false;
			for (Music mu : list) {
				if (mu.isChecked()) {
					flag = true;
				}
			}
			if (flag) {
				Intent intent = new Intent(MusicAlbumsActivity.this, MusicAddFavActivity.class);
				intent.putExtra("add_type",1);
				intent.putExtra("list", list.toArray());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Deletes the checked songs off the main thread; isCheck records whether any song was checked.
	 */
	class delete extends AsyncTask<Object, Object, Object>{
		boolean isCheck = false;
		@Override
		protected Object doInBackground(Object... params) {
			for (Music mu : list) {
				if (mu.isChecked()) {
					isCheck = true;
					// Each checked song is removed by its url.
					albums_type.deleteMusicAllUrl(mu.getUrl());
				}
			}
			return null;
		}
		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute.
			dialogs = ProgressDialog.show(MusicAlbumsActivity.this, null, ""+getText(R.string.music_all_delete_loadding), true,true);
			dialogs.setCancelable(false);
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Object result) {
			// A screen destroyed meanwhile (rotated) has taken its dialog window with it.
			if (!isDestroyed())
				dialogs.dismiss();
			// The toast appears only if something was checked; initView then reloads from the
			// database, dropping deleted rows and leaving selection mode.
			if (isCheck) {
				UIHelper.showCenterToast(MusicAlbumsActivity.this, ""+getText(R.string.music_all_delete_success));
			}
			initView();
			super.onPostExecute(result);
		}
		
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item id 0 comes from the menu built in the long-click handler, and info.position is the
		// pressed row, used the same way as a plain tap.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    switch(item.getItemId()) {
		    case 0:
				if (MusicPlayActivity.mList != list) MusicPlayActivity.mList.clear();
				MusicPlayActivity.mList = list;
				MusicPlayActivity.play_id = info.position;
				finish();
				MusicFlipperActivity.activity.finish();
		        break;
	    }
	    return super.onContextItemSelected(item);
	}

}
