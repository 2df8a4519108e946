/*
 * Lists the favourite types stored in the database and lets the user add one, open one, or delete
 * one. initView queries the types, builds the adapter and binds the listeners. Adding goes through
 * a dialog that inserts the typed name; tapping a row opens MusicFavsActivity with that type's id;
 * a long press offers a delete item handled in onContextItemSelected. After each insert or delete,
 * list and adapter are replaced together from a new query, so row positions index into list.
 */
package com.bralalix.wifimusic.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bralalix.wifimusic.adapter.MusicFavAdapter;
import com.bralalix.wifimusic.dao.impl.SQLiteMusic;
import com.bralalix.wifimusic.entity.MusicType;

import java.util.ArrayList;
import java.util.List;

public class MusicFavActivity extends BaseActivity {
    private LinearLayout music_fav_add;
    private ListView music_fav_list;
    /**
     * Replaced by each query. The item click handler reads positions from it.
     */
    public List<MusicType> list = new ArrayList<MusicType>();

    MusicFavAdapter adapter = null;
    SQLiteMusic fav_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_fav);
        fav_type = new SQLiteMusic(this);
        initView();
    }

    private void initView() {
        music_fav_add = (LinearLayout) findViewById(R.id.music_fav_add);
        music_fav_list = (ListView) findViewById(R.id.music_fav_list);
        list = fav_type.queryMusicType();
        adapter = new MusicFavAdapter(this, list);
        music_fav_list.setAdapter(adapter);
        music_fav_list.setDividerHeight(0);
        BindListener();
    }

    private void BindListener() {
        final MusicFavActivity activity = this;
        music_fav_add.setOnClickListener(v -> {
            final EditText editText = new EditText(activity);
            // The button labelled app_exit_negative does nothing, and the one labelled
            // app_exit_positive saves the name.
            new AlertDialog.Builder(activity)
                    .setTitle("" + getText(R.string.music_fav_add_text))
                    .setView(editText)
                    .setPositiveButton(
                            getText(R.string.app_exit_negative).toString(), (dialog, which) -> {
                                // 取消按钮
                            })
                    .setNegativeButton(
                            getText(R.string.app_exit_positive).toString(), (dialog, which) -> {
                                // 确定按钮
                                if (!editText.getText().toString().trim().equals("")) {
                                    // Blank or whitespace-only input is ignored. Otherwise the
                                    // name is stored untrimmed, so "  Rock " is saved with its
                                    // spaces.
                                    fav_type.insetMusicType(editText.getText().toString());
                                    list.clear();
                                    list = fav_type.queryMusicType();
                                    adapter = new MusicFavAdapter(activity, list);
                                    adapter.notifyDataSetChanged();
                                    music_fav_list.setAdapter(adapter);
                                }
                            }).show();
            // Waits 200 ms on a separate thread, then toggles the soft keyboard so it appears for
            // the dialog's text field. toggleSoftInput flips the keyboard's current state rather
            // than forcing it open.
            new Thread(() -> {
                try {
                    Thread.sleep(200);
                    InputMethodManager inputManager = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

            }).start();
        });
        music_fav_list.setOnItemClickListener((parent, view, position, id) -> {
            // The row position picks the type whose id is passed to MusicFavsActivity as
            // "type_id".
            int type = list.get(position).getId();
            Intent intent = new Intent(activity,
                    MusicFavsActivity.class);
            intent.putExtra("type_id", type);
            startActivity(intent);
        });
        music_fav_list.setOnItemLongClickListener((parent, view, position, id) -> {
            // 长按列表项事件监听
            music_fav_list
                    .setOnCreateContextMenuListener((menu, v, menuInfo) -> menu.add(
                            0,
                            0,
                            0,
                            ""
                                    + getText(R.string.music_fav_delete)));
            // Returning false lets the ListView go on and show the context menu, whose single item
            // has id 0.
            return false;
        });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        switch (item.getItemId()) {
            /*
             * 删除收藏夹列表项
             */
            case 0:
                // The row is chosen through menuInfo.id cast to int. The id and the name are both
                // read before any deletion: the type is deleted by name and its favourites by id.
                int type = list.get((int) menuInfo.id).getId();
                String name = list.get((int) menuInfo.id).getName();
                fav_type.deleteMusicType(name);
                fav_type.deleteMusicFav(type);
                list.clear();
                list = fav_type.queryMusicType();
                adapter = new MusicFavAdapter(this, list);
                music_fav_list.setAdapter(adapter);
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }
}
