/*
 * Immutable description of one column: its name, type, size and whether it is nullable. The
 * three-argument constructor defaults nullable to false. Four public name constants are computed
 * when the class loads.
 */
package io.belnetia.db.model;

public class TableSpec {
    public final String name;
    public final String type;
    public final int size;
    public final boolean nullable;

    public static final String COLUMN_1 = com.a_2.a(new byte[]{}, "");
    public static final String COLUMN_2 = com.a_2.a(new byte[]{}, "");
    public static final String COLUMN_3 = com.a_2.a(new byte[]{}, "");
    public static final String COLUMN_4 = com.a_2.a(new byte[]{}, "");

    public TableSpec(String name, String type, int size) {
        this(name, type, size, false);
    }

    public TableSpec(String name, String type, int size, boolean nullable) {
        this.name = name;
        this.type = type;
        this.size = size;
        this.nullable = nullable;
    }
}
