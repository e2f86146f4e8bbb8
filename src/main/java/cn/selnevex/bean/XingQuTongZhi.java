package cn.selnevex.bean;

/**
 * A new interest (label with no share yet) of the interest record, filled by Gson.
 */
public class XingQuTongZhi {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
