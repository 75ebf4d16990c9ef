/*
 * Fetches a web page on a background thread and keeps each option element whose value attribute is
 * non-empty and not an integer. Their text is shown as a list that can be filtered by typing. The
 * worker never touches views: through notifyMessage it posts single-key bundles ("osd", "spinner",
 * "error", "createList") to MyHandler, which applies them on the main thread. ListaProvince and
 * Values are parallel vectors, so index i in one matches index i in the other. Tapping an item
 * replaces the root frame with a DefFragment for that entry and pushes the change on the back
 * stack.
 */
package evdarex.cinema.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.htmlcleaner.TagNode;

import evdarex.cinema.Connessioni;
import evdarex.cinema.DefFragment;
import evdarex.cinema.MainActivity;
import evdarex.cinema.MyFrag;
import evdarex.cinema.R;
import evdarex.cinema.Utils;

public class FragmentListaProvince extends MyFrag {


	/**
	 * Key under which newInstance stores the message that onCreateView reads back into title.
	 */
	static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	private String title ;
	Activity activity;
	TextView error;
	EditText city;
	TextView testo;
	ProgressBar spinner;
	MyHandler handler;
	createList thr;
	private ListView lv1;
	private TextView osd;	
	private RelativeLayout loadingBar = null;
	private TranslateAnimation show_loadingBar = null;
	private TranslateAnimation hide_loadingBar = null;
	private Utils utils = new Utils();
	/**
	 * Holds display names at the same indices as the option values in Values. The worker thread
	 * replaces both vectors on every run.
	 */
	Vector <String> ListaProvince = new Vector <String>();
	Vector <String> Values = new Vector <String>();
	Connessioni connection = new Connessioni();
	ArrayAdapter<String> adapter = null;
	public static final FragmentListaProvince newInstance(String message) {
		FragmentListaProvince f = new FragmentListaProvince();
		Bundle bdl = new Bundle(1);
		bdl.putString(EXTRA_MESSAGE, message);
		f.setArguments(bdl);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		 // A fragment already registered under the tag "city_list" is put back into the root
		 // frame. Otherwise start() fetches the list.
		 FragmentListaProvince f = (FragmentListaProvince) this.getFragmentManager().findFragmentByTag("city_list");
			if (f!=null){
				 getFragmentManager().beginTransaction().replace(R.id.root_frame, f, "city_list").commit();
			}
			else
				start();
				}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments are set only by newInstance, so this fragment must be created through it.
		title = getArguments().getString(EXTRA_MESSAGE);
		View v = inflater.inflate(R.layout.frag_lista_province, container, false);
		error = (TextView) v.findViewById(R.id.error);
		city = (EditText) v.findViewById(R.id.city);
		testo = (TextView) v.findViewById(R.id.testo);
		spinner = (ProgressBar) v.findViewById(R.id.progBar1);
		lv1 = (ListView) v.findViewById(R.id.ListView01);
		osd = (TextView) v.findViewById(R.id.loadMsg);
		loadingBar = (RelativeLayout) v.findViewById(R.id.loadingBar);
		// Both animations are built against this view's loading bar. MyHandler starts one or the
		// other on each "spinner" message.
		show_loadingBar = utils.showLoadingBarAnimation(loadingBar);
		hide_loadingBar = utils.hideLoadingBarAnimation(loadingBar);
		return v;
	}

	

	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * The handler is created before the thread starts because notifyMessage posts through it.
	 * Without a connected network a dialog is shown and nothing is fetched.
	 */
	public void start(){
		if(isNetworkAvailable()) {
			handler = new MyHandler();
			thr = new createList();
			thr.start();

		} else {
			AlertDialog.Builder adb=new AlertDialog.Builder(activity); 
			adb.setTitle("Rete non disponibile, riprovare");
			adb.setPositiveButton("Ok", null);
			adb.show();
		}
	}
	/**
	 * Returns true for input like "12" or "-3". Returns false for "AB", "" or null, because
	 * Integer.parseInt throws NumberFormatException on each of these.
	 */
	public boolean isParsableToInt(String i)
	{ 
		boolean parsable = true;
		try
		{ 
			Integer.parseInt(i);
		}
		catch(NumberFormatException nfe) { parsable = false;}
		return parsable;
	}


	/**
	 * The first pass splits on spaces and joins the pieces, so "Reggio Emilia" becomes
	 * "ReggioEmilia". The second tokenizer has an empty delimiter set, so it returns that string
	 * as one token, or nothing when it is empty.
	 */
	public String removeSpaces(String s) {
		StringTokenizer st = new StringTokenizer(s," ",false);
		String t="";
		while (st.hasMoreElements()) t += st.nextElement();
		String x = "";
		StringTokenizer st1 = new StringTokenizer(t,"",false);
		while (st1.hasMoreElements()) x += st1.nextElement();
		return x;
	}

	/**
	 * Returns true as soon as any reported network is in the CONNECTED state, and false when none
	 * is or no service is available.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Each call sends one bundle with one key. The handler receives the messages in the order they
	 * were sent.
	 */
	private void notifyMessage(String str, String str2) {
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putString(str,str2); 
		msg.setData(b);
		handler.sendMessage(msg);
	}

	/**
	 * Created in start() on the main thread, so handleMessage runs there and may update views.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();
			// A list already taken off its screen has no activity left to show anything in.
			if (getActivity() == null)
				return;
			// The value "on" starts the show animation, and any other value starts the hide
			// animation.
			if(bundle.containsKey("spinner")) {
				if(bundle.get("spinner") == "on") { 
					loadingBar.setAnimation(show_loadingBar);
					show_loadingBar.start();
				} else {
					loadingBar.setAnimation(hide_loadingBar);
					hide_loadingBar.start();
				}

			}
			if(bundle.containsKey("osd")) {
				osd.setText(bundle.getString("osd"));

			}
			if(bundle.containsKey("error")) {
				AlertDialog.Builder adb=new AlertDialog.Builder(activity); 
				adb.setTitle(bundle.getString("error"));
				adb.setPositiveButton("Ok", null);
				adb.show();
			}

			if(bundle.containsKey("toast")) {

			}

			// Sent only after both vectors are filled, so the adapter wraps the complete list. The
			// text watcher also needs the adapter, which exists only from here on.
			if(bundle.containsKey("createList")) {
				//Avvia il TextWatcher per il filtraggio lavorativo
				city.addTextChangedListener(filterTextWatcher);	  

				lv1.setTextFilterEnabled(true);


				// attach the adapter to the list
				adapter = new ArrayAdapter<String>(activity, R.layout.item, R.id.text, ListaProvince);
				lv1.setAdapter(adapter);

				lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
						String valore = "";
						// The loop looks up the tapped text in ListaProvince and takes the Values
						// entry at the same index. valore stays "" when no entry matches.
						final String citta = lv1.getItemAtPosition(position).toString();
						for (int i=0;i<ListaProvince.size();i++){
							String app = ListaProvince.get(i);
							if (app==citta){
								valore = Values.get(i);
							}
						}
						// The name with its spaces stripped, together with its option value, is
						// what DefFragment receives.
						final String cittaTrim = removeSpaces(citta);
						if (getActivity() == null)
							return;
							if (getActivity() instanceof MainActivity) {
								final FragmentTransaction trans = getFragmentManager().beginTransaction();
								trans.replace(R.id.root_frame, DefFragment.newInstance(cittaTrim,valore));
							    trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
							    // Back pops this transaction and returns the list to the root
							    // frame.
							    trans.addToBackStack("city_list");
							    trans.commit();
							}
					}
				});
			}
		}
	}

	private TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each keystroke re-filters the adapter with the full text typed so far.
			adapter.getFilter().filter(s);
		}
	};




	class createList extends Thread {

		/**
		 * The thread uses its own connection object, not the outer field.
		 */
		Connessioni connection = new Connessioni();

		public void run() {
			try {
				// New vectors on each run keep a return to this list from appending to the earlier
				// one.
				ListaProvince = new Vector<String>();
				Values = new Vector<String>();

				// Posted before the request, so the message and the loading bar are showing while
				// the page downloads.
				notifyMessage("osd","Aggiornamento lista Province...");
				notifyMessage("spinner","on");

				List <Object> elementi = null; 
				try {
					String url = "http://www.grandecinema3.it/default.aspx";
					elementi = connection.GetHtml(url,"option","value");  
				} catch (Exception e) {
					e.printStackTrace();
					notifyMessage("osd","Errore di connessione");
				}
				// The loop casts each element to TagNode and reads its "value" attribute and text.
				Iterator <Object> iterator= elementi.iterator();
				while (iterator.hasNext()) {
					TagNode option = (TagNode)iterator.next();
					// For example, a value of "5" or "" is skipped, while "AB" is kept.
					if (!(isParsableToInt(option.getAttributeByName("value"))) && !option.getAttributeByName("value").isEmpty()) {

						String tit = option.getText().toString();
						// Removes only this exact sequence, a CR LF followed by that run of
						// spaces, from the option text.
						String replace = "\r\n                                                    ";
						String provincia = tit.replace(replace, "");
						ListaProvince.add(provincia);
						Values.add(option.getAttributeByName("value"));	
					}
				}
				// "createList" is queued before "spinner" "off", so the list is built before the
				// hide animation starts.
				notifyMessage("createList","");
				notifyMessage("spinner","off");
			} catch (Exception e){
				// Any failure in fetching or parsing lands here, and the loading bar hides as well.
				notifyMessage("error","Si è verficato un errore, riprovare."); 
				notifyMessage("osd","Si è verficato un errore, riprovare.");	
				notifyMessage("spinner","off");
			}
		}
	}

}
