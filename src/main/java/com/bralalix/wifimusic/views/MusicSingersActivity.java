/*
 * Lists the songs of one singer, named by the "singer" extra, with a song count and a header image
 * from the "url" extra. It also has a play-mode button and a multi-select mode for deleting songs
 * or adding them elsewhere. initView runs on every onResume: it re-reads the extras, queries the
 * database again, and rebuilds the adapter and listeners, so the screen reflects deletions and
 * returns from other screens. Picking a song, by tap or context menu, hands the static list to
 * MusicPlayActivity.mList with play_id. It then closes this screen and
 * MusicFlipperActivity.activity.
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

import com.bralalix.wifimusic.adapter.MusicSingersAdapter;
import com.bralalix.wifimusic.dao.impl.SQLiteMusic;
import com.bralalix.wifimusic.dialog.MusicAddFavActivity;
import com.bralalix.wifimusic.entity.Music;
import com.bralalix.wifimusic.util.MusicList;
import com.bralalix.wifimusic.util.SPUtils;
import com.bralalix.wifimusic.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class MusicSingersActivity extends BaseActivity {

    private ListView music_singers_list; //歌曲列表
    private TextView music_singers_title;
    private TextView music_singers_count;
    private LinearLayout music_singers_linea1;
    private LinearLayout music_singers_linea; //多选背景
    private LinearLayout music_singers_linea2; //全选，取消
    private ImageButton music_singers_suiji;
    private Button music_singers_guanli;
    private LinearLayout music_singers_quanxuan; //全选
    private Button music_singers_quxiao; //取消
    private FrameLayout music_singers_linea_delete; //删除
    private FrameLayout music_singers_linea_addto; //添加到
    private ImageView music_singers_title_img; //头像
    SQLiteMusic singers_type;
    MusicSingersAdapter adapter = null;
    private String singer = "";
    private String url = "";
    /**
     * Replaced by a fresh query on each initView. Once handed to MusicPlayActivity.mList, both
     * names point to one object until the next initView assigns a new list here.
     */
    public static List<Music> list = new ArrayList<Music>();

    /**
     * Shown in delete's onPreExecute and dismissed in its onPostExecute.
     */
    ProgressDialog dialogs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_singers);
        singers_type = new SQLiteMusic(this);
    }

    @Override
    protected void onResume() {
        // Called before super.onResume on every resume, not only on creation, so the list and
        // counts are reloaded each time the screen comes back.
        initView();
        super.onResume();
    }

    private void initView() {
        singer = getIntent().getStringExtra("singer");
        url = getIntent().getStringExtra("url");

        Toolbar toolbar_music_singers = findViewById(R.id.toolbar_music_singers);
        setStatusBarColor(toolbar_music_singers);
        toolbar_music_singers.setNavigationOnClickListener(v -> {
            finish();
        });
        music_singers_title = findViewById(R.id.music_singers_title);
        music_singers_title.setText(singer);
        music_singers_title_img = findViewById(R.id.music_singers_title_img);
        music_singers_count = findViewById(R.id.music_singers_count);
        music_singers_linea1 = findViewById(R.id.music_singers_linea1);
        music_singers_linea1.setVisibility(View.VISIBLE);
        music_singers_linea2 = findViewById(R.id.music_singers_linea2);
        music_singers_linea2.setVisibility(View.GONE);
        music_singers_guanli = findViewById(R.id.music_singers_guanli);
        music_singers_suiji = findViewById(R.id.music_singers_suiji);
        // The stored play_type picks the icon: 2 shows icon_music_play_danxun, 3 shows
        // icon_music_play_suiji, and 1 or any other value shows icon_music_play_allxun.
        int play_type = SPUtils.getInt("play_type", 1);
        if (play_type == 2) {
            music_singers_suiji.setImageResource(R.drawable.icon_music_play_danxun);
        } else if (play_type == 3) {
            music_singers_suiji.setImageResource(R.drawable.icon_music_play_suiji);
        } else {
            music_singers_suiji.setImageResource(R.drawable.icon_music_play_allxun);
        }

        music_singers_quanxuan = findViewById(R.id.music_singers_quanxuan);
        music_singers_quxiao = findViewById(R.id.music_singers_quxiao);
        music_singers_linea = findViewById(R.id.music_singers_linea);
        music_singers_linea.setVisibility(View.GONE);
        music_singers_linea_delete = findViewById(R.id.music_singers_linea_delete);
        music_singers_linea_addto = findViewById(R.id.music_singers_linea_addto);

        music_singers_list = findViewById(R.id.music_singers_list);
        list = singers_type.queryMusicsSinger(singer);

        adapter = new MusicSingersAdapter(MusicSingersActivity.this, list);
        music_singers_list.setAdapter(adapter);
        music_singers_list.setDividerHeight(0);
        BindListener();

        // For example, 12 rows give "12" followed by the music_flipper_songsss string.
        music_singers_count.setText("" + list.size() + getText(R.string.music_flipper_songsss));
        Bitmap icon_singer = MusicList.getAlbumBitmap(MusicSingersActivity.this, url, 2);
        // When no bitmap comes back for the url, the default singer drawable is shown instead.
        if (icon_singer != null) {
            music_singers_title_img.setImageBitmap(icon_singer);
        } else {
            music_singers_title_img.setImageResource(R.drawable.icon_music_singer_default);
        }

    }

    private void BindListener() {
        music_singers_list.setOnItemClickListener((parent, view, position, id) -> {
            // clear() empties the old list object, unless it is this one already, before mList is pointed at this activity's list.
            // From then on the two names share one object. It also closes both this screen and the
            // one held in MusicFlipperActivity.activity.
            if (MusicPlayActivity.mList != list) MusicPlayActivity.mList.clear();
            MusicPlayActivity.mList = list;
            MusicPlayActivity.play_id = position;
            MusicSingersActivity.this.finish();
            MusicFlipperActivity.activity.finish();
        });
        music_singers_list.setOnItemLongClickListener((parent, view, position, id) -> {
            // A long press installs a context menu listener with one item, id 0, which
            // onContextItemSelected handles. Returning false leaves the long press unhandled, so
            // the list goes on to open that menu.
            music_singers_list.setOnCreateContextMenuListener((menu, v, menuInfo) -> {
                menu.add(0, 0, 0, "" + getText(R.string.music_flipper_play));
            });
            return false;
        });

        // Enters multi-select mode: the normal bar hides, the select-all/cancel bar and the
        // delete/add-to bar show, and the adapter draws check boxes.
        music_singers_guanli.setOnClickListener(v -> {
            music_singers_linea1.setVisibility(View.GONE);
            music_singers_linea2.setVisibility(View.VISIBLE);
            music_singers_linea.setVisibility(View.VISIBLE);
            adapter.setBox(true);
            adapter.notifyDataSetChanged();
        });

        music_singers_suiji.setOnClickListener(v -> {
            // Each click moves the stored mode 1 → 2 → 3 → 1 and shows the icon for the new value.
            // Any value other than 1 or 2 goes back to 1.
            int play_type = SPUtils.getInt("play_type", 1);
            if (play_type == 1) {
                music_singers_suiji.setImageResource(R.drawable.icon_music_play_danxun);
                SPUtils.putInt("play_type", 2);
            } else if (play_type == 2) {
                music_singers_suiji.setImageResource(R.drawable.icon_music_play_suiji);
                SPUtils.putInt("play_type", 3);
            } else {
                music_singers_suiji.setImageResource(R.drawable.icon_music_play_allxun);
                SPUtils.putInt("play_type", 1);
            }

        });

        music_singers_quanxuan.setOnClickListener(v -> {
            // Toggles on adapter.isselector. When it is set, every song's checked flag is cleared;
            // otherwise every flag is set. The new state is passed to setSelectorAll.
            if (adapter.isselector) {
                adapter.setSelectorAll(false);
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setChecked(false);
                }
                adapter.notifyDataSetChanged();
            } else {
                adapter.setSelectorAll(true);
                for (int j = 0; j < list.size(); j++) {
                    list.get(j).setChecked(true);
                }
                adapter.notifyDataSetChanged();
            }
        });

        // Leaves multi-select mode and hides the check boxes. Each Music keeps whatever checked
        // flag it had.
        music_singers_quxiao.setOnClickListener(v -> {
            music_singers_linea1.setVisibility(View.VISIBLE);
            music_singers_linea2.setVisibility(View.GONE);
            music_singers_linea.setVisibility(View.GONE);
            adapter.setBox(false);
            adapter.notifyDataSetChanged();
        });

        music_singers_linea_delete.setOnClickListener(v -> {
            new delete().execute();
        });

        music_singers_linea_addto.setOnClickListener(v -> {
            // The intent opens only when at least one song is checked. The loop does not stop
            // early, so it scans the whole list.
            boolean isTrue = false;
            for (Music music : list) {
                if (music.isChecked()) {
                    isTrue = true;
                }
            }
            if (isTrue) {
                Intent addFav = new Intent(MusicSingersActivity.this, MusicAddFavActivity.class);
                addFav.putExtra("add_type", 1);
                // The whole list goes along, checked and unchecked songs alike. The Object[] from
                // toArray goes in as a Serializable extra.
                addFav.putExtra("list", list.toArray());
                startActivity(addFav);
            }
        });
    }

    class delete extends AsyncTask<Object, Object, Object> {
        /**
         * Becomes true if any row was deleted. onPostExecute shows the success toast only then.
         */
        boolean isCheck = false;

        @Override
        protected Object doInBackground(Object... params) {
            // Runs on the worker thread over the static list. Each checked song is removed from
            // the database by its url.
            for (Music music : list) {
                if (music.isChecked()) {
                    isCheck = true;
                    singers_type.deleteMusicAllUrl(music.getUrl());
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is created cancelable and then made not cancelable, so back cannot
            // dismiss it while rows are being deleted.
            dialogs = ProgressDialog.show(MusicSingersActivity.this, null, "" + getText(R.string.music_all_delete_loadding), true, true);
            dialogs.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            // A screen destroyed meanwhile (rotated) has taken its dialog window with it.
            if (!isDestroyed())
                dialogs.dismiss();
            if (isCheck) {
                UIHelper.showCenterToast(MusicSingersActivity.this, "" + getText(R.string.music_all_delete_success));
            }
            // Re-querying through initView drops the deleted rows and updates the count. It also
            // resets the bars to normal mode.
            initView();
            super.onPostExecute(result);
        }
    }

    //上下文菜单
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The position is that of the row long-pressed to open the menu.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Id 0 is the only item added by the long-click listener in BindListener.
        if (item.getItemId() == 0) {
            if (MusicPlayActivity.mList != list) MusicPlayActivity.mList.clear();
            MusicPlayActivity.mList = list;
            MusicPlayActivity.play_id = menuInfo.position;
            MusicSingersActivity.this.finish();
            MusicFlipperActivity.activity.finish();
        }
        return super.onContextItemSelected(item);
    }
}
