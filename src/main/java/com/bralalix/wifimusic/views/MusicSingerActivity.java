/*
 * Shows the singer list sorted by the first letter of each name's spelling, with a letter bar on
 * the side for jumping through it. The rows are read from SQLiteMusic on an AsyncTask while a
 * rotating loading image shows. When the task finishes it hides the loader and creates the
 * adapter. The letter bar does nothing until that adapter exists. Tapping a row opens
 * MusicSingersActivity for that singer.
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

import com.bralalix.wifimusic.adapter.SortMusicSingerAdapter;
import com.bralalix.wifimusic.dao.impl.SQLiteMusic;
import com.bralalix.wifimusic.entity.Music;
import com.bralalix.wifimusic.sortlistview.SideBar;
import com.bralalix.wifimusic.util.CharacterParser;
import com.bralalix.wifimusic.util.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicSingerActivity extends BaseActivity {

    public static boolean isPlay = false;

    private CharacterParser characterParser;
    /**
     * Assigned by initLoad on the worker thread and read on the main thread only after
     * onPostExecute has set the adapter, so row clicks cannot reach it before it is filled.
     */
    private List<Music> SourceDateList;

    private SideBar sideBar;
    private ListView sortListView;
    private TextView dialog;
    private SortMusicSingerAdapter adapter;
    private PinyinComparator pinyinComparator;
    SQLiteMusic sMusic;

    //loadding
    private LinearLayout music_singer_layout_load;
    private ImageView music_singer_image_load;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_singer);
        sMusic = new SQLiteMusic(this);
        initViews();
    }

    private void initViews() {
        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        sideBar = findViewById(R.id.music_singer_sidrbar);
        dialog = findViewById(R.id.music_singer_dialog);
        sideBar.setTextView(dialog);

        //加载图标
        music_singer_image_load = findViewById(R.id.music_singer_image_load);
        music_singer_layout_load = findViewById(R.id.music_singer_layout_load);

        music_singer_layout_load.setVisibility(View.VISIBLE);

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                if (adapter == null) {
                    return; // the list is still loading
                }
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });

        sortListView = findViewById(R.id.music_singer_country_lvcountry);
        sortListView.setDividerHeight(0);
        sortListView.setOnItemClickListener((parent, view, position, id) -> {
            Intent singer = new Intent(MusicSingerActivity.this, MusicSingersActivity.class);
            // The position indexes SourceDateList directly because the adapter was built from this
            // same sorted list.
            singer.putExtra("singer", SourceDateList.get(position).getSinger());
            singer.putExtra("url", SourceDateList.get(position).getUrl());
            startActivity(singer);
        });

        Animation operatingAnim = AnimationUtils.loadAnimation(MusicSingerActivity.this, R.anim.start_loadding);
        LinearInterpolator lin = new LinearInterpolator();

        operatingAnim.setInterpolator(lin);
        music_singer_image_load.startAnimation(operatingAnim);

        new initLoad().execute();//加载
    }


    class initLoad extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            //数据库查询歌曲数据
            SourceDateList = filledData(sMusic.queryMusicsSinger());
            // 根据a-z进行排序源数据
            Collections.sort(SourceDateList, pinyinComparator);
            try {
                // Adds a fixed 300 ms to the background work, so the loading image stays up at
                // least that much longer than the query itself.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            music_singer_layout_load.setVisibility(View.GONE);
            music_singer_image_load.clearAnimation();
            //设置适配器
            adapter = new SortMusicSingerAdapter(MusicSingerActivity.this, SourceDateList);
            sortListView.setAdapter(adapter);
            super.onPostExecute(result);
        }
    }


    /**
     * 为ListView填充数据
     */
    private List<Music> filledData(List<Music> date) {
        // The new list holds the same Music objects as the query result; they are changed in
        // place, not copied.
        List<Music> mSortList = new ArrayList<Music>();
        for (int i = 0; i < date.size(); i++) {
            Music sortModel = date.get(i);
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(date.get(i).getSinger());
            // Only the first character of the spelling is kept, upper-cased. For example, a
            // spelling starting with "z" gives "Z", and one starting with "7" gives "7".
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                // Anything outside A to Z, such as that "7", goes under "#".
                sortModel.setSortLetters("#");
            }
            mSortList.add(sortModel);
        }
        return mSortList;
    }

}
