package com.brimeria.aap_leader_profile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What the tests share: the app's AsyncTasks run on an executor that the test drains, the
 * launcher as the system starts it, and the texts a user sees.
 */
@RunWith(AppRunner.class)
public abstract class AppHost {
	/** The menu the bundled data gives every leader: the profile screen's tab names. */
	static final String[] MENU = { "Profile", "Image Gallery", "Video Gallery", "Audio Gallery",
			"Leadership", "Issue List", "Political Team" };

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

	/** The intent the home's grid starts for a leader. */
	protected static Intent profileIntent(String id, String name) {
		return new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
				.putExtra("name", name).putExtra("id_leader", id).putExtra("menulist", MENU);
	}

	/** The app's database, opened as the app opens it. */
	protected static SQLiteDatabase db() {
		return RuntimeEnvironment.getApplication().openOrCreateDatabase("androidData.sqlite", 0, null);
	}

	/** The first column of each row that a query of the app's database gives. */
	protected static List<String> column(String sql) {
		SQLiteDatabase db = db();
		Cursor cursor = db.rawQuery(sql, null);
		List<String> values = new ArrayList<String>();
		while (cursor.moveToNext()) {
			values.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return values;
	}

	/** The one value that a query of the app's database gives. */
	protected static String query(String sql) {
		return column(sql).get(0);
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
