/*
 * Shows the songs from the music database as a list sorted by the pinyin of each title, with a
 * side letter bar that jumps to the first song for a letter. onCreate opens the database and calls
 * initViews, which wires the views and starts initLoad. initLoad queries and sorts off the UI
 * thread, then builds the adapter and binds the button listeners, so the management, delete,
 * add-to and scan handlers exist only after a load has finished. Picking a song hands the static
 * SourceDateList and the tapped index to MusicPlayActivity's static fields and closes the screen.
 * Scanning (saomiao) and deleting run as background tasks that rebuild the screen by calling
 * initViews again.
 */
package com.bralalix.wifimusic.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bralalix.wifimusic.adapter.SortMusicAllAdapter;
import com.bralalix.wifimusic.dao.impl.SQLiteMusic;
import com.bralalix.wifimusic.dialog.MusicAddFavActivity;
import com.bralalix.wifimusic.entity.Music;
import com.bralalix.wifimusic.sortlistview.SideBar;
import com.bralalix.wifimusic.util.AppStatus;
import com.bralalix.wifimusic.util.CharacterParser;
import com.bralalix.wifimusic.util.MusicList;
import com.bralalix.wifimusic.util.PinyinComparator;
import com.bralalix.wifimusic.util.SPUtils;
import com.bralalix.wifimusic.util.UIHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.audio.mp3.MP3AudioHeader;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;

public class MusicAllActivity extends BaseActivity {
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortMusicAllAdapter adapter;
	// 管理 取消 扫描 按钮
	private Button music_all_guanli, music_all_quxiao, music_all_saomiao;
	private LinearLayout music_all_linea1, music_all_linea2, music_all_quanxuan,
			music_all_linea;// 两个标题栏视图、全选及编辑栏
	private FrameLayout music_all_linea_delete, music_all_linea_addto;// 删除，添加到
	private ImageView music_all_suiji;// 播放模式
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	/**
	 * Sorted list behind the ListView. It is static so MusicPlayActivity can be handed this same
	 * object, and each initLoad run replaces it with a fresh query.
	 */
	public static List<Music> SourceDateList;
	/**
	 * This class only ever sets it to true, after a song is chosen from the list or the context
	 * menu.
	 */
	public static boolean isPlay = false;
	// 加载视图
	private LinearLayout music_all_layout_load;
	private ImageView music_all_image_load;

	SQLiteMusic sMusic;
	/**
	 * Scratch list that getFiles appends to. saomiao replaces it with MusicList's result and
	 * clears it before walking storage, so the second insert gets only files found by the walk.
	 */
	List<Music> ml = new ArrayList<Music>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_all);
		// Must exist before initViews, because initViews starts initLoad, which queries it.
		sMusic = new SQLiteMusic(this);
		initViews();
	}

	/**
	 * 初始化视图控件
	 */
	public void initViews() {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.music_all_sidrbar);
		dialog = (TextView) findViewById(R.id.music_all_dialog);
		sideBar.setTextView(dialog);

		music_all_linea1 = (LinearLayout) findViewById(R.id.music_all_linea1);
		music_all_linea1.setVisibility(View.VISIBLE);
		music_all_linea2 = (LinearLayout) findViewById(R.id.music_all_linea2);
		music_all_linea2.setVisibility(View.GONE);
		music_all_guanli = (Button) findViewById(R.id.music_all_guanli);
		music_all_suiji = (ImageView) findViewById(R.id.music_all_suiji);
		// play_type 1 (also the default when nothing is stored) shows icon_music_play_allxun, 2
		// shows icon_music_play_danxun and 3 shows icon_music_play_suiji. Any other stored value
		// falls back to the icon for 1.
		switch (SPUtils.getInt("play_type", 1)) {
		case 2:
			music_all_suiji
					.setImageResource(R.drawable.icon_music_play_danxun);
			break;
		case 3:
			music_all_suiji.setImageResource(R.drawable.icon_music_play_suiji);
			break;
		case 1:
		default:
			music_all_suiji.setImageResource(R.drawable.icon_music_play_allxun);
			break;

		}

		music_all_quanxuan = (LinearLayout) findViewById(R.id.music_all_quanxuan);
		music_all_quxiao = (Button) findViewById(R.id.music_all_quxiao);
		music_all_saomiao = (Button) findViewById(R.id.music_all_saomiao);
		// 加载视图控件
		music_all_layout_load = (LinearLayout) findViewById(R.id.music_all_layout_load);
		music_all_image_load = (ImageView) findViewById(R.id.music_all_image_load);
		music_all_linea = (LinearLayout) findViewById(R.id.music_all_linea);
		music_all_linea.setVisibility(View.GONE);
		music_all_linea_delete = (FrameLayout) findViewById(R.id.music_all_linea_delete);
		music_all_linea_addto = (FrameLayout) findViewById(R.id.music_all_linea_addto);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				if (adapter == null) {
					return; // the list is still loading
				}
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		sortListView = (ListView) findViewById(R.id.music_all_country_lvcountry);
		sortListView.setDividerHeight(0);
		sortListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {

						// Clears the player's old list only when it is a different object.
						// Clearing it when it is SourceDateList itself would empty the very list
						// being handed over.
						if (MusicPlayActivity.mList != SourceDateList) MusicPlayActivity.mList.clear();
						// Hands over the same list object. play_id is an index in the
						// pinyin-sorted order, which matches the tapped row because the adapter
						// wraps this same list.
						MusicPlayActivity.mList = SourceDateList;
						MusicPlayActivity.play_id = position;
						AppStatus.getInstance().setSongType(0);
						MusicAllActivity.this.finish();
						// finish() only schedules the close, so this line still runs.
						isPlay = true;
					}
				});

		sortListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						// The listener is installed on each long press. Returning false lets the
						// ListView go on and open the context menu, which offers a single play
						// item with id 0, handled in onContextItemSelected.
						sortListView
								.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
									public void onCreateContextMenu(
											ContextMenu menu, View v,
											ContextMenu.ContextMenuInfo menuInfo) {
										menu.add(0, 0, 0, ""
												+ getText(R.string.music_flipper_play));
									}
								});
						return false;
					}
				});

		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.start_loadding);
		LinearInterpolator lin = new LinearInterpolator();
		// 设置插值器
		operatingAnim.setInterpolator(lin);
		music_all_layout_load.setVisibility(View.VISIBLE);
		music_all_image_load.setVisibility(View.VISIBLE);
		// 运行动画
		music_all_image_load.startAnimation(operatingAnim);
		
		// Runs on every call to initViews, including the calls after a scan or a delete, so the
		// list and adapter are rebuilt from the database each time.
		new initLoad().execute();
	}

	/**
	 * 长按时弹出的菜单点击事件监听
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {

		case 0:

			if (MusicPlayActivity.mList != SourceDateList) MusicPlayActivity.mList.clear();
			MusicPlayActivity.mList = SourceDateList;
			// menuInfo.position is the row index, which is also the index into SourceDateList
			// because the adapter was built on that list.
			MusicPlayActivity.play_id = menuInfo.position;
			AppStatus.getInstance().setSongType(0);
			MusicAllActivity.this.finish();
			isPlay = true;
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Called only from initLoad.onPostExecute, once adapter is set; the handlers below dereference
	 * adapter. A later load calls it again, and each call replaces the previous listeners.
	 */
	private void BindListener() {
		// 管理
		music_all_guanli.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				music_all_linea1.setVisibility(View.GONE);
				music_all_linea2.setVisibility(View.VISIBLE);
				music_all_linea.setVisibility(View.VISIBLE);
				// Swaps the title bar for the edit bar and shows the delete and add-to row.
				// setBox(true) puts the adapter into its checkbox mode.
				adapter.setBox(true);
				adapter.notifyDataSetChanged();
			}
		});
		// 切换播放模式
		music_all_suiji.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cycles the stored mode 1 → 2 → 3 → 1 and sets the icon for the new value. Any
				// unexpected stored value restarts the cycle at 1.
				switch (SPUtils.getInt("play_type", 1)) {
				case 1:
					music_all_suiji
							.setImageResource(R.drawable.icon_music_play_danxun);
					SPUtils.putInt("play_type", 2);
					break;
				case 2:
					music_all_suiji
							.setImageResource(R.drawable.icon_music_play_suiji);
					SPUtils.putInt("play_type", 3);
					break;
				case 3:
				default:
					music_all_suiji
							.setImageResource(R.drawable.icon_music_play_allxun);
					SPUtils.putInt("play_type", 1);
					break;

				}
			}
		});
		// 设置全选
		music_all_quanxuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter's isselector flag decides the direction. Every song's checked flag
				// is set to match, and the delete and add-to handlers read those flags.
				if (adapter.isselector) {
					adapter.setSelectorAll(false);
					for (int i = 0; i < SourceDateList.size(); i++) {
						SourceDateList.get(i).setChecked(false);
					}
					adapter.notifyDataSetChanged();
				} else {
					adapter.setSelectorAll(true);
					for (int i = 0; i < SourceDateList.size(); i++) {
						SourceDateList.get(i).setChecked(true);
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		// 取消
		music_all_quxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				music_all_linea1.setVisibility(View.VISIBLE);
				music_all_linea2.setVisibility(View.GONE);
				music_all_linea.setVisibility(View.GONE);
				// Returns to the title bar. The checked flags on the songs are left as they are.
				adapter.setBox(false);
				adapter.notifyDataSetChanged();
			}
		});
		// 删除
		music_all_linea_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {		
				new delete().execute();
			}
		});
		// 添加到
		music_all_linea_addto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The add-to screen opens only if at least one song is checked. It receives the
				// whole list as an array, unchecked songs included, with add_type 1.
				boolean is=false;
				for (Music m1 : SourceDateList) {
					if (m1.isChecked()) {
						is=true;
					}
				}
				if (is) {
					Intent intent = new Intent(MusicAllActivity.this,
							MusicAddFavActivity.class);
					intent.putExtra("add_type", 1);
					intent.putExtra("list", SourceDateList.toArray());
					startActivity(intent);
				}
			}
		});

		// 扫描
		music_all_saomiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new saomiao().execute();
			}
		});
	}

	// 此处为扫描本地音乐文件 具体参数请参照jaudioTagger
	public void getFiles(File f) {
		// Recursively walks f, descending into readable, non-hidden directories. For each .mp3 or
		// .MP3 file that has an ID3v2 tag it appends a Music to ml; files without that tag are
		// skipped. A read or tag exception is printed and the walk goes on with the next file. It
		// runs on saomiao's background thread.
		MP3AudioHeader hea;
		MP3File f2;
		Tag tag;
		// File.listFiles returns null when f is not a readable directory, and the null check then
		// ends this branch of the walk.
		File[] fn = f.listFiles();
		if (fn != null) {
			for (int i = 0; i < fn.length; i++) {
				if (fn[i].isDirectory() && !fn[i].isHidden()
						&& fn[i].canRead()) {
					getFiles(fn[i]);
				} else {
					String name = fn[i].getName();
					// Only these two spellings of the extension match, so a name such as song.Mp3
					// is not picked up.
					if (name.endsWith(".mp3") || name.endsWith(".MP3")) {
						String[] split = name.split("\\.");
						String s = fn[i].getParentFile().toString();
						File file = new File(fn[i].toString());
						try {
							f2 = (MP3File) AudioFileIO.read(file);
							hea = f2.getMP3AudioHeader();
							if (f2.hasID3v2Tag()) {
								tag = f2.getTag();
							} else {
								continue;
							}
							Music m = new Music();
							// Empty tag fields are replaced with localized placeholder strings.
							// The artist also gets its placeholder when the tag holds the literal
							// 未知艺术家.
							m.setTitle(tag.getFirst(FieldKey.TITLE)
									.equals("") ? ""
									+ getText(R.string.music_play_weizhigequ)
									: tag.getFirst(FieldKey.TITLE));
							m.setSinger(tag.getFirst(FieldKey.ARTIST)
									.equals("")
									|| tag.getFirst(FieldKey.ARTIST)
											.equals("未知艺术家") ? ""
									+ getText(R.string.music_play_weizhigeshou)
									: tag.getFirst(FieldKey.ARTIST));
							m.setAlbum(tag.getFirst(FieldKey.ALBUM)
									.equals("") ? ""
									+ getText(R.string.music_play_weizhizhuanji)
									: tag.getFirst(FieldKey.ALBUM));
							// The MP3 header gives the length in whole seconds, which is stored in
							// milliseconds: a 215 s track becomes 215000.
							m.setTime(Long.parseLong(""
									+ hea.getTrackLength()) * 1000);
							m.setUrl(fn[i].toString());
							m.setSize(0);
							// Keeps the raw TITLE field, which can be empty even when the title
							// was given the placeholder above.
							m.setName(tag.getFirst(FieldKey.TITLE));
							ml.add(m);

						} catch (CannotReadException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (TagException e) {
							e.printStackTrace();
						} catch (ReadOnlyFileException e) {
							e.printStackTrace();
						} catch (InvalidAudioFrameException e) {
							e.printStackTrace();
						}

					}
				}

			}
		}

	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param m 歌曲列表
	 * @return 设置了排序字母的歌曲列表
	 */
	private List<Music> filledData(List<Music> m) {
		// Sets each song's sort letter from the first character of its title's pinyin, uppercased.
		// "A" to "Z" are kept and anything else becomes "#". For example, pinyin "hello" gives
		// "H", while a leading "1" or an empty pinyin gives "#". The returned list is new but
		// holds the same Music objects, changed in place.
		List<Music> mSortList = new ArrayList<Music>();
		for (int i = 0; i < m.size(); i++) {
			Music m1 = m.get(i);
			String pinyin1 = characterParser.getSelling(m1.getTitle());
			String sortString1;
			if (pinyin1.equals("")) {
				sortString1 = "";
			} else {
				sortString1 = pinyin1.substring(0, 1).toUpperCase();
			}

			if (sortString1.matches("[A-Z]")) {
				m1.setSortLetters(sortString1.toUpperCase());
			} else {
				m1.setSortLetters("#");
			}

			mSortList.add(m1);
		}
		return mSortList;

	}

	/**
	 * Inserts songs in two passes: first those from MusicList.getMusicData, then those found by
	 * walking external storage. count adds up both inserts, so the success toast and the reload
	 * follow new songs from either pass.
	 */
	class saomiao extends AsyncTask<Object, Object, Object> {
		/**
		 * Number of rows added by both inserts together. It decides whether the toast and the
		 * reload happen.
		 */
		int count = 0;
		// Its own dialog: a delete started after this one was cancelled keeps the shared field.
		ProgressDialog dialogs = null;

		@Override
		protected Object doInBackground(Object... params) {
			ml = MusicList.getMusicData(MusicAllActivity.this);
			if (ml.size() > 0) {
				// Skipped when MusicList found nothing, in which case count stays 0 until the
				// storage walk.
				count = sMusic.insertMusic(ml);
			}
			ml.clear();
			File f = Environment.getExternalStorageDirectory();
			getFiles(f);
			// Called even when the walk found nothing; its result is added to the first pass.
			count += sMusic.insertMusic(ml);
			return null;
		}

		@Override
		protected void onPreExecute() {
			dialogs = ProgressDialog.show(MusicAllActivity.this, null, ""
					+ getText(R.string.music_all_scan_loadding), true, true); // 显示进度框
			// Cancelling only closes the dialog; the task keeps scanning.
			dialogs.setCancelable(true);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			// A screen destroyed meanwhile (rotated) has taken its dialog window with it.
			if (!isDestroyed())
				dialogs.dismiss();
			// With nothing new, the screen is left as it is. Otherwise initViews reloads
			// SourceDateList through a new initLoad, and the player's list is replaced by a
			// separately queried and sorted list.
			if (count > 0) {
				UIHelper.showCenterToast(MusicAllActivity.this,
						"" + getText(R.string.music_all_scan_success));
				initViews();
				MusicPlayActivity.mList = filledData(sMusic.queryMusics());
				Collections.sort(MusicPlayActivity.mList, pinyinComparator);
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Dialog used by the delete task.
	 */
	ProgressDialog dialogs = null;

	class delete extends AsyncTask<Object, Object, Object> {
		/**
		 * Records whether any song was checked, and so whether the success toast is shown.
		 */
		boolean is = false;

		@Override
		protected Object doInBackground(Object... params) {
			// Songs are deleted by URL. The reload follows even when nothing was checked, the
			// success toast only when something was.
			for (Music m1 : SourceDateList) {
				if (m1.isChecked()) {
					is = true;
					sMusic.deleteMusicAllUrl(m1.getUrl());
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			dialogs = ProgressDialog.show(MusicAllActivity.this, null, ""
					+ getText(R.string.music_all_delete_loadding), true, true); // 显示进度框
			// Not cancelable, so the screen stays blocked until the deletes finish.
			dialogs.setCancelable(false);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			// A screen destroyed meanwhile (rotated) has taken its dialog window with it.
			if (!isDestroyed())
				dialogs.dismiss();
			if (is) {
				UIHelper.showCenterToast(MusicAllActivity.this,
						"" + getText(R.string.music_all_delete_success));
			}
			// Rebuilds the screen: the title bar returns, the edit bars hide, and initLoad reloads
			// the list from the database.
			initViews();
			super.onPostExecute(result);
		}

	}

	class initLoad extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... arg0) {
	
			// 为了填充list实例化关键数据结构
			SourceDateList = filledData(sMusic.queryMusics());
			// PinyinComparator orders by the sort letters that filledData has just set.
			Collections.sort(SourceDateList, pinyinComparator);
			try {
				// Keeps the loading animation on screen for at least 300 ms more after the query.
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			music_all_image_load.clearAnimation();
			music_all_layout_load.setVisibility(View.GONE);
			adapter = new SortMusicAllAdapter(MusicAllActivity.this,
					SourceDateList);

			sortListView.setAdapter(adapter);
			// An empty database closes the screen. The adapter and listeners are still set first,
			// since the lines below run before the close takes effect.
			if (SourceDateList.size() == 0) {
				finish();
			}
			// While something is playing, the list scrolls to MusicService._id.
			if (MusicService.dlna_isplay||MusicService.playing) {
				sortListView.setSelection(MusicService._id);			
			}	
			BindListener();
			super.onPostExecute(result);
		}

	}
}
