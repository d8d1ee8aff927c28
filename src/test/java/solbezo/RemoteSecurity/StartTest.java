/*
 * Checks what a first launch without saved panels shows, and the confirmation the back key asks
 * for before the app leaves. Each test enters through Start.launch, so it begins from the
 * manifest's launcher activity with the main looper idled.
 */
package solbezo.RemoteSecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static solbezo.RemoteSecurity.TestUtil.tap;

import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstLaunchShowsTheEmptyPanelsScreen() throws Exception {
		MainActivity activity = (MainActivity) Start.launch();

		// With no saved panels, the app opens on the "settings" fragment, its list is empty, the
		// add button shows and the wait indicator is hidden.
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("settings").isVisible());
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.aggiungiImpianto).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.attesa).getVisibility());
	}

	/**
	 * Sends both the down and the up event, then idles so the exit dialog is shown before the test
	 * looks it up.
	 */
	private static void pressBack(MainActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		TestUtil.idle();
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		MainActivity activity = (MainActivity) Start.launch();

		pressBack(activity);
		// The exit dialog is a DialogFragment found by its "exit" tag.
		DialogFragment exit = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("exit");
		tap(exit.getView().findViewById(R.id.btnAnnulla));
		assertFalse(activity.isFinishing());
		// After Cancel the dialog may be gone or only hidden; either passes, as long as the
		// activity keeps running.
		assertFalse(exit.getDialog() != null && exit.getDialog().isShowing());

		pressBack(activity);
		// Looked up again, because a second back press can add a new fragment under the same tag.
		exit = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("exit");
		assertTrue(exit.getDialog().isShowing());
		tap(exit.getView().findViewById(R.id.btnOk));
		assertTrue(activity.isFinishing());
	}
}
