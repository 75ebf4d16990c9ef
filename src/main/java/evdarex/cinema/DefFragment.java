/*
 * Shows the films playing in one province as a list, and a tap on a row opens a detail screen.
 * start() checks for a network and starts a worker thread that scrapes two pages with Jsoup: the
 * site's film list, for ids and titles, and the province's cinema list, which groups cinemas under
 * each film title. The worker never touches views. It posts Bundles to MyHandler, which is created
 * on the UI thread and updates the status text, the loading bar and the retry button, and at the
 * end installs the list. onCreateView binds the views before onActivityCreated calls start(), and
 * each retry calls start() again with a new thread.
 */
package evdarex.cinema;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class DefFragment extends MyFrag {
	
	 /**
	  * Argument keys under which newInstance stores the city and the favourite province value.
	  */
	 static final String CITTA = "CITTA";
	 static final String PREFERITA = "PREFERITA";
	 Activity activity;
	 private Button button;
	 private ListView list;
	 private TextView osd;
	 private RelativeLayout loadingBar;
	 /**
	  * The latest worker; each start() replaces it, and nothing here stops an earlier one that is
	  * still posting.
	  */
	 myThread thr;
	 private String title;
	 private Utils utils = new Utils();
	 
	 /**
	  * Rows on screen: MyHandler swaps these in together with the adapter, all from one run.
	  */
	 Vector<String> Locandine = new Vector<String>();
	private TranslateAnimation show_loadingBar = null;
	private TranslateAnimation hide_loadingBar = null;
	private Vector<String> ListaID = new Vector<String>();
	private Vector<Film> filmList = new Vector<Film>();
	private Vector<String> idList = new Vector<String>();
	private Vector<String> titList = new Vector<String>();
	/**
	 * Province value used as the query parameter and passed on to the detail screen; start() sets
	 * it from pref.
	 */
	String value= "";
	String citta = "Null";
	/**
	 * Stays at its default until onCreateView reads the arguments; "NULL" means no favourite
	 * province was chosen.
	 */
	String pref = "NULL";
	LazyAdapter adapter = null;
    MyHandler handler;

    
	/**
	 * The arguments keep c and p when the fragment is recreated, and onCreateView reads them back;
	 * c also becomes the page title.
	 */
	public static final DefFragment newInstance(String c, String p) {

		DefFragment f = new DefFragment();
	
		Bundle bdl = new Bundle();
		
		bdl.putString(CITTA,c);
		bdl.putString(PREFERITA, p);
		
		f.setArguments(bdl);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		// activity must be set before start(), because the network check, the toast and
		// LazyAdapter all use it.
		activity= getActivity();
		start();

	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		citta= getArguments().getString(CITTA);
		title= getArguments().getString(CITTA);
		pref= getArguments().getString(PREFERITA);
		
		// The widgets are kept in fields for start() and MyHandler; onActivityCreated runs after
		// this, so they exist before start() does.
		View v = inflater.inflate(R.layout.rows, container, false);
		

		list = (ListView) v.findViewById(R.id.lista);
		osd = (TextView) v.findViewById(R.id.loadMsg);
		button = (Button) v.findViewById(R.id.retry);
		loadingBar = (RelativeLayout) v.findViewById(R.id.loadingBar);
		// Both animations are built once per view and reused on every spinner message.
		show_loadingBar = utils.showLoadingBarAnimation(loadingBar);
		hide_loadingBar = utils.hideLoadingBarAnimation(loadingBar);
		
		return v;
	}

	@Override
	public String getTitle() {

		return title;
	}
	public void start(){
		// When offline, no handler or thread is made; the status text and the retry button let the
		// user call start() again.
		if(isNetworkAvailable()){
        	// The button stays hidden until a failure shows it again.
        	button.setVisibility(View.GONE);
        	// Created here, on the UI thread, so messages the worker posts are handled on that
        	// thread.
        	handler = new MyHandler();
        	// With no favourite province only a hint is shown and nothing is downloaded.
        	if(pref.equals("NULL")){
        		notifyMessage("noPref", "noPref");
        	}else{
        		value=pref;
        		thr = new myThread();
        		thr.start();
        	}
        }else{
           //Rete non disponibile
           
           osd.setText("Rete non disponibile, riprovare.");
           activateRetryButton();
        }
		
	}
	/**
	 * Puts a single key in the Bundle; MyHandler picks its action from which key is present and
	 * reads the value only for "osd" and "spinner".
	 */
	private void notifyMessage(String key, String message){
		  Message msg = handler.obtainMessage();
          Bundle b = new Bundle();
          b.putString(key, message);
          msg.setData(b);
          // The sender, so that "adapter" brings the rows of its own run.
          msg.obj = Thread.currentThread();
          handler.sendMessage(msg);
	}
	
private class MyHandler extends Handler{
         	
         	/**
         	 * Runs on the UI thread. Each key is tested on its own, and notifyMessage sends only
         	 * one key per message.
         	 */
         	public void handleMessage(Message msg) {
         		Bundle bundle = msg.getData();
         		if(bundle.containsKey("osd")){
              			osd.setText(bundle.getString("osd"));
         		}
         		if(bundle.containsKey("spinner")){	
         			if(bundle.get("spinner")=="on"){
         				loadingBar.setAnimation(show_loadingBar);       				
     	        		show_loadingBar.start();
         			}else{
         				loadingBar.setAnimation(hide_loadingBar);       				
     	        		hide_loadingBar.start();
         			}         				
     			}if(bundle.containsKey("noPref")){
     				osd.setText("Scegli la tua provincia preferita dal menu opzioni");
     			}
         		// Shows the button, and its click calls start() again.
         		if(bundle.containsKey("retry")){
         			activateRetryButton();
         		}if(bundle.containsKey("null")){
         			CharSequence text = "Non ci sono cinema aderenti all'iniziativa per la città selezionata";
         	        int duration = Toast.LENGTH_LONG;

         	        Toast toast = Toast.makeText(activity, text, duration);
         	        toast.show();
         	        
         	       osd.setText("Lista film non disponibile");
         		}if(bundle.containsKey("adapter")){
         			// The list and its click listener take the same run's rows together.
         			myThread run = (myThread) msg.obj;
         			Locandine = run.Locandine;
         			ListaID = run.ListaID;
         			filmList = run.filmList;
         			adapter = run.adapter;
         			list.setAdapter(adapter);
  	       	    	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
  	       	    		@Override
  	 				    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
  	 			         // A position fits Locandine and ListaID alike because run() appends to
  	 			         // both, and to the adapter's rows, in the same step.
  	 			         String locandina = Locandine.elementAt(position);
  	 			         String film = ListaID.elementAt(position);
  	 			         // idf stays null when the clicked id is not among the first page's films,
  	 			         // for example a film listed only on the province page.
  	 			         String idf = null;
  	 				        for(int i=0;i<filmList.size();i++){
  	 				        	if(filmList.elementAt(i).getId().equals(film)){
  	 				        		idf=filmList.elementAt(i).getId();
  	 				        	}
  	 				        }
  	    	 			        // The detail screen gets the id, province value, city and poster
  	    	 			        // path; "film" is always "nofilm" from here.
  	    	 			        Intent intent = new Intent(activity, SchedaFilm.class);
  	    	 			       intent.putExtra("film", "nofilm");
  	    	 			       intent.putExtra("id", idf);
  	    	 			       intent.putExtra("valore", value);
  	    	 			       intent.putExtra("citta", citta);
  	     					 	intent.putExtra("locandina", locandina);
  	     					 	startActivityForResult(intent, 0);
  	 			       }
         			});
         		}
         	}
         }
		

			
        
/**
 * Worker that downloads and parses both pages off the UI thread and reports only through
 * notifyMessage.
 */
class myThread extends Thread{
	List<Object> elementiBase;
	 String strTitle;
	 Document doc;
	 Connessioni connection = new Connessioni();
	 /**
	  * elenco3 holds one HTML description per title and elenco_adapter the matching rows;
	  * ListaTitoli keeps the same order, so a title's index is its row.
	  */
	 Vector<String> elenco2 = new Vector<String>();
	 Vector<String> elenco3 = new Vector<String>();
	 Vector<FilmCinema> elenco_adapter = new Vector<FilmCinema>(); 
	 private Vector<String> ListaTitoli = new Vector<String>();
	 // This run's own, which hide the fragment's fields of the same names: a retry or a second
	 // run never writes to the rows on screen.
	 Vector<String> Locandine, ListaID, idList, titList;
	 Vector<Film> filmList;
	 LazyAdapter adapter;

public void run(){
	 try{
	       // New vectors on each run; MyHandler gives them to the click listener with this run's
	       // adapter.
	       Locandine = new Vector<String>();
	       ListaID = new Vector<String>();
		   filmList = new Vector<Film>();
		   idList = new Vector<String>();
		   titList = new Vector<String>();
		   
			  // Spinner and status go out first, so progress shows before downloads that may wait
			  // up to 8 seconds each.
			  notifyMessage("spinner", "on");
		   	  notifyMessage("osd", "Downloading lista film..");
		   	  
		   	  String Url="http://www.grandecinema3.it/listfilm";
		   	  Document doc=null;
		   	// A failed first download is only reported, and run continues to the province page.
		   	try {
				 doc = Jsoup.connect(Url).timeout(8000).get();
			} catch (IOException e) {
				
				e.printStackTrace();
				notifyMessage("osd", "Errore di connessione");
				notifyMessage("retry", "");
			}

		   	if(doc!=null){
		        org.jsoup.nodes.Element elenco_novita = doc.getElementById("ctl00_ContentPlaceHolderCorpo_dlNovita");
		   		// If the novelties block is absent, this throws, and the outer catch shows a
		   		// generic error and the retry button.
		   		Elements thumb = elenco_novita.getElementsByClass("box-film");
		   		Elements altri_film=null;
				// The second block is optional; without it only the novelties are used.
				try{
					org.jsoup.nodes.Element elenco_altri = doc.getElementById("ctl00_ContentPlaceHolderCorpo_dlFilms");
					if (elenco_altri != null) {
					altri_film=elenco_altri.getElementsByClass("box-film");}
				}
				catch(Exception e){
					notifyMessage("osd", "Errore download film");
				}
		   		for (org.jsoup.nodes.Element src2 : thumb) {
	   	 	  			String titolo=src2.getElementsByClass("titolofilm").text();
   	 	  				titList.add(titolo);
   	 	  				String link=src2.getElementsByTag("a").attr("href");
   	 	  				String app=link.replace("/filmdetail/","") ;
   	 	  				// Example: href "/filmdetail/123/some-title" becomes "123/some-title", and
   	 	  				// the text before the first slash, "123", is the id. If no slash is left,
   	 	  				// substring throws into the outer catch.
   	 	  				String id=app.substring(0, app.indexOf("/"));
   	 	  				idList.add(id);
   	 	  			}
		   		if(altri_film != null){
		   		for(org.jsoup.nodes.Element src_altri : altri_film) {
	   	 	  			String titolo=src_altri.getElementsByClass("titolofilm").text();
	 	  				titList.add(titolo);
	 	  				String link=src_altri.getElementsByTag("a").attr("href");
	 	  				String app=link.replace("/filmdetail/","") ;
	 	  				String id=app.substring(0, app.indexOf("/"));
	 	  				idList.add(id);
		   		}}
	   	 	  			// idList and titList grew together, so index i pairs a title with its id.
	   	 	  			for(int i=0;i<titList.size();i++){
	   	 	  				Film film = new Film();
	   	 	  				film.setId(idList.elementAt(i));
	   	 	  				film.setTitle(titList.elementAt(i));
	   	 	  				filmList.add(film);
	   	 	  			}
						notifyMessage("osd", "Film disponibili a " + citta);
		   		
		   	}else{
		   		notifyMessage("osd", "Errore, documento nullo");
		   		notifyMessage("retry", "");
		   	}
	   				
	           // Second page: the province's cinemas, each card listing the films it shows.
	           Url="http://www.grandecinema3.it/cinemalistresult.aspx?provincia="+value;
	           doc=null;
	           try {
	          	 doc = Jsoup.connect(Url).timeout(8000).get();
	           } catch (IOException e) {
	          	 
	          	 e.printStackTrace();
					notifyMessage("osd", "Errore di connessione");
					notifyMessage("retry", "");
	           }
	           if(doc!=null){
				Elements schede_cinema = doc.getElementsByClass("cinemalist-scheda-cinema");
	           if(!schede_cinema.isEmpty()){
        		   int controllo=0;
					for( org.jsoup.nodes.Element bl : schede_cinema){
				        // jsoup's getElementsByClass includes bl itself, so e2 holds the card plus
				        // any nested card.
				        Elements e2 = bl.getElementsByClass("cinemalist-scheda-cinema");
				        for( org.jsoup.nodes.Element block : e2){
				        	Elements sc=block.getElementsByClass("box-film");
				        	for( org.jsoup.nodes.Element src : sc){
				        		// Counts every film card, repeats included; zero means the
				        		// province shows nothing.
				        		controllo++;
				        			String titolo = src.getElementsByClass("titolofilm").text();
				        			String a =src.getElementsByTag("a").attr("href");
				        			String s=a.replace("/filmdetail/","");
				        			String id=s.substring(0, s.indexOf("/"));
				        			String cinema="<br>"+block.getElementsByClass("descrizione").text();
				        			// A title already seen gets this cinema appended. Example:
				        			// film X at A and then at B ends with cinema "<br>A<br>B".
				        			if(ListaTitoli.contains(titolo)){
				        				int pos=ListaTitoli.indexOf(titolo);
				        				String app=elenco3.elementAt(pos);
				        				app+=cinema;
				        				elenco3.set(pos, app);
				        				
				        				app=elenco_adapter.elementAt(pos).getCinema();
				        				app+=cinema;
				        				elenco_adapter.elementAt(pos).setCinema(app);
				        			}
				        			// The first sighting of a title adds a new row, appending the
				        			// id, the poster and the description in the same step so one
				        			// index fits every list.
				        			if(!ListaTitoli.contains(titolo)){
				        			FilmCinema film = new FilmCinema();
				        			ListaID.add(id);
				        			ListaTitoli.add(titolo);
				        			String Locandina =src.getElementsByAttribute("src").attr("src");
				        			// Removes the thumbnail prefix, leaving the image path for the
				        			// row and for the detail screen.
				        			String res = Locandina.replace("/thumbnailer.aspx?width=60&height=89&image=", "");
				        			Locandine.add(res);
				        			elenco3.add(titolo+"<br><br>Disponibile a:"+cinema);
				        			film.setTitle(titolo);
				        			film.setCinema(cinema);
				        			elenco_adapter.add(film);
				        			}
				        	}
				        	
						
					}
				}
					// With no cards the "null" message shows a toast, yet the empty adapter below
					// is still installed.
					if(controllo==0){
						notifyMessage("null", "null");
					}
				}else{
					notifyMessage("null", "null");
			}
				// The adapter message carries this thread in msg.obj, so MyHandler takes these
				// exact vectors; "spinner off" follows and is handled after the list is set.
				adapter = new LazyAdapter(activity, Locandine, elenco_adapter);
				notifyMessage("adapter", "adapter");
				notifyMessage("spinner", "off");
			}else{
          		 notifyMessage("osd", "Errore documento nullo");
          		 notifyMessage("retry", "");
          		 notifyMessage("spinner", "off");
           }
	 }
    
	 catch(Exception e){
    	 // Any exception not caught earlier, in either stage, ends here; the list on screen is
    	 // left unchanged.
    	 notifyMessage("osd", "Si è verificato un errore");
    	 notifyMessage("retry", "");
    	 notifyMessage("spinner", "off");
     }
}
}
/**
 * True only if Integer.parseInt accepts i: "42" gives true, while "4.2" or null gives false.
 */
public boolean isParsableToInt(String i)
{
    boolean boo = false;
    try {
        Integer.parseInt(i);
        boo = true;
    }
    catch (NumberFormatException er) { }
    return boo;
}

public String cleanString(String s){
	String result="";
	// Delimiters come back as tokens, so spaces survive. Only whole tokens are replaced: "a &amp;
	// b" becomes "a & b", but "x&amp;" stays as is.
	StringTokenizer st = new StringTokenizer(s, " ",true);
	while(st.hasMoreElements()){
		String a = st.nextToken();
		if(a.equals("&amp;")){
			result+="&";
		}
		else if(a.equals("&#232;")){
			result+="è";
		}
		else{
		result+=a;
		}
	}
	
	return result;
}

/**
 * True as soon as any network reports CONNECTED; false when the manager or its list is null, or
 * none is connected.
 */
public boolean isNetworkAvailable() {
    ConnectivityManager connectivityManager 
          = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager != null) {
    NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
    if (info != null) {
        for (int i = 0; i < info.length; i++) {
            if (info[i].getState() == NetworkInfo.State.CONNECTED) 
            {
                return true;
            }
        }
    }}
    return false;
}
/**
 * Each call sets a new listener in place of the last; a click runs start(), which hides the button
 * again if the network is back.
 */
private void activateRetryButton(){
	button.setVisibility(View.VISIBLE);
	button.setOnClickListener(new View.OnClickListener() {
			
		@Override
		public void onClick(View v) {
			start();
		}
	});
}

}
