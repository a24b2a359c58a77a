package cn.uc.android.library.easydownload.c;

/**
 * The task counts a download notification shows: a downloading, b waiting, c done, d all.
 */
public class a_2 {

    public final int a;
    public final int b;
    public final int c;
    public final int d;

    public a_2(int a, int b, int c, int d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }
}
