package io.belnetia.pojo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class TaggedValues implements Serializable {
    public final String key;
    public final String value;
    public final long timestamp;
    public final List<String> values;

    public TaggedValues(String key, String value, long timestamp, String... values) {
        this.key = key;
        this.value = value;
        this.timestamp = timestamp;
        if (values != null && values.length > 0) {
            if (values.length % 2 == 0) {
                this.values = Arrays.asList(values);
            } else {
                throw new IllegalArgumentException(com.a_2.a(new byte[]{}, ""));
            }
        } else {
            this.values = null;
        }
    }
}
