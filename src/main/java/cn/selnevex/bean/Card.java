package cn.selnevex.bean;

/**
 * There are no setters and the fields are package-private, so only code in cn.selnevex.bean can
 * change values after construction.
 */
public class Card {
    int image;
    int icon;
    int index;
    String data;

    public int getImage() {
        return image;
    }

    public int getIcon() {
        return icon;
    }

    public int getIndex() {
        return index;
    }

    public String getData() {
        return data;
    }

    public Card(int image, int icon, int index, String data) {
        this.image = image;
        this.icon = icon;
        this.index = index;
        this.data = data;
    }
}
