/*
 * Checks UrlUtils.normalizeUrl on a bare host, which is trimmed and given an http scheme and
 * trailing slash, and on text with a space when search is off and no template is given, which
 * yields an empty string.
 */
package io.belnetia.common.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlUtilsTest {

    @Test
    public void typedHostBecomesWebUrl() {
        assertEquals("http://example.com/", UrlUtils.normalizeUrl(" example.com ", true, "https://s.test/?q=%s"));
    }

    @Test
    public void textWithSpacesIsNoUrlWithoutSearch() {
        assertEquals("", UrlUtils.normalizeUrl("two words", false, null));
    }
}
