package com.brimeria.aap_leader_profile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would (README): launches the launcher Activity, lets its loading
 * finish, saves a picture of the window to target/home.png and prints the texts on screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHost {
	@Test
	public void start() throws Exception {
		View window = launch().getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
				Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (OutputStream out = new FileOutputStream("target/home.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Texts on screen: " + texts(window));
	}
}
