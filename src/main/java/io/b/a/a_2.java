package io.b.a;

/**
 * The app's download settings: the engine's defaults.
 */
public class a_2 extends cn.uc.library.easydownload.a_2.d {
}
