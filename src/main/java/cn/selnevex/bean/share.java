/*
 * Holds a private list of image strings and an int browse count.
 */
package cn.selnevex.bean;

import java.util.ArrayList;

public class share {
    private ArrayList<String> images;
    private int browse_number;
}
