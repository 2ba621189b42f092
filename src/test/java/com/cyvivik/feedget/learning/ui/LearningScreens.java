package com.cyvivik.feedget.learning.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;

import com.cyvivik.feedget.learning.LearningTestApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.List;

/** How the learning screens' tests drive the app: intents resolved by the manifest, services and loaders run to their end. */
final class LearningScreens {

    private LearningScreens() {
    }

    /**
     * What the app holds when its learning screens open: the contest chosen (TOEIC) and the learning
     * provider created, as the system creates providers at the process start.
     */
    static void startApp() {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_CURRENT_CONTEST_TYPE", "TOEIC").commit();
        app.getContentResolver().acquireContentProviderClient(LearningTestApplication.AUTHORITY).close();
    }

    /**
     * The activity the manifest picks for an implicit intent of IntentUtils (its MIME type comes from
     * the provider, as the system does). Under the tests' small application, where the manifest
     * names one of the app's subclasses (they need the app's application), its learning base is
     * started, with the theme the manifest gives.
     */
    static <T extends Activity> ActivityController<? extends T> start(Intent intent, Class<T> learningBase) {
        Context app = RuntimeEnvironment.getApplication();
        Intent typed = new Intent(intent).setDataAndType(intent.getData(), intent.resolveType(app));
        ResolveInfo info = app.getPackageManager().resolveActivity(typed, 0);
        assertNotNull("no screen for " + typed, info);
        Class<? extends T> screen = learningBase;
        try {
            Class<?> declared = Class.forName(info.activityInfo.name);
            assertTrue(info.activityInfo.name, learningBase.isAssignableFrom(declared));
            if (!(app instanceof LearningTestApplication)) {
                screen = declared.asSubclass(learningBase);
            }
        } catch (ClassNotFoundException e) {
            // the app's subclass is not built yet
        }
        ActivityController<? extends T> controller = Robolectric.buildActivity(screen, intent);
        // the theme the manifest gives the screen
        controller.get().setTheme(info.activityInfo.getThemeResource());
        controller.setup();
        if (controller.get() instanceof FragmentActivity) {
            @SuppressWarnings("unchecked")
            ActivityController<? extends FragmentActivity> screenController = (ActivityController<? extends FragmentActivity>) controller;
            watch(screenController);
        }
        settle();
        return controller;
    }

    /** Runs the started services (quiz, user...) and the loaders until nothing is left to do. */
    static void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean worked = runStartedServices();
            worked |= finishRunningLoaders();
            shadowOf(Looper.getMainLooper()).idle();
            if (!worked) {
                return;
            }
        }
    }

    private static boolean runStartedServices() {
        boolean worked = false;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            worked = true;
            try {
                Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                if (IntentService.class.isAssignableFrom(service)) {
                    Robolectric.buildIntentService(service.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
                } else {
                    Robolectric.buildService(service, intent).create().startCommand(0, 1).destroy();
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return worked;
    }

    /**
     * Waits for the background part of the loaders the activity and its fragments are running (a
     * loader's result is handed over on the main looper, idled afterwards).
     */
    private static boolean finishRunningLoaders() {
        boolean worked = false;
        for (FragmentActivity activity : sActivities) {
            worked |= waitLoaders(activity.getSupportLoaderManager());
            List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment f : fragments) {
                    if (f != null && f.isAdded()) {
                        worked |= waitLoaders(f.getLoaderManager());
                    }
                }
            }
        }
        return worked;
    }

    private static final List<FragmentActivity> sActivities = new ArrayList<>();
    private static final List<ActivityController<?>> sControllers = new ArrayList<>();

    /** The screens whose loaders settle() waits for, closed by reset(). */
    static void watch(ActivityController<? extends FragmentActivity> controller) {
        sControllers.add(controller);
        sActivities.add(controller.get());
    }

    /**
     * Lets the screens' loads end, then closes the screens, so that no loader of theirs outlives the
     * test (a load left waiting on the test's database would hold a loader thread for good).
     */
    static void reset() {
        settle();
        for (ActivityController<?> controller : sControllers) {
            controller.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        sControllers.clear();
        sActivities.clear();
    }

    private static boolean waitLoaders(LoaderManager manager) {
        boolean worked = false;
        try {
            Object loaders = field(manager.getClass(), "mLoaders").get(manager);
            int size = (Integer) loaders.getClass().getMethod("size").invoke(loaders);
            for (int i = 0; i < size; i++) {
                Object info = loaders.getClass().getMethod("valueAt", int.class).invoke(loaders, i);
                Object loader = field(info.getClass(), "mLoader").get(info);
                if (loader instanceof AsyncTaskLoader) {
                    Object task = field(AsyncTaskLoader.class, "mTask").get(loader);
                    if (task != null) {
                        FutureTask<?> future = (FutureTask<?>) field(task.getClass().getSuperclass(), "mFuture").get(task);
                        try {
                            // runs it here unless a loader thread has taken it already (the
                            // shared loader threads may be held by an earlier test's loads)
                            future.run();
                            future.get(10, TimeUnit.SECONDS);
                        } catch (ExecutionException | CancellationException e) {
                            // the loader reports it itself
                        }
                        worked = true;
                    }
                }
            }
        } catch (ReflectiveOperationException | java.util.concurrent.TimeoutException | InterruptedException e) {
            throw new AssertionError(e);
        }
        return worked;
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Every view under root of the given class, in layout order. */
    static <V extends View> List<V> views(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <V extends View> void collect(View view, Class<V> type, List<V> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, found);
            }
        }
    }

    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
