/*
 * Holds one banner: its creation time, image path, title, fun_second_id, id and HTML path, all as
 * strings. It can be built empty and filled through setters, or filled at once through the
 * six-argument constructor.
 */
package cn.selnevex.bean;

public class Banner {

    private String create_time;
    private String images_path;
    private String banner_title;
    private String fun_second_id;
    private String id;
    private String html_path;

    /**
     * All fields stay null until the setters are called.
     */
    public Banner() {
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getImages_path() {
        return images_path;
    }

    public void setImages_path(String images_path) {
        this.images_path = images_path;
    }

    public String getBanner_title() {
        return banner_title;
    }

    public void setBanner_title(String banner_title) {
        this.banner_title = banner_title;
    }

    public String getFun_second_id() {
        return fun_second_id;
    }

    public void setFun_second_id(String fun_second_id) {
        this.fun_second_id = fun_second_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHtml_path() {
        return html_path;
    }

    public void setHtml_path(String html_path) {
        this.html_path = html_path;
    }

    /**
     * The parameter order differs from the order of the accessors above: create_time, images_path,
     * banner_title, fun_second_id, id, html_path. All six are Strings, so a swap compiles
     * unnoticed.
     */
    public Banner(String create_time, String images_path, String banner_title, String fun_second_id, String id, String html_path) {
        this.create_time = create_time;
        this.images_path = images_path;
        this.banner_title = banner_title;
        this.fun_second_id = fun_second_id;
        this.id = id;
        this.html_path = html_path;
    }
}
