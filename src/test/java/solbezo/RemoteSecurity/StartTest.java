package solbezo.RemoteSecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static solbezo.RemoteSecurity.TestUtil.tap;

import android.support.v4.app.DialogFragment;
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

		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("settings").isVisible());
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.aggiungiImpianto).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.attesa).getVisibility());
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		MainActivity activity = (MainActivity) Start.launch();

		activity.onBackPressed();
		TestUtil.idle();
		DialogFragment exit = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("exit");
		tap(exit.getView().findViewById(R.id.btnAnnulla));
		assertFalse(activity.isFinishing());
		assertFalse(exit.getDialog() != null && exit.getDialog().isShowing());

		activity.onBackPressed();
		TestUtil.idle();
		exit = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("exit");
		assertTrue(exit.getDialog().isShowing());
		tap(exit.getView().findViewById(R.id.btnOk));
		assertTrue(activity.isFinishing());
	}
}
