/*
 * Shows one of the host activity's two label lists as a four-column grid of text cells, picking
 * the list by the "index" argument: 0 gives getChosedList, anything else gives getUnChosedList.
 * The fragment registers itself as the activity's change listener, so the activity's onChanged
 * call redraws the grid. Tapping a cell hands that cell's JSON object back through setChosed. Each
 * cell is highlighted when its JSON text equals the activity's getChosed() value.
 */
package cn.selnevex.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.ui.PublishChoseLableActivity;
import cn.selnevex.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishChoseLableFm extends Fragment implements
		PublishChoseLableActivity.OnPublishChosedChangedListener {

	private Activity activity;
	private PublishBottomAdapter bottomAdapter;
	private List<JSONObject> data = new ArrayList<JSONObject>();
	private LayoutInflater inflater;
	private GridView gv;
	private int tvHeight;



	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		init();
		// The grid is reused across onCreateView calls, so if it is still attached to an earlier
		// container that container is emptied first; a view that already has a parent cannot be
		// returned as a new fragment view.
		ViewGroup vg = (ViewGroup) gv.getParent();
		if (vg != null) {
			vg.removeAllViewsInLayout();
		}
		return gv;
	}

	private void init() {
		activity = getActivity();
		// Everything in this block runs only the first time; later calls just refresh the activity
		// reference.
		if (gv == null) {
			inflater = LayoutInflater.from(activity);

			if (getArguments().getInt("index") == 0) {
				// The adapter reads this list on every draw, so the grid shows whatever the
				// activity's list holds at that moment.
				data = ((PublishChoseLableActivity)activity).getChosedList();
			} else {
				data = ((PublishChoseLableActivity)activity).getUnChosedList();
			}
			((PublishChoseLableActivity)activity).setOnPublishChosedChangedListener(this);
			// For example, a 1080 px wide screen gives 1080 * 0.103 = 111 px.
			tvHeight = (int) (ScreenUtils.getScreenWidth(activity) * 0.103);

			gv = new GridView(activity);
			gv.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			gv.setBackgroundColor(Color.WHITE);
			int padding = (int) (ScreenUtils.getScreenWidth(activity) * 0.04);
			gv.setPadding(padding, padding, padding, padding);
			// Integer division happens before the multiply: a 1080 px screen gives padding 43,
			// then 43 / 8 = 5, and 5 * 5 = 25 px spacing.
			gv.setVerticalSpacing(padding / 8 * 5);
			gv.setHorizontalSpacing(padding / 8 * 5);
			gv.setNumColumns(4);
			bottomAdapter = new PublishBottomAdapter();
			gv.setAdapter(bottomAdapter);

			// The position indexes the same data list the adapter draws from.
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					((PublishChoseLableActivity)activity).setChosed(data.get(position));

				}
			});
		}
	}

	@Override
	public void onChanged() {
		// Rebuilds every visible cell, so the highlight and the counts follow the activity's
		// latest lists.
		bottomAdapter.notifyDataSetChanged();
	}

	private class PublishBottomAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				JSONObject json = data.get(position);
				// A fresh cell is inflated on every call; convertView is not reused.
				View view = inflater.inflate(R.layout.item_lable_textview, null);
				TextView tv = (TextView) view.findViewById(R.id.tv_item_lable_textview);
				
				// The highlight test compares strings, so it matches only when the item serializes
				// to exactly the same JSON text as the chosen value.
				if (((PublishChoseLableActivity)activity).getChosed().equals(json.toString())) {
					tv.setBackgroundResource(R.drawable.funlable_bg);
				} else {
					tv.setBackgroundResource(R.drawable.baibaibaibai);
				}
				
				tv.setText(json.getString("name"));
				return view;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

	}

}
