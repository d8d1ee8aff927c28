package solbezo.RemoteSecurity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;

/** What the tests share: a finger, the phone's SMS app, saved panels and incoming SMS. */
final class TestUtil {

	private TestUtil() {}

	/** Presses and releases the view as a finger does, then lets the main thread run. */
	static void tap(View v) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0);
		v.dispatchTouchEvent(down);
		v.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		idle();
	}

	/** The text of the TextView with that id inside v. */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Installs an SMS app that answers ACTION_SENDTO smsto:, as a phone has. */
	static void installSmsApp(Context context) {
		ComponentName sms = new ComponentName("com.example.sms", "com.example.sms.Compose");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(sms);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("smsto");
		try {
			shadowOf(context.getPackageManager()).addIntentFilterForActivity(sms, filter);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The "number: text" of the next SMS the activity handed to the SMS app, or null. */
	static String nextSms(Activity activity) {
		Intent sent = shadowOf(activity).getNextStartedActivity();
		while (sent != null && !Intent.ACTION_SENDTO.equals(sent.getAction()))
			sent = shadowOf(activity).getNextStartedActivity();
		if (sent == null) return null;
		return sent.getData().getSchemeSpecificPart() + ": " + sent.getStringExtra("sms_body");
	}

	/** One saved panel, with the area names given as key, name pairs, all enabled. */
	static DatiConnessione panel(String name, String number, int type, boolean preferred, String... areas) {
		DatiConnessione d = new DatiConnessione();
		d.setNomeConnessione(name);
		d.setNumeroConnessione(number);
		d.setTipoConnessione(type);
		d.setConnessionePreferita(preferred);
		LinkedHashMap<String, String> names = new LinkedHashMap<String, String>();
		LinkedHashMap<String, Boolean> enabled = new LinkedHashMap<String, Boolean>();
		for (int i = 0; i < areas.length; i += 2) {
			names.put(areas[i], areas[i + 1]);
			enabled.put(areas[i], true);
		}
		d.setNomiAree(names);
		d.setAreeAbilitate(enabled);
		return d;
	}

	/** Writes Connection.con as the panels screen saves it. */
	static void savePanels(Context context, DatiConnessione... panels) throws Exception {
		ObjectOutputStream oos = new ObjectOutputStream(context.openFileOutput("Connection.con", 0));
		oos.write(panels.length);
		for (DatiConnessione d : panels) {
			oos.writeObject(d.getNomeConnessione());
			oos.writeObject(d.getNumeroConnessione());
			oos.write(d.getTipoConnessione());
			oos.writeBoolean(d.getConnessionePreferita());
			oos.writeObject(d.getNomiAree());
			oos.writeObject(d.getAreeAbilitate());
			oos.writeObject(d.getNomiUscite());
		}
		oos.close();
	}

	/** An incoming SMS as the phone hands it to receivers: SMS_RECEIVED with one GSM PDU. */
	static Intent smsReceived(String sender, String text) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00);
		pdu.write(0x04);
		String digits = sender.startsWith("+") ? sender.substring(1) : sender;
		pdu.write(digits.length());
		pdu.write(sender.startsWith("+") ? 0x91 : 0x81);
		String padded = digits.length() % 2 == 1 ? digits + "F" : digits;
		for (int i = 0; i < padded.length(); i += 2)
			pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
		pdu.write(0x00);
		pdu.write(0x00);
		int[] stamp = {0x62, 0x21, 0x81, 0x01, 0x03, 0x00, 0x00}; // 2026-12-18 10:30:00
		for (int b : stamp) pdu.write(b);
		byte[] body = GsmAlphabet.stringToGsm7BitPacked(text);
		pdu.write(body, 0, body.length);
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
		intent.putExtra("format", "3gpp");
		return intent;
	}

	/** A long SMS as the phone hands it on: one PDU for each part, in order. */
	static Intent smsReceived(String sender, String... parts) throws Exception {
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++)
			pdus[i] = ((Object[]) smsReceived(sender, parts[i]).getExtras().get("pdus"))[0];
		return smsReceived(sender, "").putExtra("pdus", pdus);
	}
}
