package solbezo.RemoteSecurity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Receives incoming SMS broadcasts and keeps only those whose sender matches a saved connection.
 * It then either forwards them to the main activity or stores them per control-panel number.
 */
public class SMSReceiver extends BroadcastReceiver {

	/**
	 * Set as a side effect of trovaNumero to the matching connection's name. The lookups in
	 * listaConnessioni below use it as the key.
	 */
	String nomeImpianto = "";
	/**
	 * Must be assigned before trovaNumero and caricaConnessioni run, since both read their files
	 * through it.
	 */
	Context cont;
	private LinkedHashMap<String, DatiConnessione> listaConnessioni;

	@Override
	public void onReceive(Context context, Intent intent) {

		// Mi preparo a ricevere l'oggetto bundle
		cont = context;
		Bundle bundle = intent.getExtras();

		// Oggetto per gestione messaggi
		SmsMessage[] msgs = null;

		// Variabile per inserire testo
		String str = "";

		// Se ho bundle lo inizializzo e nel mentre creo oggetto con testo
		if (bundle != null) {

			// Recupero i PDU degli SMS
			Object[] pdus = (Object[]) bundle.get("pdus");

			// A long SMS arrives as several PDUs, one SmsMessage each.
			msgs = new SmsMessage[pdus.length];

			for (int i = 0; i < msgs.length; i++) {
				// Creo oggetto sms
				msgs[i] = SmsMessage
						.createFromPdu((byte[]) pdus[i]);

				// aggiungo a stringa numero telefono e body del messaggio
				// The parts make one "sender!&!body!&!dd-MM-yyyy HH:mm:ss": the sender before the
				// first body, then every part's body in order, then the date after the last.
				if (i == 0) {
					str += msgs[i].getOriginatingAddress();
					str += "!&!";
				}
				str += msgs[i].getMessageBody().toString();

				// Creo data (the first part's, as saved below)
				Date dataMessaggio = new Date(msgs[0].getTimestampMillis());

				// Modifico formato data
				SimpleDateFormat timeFormat = new SimpleDateFormat(
						"dd-MM-yyyy HH:mm:ss");
				String dataStampata = timeFormat.format(dataMessaggio);

				// Allungo la stringa
				if (i == msgs.length - 1) {
					str += "!&!";
					str += dataStampata;
				}

			}

			// Only the first PDU's sender is checked, and a match is what sets nomeImpianto for
			// the steps below.
			if (trovaNumero(msgs[0].getOriginatingAddress())) {

				// Inserisco nome impianto nella stringa da mandare al main
				str += "!&!";
				str += nomeImpianto;
				// Stampo numero trovato
				System.out.println(" Numero trovato");
				// verifico se applicazione è aperta
				if (MainActivity.context == null) {

					// Lavoro da fare se la main activity è chiusa
					// Preparo array per modifica aree
					String[] NomiDefault = { "A", "B", "C", "D", "E", "F", "G",
							"H", "I", "J", "K", "L", "M", "N", "O", "P" };
					// Carico i dati delle connessioni presenti
					caricaConnessioni();
					// Any exception, such as a NullPointerException when nomeImpianto is not a key
					// of listaConnessioni, ends this branch silently with nothing saved.
					try {
						String NumeroCentrale, temp, temp1;
						LinkedHashMap<String, String> NomiAreeImpianto;
						int TipoImpianto, indiceF = 0;
						NumeroCentrale = listaConnessioni.get(nomeImpianto)
								.getNumeroConnessione();
						TipoImpianto = listaConnessioni.get(nomeImpianto)
								.getTipoConnessione();
						NomiAreeImpianto = listaConnessioni.get(nomeImpianto)
								.getNomiAree();
						// The bodies of all the parts, in order, are rewritten and saved.
						String testoSMS = "";
						for (int x = 0; x < msgs.length; x++) {
							testoSMS += msgs[x].getMessageBody().toString();
						}
						// Creo data
						Date dataMessaggio = new Date(msgs[0]
								.getTimestampMillis());

						// Modifico formato data
						SimpleDateFormat timeFormat = new SimpleDateFormat(
								"dd-MM-yyyy HH:mm:ss");
						String dataSMS = timeFormat.format(dataMessaggio);

						// Type 4 messages use tokens L1 to L4 with area keys "1" to "4". Other
						// types use lines opening with a letter and dash, keyed "A" to "P".
						if (TipoImpianto != 4) {

							// Splittiamo per l'andata a capo
							String[] result = testoSMS.split("\n");

							// Modifichiamo le singole stringhe
							for (int i = 0; i < NomiDefault.length; i++) {
								for (int x = 0; x < result.length; x++) {

									// The match ignores case, so a line starting "a-" gets the
									// name for "A". Lines shorter than two characters are skipped.
									if (result[x].length() >= 2
											&& result[x].substring(0, 2)
											.equalsIgnoreCase(
													(NomiDefault[i] + "-"))) {

										temp = result[x];
										temp1 = result[x];
										indiceF = 0;
										indiceF = result[x].indexOf(":");
										if (indiceF != -1) { // Stringhe con:
											// Worked example: "A-Ingresso:inserita" has ':' at
											// index 10, so temp is "Ingresso", and every
											// occurrence of it in the line becomes the name stored
											// for "A".
											temp = temp.substring(2, indiceF);
											// A null name for the letter makes replace throw, and
											// the outer catch swallows it.
											result[x] = temp1.replace(temp,
													NomiAreeImpianto
															.get(NomiDefault[i]));

										} else { // Stringhe senza :
											System.out
													.println("Messaggio da processare: "
															+ result[x]);
											indiceF = result[x].indexOf("-");
											System.out.println("Indice -: "
													+ indiceF);
											System.out
													.println("Lunghezza messaggio: "
															+ result[x]
																	.length());
											// The prefix check puts '-' at index 1 on every
											// matched line, so this always holds here, and the
											// next test is true only for a bare "X-".
											if (indiceF != -1) {
												if (indiceF + 1 == result[x]
														.length()) { // Se
																		// presente
																		// trattino,
																		// ma
																		// non
																		// presente
																		// altro
																		// carattere
													result[x] += NomiAreeImpianto
															.get(NomiDefault[i]);
													System.out
															.println("Messaggio processato: "
																	+ result[x]);
												} else {
													// Worked example: "C-Garage" gives temp "Garage",
													// which is replaced by the name stored for "C".
													temp = result[x].substring(
															2,
															result[x].length());
													result[x] = temp1.replace(
															temp,
															NomiAreeImpianto
																	.get(NomiDefault[i]));
												}
											}
										}
									}
								}
							}

							// Ricostruisco stringa
							testoSMS = "";
							// Lines are joined with "\n" and no trailing newline. split already
							// dropped any trailing empty lines.
							for (int x = 0; x < result.length; x++) {
								if (x == result.length - 1) {
									testoSMS += result[x];
								} else {
									testoSMS += result[x] + "\n";
								}
							}
						} else {

							// The replacements below run only when one of L1 to L4 is present. A
							// missing area name turns the token into " null".
							for (int i = 1; i < 5; i++) {
								String cercaPrefisso = "L"
										+ Integer.toString(i);
								String disinseritoString = "Disinserimento eseguito: ";
								if (testoSMS.contains(cercaPrefisso)) {
									testoSMS = testoSMS.replace(cercaPrefisso,
											" "
													+ NomiAreeImpianto
															.get(Integer
																	.toString(i)));

									String inseritoString = "Inserimento eseguito: ";

									// The match is case-sensitive, so "Disinserimento eseguito: "
									// does not satisfy this test.
									if (testoSMS.contains(inseritoString)) {
										testoSMS = testoSMS.replace(
												inseritoString,
												"INSERIMENTO ESEGUITO\n");
									}

									else if (testoSMS
											.contains(disinseritoString)) {
										testoSMS = testoSMS
												.replace(disinseritoString,
														"DISINSERIMENTO ESEGUITO\n");
									}

									String inserite = "linee inserite:";
									if (testoSMS.contains(inserite)) {
										testoSMS = testoSMS.replace(inserite,
												"Zone inserite:");
									}

									// The leading comma is consumed so that open zones start on
									// their own line.
									String aperte = ", linee aperte:";
									if (testoSMS.contains(aperte)) {
										testoSMS = testoSMS.replace(aperte,
												"\nZone aperte:");
									}

								}

							}
						}

						datiSMS sms = new datiSMS();

						sms.setDataSMS(dataSMS);
						sms.setNomeImpianto(nomeImpianto);
						sms.setTestoSMS(testoSMS);
						sms.setNumeroCentrale(NumeroCentrale);

						// Carico gli SMS già salvati per la centrale
						ArrayList<datiSMS> datiSalvati = new ArrayList<>();
						// The history file name is the panel number plus ".sms". The listing match
						// ignores case, but the open uses the exact name.
						String listaFile[] = context.fileList();
						for (int i = 0; i < listaFile.length; i++) {
							if (listaFile[i].equalsIgnoreCase(NumeroCentrale
									+ ".sms")) {

								// If reading fails, onReceive ends here without saving this SMS,
								// so the file is not replaced and the saved ones are kept.
								try (FileInputStream InStream = context
										.openFileInput(NumeroCentrale
												+ ".sms")) {
									ObjectInputStream ois = new ObjectInputStream(
											InStream);
									datiSalvati = (ArrayList<datiSMS>) ois
											.readObject();
									ois.close();

								}

								catch (IOException io) {
									// Eccezione qua
									return;
								} catch (Exception e) {
									// Eccezione qua
									return;
								}
							}
						}
						// Inserisco il nuovo SMS in testa alla lista
						Collections.reverse(datiSalvati);
						// Reverse, append, reverse puts the newest SMS first: [s2,s1] becomes
						// [s1,s2], then [s1,s2,s3], then [s3,s2,s1].
						datiSalvati.add(sms);
						Collections.reverse(datiSalvati);

						try {
							FileOutputStream OutStream = context
									.openFileOutput(NumeroCentrale + ".sms", Context.MODE_PRIVATE);
							ObjectOutputStream oos = new ObjectOutputStream(
									OutStream);
							oos.writeObject(datiSalvati);
							oos.close();
						} catch (Exception e1) {
							System.out
									.println("Errore nel settagio dell'outputStream"
											+ e1);
						}

					} catch (Exception e) {
					}

				} else if (MainActivity.mainActivityIsOpen()) {
					// Blocco la propagazione del broadcast
					this.abortBroadcast();

					// Preparo l'intent da mandare e lo creo
					Intent intentMessage = new Intent();
					// Recupero la stringa identificativa del broadcat
					String action = "SMS_RECEIVED_ACTION";
					// Inserisco valori nell'intent
					intentMessage.setAction(action);
					// Only this app's receivers get it: it carries the sender and the text.
					intentMessage.setPackage(context.getPackageName());
					// Carries the raw str, not the renamed text. abortBroadcast above stops later
					// receivers only when the SMS broadcast is ordered.
					intentMessage.putExtra("sms", str);

					context.sendBroadcast(intentMessage);
				}

				else if (MainActivity.mainActivityIsBackground()) {
					// Blocco la propagazione del broadcast
					this.abortBroadcast();

					// Preparo l'intent da mandare e lo creo

					Intent intentMessage = new Intent();
					// Recupero la stringa identificativa del broadcat
					String action = "SMS_RECEIVED_ACTION";
					// Inserisco valori nell'intent
					intentMessage.setAction(action);
					// Same forward as in the open-activity case.
					intentMessage.setPackage(context.getPackageName());
					intentMessage.putExtra("sms", str);

					context.sendBroadcast(intentMessage);
				}

				else {
					// Reached when MainActivity.context is set but the activity is neither open
					// nor in background. It repeats the save path of the closed case.
					System.out.println(" SMS ARRIVATO 2");
					// Preparo array per modifica aree
					String[] NomiDefault = { "A", "B", "C", "D", "E", "F", "G",
							"H", "I", "J", "K", "L", "M", "N", "O", "P" };
					// Carico i dati delle connessioni presenti
					caricaConnessioni();
					// Same rule as above: any exception ends the branch with nothing saved.
					try {
						String NumeroCentrale, temp, temp1;
						LinkedHashMap<String, String> NomiAreeImpianto;
						int TipoImpianto, indiceF = 0;
						NumeroCentrale = listaConnessioni.get(nomeImpianto)
								.getNumeroConnessione();

						TipoImpianto = listaConnessioni.get(nomeImpianto)
								.getTipoConnessione();
						NomiAreeImpianto = listaConnessioni.get(nomeImpianto)
								.getNomiAree();

						String testoSMS = "";
						for (int x = 0; x < msgs.length; x++) {
							testoSMS += msgs[x].getMessageBody().toString();
						}

						// Creo data
						Date dataMessaggio = new Date(msgs[0]
								.getTimestampMillis());

						// Modifico formato data
						SimpleDateFormat timeFormat = new SimpleDateFormat(
								"dd-MM-yyyy HH:mm:ss");
						String dataSMS = timeFormat.format(dataMessaggio);

						// Same rewrite rules and worked examples as in the closed-activity branch.
						if (TipoImpianto != 4) {

							// Splittiamo per l'andata a capo
							String[] result = testoSMS.split("\n");

							// Modifichiamo le singole stringhe
							for (int i = 0; i < NomiDefault.length; i++) {
								for (int x = 0; x < result.length; x++) {

									if (result[x].length() >= 2
											&& result[x].substring(0, 2)
											.equalsIgnoreCase(
													(NomiDefault[i] + "-"))) {

										temp = result[x];
										temp1 = result[x];
										indiceF = 0;
										indiceF = result[x].indexOf(":");
										if (indiceF != -1) { // Stringhe con:
											temp = temp.substring(2, indiceF);
											result[x] = temp1.replace(temp,
													NomiAreeImpianto
															.get(NomiDefault[i]));

										} else { // Stringhe senza :
											System.out
													.println("Messaggio da processare: "
															+ result[x]);
											indiceF = result[x].indexOf("-");
											System.out.println("Indice -: "
													+ indiceF);
											System.out
													.println("Lunghezza messaggio: "
															+ result[x]
																	.length());
											if (indiceF != -1) {
												if (indiceF + 1 == result[x]
														.length()) { // Se
																		// presente
																		// trattino,
																		// ma
																		// non
																		// presente
																		// altro
																		// carattere
													result[x] += NomiAreeImpianto
															.get(NomiDefault[i]);
													System.out
															.println("Messaggio processato: "
																	+ result[x]);
												} else {
													temp = result[x].substring(
															2,
															result[x].length());
													result[x] = temp1.replace(
															temp,
															NomiAreeImpianto
																	.get(NomiDefault[i]));
												}
											}
										}
									}
								}
							}

							// Ricostruisco stringa
							testoSMS = "";
							for (int x = 0; x < result.length; x++) {
								if (x == result.length - 1) {
									testoSMS += result[x];
								} else {
									testoSMS += result[x] + "\n";
								}
							}
						} else {

							for (int i = 1; i < 5; i++) {
								String cercaPrefisso = "L"
										+ Integer.toString(i);
								String disinseritoString = "Disinserimento eseguito: ";
								if (testoSMS.contains(cercaPrefisso)) {
									testoSMS = testoSMS.replace(cercaPrefisso,
											" "
													+ NomiAreeImpianto
															.get(Integer
																	.toString(i)));

									String inseritoString = "Inserimento eseguito: ";

									if (testoSMS.contains(inseritoString)) {
										testoSMS = testoSMS.replace(
												inseritoString,
												"INSERIMENTO ESEGUITO\n");
									}

									else if (testoSMS
											.contains(disinseritoString)) {
										testoSMS = testoSMS
												.replace(disinseritoString,
														"DISINSERIMENTO ESEGUITO\n");
									}

									String inserite = "linee inserite:";
									if (testoSMS.contains(inserite)) {
										testoSMS = testoSMS.replace(inserite,
												"Zone inserite:");
									}

									String aperte = ", linee aperte:";
									if (testoSMS.contains(aperte)) {
										testoSMS = testoSMS.replace(aperte,
												"\nZone aperte:");
									}

								}

							}
						}

						datiSMS sms = new datiSMS();

						sms.setDataSMS(dataSMS);
						sms.setNomeImpianto(nomeImpianto);
						sms.setTestoSMS(testoSMS);
						sms.setNumeroCentrale(NumeroCentrale);
						// Carico gli SMS già salvati per la centrale
						ArrayList<datiSMS> datiSalvati = new ArrayList<>();
						String listaFile[] = context.fileList();
						for (int i = 0; i < listaFile.length; i++) {
							if (listaFile[i].equalsIgnoreCase(NumeroCentrale
									+ ".sms")) {

								try (FileInputStream InStream = context
										.openFileInput(NumeroCentrale
												+ ".sms")) {
									ObjectInputStream ois = new ObjectInputStream(
											InStream);
									datiSalvati = (ArrayList<datiSMS>) ois
											.readObject();
									ois.close();

								}

								catch (IOException io) {
									// Eccezione qua
									return;
								} catch (Exception e) {
									// Eccezione qua
									return;
								}
							}
						}
						// Inserisco il nuovo SMS in testa alla lista
						Collections.reverse(datiSalvati);
						// The newest SMS goes first, as in the branch above.
						datiSalvati.add(sms);
						Collections.reverse(datiSalvati);

						try {
							FileOutputStream OutStream = context
									.openFileOutput(NumeroCentrale + ".sms", Context.MODE_PRIVATE);
							ObjectOutputStream oos = new ObjectOutputStream(
									OutStream);
							oos.writeObject(datiSalvati);
							oos.close();
						} catch (Exception e1) {
							System.out
									.println("Errore nel settagio dell'outputStream"
											+ e1);
						}

						System.out.println(" SMS ARRIVATO 3");

					} catch (Exception e) {
					}

				}
			}
		}
	}

	// Funzione che verifica se il numero mittente è presente in quelli di
	// controcentrale
	private boolean trovaNumero(String numeroDaCercare) {
		// Stringa mittente
		String mitt = numeroDaCercare;
		// Stays false when the file is missing, empty or unreadable, or when no entry matches.
		boolean trovato = false;

		System.out.println("Ricerca Numero");

		// Verifico se le connessioni sono già state settate
		String listaFile[] = cont.fileList();
		for (int i = 0; i < listaFile.length; i++) {
			if (listaFile[i].equalsIgnoreCase("Connection.con")) {

				// Connection.con is read in this exact order: a count byte, then for each
				// connection its name, number, type byte, preferred flag and three maps. read()
				// returns one byte, or -1 at end of data, and -1 makes the loop below run zero
				// times.
				try {

					// Entro nel try/catch per lettura file
					FileInputStream InStream = cont
							.openFileInput("Connection.con");

					// Creo l'object stream
					ObjectInputStream ois = new ObjectInputStream(InStream);

					// Recupero informazioni
					int NumeroConnessioni = ois.read(); // Quantità di
														// connessioni

					if (NumeroConnessioni == 0) {
						trovato = false;
						ois.close();
					} else {

						// Riprendo connessioni
						for (int jj = 0; jj < NumeroConnessioni; jj++) {

							// Every field must be read, even the unused ones, to reach the next
							// entry in the stream.
							String nomeConnessione = (String) ois
									.readObject(); // Nome connessione
							String numeroConnessione = (String) ois
									.readObject(); // Numero di telefono
							int tipoConnessione = ois.read(); // Tipo connessione
							boolean connessionePreferita = ois.readBoolean(); // Connessione
																	// preferita
																	// sì/no

							LinkedHashMap<String, String> nomiAree = (LinkedHashMap<String, String>) ois
									.readObject(); // Nome delle aree
							LinkedHashMap<String, Boolean> areeAbilitate = (LinkedHashMap<String, Boolean>) ois
									.readObject(); // Aree abilitate
							LinkedHashMap<String, String> nomiUscite = (LinkedHashMap<String, String>) ois
									.readObject(); // Nome delle uscite

							// The stored number must appear inside the sender, e.g. sender
							// "+393331234567" contains "3331234567". Stored numbers of 8
							// characters or fewer never match.
							boolean numeroPresente = mitt
									.contains(numeroConnessione);

							if (numeroConnessione.length() > 8 & numeroPresente) {
								trovato = true;
								nomeImpianto = nomeConnessione;
								// The first match wins, and the remaining entries are left unread.
								break;

							}

						}

						// Chiudo lo stream
						ois.close();

					}
				}

				catch (IOException io) {
					// Eccezione qua
					trovato = false;
				} catch (Exception e) {
					// Eccezione qua
					trovato = false;
				}
			}
		}

		return trovato;
	}

	// Metodo per recuperare le informazioni sulle configurazioni salvate
	private boolean caricaConnessioni() {

		// Rebuilt on each call. Keys are connection names, so a repeated name keeps the last entry
		// read.
		listaConnessioni = new LinkedHashMap<String, DatiConnessione>();

		boolean connessioniPresenti = false;

		String listaFile[] = cont.fileList();

		for (int i = 0; i < listaFile.length; i++) {
			if (listaFile[i].equalsIgnoreCase("Connection.con")) {

				try {

					// Entro nel try/catch per lettura file
					FileInputStream InStream = cont
							.openFileInput("Connection.con");

					// Creo l'object stream
					ObjectInputStream ois = new ObjectInputStream(InStream);

					// Recupero informazioni
					int NumeroConnessioni = ois.read(); // Quantità di
														// connessioni

					if (NumeroConnessioni == 0) {
						connessioniPresenti = false;
						ois.close();
					} else {

						// Riprendo connessioni
						for (int jj = 0; jj < NumeroConnessioni; jj++) {

							// Fields are read in the same order as in trovaNumero, which must
							// match the order the file was written in.
							DatiConnessione datiConnessionePresente = new DatiConnessione();

							String nomeConnessione = (String) ois
									.readObject(); // Nome connessione
							datiConnessionePresente
									.setNomeConnessione(nomeConnessione);

							String numeroConnessione = (String) ois
									.readObject(); // Numero di telefono
							datiConnessionePresente
									.setNumeroConnessione(numeroConnessione);

							// A single byte, so types range from 0 to 255.
							int tipoConnessione = ois.read(); // Tipo connessione
							datiConnessionePresente
									.setTipoConnessione(tipoConnessione);

							boolean connessionePreferita = ois.readBoolean(); // Connessione
																				// preferita
																				// sì/no
							datiConnessionePresente
									.setConnessionePreferita(connessionePreferita);

							LinkedHashMap<String, String> nomiAree = (LinkedHashMap<String, String>) ois
									.readObject(); // Nome delle aree
							datiConnessionePresente.setNomiAree(nomiAree);

							LinkedHashMap<String, Boolean> areeAbilitate = (LinkedHashMap<String, Boolean>) ois
									.readObject(); // Aree abilitate
							datiConnessionePresente.setAreeAbilitate(areeAbilitate);

							LinkedHashMap<String, String> nomiUscite = (LinkedHashMap<String, String>) ois
									.readObject(); // Nome delle uscite
							datiConnessionePresente.setNomiUscite(nomiUscite);

							// Inserisco dati nella lista delle connessioni
							listaConnessioni.put(nomeConnessione,
									datiConnessionePresente);

						}

						// Chiudo lo stream
						ois.close();

					}
				}

				catch (IOException io) {
					// Eccezione qua
					System.out.println("Eccezione file assente");
					connessioniPresenti = false;
				} catch (Exception e) {
					// Eccezione qua
					System.out.println("Eccezione in ricerca");
					connessioniPresenti = false;
				}
			} else {
				connessioniPresenti = false;
			}
		}

		return connessioniPresenti;
	}

}
