/*
 * Holds the custom permission name string declared for this package.
 */
package cn.selnevex;

public final class Manifest { 
  public static final class permission {
    public static final String JPUSH_MESSAGE="cn.selnevex.permission.JPUSH_MESSAGE";
  }
}
