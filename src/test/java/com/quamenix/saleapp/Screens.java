/*
 * Draws an activity's whole window into an ARGB bitmap and saves it as a PNG named after the given
 * name.
 */
package com.quamenix.saleapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes a PNG of an activity's window to target/screens/ (needs @GraphicsMode(NATIVE) on the test class). */
public final class Screens {

	private Screens() {
	}

	public static void snap(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		// A window not yet laid out reports zero size, which createBitmap refuses, so 480 by 800
		// is used then.
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// The result of mkdirs is not checked; an existing directory is fine.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
