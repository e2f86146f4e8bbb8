/*
 * Inflates a card layout with three images and a grid of labels, then fills it from a Card object.
 * The grid is backed by one list that this view owns. setData refills that list in place and
 * notifies the adapter, so the adapter built in init keeps showing the same list.
 */
package cn.selnevex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.selnevex.R;
import cn.selnevex.adapter.RegSecLableAdapter;
import cn.selnevex.bean.Card;
import cn.selnevex.utils.ScreenUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 卡片View
 * 
 * @ClassName: CardView
 */
public class CardView extends LinearLayout {
	private Context context;
	private RegSecLableAdapter adapter;
	private ImageView ivImage;
	private ImageView ivIcon;
	private ImageView ivIndex;
	private GridView gvLables;
	private ArrayList<String> secLableData = new ArrayList<String>();

	public CardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public CardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CardView(Context context) {
		this(context, null);
	}

	private void init() {
		inflate(context, R.layout.card_reg_choselable, this);
		ivImage = (ImageView) findViewById(R.id.iv_reg_chose_image);
		ivIcon = (ImageView) findViewById(R.id.iv_reg_chose_icon);
		ivIndex = (ImageView) findViewById(R.id.iv_reg_chose_index);
		gvLables = (GridView) findViewById(R.id.gv_reg_chose_lable);

		// Grid gaps are 2% of screen width in both directions. For example, a 1080-pixel screen
		// gives 21 pixels.
		int spec = (int) (ScreenUtils.getScreenWidth(context) * 0.02);
		gvLables.setHorizontalSpacing(spec);
		gvLables.setVerticalSpacing(spec);

		adapter = new RegSecLableAdapter(context, secLableData);
		gvLables.setAdapter(adapter);
	}

	public RegSecLableAdapter getSecAdapter() {
		return adapter;
	}

	public void setData(Card card) {
		try {
			ivImage.setImageResource(card.getImage());
			ivIcon.setImageResource(card.getIcon());
			ivIndex.setImageResource(card.getIndex());

			// Card data is JSON object text whose secondFun array holds the label strings. A parse
			// error or missing key jumps to the catch below after the three images are set but
			// before the old labels are cleared.
			JSONArray data = new JSONObject(card.getData())
					.getJSONArray("secondFun");

			secLableData.clear();
			for (int i = 0; i < data.length(); i++) {
				secLableData.add(data.getString(i));
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
