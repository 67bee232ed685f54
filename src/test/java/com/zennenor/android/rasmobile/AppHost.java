package com.zennenor.android.rasmobile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host's part for the app under Robolectric: the launcher's intent, the permissions a user
 * grants, the main looper, and the activities that the app asks the system to start.
 */
public final class AppHost {
	private AppHost() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the activity that the manifest names for the launcher, with the launcher's intent. */
	public static Activity launch() throws Exception {
		shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Intent query = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(query, 0);
		Intent intent = new Intent(query).setClassName(app(), found.get(0).activityInfo.name)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return start(intent);
	}

	/** Starts the activity that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		idle();
		return controller.get();
	}

	/** Lets the main looper run, and waits a little for the app's worker threads to post to it. */
	public static void idle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the activity asks for another one to start and starts it; null if none comes. */
	public static Activity next(Activity from) throws Exception {
		for (int i = 0; i < 250; i++) {
			Intent intent = shadowOf(from).getNextStartedActivity();
			if (intent == null) {
				intent = shadowOf(app()).getNextStartedActivity();
			}
			if (intent != null && intent.getComponent() != null) {
				return start(intent);
			}
			idle();
		}
		return null;
	}

	/** The texts that the screen shows, in the order of its views. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into a PNG. */
	public static File savePng(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The first view of the type in the tree, depth first; null if none. */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Ends an activity that a test started, as the system ends it. */
	public static void close(Activity activity) {
		if (!activity.isDestroyed()) {
			ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
			controller.pause().stop().destroy();
		}
	}
}
