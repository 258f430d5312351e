/*
 * Android helpers around the app's own package: reading its version and signing data, showing or
 * hiding the soft keyboard, reading the clipboard, and sending audio files to other apps. The
 * audio methods share one route. A path is turned into a content URI under the app's file provider
 * authority and wrapped in a view or send intent. That intent is handed to startChooser, which
 * grants read access on the URIs before it launches the chooser.
 */
package app.storage;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.Logger;
import res.GenderLabelRes;
import res.PluralsRes;

public class AppUtils {

	/**
	 * FileProvider.getUriForFile only succeeds for a path covered by a provider registered under
	 * this authority, which is the package name plus ".app_file_provider".
	 */
	public static Uri getFileUri(Context context, String path) {
		String authority = context.getApplicationContext().getPackageName() + ".app_file_provider";
		return FileProvider.getUriForFile(context, authority, new File(path));
	}

	/**
	 * Returns only the first signing certificate, or null when the lookup fails for any reason.
	 */
	public static Signature getSignature(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return pi.signatures[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static long getVersionCode(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// From API 28 the full long version code is read; older releases only expose the int
			// field.
			return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ? pi.getLongVersionCode() : pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "0";
	}

	public static boolean hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		return false;
	}

	/**
	 * Failures to launch, such as no store app being installed, are caught and ignored.
	 */
	public static void openPlayStore(Context context) {
		try {
			final String appPackageName = context.getPackageName();
			try {
				String packageUrl = "market://details?id=" + appPackageName;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(packageUrl));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Restricting the intent to this package sends the market link to the store app
				// rather than to any handler of the scheme.
				intent.setPackage("com.android.vending");
				context.startActivity(intent);
			} catch (Exception e) {
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true as soon as the chooser is started; a null path only logs a warning and returns
	 * false.
	 */
	public static boolean openAudioFile(Context context, String filePath, String title) {
		if (filePath != null) {
			Uri uri = AppUtils.getFileUri(context, filePath);

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "audio/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			AppUtils.startChooser(context, Collections.singletonList(uri), intent, context.getResources().getString(GenderLabelRes.openAudioTitle, title));
			return true;
		} else {
			Logger.warn("There no record selected!");
		}
		return false;
	}

	/**
	 * Reads only the first clip item, and returns an empty string when there is no clip, no item
	 * or no text.
	 */
	public static final String getClipboardText(Context context) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = clipboard.getPrimaryClip();
		String text = "";
		if (clip != null && clip.getItemCount() > 0) {
			CharSequence textObj = clip.getItemAt(0).getText();
			if (textObj != null) {
				text = textObj.toString();
			}
		}
		return text;
	}

	public static boolean shareAudio(Context context, String filePath, String title, String format) {
		if (filePath != null) {
			Uri uri = AppUtils.getFileUri(context, filePath);

			Intent intent = new Intent(Intent.ACTION_SEND);
			// The MIME type is built from the format, so "mp3" gives "audio/mp3".
			intent.setType("audio/" + format);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			AppUtils.startChooser(context, Collections.singletonList(uri), intent, context.getResources().getString(GenderLabelRes.shareAudioTitle, title));
			return true;
		} else {
			Logger.warn("There no record selected!");
		}
		return false;
	}

	public static void shareAudioFiles(Context context, List<String> filePaths) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		shareIntent.setType("audio/*");
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		ArrayList<Uri> uris = new ArrayList<>();
		for (String file : filePaths) {
			String authority = context.getApplicationContext().getPackageName() + ".app_file_provider";
			uris.add(FileProvider.getUriForFile(context, authority, new File(file)));
		}
		shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		// The count is passed twice, once to pick the plural form and once as the format argument,
		// so for three files the plural text for 3 is chosen and 3 is inserted into it.
		AppUtils.startChooser(context, uris, shareIntent, context.getResources().getQuantityString(PluralsRes.shareAudioFilesTitle, filePaths.size(), filePaths.size()));
	}

	public static boolean showKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			return imm.showSoftInput(view, 0);
		}
		return false;
	}

	/**
	 * Grants read permission on every URI to each package that resolves the chooser intent, then
	 * starts it. NEW_TASK lets the chooser start from a non-activity context.
	 */
	public static void startChooser(Context context, List<Uri> uris, Intent appIntent, String title) {
		Intent intent = Intent.createChooser(appIntent, title);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resInfoList) {
			String packageName = resolveInfo.activityInfo.packageName;
			for (Uri uri : uris) {
				context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
		}
		context.startActivity(intent);
	}
}
