/*
 * One entry for a country dialing-code list, holding the name, the code, a sort key, a flag image
 * and the code with its separators removed.
 */
package cn.selnevex.ui.zone;

import android.graphics.drawable.Drawable;

public class CountryModel {
	public String countryName;// 国家名
	public String countryNumber;// 国家号码
	public String countrySortKey;// 国家的声母
	public String simpleCountryNumber;// 去除' '和' - '后的国家号码
	public Drawable contactPhoto;// 国旗

	public CountryModel(String countryName, String countryNumber,
			String countKey) {
		this.countryName = countryName;
		this.countryNumber = countryNumber;
		this.countrySortKey = countKey;

		if (countryNumber != null) {
			// Strips hyphens and whitespace, so "+1 - 268" becomes "+1268"; the field stays null
			// when no code is given.
			this.simpleCountryNumber = countryNumber.replaceAll("\\-|\\s", "");
		}
	}
}
