/*
 * Lets the user pick a country calling code. onCreate first fills countries through readCountries,
 * then binds ZoneAdapter and an item-click listener over that same list. Because of this, a
 * ListView position indexes straight into countries. readCountries builds each entry from a
 * comma-separated asset line, takes initials from the hyphen-separated spelling and sorts by
 * countrySortKey. The adapter shows a letter header wherever the key's first letter changes, and a
 * tap sets the result and finishes.
 */
package cn.selnevex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.ui.base.BaseActivity;
import cn.selnevex.ui.zone.CountryModel;
import cn.selnevex.ui.zone.CountrySortToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 国家和地区区号选择 activity_reg_zone: countries from the asset country_code.txt (one
 * "name,code,PIN-YIN" a line), sorted by their pinyin initials. A tap returns RESULT_OK with the
 * code in "countryNumber" (request 99 of ValiCodeView).
 */
public class RegZoneActivity extends BaseActivity {

	private List<CountryModel> countries = new ArrayList<CountryModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_zone);
		// This has to run before the adapter is set. The list is filled only here and never
		// changed later, so the adapter never needs notifyDataSetChanged.
		readCountries();

		findViewById(R.id.tv_reg_zone_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView lv = (ListView) findViewById(R.id.lv_reg_zone);
		lv.setAdapter(new ZoneAdapter());
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().putExtra("countryNumber",
						countries.get(position).simpleCountryNumber));
				finish();
			}
		});
	}

	private void readCountries() {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					getAssets().open("country_code.txt"), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				String[] f = line.split(",");
				// Lines with fewer than three fields are skipped instead of failing on f[2]. A
				// blank line is one example: it splits into a single empty field.
				if (f.length < 3)
					continue;
				CountrySortToken token = new CountrySortToken();
				token.chName = f[0];
				token.wholeSpell = f[2];
				// Appends the first letter of each hyphen-separated part. For example, a spelling
				// of "ZHONG-GUO" appends Z and then G.
				for (String s : token.wholeSpell.split("-"))
					token.simpleSpell += s.charAt(0);
				countries.add(new CountryModel(token.chName, f[1], token.simpleSpell));
			}
			// If a read throws, this close is skipped. The countries read so far are still sorted
			// below and shown.
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Sorting by countrySortKey keeps countries with the same first initial next to each
		// other, which the adapter's letter headers depend on.
		Collections.sort(countries, new Comparator<CountryModel>() {
			@Override
			public int compare(CountryModel a, CountryModel b) {
				return a.countrySortKey.compareTo(b.countrySortKey);
			}
		});
	}

	private class ZoneAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return countries.size();
		}

		@Override
		public Object getItem(int position) {
			return countries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.item_reg_zone, parent, false);
			CountryModel model = countries.get(position);
			// The letter heads each group of countries with the same first initial.
			String letter = model.countrySortKey.substring(0, 1);
			TextView tvLetter = (TextView) convertView.findViewById(R.id.tv_item_zone_letter);
			tvLetter.setText(letter);
			// A header shows on the first row, or when the previous row's key starts with a
			// different letter. For keys AG, AL, BX, this gives A over the first row, none over
			// the second and B over the third. Visibility is set on every call because rows are
			// recycled.
			tvLetter.setVisibility(position == 0
					|| !countries.get(position - 1).countrySortKey.startsWith(letter) ? View.VISIBLE : View.GONE);
			((TextView) convertView.findViewById(R.id.tv_item_zone_name)).setText(model.countryName);
			((TextView) convertView.findViewById(R.id.tv_item_zone_number)).setText(model.countryNumber);
			return convertView;
		}
	}
}
