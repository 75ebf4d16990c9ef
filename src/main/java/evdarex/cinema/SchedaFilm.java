/*
 * Shows the detail page of one film. onCreate wires the views and, when the network is up, starts
 * a worker thread that reads the launching Intent's extras, downloads the poster and scrapes one
 * or two web pages with Jsoup. The worker never touches views: each result goes as a one-key
 * Bundle through MyHandler, which updates the screen on the main thread in the order sent. The
 * worker also writes shared fields: the Cinemas vector, read by the handler on "adapter", and Url
 * and titolo, read by the share menu item.
 */
package evdarex.cinema;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SchedaFilm extends Activity  {

	private TextView titoloFilm,trailer,osd;
	private TextView dati;
	private RelativeLayout trailerLayout;
	private LinearLayout mLinearListView;
	private TextView testo;
	private ImageView img;
	private ScrollView scv;
	private RelativeLayout loadingBar;
	private String titolo;
	myThread thr;
	ProgressDialog myProgressDialog = null;
	private AdView adView;
	private String Url;
	private String value = null;
	private TranslateAnimation show_loadingBar = null;
	private TranslateAnimation hide_loadingBar = null;
	private Vector<Cinema> Cinemas = new Vector<Cinema>();
	Utils utils = new Utils();
	
	
	
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.film);



		scv = (ScrollView)findViewById(R.id.scrollView1);

		osd = (TextView)findViewById(R.id.loadMsg);
		
		mLinearListView = (LinearLayout)findViewById(R.id.linear_listview);
		trailerLayout = (RelativeLayout)findViewById(R.id.trailer_layout);
		testo = (TextView)findViewById(R.id.descrizione);
		trailer = (TextView)findViewById(R.id.videoText);
		titoloFilm = (TextView)findViewById(R.id.titolo);
		dati = (TextView)findViewById(R.id.dati);

		img = (ImageView)findViewById(R.id.locandina);
		adView = (AdView)this.findViewById(R.id.adViewTabNews);
		loadingBar = (RelativeLayout)findViewById(R.id.loadingBar);
		show_loadingBar = utils.showLoadingBarAnimation(loadingBar);
		hide_loadingBar = utils.hideLoadingBarAnimation(loadingBar);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
		    // We're running Honeycomb or later 
			getActionBar().setDisplayHomeAsUpEnabled(true);

		}

		
		// Created on the main thread in onCreate, so its handleMessage runs on the main thread,
		// and the worker can post UI updates through it.
		Handler handler = new MyHandler(); 

		// With no network no thread starts: the screen shows only the offline message and the
		// loading bar is never animated.
		if(utils.isNetworkAvailable(this)){
			thr = new myThread(handler);
			thr.start();
		}else{
			osd.setText("Connessione non disponibile");
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.scheda_film_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		// Refresh restarts this activity with the same Intent, so the worker runs again with the
		// same extras.
		case R.id.menu_refresh:
			if(utils.isNetworkAvailable(this)){
		        Intent i = getIntent();
		        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		        finish();

		        // Called once after finish and once after startActivity, so neither the closing
		        // nor the opening screen animates.
		        overridePendingTransition(0, 0);
		        startActivity(i);
		        overridePendingTransition(0, 0);

			}else{
				AlertDialog.Builder adb = new AlertDialog.Builder(this);
				adb.setTitle("Rete non disponibile, controlla le connessioni.");
				adb.setPositiveButton("Ok", null);
				adb.show();
			}

			break;
		case R.id.menu_share:
			// Uses the title and page address the worker stored; until it has stored them, both
			// are still null.
			share(titolo,Url,"");
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private class MyHandler extends Handler{
		/**
		 * Each key is checked on its own, so a Bundle with any mix of keys is handled, though the
		 * worker sends one key per message.
		 */
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if(bundle.containsKey("adView")){
				AdRequest r = new AdRequest.Builder().build();				
				adView.loadAd(r);
			}
			if(bundle.containsKey("error")){
				AlertDialog.Builder adb = new AlertDialog.Builder(SchedaFilm.this);
				adb.setTitle(bundle.getString("error"));
				adb.setPositiveButton("Ok", null);
				adb.show();
			}
			if(bundle.containsKey("spinner")){


				if(bundle.get("spinner")=="on")
				{
					loadingBar.setAnimation(show_loadingBar);
					show_loadingBar.start();
				}
				else{
					// The scroll view is made visible only when loading ends, whether it succeeded
					// or failed.
					scv.setVisibility(View.VISIBLE);
					loadingBar.setAnimation(hide_loadingBar);
					hide_loadingBar.start();
				}
			}
			if(bundle.containsKey("titoloFilm")){
				String t = bundle.getString("titoloFilm");
				titoloFilm.setText(Html.fromHtml(t));
			}

			if(bundle.containsKey("cinema")){
				TextView cinema = (TextView)findViewById(R.id.cinema);
				cinema.setVisibility(View.VISIBLE);

			}
			if(bundle.containsKey("osd")){
				osd.setText(bundle.getString("osd"));
			}
			// The value is ignored; by the time this message arrives the worker has finished
			// adding to Cinemas, and one row is inflated and appended for each entry.
			if(bundle.containsKey("adapter")){
				for(int i=0;i<Cinemas.size();i++){
					LayoutInflater inflater =(LayoutInflater)SchedaFilm.this.getApplicationContext().getSystemService
							(Context.LAYOUT_INFLATER_SERVICE);
					View mLinearView = inflater.inflate(R.layout.cinema_rows, null);
					ImageView share_icon = (ImageView)mLinearView.findViewById(R.id.share_image);
					ImageView map_icon = (ImageView)mLinearView.findViewById(R.id.map_image);
					
					TextView tvCinema = (TextView)mLinearView.findViewById(R.id.cinema);
					TextView tvAddress = (TextView)mLinearView.findViewById(R.id.address);
					TextView tvOra = (TextView)mLinearView.findViewById(R.id.text);
					
					String cinema = Cinemas.elementAt(i).getCinema();
					String address = Cinemas.elementAt(i).getAddress();
					String ora = Cinemas.elementAt(i).getOra();
					tvCinema.setText(cinema);
					tvAddress.setText(address);
					tvOra.setText(ora);
					
		               mLinearListView.addView(mLinearView);
						// The share and map icons on each row only show an upgrade prompt.
						share_icon.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
							
								utils.createAlert(SchedaFilm.this, "Gli inviti sono disponibili solo nella versione pro, vuoi aggiornare?");
							}
						});
						map_icon.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								utils.createAlert(SchedaFilm.this, "La mappa è disponibile solo nella versione pro, vuoi aggiornare?");
								
							}
						});
				}

			}
			if(bundle.containsKey("dati")){
				String t = bundle.getString("dati");
				dati.setText(Html.fromHtml(t));
			}
			if(bundle.containsKey("testo")){
				String t = bundle.getString("testo");
				testo.setText(Html.fromHtml(t));
			}
			if(bundle.containsKey("trailer")){
				trailer.setText("Guarda il trailer su YouTube");
				trailerLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						utils.createAlert(SchedaFilm.this, "I trailer sono disponibili solo nella versione pro, vuoi aggiornare?");

					}
				});
			}

			if(bundle.containsKey("bitmap")){
				// A null poster, as when the download fails, shows the placeholder image instead.
				if(bundle.getParcelable("bitmap")==null)
					img.setImageResource(R.drawable.noimg);
				else
                    img.setImageBitmap((Bitmap)bundle.getParcelable("bitmap"));

			}	
		}
	}

	/**
	 * False for any string Integer.parseInt rejects, including null, empty, decimals and values
	 * beyond the int range such as "99999999999".
	 */
	public boolean isParsableToInt(String i)//function to check if the
	//numbers from the string is integer
	{       
		boolean bRet=false;
		try         
		{
			Integer.parseInt(i);    
			bRet=true; 
		}
		catch(NumberFormatException e){;}       
		return bRet;
	}
	/**
	 * Returns the last token that parses as an int after '=' and '&' become spaces, or "" when
	 * there is none. Example: "a=12&b=7" becomes "a 12 b 7", tokens "12" and "7" both parse, and
	 * "7" is returned.
	 */
	public String getCinemaId(String s){
		s = s.replace('=',' ');
		s = s.replace('&',' ');
		String id = "";
		StringTokenizer st = new StringTokenizer(s," ",false);      
		while(st.hasMoreElements()){        
			String t = (String)st.nextElement();        
			if(isParsableToInt(t))
				id = t;             
		}   
		return id;
	}

	/**
	 * Background loader; all of its results reach the screen through notifyMessage.
	 */
	class myThread extends Thread {


		String  target;
		String Link = "";
		Document doc;
		Connessioni connection = new Connessioni();
		Vector<String> idListCinema = new Vector<String>();
		/**
		 * True when the extras hold a "citta" key; only then is the cinema list for a province
		 * fetched.
		 */
		boolean c = false;
		private Handler handler;

		public myThread(Handler handler){
			this.handler = handler;
		}



		public void run(){

			try{
				notifyMessage("spinner", "on");
				notifyMessage("osd", "Downloading scheda film..");
				Spanned film = null;
				String locandina = "";
				String id = null;
				Bundle extras = getIntent().getExtras();

				if (extras != null) {
					film = Html.fromHtml(extras.getString("film"));
					locandina = extras.getString("locandina");
					id = extras.getString("id");
					value = extras.getString("valore");
					Link = extras.getString("link");
					if(extras.containsKey("citta"))
						c = true;				
				}
				// The poster is sent before any page is fetched, so it can appear while scraping
				// continues.
				Bitmap bitmap = connection.DownloadImage(locandina);
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putParcelable("bitmap", bitmap);
				msg.setData(b);
				handler.sendMessage(msg);
				
				if(c){
					// The province listing address is built from the "valore" and "id" extras and
					// also kept in Url for sharing.
					Url = "http://www.grandecinema3.it/filmlistresult.aspx?provincia="+value+"&IDFilm="+id;
					
					String cinema = "";

					doc = null;
					try {
						// On failure doc stays null, so the osd shows the error and then "Scheda
						// non trovata" from the else branch below.
						doc = Jsoup.connect(Url).timeout(8000).get();
					} catch (IOException e) {
						e.printStackTrace();
						notifyMessage("osd", "Ops! Qualcosa è andato storto -_-'");
					}
					if(doc!=null){
						String nomeCinema = "";
						String indirizzo = "";
						String orari = "";
						Elements boxDettaglioCinema;
						Elements sc;
						Elements scProvincia = doc.getElementsByClass("cinemalist-scheda-cinema");
						for ( Element scp : scProvincia ) {
							 // getElementsByClass also matches the element it is called on, so
							 // each outer block is visited at least once here.
							 boxDettaglioCinema = scp.getElementsByClass("cinemalist-scheda-cinema");
							for ( Element bdc : boxDettaglioCinema ) {
								// A cinema with no "box-film" block keeps none of the previous one.
								nomeCinema = indirizzo = orari = "";
								sc = bdc.getElementsByClass("box-film");
								// When a block has several "box-film" entries, the values from the
								// last one are kept; Link is replaced by that entry's first
								// anchor, so the detail page fetched below follows it.
								for ( Element src : sc ) {
									nomeCinema = bdc.getElementsByClass("descrizione").text();
									// get(0) throws when a block has no span or no anchor; the
									// outer catch then shows the error and the spinner is still
									// turned off.
									indirizzo = bdc.getElementsByTag("span").get(0).text();
									orari = (src.getElementsByClass("orario")).text();
									Link = src.getElementsByTag("a").get(0).attributes().get("href");
								}
								Cinema c = new Cinema();
									c.setCinema(nomeCinema);
									c.setAddress(indirizzo);
									c.setOra(orari);
									// Rebuilt for every cinema, so only the last one is sent with
									// "cinema"; the handler uses only that key to reveal the
									// label.
									cinema = "<h3>"+nomeCinema+"</h3>"+indirizzo+"<br />Orari:<br />"+orari+"<br /><br />";
									Cinemas.add(c);
								
							}
					}
					notifyMessage("adapter", "");
					notifyMessage("cinema", cinema);
					
					
					}else{
						notifyMessage("osd", "Scheda non trovata");
					}

				}
				else{
					// Without a province the detail page address comes straight from the "link"
					// extra.
					Url = "http://www.grandecinema3.it/"+Link;
				}
				
				doc = null;
				try {
					// The detail page follows either the extra or the last anchor found above; if
					// this fetch fails, doc stays null and the next line throws into the outer
					// catch.
					doc = Jsoup.connect("http://www.grandecinema3.it/"+Link).get();
				}
				catch (IOException e) {
					notifyMessage("osd", "Ops! Qualcosa è andato storto -_-'");
				}


				// Share blocks and h2 headings are removed before the plot and info markup is
				// read, so they do not appear in the shown HTML.
				doc.getElementsByClass("social_sx").remove();
				doc.getElementsByClass("social_dx").remove();
				doc.getElementsByTag("h2").remove();

				String trama = doc.getElementsByClass("dettaglio-film-trama").toString();
				// film is null when the Intent had no extras, so this line throws into the outer
				// catch in that case.
				if(film.toString().equals("nofilm"))
					film = Html.fromHtml(doc.getElementsByClass("bg_azzurro").text());



				Elements info = doc.getElementsByClass("info");

				info.get(0).getElementsByTag("a").remove();

				// The first "info" element matches itself, so its full HTML, with links stripped
				// above, becomes the data text shown via Html.fromHtml.
				String datiFilm = "\n"+info.get(0).getElementsByClass("info").toString();

				notifyMessage("dati", datiFilm);


				String result = doc.getElementsByClass("sottotitolo").text();


				// Any '>' characters are removed from the subtitle text before it is parsed as
				// HTML into the title.
				film = Html.fromHtml(result.replace(">",""));

				titolo = film.toString();
				// Every dot is removed from the title stored for display and sharing.
				if(titolo.contains("."))
					titolo = titolo.replace(".", "");
				notifyMessage("testo", trama);
				notifyMessage("titoloFilm", titolo);
				notifyMessage("trailer", titolo);
				notifyMessage("adView", "");
				notifyMessage("osd", "Download completato");

				


			}

			catch(Exception e){
				notifyMessage("osd", "Ops! Qualcosa è andato storto -_-'");
			}

			// Runs after both success and the catch, so the loading bar is always hidden once the
			// worker ends.
			notifyMessage("spinner", "off");
		}
		private void notifyMessage(String key, String value){
			Message msg = handler.obtainMessage(); 
			Bundle b = new Bundle();
			b.putString(key, value);
			msg.setData(b);
			handler.sendMessage(msg);
		}



	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	/**
	 * Sizes a ListView to show all rows without its own scrolling: each row is measured and its
	 * heights are summed, plus one divider between each pair. Example: three rows of 100 px with 2
	 * px dividers give 300 + 2 × 2 = 304.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if(listAdapter != null){
			int desiredWidth = MeasureSpec.makeMeasureSpec(listView.getWidth(), MeasureSpec.UNSPECIFIED);
			int totalHeight = 0;
			View view = null;
			for(int i = 0 ; i < listAdapter.getCount() ; i++){
				view = listAdapter.getView(i, view, listView);
				if(i == 0){
					// Only the first row gets layout params; the same view is reused for later
					// rows, so they keep them.
					view.setLayoutParams(new LayoutParams(desiredWidth, LayoutParams.WRAP_CONTENT));
				}
				view.measure(desiredWidth, MeasureSpec.UNSPECIFIED);
				totalHeight += view.getMeasuredHeight();
			}
			LayoutParams listParams = listView.getLayoutParams();
			listParams.height = (totalHeight+(listView.getDividerHeight()*(listAdapter.getCount()-1)));
			listView.setLayoutParams(listParams);
			listView.requestLayout();
		}
	}
	
	
	/**
	 * Turns spaces into '+', drops every parenthesised part and cuts at the first '-'. Example:
	 * "Il Re (IT) - 3D" becomes "Il+Re+(IT)+-+3D", then "Il+Re++-+3D", then "Il+Re++".
	 */
	public String encodeString(String s){
		String encoded_string = "";
		encoded_string =s.replace(" ", "+");
		encoded_string = encoded_string.replaceAll("\\(.*?\\)", "");
		try{
			// With no '-', indexOf returns -1, substring throws, and the catch keeps the string as
			// it was.
			encoded_string = encoded_string.substring(0,encoded_string.indexOf("-"));
		}catch(Exception e){

		}
		return encoded_string;
	}
	
	
	/**
	 * Opens a chooser to send the title as subject and the address as plain text.
	 */
	private void share(String title, String url, String emailAddress){
		  Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		  sharingIntent.setType("text/plain");
		  sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
		  sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
		  startActivity(Intent.createChooser(sharingIntent, "Condividi via"));
		}
}
