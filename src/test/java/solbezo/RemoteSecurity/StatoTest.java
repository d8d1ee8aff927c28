/*
 * Tests the status screens end to end. Each test writes one preferred panel to Connection.con,
 * installs an SMS app and launches. It then taps through dialogs found by fragment tag and reads
 * the SMS the app hands to the SMS app as "number: body". Panel types 0 to 3 need a user code in
 * the "conferma" dialog and put it before the command. Type 4 opens "Stato_Pratika", and its
 * bodies carry no code. The helpers here are reused by ZoneUsciteTest.
 */
package solbezo.RemoteSecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static solbezo.RemoteSecurity.TestUtil.nextSms;
import static solbezo.RemoteSecurity.TestUtil.tap;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Status screens: arm, disarm and queries by SMS, for panel types 0-3 and 4. */
@RunWith(RobolectricTestRunner.class)
public class StatoTest {

	/**
	 * The panel's number; expected strings start with it because nextSms prefixes the smsto:
	 * number of each sent intent.
	 */
	static final String NUM = "3331234567";

	/** Starts the app on a preferred panel of the given type: areas A-C, or zones 1-3 for type 4. */
	static MainActivity start(int tipo) throws Exception {
		// Keys come before names: for type 4 the keys are digits, for the others letters, and SMS
		// bodies carry the keys (for example "AC" or "13"), not the names.
		TestUtil.savePanels(RuntimeEnvironment.getApplication(), tipo == 4
				? TestUtil.panel("Casa", NUM, tipo, true, "1", "Zona 1", "2", "Zona 2", "3", "Zona 3")
				: TestUtil.panel("Casa", NUM, tipo, true, "A", "Area A", "B", "Area B", "C", "Area C"));
		// Without an activity that answers ACTION_SENDTO smsto:, the app's SMS intent would have
		// nothing to resolve to.
		TestUtil.installSmsApp(RuntimeEnvironment.getApplication());
		return (MainActivity) Start.launch();
	}

	static DialogFragment dialog(MainActivity a, String tag) {
		DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
		// Fails with the tag as message when the fragment is absent or its dialog is not showing.
		assertTrue(tag, d != null && d.getDialog().isShowing());
		return d;
	}

	static View in(MainActivity a, String tag, int id) {
		// Returns null when the dialog's view has no such id, which the remembered-code test
		// relies on.
		return dialog(a, tag).getView().findViewById(id);
	}

	/** Types the code in the confirmation that asks for it, ticks "remember" if asked, taps Ok. */
	static void code(MainActivity a, String codice, boolean ricorda) {
		((EditText) in(a, "conferma", R.id.codiceUtente)).setText(codice);
		// The "remember" box is an image that is tapped, not a checkbox set directly.
		if (ricorda) tap(in(a, "conferma", R.id.imageCheck));
		tap(in(a, "conferma", R.id.btnOk));
	}

	/** Taps the toggles of the area grid whose text is one of the names given. */
	static void pick(MainActivity a, String tag, String... nomi) {
		// Matches toggles by their shown name; a name listed twice would be tapped twice and so
		// switched back off.
		ViewGroup griglia = (ViewGroup) in(a, tag, R.id.grigliaAree);
		for (int i = 0; i < griglia.getChildCount(); i++) {
			TextView t = (TextView) griglia.getChildAt(i).findViewById(R.id.toggle);
			for (String n : nomi) if (n.equals(t.getText().toString())) tap(t);
		}
	}

	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Toasts use a custom layout, so the text is read from its msgToast view; null when no
		// toast was shown.
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.msgToast)).getText().toString();
	}

	@Test
	public void startsOnThePreferredPanelsStatusScreen() throws Exception {
		MainActivity a = start(0);

		assertTrue(a.getSupportFragmentManager().findFragmentByTag("Stato").isVisible());
		assertEquals("Impianto Casa", ((TextView) a.findViewById(R.id.titolo)).getText().toString());
	}

	@Test
	public void armsAndDisarmsTheWholePanel() throws Exception {
		MainActivity a = start(1);

		// Full arm goes through the "tipo_inserimento" choice, then the code, giving "1234.ins".
		tap(a.findViewById(R.id.imageIns));
		tap(in(a, "tipo_inserimento", R.id.button_totale));
		code(a, "1234", false);
		assertEquals(NUM + ": 1234.ins", nextSms(a));

		tap(a.findViewById(R.id.imageDis));
		tap(in(a, "tipo_disinserimento", R.id.button_totale));
		code(a, "1234", false);
		assertEquals(NUM + ": 1234.dis", nextSms(a));
	}

	@Test
	public void armsAndDisarmsChosenAreas() throws Exception {
		MainActivity a = start(2);

		tap(a.findViewById(R.id.imageIns));
		tap(in(a, "tipo_inserimento", R.id.button_parziale));
		// Areas A and C are picked, so the body lists their keys in grid order: "1234.ins AC".
		pick(a, "inserimento_parziale", "Area A", "Area C");
		tap(in(a, "inserimento_parziale", R.id.btnOk));
		code(a, "1234", false);
		assertEquals(NUM + ": 1234.ins AC", nextSms(a));

		tap(a.findViewById(R.id.imageDis));
		tap(in(a, "tipo_disinserimento", R.id.button_parziale));
		// Partial disarm reuses the "inserimento_parziale" tag for its area grid.
		pick(a, "inserimento_parziale", "Area B");
		tap(in(a, "inserimento_parziale", R.id.btnOk));
		code(a, "1234", false);
		assertEquals(NUM + ": 1234.dis B", nextSms(a));
	}

	@Test
	public void asksArmedAreasAlarmMemoriesAndCommunicator() throws Exception {
		MainActivity a = start(3);

		tap(a.findViewById(R.id.statoIns));
		code(a, "1234", false);
		assertEquals(NUM + ": 1234.stato", nextSms(a));
		tap(a.findViewById(R.id.mem_allarme));
		code(a, "1234", false);
		assertEquals(NUM + ": 1234.memorie", nextSms(a));
		tap(a.findViewById(R.id.comunicatore));
		code(a, "1234", false);
		assertEquals(NUM + ": 1234.SIM", nextSms(a));
	}

	@Test
	public void noAreaChosenOrNoCodeTypedSendsNothing() throws Exception {
		MainActivity a = start(0);

		tap(a.findViewById(R.id.imageIns));
		tap(in(a, "tipo_inserimento", R.id.button_parziale));
		tap(in(a, "inserimento_parziale", R.id.btnOk));
		// Ok with no area picked shows a toast and leaves the area dialog open.
		assertEquals("Nessuna area selezionata", toast());
		dialog(a, "inserimento_parziale");

		tap(a.findViewById(R.id.statoIns));
		// An empty code keeps "conferma" showing and sends no SMS.
		code(a, "", false);
		dialog(a, "conferma");
		assertNull(nextSms(a));
	}

	@Test
	public void rememberedCodeIsUsedUntilTheSecurityTimerClearsIt() throws Exception {
		MainActivity a = start(0);

		tap(a.findViewById(R.id.statoIns));
		code(a, "1234", true);
		assertEquals(NUM + ": 1234.stato", nextSms(a));

		tap(a.findViewById(R.id.mem_allarme));
		// Once the code is remembered, the confirmation has no code field and Ok alone sends with
		// the stored code.
		assertNull(in(a, "conferma", R.id.codiceUtente));
		tap(in(a, "conferma", R.id.btnOk));
		assertEquals(NUM + ": 1234.memorie", nextSms(a));

		// Five minutes of the security timer's one-second ticks, run as its Timer would run them.
		Field f = MainActivity.class.getDeclaredField("timerAvanzaTempoSicurezza");
		// The timer field is private, so reflection reads it.
		f.setAccessible(true);
		assertNotNull(f.get(a));
		((Timer) f.get(a)).cancel();
		MainActivity.TaskIncrementoOgniSecondoSicurezza tick = a.new TaskIncrementoOgniSecondoSicurezza();
		// 301 direct runs of the one-second task cover five minutes (300 ticks) and one more;
		// afterwards the field is null and the code is forgotten.
		for (int i = 0; i < 301; i++) tick.run();
		assertNull(f.get(a));

		tap(a.findViewById(R.id.comunicatore));
		// The forgotten code must be typed again, and the new one, 4321, is what gets sent.
		code(a, "4321", false);
		assertEquals(NUM + ": 4321.SIM", nextSms(a));
	}

	@Test
	public void pratikaArmsDisarmsAndAsks() throws Exception {
		MainActivity a = start(4);
		// Type 4 shows its own status fragment, where Ok in "conferma" sends without any code.
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("Stato_Pratika").isVisible());

		tap(a.findViewById(R.id.imageIns));
		tap(in(a, "conferma", R.id.btnOk));
		assertEquals(NUM + ": ins", nextSms(a));
		tap(a.findViewById(R.id.imageDis));
		tap(in(a, "conferma", R.id.btnOk));
		assertEquals(NUM + ": dis", nextSms(a));
		tap(a.findViewById(R.id.stato));
		tap(in(a, "conferma", R.id.btnOk));
		assertEquals(NUM + ": stato", nextSms(a));
		tap(a.findViewById(R.id.comunicatore));
		tap(in(a, "conferma", R.id.btnOk));
		assertEquals(NUM + ": credito", nextSms(a));
	}

	@Test
	public void pratikaArmsAndDisarmsChosenZones() throws Exception {
		MainActivity a = start(4);

		tap(a.findViewById(R.id.imageIns_Aree));
		tap(in(a, "inserimento_parziale", R.id.btnOk));
		// Partial arm with no zone picked warns with "zona" in place of "area".
		assertEquals("Nessuna zona selezionata", toast());
		pick(a, "inserimento_parziale", "Zona 1", "Zona 3");
		tap(in(a, "inserimento_parziale", R.id.btnOk));
		tap(in(a, "conferma", R.id.btnOk));
		// Zones 1 and 3 give "ins.13": the keys follow a dot with no space.
		assertEquals(NUM + ": ins.13", nextSms(a));

		tap(a.findViewById(R.id.imageDis_Aree));
		// The disarm grid's tag is spelled "disnserimento_parziale", and it must be looked up that
		// way.
		pick(a, "disnserimento_parziale", "Zona 1", "Zona 3");
		tap(in(a, "disnserimento_parziale", R.id.btnOk));
		tap(in(a, "conferma", R.id.btnOk));
		assertEquals(NUM + ": dis.13", nextSms(a));
	}

	@Test
	public void settingsButtonOpensThePanelsScreen() throws Exception {
		MainActivity a = start(0);
		tap(a.findViewById(R.id.button_setting));
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("settings").isVisible());

		// Calling start again rewrites Connection.con and launches a fresh activity of type 4.
		a = start(4);
		tap(a.findViewById(R.id.button_setting));
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("settings").isVisible());
	}

	/** The system ends the app in the background while a dialog is open; the user comes back to it. */
	@Test
	public void comesBackOnItsScreenAndPanelAfterTheSystemEndedIt() throws Exception {
		// No SMS app is installed; this test sends nothing.
		TestUtil.savePanels(RuntimeEnvironment.getApplication(),
				TestUtil.panel("Casa", NUM, 0, true, "A", "Area A"));
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		tap(c.get().findViewById(R.id.button_zone));
		tap(c.get().findViewById(R.id.imageEsc));
		Bundle saved = new Bundle();
		// Imitates the system ending the app: state is saved into a Bundle, then the activity is
		// stopped and destroyed.
		c.pause().saveInstanceState(saved).stop().destroy();

		// A new activity built from the saved Bundle stands for the user coming back.
		c = Robolectric.buildActivity(MainActivity.class).setup(saved);
		MainActivity a = c.get();
		TestUtil.idle();
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("zone").isVisible());
		assertEquals("Impianto Casa", ((TextView) a.findViewById(R.id.titolo)).getText().toString());
		// The zones screen and the panel title come back, but the open exclusion dialog does not.
		assertNull(a.getSupportFragmentManager().findFragmentByTag("esclusione"));
		tap(a.findViewById(R.id.button_stato));
		// A pause and resume after switching to Stato must keep the status screen in place.
		c.pause().resume();
		TestUtil.idle();
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("Stato").isVisible());
	}
}
