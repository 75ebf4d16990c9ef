/*
 * Shows the films running in one province, built in two scrapes run on a worker thread while a
 * progress dialog is up. The first page gives every title with its id, kept in filmList. The
 * province page then lists cinemas, and each title gets one row, with each cinema showing it
 * appended to that row. The worker talks to the UI only through notifyMessage, which posts one
 * keyed Bundle to MyHandler on the main thread. The "adapter" message sets the list and its click
 * handler, which opens SchedaFilm for the tapped row.
 */
package evdarex.cinema;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FilmList extends ListActivity{
	Activity act;
	MyHandler handler;
	private ListView list;
	TextView error;
	String value;
	String citta;
	ProgressDialog myProgressDialog = null;
	myThread thr;
	/**
	 * Locandine, ListaTitoli, ListaID and the worker's elenco3 and elenco_adapter are appended
	 * together, one entry per distinct title, so a list row's position indexes all of them.
	 */
	Vector<String> Locandine = new Vector<String>();
	private Vector<String> ListaTitoli = new Vector<String>();
	private Vector<String> ListaID = new Vector<String>();
	private Vector<Film> filmList = new  Vector<Film>();
	private Vector<String> idList = new  Vector<String>();
	private Vector<String> titList = new  Vector<String>();
	LazyAdapter adapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read only when present; without them value and citta stay null and are passed
		// on as such.
		new Utils().initImageLoader(this);
		
	    Bundle extras = getIntent().getExtras(); 
	    if(extras !=null){
	        value = extras.getString("valore");
	        citta = extras.getString("citta");
	        System.out.println(citta);
	    }
		
		setContentView(R.layout.film_list); 
        error = (TextView) findViewById(R.id.error);
        
        list = (ListView)findViewById(R.id.lista);
        act=this;
        // The handler is created before the worker starts because the worker's first notifyMessage
        // needs it; the dialog must also exist already, since MyHandler checks it on every
        // message.
        myProgressDialog = ProgressDialog.show(this, "Attendere...", "Download Lista Film...", true);
        handler = new MyHandler(); 
        thr = new myThread();
        thr.start();

	}
	
    /**
     * Each message carries exactly one key, and MyHandler chooses its branch by that key; the
     * message value is what gets shown, except for "null" and "adapter", which act as flags only.
     */
    private void notifyMessage(String extra, String message) { 
        Message m = handler.obtainMessage(); 
        Bundle b = new Bundle(); 
        b.putString(extra, message); 
        m.setData(b); 
        handler.sendMessage(m);    
    }
    
    @Override
    public void onDestroy(){
    	// Detaches the adapter so the list drops its reference to it before the activity goes
    	// away, and closes the dialog with its window.
    	list.setAdapter(null);
    	myProgressDialog.dismiss();
    	super.onDestroy();    	
    }
    
    /**
     * Null and empty strings also give false, since parseInt throws NumberFormatException for
     * both.
     */
    public boolean isParsableToInt(String i)  {
        boolean parsable = true;
        try  {
            Integer.parseInt(i);
        }  catch(NumberFormatException e) {
        	parsable = false;
        }
        return parsable;
    }
    
    /**
     * Delimiters are returned as tokens, so the spaces survive. Only whole space-separated tokens
     * are replaced: "A &amp; B" becomes "A & B", but "A&amp;B" is left unchanged.
     */
    public String cleanString(String s){
    	StringTokenizer st = new StringTokenizer(s, " ", true);
    	String t = "";
    	while (st.hasMoreElements()) {
    		String w =st.nextToken();
    		if(w.equals("&amp;")){
    			t += "&";
    		}
    		else if(w.equals("&#232;")){
    			t += "è";
    		}
    		else{
    			t+=w;
    		}
    	}
    	return t;
	}
    
    
    private class MyHandler extends Handler{
	    public void handleMessage(Message m) {
	        Bundle b = m.getData(); 
	        // The dialog shows for as long as this screen waits for the worker: once onDestroy has
	        // closed it, the worker's messages find no screen to show anything in.
	        if(!myProgressDialog.isShowing())
	        	return;
	        if(b.containsKey("citta")) 
	        	error.setText(b.getString("citta")); 
	        if(b.containsKey("error")){ 
	        	error.setText(b.getString("error"));
				AlertDialog.Builder adb=new AlertDialog.Builder(FilmList.this);
				adb.setTitle(b.getString("error"));
				adb.setPositiveButton("Ok", null);
				adb.show();
	        }  
	        if(b.containsKey("null")){ 
	        	Context context = getApplicationContext();
			 	CharSequence text = "Non ci sono cinema aderenti all'iniziativa per la città selezionata";
				int duration = Toast.LENGTH_LONG;
				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
	        	error.setText("Lista film non disponibile");
	        } 
	        if(b.containsKey("adapter")){ 
	             list.setAdapter(adapter);
	             
	             // The listener is set again on each "adapter" message, replacing the earlier one.
	             list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
            		        String locandina = Locandine.elementAt(position);
            		        String film = ListaID.elementAt(position);
            		        String idf = null;
            		        // Scans the first page's films for the row's id; idf stays null when
            		        // the province page lists an id that the first page lacks.
            		        for(int i=0; i<filmList.size(); i++){
            		        	if(filmList.elementAt(i).getId().equals(film))
            		        		idf = filmList.elementAt(i).getId();
            		        }
            		        Intent scheda = new Intent(getBaseContext(), SchedaFilm.class);
            		        scheda.putExtra("film", "nofilm");
            		        scheda.putExtra("id", idf);
            		        scheda.putExtra("valore", value);
            		        scheda.putExtra("citta", citta);
            		        scheda.putExtra("locandina", locandina);
            		        startActivityForResult(scheda, 0);
            		     }
        		});	        	
	        }
	    }
    }

	class myThread extends Thread 
	{
		List<Object> elementiBase;
		Connessioni connection = new Connessioni();
		Document doc;

		Vector<String> elenco2 = new Vector<String>();
		Vector<String> elenco3 = new Vector<String>();
		
		Vector<FilmCinema> elenco_adapter = new Vector<FilmCinema>();


	    String strTitle;

		public void run(){
			try{
				// Lista dei titoli da grande cinema
				String Url = "http://www.grandecinema3.it/listfilm";
	    		Document doc = null;
	    			
	        	try{
	        		doc = Jsoup.connect(Url).get();
	        	}
	            catch(IOException e){
	                    e.printStackTrace();
	            }
	        	Element elenco_novita = doc.getElementById("ctl00_ContentPlaceHolderCorpo_dlNovita");
		        Element elenco_altri = doc.getElementById("ctl00_ContentPlaceHolderCorpo_dlFilms");

		        Elements thumb = elenco_novita.getElementsByClass("box-film");
		        Elements altri_film = elenco_altri.getElementsByClass("box-film");

		        for(Element src2 : thumb) {
		        	String titolo = src2.getElementsByClass("titolofilm").text();
					titList.add(titolo);
			        String link = src2.getElementsByTag("a").attr("href"); 
			    	String app=link, delimeter ="/filmdetail/";
			    	String result=app.replace(delimeter, ""); 
			    	// Keeps the first 8 characters after "/filmdetail/" is removed; a shorter
			    	// remainder throws StringIndexOutOfBoundsException, which ends the whole run
			    	// through the outer catch.
			    	String id = result.substring(0,8);
		    		idList.add(id);
		        }
		        for(Element src_altri : altri_film) {
		        	String titolo = src_altri.getElementsByClass("titolofilm").text();
					titList.add(titolo);
			        String link = src_altri.getElementsByTag("a").attr("href"); 
			    	String app=link, delimeter ="/filmdetail/";
			    	String result=app.replace(delimeter, ""); 
			    	String id = result.substring(0,8);
		    		idList.add(id);
		        }
		        
		        // titList and idList are appended together, so index i pairs a title with its id.
		        for(int i=0; i<titList.size(); i++){
					Film film = new Film();
					film.setId(idList.elementAt(i));
					film.setTitle(titList.elementAt(i));
					filmList.add(film);
		        }
		        
		        // Sent before the province fetch, so the header text changes even if that fetch
		        // then fails.
		        notifyMessage("citta", "Film disponibili a "+citta);
	        	/*
	        	 * Creo la lista consultando ogni cinema della provincia selezionata ed esaminando i film disponibili per ciascuno
	        	 */
				String s = "http://www.grandecinema3.it/cinemalistresult.aspx?provincia="+value;
		    	
	        	try{
	        		doc = Jsoup.connect(s).get();
	    		}
				catch(IOException e) { 
				    	e.printStackTrace();
				    	// Rethrown so the outer catch turns the failure into the "error" message
				    	// instead of carrying on with the first page's document.
				    	throw new RuntimeException("Linea non disponibile ",e);
	        	}

	        	Elements scProvincia = doc.getElementsByClass("cinemalist-scheda-cinema");
	        	if(!scProvincia.isEmpty()){
					int controllo = 0;
		        		for(Element scp : scProvincia){
			    			// jsoup's getElementsByClass also matches the element itself, so each
			    			// scp is processed at least once here.
			    			Elements bdc = scp.getElementsByClass("cinemalist-scheda-cinema");
			    			for(Element bd : bdc){
			        	        Elements thumb2 = bd.getElementsByClass("box-film");		        
								for(Element src : thumb2) {
								// Counts every film box over all cinemas, duplicates included;
								// zero means the province page had cinemas but no films.
								controllo++;
							        String titolo = src.getElementsByClass("titolofilm").text();
							        String link = src.getElementsByTag("a").attr("href"); 
							    	String d="/filmdetail/";
							    	String r=link.replace(d, ""); 
							    	String id = r.substring(0,8);
							    	  
									String cinema = "<br>"+bd.getElementsByClass("descrizione").text();
									// Se il film non è presente lo metto nella lista
									// Altrimenti aggiungo il cinema a quelli già esistenti
									if(ListaTitoli.contains(titolo)){
										int position = ListaTitoli.indexOf(titolo);
										String app = elenco3.elementAt(position);
										app += cinema;
										elenco3.set(position,app);
										app = elenco_adapter.elementAt(position).getCinema();
										app += cinema;
										elenco_adapter.elementAt(position).setCinema(app);
									}
									if(!ListaTitoli.contains(titolo)){
										FilmCinema film = new FilmCinema();
										ListaID.add(id);
										ListaTitoli.add(titolo);
							         	String Locandina = src.getElementsByAttribute("src").attr("src"); 
							         	String delimeter="/thumbnailer.aspx?width=60&height=89&image=";
							         	// Removing the thumbnailer prefix leaves only the image
							         	// parameter, which is what the adapter receives as the
							         	// poster.
							         	String result=Locandina.replace(delimeter, ""); 
							         	Locandine.add(result);
										elenco3.add(titolo+"<br><br>Disponibile a:"+cinema);
										film.setTitle(titolo);
										film.setCinema(cinema);
										elenco_adapter.add(film);
									}
								}
			    			}
						}
						if(controllo==0)
							notifyMessage("null", "null");
					}
					else{
						notifyMessage("null", "null");
					}

						// The adapter is built and sent even after a "null" message, so an empty
						// province still gets an empty list.
						adapter=new LazyAdapter(act, Locandine, elenco_adapter);
						notifyMessage("adapter", "adapter");
				}	

			catch (Exception e) {
				notifyMessage("error", "Errore di connessione, rete non disponibile, riprovare."); 
			}
			myProgressDialog.dismiss();
		}

		
	}
}
