/*
 * Shows the albums in the local music database as an alphabetically indexed list. initViews wires
 * up the side letter bar and item clicks, starts a spinner, and runs initLoad. initLoad queries
 * the albums in the background, tags each one with the upper-case first letter of its pinyin or
 * "#", and sorts them with PinyinComparator. onPostExecute hides the spinner and builds the
 * adapter that the side bar and click handler rely on.
 */
package com.bralalix.wifimusic.views;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bralalix.wifimusic.adapter.SortMusicAlbumAdapter;
import com.bralalix.wifimusic.dao.impl.SQLiteMusic;
import com.bralalix.wifimusic.entity.Music;
import com.bralalix.wifimusic.sortlistview.SideBar;
import com.bralalix.wifimusic.util.CharacterParser;
import com.bralalix.wifimusic.util.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//音乐专辑界面
public class MusicAlbumActivity extends BaseActivity {
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    /**
     * Filled and sorted on the initLoad worker thread and read on the UI thread only after
     * onPostExecute has set the adapter.
     */
    private List<Music> SourceDateList;
    private SortMusicAlbumAdapter adapter;
    private ImageView music_album_image_load;
    private LinearLayout music_album_layout_load;
    private PinyinComparator pinyinComparator;
    SQLiteMusic sMusic;
    private CharacterParser characterParser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_album);
        sMusic = new SQLiteMusic(MusicAlbumActivity.this);
        initViews();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    private void initViews() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) findViewById(R.id.music_album_sidrbar);
        dialog = (TextView) findViewById(R.id.music_album_dialog);
        sideBar.setTextView(dialog);
        music_album_image_load = (ImageView) findViewById(R.id.music_album_image_load);
        music_album_layout_load = (LinearLayout) findViewById(R.id.music_album_layout_load);
        music_album_layout_load.setVisibility(View.VISIBLE);
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(s -> {
            if (adapter == null) {
                return; // the list is still loading
            }
            // 该字母首次出现的位置
            int position = adapter.getPositionForSection(s.charAt(0));
            // -1 means no album starts with that letter, and the list stays where it is.
            if (position != -1) {
                sortListView.setSelection(position);
            }

        });

        sortListView = (ListView) findViewById(R.id.music_album_country_lvcountry);
        sortListView.setDividerHeight(0);
        // 设置点击事件
        sortListView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(MusicAlbumActivity.this, MusicAlbumsActivity.class);
            intent.putExtra("album", SourceDateList.get(position).getAlbum());
            intent.putExtra("url", SourceDateList.get(position).getUrl());
            startActivity(intent);
        });
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this,
                R.anim.start_loadding);
        // 添加匀速效果
        hyperspaceJumpAnimation.setInterpolator(new LinearInterpolator());
        music_album_image_load.startAnimation(hyperspaceJumpAnimation);

        new initLoad().execute();
    }

    class initLoad extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            // The query, tagging and sort all run off the UI thread; the 300 ms sleep keeps the
            // spinner visible for at least that long.
            SourceDateList = filledData(sMusic.queryMusicsAlbum());
            Collections.sort(SourceDateList, pinyinComparator);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the UI thread once the background work has finished, so the views can be
            // changed safely here.
            music_album_layout_load.setVisibility(View.GONE);
            music_album_image_load.clearAnimation();
            adapter = new SortMusicAlbumAdapter(MusicAlbumActivity.this, SourceDateList);
            sortListView.setAdapter(adapter);
            super.onPostExecute(result);
        }
    }

    /**
     * Tags the Music objects it is given and puts the same references into a new list. For
     * example, an album whose pinyin starts with "zhou" gets Z, and "1989" gets # because its
     * first character is not A–Z.
     */
    private List<Music> filledData(List<Music> date) {
        List<Music> mSortList = new ArrayList<Music>();

        for (int i = 0; i < date.size(); i++) {
            Music music = date.get(i);
            // 汉字转换成拼音

            String pinyin = characterParser.getSelling(music.getAlbum());
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                music.setSortLetters(sortString.toUpperCase());
            } else {
                music.setSortLetters("#");
            }

            mSortList.add(music);
        }
        return mSortList;
    }
}
