/*
 * Lets the user file songs into a favourites category stored through SQLiteMusic. The intent's
 * add_type picks the source: 0 means one Music in the "music" extra, and any other value means an
 * Object array in "list" whose checked entries are added. getData builds the shared list field,
 * and both OverAdapert and the item click read rows from it by position. Tapping a row runs the
 * Add task with that row's category id, while the add button creates a new category and rebuilds
 * the list. Any touch the views don't consume closes the screen.
 */
package com.bralalix.wifimusic.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bralalix.wifimusic.dao.impl.SQLiteMusic;
import com.bralalix.wifimusic.entity.Music;
import com.bralalix.wifimusic.entity.MusicType;
import com.bralalix.wifimusic.util.UIHelper;
import com.bralalix.wifimusic.views.BaseActivity;
import com.bralalix.wifimusic.views.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicAddFavActivity extends BaseActivity
{
	OverAdapert adapert;
	/**
	 * Rows holding "text" (category name) and "id". Each getData call replaces this list, and
	 * getView and the click handler read from it, so it must match the rows the adapter shows.
	 */
	List<Map<String, Object>> list;
	private TextView music_add_fav_add;
	private ListView music_add_fav_list;
	private TextView music_add_fav_close;
	SQLiteMusic musicType;
	Music music;
	/**
	 * Set only when add_type is non-zero; Add casts each element to Music.
	 */
	Object[] cobjs = null;
	private int add_type = 0;
	ProgressDialog dialogs = null;

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches not consumed by a child view close the screen without adding anything.
		finish();
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_add_fav);
		musicType = new SQLiteMusic(MusicAddFavActivity.this);
		music_add_fav_add = (TextView) findViewById(R.id.music_add_fav_add);
		music_add_fav_close = (TextView) findViewById(R.id.music_add_fav_close);
		add_type = getIntent().getIntExtra("add_type", 0);
		if (add_type == 0)
		{
			music = (Music) getIntent().getSerializableExtra("music");
		} else
		{
			cobjs = (Object[]) getIntent().getSerializableExtra("list");

		}

		music_add_fav_list = (ListView) findViewById(R.id.music_add_fav_list);
		adapert = new OverAdapert(MusicAddFavActivity.this, getData(), R.layout.music_add_fav_item,
				new String[] {
						"text"
				}, new int[] {
						R.id.music_add_fav_item_text
				});
		music_add_fav_list.setAdapter(adapert);
		music_add_fav_list.setDividerHeight(0);
		music_add_fav_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
			{
				// The id is stored as an Object, so it goes through its string form before being
				// parsed; an Integer 5 becomes "5" and then 5.
				int id = Integer.parseInt(list.get(position).get("id").toString());
				new Add().execute(id);
			}
		});
		music_add_fav_add.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				final EditText inputText = new EditText(MusicAddFavActivity.this);
				new AlertDialog.Builder(MusicAddFavActivity.this)
					.setTitle("" + getText(R.string.music_fav_add_text)).setView(inputText)
					.setNegativeButton(getText(R.string.app_exit_negative), null).setPositiveButton(getText(R.string.app_exit_positive), new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Blank or whitespace-only names are ignored, and the alert just
							// closes.
							if (inputText.getText().toString().trim().equals(""))
							{
								return;
							}
							musicType.insetMusicType(inputText.getText().toString());
							// A new adapter over a fresh query replaces the old one so the new
							// category appears in the list.
							list.clear();
							adapert = new OverAdapert(MusicAddFavActivity.this, getData(), R.layout.music_add_fav_item,
									new String[] {
										"text"
									}, new int[] {
										R.id.music_add_fav_item_text
									});
							music_add_fav_list.setAdapter(adapert);
						}
					}).show();

			}
		});
		music_add_fav_close.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/**
	 * Fills the list field from queryMusicType in the order the query returns and returns that
	 * same object, so the adapter and the field share one list.
	 */
	private List<? extends Map<String, ?>> getData()
	{
		list = new ArrayList<Map<String, Object>>();
		for (MusicType m : musicType.queryMusicType())
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("text", m.getName());
			map.put("id", m.getId());
			list.add(map);
		}
		return list;
	}

	private static class Holder
	{
		TextView music_add_fav_item_text;
	}

	private class OverAdapert extends SimpleAdapter
	{
		public OverAdapert(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to)
		{
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled row view is reused when given. The Holder is created fresh on each call
			// and not stored, so the lookup runs for every row.
			if (convertView == null)
			{
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.music_add_fav_item, null);
			}
			Holder ph = new Holder();
			ph.music_add_fav_item_text = (TextView) convertView.findViewById(R.id.music_add_fav_item_text);
			// The text comes from the shared list field, not from the data the adapter was built
			// with.
			ph.music_add_fav_item_text.setText(list.get(position).get("text").toString());
			return convertView;
		}
	}

	class Add extends AsyncTask<Object, Object, Object>
	{
		@Override
		protected Object doInBackground(Object... params)
		{
			// params[0] is the category id passed in by the item click.
			int id = Integer.parseInt(params[0].toString());
			if (add_type == 0)
			{
				musicType.insetMusicFav(music, id);
			} else
			{
				for (int i = 0; i < cobjs.length; i++)
				{
					Music cmusic = (Music) cobjs[i];
					// Only songs whose checked flag is set are added. An array with nothing
					// checked adds nothing but still ends in the success toast.
					if (cmusic.isChecked())
					{
						musicType.insetMusicFav(cmusic, id);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute()
		{
			dialogs = ProgressDialog.show(MusicAddFavActivity.this, null, ""
					+ getText(R.string.music_all_add_loadding), true, true);
			// Made non-cancelable so the user waits for the database writes to finish.
			dialogs.setCancelable(false);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result)
		{
			dialogs.dismiss();
			// Shown whenever doInBackground returns. The task does not look at what insetMusicFav
			// did.
			UIHelper.showCenterToast(MusicAddFavActivity.this,"" + getText(R.string.music_all_add_success));
			finish();
			super.onPostExecute(result);
		}
	}
}
