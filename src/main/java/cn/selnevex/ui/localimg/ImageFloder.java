package cn.selnevex.ui.localimg;

import java.util.HashMap;
import java.util.List;

/**
 * One picture folder of the picker. The "常用图片" folder has no dir; its pictures are imgMap
 * (taken time to path) in the order of imgTime (newest first).
 */
public class ImageFloder {
	private String dir;
	private String firstImagePath;
	private String name;
	private int count;
	private HashMap<Long, String> imgMap;
	private List<Long> imgTime;

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Number of pictures: the folder's count, or the size of imgTime for the "常用图片" folder.
	 */
	public int getCount() {
		return dir == null && imgTime != null ? imgTime.size() : count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setImgMap(HashMap<Long, String> imgMap) {
		this.imgMap = imgMap;
	}

	public void setImgTime(List<Long> imgTime) {
		this.imgTime = imgTime;
	}
}
