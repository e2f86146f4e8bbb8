package cn.selnevex.bean;

/**
 * A phone contact offered in the invite-friends list.
 */
public class Linkman {
    private String name;
    private String phone;

    public Linkman(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
