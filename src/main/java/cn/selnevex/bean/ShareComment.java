package cn.selnevex.bean;

/**
 * Element of ShareDetail's praise list; nothing reads its members.
 */
public class ShareComment {
}
