/*
 * Routes URLs from an Activity to outside handlers. handleUrl first tries openLink, which handles
 * mailto links, one prefixed intent form and local file URLs. If openLink does not handle the URL,
 * handleUrl falls back to launchIntentUri, which parses the URL as an intent URI and starts it, or
 * sends the user to a package page when nothing can open it. Each path returns true only when it
 * has taken over the URL.
 */
package io.belnetia.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.MailTo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.webkit.URLUtil;

import com.file.manager.activities.FileManagerActivity;

import io.belnetia.R;

import java.io.File;
import java.net.URISyntaxException;
import java.util.List;
import java.util.regex.Pattern;

@SuppressWarnings("WeakerAccess")
public class LinkHandler {
	private static final Pattern intentPattern = Pattern.compile(com.a_2.a(new byte[]{}, ""));
	public static final String fileUrlPrefix = com.a_2.a(new byte[]{}, "");

	/**
	 * The short-circuit means launchIntentUri runs only when openLink returns false.
	 */
	public static boolean handleUrl(Activity activity, String url) {
		return openLink(activity, url) || launchIntentUri(activity, url);
	}

	public static boolean openLink(@NonNull Activity activity, String url) {
		// A mailto link is turned into an email intent built from the recipient, subject, body and
		// cc parsed out of it.
		if (MailTo.isMailTo(url)) {
			MailTo mt = MailTo.parse(url);
			activity.startActivity(createEmailIntent(mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc()));
			return true;
		}
		if (url.startsWith(com.a_2.a(new byte[]{}, ""))) {
			try {
				Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				intent.addCategory(com.a_2.a(new byte[]{}, ""));
				// Clearing the component and selector means the intent resolves through intent
				// filters, not straight to a named component.
				intent.setComponent(null);
				intent.setSelector(null);
				activity.startActivity(intent);
				return true;
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return false;
		} else if (URLUtil.isFileUrl(url)) {
			File filePath = new File(url.replace(fileUrlPrefix, ""));
			if (filePath.exists()) {
				FileManagerActivity.start(activity, filePath.getParent());
			} else {
				UiUtils.showSnackbar(activity, R.string.message_open_download_fail);
			}
			return true;
		}
		return false;
	}

	public static boolean launchIntentUri(@NonNull Activity activity, String url) {
		// URLs containing any of these fragments are refused before parsing.
		if (url != null
				&&
				(url.contains(com.a_2.a(new byte[]{}, ""))
						&& !url.startsWith(com.a_2.a(new byte[]{}, ""))
						|| url.contains(com.a_2.a(new byte[]{}, ""))
						|| url.contains(com.a_2.a(new byte[]{}, ""))
						|| url.contains(com.a_2.a(new byte[]{}, ""))
						|| url.contains(com.a_2.a(new byte[]{}, "")))){
			return false;
		}
		try {
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			intent.addCategory(com.a_2.a(new byte[]{}, ""));
			intent.setComponent(null);
			intent.setSelector(null);

			// When no activity resolves and the intent names a package, a new intent is built from
			// a fixed URI prefix plus that package name.
			if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
				String packagename = intent.getPackage();
				if (packagename != null) {
					intent = new Intent(com.a_2.a(new byte[]{}, ""),
							Uri.parse(com.a_2.a(new byte[]{}, "") + packagename));
					intent.addCategory(com.a_2.a(new byte[]{}, ""));
					activity.startActivity(intent);
					return true;
				}
				return false;
			} else {
				// Starts the intent if the URL does not fully match intentPattern, or if some
				// resolved handler declares data authorities. Request code -1 means no result is
				// expected. Any exception makes the method return false.
				if (!intentPattern.matcher(url).matches() || hasDataHandler(activity, intent)) {
					if (activity.startActivityIfNeeded(intent, -1)) return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Returns true as soon as one resolved filter has at least one data authority. A null or empty
	 * result, or filters that are all null, give false.
	 */
	private static boolean hasDataHandler(Context context,@NonNull Intent intent) {
		List<ResolveInfo> resolved = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
		if (resolved == null || resolved.isEmpty()) return false;
		for (ResolveInfo info : resolved) {
			IntentFilter filter = info.filter;
			if (filter == null) continue;
			if (filter.countDataAuthorities() != 0) return true;
		}
		return false;
	}
	@NonNull
	public static Intent createEmailIntent(String address, String subj, String body, String cc) {
		Intent intent = new Intent(com.a_2.a(new byte[]{}, ""));
		intent.putExtra(com.a_2.a(new byte[]{}, ""), new String[]{ address });
		intent.putExtra(com.a_2.a(new byte[]{}, ""), body);
		intent.putExtra(com.a_2.a(new byte[]{}, ""), subj);
		intent.putExtra(com.a_2.a(new byte[]{}, ""), cc);
		intent.setType(com.a_2.a(new byte[]{}, ""));
		return intent;
	}
}
