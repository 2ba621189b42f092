package com.garrino.englishtests;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvivik.feedget.learning.databases.LearningDatabase;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.rating.KTRating;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the system would under Robolectric: activities from their intents, the services
 * they start (an IntentService's work on the test thread), the main looper until nothing is left.
 */
public final class AppRun {

	public final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The providers of the manifest are created at the process start, as the system does, and the
	 * services the application started have run.
	 */
	public AppRun() {
		try {
			// a new process: the rating prompt's singleton (kept by the test JVM) is built again
			Field rating = KTRating.class.getDeclaredField("mInstance");
			rating.setAccessible(true);
			rating.set(null, null);
			for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
				app.getContentResolver().acquireContentProviderClient(provider.authority).close();
			}
		} catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// what the application started at its creation (content access, notifications)
		settle();
	}

	/**
	 * The process ends: its content database singleton, the media's file cache (on this app's
	 * files) and its snackbar queue go with it (the next test's app opens its own).
	 */
	public void end() {
		try {
			Field database = LearningDatabase.class.getDeclaredField("mInstance");
			database.setAccessible(true);
			database.set(null, null);
			Field mediaFiles = Media.class.getDeclaredField("mMediaCache");
			mediaFiles.setAccessible(true);
			mediaFiles.set(null, null);
			Field snackbars = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager");
			snackbars.setAccessible(true);
			snackbars.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The activity the manifest marks MAIN/LAUNCHER, created and shown. */
	public Activity startLauncher() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		assertEquals(1, found.size());
		main.setClassName(app, found.get(0).activityInfo.name);
		return show(main);
	}

	/** Creates, starts and resumes the activity of the intent, then lets the app settle. */
	public Activity show(Intent intent) {
		assertNotNull("no screen started", intent);
		Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
		settle();
		return activity;
	}

	/** The next screen the given one started, shown. */
	public Activity next(Activity from) {
		settle();
		return show(shadowOf(from).getNextStartedActivity());
	}

	/** Lets time pass on the main looper (the splash's display delay), then settles. */
	public void wait(Duration duration) {
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(duration);
		settle();
	}

	/**
	 * Runs every started service and the main looper until neither has work left, waiting for the
	 * loaders' background threads to hand their results to the main looper.
	 */
	public void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Intent service;
			while ((service = shadowOf(app).getNextStartedService()) != null) {
				runService(service);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} while (waitBackground());
	}

	/**
	 * True when some loading was waited for (its result is now on the main looper). Only the
	 * loaders' threads: the app's other tasks (the push registration and its retries) run on.
	 */
	private static boolean waitBackground() {
		ThreadPoolExecutor loaders;
		try {
			loaders = (ThreadPoolExecutor) Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR").get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		boolean waited = false;
		while (loaders.getActiveCount() > 0 || !loaders.getQueue().isEmpty()) {
			Thread.yield();
			waited = true;
		}
		return waited;
	}

	private void runService(Intent intent) {
		try {
			ResolveInfo resolved = intent.getComponent() != null ? null : app.getPackageManager().resolveService(intent, 0);
			if (intent.getComponent() == null && resolved == null) {
				return; // another app's service (the store's billing): not on this device
			}
			String name = intent.getComponent() != null ? intent.getComponent().getClassName() : resolved.serviceInfo.name;
			Class<? extends Service> cls = Class.forName(name).asSubclass(Service.class);
			Service service = Robolectric.buildService(cls, intent).create().get();
			if (service instanceof IntentService) {
				Method work = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				work.setAccessible(true);
				work.invoke(service, intent);
			} else {
				service.onStartCommand(intent, 0, 1);
			}
		} catch (Exception e) {
			throw new AssertionError("service " + intent + " failed", e);
		}
	}

	/** The activity class the intent starts; an implicit one is resolved on the manifest, with the type of its data as the system asks the provider. */
	String activityName(Intent intent) {
		if (intent.getComponent() != null) {
			return intent.getComponent().getClassName();
		}
		Intent typed = new Intent(intent);
		if (typed.getType() == null && typed.getData() != null) {
			typed.setDataAndType(typed.getData(), app.getContentResolver().getType(typed.getData()));
		}
		ResolveInfo found = app.getPackageManager().resolveActivity(typed, PackageManager.MATCH_DEFAULT_ONLY);
		assertNotNull("no screen for " + intent, found);
		return found.activityInfo.name;
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(activityName(intent));
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * What the screen shows, as a person would see it: its visible texts printed, and a PNG drawn
	 * with the native graphics into target/screenshots/NAME.png.
	 */
	public static void shoot(Activity activity, String name) {
		View root = activity.getWindow().getDecorView();
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 720, 1280);
		}
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("[" + name + "] " + activity.getClass().getSimpleName() + ":" + texts);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screenshots");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** The shown view (under root) whose text is the given one, or null. */
	public static View findText(View root, CharSequence text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.toString().contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
