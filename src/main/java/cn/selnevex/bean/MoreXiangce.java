/*
 * Holds one album picture: its image path, text, a numeric share id and a fun name. There is no
 * empty constructor, so all four values must be supplied when the object is created.
 */
package cn.selnevex.bean;

public class MoreXiangce {
    private String img_path;
    private String context;
    /**
     * An int here, while the ImgList entries in Recordxiangce hold shareID as a String.
     */
    private int shareID;
    private String funName;

    public MoreXiangce(String img_path, String context, int shareID, String funName) {
        this.img_path = img_path;
        this.context = context;
        this.shareID = shareID;
        this.funName = funName;
    }

    public String getImg_path() {
        return img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public int getShareID() {
        return shareID;
    }

    public void setShareID(int shareID) {
        this.shareID = shareID;
    }

    public String getFunName() {
        return funName;
    }

    public void setFunName(String funName) {
        this.funName = funName;
    }
}
