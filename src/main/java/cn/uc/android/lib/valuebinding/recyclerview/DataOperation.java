package cn.uc.android.lib.valuebinding.recyclerview;

/**
 * A change to a bound list, as RecyclerViewBinding applies it: 0 insert at the head, 1 insert a
 * list at the head, 2 append, 3 append a list, 4 update the item with the same key, 5 delete the
 * item with the same key, 6 insert at index, 7 insert a list at index.
 */
public class DataOperation {

    public final int type;
    public final Object data;
    public int index;

    private DataOperation(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public static DataOperation create(int type, Object data) {
        return new DataOperation(type, data);
    }
}
