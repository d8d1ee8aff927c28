/*
 * Drives the panels screen the way a user does: it taps views, types into fields and reads back
 * the dialogs, the list rows and the files saved. Most tests first write a panels file with
 * savePanels, then launch the app. restart recreates the activity to prove that what was saved is
 * read back from storage. The helpers find dialogs by tag and report a closed dialog as null. rows
 * turns the whole list into one string, so one assertion covers names, numbers, types and flags.
 * The tests cover adding, checking, naming, editing, selecting and deleting panels, and how a
 * damaged panels file is treated.
 */
package solbezo.RemoteSecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solbezo.RemoteSecurity.TestUtil.panel;
import static solbezo.RemoteSecurity.TestUtil.savePanels;
import static solbezo.RemoteSecurity.TestUtil.tap;
import static solbezo.RemoteSecurity.TestUtil.text;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The panels screen (Fragment_Settings) and its dialogs, driven by taps as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Returns null when no fragment has the tag, when it has no Dialog, or when that Dialog is not
	 * showing. A dialog that was dismissed therefore reads as null in assertNull.
	 */
	private static View dialog(MainActivity a, String tag) {
		DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
		return d == null || d.getDialog() == null || !d.getDialog().isShowing() ? null : d.getView();
	}

	private static ListView list(MainActivity a) {
		return (ListView) a.findViewById(R.id.listView1);
	}

	/**
	 * Reads from the adapter, so the panel is the one the list shows, not one read from the file.
	 */
	private static DatiConnessione panelAt(MainActivity a, int i) {
		return (DatiConnessione) list(a).getAdapter().getItem(i);
	}

	/** "name number type preferred inUse" of every row of the list. */
	private static String rows(MainActivity a) {
		// With the three stored panels and Villa selected, the string is "Casa 111 0; Villa 222 1
		// inUse; Mare 333 4; ". A panel that is neither preferred nor in use adds no flag.
		String s = "";
		for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
			DatiConnessione d = panelAt(a, i);
			s += d.getNomeConnessione() + " " + d.getNumeroConnessione() + " " + d.getTipoConnessione()
					+ (d.getConnessionePreferita() ? " preferred" : "") + (d.getConnessioneInUso() ? " inUse" : "") + "; ";
		}
		return s;
	}

	/** Restarts the activity as Android does on a configuration change; the new one reads Connection.con again. */
	private static MainActivity restart(MainActivity a) {
		// Robolectric keeps the ActivityController in a private field of the activity's shadow, so
		// it is read by reflection. Recreating it then gives a fresh MainActivity.
		ActivityController<?> c = ReflectionHelpers.getField(shadowOf(a), "controller");
		c.recreate();
		// Lets the queued lifecycle and UI work run before the new activity is returned.
		TestUtil.idle();
		return (MainActivity) c.get();
	}

	/** Opens the new-panel dialog and fills name and number; type is picked (spinner touched) when type >= 0. */
	private static View newPanel(MainActivity a, String name, String number, int type) {
		// Taps the add button, which opens the data dialog under the tag "dialog"; the name and
		// number typed go into its fields.
		tap(a.findViewById(R.id.aggiungiImpianto));
		View v = dialog(a, "dialog");
		((EditText) v.findViewById(R.id.nomeImpianto)).setText(name);
		((EditText) v.findViewById(R.id.numeroTelefono)).setText(number);
		if (type >= 0) {
			Spinner s = (Spinner) v.findViewById(R.id.tipoCentrale);
			// The spinner is tapped before the selection is set, as a user opens it first. A
			// negative type leaves the spinner untouched, which tests the case where no type is
			// chosen.
			tap(s);
			s.setSelection(type);
			TestUtil.idle();
		}
		return v;
	}

	/**
	 * Casa has type 0 and three areas, Villa type 1 and four areas, Mare type 4 and four zones.
	 * None is preferred, so rows shows no flags until a test sets one.
	 */
	private static void savePanelsNotPreferred() throws Exception {
		savePanels(RuntimeEnvironment.getApplication(), panel("Casa", "111", 0, false, "A", "Area A", "B", "Area B", "C", "Area C"),
				panel("Villa", "222", 1, false, "A", "Area A", "B", "Area B", "C", "Area C", "D", "Area D"),
				panel("Mare", "333", 4, false, "1", "Zona 1", "2", "Zona 2", "3", "Zona 3", "4", "Zona 4"));
	}

	@Test
	public void addPanelTheFirstBecomesPreferredAndInUseAndIsKept() throws Exception {
		MainActivity a = (MainActivity) Start.launch();
		tap(a.findViewById(R.id.aggiungiImpianto));
		View v = dialog(a, "dialog");
		assertEquals("Scegliere tipo", text(v, R.id.spinnerTarget));
		((EditText) v.findViewById(R.id.nomeImpianto)).setText("Casa");
		((EditText) v.findViewById(R.id.numeroTelefono)).setText("333 123 4567");
		Spinner s = (Spinner) v.findViewById(R.id.tipoCentrale);
		tap(s);
		s.setSelection(3);
		TestUtil.idle();
		assertEquals("Kappa 240", text(v, R.id.spinnerTarget));

		tap(v.findViewById(R.id.btnSalva));
		// The first Salva only shows this hint, and the list count of 0 just below proves that
		// nothing was saved yet. The second Salva saves the panel.
		assertEquals("Per personalizzare i nomi delle aree e delle uscite, premere su 'Personalizza nomi', altrimenti salvare",
				text(v, R.id.attenzione));
		assertEquals(0, list(a).getAdapter().getCount());
		tap(v.findViewById(R.id.btnSalva));
		assertNull(dialog(a, "dialog"));
		// Spaces typed in the number are gone from the saved number. Being the only panel, it is
		// marked both preferred and in use.
		assertEquals("Casa 3331234567 3 preferred inUse; ", rows(a));
		// A type-3 panel is given 16 default area names; after restart the last one, P, is still
		// there with its default name.
		assertEquals(16, panelAt(a, 0).getNomiAree().size());

		a = restart(a);
		assertEquals("Casa 3331234567 3 preferred inUse; ", rows(a));
		assertEquals("Area P", panelAt(a, 0).getNomiAree().get("P"));
	}

	@Test
	public void addPanelInputChecks() throws Exception {
		savePanelsNotPreferred();
		MainActivity a = (MainActivity) Start.launch();

		View v = newPanel(a, "", "444", 0);
		tap(v.findViewById(R.id.btnSalva));
		// The checks come in this order: an empty field first, then a name already saved (Casa),
		// then a number already saved.
		assertEquals("Specificare tutti i campi di selezione", text(v, R.id.attenzione));
		((EditText) v.findViewById(R.id.nomeImpianto)).setText("Casa");
		tap(v.findViewById(R.id.btnSalva));
		assertEquals("ATTENZIONE! Nome connessione già presente", text(v, R.id.attenzione));
		((EditText) v.findViewById(R.id.nomeImpianto)).setText("Baita");
		((EditText) v.findViewById(R.id.numeroTelefono)).setText("2 2 2");
		tap(v.findViewById(R.id.btnSalva));
		// "2 2 2" collides with Villa's 222, so spaces are ignored when the numbers are compared
		// as well.
		assertEquals("ATTENZIONE! Numero telefono già associato ad un'altra connessione", text(v, R.id.attenzione));
		tap(v.findViewById(R.id.btnAnnulla));

		// No type chosen: the closed spinner still says "Scegliere tipo".
		v = newPanel(a, "Baita", "444", -1);
		// With no type chosen, both Personalizza nomi and Salva stop at the same warning, and the
		// list keeps its 3 panels.
		tap(v.findViewById(R.id.buttonNomi));
		assertEquals("Specificare tutti i campi di selezione", text(v, R.id.attenzione));
		tap(v.findViewById(R.id.btnSalva));
		assertEquals("Specificare tutti i campi di selezione", text(v, R.id.attenzione));
		assertEquals(3, list(a).getAdapter().getCount());
	}

	@Test
	public void nameAreasAndOutputs() throws Exception {
		MainActivity a = (MainActivity) Start.launch();
		View v = newPanel(a, "Casa", "555", 2);
		tap(v.findViewById(R.id.buttonNomi));
		// Opening the names dialog closes the data dialog, so only one of the two shows at a time.
		assertNull(dialog(a, "dialog"));
		View n = dialog(a, "personalizza_Nomi");
		assertEquals("Nomi Aree", text(n, R.id.nomiAreeButton));
		GridView aree = (GridView) n.findViewById(R.id.grigliaNomiAree);
		assertEquals("Area A", text(aree.getChildAt(0), R.id.txtArea));
		EditText nome = (EditText) aree.getChildAt(0).findViewById(R.id.nomeArea);
		tap(nome);
		nome.setText("Giorno");
		// Tapping the check of the second area (B) disables it, and its name field then reads "
		// Disabilitata".
		tap(aree.getChildAt(1).findViewById(R.id.imageCheck1));
		assertEquals(" Disabilitata", text(aree.getChildAt(1), R.id.nomeArea));

		// The areas button hides the areas grid so that the outputs grid can be used.
		tap(n.findViewById(R.id.nomiAreeButton));
		assertEquals(View.GONE, n.findViewById(R.id.layoutNomiAree).getVisibility());
		GridView uscite = (GridView) n.findViewById(R.id.grigliaNomiUscite);
		EditText numero = (EditText) uscite.getChildAt(0).findViewById(R.id.numeroUscita);
		tap(numero);
		numero.setText("5");
		nome = (EditText) uscite.getChildAt(0).findViewById(R.id.nomeUscita);
		tap(nome);
		nome.setText("Luce");
		// Scrolling to row 7 makes the last row, which holds the add button, visible. The add then
		// grows the outputs from 8 to 9.
		uscite.setSelection(7);
		TestUtil.idle();
		tap(uscite.getChildAt(uscite.getChildCount() - 1).findViewById(R.id.buttonAggiungi));
		assertEquals(9, uscite.getAdapter().getCount());
		assertEquals("Luce", uscite.getAdapter().getItem(0));
		tap(n.findViewById(R.id.nomiUsciteButton));
		assertEquals(View.VISIBLE, n.findViewById(R.id.layoutNomiAree).getVisibility());

		// 'Dati' goes back to the data dialog, filled in; 'Personalizza nomi' shows the names given.
		tap(n.findViewById(R.id.buttonDati));
		// Coming back from the names dialog opens the data dialog under a different tag from the
		// one that opened the names dialog.
		v = dialog(a, "dialog_modifica_temp");
		assertEquals(View.VISIBLE, v.findViewById(R.id.titoloModifica).getVisibility());
		assertEquals("Casa", text(v, R.id.nomeImpianto));
		assertEquals("Kappa 96", text(v, R.id.spinnerTarget));
		tap(v.findViewById(R.id.buttonNomi));
		n = dialog(a, "personalizza_Nomi");
		aree = (GridView) n.findViewById(R.id.grigliaNomiAree);
		assertEquals("Giorno", text(aree.getChildAt(0), R.id.nomeArea));
		tap(n.findViewById(R.id.btnSalva));
		assertNull(dialog(a, "personalizza_Nomi"));

		a = restart(a);
		DatiConnessione d = panelAt(a, 0);
		assertEquals("Casa 555 2", d.getNomeConnessione() + " " + d.getNumeroConnessione() + " " + d.getTipoConnessione());
		// The areas map holds the eight areas A to H of type 2, in key order. Only area A was
		// renamed.
		assertEquals("{A=Giorno, B=Area B, C=Area C, D=Area D, E=Area E, F=Area F, G=Area G, H=Area H}", d.getNomiAree().toString());
		assertFalse(d.getAreeAbilitate().get("B"));
		assertTrue(d.getAreeAbilitate().get("A"));
		// Only the output given both a number and a name is stored: 5 maps to Luce.
		assertEquals("{5=Luce}", d.getNomiUscite().toString());
	}

	@Test
	public void pratikaHasZonesAndNoOutputs() throws Exception {
		MainActivity a = (MainActivity) Start.launch();
		View v = newPanel(a, "Mare", "666", 4);
		tap(v.findViewById(R.id.btnSalva));
		// For a type-4 panel the hint and the grid both speak of zones, there are 4 of them, and
		// the outputs layout stays hidden.
		assertEquals("Per personalizzare i nomi delle zone, premere su 'Personalizza nomi', altrimenti salvare", text(v, R.id.attenzione));
		tap(v.findViewById(R.id.buttonNomi));
		View n = dialog(a, "personalizza_Nomi");
		assertEquals("Nomi Zone", text(n, R.id.nomiAreeButton));
		GridView zone = (GridView) n.findViewById(R.id.grigliaNomiAree);
		assertEquals(4, zone.getAdapter().getCount());
		assertEquals("Zona 1", text(zone.getChildAt(0), R.id.txtArea));
		tap(n.findViewById(R.id.nomiAreeButton));
		assertEquals(View.GONE, n.findViewById(R.id.layoutNomiUscite).getVisibility());
		tap(n.findViewById(R.id.btnSalva));

		a = restart(a);
		assertEquals("{1=Zona 1, 2=Zona 2, 3=Zona 3, 4=Zona 4}", panelAt(a, 0).getNomiAree().toString());
		// After restart the zone names are the defaults and no output names exist.
		assertTrue(panelAt(a, 0).getNomiUscite().isEmpty());
	}

	@Test
	public void nameTypedLastIsKeptOnDati() throws Exception {
		MainActivity a = (MainActivity) Start.launch();
		View v = newPanel(a, "Mare", "666", 4);
		tap(v.findViewById(R.id.buttonNomi));
		View n = dialog(a, "personalizza_Nomi");
		GridView zone = (GridView) n.findViewById(R.id.grigliaNomiAree);
		EditText nome = (EditText) zone.getChildAt(0).findViewById(R.id.nomeArea);
		tap(nome);
		// The second name is left typed in its focused field with no tap elsewhere. The test
		// proves that Dati still keeps it.
		nome.setText("Ingresso");
		nome = (EditText) zone.getChildAt(1).findViewById(R.id.nomeArea);
		tap(nome);
		nome.setText("Magazzino");
		tap(n.findViewById(R.id.buttonDati));
		tap(dialog(a, "dialog_modifica_temp").findViewById(R.id.btnSalva));

		a = restart(a);
		assertEquals("{1=Ingresso, 2=Magazzino, 3=Zona 3, 4=Zona 4}", panelAt(a, 0).getNomiAree().toString());
	}

	@Test
	public void editPanelAndDropTheOldNumbersSms() throws Exception {
		savePanelsNotPreferred();
		// An SMS history file for Casa's old number, 111, is created beforehand. The edit must
		// delete it once the number changes to 444.
		File sms = new File(RuntimeEnvironment.getApplication().getFilesDir(), "111.sms");
		sms.getParentFile().mkdirs();
		assertTrue(sms.createNewFile());
		MainActivity a = (MainActivity) Start.launch();

		tap(list(a).getChildAt(0).findViewById(R.id.modificaImpianto));
		View v = dialog(a, "dialog_modifica");
		// The edit dialog shows the edit title, not the add title, and comes prefilled with Casa's
		// saved data; type 0 reads as "Nova".
		assertEquals(View.VISIBLE, v.findViewById(R.id.titoloModifica).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.titolo).getVisibility());
		assertEquals("Casa", text(v, R.id.nomeImpianto));
		assertEquals("111", text(v, R.id.numeroTelefono));
		assertEquals("Nova", text(v, R.id.spinnerTarget));
		((EditText) v.findViewById(R.id.nomeImpianto)).setText("Casa Nuova");
		((EditText) v.findViewById(R.id.numeroTelefono)).setText("444");
		tap(v.findViewById(R.id.btnSalva));
		assertNull(dialog(a, "dialog_modifica"));
		assertFalse(sms.exists());

		a = restart(a);
		assertEquals("Casa Nuova 444 0; Villa 222 1; Mare 333 4; ", rows(a));
	}

	@Test
	public void choosePanelInUse() throws Exception {
		savePanelsNotPreferred();
		MainActivity a = (MainActivity) Start.launch();

		// Tapping a row (not its icons) asks for confirmation before making that panel the one in
		// use. The activity then holds its name, number and type.
		tap(list(a).getChildAt(1));
		View v = dialog(a, "dialog_seleziona");
		assertEquals(View.VISIBLE, v.findViewById(R.id.titoloSeleziona).getVisibility());
		assertEquals(" Selezionare l'impianto 'Villa'? ", text(v, R.id.attenzione));
		assertEquals("Ok", text(v, R.id.btnSalva));
		tap(v.findViewById(R.id.btnSalva));
		assertEquals("Casa 111 0; Villa 222 1 inUse; Mare 333 4; ", rows(a));
		assertEquals("Villa 222 1", a.nomeCentrale + " " + a.numeroTel + " " + a.tipoCentrale);

		// A Pratika in use hides Zone and Uscite.
		tap(list(a).getChildAt(2));
		tap(dialog(a, "dialog_seleziona").findViewById(R.id.btnSalva));
		assertEquals("Mare", a.nomeCentrale);
		// After a type-4 panel is selected, the activity hides both the zones button and the
		// outputs button.
		assertEquals(View.GONE, a.findViewById(R.id.button_zone).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.button_uscite).getVisibility());
	}

	@Test
	public void deletePanelInUseTheFirstLeftTakesOver() throws Exception {
		savePanelsNotPreferred();
		MainActivity a = (MainActivity) Start.launch();
		tap(list(a).getChildAt(1));
		tap(dialog(a, "dialog_seleziona").findViewById(R.id.btnSalva));

		tap(list(a).getChildAt(1).findViewById(R.id.cancellaImpianto));
		View v = dialog(a, "conferma");
		assertEquals("L'impianto 'Villa' verrà eliminato ", text(v, R.id.attenzione));
		assertEquals("Elimina", text(v, R.id.btnSalva));
		tap(v.findViewById(R.id.btnSalva));
		// Deleting Villa, the panel in use, passes the in-use flag to Casa, the first panel left.
		assertEquals("Casa 111 0 inUse; Mare 333 4; ", rows(a));

		a = restart(a);
		// After a restart no row shows in use, so the flag set when a panel is deleted is not read
		// back from the file.
		assertEquals("Casa 111 0; Mare 333 4; ", rows(a));
	}

	@Test
	public void withNoPanelOrNoneInUseTheButtonsWarn() throws Exception {
		MainActivity a = (MainActivity) Start.launch();
		tap(a.findViewById(R.id.button_stato));
		// With no panels, the status button shows a custom toast, found through its msgToast view,
		// and nothing else.
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.getLatestToast().getView().findViewById(R.id.msgToast) != null);

		savePanelsNotPreferred();
		a = restart(a);
		assertEquals(3, list(a).getAdapter().getCount());
		tap(a.findViewById(R.id.button_zone));
		tap(a.findViewById(R.id.button_uscite));
		// With three panels but none in use, the zones and outputs buttons each add one toast,
		// bringing the count to 3. The settings screen stays visible.
		assertEquals(3, ShadowToast.shownToastCount());
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("settings").isVisible());
	}

	@Test
	public void namesSalvaSavesTheFirstPanelInUseAndOnePreferred() throws Exception {
		MainActivity a = (MainActivity) Start.launch();
		// Saved with the names dialog's Salva, as with the data dialog's.
		tap(newPanel(a, "Casa", "555", 2).findViewById(R.id.buttonNomi));
		tap(dialog(a, "personalizza_Nomi").findViewById(R.id.btnSalva));
		assertEquals("Casa 555 2 preferred inUse; ", rows(a));

		// A preferred one (star ticked) takes the flag from the others.
		View v = newPanel(a, "Villa", "666", 0);
		// Ticking the star on the second panel makes it preferred and clears the flag from Casa.
		// Casa stays in use.
		tap(v.findViewById(R.id.imageCheck));
		tap(v.findViewById(R.id.buttonNomi));
		tap(dialog(a, "personalizza_Nomi").findViewById(R.id.btnSalva));
		assertEquals("Casa 555 2 inUse; Villa 666 0 preferred; ", rows(a));
	}

	@Test
	public void editRenameThenNamesAndDatiReplacesThePanel() throws Exception {
		savePanelsNotPreferred();
		MainActivity a = (MainActivity) Start.launch();
		tap(list(a).getChildAt(0).findViewById(R.id.modificaImpianto));
		View v = dialog(a, "dialog_modifica");
		((EditText) v.findViewById(R.id.nomeImpianto)).setText("Casa Nuova");
		tap(v.findViewById(R.id.buttonNomi));
		tap(dialog(a, "personalizza_Nomi").findViewById(R.id.buttonDati));
		v = dialog(a, "dialog_modifica_temp");
		tap(v.findViewById(R.id.btnSalva));
		assertNull(dialog(a, "dialog_modifica_temp"));
		// The renamed panel replaces Casa in the same place and keeps its number and type, rather
		// than being added as a fourth row.
		assertEquals("Casa Nuova 111 0; Villa 222 1; Mare 333 4; ", rows(a));
	}

	@Test
	public void newPanelBackFromNamesStillMayNotTakeASavedName() throws Exception {
		savePanelsNotPreferred();
		MainActivity a = (MainActivity) Start.launch();
		tap(newPanel(a, "Baita", "444", 0).findViewById(R.id.buttonNomi));
		tap(dialog(a, "personalizza_Nomi").findViewById(R.id.buttonDati));
		View v = dialog(a, "dialog_modifica_temp");
		((EditText) v.findViewById(R.id.nomeImpianto)).setText("Casa");
		tap(v.findViewById(R.id.btnSalva));
		// The name check still runs in the dialog reached back from the names screen, and nothing
		// is saved.
		assertEquals("ATTENZIONE! Nome connessione già presente", text(v, R.id.attenzione));
		assertEquals("Casa 111 0; Villa 222 1; Mare 333 4; ", rows(a));
	}

	@Test
	public void aDamagedPanelsFileIsKeptUntilASave() throws Exception {
		// The file ends inside the third panel; opening the screen or cancelling a dialog keeps it as it is.
		savePanelsNotPreferred();
		File con = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Connection.con");
		// Cutting 20 bytes from the end leaves the file ending inside the third panel. Only Casa
		// and Villa load.
		byte[] damaged = Arrays.copyOf(Files.readAllBytes(con.toPath()), (int) con.length() - 20);
		Files.write(con.toPath(), damaged);
		MainActivity a = (MainActivity) Start.launch();
		assertEquals("Casa 111 0; Villa 222 1; ", rows(a));
		tap(list(a).getChildAt(1).findViewById(R.id.modificaImpianto));
		tap(dialog(a, "dialog_modifica").findViewById(R.id.btnAnnulla));
		// Opening an edit dialog and cancelling it leaves the damaged bytes unchanged.
		assertTrue(Arrays.equals(damaged, Files.readAllBytes(con.toPath())));

		// A save writes the panels shown.
		tap(newPanel(a, "Baita", "444", 0).findViewById(R.id.btnSalva));
		tap(dialog(a, "dialog").findViewById(R.id.btnSalva));
		a = restart(a);
		// The save writes the two panels that loaded plus the new one; Mare, which was cut off, is
		// gone.
		assertEquals("Casa 111 0; Villa 222 1; Baita 444 0; ", rows(a));
	}

	@Test
	public void outputRowsFlagOnlyARepeatedNumber() throws Exception {
		DatiConnessione casa = panel("Casa", "111", 2, false, "A", "Area A", "B", "Area B", "C", "Area C", "D", "Area D",
				"E", "Area E", "F", "Area F", "G", "Area G", "H", "Area H");
		// Casa's outputs 5 and 6 are named, so the outputs grid starts with these two rows filled.
		casa.getNomiUscite().put("5", "Luce");
		casa.getNomiUscite().put("6", "Cancello");
		savePanels(RuntimeEnvironment.getApplication(), casa);
		MainActivity a = (MainActivity) Start.launch();
		tap(list(a).getChildAt(0).findViewById(R.id.modificaImpianto));
		tap(dialog(a, "dialog_modifica").findViewById(R.id.buttonNomi));
		View n = dialog(a, "personalizza_Nomi");
		tap(n.findViewById(R.id.nomiAreeButton));
		GridView uscite = (GridView) n.findViewById(R.id.grigliaNomiUscite);
		// Leaving row 0's own number as it was flags nothing.
		tap(uscite.getChildAt(0).findViewById(R.id.numeroUscita));
		EditText nome = (EditText) uscite.getChildAt(0).findViewById(R.id.nomeUscita);
		tap(nome);
		assertTrue(nome.isEnabled());
		assertEquals("Luce", nome.getText().toString());
		// Row 2 takes row 1's number and is flagged.
		View riga = uscite.getChildAt(2);
		EditText numero = (EditText) riga.findViewById(R.id.numeroUscita);
		tap(numero);
		numero.setText("6");
		// Moving the focus to row 3 checks row 2's new number 6 against row 1. Row 2 is then
		// flagged by the hint on its name field.
		tap(uscite.getChildAt(3).findViewById(R.id.numeroUscita));
		assertEquals("6 già presente", ((EditText) riga.findViewById(R.id.nomeUscita)).getHint().toString());
		// Swiped away, its view comes back for a later row, unflagged.
		uscite.scrollListBy(uscite.getHeight());
		TestUtil.idle();
		assertEquals(uscite, riga.getParent());
		assertTrue(riga.findViewById(R.id.nomeUscita).isEnabled());
		assertEquals("Inserire nome", ((EditText) riga.findViewById(R.id.nomeUscita)).getHint().toString());
	}
}
