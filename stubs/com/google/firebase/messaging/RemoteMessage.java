// Stand-in for Firebase Messaging's RemoteMessage: a message's data and time to live.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final int ttl;

    RemoteMessage(Map<String, String> data, int ttl) {
        this.data = data;
        this.ttl = ttl;
    }

    public Map<String, String> getData() {
        return data;
    }

    public int getTtl() {
        return ttl;
    }

    public static class Builder {
        private final Map<String, String> data = new HashMap<>();
        private int ttl;

        /**
         * The target passed in is dropped here, while the library's builder keeps it for the
         * message it builds.
         */
        public Builder(String to) {
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setTtl(int ttl) {
            this.ttl = ttl;
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(new HashMap<>(data), ttl);
        }
    }
}
