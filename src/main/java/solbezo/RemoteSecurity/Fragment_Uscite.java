/*
 * Shows one alarm panel's command screen and runs a chain of dialogs that ends in an SMS command
 * sent through the host activity. The fragment reads the panel type, name, user code, phone number
 * and a waiting flag from its arguments. Its touch handlers call navigation methods on the host,
 * and its click handlers open dialogs; once, after the first layout pass, it reweights its rows.
 * Three inner dialog classes read and write the outer fragment's fields directly. The output
 * dialogs build a command such as "attiva 6", and the confirmation dialog prefixes the user code
 * and a dot before calling sendSMS. When the waiting flag is set, every command button first opens
 * a prompt asking whether to go on without waiting for the previous command's reply.
 */
package solbezo.RemoteSecurity;

import Event.ActionEvent;
import Event.ActionListener;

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
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Lifecycle order matters here. onAttach needs a host that implements OnButtonSelectedListener.
 * onCreate needs a non-null arguments bundle. onActivityCreated relies on vv, which is assigned at
 * the end of onCreateView. The inner dialogs are non-static, so each one holds this fragment and
 * shares its fields: FragmentConferma, codiceUtente, ricordaPassword, tipoCentrale,
 * listaConnessioni and mCallback.
 */
public class Fragment_Uscite extends Fragment {

	 /**
	  * Host activity, cast in onAttach. Every navigation and SMS action goes through it, including
	  * those started from the inner dialogs.
	  */
	 OnButtonSelectedListener mCallback;
	 /**
	  * Panel type from the "tipo" argument. 0 shows the output-status button and uses the small
	  * limits in the dialogs (16 and 7). 1 and 2 select the wider ranges checked there. Any other
	  * value matches no range branch, so every number passes.
	  */
	 int tipoCentrale=0;
	 String nomeCentrale="";
	 /**
	  * User code from the "codice" argument. When it is non-empty, the confirmation dialog skips
	  * the code prompt and sends with it. The confirmation dialog also overwrites it with a typed
	  * code, and clears it after sending when the remember box is off.
	  */
	 String codiceUtente="";
	 String numeroTel="";
	 /**
	  * Waiting flag from "mostraAttesa". When true, the waiting row is shown, and the activate,
	  * deactivate and output-status buttons open the type-8 proceed prompt first.
	  */
	 boolean mostra=false;
	 private Context contesto;
	 /**
	  * Root view saved at the end of onCreateView, so onActivityCreated can find the rows it
	  * reweights.
	  */
	 public  View vv;
	 private Spinner typeSpinner;
	 private LayoutInflater mInflator;
	 /**
	  * Remember-code state shared with the confirmation dialog's check box. onCreate sets it true
	  * when a code came in the arguments. After building the command, the send step clears
	  * codiceUtente when this is false.
	  */
	 boolean ricordaPassword=false;
	 /**
	  * Most recent confirmation dialog created by any handler, outer or inner. Each new one
	  * replaces the reference.
	  */
	 public MyConfermaFragment FragmentConferma;
	 public MyDialogFragment newFragment;

	 private int altezza=0;
	 private int larghezza=0;
	 /**
	  * Minimum pixel height for the status row. onCreateView sets it from the screen density, and
	  * densities outside the switch leave it unchanged (0 on a fresh instance). The layout pass
	  * raises it by 4 when the row turns out shorter.
	  */
	 private int altezza_interrogativo=0;

	 /**
	  * Connection data keyed by panel name. MyAttivazioneFragment reads the entry for nomeCentrale
	  * when it builds its view. So setListaConnessioni must first supply a map that holds that
	  * key; the default empty map returns null for it.
	  */
	 private LinkedHashMap<String, DatiConnessione> listaConnessioni=new LinkedHashMap<String, DatiConnessione>();

   //Mio fragment uscite

	 public interface OnButtonSelectedListener {
	        /**
	         * The four navigation callbacks all receive the same panel type, name, code and phone
	         * number, read from this fragment's fields at the moment of release.
	         */
	        public void onStatoSelected(int tipoCentrale,String nomeCentrale,String codiceUtente,String numeroTel);
	        public void onZoneSelected(int tipoCentrale,String nomeCentrale,String codiceUtente,String numeroTel);
	        public void onSettingsSelected(int tipoCentrale,String nomeCentrale,String codiceUtente,String numeroTel);
	        public void onSMSSelected(int tipoCentrale,String nomeCentrale,String codiceUtente,String numeroTel);
	        /**
	         * Called by MyConfermaFragment with three values: the phone number it was given, the
	         * command prefixed with the code and a dot, and the code. The code is empty when the
	         * remember box is off.
	         */
	        public void sendSMS(String numero, String comando, String codice);
	        /**
	         * Called by the code-entry confirmation just before it sends, once a non-empty code
	         * has been typed.
	         */
	        public void AzzeraConteggioSicurezza();
	    }


	@Override
     public void onCreate(Bundle savedInstanceState){
       super.onCreate(savedInstanceState);
       // The bundle must be non-null. If "codice" is missing, getString returns null and the
       // equalsIgnoreCase call below throws.
       Bundle b=getArguments();
       tipoCentrale=b.getInt("tipo");
       nomeCentrale=b.getString("nome");
       codiceUtente=b.getString("codice");
       numeroTel=b.getString("numero");
       mostra=b.getBoolean("mostraAttesa");
       contesto=super.getActivity().getApplicationContext();
       mInflator = super.getActivity().getLayoutInflater();

       // A code supplied by the caller starts with the remember box on, so it stays stored after
       // the first send.
       if(codiceUtente.equalsIgnoreCase("")){
    	   ricordaPassword=false;
       }else{
    	   ricordaPassword=true;
       }


       // Reads the display size in pixels from the activity's default display into altezza and
       // larghezza.
       DisplayMetrics metrics = new DisplayMetrics();

       super.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
       altezza=metrics.heightPixels;
       larghezza=metrics.widthPixels;

 }

	 /**
	  * Stores the caller's map itself, not a copy, so later changes the caller makes to it are
	  * seen by the dialogs.
	  */
	 public void setListaConnessioni(LinkedHashMap<String, DatiConnessione> lista) {

		 this.listaConnessioni=lista;

	}

	     /**
	      * Replaces only the code that later confirmation dialogs read; ricordaPassword keeps its
	      * current value.
	      */
	     public void setCodice(String codice) {

		 this.codiceUtente=codice;

		}



     @Override
     public void onActivityCreated(Bundle savedInstanceState) {

    	 // This runs after onCreateView has returned and set vv, so the lookups below find views
    	 // in the inflated layout.
    	 super.onActivityCreated(savedInstanceState);

    	 final LinearLayout riga=(LinearLayout) vv.findViewById(R.id.rigaButtonGestioneConnessioni);
    	 final LinearLayout top=(LinearLayout) vv.findViewById(R.id.top);
    	 final LinearLayout center=(LinearLayout) vv.findViewById(R.id.center);
    	 final LinearLayout bottom=(LinearLayout) vv.findViewById(R.id.bottom);
    	 final ImageButton image=(ImageButton) vv.findViewById(R.id.imageAttiva);
    	 final  LinearLayout ly_stato=(LinearLayout) vv.findViewById(R.id.stato);
    	 final  LinearLayout ly_spazio=(LinearLayout) vv.findViewById(R.id.spazio);


    	 // The reweighting is deferred to the first global layout, because heights and widths read
    	 // before layout are 0.
    	 ViewTreeObserver vto = riga.getViewTreeObserver();
    	 vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

    		 public void onGlobalLayout() {

    			 LinearLayout.LayoutParams params;

    		            // Current pixel height of the status row, compared against the
    		            // density-based minimum.
    		            int a=ly_stato.getHeight();


    		            // Only a status row shorter than the minimum is enlarged. Example on a
    		            // medium-density screen: a = 20, the minimum 32 becomes 36, weight = 0.30
    		            // * 36 / 20 = 0.54, and the spacer gets 1 - 0.54 = 0.46. A row at or above
    		            // the minimum keeps its params.
    		            if(a<altezza_interrogativo){
    		            	altezza_interrogativo=altezza_interrogativo+4;
    		            float weight=(float)0.30*(float)altezza_interrogativo/(float)a;

	    		            // A height of 0 plus a weight lets the parent LinearLayout share its
	    		            // free space among the rows by weight.
	    		            params=new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0);
							 params.weight=weight;
							 ly_stato.setLayoutParams(params);

							 params=new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0);
							 float tempweight=1-weight;
							 // When the status weight reaches 1 or more, the spacer keeps its
							 // previous params instead of getting a non-positive weight.
							 if(tempweight>0){
								 params.weight=tempweight;

							 ly_spazio.setLayoutParams(params);
							 }
    		            }

    		          // The image button's width and height decide the center row's share. A
    		          // square button leaves top, center and bottom as the layout defines them.
    		          a=image.getWidth();
    		          int b=image.getHeight();

    		          // The center weight scales 0.45 by the button's width over its height.
    		          // Example: a = 90 and b = 100 give 0.405. The remaining 0.595 then goes
    		          // about 0.3245 to top and 0.2705 to bottom.
    		          if(b!=a){
    		             float weight=(float)(0.45)*(float)a/(float)b;

    		             params=new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0);
    		             params.weight=weight;
    		             center.setLayoutParams(params);

    		             // This factor and the one for the bottom row sum to about 1, so top and
    		             // bottom split what the center row leaves in a 6 to 5 ratio.
    		             float tempweight=(1-weight)*0.54545456f;
    		             params=new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0);
    		             params.weight=tempweight;
    		             top.setLayoutParams(params);


    		            tempweight=(1-weight)*0.45454544f;
    		            params=new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0);
   		             	params.weight=tempweight;
    		             bottom.setLayoutParams(params);


    		        }

    		        // The observer is fetched from the view again because the one obtained at
    		        // registration may no longer be alive. Removing the listener makes the
    		        // reweighting run only on the first layout after each onActivityCreated.
    		        ViewTreeObserver obs = riga.getViewTreeObserver();

    		             // removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN); older
    		             // versions only have the deprecated removeGlobalOnLayoutListener.
    		             if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
    		                 obs.removeOnGlobalLayoutListener(this);
    		             } else {
    		                 obs.removeGlobalOnLayoutListener(this); // This is deprecated now but backward compatibility
    		             };
    		      }

    		    });


     }

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container,
 			Bundle savedInstanceState) {


 		// Inflated without attaching; the container attaches the returned view itself.
 		View v = inflater.inflate(R.layout.uscite1, container, false);

 		 final  Button buttonStato= (Button)v.findViewById(R.id.button_stato);
		 final  Button buttonZone= (Button)v.findViewById(R.id.button_zone);
		 final  Button buttonSMS= (Button)v.findViewById(R.id.button_sms);
		 final  Button buttonSettings= (Button)v.findViewById(R.id.button_setting);
		 final  ImageButton buttonAttiva= (ImageButton)v.findViewById(R.id.imageAttiva);
		 final  ImageButton buttonDisattiva= (ImageButton)v.findViewById(R.id.imageDisattiva);
		 final  Button buttonStatoUscite= (Button)v.findViewById(R.id.statoUscite);
		 // The waiting line and the waiting row both start hidden, and only the mostra flag shows
		 // them.
		 final  TextView linea_attesa=(TextView)v.findViewById(R.id.as_attesa);
		 linea_attesa.setVisibility(View.GONE);
		 final  LinearLayout ly_attesa=(LinearLayout)v.findViewById(R.id.attesa_ly);
		 ly_attesa.setVisibility(View.GONE);
		 final  TextView attesa=(TextView)v.findViewById(R.id.attesa);
		 // Selecting the TextView is what lets a marquee-ellipsized text scroll, if the layout
		 // sets it that way.
		 attesa.setSelected(true);
		 final TextView titolo=(TextView)v.findViewById(R.id.titolo);
		 titolo.setText("Impianto "+nomeCentrale);
		 if(mostra){
			 ly_attesa.setVisibility(View.VISIBLE);
			 linea_attesa.setVisibility(View.VISIBLE);
		 }



		 // The output-status button is offered only on panel type 0.
		 if (tipoCentrale != 0) {
			 buttonStatoUscite.setVisibility(View.GONE);
		 }else{
			 buttonStatoUscite.setVisibility(View.VISIBLE);
		 }

		 final LinearLayout layout1=(LinearLayout)v.findViewById(R.id.top);
		 final LinearLayout layout2=(LinearLayout)v.findViewById(R.id.bottom);
		 final LinearLayout layout3=(LinearLayout)v.findViewById(R.id.stato);




		 // The density bucket gives the status row's minimum pixel height: 24 for low, 32 for
		 // medium and high, 48 for xhigh and 64 for xxhigh. Any other bucket, such as xxxhigh,
		 // matches no case.
		 int densityDpi = getResources().getDisplayMetrics().densityDpi;


	     switch(densityDpi) {
	        case DisplayMetrics.DENSITY_LOW:
	           { altezza_interrogativo=24; break; }

	        case DisplayMetrics.DENSITY_MEDIUM:
	        {  altezza_interrogativo=32;   break; }

	        case DisplayMetrics.DENSITY_HIGH:
	        {  altezza_interrogativo=32;   break; }

	        case DisplayMetrics.DENSITY_XHIGH:
	           { altezza_interrogativo=48;  break; }

	        case DisplayMetrics.DENSITY_XXHIGH:
	         { altezza_interrogativo=64;  	    	 break;}

		 }



		 // Touching the title behaves like the status button. The text turns black on press and
		 // white on release, and the release opens the status screen through the host. Only down
		 // and up are consumed; every other action returns false, so it is not handled here.
		 titolo.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View arg0, MotionEvent arg1) {

					boolean done=false;
					int azione=arg1.getAction();
					switch(azione){
					case MotionEvent.ACTION_DOWN:{

						titolo.setTextColor(Color.BLACK);
						done=true;
						break;
					}
					case MotionEvent.ACTION_UP:{

						titolo.setTextColor(Color.WHITE);

						mCallback.onStatoSelected(tipoCentrale,nomeCentrale,codiceUtente,numeroTel);

						 done=true;
					     break;
					}

			          }

					return done;

			}
		});



		// Same press-and-release pattern as the title, calling onStatoSelected on release.
		buttonStato.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View arg0, MotionEvent arg1) {

				boolean done=false;
				int azione=arg1.getAction();
				switch(azione){
				case MotionEvent.ACTION_DOWN:{

					buttonStato.setTextColor(Color.BLACK);
					done=true;
					break;
				}
				case MotionEvent.ACTION_UP:{

					buttonStato.setTextColor(Color.WHITE);

					mCallback.onStatoSelected(tipoCentrale,nomeCentrale,codiceUtente,numeroTel);

					 done=true;
				     break;
				}

		          }

				return done;

		}
});


		// The SMS button loses its text and icons and gets no listener in this fragment.
		buttonSMS.setText("");
		buttonSMS.setCompoundDrawables(null, null, null, null);

		// Same press-and-release pattern, calling onSettingsSelected on release.
		buttonSettings.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View arg0, MotionEvent arg1) {

				boolean done=false;
				int azione=arg1.getAction();
				switch(azione){
				case MotionEvent.ACTION_DOWN:{

					buttonSettings.setTextColor(Color.BLACK);
					done=true;
					break;
				}
				case MotionEvent.ACTION_UP:{

					buttonSettings.setTextColor(Color.WHITE);

					Fragment_Uscite.this.mCallback.onSettingsSelected(tipoCentrale,nomeCentrale,codiceUtente,numeroTel);

					 done=true;
				     break;
				}

		          }

				return done;

		}
});


		// Same press-and-release pattern, calling onZoneSelected on release.
		buttonZone.setOnTouchListener(new View.OnTouchListener() {


			public boolean onTouch(View arg0, MotionEvent arg1) {

				boolean done=false;
				int azione=arg1.getAction();
				switch(azione){
				case MotionEvent.ACTION_DOWN:{

					buttonZone.setTextColor(Color.BLACK);
					done=true;
					break;
				}
				case MotionEvent.ACTION_UP:{

					buttonZone.setTextColor(Color.WHITE);

					Fragment_Uscite.this.mCallback.onZoneSelected(tipoCentrale,nomeCentrale,codiceUtente,numeroTel);

					 done=true;
				     break;
				}

		          }

				return done;

		}
});



		// Without the waiting flag, activation goes straight to the output dialog of type 2 under
		// the tag "attiva". Any fragment already holding that tag is removed in the same
		// transaction, so only one is shown. With the flag, a type-8 prompt under "conferma" asks
		// first, and its yes opens the same output dialog.
		buttonAttiva.setOnClickListener(new View.OnClickListener() {


		   public void onClick(View v) {

			  if(mostra==false){

	               FragmentTransaction ft = getFragmentManager().beginTransaction();
	               android.support.v4.app.Fragment prev = getFragmentManager().findFragmentByTag("attiva");

	            	        	       if (prev != null) {
	            	        	                 ft.remove(prev);
	            	        	       }

	            	           MyAttivazioneFragment newFragment = new MyAttivazioneFragment(tipoCentrale,2,nomeCentrale,numeroTel);
	            	           newFragment.show(ft, "attiva");
			  }else{


				  	FragmentTransaction ft = getFragmentManager().beginTransaction();
           	         android.support.v4.app.Fragment prev = getFragmentManager().findFragmentByTag("conferma");

           	        	       if (prev != null) {
           	        	                 ft.remove(prev);
           	        	       }

			           // Type 8 selects the proceed prompt in MyConfermaFragment. The command word
			           // is what its yes handler uses to pick the next dialog, and "impianto"
			           // fills the number text.
			           int tipoFragment=8;
			           String nome="impianto";
			           String comando="attiva";
			           FragmentConferma = new MyConfermaFragment(tipoFragment,nome,nomeCentrale,comando,numeroTel);
           	           FragmentConferma.show(ft, "conferma");

			  }

		 }
  }
);

 // Mirrors the activation button, using output dialog type 3 and the tag "disattiva".
 buttonDisattiva.setOnClickListener(new View.OnClickListener() {


   public void onClick(View v) {

   if(mostra==false){

   	FragmentTransaction ft = getFragmentManager().beginTransaction();
  android.support.v4.app.Fragment prev = getFragmentManager().findFragmentByTag("disattiva");

       	        	       if (prev != null) {
       	        	                 ft.remove(prev);
       	        	       }

       	           MyAttivazioneFragment newFragment = new MyAttivazioneFragment(tipoCentrale,3,nomeCentrale,numeroTel);
       	           newFragment.show(ft, "disattiva");

   }else{


   	FragmentTransaction ft = getFragmentManager().beginTransaction();
    	         android.support.v4.app.Fragment prev = getFragmentManager().findFragmentByTag("conferma");

    	        	       if (prev != null) {
    	        	                 ft.remove(prev);
    	        	       }

			           int tipoFragment=8;
			           String nome="impianto";
			           String comando="disattiva";
			           FragmentConferma = new MyConfermaFragment(tipoFragment,nome,nomeCentrale,comando,numeroTel);
    	           FragmentConferma.show(ft, "conferma");

   }

}

 }
);

 // Without the waiting flag, this opens the type-6 confirmation, whose Ok sends the "uscite"
 // command prefixed with the user code. With the flag, the type-8 prompt comes first and reopens
 // that type-6 confirmation on yes.
 buttonStatoUscite.setOnClickListener(new View.OnClickListener() {


  public void onClick(View v) {

  if(mostra==false){

  	FragmentTransaction ft = getFragmentManager().beginTransaction();
      	         android.support.v4.app.Fragment prev = getFragmentManager().findFragmentByTag("conferma");

      	        	       if (prev != null) {
      	        	                 ft.remove(prev);
      	        	       }

			           int tipoFragment=6;
			           String nome="impianto";
			           String comando="uscite";
			           FragmentConferma = new MyConfermaFragment(tipoFragment,nome,nomeCentrale,comando,numeroTel);
      	           FragmentConferma.show(ft, "conferma");

  }else{

      	FragmentTransaction ft = getFragmentManager().beginTransaction();
	         android.support.v4.app.Fragment prev = getFragmentManager().findFragmentByTag("conferma");

	        	       if (prev != null) {
	        	                 ft.remove(prev);
	        	       }

			           int tipoFragment=8;
			           String nome="impianto";
			           String comando="uscite";
			           FragmentConferma = new MyConfermaFragment(tipoFragment,nome,nomeCentrale,comando,numeroTel);
	           FragmentConferma.show(ft, "conferma");

  }

}

}
);


		   // Saved before returning so onActivityCreated can reach the rows.
		   vv=v;
		  return v;

     }

     @Override
     public void onAttach(Activity activity) {
         super.onAttach(activity);
         // This makes sure that the container activity has implemented
         // the callback interface. If not, it throws an exception
         try {
             // The cast runs at attach time, so a host without the interface fails as soon as the
             // fragment is attached. The rethrown exception names the activity in its message.
             mCallback = (OnButtonSelectedListener) activity;
         } catch (ClassCastException e) {
             throw new ClassCastException(activity.toString()
                     + " must implement OnButtonSelectedListener");
         }
     }



	 /**
	  * Inner dialog holding its settings in fields set by the constructor, not in the arguments
	  * bundle, so MainActivity does not let the system re-create it after a recreation.
	  */
	 @SuppressLint("ValidFragment")
	 public class MyDialogFragment extends DialogFragment{

		 /**
		  * Command built on Ok, for example "escludi 5" or "attiva 6". MyConfermaFragment receives
		  * it before any code prefix is added.
		  */
		 private String comando="";
		 private String numerotelefono="";;
		 /**
		  * Dialog type, which selects the styling, the range check and the command word. 0 builds
		  * "escludi", 1 "includi", 2 "attiva" and 3 "disattiva". Type 4 shares type 3's styling
		  * and builds no word of its own.
		  */
		 private int TipoFragment;
		 public Button okButton;
		 public View vv;



		 /**
		  * Only tipo and numero are stored. The panel-type parameter and the name are not read, so
		  * the range checks use the outer tipoCentrale.
		  */
		 public MyDialogFragment(int TipoCentrale,int tipo,String nome,String numero){

				Bundle args = new Bundle();

				  TipoFragment=tipo;
				  numerotelefono=numero;

				  setArguments(args);

		    }

		 /**
		  * Widens the dialog window to full width with content height. The null check covers a
		  * fragment that shows no dialog.
		  */
		 @Override
         public void onStart() {
                 super.onStart();
                 if (getDialog() != null) {

                	 getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                 }
         }



		  /**
		   * Same full-width sizing as onStart, applied again on every resume.
		   */
		  @Override
          public void onResume() {


              super.onResume();

              getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

      }



		  	@Override
		 	public android.app.Dialog onCreateDialog(final Bundle savedInstanceState) {

		 		Dialog dialog = super.onCreateDialog(savedInstanceState);
		 		// The back key and outside touches cannot close the dialog; only Annulla or a
		 		// successful Ok dismisses it.
		 		dialog.setCancelable(false);
		 		dialog.setCanceledOnTouchOutside(false);
		 		return dialog;
		 	}



		 @Override
		 public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Retaining the instance keeps the fields set by the constructor across configuration
			// changes, since the arguments bundle carries nothing.
			this.setRetainInstance(true);

		      // The style takes out the title bar, so the layout's own titolo view serves as the
		      // heading.
		      setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);
		 }




		 @Override
			public void onDestroyView() {
				// For a retained dialog, clearing the dismiss message keeps the tear-down of its
				// view from posting a dismissal, so the dialog survives a configuration change.
				if (getDialog() != null && getRetainInstance())
					getDialog().setDismissMessage(null);
				super.onDestroyView();
			}




		 @Override
		 public View onCreateView(LayoutInflater inflater, ViewGroup container,
					Bundle savedInstanceState) {

			     // This layout serves every type. The branches below only change background,
			     // texts, shadow color and icon.
			     View v = inflater.inflate(R.layout.conferma_esclusione, container, false);

	    		 final Drawable ly_orange=inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_orange);
	    		 final Drawable ly_blu=inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_blu);
	    		 final Drawable ly_giallo=inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_giallo);
	    		 final Drawable ly_grigio=inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_grigio);
	    		 final Drawable esc=inflater.getContext().getResources().getDrawable(R.drawable.esc);
	    		 final Drawable inc=inflater.getContext().getResources().getDrawable(R.drawable.inc);
	    		 final Drawable att=inflater.getContext().getResources().getDrawable(R.drawable.att);
	    		 final Drawable disa=inflater.getContext().getResources().getDrawable(R.drawable.disa);

	    		 final TextView titolo=(TextView)v.findViewById(R.id.titolo);
	    		 final Button Ok=(Button)v.findViewById(R.id.btnOk);
	    		 int arancio=inflater.getContext().getResources().getColor(R.color.orange);
				 int blu=inflater.getContext().getResources().getColor(R.color.blu);
				 int giallo=inflater.getContext().getResources().getColor(R.color.giallo);

	    		 final LinearLayout layout=(LinearLayout)v.findViewById(R.id.layout);
	    		 final TextView testo=(TextView)v.findViewById(R.id.textView1);
	    		 final TextView attenzione=(TextView)v.findViewById(R.id.attenzione);
	    		 final EditText numeroZona=(EditText)v.findViewById(R.id.numeroZona);
	    		 attenzione.setVisibility(View.GONE);

	    		 // Backgrounds are set only on API 16 and later, where View.setBackground exists;
	    		 // older devices keep the layout's background.
	    		 if(TipoFragment==0){

	    			 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

						 layout.setBackground(ly_orange);

					 }

	    			 titolo.setText("   Comando di esclusione  ");
	    			 // The first call sets the icon's bounds to its intrinsic size.
	    			 // setCompoundDrawables then reuses those bounds, because it takes whatever
	    			 // bounds the drawable already has.
	    			 titolo.setCompoundDrawablesWithIntrinsicBounds(esc, null, null, null);
	    			 titolo.setCompoundDrawables(esc, null, null, null);
	    			 titolo.setShadowLayer(1, 1, (float) 0.8, arancio);
	    			 testo.setText("Zona da escludere: ");
	    			 testo.setShadowLayer(1, 1, (float) 0.8, arancio);
	    		 }else if (TipoFragment==1){

					 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

						 layout.setBackground(ly_blu);

					 }

	    			 titolo.setText("   Comando di reinclusione  ");
	    			 titolo.setCompoundDrawablesWithIntrinsicBounds(inc, null, null, null);
	    			 titolo.setCompoundDrawables(inc, null, null, null);
	    			 titolo.setShadowLayer(1, 1, (float) 0.8, blu);
	    			 testo.setText("Zona da includere: ");
	    			 testo.setShadowLayer(1, 1, (float) 0.8, blu);
	    		 }else if (TipoFragment==2){

					 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

						 layout.setBackground(ly_giallo);

					 }

	    			 // This sets the warning that appears for an empty or out-of-range entry, and
	    			 // the hint for the empty field.
	    			 attenzione.setText("ATTENZIONE! Numero attivazione non valido (Scelta tra n° 6 e 7)");
	    			 numeroZona.setHint("Inserire numero");
	    			 titolo.setText("   Scelta uscita da attivare  ");
	    			 titolo.setCompoundDrawablesWithIntrinsicBounds(att, null, null, null);
	    			 titolo.setCompoundDrawables(att, null, null, null);
	    			 titolo.setShadowLayer(1, 1, (float) 0.8, giallo);
	    			 testo.setText("Numero uscita: ");
	    			 testo.setShadowLayer(1, 1, (float) 0.8, giallo);
	    		 }else if (TipoFragment==3){

					 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

						 layout.setBackground(ly_blu);

					 }

	    			 attenzione.setText("ATTENZIONE! Numero attivazione non valido (Scelta tra n° 6 e 7)");
	    			 numeroZona.setHint("Inserire numero");
	    			 titolo.setText("   Scelta uscita da disattivare  ");
	    			 titolo.setCompoundDrawablesWithIntrinsicBounds(disa, null, null, null);
	    			 titolo.setCompoundDrawables(disa, null, null, null);
	    			 titolo.setShadowLayer(1, 1, (float) 0.8, Color.BLACK);
	    			 testo.setText("Numero uscita: ");
	    			 testo.setShadowLayer(1, 1, (float) 0.8, Color.BLACK);
	    		 }else if (TipoFragment==4){

					 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

						 layout.setBackground(ly_blu);

					 }

	    			 attenzione.setText("ATTENZIONE! Numero attivazione non valido (Scelta tra n° 6 e 7)");
	    			 numeroZona.setHint("Inserire numero");
	    			 titolo.setText("   Scelta uscita da disattivare  ");
	    			 titolo.setCompoundDrawablesWithIntrinsicBounds(disa, null, null, null);
	    			 titolo.setCompoundDrawables(disa, null, null, null);
	    			 titolo.setShadowLayer(1, 1, (float) 0.8, Color.BLACK);
	    			 testo.setText("Numero uscita: ");
	    			 testo.setShadowLayer(1, 1, (float) 0.8, Color.BLACK);
	    		 }

	    		 // Tapping the number field hides a warning left from an earlier Ok.
	    		 numeroZona.setOnClickListener(new View.OnClickListener() {

	                   public void onClick(View v) {
	                	   attenzione.setVisibility(View.GONE);
	                   }
	             }
	             );

	    		 final Button annulla=(Button)v.findViewById(R.id.btnAnnulla);


				 annulla.setOnClickListener(new View.OnClickListener() {


	                   // Annulla closes the dialog without building or sending anything.
	                   public void onClick(View v) {
	                	   getDialog().dismiss();

	                                 }
	                         }
	         );


	             Ok.setOnClickListener(new View.OnClickListener() {


	                   public void onClick(View v) {
	                	   // The soft keyboard is closed through the Ok button's window token
	                	   // before the entry is checked.
	                	   InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	        		   imm.hideSoftInputFromWindow(Ok.getWindowToken(), 0);
	                	   String num=numeroZona.getText().toString();
	          		        // An empty entry only shows the warning, and the dialog stays open for
	          		        // another try.
	          		        if(num.equalsIgnoreCase("")){

	          		        	 attenzione.setVisibility(View.VISIBLE);


	          		         }else{

	          		        	boolean OK=true;
	          		        	// Integer.parseInt throws NumberFormatException for text that is
	          		        	// not a decimal int, including values beyond int range.
	          		        	int numero=Integer.parseInt(num);


		  			       // Range checks use the outer tipoCentrale. Type 1 refuses 49 to 128 and
		  			       // anything above 168; type 2 refuses 97 to 128 and anything above 216.
		  			       // Example on type 1: 100 is refused, while 130 and 20 pass. Zero and
		  			       // negative numbers pass every branch.
		  			       if(tipoCentrale==1){

		  			    	   if(numero>48 &numero<129){
		  			    		attenzione.setVisibility(View.VISIBLE);
		  			    		OK=false;
		  			    	   }else if(numero>168){
		  			    		   attenzione.setVisibility(View.VISIBLE);
		  			    		 OK=false;
		  			    	   }


		  			       }else if (tipoCentrale==2){


		  			    	   if(numero>96 &numero<129){
		  			    		attenzione.setVisibility(View.VISIBLE);
		  			    		OK=false;
		  			    	   }else if(numero>216){
		  			    		   attenzione.setVisibility(View.VISIBLE);
		  			    		OK=false;
		  			    	   }

		  			       }else if(tipoCentrale==0 & (TipoFragment==0|TipoFragment==1) ){


		  			    	   // On panel type 0, exclude and include accept numbers up to 16.
		  			    	   if(numero>16){
		  			    		attenzione.setVisibility(View.VISIBLE);
		  			    		OK=false;
		  			    	   }

		  			       }else if(tipoCentrale==0 & TipoFragment==2 ){


		  			    	   // On panel type 0, output activation and deactivation accept up to
		  			    	   // 7. Type 4 on panel 0 matches no branch and is not limited.
		  			    	   if(numero>7){
			  	        		  attenzione.setVisibility(View.VISIBLE);
			  	        		  OK=false;
		  			    	   }


		  			       }else if(tipoCentrale==0 & TipoFragment==3 ){


		  			    	   if(numero>7){
			  	        			 attenzione.setVisibility(View.VISIBLE);
			  	        		  OK=false;
		  			    	   }

		  			       }

		  			       // Types 0 to 3 each replace comando with their word, a space and the
		  			       // text exactly as typed. Example: "12" with type 1 gives "includi 12".
		  			       // Type 4 leaves comando unchanged.
		  			       if(OK){

		  			        if(TipoFragment==0){

			        		        	comando="escludi ";
			        		        	comando=comando+num;


		        		            }else if(TipoFragment==1){

		        		        		 comando="includi ";
		        		        		 comando=comando+num;

		        		        	 }else if(TipoFragment==2){

		        		        		 comando="attiva ";
		        		        		 comando=comando+num;

		        		        	 }else if (TipoFragment==3){

		        		        		 comando="disattiva ";
		        		        		 comando=comando+num;
		        		        	 }


		        		          System.out.println("Comando: "+comando);
								  // This dialog is dismissed first. The new confirmation then
								  // replaces any fragment tagged "conferma" in one transaction and
								  // becomes the outer FragmentConferma.
								  getDialog().dismiss();


								 	FragmentTransaction ft = getFragmentManager().beginTransaction();
		    	        	        android.support.v4.app.Fragment prev = getFragmentManager().findFragmentByTag("conferma");

	             	        	       if (prev != null) {
	             	        	                 ft.remove(prev);
	             	        	       }

								        // The typed text becomes the number shown in the
								        // confirmation's question. The phone number is the one
								        // given to this dialog's constructor.
								        FragmentConferma = new MyConfermaFragment(TipoFragment,num,nomeCentrale,comando,numerotelefono);
								        FragmentConferma.show(ft, "conferma");

		  			       }

	                         }

	                             }
	                     }
	                );

	    		 // The root view is kept in this dialog's own vv, which hides the outer fragment's
	    		 // field of the same name.
	    		 vv=v;
				  return v;

	 }
	 }


	 /**
	  * Dialog for choosing an output to activate (type 2) or deactivate (type 3). When the panel
	  * has named outputs, it lists them in a grid and takes the choice from adapter events;
	  * otherwise it falls back to a typed number, like MyDialogFragment. Either way, Ok checks the
	  * number, builds "attiva N" or "disattiva N" and opens MyConfermaFragment. Window sizing,
	  * non-cancelable dialog, retained instance and dismiss-message handling follow
	  * MyDialogFragment.
	  */
	 public class MyAttivazioneFragment extends DialogFragment implements ActionListener{

		 private String comando="";
		 private String numerotelefono="";;
		 private int TipoFragment;
		 public Button okButton;
		 private MyCustomRowUsciteAdapter adapter;
		 private TextView attenzione;
		 private GridView grigliaNomiUscite;
		 private String[] nomi;
		 /**
		  * Id of the chosen output, taken from the last adapter event. It stays -1 until something
		  * is picked, and Ok reports -1 as no selection.
		  */
		 private int Selezione=-1;
		 /**
		  * Output names and their keys, in matching order and filled in onCreateView. Both lists
		  * are handed to every adapter built here.
		  */
		 private ArrayList<String> results=new ArrayList<String>();
		 private ArrayList<String> numeri=new ArrayList<String>();
		 private String[] results1;
		 private boolean selezionato=false;
		 private String uscitaSelezionata="";
		 private boolean[] selected;
		 public View vv;
		 private Spinner typeSpinner;




		 /**
		  * As in MyDialogFragment, only tipo and numero are stored, and the empty bundle carries
		  * nothing.
		  */
		 public MyAttivazioneFragment(int TipoCentrale,int tipo,String nome,String numero){

				Bundle args = new Bundle();

				  TipoFragment=tipo;
				  numerotelefono=numero;

				  setArguments(args);

		    }


		 /**
		  * Same full-width window sizing as MyDialogFragment, applied on start and again on
		  * resume.
		  */
		 @Override
         public void onStart() {
                 super.onStart();
                 if (getDialog() != null) {

                	 getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                 }
         }


		  @Override
          public void onResume() {


              super.onResume();

              getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

      }



		  	/**
		  	 * Not cancelable by back or outside touch; Annulla or a successful Ok closes it.
		  	 */
		  	@Override
		 	public android.app.Dialog onCreateDialog(final Bundle savedInstanceState) {

		 		Dialog dialog = super.onCreateDialog(savedInstanceState);
		 		dialog.setCancelable(false);
		 		dialog.setCanceledOnTouchOutside(false);
		 		return dialog;
		 	}



		 @Override
		 public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Retained so that Selezione, the lists and the adapter survive a configuration
			// change.
			this.setRetainInstance(true);

		      setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);
		 }




		 @Override
			public void onDestroyView() {
				if (getDialog() != null && getRetainInstance())
					getDialog().setDismissMessage(null);
				super.onDestroyView();
			}



		 /**
		  * Adapter callback. Every event stores its id as the selection and hides the warning,
		  * whatever the command.
		  */
		 public void actionPerformed(ActionEvent e) {


					System.out.println("EVENTO "+e.getActionCommand());
					Selezione=e.getID();
					attenzione.setVisibility(View.GONE);

					// On "Repaint", a new adapter is built with the stored id as the selected one
					// and set on the grid. The boolean array is then resized to the list length.
					if(e.getActionCommand().equalsIgnoreCase("Repaint")){

						Context cont=MyAttivazioneFragment.super.getActivity().getApplicationContext();
						adapter=new MyCustomRowUsciteAdapter(cont,Selezione,numeri,  results, TipoFragment,true);
		   				// The new adapter needs this fragment registered as its listener so that
		   				// further selections keep reaching actionPerformed.
		   				adapter.addActionListener(this);
		   				grigliaNomiUscite.setAdapter(adapter);
		   				selected=new boolean[results.size()];


					}

				}




				 @Override
				 public View onCreateView(LayoutInflater inflater, ViewGroup container,
							Bundle savedInstanceState) {

					 View v;


					    // The layout depends on the panel's entry: a non-empty output-name
					    // collection gives the grid, an empty one the typed-number form. The
					    // lookup uses the outer nomeCentrale and needs that key in
					    // listaConnessioni.
					    if(!listaConnessioni.get(nomeCentrale).getNomiUscite().isEmpty()){

					    	// Grid layout, with the same Ok and Annulla buttons as the typed form.
					    	v = inflater.inflate(R.layout.conferma_attivazione1, container, false);


				    		 final Drawable ly_giallo=inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_giallo);
				    		 final Drawable ly_grigio=inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_grigio);
				    		 final Drawable ly_blu=inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_blu);
				    		 final Drawable att=inflater.getContext().getResources().getDrawable(R.drawable.att);
				    		 final Drawable disa=inflater.getContext().getResources().getDrawable(R.drawable.disa);




				    		 final TextView titolo=(TextView)v.findViewById(R.id.titolo);
				    		 final Button Ok=(Button)v.findViewById(R.id.btnOk);
							 int giallo=inflater.getContext().getResources().getColor(R.color.giallo);

				    		 final LinearLayout layout=(LinearLayout)v.findViewById(R.id.layout);
				    		  // Assigned to the field, not a local, because actionPerformed hides
				    		  // it on each adapter event.
				    		  attenzione=(TextView)v.findViewById(R.id.attenzione);
				    		 final EditText numeroZona=(EditText)v.findViewById(R.id.numeroZona);
				    		 attenzione.setVisibility(View.GONE);


				    		 grigliaNomiUscite=(GridView)v.findViewById(R.id.grigliaUscite);
				    		 InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				    		 imm.hideSoftInputFromWindow(Ok.getWindowToken(), 0);

					  			 // Type 2 is styled yellow and sets the 1-to-7 warning text. Type
					  			 // 3 is styled blue and keeps the layout's warning text until Ok
					  			 // sets one.
					  			 if(TipoFragment==2){

					  				 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

										 layout.setBackground(ly_giallo);

									 }


					  				 attenzione.setText("ATTENZIONE! Numero uscita non valido (Scelta tra n° 1 e 7)");
					  				 titolo.setText("   Scelta uscita da attivare");
					        		 titolo.setCompoundDrawablesWithIntrinsicBounds(att, null, null, null);
					        		 titolo.setCompoundDrawables(att, null, null, null);
					        		 titolo.setShadowLayer(1, 1, (float) 0.8, giallo);

					  			  }else if (TipoFragment==3){

					  				 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

										 layout.setBackground(ly_blu);

									 }


					  				 titolo.setText("   Scelta uscita da disattivare");
					        		 titolo.setCompoundDrawablesWithIntrinsicBounds(disa, null, null, null);
					        		 titolo.setCompoundDrawables(disa, null, null, null);
					        		 titolo.setShadowLayer(1, 1, (float) 0.8, Color.BLACK);

					  			 }

					  			// Keys and names are paired by index: numeri gets each key and
					  			// results the name stored under it. Example: keys "6" and "7" add
					  			// two entries to each list and give a single grid column.
					  			final Set<String> chiavi= listaConnessioni.get(nomeCentrale).getNomiUscite().keySet();

				        			 results1=new String[chiavi.toArray().length];
				        			 for(int i=0;i<chiavi.toArray().length;i++){
				        				 String temp=listaConnessioni.get(nomeCentrale).getNomiUscite().get(chiavi.toArray()[i].toString());

				                		 results.add(temp);
				                		 numeri.add(chiavi.toArray()[i].toString());

				        			 }

				        			 // Fewer than 4 outputs fit in one column; 4 or more use two.
				        			 if(chiavi.toArray().length<4){

				                		 grigliaNomiUscite.setNumColumns(1);
			            			 }else{

			            				 grigliaNomiUscite.setNumColumns(2);
			            			 }


				        			 Context cont=MyAttivazioneFragment.super.getActivity().getApplicationContext();
			            			 // -1 starts the grid with nothing selected, matching the
			            			 // initial Selezione.
			            			 adapter=new MyCustomRowUsciteAdapter(cont,-1,numeri,  results, TipoFragment,true);
			           				 adapter.addActionListener(this);
			           				 grigliaNomiUscite.setAdapter(adapter);
			           				 selected=new boolean[results.size()];


				        		 final Button annulla=(Button)v.findViewById(R.id.btnAnnulla);


								 annulla.setOnClickListener(new View.OnClickListener() {


					                   public void onClick(View v) {
					                	   getDialog().dismiss();

					                                 }
					                         }
					         );


					        	  Ok.setOnClickListener(new View.OnClickListener() {


					                   public void onClick(View v) {

					                	  InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						        		   imm.hideSoftInputFromWindow(Ok.getWindowToken(), 0);

					                	  boolean OK=true;
					                	  // Ok checks the selection rather than typed text.
					                	  // Selezione stays -1 until the adapter reports an event.
					                	  if(Selezione==-1){
					  		        		 attenzione.setText("ATTENZIONE! Nessuna selezione effettuata");
					  	        			 attenzione.setVisibility(View.VISIBLE);


					  	        		  }else{

					                	   int numero=Selezione;
							  			       // Same panel ranges as the typed form, applied to
							  			       // the selected id. Panel type 1 refuses 49 to 128
							  			       // and above 168, and panel type 2 refuses 97 to 128
							  			       // and above 216.
							  			       if(tipoCentrale==1){

							  			    	   if(numero>48 &numero<129){
							  			    		attenzione.setText("ATTENZIONE! Numero uscita non valido");
							  			    		attenzione.setVisibility(View.VISIBLE);
							  			    		OK=false;
							  			    	   }else if(numero>168){
							  			    		   attenzione.setText("ATTENZIONE! Numero uscita non valido");
							  			    		   attenzione.setVisibility(View.VISIBLE);
							  			    		 OK=false;
							  			    	   }


							  			       }else if (tipoCentrale==2){


							  			    	   if(numero>96 &numero<129){
							  			    		attenzione.setText("ATTENZIONE! Numero uscita non valido");
							  			    		attenzione.setVisibility(View.VISIBLE);
							  			    		OK=false;
							  			    	   }else if(numero>216){
							  			    		   attenzione.setText("ATTENZIONE! Numero uscita non valido");
							  			    		   attenzione.setVisibility(View.VISIBLE);
							  			    		OK=false;
							  			    	   }

											  }else if(tipoCentrale==0 & TipoFragment==2 ){

							  			    	   // On panel type 0, ids above 7 are refused for both
							  			    	   // activation and deactivation.
							  			    	   if(numero>7){
							  			    		attenzione.setText("ATTENZIONE! Numero uscita non valido (Scelta tra n° 1 e 7)");
								  	        			 attenzione.setVisibility(View.VISIBLE);
								  	        		  OK=false;

							  			    	   }


							  			       }else if(tipoCentrale==0 & TipoFragment==3 ){


							  			    	   if(numero>7){
							  			    		  attenzione.setText("ATTENZIONE! Numero uscita non valido (Scelta tra n° 1 e 7)");
								  	        			 attenzione.setVisibility(View.VISIBLE);
								  	        		  OK=false;
							  			    	   }

							  			       }

							  			       // Only a passing id reaches here; a refused one
							  			       // leaves the dialog open with the warning shown.
							  			       if(OK){

							  			        // The command word is followed by the id in decimal,
							  			        // so id 6 gives "attiva 6".
							  			        if(TipoFragment==2){

						        		        	comando="attiva ";
						        		        	comando=comando+Integer.toString(Selezione);


						        		         }else if (TipoFragment==3){


						        		        	 comando="disattiva ";
						        		        	 comando=comando+Integer.toString(Selezione);

						        		         }


						        		        System.out.println("Comando: "+comando);

										       // Dismissed before the confirmation is shown, so
										       // only one of the two dialogs is on screen.
										       getDialog().dismiss();

							  			    	FragmentTransaction ft = getFragmentManager().beginTransaction();
							  					android.support.v4.app.Fragment prev = getFragmentManager().findFragmentByTag("conferma");

						            	        	       if (prev != null) {
						            	        	                 ft.remove(prev);
						            	        	       }


						            	           // The output's name is looked up with the id as
						            	           // decimal text, so selection ids must match the
						            	           // collection's keys. The name becomes the text
						            	           // MyConfermaFragment shows in place of a number.
						            	           String nomeUscita=listaConnessioni.get(nomeCentrale).getNomiUscite().get(Integer.toString(Selezione));

											       FragmentConferma = new MyConfermaFragment(TipoFragment,nomeUscita,nomeCentrale,comando,numerotelefono);
											       FragmentConferma.show(ft, "conferma");

							  			       }
					                	   }

					                                 }
					                         }
					         );


					    }else{


	            		 // Without named outputs, the typed-number form is used with the same
	            		 // checks as MyDialogFragment. Here only types 2 and 3 get styling and a
	            		 // command word.
	            		 v = inflater.inflate(R.layout.conferma_esclusione, container, false);


			    		 final Drawable ly_giallo=inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_giallo);
			    		 final Drawable ly_blu=inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_blu);
			    		 final Drawable ly_grigio=inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_grigio);
			    		 final Drawable att=inflater.getContext().getResources().getDrawable(R.drawable.att);
			    		 final Drawable disa=inflater.getContext().getResources().getDrawable(R.drawable.disa);




			    		 final TextView titolo=(TextView)v.findViewById(R.id.titolo);
			    		 final Button Ok=(Button)v.findViewById(R.id.btnOk);
						 int giallo=inflater.getContext().getResources().getColor(R.color.giallo);

			    		 final LinearLayout layout=(LinearLayout)v.findViewById(R.id.layout);
			    		 final TextView testo=(TextView)v.findViewById(R.id.textView1);
			    		 // Assigned to the field so the shared actionPerformed and the click
			    		 // handlers below see this layout's warning.
			    		 attenzione=(TextView)v.findViewById(R.id.attenzione);
			    		 final EditText numeroZona=(EditText)v.findViewById(R.id.numeroZona);
			    		 attenzione.setVisibility(View.GONE);


			    		 if(TipoFragment==2){

							 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

											 	layout.setBackground(ly_giallo);

										 }

			    			 attenzione.setText("ATTENZIONE! Numero uscita non valido (Scelta tra n° 1 e 7)");
			    			 numeroZona.setHint("Inserire numero");
			    			 titolo.setText("   Comando di attivazione  ");
			    			 titolo.setCompoundDrawablesWithIntrinsicBounds(att, null, null, null);
			    			 titolo.setCompoundDrawables(att, null, null, null);
			    			 titolo.setShadowLayer(1, 1, (float) 0.8, giallo);
			    			 testo.setText("Numero uscita: ");
			    			 testo.setShadowLayer(1, 1, (float) 0.8, giallo);


			    		 }else if (TipoFragment==3){

							 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

											 	layout.setBackground(ly_blu);

										 }

			    			 attenzione.setText("ATTENZIONE! Numero uscita non valido (Scelta tra n° 1 e 7)");
			    			 numeroZona.setHint("Inserire numero");
			    			 titolo.setText("   Comando di disattivazione  ");
			    			 titolo.setCompoundDrawablesWithIntrinsicBounds(disa, null, null, null);
			    			 titolo.setCompoundDrawables(disa, null, null, null);
			    			 titolo.setShadowLayer(1, 1, (float) 0.8, Color.BLACK);
			    			 testo.setText("Numero uscita: ");
			    			 testo.setShadowLayer(1, 1, (float) 0.8, Color.BLACK);
			    		 }

			    		 numeroZona.setOnClickListener(new View.OnClickListener() {

			                   public void onClick(View v) {
			                	   attenzione.setVisibility(View.GONE);
			                   }
			             }
			             );

			    		 final Button annulla=(Button)v.findViewById(R.id.btnAnnulla);


						 annulla.setOnClickListener(new View.OnClickListener() {


			                   public void onClick(View v) {
			                	   getDialog().dismiss();

			                                 }
			                         }
			         );


			                   Ok.setOnClickListener(new View.OnClickListener() {


				                   public void onClick(View v) {
				                	   InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					        		   imm.hideSoftInputFromWindow(Ok.getWindowToken(), 0);
				                	   String num=numeroZona.getText().toString();
				          		        // An empty entry shows the warning and leaves the dialog
				          		        // open.
				          		        if(num.equalsIgnoreCase("")){

				          		        	 attenzione.setVisibility(View.VISIBLE);


				          		         }else{

				          		        	boolean OK=true;
				          		        	// Text that is not a decimal int makes parseInt throw
				          		        	// NumberFormatException.
				          		        	int numero=Integer.parseInt(num);


					  			       // Same ranges as MyDialogFragment: panel 1 refuses 49 to
					  			       // 128 and above 168, panel 2 refuses 97 to 128 and above
					  			       // 216, and panel 0 allows up to 7 for types 2 and 3.
					  			       if(tipoCentrale==1){

					  			    	   if(numero>48 &numero<129){
					  			    		attenzione.setVisibility(View.VISIBLE);
					  			    		OK=false;
					  			    	   }else if(numero>168){
					  			    		   attenzione.setVisibility(View.VISIBLE);
					  			    		 OK=false;
					  			    	   }


					  			       }else if (tipoCentrale==2){


					  			    	   if(numero>96 &numero<129){
					  			    		attenzione.setVisibility(View.VISIBLE);
					  			    		OK=false;
					  			    	   }else if(numero>216){
					  			    		   attenzione.setVisibility(View.VISIBLE);
					  			    		OK=false;
					  			    	   }

					  			       }else if(tipoCentrale==0 & (TipoFragment==0|TipoFragment==1) ){


					  			    	   if(numero>16){
					  			    		attenzione.setVisibility(View.VISIBLE);
					  			    		OK=false;
					  			    	   }

					  			       }else if(tipoCentrale==0 & TipoFragment==2 ){


					  			    	   if(numero>7){
						  	        		  attenzione.setVisibility(View.VISIBLE);
						  	        		  OK=false;
					  			    	   }


					  			       }else if(tipoCentrale==0 & TipoFragment==3 ){


					  			    	   if(numero>7){
						  	        			 attenzione.setVisibility(View.VISIBLE);
						  	        		  OK=false;
					  			    	   }

					  			       }

					  			       if(OK){

					  			        // The typed text is appended exactly as entered. "07"
					  			        // passes the 7 limit after parsing, but the command
					  			        // becomes "attiva 07".
					  			        if(TipoFragment==2){

					        		        		 comando="attiva ";
					        		        		 comando=comando+num;

					        		        	 }else if (TipoFragment==3){

					        		        		 comando="disattiva ";
					        		        		 comando=comando+num;
					        		        	 }


					        		          System.out.println("Comando: "+comando);
											  getDialog().dismiss();


											 	FragmentTransaction ft = getFragmentManager().beginTransaction();
					    	        	        android.support.v4.app.Fragment prev = getFragmentManager().findFragmentByTag("conferma");

				             	        	       if (prev != null) {
				             	        	                 ft.remove(prev);
				             	        	       }

											        // Passes the typed text as the number shown in the
											        // confirmation's question.
											        FragmentConferma = new MyConfermaFragment(TipoFragment,num,nomeCentrale,comando,numerotelefono);
											        FragmentConferma.show(ft, "conferma");

					  			       }

				                         }

				                             }
				                     }
				                );

					    }


					  // Kept in this dialog's own vv, which hides the outer field of the same
					  // name.
					  vv=v;
					  return v;

				 	}


	 }


     /**
      * Last step before a command is sent. Type 8 is the proceed prompt shown while waiting for a
      * reply. Types 0 to 6 ask for the user code when none is stored, or otherwise ask a yes/no
      * question; on Ok they prefix Comando with the code and a dot and call the host's sendSMS.
      * Window sizing, non-cancelable dialog and retained instance follow MyDialogFragment.
      */
     @SuppressLint("ValidFragment")
	public class MyConfermaFragment extends DialogFragment{

		 private Context cont;

		 /**
		  * Text placed in the title or question: a typed number, an output name, or "impianto" for
		  * the type-6 and type-8 paths.
		  */
		 private String Numero="";
		 private int TipoFragment=0;
		 /**
		  * Hides the outer nomeCentrale, so code in this class reads the name given to the
		  * constructor.
		  */
		 private String nomeCentrale="";
		 private String numerotelefono="";
		 public Button okButton;
		 public View vv;
		 /**
		  * Command word, or word plus number. Ok prefixes it with the code and a dot, and type 8
		  * compares it with "attiva", "disattiva" and "uscite".
		  */
		 private String Comando="";


		/**
		 * Parameter order is type, displayed number, panel name, command, phone number. Everything
		 * is kept in fields, and the bundle stays empty.
		 */
		public MyConfermaFragment(int tipo,String numero,String nome,String comando, String numeroTel){

			Bundle args = new Bundle();
			  Numero=numero;
			  TipoFragment=tipo;
			  nomeCentrale=nome;
			  numerotelefono=numeroTel;
			  Comando=comando;
			  setArguments(args);

	    }

		/**
		 * Full-width window with content height, applied on start and again on resume as in the
		 * other dialogs.
		 */
		@Override
      public void onStart() {
              super.onStart();
              if (getDialog() != null) {


              	getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
              }
      }



		  @Override
		  public void onResume() {

              super.onResume();

              getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		  }




	  	@Override
	 	public android.app.Dialog onCreateDialog(final Bundle savedInstanceState) {

	 		Dialog dialog = super.onCreateDialog(savedInstanceState);
	 		// Not cancelable; only Annulla, No, Si or a successful Ok closes it.
	 		dialog.setCancelable(false);
	 		dialog.setCanceledOnTouchOutside(false);
	 		return dialog;
	 	}



		 @Override
		 public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Retained so the constructor fields, including Comando, survive a configuration
			// change.
			this.setRetainInstance(true);

		      setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);
		 }




		 @Override
			public void onDestroyView() {
				if (getDialog() != null && getRetainInstance())
					getDialog().setDismissMessage(null);
				super.onDestroyView();
			}



		 @Override
		 public View onCreateView(LayoutInflater inflater, ViewGroup container,
					Bundle savedInstanceState) {


			 cont=MyConfermaFragment.super.getActivity().getApplicationContext();

			 View v;

			 // Type 8 asks whether to proceed before the previous reply arrives. No only closes
			 // the dialog. Yes closes it and opens the next step chosen by Comando: the type-2 or
			 // type-3 output dialog for "attiva" or "disattiva", or the type-6 confirmation for
			 // "uscite". Those steps do not check mostra, so the prompt does not return.
			 if(TipoFragment==8){

				 v = inflater.inflate(R.layout.nuovo_sms, container, false);
				 int blu=inflater.getContext().getResources().getColor(R.color.blu);
				 final TextView titolo=(TextView)v.findViewById(R.id.titolo);
				 final TextView testo=(TextView)v.findViewById(R.id.testoSMS);
				 final Button annulla=(Button)v.findViewById(R.id.btnAnnulla);
				 final Button OK=(Button)v.findViewById(R.id.btnOk);

				 annulla.setVisibility(View.VISIBLE);


				 titolo.setText("Impianto "+nomeCentrale);
        		 titolo.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        		 titolo.setShadowLayer(1, 1, (float) 0.9, blu);
        		 testo.setText("E' consigliabile attendere la risposta al comando precedente!\nProcedere comunque?");
        		 annulla.setText("No");
        		 OK.setText("Si");


				 annulla.setOnClickListener(new View.OnClickListener() {


	                   public void onClick(View v) {
	                	   getDialog().dismiss();

	                                 }
	                         }
	         );


				 OK.setOnClickListener(new View.OnClickListener() {


	                   public void onClick(View v) {


	                	   // Dismissed first, so the next dialog replaces this one on screen
	                	   // rather than stacking over it.
	                	   getDialog().dismiss();


	                	   // The comparison ignores case, and a Comando matching none of the three
	                	   // words only closes the prompt.
	                	   if(Comando.equalsIgnoreCase("attiva")){

	                		   FragmentTransaction ft = getFragmentManager().beginTransaction();
             	        	    android.support.v4.app.Fragment prev = getFragmentManager().findFragmentByTag("attiva");
          	        	       if (prev != null) {
          	        	                 ft.remove(prev);
          	        	       }

          	           // nomeCentrale here is this dialog's field, and numeroTel is the outer
          	           // fragment's phone number.
          	           MyAttivazioneFragment newFragment = new MyAttivazioneFragment(tipoCentrale,2,nomeCentrale,numeroTel);
          	           newFragment.show(ft, "attiva");
	                	   }else if(Comando.equalsIgnoreCase("disattiva")){

	                		   FragmentTransaction ft = getFragmentManager().beginTransaction();
	                    	    android.support.v4.app.Fragment prev = getFragmentManager().findFragmentByTag("disattiva");
	                 	       if (prev != null) {
	                 	                 ft.remove(prev);
	                 	       }

	                 	MyAttivazioneFragment newFragment = new MyAttivazioneFragment(tipoCentrale,3,nomeCentrale,numeroTel);
	                     newFragment.show(ft, "disattiva");

	                	   }else if(Comando.equalsIgnoreCase("uscite")){

	                		   FragmentTransaction ft = getFragmentManager().beginTransaction();
      	        	         android.support.v4.app.Fragment prev = getFragmentManager().findFragmentByTag("conferma");

      	        	        	       if (prev != null) {
      	        	        	                 ft.remove(prev);
      	        	        	       }

      					           int tipoFragment=6;
      					           String nome="impianto";
      					           String comando="uscite";
      					           // The type-6 confirmation takes the "conferma" tag and becomes
      					           // the outer FragmentConferma.
      					           FragmentConferma = new MyConfermaFragment(tipoFragment,nome,nomeCentrale,comando,numeroTel);
           	        	           FragmentConferma.show(ft, "conferma");


	                	   }
	                                 }
	                         }
	         );




			 }else{



			 // No stored code, so this shows the code-entry form with a remember check box. The
			 // check reads the outer codiceUtente when the view is built.
			 if(codiceUtente.equalsIgnoreCase("")){

				 v = inflater.inflate(R.layout.conferma_con_password1, container, false);
				 final Drawable check = inflater.getContext().getResources().getDrawable(R.drawable.check);
				 final Drawable check_sel = inflater.getContext().getResources().getDrawable(R.drawable.check_sel);
				 final Drawable ly_orange=inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_orange);
				 final Drawable ly_blu=inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_blu);
				 final Drawable ly_giallo=inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_giallo);
				 final Drawable ly_grigio=inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_grigio);
				 int arancio=inflater.getContext().getResources().getColor(R.color.orange);
				 int blu=inflater.getContext().getResources().getColor(R.color.blu);
				 int giallo=inflater.getContext().getResources().getColor(R.color.giallo);
				 final int rosso=inflater.getContext().getResources().getColor(R.color.red);


				 final LinearLayout layout=(LinearLayout)v.findViewById(R.id.layout);
				 final TextView titolo=(TextView)v.findViewById(R.id.titolo);
				 final EditText codice=(EditText)v.findViewById(R.id.codiceUtente);
				 final Button button=(Button)v.findViewById(R.id.btnOk);
				 final ImageView imageRicorda=(ImageView)v.findViewById(R.id.imageCheck);
			     final TextView ricordaPassoword=(TextView) v.findViewById(R.id.ricordaPassoword);

			     titolo.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);



				 // Title per type: types 0 to 3 include Numero, while types 4 to 6 have fixed
				 // request titles.
				 if(TipoFragment==0){
					 	 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

							 	layout.setBackground(ly_orange);

						 }

					 	titolo.setShadowLayer(1, 1, (float) 0.8, arancio);
			    		titolo.setText("Impianto "+nomeCentrale+". Esclusione zona "+ Numero);
			 }else if (TipoFragment==1){

						 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

										 	layout.setBackground(ly_blu);

									 }
						 titolo.setShadowLayer(1, 1, (float) 0.8, blu);
		 			     titolo.setText("Impianto "+nomeCentrale+". Inclusione zona "+ Numero);
		    }else if (TipoFragment==2){
		    		 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

						 	layout.setBackground(ly_giallo);

					 }
		    		 titolo.setShadowLayer(1, 1, (float) 0.8, giallo);
			    	 titolo.setText("Attivazione uscita "+ Numero);
		    }else if (TipoFragment==3){
		    		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

						 	layout.setBackground(ly_blu);

					 }
		    		titolo.setShadowLayer(1, 1, (float) 0.8, Color.BLACK);
		    	 	titolo.setText("Disattivazione uscita "+ Numero);
		    }else if (TipoFragment==4){
			    	// Types 4 to 6 change only the title and its shadow and keep the layout's
			    	// background.
			    	titolo.setShadowLayer(1, 1, (float) 0.8, blu);
			    	titolo.setText("Impianto "+nomeCentrale+". Richiesta zone aperte");
		    }else if (TipoFragment==5){
		    	 titolo.setShadowLayer(1, 1, (float) 0.8, blu);
 		    	 titolo.setText("Impianto "+nomeCentrale+". Richiesta zone escluse");
		    }else if (TipoFragment==6){
			    	 titolo.setShadowLayer(1, 1, (float) 0.8, blu);
	 		    	titolo.setText("Richiesta stato uscite");
		    }



			     // The check box image and its label toggle the same outer ricordaPassword flag.
			     // They swap the icon between check_sel when on and check when off.
			     imageRicorda.setOnClickListener(new View.OnClickListener() {


			                   public void onClick(View v) {

			                	   if (ricordaPassword==false){


			                   		imageRicorda.setImageDrawable(check_sel);
			                   		ricordaPassword=true;


			                   	 }else{

			                   		imageRicorda.setImageDrawable(check);
			                   		ricordaPassword=false;


			                   	 }


			                                 }
			                         }
			         );


			     // Same toggle as the image, so tapping either the icon or the text switches the
			     // remember state.
			     ricordaPassoword.setOnClickListener(new View.OnClickListener() {


		                   public void onClick(View v) {

		                	   if (ricordaPassword==false){


		                   		imageRicorda.setImageDrawable(check_sel);
		                   		ricordaPassword=true;


		                   	 }else{

		                   		imageRicorda.setImageDrawable(check);
		                   		ricordaPassword=false;


		                   	 }


		                                 }
		                         }
		         );
						 final Button annulla=(Button)v.findViewById(R.id.btnAnnulla);


						 annulla.setOnClickListener(new View.OnClickListener() {


			                   public void onClick(View v) {
			                	   getDialog().dismiss();

			                                 }
			                         }
			         );


						 final Button OK=(Button)v.findViewById(R.id.btnOk);
						 OK.setOnClickListener(new View.OnClickListener() {


			                   public void onClick(View v) {



			                	   // An empty code turns the hint red and keeps the dialog open.
			                	   if(codice.getText().toString().equalsIgnoreCase("")){


			  			        	   codice.setHintTextColor(rosso);


			                	   }else{
			                		  // The typed code goes into the outer fragment, and the
			                		  // host's AzzeraConteggioSicurezza is called before the
			                		  // dialog closes.
			                		  codiceUtente=codice.getText().toString();
			                		  mCallback.AzzeraConteggioSicurezza();
			                		   getDialog().dismiss();


			                		   // Example: code "555" and Comando "attiva 6" give
			                		   // "555.attiva 6".
			                		   Comando=codiceUtente+"."+Comando;
			                			       System.out.println("Numero telefono: "+numerotelefono);

												  // With the remember box off, the outer code is
												  // cleared before sendSMS, so the third argument is
												  // empty and the next confirmation asks again. With
												  // the box on, the code stays, and later
												  // confirmations take the yes/no branch.
												  if (ricordaPassword==false){
													  codiceUtente="";
												  }



			                			       // The phone number is the one given to this dialog's
			                			       // constructor.
			                			       mCallback.sendSMS(numerotelefono, Comando,codiceUtente);
			                	   }


			                                 }
			                         }
			         );




			 }else{

				     // With a stored code, the same layout as the number form is reused as a
				     // yes/no question.
				     v = inflater.inflate(R.layout.conferma_esclusione, container, false);


					 final Drawable ly_orange=inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_orange);
		    		 final Drawable ly_blu=inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_blu);
		    		 final Drawable ly_giallo=inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_giallo);
		    		 final Drawable ly_grigio=inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_grigio);
		    		 int arancio=inflater.getContext().getResources().getColor(R.color.orange);
					 int blu=inflater.getContext().getResources().getColor(R.color.blu);
					 int giallo=inflater.getContext().getResources().getColor(R.color.giallo);

		    		 final TextView titolo=(TextView)v.findViewById(R.id.titolo);
		    		 final Button Ok=(Button)v.findViewById(R.id.btnOk);


					 final TableRow tb1=(TableRow)v.findViewById(R.id.table1);
					 final TableRow tb2=(TableRow)v.findViewById(R.id.table2);

					 tb1.setPadding(5, 5, 5, 5);
					 tb2.setPadding(5, 5, 5, 5);

		    		 final LinearLayout layout=(LinearLayout)v.findViewById(R.id.layout);
		    		 final TextView testo=(TextView)v.findViewById(R.id.textView1);
		    		 final TextView attenzione=(TextView)v.findViewById(R.id.attenzione);
		    		 final EditText numeroZona=(EditText)v.findViewById(R.id.numeroZona);
		    		 attenzione.setVisibility(View.GONE);
		    		 // The number field and warning are hidden, so only the question text and the
		    		 // two buttons remain.
		    		 numeroZona.setVisibility(View.GONE);

		    		 titolo.setText("Impianto "+nomeCentrale);
		    		 titolo.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);



		    		 // The question per type uses Numero for types 0 to 3. Types 4 to 6 ask fixed
		    		 // questions and keep the layout's background.
		    		 if(TipoFragment==0){

		    			 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

							 layout.setBackground(ly_orange);

						 }

		    			 titolo.setShadowLayer(1, 1, (float) 0.8, arancio);

		    			 testo.setText("Escludere la zona "+Numero+"?");

		    		 }else if (TipoFragment==1){

		    			 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

								 	layout.setBackground(ly_blu);

							 }

		    			 titolo.setShadowLayer(1, 1, (float) 0.8, blu);
		    			 testo.setText("Includere la zona "+Numero+"?");
		    		 }else if (TipoFragment==2){

						 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

										 	layout.setBackground(ly_giallo);

									 }

		    			 titolo.setShadowLayer(1, 1, (float) 0.8, giallo);
		    			 testo.setText("Attivare l'uscita "+Numero+"?");
		    		 }else if (TipoFragment==3){

						 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

										 	// In this branch type 3 gets the grey background, not
										 	// the blue one used in the code-entry branch.
										 	layout.setBackground(ly_grigio);

									 }

		    			 titolo.setShadowLayer(1, 1, (float) 0.8, Color.BLACK);
		    			 testo.setText("Disattivare l'uscita "+Numero+"?");
		    		 }else if (TipoFragment==4){

		    			 // Types 4 to 6 change only the shadow and the question.
		    			 titolo.setShadowLayer(1, 1, (float) 0.8, blu);
		    			 testo.setText("Richiedere quali zone sono aperte?");


		    		 }else if (TipoFragment==5){

		    			 titolo.setShadowLayer(1, 1, (float) 0.8, blu);
		    			 testo.setText("Richiedere quali zone sono escluse?");

		    		 }else if (TipoFragment==6){

		    			 titolo.setShadowLayer(1, 1, (float) 0.8, blu);
		    			 testo.setText("Richiedere lo stato delle uscite?");

		    		 }

		    		 final Button annulla=(Button)v.findViewById(R.id.btnAnnulla);


					 annulla.setOnClickListener(new View.OnClickListener() {


		                   public void onClick(View v) {
		                	   getDialog().dismiss();

		                                 }
		                         }
		         );


					 final Button OK=(Button)v.findViewById(R.id.btnOk);
					 OK.setOnClickListener(new View.OnClickListener() {


		                   public void onClick(View v) {


		                		   // Yes sends at once with no further input, using the stored
		                		   // outer code.
		                		   getDialog().dismiss();


		                		   // Example: stored code "555" with Comando "disattiva 7" gives
		                		   // "555.disattiva 7".
		                		   Comando=codiceUtente+"."+Comando;
		                			       System.out.println("Numero telefono: "+numerotelefono);

											  // When ricordaPassword is false, the stored code is
											  // cleared after the command is built. sendSMS then
											  // gets an empty code, and the next confirmation asks
											  // for it.
											  if (ricordaPassword==false){
												  codiceUtente="";
											  }



		                			       mCallback.sendSMS(numerotelefono, Comando,codiceUtente);


		                                 }
		                         }
		         );


			 }

			 }
			  // Kept in this dialog's own vv, which hides the outer field of the same name.
			  vv=v;
			  return v;
		 }

	 }

}
