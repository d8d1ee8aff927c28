/*
 * Starts the app the way the launcher would, inside Robolectric with native graphics so drawing
 * produces real pixels. It then draws the window's decor view into a PNG and prints every visible,
 * non-empty text in the view tree. launch() also serves the other tests as their entry point, and
 * it idles the main looper so the screen has settled before anything inspects it.
 */
package solbezo.RemoteSecurity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part: starts the manifest's launcher activity as Android does, writes what it shows
 * to target/screen.png and prints the texts on screen. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** Starts the activity that the manifest names for MAIN/LAUNCHER. */
	@SuppressWarnings("unchecked")
	static Activity launch() throws Exception {
		// setPackage limits the MAIN/LAUNCHER query to this app's own manifest entries.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		// Takes the first match; a manifest with no launcher activity leaves the list empty and
		// get(0) throws.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
		// setup() drives the activity through create, start, resume and visible, handing it the
		// same launcher intent the system would.
		Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
		// Runs work posted to the main thread, such as fragment transactions, so callers see the
		// settled screen.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return activity;
	}

	static void screenshot(Activity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect; try-with-resources closes
			// the file even if compress fails.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void printTexts(View v) {
		// A view that is INVISIBLE or GONE ends the walk for its whole subtree, so texts under a
		// hidden parent are not printed.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		// Depth-first walk in child order, so the texts come out in layout order.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
	}

	@Test
	public void start() throws Exception {
		Activity activity = launch();
		screenshot(activity, "target/screen.png");
		printTexts(activity.getWindow().getDecorView());
	}
}
