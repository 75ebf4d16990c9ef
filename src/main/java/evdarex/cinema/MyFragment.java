/*
 * Shows a grid of films read from a cinema web page. onActivityCreated calls start, which, with a
 * connected network, clears the lists and launches myThread; without one it shows a message and
 * the retry button. myThread downloads the page with Jsoup, turns each film box into a Film and
 * builds the ImageAdapter. It reports progress through notifyMessage, one keyed Bundle per
 * message. MyHandler, bound to the thread that called start, applies each key to the views.
 * Tapping a cell opens SchedaFilm for that film.
 */
package evdarex.cinema;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Grid of films scraped from the cinema page. myThread does the download, and every view change
 * is sent to MyHandler as a message.
 */
public class MyFragment extends MyFrag {

    static final String EXTRA_MESSAGE ="EXTRA_MESSAGE";
    private ImageAdapter grid_adapter;
    private GridView grid;
    private TextView osd;
    private Button button;
    private TranslateAnimation hide_loadingBar;
    private TranslateAnimation show_loadingBar;
    private RelativeLayout loadingBar;
    private Activity act;
    private String title ;
    private RelativeLayout main;
    private ArrayList<Film> film_list;
    private Vector<String> titList;
    HorizontalScrollView s;
	LinearLayout l;
	int wid;
	int hei;
	LinearLayout.LayoutParams layoutParams;
	myThread thr;
	int mCurrentPage;
	Activity activity;
	final String noImg="http://www.grandecinema3.it/images/no-locandina-3.jpg";
	Handler handler;
	com.nostra13.universalimageloader.core.ImageLoader image;
	private Utils utils;
  
    /**
     * Lists start empty so start can clear them on the first run; the loading bar animations are
     * built later in onCreateView.
     */
    public MyFragment() {
    	utils=new Utils();
    	show_loadingBar=null;
    	hide_loadingBar=null;
    	film_list = new ArrayList<Film>();
        titList = new Vector<String>();

    }


	public void start(){
		  if(isNetworkAvailable())
		  {
			  button.setVisibility(View.GONE);
			  // A Handler created here binds to the calling thread's looper, the main thread when
			  // start runs from onActivityCreated or the retry button. It must exist before the
			  // worker thread sends its first message.
			  handler=new MyHandler();
			 // The worker thread assigns a new adapter before it sends the "GridView" message.
			 grid_adapter = null;
			 titList.clear();
			 film_list.clear();
			 thr = new myThread();
			 thr.start();   
		  }
		  else
		   	 { 
		   		 osd.setText("Rete non disponibile, riprovare.");
		   		 	activateRetryButton();
		   	}
	   }
	
    /* Factory method per istanziare il fragment (usato dal viewpager) */
    public static final MyFragment newInstance(String message)
    {
      // The title stored here is read back in onCreateView and returned by getTitle.
      MyFragment f = new MyFragment();
      Bundle bdl = new Bundle(1);
      bdl.putString(EXTRA_MESSAGE, message);
      f.setArguments(bdl);
      return f;
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	activity=getActivity();
      // start needs activity set first, because isNetworkAvailable reads the system service
      // through it.
      start();
	}
	
	 @Override
	    public View onCreateView(
	            LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	      // Arguments come from newInstance. A fragment created without them has no arguments to
	      // read here.
	      title = getArguments().getString(EXTRA_MESSAGE);
	      
	      View v = inflater.inflate(
	              R.layout.intro, container, false);
		    	 
		    	grid =(GridView)v.findViewById(R.id.gridView1);
		    	osd=(TextView)v.findViewById(R.id.loadMsg);
		    	main=(RelativeLayout)v.findViewById(R.id.main);
		        button= (Button)v.findViewById(R.id.retry);
		    	loadingBar=(RelativeLayout)v.findViewById(R.id.loadingBar);
	   	      show_loadingBar = utils.showLoadingBarAnimation(loadingBar);
	  		  hide_loadingBar = utils.hideLoadingBarAnimation(loadingBar);

	      return v;
	 }


	
	@Override
	public String getTitle() {
		return title;
	}

	 /**
	  * Returns true for a string such as "42" and false for "12a" or null, both of which make
	  * parseInt throw NumberFormatException.
	  */
	 public boolean isParsableToInt(String i)
	 {
	  try
	  {
		 Integer.parseInt(i);
		 return true;
	  }
	  catch(NumberFormatException nfe)
	  {

	    return false;
	  }
	 }
	 
	  public boolean isNetworkAvailable() {
	    ConnectivityManager connectivity = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (connectivity != null) 
	    {
	        NetworkInfo[] info = connectivity.getAllNetworkInfo();
	        if (info != null) 
	            for (int i = 0; i < info.length; i++) 
	                if (info[i].getState() == NetworkInfo.State.CONNECTED)
	                {
	                    return true;
	                }

	    }
	    return false;
	}
	  
	  private void makeToast(String text)
		 {  
		 	int duration = Toast.LENGTH_SHORT;
		 	Toast toast = Toast.makeText(getActivity(), text, duration);
		 	toast.show();
		 }
	  
	 
	/**
	 * Each message from notifyMessage carries a single key; the checks below run independently, so
	 * a bundle holding several keys would trigger each matching action.
	 */
	private class MyHandler extends Handler {
		
		@Override
		  public void handleMessage(Message msg) {

			 Bundle bundle= msg.getData();
			 // A fragment already taken off its screen has no activity left to show anything in.
			 if (getActivity() == null)
				 return;
		   	 
		  
			 if(bundle.containsKey("toast"))
			 {
				 makeToast(bundle.getString("toast"));
			 }
		   	 if(bundle.containsKey("retry"))
		   	 {
		   		 activateRetryButton();
		   	 }

			 
			
			 if(bundle.containsKey("spinner"))
			 {
				 // The value "on" slides the loading bar in; any other value slides it out and
				 // makes the main layout visible.
				 if (bundle.get("spinner")=="on")
				 {
					 loadingBar.setAnimation(show_loadingBar);
					 show_loadingBar.start();
				 }
				 else
				 {
					 loadingBar.setAnimation(hide_loadingBar);
					 main.setVisibility(View.VISIBLE);
					 hide_loadingBar.start();

				 }
			 }
			  if (bundle.containsKey("osd"))
		   	 {
		    		osd.setText(bundle.getString("osd"));
		   	 }
		      if (bundle.containsKey("GridView"))
		      {	  	     grid.setAdapter(grid_adapter);
				     
		    			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							
		    			                                @Override
		    			                                public void onItemClick(AdapterView<?> parent, View v,
		    			                                                                int position, long id) {
			    		String link= film_list.get(position).getLink();
			    		String img= film_list.get(position).getImg();
			    		String title= film_list.get(position).getTitle();
			    		Intent intent = new Intent(getActivity().getBaseContext(), SchedaFilm.class);
			    		// The "id" extra carries the film's title, and "film" is set to the fixed
			    		// value "nofilm".
			    		intent.putExtra("film", "nofilm");
			    		intent.putExtra("link", link);
			    		intent.putExtra("locandina", img);
			    		intent.putExtra("id", title);
			    		startActivityForResult(intent, 0);
		    			                                     
		    			                                }
		    			                                    });

		      }
		      

			      
		      if (bundle.containsKey("error"))
		  	    {
		    		 AlertDialog.Builder adb=new AlertDialog.Builder(getActivity());
			 			adb.setTitle(bundle.getString("error"));
			 		 	adb.setPositiveButton("Ok", null);
			 		 	adb.show();
		   	 }
		  
		     
		      	if (bundle.containsKey("bitmap"))
			 	{
	    				ImageView i = new ImageView(getActivity().getBaseContext());
	    				i.setScaleType(ImageView.ScaleType.FIT_XY);
	    				i.setImageBitmap((Bitmap) bundle.getParcelable("bitmap"));
	    				i.setLayoutParams(layoutParams);
	    				
	    				
	    				l.addView(i);
	    				s.fullScroll(View.FOCUS_RIGHT);
	
			 	}		       	 

		   	  
		  }
	}
	
	  /**
	   * Requires handler to have been created by start. Messages are queued in call order, so the
	   * main thread applies the views' updates in the sequence the worker sent them.
	   */
	  private void notifyMessage(String str, String str2)
		 {	 			

		 	Message msg = handler.obtainMessage();
		 	Bundle b = new Bundle();
		 	b.putString(str, str2);
		 	msg.setData(b);
		 	handler.sendMessage(msg);
		 }
	  

	  
	  /**
	   * Clicking reruns start, which hides the button again once a network is found.
	   */
	  private void activateRetryButton()
	   	 {
	   		 button.setVisibility(View.VISIBLE);
	   		 button.setOnClickListener(new Button.OnClickListener() {
	   			    @Override
	   			    public void onClick(View v) {
	   			       start();
	   			    }
	   			});
	   	 }
	  

	
	 /**
	  * Runs off the main thread and touches views only through notifyMessage; any exception not
	  * caught inside ends in the generic error, retry button and hidden spinner.
	  */
	 class myThread extends Thread{

 		Document doc;
		Elements thumb;
		int counter;
		int num;
		Connessioni connection= new Connessioni();
		


		@Override
		public void run() {
			

		  try {

			  
	    	  
			  // New lists replace the old ones, and the adapter built at the end of this run wraps
			  // this new film_list.
			  film_list=new ArrayList<Film>();
			  titList=new Vector<String>();
			  notifyMessage("osd", "Aggiornamento lista film...");
			  notifyMessage("spinner", "on");
			  String Url= "http://www.grandecinema3.it/listfilm";
			  doc = null;
			  // On IOException the run ends here, with the connection error and the retry button.
			  try {
			   	// The request times out after 8000 milliseconds.
			   	doc = Jsoup.connect(Url).timeout(8000).get();
			  } catch (IOException e) {
				  notifyMessage("osd", "Errore di connessione");
				  notifyMessage("retry", "");
				  notifyMessage("spinner", "off");
				  return;
			   } 

			  Elements altri_film=null;
			  Element elenco_altri;

			      // If this block is missing, elenco_novita is null and the call below throws,
			      // which the outer catch turns into the generic error.
			      Element elenco_novita=doc.getElementById("ctl00_ContentPlaceHolderCorpo_dlNovita");
			      try
			      {
			       // The second block is optional; when it is absent altri_film stays null and its
			       // loop is skipped.
			       elenco_altri=doc.getElementById("ctl00_ContentPlaceHolderCorpo_dlFilms");
			      if(elenco_altri!=null)
			      		 altri_film=elenco_altri.getElementsByClass("box-film");
			      }

			      catch (Exception e2)
			      {
			    	  notifyMessage("osd", "Errore download film");
			      }

			     thumb=elenco_novita.getElementsByClass("box-film"); 
				 counter=0;
				 num=thumb.size();
				 
				 
				    for (Element src2 : thumb)
				    {
					    Film film= new Film();
					
						// Progress reads as the one-based index over the total, e.g. 1 of 12 for
						// the first of twelve boxes.
						notifyMessage("osd", "Download locandina "+(counter+1)+" di "+num);
						String delimeter="/thumbnailer.aspx?width=115&height=162&image=";
						String Locandina = src2.getElementsByTag("img").attr("src");
						// Strips the thumbnailer prefix, so
						// "/thumbnailer.aspx?width=115&height=162&image=abc.jpg" is stored as
						// "abc.jpg".
						Locandina=Locandina.replace(delimeter, "");
						String link = src2.getElementsByTag("a").attr("href");
						film.setLink(link);
						film.setImg(Locandina);
						String id=link;
						delimeter="/filmdetail/";
						id=id.replace(delimeter, "");
						// Keeps the first eight characters after "/filmdetail/", e.g.
						// "/filmdetail/12345678-x" gives "12345678". A shorter remainder throws
						// StringIndexOutOfBoundsException, caught by the outer catch.
						id=id.substring(0,8);	
						film.setId(id);
						String titolo=src2.getElementsByAttributeValue("class", "titolofilm").text();
						film.setTitle(titolo);
						film_list.add(film);
						counter++;
				    }
				    
				    	if (altri_film!=null)
				    	{
				    		counter=0;
				    		// This local num shadows the field for the second loop. Here the
				    		// poster src is stored unchanged, and titles also go into titList.
				    		int num=altri_film.size();
						    for (Element src_altri : altri_film)
						    {
						    	Film film= new Film();
							notifyMessage("osd", "Download altri film "+(counter+1)+" di "+num);
							String link = src_altri.getElementsByTag("a").attr("href");
							film.setLink(link);
							String Locandina = src_altri.getElementsByTag("img").attr("src");
							film.setImg(Locandina);
							String id=link;
							String delimeter="/filmdetail/";
							id=id.replace(delimeter, "");
							id=id.substring(0,8);	
							film.setId(id);
							String titolo=src_altri.getElementsByAttributeValue("class", "titolofilm").text();
							titList.add(titolo);
							film.setTitle(titolo);
							film_list.add(film);
							counter++;
							}
				    	}

			 // Built on the worker thread but attached to the grid only when MyHandler handles the
			 // "GridView" message sent next.
			 grid_adapter = new ImageAdapter(activity, film_list);
	     
			 notifyMessage("GridView", "");
			 notifyMessage("toast", "Download film terminato");
		     notifyMessage("osd", "");
		     notifyMessage("spinner", "off");
		     notifyMessage("adView", "");
		     
		 		} catch (Exception e) {
				   	 notifyMessage("retry", "");
					 notifyMessage("osd", "Si è verificato un errore");	
					 notifyMessage("spinner", "off");
			    }		 
		}

		
	}
	  
	  
	 

	
}
