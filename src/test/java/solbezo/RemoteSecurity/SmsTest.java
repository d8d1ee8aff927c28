/*
 * Feeds incoming SMS replies to the app and checks what happens both while it is closed and while
 * it is open. The checks cover the history files saved per number, the new-SMS dialog, the wait
 * for a reply after a command, and the SMS list with its deletions. Before each test, two panels
 * are stored: Casa (type 1, areas A and B) and Negozio (type 4, zones 1 and 2).
 * MainActivity.context is also cleared so that the app counts as closed. Replies are sent as
 * ordered broadcasts. The history files are read back by deserializing the list of datiSMS that
 * they hold.
 */
package solbezo.RemoteSecurity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static solbezo.RemoteSecurity.TestUtil.tap;
import static solbezo.RemoteSecurity.TestUtil.text;

import android.app.Instrumentation;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/** Panel replies by SMS: SMSReceiver, the reply in MainActivity, the wait for it, the SMS list. */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {

	/**
	 * Sender numbers with the country prefix; the stored panel numbers lack it, so the tests show
	 * that a reply from either one is still matched to its panel.
	 */
	static final String CASA = "+393331234567", NEGOZIO = "+393339876543";
	final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void panels() throws Exception {
		TestUtil.savePanels(app,
				TestUtil.panel("Casa", "3331234567", 1, false, "A", "Soggiorno", "B", "Box"),
				TestUtil.panel("Negozio", "3339876543", 4, false, "1", "Vetrina", "2", "Retro"));
		// Clearing this static is what makes a receive before Start.launch count as arriving while
		// the app is closed.
		MainActivity.context = null; // the app is not running until a test launches it
	}

	/** The phone hands an incoming SMS, a long one in parts, to the receivers, as an ordered broadcast. */
	void receive(String sender, String... parts) throws Exception {
		app.sendOrderedBroadcast(TestUtil.smsReceived(sender, parts), null);
		// Lets the receivers and any UI they touch finish before the test checks the results.
		TestUtil.idle();
	}

	/** The texts saved in "<number>.sms", newest first. */
	@SuppressWarnings("unchecked")
	ArrayList<String> saved(String number) throws Exception {
		ArrayList<String> texts = new ArrayList<String>();
		// Returns null for a number with no history file, which differs from an empty list when
		// the file exists but holds no SMS.
		if (!Arrays.asList(app.fileList()).contains(number + ".sms")) return null;
		ObjectInputStream ois = new ObjectInputStream(app.openFileInput(number + ".sms"));
		for (datiSMS s : (ArrayList<datiSMS>) ois.readObject()) texts.add(s.getTestoSMS());
		ois.close();
		return texts;
	}

	@Test
	public void unknownSenderIsLeftAlone() throws Exception {
		receive("+393330000000", "A-Ingresso:inserita");
		// A sender matching no panel creates no history file; the panels file stays the only one.
		assertEquals(Arrays.asList("Connection.con"), Arrays.asList(app.fileList()));

		MainActivity activity = (MainActivity) Start.launch();
		receive("+393330000000", "A-Ingresso:inserita");
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("nuovo_sms"));
		assertEquals(Arrays.asList("Connection.con"), Arrays.asList(app.fileList()));
	}

	@Test
	public void appNotRunningSavesRenamedReplyFirst() throws Exception {
		receive(CASA, "B-Garage:disinserita");
		receive(CASA, "A-Ingresso:inserita\nB-Garage:disinserita");
		receive(NEGOZIO, "Inserimento eseguito: L1L2");

		// Area letters are shown with the panel's own names (Ingresso becomes Soggiorno, Garage
		// becomes Box). The later reply comes first in the file.
		assertEquals(Arrays.asList("A-Soggiorno:inserita\nB-Box:disinserita", "B-Box:disinserita"),
				saved("3331234567"));
		// The type-4 reply is rewritten: L1L2 turns into the names of zones 1 and 2, Vetrina and
		// Retro.
		assertEquals(Arrays.asList("INSERIMENTO ESEGUITO\n Vetrina Retro"), saved("3339876543"));
	}

	@Test
	public void longReplyIsKeptWhole() throws Exception {
		// The two parts split "Garage" in the middle, so the renaming only works once the parts
		// have been joined into one text.
		receive(CASA, "A-Ingresso:inserita\nB-Gar", "age:disinserita"); // the app is closed
		assertEquals(Arrays.asList("A-Soggiorno:inserita\nB-Box:disinserita"), saved("3331234567"));

		MainActivity activity = (MainActivity) Start.launch();
		receive(CASA, "A-Ingresso:inserita\nB-Gar", "age:disinserita");
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("nuovo_sms");
		// With the app open, the dialog shows the reply as received, without the names replaced.
		assertEquals("A-Ingresso:inserita\nB-Garage:disinserita", text(dialog.getView(), R.id.testoSMS));
		tap(dialog.getView().findViewById(R.id.btnOk));
		ListView list = smsList(activity, 1, "Casa", "3331234567");
		assertEquals("A-Ingresso:inserita\nB-Garage:disinserita", text(list.getChildAt(0), R.id.testo));
		// The row's date must equal this fixed instant shown in the list's date pattern.
		assertEquals(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(1797589800000L)),
				text(list.getChildAt(0), R.id.data));
	}

	/** A history file cut short (e.g. the phone went off while writing it) is kept as it is. */
	@Test
	public void damagedHistoryIsNotOverwritten() throws Exception {
		receive(CASA, "prima");
		receive(CASA, "seconda");
		byte[] whole = Files.readAllBytes(app.getFileStreamPath("3331234567.sms").toPath());
		// Removing the last 10 bytes leaves a history that can no longer be read.
		byte[] cut = Arrays.copyOf(whole, whole.length - 10);
		Files.write(app.getFileStreamPath("3331234567.sms").toPath(), cut);

		receive(CASA, "terza"); // the app is closed
		// A reply arriving with the app closed leaves the damaged file byte for byte as it was.
		assertArrayEquals(cut, Files.readAllBytes(app.getFileStreamPath("3331234567.sms").toPath()));
		MainActivity activity = (MainActivity) Start.launch();
		receive(CASA, "quarta");
		// With the app open, the reply is still shown in the dialog, and the file is still not
		// rewritten.
		assertEquals("quarta", text(((DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("nuovo_sms")).getView(), R.id.testoSMS));
		assertArrayEquals(cut, Files.readAllBytes(app.getFileStreamPath("3331234567.sms").toPath()));
	}

	/** The SMS list of a panel, opened as the screens' callbacks open it. */
	static ListView smsList(MainActivity activity, int type, String name, String number) {
		// Calls the activity's callback directly with the panel's type, name and number; the third
		// argument is passed as an empty string.
		activity.onSMSSelected(type, name, "", number);
		TestUtil.idle();
		return (ListView) activity.findViewById(R.id.listEvento);
	}

	@Test
	public void appOpenShowsReplyAndKeepsItInItsPanelsList() throws Exception {
		MainActivity activity = (MainActivity) Start.launch();
		receive(CASA, "A-Ingresso:inserita");

		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("nuovo_sms");
		assertEquals("Nuovo SMS da impianto 'Casa'", text(dialog.getView(), R.id.titolo).trim());
		assertEquals("A-Ingresso:inserita", text(dialog.getView(), R.id.testoSMS));
		tap(dialog.getView().findViewById(R.id.btnOk));
		// Ok closes the dialog; a dialog with no Dialog object also counts as closed.
		assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());

		ListView list = smsList(activity, 1, "Casa", "3331234567");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("A-Ingresso:inserita", text(list.getChildAt(0), R.id.testo));
		assertEquals(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(1797589800000L)),
				text(list.getChildAt(0), R.id.data));
		// Negozio got no SMS, so its list is empty even though Casa's is not.
		assertEquals(0, smsList(activity, 4, "Negozio", "3339876543").getAdapter().getCount());
	}

	@Test
	public void commandSentWaitsForTheReply() throws Exception {
		MainActivity activity = (MainActivity) Start.launch();
		TestUtil.installSmsApp(activity);
		// Sending a command and returning from the SMS app makes the activity show both wait
		// indicators.
		activity.sendSMS("3331234567", "1234.ins", "1234");
		// the SMS app comes in front, then the user comes back
		new Instrumentation().callActivityOnPause(activity);
		new Instrumentation().callActivityOnResume(activity);
		TestUtil.idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.attesa).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.as_attesa).getVisibility());

		ListView list = (ListView) activity.findViewById(R.id.listView1);
		// While waiting, tapping a panel row opens a "conferma" dialog asking the user to wait
		// instead of selecting the panel.
		tap(list.getChildAt(1));
		DialogFragment wait = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("conferma");
		assertEquals("Attendere la risposta al comando precedente!", text(wait.getView(), R.id.testoSMS));
		tap(wait.getView().findViewById(R.id.btnAnnulla));

		receive(CASA, "A-Ingresso:inserita");
		// Casa's reply ends the wait, and both indicators are hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.attesa).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.as_attesa).getVisibility());
	}

	@Test
	public void commandOnTheStatusScreenWaitsForTheReply() throws Exception {
		TestUtil.savePanels(app, TestUtil.panel("Casa", "3331234567", 1, true, "A", "Soggiorno"));
		TestUtil.installSmsApp(app);
		MainActivity activity = (MainActivity) Start.launch();
		tap(activity.findViewById(R.id.statoIns));
		StatoTest.code(activity, "1234", false);
		assertEquals("3331234567: 1234.stato", TestUtil.nextSms(activity));
		new Instrumentation().callActivityOnPause(activity);
		new Instrumentation().callActivityOnResume(activity);
		TestUtil.idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.attesa_ly).getVisibility());

		tap(activity.findViewById(R.id.mem_allarme));
		View wait = StatoTest.in(activity, "conferma", R.id.layout);
		assertEquals("E' consigliabile attendere la risposta al comando precedente!\nProcedere comunque?",
				text(wait, R.id.testoSMS));
		tap(wait.findViewById(R.id.btnAnnulla));
		// Cancelling the warning sends nothing; nextSms returns null when no SMS was sent.
		assertNull(TestUtil.nextSms(activity));

		receive(CASA, "A-Ingresso:inserita");
		assertEquals(View.GONE, activity.findViewById(R.id.attesa_ly).getVisibility());
		// Once the reply has come in, the same button asks only for the code and sends the memorie
		// command.
		tap(activity.findViewById(R.id.mem_allarme));
		StatoTest.code(activity, "1234", false);
		assertEquals("3331234567: 1234.memorie", TestUtil.nextSms(activity));
	}

	@Test
	public void newNumberForThePanelInUseEmptiesItsList() throws Exception {
		MainActivity activity = (MainActivity) Start.launch();
		tap(((ListView) activity.findViewById(R.id.listView1)).getChildAt(0));
		tap(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_seleziona"))
				.getView().findViewById(R.id.btnSalva));
		receive(CASA, "A-Ingresso:inserita");
		assertEquals(Arrays.asList("A-Ingresso:inserita"), saved("3331234567"));

		tap(((ListView) activity.findViewById(R.id.listView1)).getChildAt(0).findViewById(R.id.modificaImpianto));
		View edit = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_modifica")).getView();
		((EditText) edit.findViewById(R.id.numeroTelefono)).setText("3330001111");
		tap(edit.findViewById(R.id.btnSalva));
		// Changing the number of the panel in use deletes the history of the old number, and the
		// new number starts with an empty list.
		assertNull(saved("3331234567"));
		assertEquals(0, smsList(activity, 1, "Casa", "3330001111").getAdapter().getCount());
	}

	@Test
	public void smsListDeletesChosenThenAll() throws Exception {
		// The first reply arrives while the app is closed, so the history file exists before the
		// list is opened.
		receive(CASA, "prima"); // saved while the app is closed: the file exists
		MainActivity activity = (MainActivity) Start.launch();
		receive(CASA, "seconda");
		receive(CASA, "terza");
		ListView list = smsList(activity, 1, "Casa", "3331234567");
		assertEquals(3, list.getAdapter().getCount());
		// The list shows the newest SMS on top, including the one saved while the app was closed.
		assertEquals("terza", text(list.getChildAt(0), R.id.testo));
		assertEquals("seconda", text(list.getChildAt(1), R.id.testo));
		assertEquals("prima", text(list.getChildAt(2), R.id.testo));

		tap(activity.findViewById(R.id.cancellaSMS));
		// The delete button shows the choice bar; Annulla hides it again without deleting
		// anything.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.scelta).getVisibility());
		tap(activity.findViewById(R.id.buttonAnnulla));
		assertEquals(View.GONE, activity.findViewById(R.id.scelta).getVisibility());

		tap(activity.findViewById(R.id.cancellaSMS));
		tap(list.getChildAt(0));
		tap(activity.findViewById(R.id.buttonElimina));
		list = (ListView) activity.findViewById(R.id.listEvento);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("seconda", text(list.getChildAt(0), R.id.testo));
		// Deleting the chosen top row removes it from the file as well, leaving the other two in
		// order.
		assertEquals(Arrays.asList("seconda", "prima"), saved("3331234567"));

		tap(activity.findViewById(R.id.cancellaSMS));
		tap(activity.findViewById(R.id.impostaTutti));
		tap(activity.findViewById(R.id.buttonElimina));
		assertEquals(0, ((ListView) activity.findViewById(R.id.listEvento)).getAdapter().getCount());
		// Deleting all leaves the file in place holding an empty list, and the delete button is
		// hidden.
		assertEquals(Arrays.asList(), saved("3331234567"));
		assertEquals(View.GONE, activity.findViewById(R.id.cancellaSMS).getVisibility());
	}

	@Test
	public void smsListKeepsTheChoiceWhenScrolled() throws Exception {
		for (int i = 1; i <= 20; i++) receive(CASA, "sms " + i);
		MainActivity activity = (MainActivity) Start.launch();
		ListView list = smsList(activity, 1, "Casa", "3331234567");
		tap(activity.findViewById(R.id.cancellaSMS));
		tap(list.getChildAt(0));
		// Scrolling the chosen row off screen and back makes the list rebind it from a recycled
		// view, yet the choice must survive.
		list.scrollListBy(5000); // the chosen row leaves the screen, then comes back
		TestUtil.idle();
		list.scrollListBy(-5000);
		TestUtil.idle();
		tap(activity.findViewById(R.id.buttonElimina));
		list = (ListView) activity.findViewById(R.id.listEvento);
		// Only the chosen row, sms 20, is deleted. Of the 20, 19 are left, with sms 19 now at the
		// top.
		assertEquals(19, list.getAdapter().getCount());
		assertEquals("sms 19", text(list.getChildAt(0), R.id.testo));
	}
}
