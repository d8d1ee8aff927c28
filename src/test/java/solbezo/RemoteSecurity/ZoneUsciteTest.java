/*
 * Tests the zones and outputs screens. Each test saves one preferred panel with a single area and,
 * optionally, output names, then launches and taps to the wanted screen. It goes through the
 * number or grid dialogs to the code confirmation and checks the SMS body. The accepted zone
 * numbers depend on the panel type: type 0 rejects an empty entry and 17, type 1 rejects 100 but
 * sends 130, type 2 rejects 217 but sends 96. Outputs are picked from a grid when they have names
 * and typed by number otherwise.
 */
package solbezo.RemoteSecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static solbezo.RemoteSecurity.StatoTest.NUM;
import static solbezo.RemoteSecurity.StatoTest.code;
import static solbezo.RemoteSecurity.StatoTest.dialog;
import static solbezo.RemoteSecurity.StatoTest.in;
import static solbezo.RemoteSecurity.TestUtil.nextSms;
import static solbezo.RemoteSecurity.TestUtil.tap;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Zones and outputs screens: exclude, include, switch outputs by SMS. */
@RunWith(RobolectricTestRunner.class)
public class ZoneUsciteTest {

	/** Starts on a preferred panel of the given type, with the output names given as number, name. */
	static MainActivity start(int tipo, String... uscite) throws Exception {
		DatiConnessione d = TestUtil.panel("Casa", NUM, tipo, true, "A", "Area A");
		// Arguments come in pairs of output number and name; the number is what the SMS carries
		// (for example "attiva 6" for "Luci").
		for (int i = 0; i < uscite.length; i += 2) d.getNomiUscite().put(uscite[i], uscite[i + 1]);
		TestUtil.savePanels(RuntimeEnvironment.getApplication(), d);
		TestUtil.installSmsApp(RuntimeEnvironment.getApplication());
		// The SMS app is installed before launch, so the app's ACTION_SENDTO intent resolves and
		// nextSms can read it back.
		return (MainActivity) Start.launch();
	}

	static MainActivity zone(int tipo) throws Exception {
		MainActivity a = start(tipo);
		// Goes to the zones screen through the bottom button after the launch has settled.
		tap(a.findViewById(R.id.button_zone));
		return a;
	}

	static MainActivity uscite(int tipo, String... nomi) throws Exception {
		// Output names are passed on, so a call without names gives the number-entry variant of
		// the dialogs.
		MainActivity a = start(tipo, nomi);
		tap(a.findViewById(R.id.button_uscite));
		return a;
	}

	/** Types a number in the entry dialog and taps its Ok. */
	static void numero(MainActivity a, String tag, String n) {
		((EditText) in(a, tag, R.id.numeroZona)).setText(n);
		// Output dialogs use the same numeroZona field as the zone dialogs.
		tap(in(a, tag, R.id.btnOk));
	}

	static boolean warns(MainActivity a, String tag) {
		// A rejected entry shows the attenzione view and keeps the dialog open.
		return in(a, tag, R.id.attenzione).getVisibility() == View.VISIBLE;
	}

	@Test
	public void excludesAZone() throws Exception {
		MainActivity a = zone(0);

		tap(a.findViewById(R.id.imageEsc));
		numero(a, "esclusione", "12");
		code(a, "1234", false);
		// Excluding zone 12 gives "1234.escludi 12".
		assertEquals(NUM + ": 1234.escludi 12", nextSms(a));
	}

	@Test
	public void includesAZone() throws Exception {
		MainActivity a = zone(0);

		tap(a.findViewById(R.id.imageInc));
		numero(a, "inclusione", "12");
		code(a, "1234", false);
		assertEquals(NUM + ": 1234.includi 12", nextSms(a));
	}

	@Test
	public void rejectedOrEmptyZoneNumbersWarnAndSendNothing() throws Exception {
		MainActivity a = zone(0);
		tap(a.findViewById(R.id.imageEsc));
		// The warning text is already set when the dialog opens, so only its visibility shows a
		// rejection.
		assertEquals("ATTENZIONE! Numero zona non valido",
				((TextView) in(a, "esclusione", R.id.attenzione)).getText().toString());
		numero(a, "esclusione", "");
		assertTrue(warns(a, "esclusione"));
		numero(a, "esclusione", "17");
		assertTrue(warns(a, "esclusione"));
		// Neither rejected number produced an SMS.
		assertNull(nextSms(a));

		a = zone(1);
		tap(a.findViewById(R.id.imageEsc));
		numero(a, "esclusione", "100");
		assertTrue(warns(a, "esclusione"));
		numero(a, "esclusione", "130");
		code(a, "1234", false);
		assertEquals(NUM + ": 1234.escludi 130", nextSms(a));

		a = zone(2);
		tap(a.findViewById(R.id.imageInc));
		numero(a, "inclusione", "217");
		assertTrue(warns(a, "inclusione"));
		numero(a, "inclusione", "96");
		code(a, "1234", false);
		assertEquals(NUM + ": 1234.includi 96", nextSms(a));
	}

	@Test
	public void asksOpenAndExcludedZones() throws Exception {
		MainActivity a = zone(0);

		tap(a.findViewById(R.id.statoApe));
		code(a, "1234", false);
		assertEquals(NUM + ": 1234.zone aperte", nextSms(a));
		tap(a.findViewById(R.id.statoEsc));
		code(a, "1234", false);
		assertEquals(NUM + ": 1234.zone escluse", nextSms(a));
	}

	@Test
	public void activatesAnOutputPickedFromTheNamedGrid() throws Exception {
		MainActivity a = uscite(0, "6", "Luci", "7", "Cancello");

		tap(a.findViewById(R.id.imageAttiva));
		// Ok with nothing picked in the named grid warns and sends nothing.
		tap(in(a, "attiva", R.id.btnOk));
		assertTrue(warns(a, "attiva"));
		assertEquals("ATTENZIONE! Nessuna selezione effettuata",
				((TextView) in(a, "attiva", R.id.attenzione)).getText().toString());
		assertNull(nextSms(a));

		ViewGroup griglia = (ViewGroup) in(a, "attiva", R.id.grigliaUscite);
		// Two named outputs give two toggles, in the order they were stored.
		assertEquals(2, griglia.getChildCount());
		assertEquals("Luci", ((TextView) griglia.getChildAt(0).findViewById(R.id.toggle)).getText().toString());
		tap(griglia.getChildAt(0).findViewById(R.id.toggle));
		tap(in(a, "attiva", R.id.btnOk));
		code(a, "1234", false);
		assertEquals(NUM + ": 1234.attiva 6", nextSms(a));
	}

	@Test
	public void activatesAnOutputByNumberWithoutNames() throws Exception {
		MainActivity a = uscite(0);

		tap(a.findViewById(R.id.imageAttiva));
		numero(a, "attiva", "9");
		assertTrue(warns(a, "attiva"));
		// Without names, the warning states the accepted range 1 to 7, and 9 is refused.
		assertEquals("ATTENZIONE! Numero uscita non valido (Scelta tra n° 1 e 7)",
				((TextView) in(a, "attiva", R.id.attenzione)).getText().toString());
		numero(a, "attiva", "6");
		code(a, "1234", false);
		assertEquals(NUM + ": 1234.attiva 6", nextSms(a));
	}

	@Test
	public void deactivatesAnOutput() throws Exception {
		MainActivity a = uscite(0);

		tap(a.findViewById(R.id.imageDisattiva));
		numero(a, "disattiva", "6");
		// Ok with the code field left empty keeps "conferma" open, so a later call with a code
		// still finds it.
		tap(in(a, "conferma", R.id.btnOk)); // no code typed: the dialog stays open, nothing is sent
		assertNull(nextSms(a));
		code(a, "1234", false);
		assertEquals(NUM + ": 1234.disattiva 6", nextSms(a));
	}

	@Test
	public void asksOutputStatusOnTypeZeroOnly() throws Exception {
		MainActivity a = uscite(0);
		tap(a.findViewById(R.id.statoUscite));
		code(a, "1234", false);
		assertEquals(NUM + ": 1234.uscite", nextSms(a));

		a = uscite(1);
		// On type 1 the output-status button is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.statoUscite).getVisibility());
	}

	@Test
	public void bottomButtonsAndTitleMoveBetweenScreens() throws Exception {
		MainActivity a = zone(0);
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("zone").isVisible());
		tap(a.findViewById(R.id.button_uscite));
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("uscite").isVisible());
		// Tapping the title returns to the status screen.
		tap(a.findViewById(R.id.titolo));
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("Stato").isVisible());
		tap(a.findViewById(R.id.button_uscite));
		tap(a.findViewById(R.id.button_zone));
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("zone").isVisible());
		tap(a.findViewById(R.id.titolo));
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("Stato").isVisible());
		tap(a.findViewById(R.id.button_zone));
		tap(a.findViewById(R.id.button_stato));
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("Stato").isVisible());
		tap(a.findViewById(R.id.button_uscite));
		tap(a.findViewById(R.id.button_setting));
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("settings").isVisible());
	}
}
