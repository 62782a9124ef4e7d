package com.brimeria.aap_leader_profile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What the tests share: the app's AsyncTasks run on an executor that the test drains, the
 * launcher as the system starts it, and the texts a user sees.
 */
@RunWith(AppRunner.class)
public abstract class AppHost {
	protected PausedExecutorService tasks;

	@Before
	public void overrideAsyncTasks() {
		tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	@After
	public void stopAsyncTasks() {
		tasks.shutdownNow();
	}

	/** Runs the main looper and the background tasks until neither has work left. */
	protected void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		} while (tasks.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	protected HomeActivity launch() {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class)
				.setup();
		settle();
		return controller.get();
	}

	/** The texts of the visible TextViews (buttons included) and WebViews under a view. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof WebView && shadowOf((WebView) view).getLastLoadData() != null) {
			texts.add(shadowOf((WebView) view).getLastLoadData().data);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
