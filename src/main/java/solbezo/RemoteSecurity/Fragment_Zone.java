/*
 * Shows one alarm panel's zone screen and turns button presses into SMS commands through a chain
 * of dialogs. Touching the title or the status, settings or outputs buttons passes the panel's
 * type, name, user code and phone number to the host activity through OnButtonSelectedListener,
 * which onAttach requires the activity to implement. The exclude and include buttons open
 * MyDialogFragment to enter a number; it checks the number, builds a command such as "escludi 5"
 * and opens MyConfermaFragment, while the open-zones and excluded-zones buttons open
 * MyConfermaFragment directly. MyConfermaFragment asks for the user code when none is stored, puts
 * it in front of the command and calls sendSMS. When the mostraAttesa argument is set, each of
 * those four actions first shows a type-8 warning whose "Si" button opens the usual dialog, and
 * onActivityCreated rebalances the layout weights once after the first layout pass.
 */
package solbezo.RemoteSecurity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.LinkedHashMap;

public class Fragment_Zone extends android.support.v4.app.Fragment {

	/**
	 * Panel type from the "tipo" argument. MyDialogFragment reads it through Fragment_Zone.this to
	 * choose the number range it accepts, and every listener callback receives it unchanged.
	 */
	int tipoCentrale = 0;
	String nomeCentrale = "";
	/**
	 * User code shared with both dialog classes. An empty value makes MyConfermaFragment show the
	 * password layout, and after a send the code is cleared unless ricordaPassword is set, so the
	 * next command asks for it again.
	 */
	String codiceUtente = "";
	String numeroTel = "";
	/**
	 * Set from the "mostraAttesa" argument. When true, the waiting banner is visible and the
	 * exclude, include, open-zones and excluded-zones buttons open the type-8 warning instead of
	 * their usual dialog.
	 */
	boolean mostra = false;
	/**
	 * Decides whether codiceUtente survives a send. onCreate sets it from whether a code was
	 * supplied, and in the password dialog both the check image and its label toggle it.
	 */
	boolean ricordaPassword = false;

	private int altezza = 0;
	private int larghezza = 0;
	/**
	 * Pixel threshold chosen per screen density in onCreateView and compared with the exclusions
	 * row height in onActivityCreated. A density missing from that switch keeps the previous
	 * value, which is 0 on a fresh instance, and no row height is below 0.
	 */
	private int altezza_interrogativo = 0;

	private Context contesto;
	/**
	 * setListaConnessioni replaces this reference, so afterwards the field and the caller's map
	 * are the same object.
	 */
	private LinkedHashMap<String, DatiConnessione> listaConnessioni = new LinkedHashMap<String, DatiConnessione>();

	/**
	 * Latest dialog of each kind; every path that shows one overwrites the matching field.
	 */
	public MyDialogFragment newFragment;
	public MyConfermaFragment FragmentConferma;

	/**
	 * Root view saved by onCreateView so that onActivityCreated, which runs after it, can look up
	 * the rows it resizes.
	 */
	public View vv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The arguments must be set before the fragment is added. A missing "codice" entry makes
		// getString return null, and the equalsIgnoreCase call below then throws.
		Bundle b = getArguments();
		tipoCentrale = b.getInt("tipo");
		nomeCentrale = b.getString("nome");
		codiceUtente = b.getString("codice");
		numeroTel = b.getString("numero");
		mostra = b.getBoolean("mostraAttesa");

		contesto = super.getActivity().getApplicationContext();

		// The remember flag mirrors whether a code came in: "1234" starts it true and "" starts it
		// false.
		if (codiceUtente.equalsIgnoreCase("")) {
			ricordaPassword = false;
		} else {
			ricordaPassword = true;
		}

		// The screen size in pixels is read once from the hosting activity's default display.
		DisplayMetrics metrics = new DisplayMetrics();
		super.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		altezza = metrics.heightPixels;
		larghezza = metrics.widthPixels;

	}

	public void setListaConnessioni(LinkedHashMap<String, DatiConnessione> lista) {

		// Stores the caller's map by reference, replacing the one created at construction.
		listaConnessioni = lista;

	}

	public void setCodice(String codice) {
		// Changes the code the next confirmation dialog uses. Passing "" makes that dialog ask for
		// the code, because onCreateView tests this field when it builds the view.
		codiceUtente = codice;

	}

	/**
	 * The framework re-creates fragments through this public no-argument constructor, so all state
	 * has to come from the arguments Bundle read in onCreate.
	 */
	public Fragment_Zone() {

	}

	// Container Activity must implement this interface
	public interface OnButtonSelectedListener {
		/**
		 * The four ...Selected methods fire on ACTION_UP of the title and of the status, settings
		 * and outputs controls, each with the current panel fields. sendSMS receives the panel
		 * number, the full "code.command" text and the code, or "" when the code is not
		 * remembered. AzzeraConteggioSicurezza is called only after a code is typed in the
		 * password dialog.
		 */
		public void onSMSSelected(int tipoCentrale, String nomeCentrale, String codiceUtente, String numeroTel);
		public void onSettingsSelected(int tipoCentrale, String nomeCentrale, String codiceUtente, String numeroTel);
		public void onStatoSelected(int tipoCentrale, String nomeCentrale, String codiceUtente, String numeroTel);
		public void onUsciteSelected(int tipoCentrale, String nomeCentrale, String codiceUtente, String numeroTel);
		public void sendSMS(String numeroAComposto, String messaggio, String password);
		public void AzzeraConteggioSicurezza();
	}

	/**
	 * Host activity, cast in onAttach. The touch listeners and both dialog classes call through
	 * it, so they depend on the fragment being attached.
	 */
	OnButtonSelectedListener mCallback;

	/**
	 * Confirmation dialog that ends in an SMS. Type 8 is a warning that opens another dialog on
	 * "Si"; types 0 to 6 pick a title and question to match the type, and OK sends Comando with
	 * the user code in front. As an inner class it reads and writes the enclosing fragment's
	 * codiceUtente, ricordaPassword, mCallback and FragmentConferma.
	 */
	@SuppressLint("ValidFragment")
	public class MyConfermaFragment extends DialogFragment {
		public View vv;
		/**
		 * Type selector, going by the texts shown: 0 exclude zone, 1 include zone, 2 activate
		 * output, 3 deactivate output, 4 open zones, 5 excluded zones, 6 activation status, 8
		 * warning.
		 */
		private int TipoFragment = 0;
		private String Numero = "";
		private String nomeCentrale = "";
		private String numerotelefono = "";
		/**
		 * Command text without the code. The OK handlers overwrite it with code + "." + command
		 * just before sending, and the type-8 branch compares it with the four commands the
		 * buttons in this file pass in.
		 */
		private String Comando = "";
		private Context cont;
		public Button okButton;

		/**
		 * Values are kept in fields, not in the empty arguments Bundle, so MainActivity does not let
		 * the system re-create the dialog after a recreation.
		 */
		public MyConfermaFragment(int tipo, String numero, String nome, String comando, String numeroTel) {
			Bundle args = new Bundle();

			TipoFragment = tipo; // ESCLUDI O INCLUDI, STATO ZONE, STATO
									// ATTIVAZIONI, ECC....
			Numero = numero; // NUMERO ZONA O ATTIVAZIONE
			nomeCentrale = nome; // NOME DELLA CENTRALE
			numerotelefono = numeroTel; // NUMERO DI TELEFONO DELLA CENTRALE
			Comando = comando;
			setArguments(args);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			Dialog dialog;

			dialog = super.onCreateDialog(savedInstanceState);
			// Neither the back key nor a tap outside closes the dialog, so only its buttons end
			// it.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			return dialog;
		}

		@Override
		public void onStart() {
			super.onStart();

			if (getDialog() != null) {

				// Stretches the window to full screen width with a height that fits the content;
				// onResume applies the same layout again.
				getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
			}

		}

		@Override
		public void onResume() {
			super.onResume();
			getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);

		}

		@Override
		public void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);

			// Questa riga ferma la dismissione del fragment al cambio di
			// orientamento dello schermo
			setRetainInstance(true);
			// setStyle has to run before the dialog is created, which is why it sits in onCreate:
			// no title bar, Holo dialog theme.
			this.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);
		}

		public void onDestroyView() {

			// setRetainInstance(true) keeps this instance across a configuration change. Clearing
			// the dismiss message stops the teardown of the old view from dismissing the dialog
			// that is still retained.
			if (getDialog() != null && getRetainInstance())
				getDialog().setDismissMessage(null);
			super.onDestroyView();

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			View v;
			int blu;
			cont = super.getActivity().getApplicationContext();

			// Type 8 is the warning shown while mostra is set. Its "Si" button chains to the
			// dialog the original button would have opened, and "No" only closes it.
			if (TipoFragment == 8) {

				v = inflater.inflate(R.layout.nuovo_sms, container, false);
				Button OK;
				Button annulla;
				blu = inflater.getContext().getResources().getColor(R.color.blu);

				TextView titolo;

				titolo = (TextView) v.findViewById(R.id.titolo);
				TextView testo = (TextView) v.findViewById(R.id.testoSMS);
				annulla = (Button) v.findViewById(R.id.btnAnnulla);
				OK = (Button) v.findViewById(R.id.btnOk);

				annulla.setVisibility(View.VISIBLE);
				titolo.setText("Impianto " + nomeCentrale);
				titolo.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				titolo.setShadowLayer(1, 1, 0.9f, blu);
				testo.setText("E' consigliabile attendere la risposta al comando precedente!\n" + "Procedere comunque?");
				annulla.setText("No");
				OK.setText("Si");
				annulla.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						getDialog().dismiss();

					}
				});
				OK.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The warning closes first, then Comando picks what follows: "zone aperte"
						// and "zone escluse" open confirmations of types 4 and 5, "escludi" and
						// "includi" open the number dialog as types 0 and 1, and any other value
						// only closes the warning.
						getDialog().dismiss();
						if (Comando.equalsIgnoreCase("zone aperte")) {

							// Any fragment still tagged "conferma" is removed in the same
							// transaction that shows the new one, so the tag never refers to two
							// dialogs at once.
							FragmentTransaction ft = getFragmentManager().beginTransaction();
							Fragment prev = getFragmentManager().findFragmentByTag("conferma");
							if (prev != null) {

								ft.remove(prev);
							}

							String comando = "zone aperte";

							// numeroTel here is the enclosing fragment's field. It equals this
							// dialog's numerotelefono whenever the warning was opened by a button
							// in this file.
							FragmentConferma = new MyConfermaFragment(4, "impianto", nomeCentrale, comando, numeroTel);
							FragmentConferma.show(ft, "conferma");

						} else if (Comando.equalsIgnoreCase("zone escluse")) {

							FragmentTransaction ft = getFragmentManager().beginTransaction();
							Fragment prev = getFragmentManager().findFragmentByTag("conferma");
							if (prev != null) {

								ft.remove(prev);
							}

							String comando = "zone escluse";

							FragmentConferma = new MyConfermaFragment(5, "impianto", nomeCentrale, comando, numeroTel);
							FragmentConferma.show(ft, "conferma");

						} else if (Comando.equalsIgnoreCase("escludi")) {

							FragmentTransaction ft = getFragmentManager().beginTransaction();
							Fragment prev = getFragmentManager().findFragmentByTag("esclusione");
							if (prev != null) {

								ft.remove(prev);
							}

							newFragment = new MyDialogFragment(tipoCentrale, 0, nomeCentrale, numeroTel);
							newFragment.show(ft, "esclusione");

						} else if (Comando.equalsIgnoreCase("includi")) {

							FragmentTransaction ft = getFragmentManager().beginTransaction();
							Fragment prev = getFragmentManager().findFragmentByTag("inclusione");
							if (prev != null) {

								ft.remove(prev);
							}
							newFragment = new MyDialogFragment(tipoCentrale, 1, nomeCentrale, numeroTel);
							newFragment.show(ft, "inclusione");

						}
					}
				});

			} else {

				// codiceUtente is read when the view is built. An empty code selects the password
				// layout with the remember toggle; a stored code selects the plain yes/no layout
				// and is sent as it is.
				if (codiceUtente.equalsIgnoreCase("")) {

					v = inflater.inflate(R.layout.conferma_con_password1, container, false);

					Drawable check, check_sel, ly_orange, ly_blu, ly_giallo, ly_grigio;

					LinearLayout layout;

					Button button;
					EditText codice;

					ImageView imageRicorda;

					TextView titolo, ricordaPassoword;

					int arancio;
					int blu2;
					int giallo;
					int rosso;

					// Unchecked and checked images for the remember toggle, swapped by the two
					// click listeners below.
					check = inflater.getContext().getResources().getDrawable(R.drawable.check);
					check_sel = inflater.getContext().getResources().getDrawable(R.drawable.check_sel);

					ly_orange = inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_orange);
					ly_blu = inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_blu); // Colore
																													// azzurro
					ly_giallo = inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_giallo);
					ly_grigio = inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_grigio);
					arancio = inflater.getContext().getResources().getColor(R.color.orange); // Colore
																								// arancione
					blu2 = inflater.getContext().getResources().getColor(R.color.blu); // Colore
																						// azzurro
					giallo = inflater.getContext().getResources().getColor(R.color.giallo); // Colore
																							// giallo
					rosso = inflater.getContext().getResources().getColor(R.color.red);

					layout = (LinearLayout) v.findViewById(R.id.layout);
					titolo = (TextView) v.findViewById(R.id.titolo);
					codice = (EditText) v.findViewById(R.id.codiceUtente);
					button = (Button) v.findViewById(R.id.btnOk);
					imageRicorda = (ImageView) v.findViewById(R.id.imageCheck);
					ricordaPassoword = (TextView) v.findViewById(R.id.ricordaPassoword);

					titolo.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

					if (TipoFragment == 0) {
						// Prima di API 16
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
							// View.setBackground exists only from API 16, so older devices keep
							// the background from the layout file.
							layout.setBackground(ly_orange);
						}
						titolo.setShadowLayer(1, 1, 0.8f, arancio);

						titolo.setText("Esclusione zona " + Numero);
					} else if (TipoFragment == 1) {
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
							layout.setBackground(ly_blu);
						}
						titolo.setShadowLayer(1, 1, 0.8f, blu2);

						titolo.setText("Inclusione zona " + Numero);
					} else if (TipoFragment == 2) {

						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
							layout.setBackground(ly_giallo);
						}
						titolo.setShadowLayer(1, 1, 0.8f, giallo);

						titolo.setText("Impianto " + nomeCentrale + ". Attivazione uscita " + Numero);
					} else if (TipoFragment == 3) {

						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
							layout.setBackground(ly_grigio);
						}
						titolo.setShadowLayer(1, 1, 0.8f, Color.BLACK);

						titolo.setText("Impianto " + nomeCentrale + ". Disattivazione uscita " + Numero);
					} else if (TipoFragment == 4) {

						// Types 4 to 6 keep the layout's own background and change only the title
						// and its shadow color.
						titolo.setShadowLayer(1, 1, 0.8f, blu2);

						titolo.setText("Richiesta zone aperte");
					} else if (TipoFragment == 5) {

						titolo.setShadowLayer(1, 1, 0.8f, blu2);

						titolo.setText("Richiesta zone escluse");
					} else if (TipoFragment == 6) {

						titolo.setShadowLayer(1, 1, 0.8f, blu2);

						titolo.setText("Impianto " + nomeCentrale + ". Richiesta stato attivazioni");
					}

					// The check image and the label next to it run the same toggle: each tap flips
					// the enclosing fragment's ricordaPassword and shows the matching image.
					imageRicorda.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							if (!ricordaPassword) {

								imageRicorda.setImageDrawable(check_sel);
								ricordaPassword = true;

							} else {
								imageRicorda.setImageDrawable(check);
								ricordaPassword = false;
							}

						}
					});

					ricordaPassoword.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							if (!ricordaPassword) {

								imageRicorda.setImageDrawable(check_sel);
								ricordaPassword = true;

							} else {
								imageRicorda.setImageDrawable(check);
								ricordaPassword = false;
							}

						}
					});

					Button annulla;
					annulla = (Button) v.findViewById(R.id.btnAnnulla);
					annulla.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							getDialog().dismiss();

						}
					});

					Button OK;
					OK = (Button) v.findViewById(R.id.btnOk);
					OK.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							// An empty code leaves the dialog open and turns the hint red instead
							// of sending anything.
							if (codice.getText().toString().equalsIgnoreCase("")) {

								codice.setHintTextColor(rosso);

							} else {

								// The typed code becomes the enclosing fragment's codiceUtente, so
								// while remembering is on, the next confirmation uses the yes/no
								// layout.
								codiceUtente = codice.getText().toString();

								// The reset is requested before the dialog closes and the SMS goes
								// out, and it happens on every accepted code entry.
								mCallback.AzzeraConteggioSicurezza();

								getDialog().dismiss();

								// Example: code "1234" with Comando "escludi 5" gives
								// "1234.escludi 5". The field itself is overwritten, but the
								// dialog has already been dismissed.
								Comando = codiceUtente + "." + Comando;
								System.out.println("Numero telefono: " + numerotelefono);

								// The clearing comes after the message is built, so the code is
								// still inside the SMS text, but sendSMS gets "" as its password
								// argument and the next dialog asks again.
								if (ricordaPassword == false) {

									codiceUtente = "";
								}

								mCallback.sendSMS(numerotelefono, Comando, codiceUtente);

							}

						}
					});
				} else {

					// Reuses the number-entry layout with the warning and the number field hidden,
					// which leaves a question and two buttons.
					v = inflater.inflate(R.layout.conferma_esclusione, container, false);

					Drawable ly_orange, ly_blu, ly_giallo, ly_grigio;

					TextView titolo, testo;
					Button button;
					TableRow tb1, tb2;
					EditText numeroZona;
					LinearLayout layout;
					TextView attenzione;

					Button annulla;
					Button OK;

					int arancio;
					int blu2;
					int giallo;

					ly_orange = inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_orange);
					ly_blu = inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_blu); // Colore
																													// azzurro
					ly_giallo = inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_giallo);
					ly_grigio = inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_grigio);
					arancio = inflater.getContext().getResources().getColor(R.color.orange); // Colore
																								// arancione
					blu2 = inflater.getContext().getResources().getColor(R.color.blu); // Colore
																						// azzurro
					giallo = inflater.getContext().getResources().getColor(R.color.giallo); // Colore
																							// giallo

					titolo = (TextView) v.findViewById(R.id.titolo);
					button = (Button) v.findViewById(R.id.btnOk);
					tb1 = (TableRow) v.findViewById(R.id.table1);
					tb2 = (TableRow) v.findViewById(R.id.table2);
					tb1.setPadding(5, 5, 5, 5);
					tb2.setPadding(5, 5, 5, 5);

					layout = (LinearLayout) v.findViewById(R.id.layout);
					testo = (TextView) v.findViewById(R.id.textView1);
					attenzione = (TextView) v.findViewById(R.id.attenzione);
					numeroZona = (EditText) v.findViewById(R.id.numeroZona);

					attenzione.setVisibility(View.GONE);
					numeroZona.setVisibility(View.GONE);

					titolo.setText("Impianto " + nomeCentrale);
					titolo.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

					// Same colour scheme per type as the password layout, but the question goes
					// into the body text while the title stays "Impianto " plus the panel name.
					if (TipoFragment == 0) {
						// Prima di API 16
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
							layout.setBackground(ly_orange);
						}
						titolo.setShadowLayer(1, 1, 0.8f, arancio);

						testo.setText("Escludere la zona " + Numero + "?");

					} else if (TipoFragment == 1) {
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
							layout.setBackground(ly_blu);
						}
						titolo.setShadowLayer(1, 1, 0.8f, blu2);

						testo.setText("Includere la zona " + Numero + "?");

					} else if (TipoFragment == 2) {

						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
							layout.setBackground(ly_giallo);
						}
						titolo.setShadowLayer(1, 1, 0.8f, giallo);

						testo.setText("Attivare l'uscita " + Numero + "?");
					} else if (TipoFragment == 3) {

						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
							layout.setBackground(ly_grigio);
						}
						titolo.setShadowLayer(1, 1, 0.8f, Color.BLACK);

						testo.setText("Disattivare l'uscita " + Numero + "?");
					} else if (TipoFragment == 4) {

						titolo.setShadowLayer(1, 1, 0.8f, blu2);

						testo.setText("Richiedere quali zone sono aperte?");
					} else if (TipoFragment == 5) {

						titolo.setShadowLayer(1, 1, 0.8f, blu2);

						testo.setText("Richiedere quali zone sono escluse?");
					} else if (TipoFragment == 6) {

						titolo.setShadowLayer(1, 1, 0.8f, blu2);

						testo.setText("Richiedere lo stato delle attivazioni?");
					}

					annulla = (Button) v.findViewById(R.id.btnAnnulla);
					annulla.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							getDialog().dismiss();

						}
					});

					OK = (Button) v.findViewById(R.id.btnOk);
					OK.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Same send path as the password layout, but it uses the stored code
							// and does not call AzzeraConteggioSicurezza.
							getDialog().dismiss();

							Comando = codiceUtente + "." + Comando;
							System.out.println("Numero telefono: " + numerotelefono);

							// A code passed in through setCodice while remembering is off is used
							// for this one send and then cleared.
							if (ricordaPassword == false) {

								codiceUtente = "";
							}

							mCallback.sendSMS(numerotelefono, Comando, codiceUtente);

						}
					});
				}

			}

			// The inflated view is kept in this dialog's own vv field, which is separate from the
			// enclosing fragment's vv.
			vv = v;
			return v;

		}

	}

	/**
	 * Number-entry dialog. The calls in this file open it only for exclusion (type 0) and
	 * inclusion (type 1), and it also has layouts for types 2 to 4. OK checks the number against
	 * the panel type and hands the built command to MyConfermaFragment.
	 */
	@SuppressLint("ValidFragment")
	public class MyDialogFragment extends DialogFragment {
		public View vv;

		private int TipoFragment;
		private String comando = "";
		private String numerotelefono = "";

		public Button okButton;

		/**
		 * Only tipo and numero are stored here. The title and the range check read nomeCentrale
		 * and tipoCentrale from the enclosing Fragment_Zone.
		 */
		public MyDialogFragment(int TipoCentrale, int tipo, String nome, String numero) {
			Bundle args = new Bundle();

			TipoFragment = tipo; // ESCLUDI O INCLUDI
			numerotelefono = numero; // NUMERO DI TELEFONO DELLA CENTRALE
			setArguments(args);
		}

		@Override
		public void onStart() {
			super.onStart();

			if (getDialog() != null) {
				getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
			}

		}

		@Override
		public void onResume() {
			super.onResume();
			getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);

		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			Dialog dialog;

			dialog = super.onCreateDialog(savedInstanceState);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			return dialog;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);

			// Questa riga ferma la dismissione del fragment al cambio di
			// orientamento dello schermo
			setRetainInstance(true);
			this.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);

		}

		public void onDestroyView() {

			// Clearing the dismiss message stops a retained dialog from being dismissed when its
			// view is torn down, as in MyConfermaFragment.
			if (getDialog() != null && getRetainInstance())
				getDialog().setDismissMessage(null);
			super.onDestroyView();

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			// Same layout as the yes/no confirmation, but here the number field and the warning
			// line are in use.
			View v = inflater.inflate(R.layout.conferma_esclusione, container, false);

			Drawable ly_orange, ly_blu, ly_giallo, ly_grigio;
			Drawable esc, inc, att, disa;

			TextView titolo, testo;
			Button Ok;

			int arancio;
			int blu2;
			int giallo;

			ly_orange = inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_orange);
			ly_blu = inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_blu); // Colore
																											// azzurro
			ly_giallo = inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_giallo);
			ly_grigio = inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_grigio);

			esc = inflater.getContext().getResources().getDrawable(R.drawable.esc);
			inc = inflater.getContext().getResources().getDrawable(R.drawable.inc);
			att = inflater.getContext().getResources().getDrawable(R.drawable.att);
			disa = inflater.getContext().getResources().getDrawable(R.drawable.disa);

			titolo = (TextView) v.findViewById(R.id.titolo);
			Ok = (Button) v.findViewById(R.id.btnOk);

			arancio = inflater.getContext().getResources().getColor(R.color.orange); // Colore
																						// arancione
			blu2 = inflater.getContext().getResources().getColor(R.color.blu); // Colore
																				// azzurro
			giallo = inflater.getContext().getResources().getColor(R.color.giallo); // Colore
																					// giallo

			LinearLayout layout;
			layout = (LinearLayout) v.findViewById(R.id.layout);
			testo = (TextView) v.findViewById(R.id.textView1);
			TextView attenzione = (TextView) v.findViewById(R.id.attenzione);
			final EditText numeroZona = (EditText) v.findViewById(R.id.numeroZona);

			// The warning starts hidden and appears only after a failed OK press.
			attenzione.setVisibility(View.GONE);

			if (TipoFragment == 0) {

				// Prima di API 16
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

					layout.setBackground(ly_orange);
				}

				titolo.setText("   Comando di esclusione  ");
				titolo.setCompoundDrawablesWithIntrinsicBounds(esc, null, null, null);
				titolo.setCompoundDrawables(esc, null, null, null);

				titolo.setShadowLayer(1, 1, 0.8f, arancio);
				testo.setText("Zona da escludere: ");
				testo.setShadowLayer(1, 1, 0.8f, arancio);

			} else if (TipoFragment == 1) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					layout.setBackground(ly_blu);
				}

				titolo.setText("   Comando di inclusione  ");
				titolo.setCompoundDrawablesWithIntrinsicBounds(inc, null, null, null);
				titolo.setCompoundDrawables(inc, null, null, null);

				titolo.setShadowLayer(1, 1, 0.8f, blu2);
				testo.setText("Zona da includere: ");
				testo.setShadowLayer(1, 1, 0.8f, blu2);

			} else if (TipoFragment == 2) {

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					layout.setBackground(ly_giallo);
				}

				// Types 2 to 4 replace the hint and the warning text, while types 0 and 1 keep the
				// layout's own warning text.
				attenzione.setText("ATTENZIONE! Numero attivazione non valido (Scelta tra n° 6 e 7)");
				numeroZona.setHint("Inserire numero");

				titolo.setText("   Impianto " + nomeCentrale + "-Dettaglio attivazione  ");
				titolo.setCompoundDrawablesWithIntrinsicBounds(att, null, null, null);
				titolo.setCompoundDrawables(att, null, null, null);

				titolo.setShadowLayer(1, 1, 0.8f, giallo);
				testo.setText("Numero attivazione: ");
				testo.setShadowLayer(1, 1, 0.8f, giallo);

			} else if (TipoFragment == 3) {

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					layout.setBackground(ly_grigio);
				}

				attenzione.setText("ATTENZIONE! Numero attivazione non valido (Scelta tra n° 6 e 7)");
				numeroZona.setHint("Inserire numero");

				titolo.setText("   Impianto " + nomeCentrale + "-Dettaglio disattivazione  ");
				titolo.setCompoundDrawablesWithIntrinsicBounds(disa, null, null, null);
				titolo.setCompoundDrawables(disa, null, null, null);

				titolo.setShadowLayer(1, 1, 0.8f, Color.BLACK);
				testo.setText("Numero attivazione: ");
				testo.setShadowLayer(1, 1, 0.8f, Color.BLACK);
			} else if (TipoFragment == 4) {

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					layout.setBackground(ly_grigio);
				}

				attenzione.setText("ATTENZIONE! Numero attivazione non valido (Scelta tra n° 6 e 7)");
				numeroZona.setHint("Inserire numero");

				titolo.setText("   Impianto " + nomeCentrale + "-Dettaglio disattivazione  ");
				titolo.setCompoundDrawablesWithIntrinsicBounds(disa, null, null, null);
				titolo.setCompoundDrawables(disa, null, null, null);

				titolo.setShadowLayer(1, 1, 0.8f, Color.BLACK);
				testo.setText("Numero attivazione: ");
				testo.setShadowLayer(1, 1, 0.8f, Color.BLACK);
			}

			// Tapping the field hides the warning again, so it only reflects the latest OK press.
			numeroZona.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					attenzione.setVisibility(View.GONE);

				}
			});

			Button annulla;

			annulla = (Button) v.findViewById(R.id.btnAnnulla);
			annulla.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					getDialog().dismiss();

				}
			});

			Ok.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// The soft keyboard is hidden from the OK button's window before the dialog
					// can be dismissed.
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);

					imm.hideSoftInputFromWindow(Ok.getWindowToken(), 0);

					String num = numeroZona.getText().toString();

					// Empty input shows the warning and keeps the dialog open.
					if (num.equalsIgnoreCase("")) {
						attenzione.setVisibility(View.VISIBLE);

					} else {

						boolean continua = true;
						// Integer.parseInt throws NumberFormatException for text that is not a
						// decimal int; this listener does not catch it.
						int numero = Integer.parseInt(num);


						// The checks form an else-if chain. Panel types 1 and 2 are tested first
						// whatever the dialog type; for panel type 0 the rule depends on the
						// dialog type; any other panel type skips the check.
						if (Fragment_Zone.this.tipoCentrale == 1) {

							// & binds tighter than |, so this rejects 49 to 128 and anything above
							// 168: 100 and 170 fail, while 30 and 150 pass.
							if ((numero < 129) & (numero > 48) | (numero > 168)) {
								attenzione.setVisibility(View.VISIBLE);
								continua = false;
							}
						} else if (Fragment_Zone.this.tipoCentrale == 2) {

							// Same shape with other bounds: it rejects 97 to 128 and anything
							// above 216, so 100 fails and 200 passes.
							if ((numero < 129) & (numero > 96) | (numero > 216)) {
								attenzione.setVisibility(View.VISIBLE);
								continua = false;
							}
						} else if ((Fragment_Zone.this.tipoCentrale == 0) & (TipoFragment == 0 || TipoFragment == 1)) {

							// For zones on panel type 0, anything above 16 is rejected, so 17
							// fails and 16 passes.
							if (numero > 16) {
								attenzione.setVisibility(View.VISIBLE);
								continua = false;
							}
						} else if ((Fragment_Zone.this.tipoCentrale == 0) & (TipoFragment == 2)) {

							// For outputs on panel type 0, only 6 or 7 passes.
							if ((numero != 7) & (numero != 6)) {
								attenzione.setVisibility(View.VISIBLE);
								continua = false;
							}
						} else if ((Fragment_Zone.this.tipoCentrale == 0) & (TipoFragment == 3)) {

							if ((numero != 7) & (numero != 6)) {
								attenzione.setVisibility(View.VISIBLE);
								continua = false;
							}
						}

						// Example: type 0 with the text "5" builds "escludi 5". The raw text is
						// appended rather than the parsed int, so "05" stays "05".
						if (continua) {
							if (TipoFragment == 0) {

								comando = "escludi ";
								comando = comando + num;

							} else if (TipoFragment == 1) {

								comando = "includi ";
								comando = comando + num;

							} else if (TipoFragment == 2) {

								comando = "attiva ";
								comando = comando + num;

							} else if (TipoFragment == 3) {

								comando = "disattiva ";

								comando = comando + num;
							}

							System.out.println("Comando: " + comando);

							// The number dialog closes before the confirmation opens. The
							// confirmation gets the same type, so its question matches: type 0
							// with "5" asks "Escludere la zona 5?".
							MyDialogFragment.this.getDialog().dismiss();

							FragmentTransaction ft = getFragmentManager().beginTransaction();
							Fragment prev = getFragmentManager().findFragmentByTag("conferma");
							if (prev != null) {

								ft.remove(prev);
							}

							FragmentConferma = new MyConfermaFragment(TipoFragment, num, nomeCentrale, comando,
									numerotelefono);
							FragmentConferma.show(ft, "conferma");

						}
					}

				}
			});

			vv = v;
			return v;

		}

	}

	/**
	 * Builds the main screen and wires every control. mostra decides whether the exclude, include,
	 * open-zones and excluded-zones actions open their usual dialog or the type-8 warning.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.zone1, container, false);

		final Button buttonStato;
		final Button buttonUscite;
		final Button buttonSMS;
		final Button buttonSettings;
		final Button buttonAperte;
		final Button buttonEscluse;

		final ImageButton escludi;
		final ImageButton includi;

		final LinearLayout ly_attesa;
		final TextView linea_attesa;
		final TextView attesa;
		TextView titolo;

		buttonStato = (Button) v.findViewById(R.id.button_stato);
		buttonUscite = (Button) v.findViewById(R.id.button_uscite);
		buttonSMS = (Button) v.findViewById(R.id.button_sms);
		buttonSettings = (Button) v.findViewById(R.id.button_setting);

		buttonAperte = (Button) v.findViewById(R.id.statoApe);
		buttonEscluse = (Button) v.findViewById(R.id.statoEsc);

		escludi = (ImageButton) v.findViewById(R.id.imageEsc);
		includi = (ImageButton) v.findViewById(R.id.imageInc);

		ly_attesa = (LinearLayout) v.findViewById(R.id.attesa_ly);
		ly_attesa.setVisibility(View.GONE);
		linea_attesa = (TextView) v.findViewById(R.id.as_attesa);
		linea_attesa.setVisibility(View.GONE);
		attesa = (TextView) v.findViewById(R.id.attesa);
		attesa.setSelected(true);

		titolo = (TextView) v.findViewById(R.id.titolo);
		titolo.setText("Impianto " + nomeCentrale);

		// The waiting banner and its line stay hidden unless mostra was set in the arguments.
		if (mostra) {
			ly_attesa.setVisibility(View.VISIBLE);
			linea_attesa.setVisibility(View.VISIBLE);
		}

		LinearLayout layout1 = (LinearLayout) v.findViewById(R.id.top);
		LinearLayout layout2 = (LinearLayout) v.findViewById(R.id.bottom);

		LinearLayout layout3 = (LinearLayout) v.findViewById(R.id.ly_esclusioni);
		LinearLayout layout4 = (LinearLayout) v.findViewById(R.id.ly_aperture);

		// Picks the row-height threshold used in onActivityCreated. For example, an xhdpi screen
		// gives 48, and a density missing from this switch leaves the field unchanged.
		switch (getResources().getDisplayMetrics().densityDpi) {
		// DENSITA 160
		case DisplayMetrics.DENSITY_MEDIUM:

			altezza_interrogativo = 32;

			break;

		case DisplayMetrics.DENSITY_LOW:

			altezza_interrogativo = 24;

			break;

		case DisplayMetrics.DENSITY_HIGH:

			altezza_interrogativo = 32;

			break;

		case DisplayMetrics.DENSITY_XHIGH:

			altezza_interrogativo = 48;

			break;

		case DisplayMetrics.DENSITY_XXHIGH:

			altezza_interrogativo = 64;

			break;

		}

		// Each touch listener turns the text black on ACTION_DOWN and white on ACTION_UP. It
		// returns true for those two actions so the view keeps getting the gesture, and false for
		// every other action.
		titolo.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean risposta = true;

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:

					titolo.setTextColor(Color.BLACK);
					break;

				case MotionEvent.ACTION_UP:

					titolo.setTextColor(Color.WHITE);

					// The callback fires on ACTION_UP wherever the finger is lifted, with the
					// fragment's current field values.
					mCallback.onStatoSelected(tipoCentrale, nomeCentrale, codiceUtente, numeroTel);

					break;

				default:

					risposta = false;

				}
				return risposta;

			}

		});

		buttonStato.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean risposta = true;

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:

					buttonStato.setTextColor(Color.BLACK);
					break;

				case MotionEvent.ACTION_UP:

					buttonStato.setTextColor(Color.WHITE);

					mCallback.onStatoSelected(tipoCentrale, nomeCentrale, codiceUtente, numeroTel);

					break;

				default:

					risposta = false;

				}
				return risposta;

			}

		});

		// The SMS button loses its text and compound drawables, and this method sets no listener
		// on it.
		buttonSMS.setText("");
		buttonSMS.setCompoundDrawables(null, null, null, null);

		buttonSettings.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean risposta = true;

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:

					buttonSettings.setTextColor(Color.BLACK);
					break;

				case MotionEvent.ACTION_UP:

					buttonSettings.setTextColor(Color.WHITE);
					// PASSO IL NOME DELLA CENTRALE AL FRAG
					mCallback.onSettingsSelected(tipoCentrale, nomeCentrale, codiceUtente, numeroTel);

					break;

				default:

					risposta = false;

				}
				return risposta;

			}

		});

		buttonUscite.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean risposta = true;

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:

					buttonUscite.setTextColor(Color.BLACK);
					break;

				case MotionEvent.ACTION_UP:

					buttonUscite.setTextColor(Color.WHITE);
					// PASSO IL NOME DELLA CENTRALE AL FRAG
					mCallback.onUsciteSelected(tipoCentrale, nomeCentrale, codiceUtente, numeroTel);

					break;

				default:

					risposta = false;

				}
				return risposta;

			}

		});

		// Without the wait flag, exclusion opens the number dialog as type 0 under the tag
		// "esclusione". With it, a type-8 warning carrying "escludi" is shown, and its "Si" opens
		// that same dialog.
		escludi.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!mostra) {

					FragmentTransaction ft;
					Fragment prev;
					ft = getFragmentManager().beginTransaction();
					prev = getFragmentManager().findFragmentByTag("esclusione");
					if (prev != null) {
						ft.remove(prev);
					}

					newFragment = new MyDialogFragment(tipoCentrale, 0, nomeCentrale, numeroTel);
					newFragment.show(ft, "esclusione");

				} else {

					FragmentTransaction ft;
					Fragment prev;
					ft = getFragmentManager().beginTransaction();
					prev = getFragmentManager().findFragmentByTag("conferma");
					if (prev != null) {

						ft.remove(prev);
					}

					String comando = "escludi";
					FragmentConferma = new MyConfermaFragment(8, "impianto", nomeCentrale, comando, numeroTel);
					FragmentConferma.show(ft, "conferma");

				}

			}
		});

		// Mirrors the exclude button with type 1, the tag "inclusione" and the command "includi".
		includi.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!mostra) {

					FragmentTransaction ft;
					Fragment prev;
					ft = getFragmentManager().beginTransaction();
					prev = getFragmentManager().findFragmentByTag("inclusione");
					if (prev != null) {
						ft.remove(prev);
					}

					newFragment = new MyDialogFragment(tipoCentrale, 1, nomeCentrale, numeroTel);
					newFragment.show(ft, "inclusione");

				} else {

					FragmentTransaction ft;
					Fragment prev;
					ft = getFragmentManager().beginTransaction();
					prev = getFragmentManager().findFragmentByTag("conferma");
					if (prev != null) {

						ft.remove(prev);
					}

					String comando = "includi";
					FragmentConferma = new MyConfermaFragment(8, "impianto", nomeCentrale, comando, numeroTel);
					FragmentConferma.show(ft, "conferma");

				}

			}
		});

		// Open zones need no number, so "impianto" goes in the Numero slot and the type-4
		// confirmation opens directly. With the wait flag, a type-8 warning carrying "zone aperte"
		// comes first.
		buttonAperte.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!mostra) {

					FragmentTransaction ft;
					Fragment prev;
					ft = getFragmentManager().beginTransaction();
					prev = getFragmentManager().findFragmentByTag("conferma");
					if (prev != null) {

						ft.remove(prev);
					}

					String comando = "zone aperte";

					FragmentConferma = new MyConfermaFragment(4, "impianto", nomeCentrale, comando, numeroTel);
					FragmentConferma.show(ft, "conferma");

				} else {
					FragmentTransaction ft;
					Fragment prev;
					ft = getFragmentManager().beginTransaction();
					prev = getFragmentManager().findFragmentByTag("conferma");
					if (prev != null) {

						ft.remove(prev);
					}

					String comando = "zone aperte";

					FragmentConferma = new MyConfermaFragment(8, "impianto", nomeCentrale, comando, numeroTel);
					FragmentConferma.show(ft, "conferma");

				}

			}
		});

		// Same as the open-zones button, with type 5 and "zone escluse".
		buttonEscluse.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!mostra) {

					FragmentTransaction ft;
					Fragment prev;
					ft = getFragmentManager().beginTransaction();
					prev = getFragmentManager().findFragmentByTag("conferma");
					if (prev != null) {
						ft.remove(prev);
					}

					String comando = "zone escluse";

					FragmentConferma = new MyConfermaFragment(5, "impianto", nomeCentrale, comando, numeroTel);
					FragmentConferma.show(ft, "conferma");

				} else {

					FragmentTransaction ft;
					Fragment prev;
					ft = getFragmentManager().beginTransaction();
					prev = getFragmentManager().findFragmentByTag("conferma");
					if (prev != null) {

						ft.remove(prev);
					}

					String comando = "zone escluse";

					FragmentConferma = new MyConfermaFragment(8, "impianto", nomeCentrale, comando, numeroTel);
					FragmentConferma.show(ft, "conferma");

				}

			}

		});

		// Saved for onActivityCreated, which looks the rows up through it.
		vv = v;

		return v;

	}

	@Override
	public void onAttach(Activity activity) {
		// onAttach runs before onCreate, so mCallback is set before any view or dialog listener
		// can fire.
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mCallback = (OnButtonSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnButtonSelectedListener");
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onCreateView, so vv is already set. It registers a global layout listener
		// that resizes rows by weight once real sizes are known and then unregisters itself, so it
		// acts on the first layout pass only.
		super.onActivityCreated(savedInstanceState);

		final LinearLayout ly_aperture;
		final LinearLayout ly_esclusioni;
		final LinearLayout ly_spazio1;
		final LinearLayout ly_spazio2;
		final LinearLayout ly_spazio3;
		final LinearLayout top;
		final LinearLayout bottom;
		final LinearLayout center;
		final ImageButton image;

		final LinearLayout riga = (LinearLayout) vv.findViewById(R.id.rigaButtonGestioneConnessioni);
		top = (LinearLayout) vv.findViewById(R.id.top);
		center = (LinearLayout) vv.findViewById(R.id.center);
		bottom = (LinearLayout) vv.findViewById(R.id.bottom);
		image = (ImageButton) vv.findViewById(R.id.imageEsc);
		ly_aperture = (LinearLayout) vv.findViewById(R.id.ly_aperture);
		ly_esclusioni = (LinearLayout) vv.findViewById(R.id.ly_esclusioni);
		ly_spazio1 = (LinearLayout) vv.findViewById(R.id.ly_spazio1);
		ly_spazio2 = (LinearLayout) vv.findViewById(R.id.ly_spazio2);
		ly_spazio3 = (LinearLayout) vv.findViewById(R.id.ly_spazio3);

		ViewTreeObserver vto = riga.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {

				// If the exclusions row is shorter than the threshold, both button rows get a
				// weight proportional to threshold / height. Example: threshold 48 and height 40
				// give 50, then 0.15 * 50 / 40 = 0.1875 for each row.
				int altezza = ly_esclusioni.getHeight();

				if (altezza < altezza_interrogativo) {

					altezza_interrogativo = altezza_interrogativo + 2;

					float aperture = (float) 0.15 * altezza_interrogativo / altezza;

					float spazi, spazi1;

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 0);
					params.weight = aperture;
					ly_aperture.setLayoutParams(params);
					ly_esclusioni.setLayoutParams(params);

					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 0);
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 0);

					// The three spacers share what is left: 2 * 0.2857143 + 0.42857146 is about 1.
					// With aperture 0.1875, each remaining 0.625 gives about 0.179 twice and
					// 0.268, so all five weights add up to 1.
					spazi = (1 - 2 * aperture) * 0.2857143f;
					spazi1 = (1 - 2 * aperture) * 0.42857146f;

					// The remainder is positive only while aperture is below 0.5; otherwise the
					// spacers keep their layout weights.
					if (spazi > 0) {
						params1.weight = spazi;
						params2.weight = spazi1;
						ly_spazio1.setLayoutParams(params1);
						ly_spazio2.setLayoutParams(params1);
						ly_spazio3.setLayoutParams(params2);
					}

				}

				int larghezzaImmagine = image.getWidth();
				int altezzaImmagine = image.getHeight();

				// A non-square exclude image resizes the centre band to 0.55 * width / height and
				// splits the rest 2:1 between top and bottom. Example: 100 by 80 gives 0.6875,
				// then about 0.208 and 0.104, which total 1.
				if (altezzaImmagine != larghezzaImmagine) {

					float c = (float) 0.55 * larghezzaImmagine / altezzaImmagine;

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 0);
					params.weight = c;
					center.setLayoutParams(params);

					float a = (1 - c) * 2.0f / 3.0f;
					float b = (1 - c) / 3.0f;
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 0);
					params1.weight = a;
					top.setLayoutParams(params1);
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 0);
					params2.weight = b;
					bottom.setLayoutParams(params2);

				}

				// The observer is fetched again from riga rather than reusing vto, which may no
				// longer be alive. removeOnGlobalLayoutListener exists only from API 16, so older
				// devices use the deprecated removeGlobalOnLayoutListener.
				ViewTreeObserver obs = riga.getViewTreeObserver();

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					obs.removeOnGlobalLayoutListener(this);
				} else {
					obs.removeGlobalOnLayoutListener(this);
				}

			}
		});

	}

}
