// Stand-in for the share SDK's global switches (com.umeng.socialize.Config).
package com.umeng.socialize;

/** Global share settings. */
public class Config {
    /** Whether the SDK's own share editor is shown; this stand-in never shows one. */
    public static boolean OpenEditor = true;
}
