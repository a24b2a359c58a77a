/*
 * A singleton that decides whether a web request should be blocked by its host name. loadState
 * reads the enabled flag from PreferenceStore and, on its first call, starts a background RxJava
 * job that fills a synchronized set with hosts read line by line from an asset file. shouldBlock
 * takes the host out of a URL and looks it up in that set, and getEmptyResponse supplies the reply
 * to serve instead. setEnabled stores the flag and triggers loading when blocking is switched on.
 */
package io.belnetia.common.util;

import android.content.Context;
import android.os.Build;
import android.webkit.WebResourceResponse;

import com.StringDecoder;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AdBlockFilter {

    public static final String AD_BLOCK_KEY = StringDecoder.decode(new byte[]{}, "");
    private boolean enabled;
    private Set<String> blockedHosts;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static AdBlockFilter instance = new AdBlockFilter();
    private WebResourceResponse emptyResponse;

    public static AdBlockFilter getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(Context context, boolean enabled) {
        this.enabled = enabled;
        PreferenceStore.putBoolean(context, AD_BLOCK_KEY, enabled);
        // Only switching on loads hosts; switching off keeps the set in memory, but shouldBlock
        // then stops consulting it.
        if (enabled) {
            loadState(context);
        }
    }

    public WebResourceResponse getEmptyResponse() {
        // Built once and reused for every blocked request.
        if (emptyResponse == null) {
            emptyResponse = new WebResourceResponse(null, null, null);
            // The status setter exists only from API 21, so older devices get the response without
            // a status.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                emptyResponse.setStatusCodeAndReasonPhrase(205, StringDecoder.decode(new byte[]{}, ""));
            }
        }
        return emptyResponse;
    }

    public boolean shouldBlock(String url) {
        // Returns false until loadState has created the set, and while the loader is still running
        // only the hosts read so far can match.
        if(enabled && url != null && blockedHosts!= null) {
            int start = url.indexOf(StringDecoder.decode(new byte[]{}, ""));
            if(start == -1) {
                return false;
            }
            // Moves start three characters past the beginning of the match, so it points at the
            // first character of the host.
            start += 3;
            int end = url.indexOf(StringDecoder.decode(new byte[]{}, ""), start);
            // With no later separator the host runs to the end of the URL; the lookup is exact, so
            // a subdomain of a listed host does not match.
            String host = end == -1 ? url.substring(start): url.substring(start, end);
            return blockedHosts.contains(host);
        }
        return false;
    }

    public void loadState(final Context context) {
        // Defaults to enabled when no preference has ever been stored.
        enabled = PreferenceStore.getBoolean(context, AD_BLOCK_KEY, true);
        // The flag is refreshed on every call, but the host file is read only on the first call.
        if(blockedHosts != null) {
            return;
        }
        // filled by the loader while web views already ask
        blockedHosts = Collections.synchronizedSet(new HashSet<String>());
        Completable.fromAction(() -> {
            loadHosts(context);
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    private void loadHosts(final Context context) {
        // Try-with-resources closes the asset stream; each line is added exactly as read, and an
        // IOException leaves the set holding only the lines read before it.
        try (InputStream is = context.getAssets().open(StringDecoder.decode(new byte[]{}, ""))) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            for(String host; (host = reader.readLine()) != null;) {
                blockedHosts.add(host);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
