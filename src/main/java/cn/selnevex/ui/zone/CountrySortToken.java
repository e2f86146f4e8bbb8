/*
 * Country name with its pinyin initials and full pinyin, each starting as an empty string.
 */
package cn.selnevex.ui.zone;

public class CountrySortToken {
	public String simpleSpell = "";// 汉字拼音首字符首字母，大写
	public String wholeSpell = "";// 汉字全部拼音，大写，用-隔开
	public String chName = "";// 国家名
}
