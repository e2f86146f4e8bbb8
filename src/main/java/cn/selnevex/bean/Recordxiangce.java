/*
 * Holds one album group: a picture count, a fun name and id, and an array of ImgList entries, each
 * with path, text, share id and fun name. The group can be built empty and filled through setters,
 * or built at once through the four-argument constructor.
 */
package cn.selnevex.bean;

public class Recordxiangce {
    /**
     * Stored separately from imgList. Nothing in the class keeps it equal to imgList.length.
     */
    private int shareImgNum;
    private String funName;
    private String funID;
    /**
     * The array is stored and returned as the same reference, not a copy, so the caller and this
     * object share its contents.
     */
    private ImgList[] imgList;

    /**
     * Leaves shareImgNum at 0 and the references null.
     */
    public Recordxiangce() {
    }

    public Recordxiangce(int shareImgNum, String funName, String funID,ImgList[] imgList)
    {
        this.shareImgNum = shareImgNum;
        this.funName = funName;
        this.funID = funID;
        this.imgList = imgList;
    }

    public int getShareImgNum() {
        return shareImgNum;
    }

    public void setShareImgNum(int shareImgNum) {
        this.shareImgNum = shareImgNum;
    }

    public String getFunName() {
        return funName;
    }

    public void setFunName(String funName) {
        this.funName = funName;
    }

    public String getFunID() {
        return funID;
    }

    public void setFunID(String funID) {
        this.funID = funID;
    }

    public ImgList[] getImgList() {
        return imgList;
    }

    public void setImgList(ImgList[] imgList) {
        this.imgList = imgList;
    }

    /**
     * A non-static inner class, so an ImgList must be created through an existing Recordxiangce
     * instance. Unlike MoreXiangce, shareID is held as a String here.
     */
    public class ImgList {
        /**
         * Package-private fields without a modifier, so code in cn.selnevex.bean can also change
         * them directly, bypassing the setters.
         */
        String img_path;
        String context;
        String shareID;
        String funName;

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

        public String getShareID() {
            return shareID;
        }

        public void setShareID(String shareID) {
            this.shareID = shareID;
        }

        public String getFunName() {
            return funName;
        }

        public void setFunName(String funName) {
            this.funName = funName;
        }

        public ImgList(String img_path, String context, String shareID, String funName) {
            this.img_path = img_path;
            this.context = context;
            this.shareID = shareID;
            this.funName = funName;
        }
    }

}
