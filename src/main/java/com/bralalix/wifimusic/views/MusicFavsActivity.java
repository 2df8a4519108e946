/*
 * Shows the favourites stored under one type_id and lets the user start playback from any row. It
 * also has a manage mode with checkboxes, where the user can select all, delete in bulk, or open
 * MusicFavsAddActivity to add songs. The static list is reloaded from SQLiteMusic on every resume.
 * The adapter renders that same object, and once a row is played, MusicPlayActivity.mList points
 * to it as well. Playing a row finishes both this screen and MusicFlipperActivity.activity.
 * Deletion runs in the delete task: checked rows are removed in the background, then the list is
 * queried again and the adapter rebuilt.
 */
package com.bralalix.wifimusic.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.bralalix.wifimusic.adapter.MusicFavsAdapter;
import com.bralalix.wifimusic.dao.impl.SQLiteMusic;
import com.bralalix.wifimusic.entity.Music;
import com.bralalix.wifimusic.util.SPUtils;
import com.bralalix.wifimusic.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class MusicFavsActivity extends BaseActivity {
    /**
     * Shared as a static so the play screen can be handed this exact object; it is replaced, not
     * refilled, on each resume and after each delete.
     */
    public static List<Music> list = new ArrayList<Music>();
    /**
     * Database access for favourites; created once in onCreate, before any resume queries through
     * it.
     */
    SQLiteMusic favs_type;
    MusicFavsAdapter adapter = null;
    ProgressDialog dialogs = null; // 对话框
    private FrameLayout music_favs_linea_delete, music_favs_linea_add;
    private LinearLayout music_favs_quanxuan,music_favs_linea2;
    private Button music_favs_guanli;
    private Button music_favs_quxiao;
    private ImageButton music_favs_suiji;
    private LinearLayout music_favs_linea,music_favs_linea1;
    private ListView music_favs_list;
    /**
     * Favourites group taken from the launching Intent, 0 when the extra is absent; passed on to
     * the add screen so inserts land in the same group.
     */
    private int type_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_favs);
        favs_type = new SQLiteMusic(this);
    }

    @Override
    protected void onResume() {
        // Building the views here rather than in onCreate queries the favourites again each time
        // the screen returns to the front, so songs added in MusicFavsAddActivity show up; it also
        // drops any half-done manage mode back to the plain list.
        initView();
        super.onResume();
    }

    private void initView() {

        type_id = getIntent().getIntExtra("type_id", 0);
        music_favs_guanli = (Button) findViewById(R.id.music_favs_guanli);
        music_favs_quxiao = (Button) findViewById(R.id.music_favs_quxiao);
        music_favs_suiji = (ImageButton) findViewById(R.id.music_favs_suiji);
        // play_type defaults to 1; 2 and 3 pick their own icons, and every other value falls back
        // to the same icon as 1.
        int n = SPUtils.getInt("play_type", 1);
        if (n == 2)
            music_favs_suiji.setImageResource(R.drawable.icon_music_play_danxun);
        else if (n == 3)
            music_favs_suiji.setImageResource(R.drawable.icon_music_play_suiji);
        else
            music_favs_suiji.setImageResource(R.drawable.icon_music_play_allxun);
        music_favs_quanxuan = (LinearLayout) findViewById(R.id.music_favs_quanxuan);
        music_favs_linea2 = (LinearLayout) findViewById(R.id.music_favs_linea2);
        // Starts in normal mode: the linea1 bar is shown, while the manage bar linea2 and the
        // bottom bar linea are hidden; guanli and quxiao switch between the two states.
        music_favs_linea2.setVisibility(View.GONE);
        music_favs_linea1 = (LinearLayout) findViewById(R.id.music_favs_linea1);
        music_favs_linea1.setVisibility(View.VISIBLE);
        music_favs_linea = (LinearLayout) findViewById(R.id.music_favs_linea);
        music_favs_linea.setVisibility(View.GONE);
        music_favs_linea_delete = (FrameLayout) findViewById(R.id.music_favs_linea_delete);
        music_favs_linea_add = (FrameLayout) findViewById(R.id.music_favs_linea_add);
        music_favs_list = (ListView) findViewById(R.id.music_favs_list);

        // list now points at a new object; a list handed earlier to MusicPlayActivity.mList keeps
        // its old contents.
        list = favs_type.queryMusicFav(type_id);
        adapter = new MusicFavsAdapter(MusicFavsActivity.this, list);
        music_favs_list.setAdapter(adapter);
        music_favs_list.setDividerHeight(0);
        Toolbar toolbar = findViewById(R.id.toolbar_music_favs);
        setStatusBarColor(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        BindListener();
    }

    private void BindListener() {
        music_favs_list.setOnItemClickListener((parent, view, position, id) -> {
            if (MusicPlayActivity.mList != list) MusicPlayActivity.mList.clear();
            // mList, unless it is this list already, is emptied and then replaced by this very object, so later changes to
            // list, such as the clear after a delete, also reach MusicPlayActivity.mList.
            MusicPlayActivity.mList = list;
            // The clicked position indexes the shared list, so the play screen starts from that
            // row.
            MusicPlayActivity.play_id = position;
            finish();
            // Closing the host flipper as well takes the user past the browsing screens;
            // MusicFlipperActivity.activity must be non-null here.
            MusicFlipperActivity.activity.finish();
        });
        // The long press only installs a context-menu builder with one entry of id 0. Returning
        // false leaves the press unhandled, so the list goes on to open that context menu, which
        // onContextItemSelected handles.
        music_favs_list.setOnItemLongClickListener((parent, view, position, id) -> {
            music_favs_list.setOnCreateContextMenuListener((menu, v, menuInfo) -> {
                menu.add(0, 0, 0, getText(R.string.music_flipper_play) + "");
            });
            return false;
        });
        // Enters manage mode: swaps the header bars, shows the bottom bar holding delete and add,
        // and makes the adapter draw checkboxes.
        music_favs_guanli.setOnClickListener(v -> {
            music_favs_linea1.setVisibility(View.GONE);
            music_favs_linea2.setVisibility(View.VISIBLE);
            music_favs_linea.setVisibility(View.VISIBLE);
            adapter.setBox(true);
            adapter.notifyDataSetChanged();
        });
        // Cycles play_type 1 → 2 → 3 → 1 and shows the matching icon; any stored value other than
        // 1 or 2 goes to 1, e.g. 5 becomes 1.
        music_favs_suiji.setOnClickListener(v -> {
            int i = SPUtils.getInt("play_type", 1);
            if (i == 1) {
                music_favs_suiji.setImageResource(R.drawable.icon_music_play_danxun);
                SPUtils.putInt("play_type", 2);
            } else if (i == 2) {
                music_favs_suiji.setImageResource(R.drawable.icon_music_play_suiji);
                SPUtils.putInt("play_type", 3);
            } else {
                music_favs_suiji.setImageResource(R.drawable.icon_music_play_allxun);
                SPUtils.putInt("play_type", 1);
            }
        });
        // Toggles select-all from the adapter's isselector flag, then marks every Music in list to
        // match, because the delete task reads isChecked from the entities rather than from the
        // adapter.
        music_favs_quanxuan.setOnClickListener(v -> {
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
        // Leaves manage mode, reversing the guanli handler; the checked flags on the Music entries
        // are left as they are.
        music_favs_quxiao.setOnClickListener(v -> {
            music_favs_linea1.setVisibility(View.VISIBLE);
            music_favs_linea2.setVisibility(View.GONE);
            music_favs_linea.setVisibility(View.GONE);
            adapter.setBox(false);
            adapter.notifyDataSetChanged();
        });
        // A new task is made per tap, since an AsyncTask instance can be executed only once.
        music_favs_linea_delete.setOnClickListener(v -> new delete().execute());
        // Opens the picker for the same type_id; when it finishes, onResume reloads the list.
        music_favs_linea_add.setOnClickListener(v -> {
            Intent i = new Intent(MusicFavsActivity.this, MusicFavsAddActivity.class);
            i.putExtra("type_id", type_id);
            startActivity(i);
        });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Filled in because the context menu was raised from the list; its position is the
        // long-pressed row.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // Id 0 is the only entry added by the long-press handler, and it plays the row exactly
        // like a plain click.
        if (item.getItemId() == 0) {

            if (MusicPlayActivity.mList != list) MusicPlayActivity.mList.clear();
            MusicPlayActivity.mList = list;
            MusicPlayActivity.play_id = info.position;
            finish();
            MusicFlipperActivity.activity.finish();

        }

        return super.onContextItemSelected(item);
    }

    // 移除多选内容
    class delete extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... arg0) {
            // Runs off the UI thread and deletes each checked row from the database by title and
            // type_id; list itself is not changed here.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isChecked()) {
                    System.out.println(list.get(i).isChecked() + "");
                    favs_type.deleteMusicFav(list.get(i).getTitle(),
                            list.get(i).getType_id());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // 關閉
            // A screen destroyed meanwhile (rotated) has taken its dialog window with it.
            if (!isDestroyed())
                dialogs.dismiss();
            // 使用toast显示信息
            UIHelper.showCenterToast(MusicFavsActivity.this, getText(R.string.music_all_delete_success) + "");
            music_favs_guanli
                    .setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.music_favs_guanli_selector));
            music_favs_list.setClickable(true);
            // Empties the old object; list is then pointed at a fresh query result, and a new
            // adapter is built around it.
            list.clear();
            list = favs_type.queryMusicFav(type_id);
            adapter = new MusicFavsAdapter(MusicFavsActivity.this, list);
            music_favs_list.setAdapter(adapter);
            // The screen stays in manage mode with checkboxes after a delete, so more rows can be
            // removed in the same session.
            music_favs_linea1.setVisibility(View.GONE);
            music_favs_linea2.setVisibility(View.VISIBLE);
            music_favs_linea.setVisibility(View.VISIBLE);
            adapter.setBox(true);
            adapter.notifyDataSetChanged();

            super.onPostExecute(result);

        }

        @Override
        protected void onPreExecute() {
            // 加载对话框
            dialogs = ProgressDialog.show(MusicFavsActivity.this, null,
                    getText(R.string.music_all_delete_loadding) + "", true, true);
            // show was passed cancelable true; this call overrides it, so the dialog stays up
            // until onPostExecute dismisses it.
            dialogs.setCancelable(false);
            super.onPreExecute();
        }

    }

}
