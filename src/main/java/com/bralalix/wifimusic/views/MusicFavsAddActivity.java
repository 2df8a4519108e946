/*
 * Lists every song from SQLiteMusic.queryMusics so the user can tick some, or all at once, and add
 * them to the favourites group whose type_id came in the Intent. The Add task inserts each checked
 * song in the background, shows a toast and closes the screen. That returns the user to
 * MusicFavsActivity, which reloads on resume.
 */
package com.bralalix.wifimusic.views;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.bralalix.wifimusic.adapter.MusicFavsAddAdapter;
import com.bralalix.wifimusic.dao.impl.SQLiteMusic;
import com.bralalix.wifimusic.entity.Music;
import com.bralalix.wifimusic.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class MusicFavsAddActivity extends BaseActivity {
    /**
     * Static list of all songs, replaced by a new query each time the screen is created; its
     * entities carry the checked flags that the Add task reads.
     */
    public static List<Music> listAdd = new ArrayList<Music>();
    SQLiteMusic favs_type;
    MusicFavsAddAdapter adapter = null;
    ProgressDialog dialogs = null; // 对话框
    private LinearLayout music_favs_add_quanxuan, music_favs_add_add;
    private ListView music_favs_add_list;
    /**
     * Target favourites group; 0 when the caller gave no type_id.
     */
    private int type_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_favs_add);
        favs_type = new SQLiteMusic(this);
        initView();
    }

    @SuppressLint("NewApi")
    private void initView() {
        type_id = getIntent().getIntExtra("type_id", 0);
        music_favs_add_quanxuan = (LinearLayout) findViewById(R.id.music_favs_add_quanxuan);
        music_favs_add_add = (LinearLayout) findViewById(R.id.music_favs_add_add);
        music_favs_add_list = (ListView) findViewById(R.id.music_favs_add_list);
        // Loaded once in onCreate, so the picker does not refresh while it stays open.
        listAdd = favs_type.queryMusics();
        adapter = new MusicFavsAddAdapter(MusicFavsAddActivity.this, listAdd);
        music_favs_add_list.setAdapter(adapter);
        music_favs_add_list.setDividerHeight(0);
        Toolbar toolbar = findViewById(R.id.toolbar_music_favs_add);
        setStatusBarColor(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        BindListener();
    }

    private void BindListener() {
        music_favs_add_quanxuan.setOnClickListener(v -> {
            // Flips between all selected and none selected based on the adapter's isselector, and
            // copies the choice onto each Music so the Add task sees it.
            if (adapter.isselector) {
                adapter.setSelectorAll(false);
                for (int i = 0; i < listAdd.size(); i++) {
                    listAdd.get(i).setChecked(false);
                }
            } else {
                adapter.setSelectorAll(true);
                for (int i = 0; i < listAdd.size(); i++) {
                    listAdd.get(i).setChecked(true);
                }
            }
            adapter.notifyDataSetChanged();
        });
        // A fresh task per tap, since an AsyncTask runs only once.
        music_favs_add_add.setOnClickListener(v -> new Add().execute());
    }

    class Add extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... arg0) {
            // Inserts each checked song into group type_id; an empty selection inserts nothing but
            // still shows the success toast and closes the screen.
            for (int i = 0; i < listAdd.size(); i++) {
                if (listAdd.get(i).isChecked()) {
                    favs_type.insetMusicFav(listAdd.get(i), type_id);
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            dialogs = ProgressDialog.show(MusicFavsAddActivity.this, null,
                    getText(R.string.music_all_add_loadding) + "", true, true);
            // Overrides the cancelable true passed to show, keeping the dialog up until
            // onPostExecute.
            dialogs.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            // 關閉
            dialogs.dismiss();
            // 使用toast显示信息
            UIHelper.showCenterToast(MusicFavsAddActivity.this, getText(R.string.music_all_add_success) + "");
            // Finishing returns to the favourites screen, whose onResume queries again and so
            // shows the new rows.
            finish();
            super.onPostExecute(result);
        }
    }

}
