package cn.selnevex;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
