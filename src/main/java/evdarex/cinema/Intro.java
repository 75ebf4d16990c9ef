/*
 * Start screen that lists provinces and opens FilmList for the one tapped. When a network is
 * connected, the createList thread reads the home page's option elements through
 * Connessioni.GetHtml. It keeps names and values, in step, for options whose value is neither
 * empty nor an integer. It then posts "createList" to MyHandler, which binds the names to a list
 * filtered by the text typed in the city field. Failures reach the user as an alert through the
 * "error" message.
 */
package evdarex.cinema;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.htmlcleaner.TagNode;

public class Intro extends ListActivity{
	 MyHandler handler;
	 createList thr;
	 EditText city;
	 TextView testo;
	 /**
	  * ListaProvince and Values are appended together, so index i pairs a province name with its
	  * option value.
	  */
	 Vector<String> ListaProvince = new Vector<String>();
	 Vector<String> Values= new Vector<String>();
     private ListView lv1;
     Connessioni connection = new Connessioni(); 
     ArrayAdapter<String> adapter = null;  
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_lista_province);
		city = (EditText) findViewById(R.id.city);
		testo = (TextView) findViewById(R.id.testo);

		// The worker starts only if a network is connected at launch; otherwise only the alert
		// shows and the list stays empty.
		if(isNetworkAvailable()){
			testo.setText("Grande Cinema 3");
			handler = new MyHandler(); 
			thr = new createList();
			thr.start();
		}
		else{
			AlertDialog.Builder adb=new AlertDialog.Builder(Intro.this);
			adb.setTitle("Rete non disponibile, riprovare");
			adb.setPositiveButton("Ok", null);
			adb.show();
		}
	
	}

	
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
	 * Joining the tokens split on spaces drops every space, so "Reggio Emilia" becomes
	 * "ReggioEmilia".
	 */
	public String removeSpaces(String s){
		StringTokenizer st = new StringTokenizer(s, " ", false);
	    String t = "";
	    while (st.hasMoreElements()) {
	        t += st.nextElement();
	    }
    	String t2 = "";
    	StringTokenizer st2 = new StringTokenizer(t, "", false);
	    while (st2.hasMoreElements()) {
	        t2 += st2.nextElement();
	    }
	    return t2;
	}
	 
	/**
	 * Returns true as soon as any network reports CONNECTED; a missing service or info array gives
	 * false.
	 */
	public boolean isNetworkAvailable() {
	    ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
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
		
	 private TextWatcher filterTextWatcher = new TextWatcher() {
		    public void afterTextChanged(Editable s) {}
		    public void beforeTextChanged(CharSequence s, int start,
		            int count, int after) {}
		    public void onTextChanged(CharSequence s, int start,
		            int before, int count) {
		    	// Filtering the adapter changes which rows show, so list positions then refer to
		    	// the filtered rows and not to ListaProvince.
		    	adapter.getFilter().filter(s);
		    }
		};

	
	private void notifyMessage(String extra, String message) { 
	    Message m = handler.obtainMessage(); 
	    Bundle b = new Bundle(); 
	    b.putString(extra, message); 
	    m.setData(b); 
	    handler.sendMessage(m); 
	} 
	   
	private class MyHandler extends Handler { 
	
		public void handleMessage(Message m) {
			
	        Bundle b = m.getData(); 
	        if(b.containsKey("error")){ 
				AlertDialog.Builder adb=new AlertDialog.Builder(Intro.this);
				adb.setTitle(b.getString("error"));
				adb.setPositiveButton("Ok", null);
				adb.show();
	        }  

	        if(b.containsKey("toast")){ 
	        } 
	        
	        if(b.containsKey("createList")){
	            // The views are set up only here, after the worker has filled both vectors.
	            lv1 = (ListView)findViewById(R.id.ListView01);
	        	city.addTextChangedListener(filterTextWatcher);
	            lv1.setTextFilterEnabled(true);

	            adapter = new ArrayAdapter<String> (Intro.this,R.layout.item,R.id.text,ListaProvince);
	            lv1.setAdapter(adapter);
	            
	            lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
            		    	String valore ="";
            		    	// The name is read from the shown row and then looked up in
            		    	// ListaProvince, since filtered positions need not match the original
            		    	// indexes; valore stays "" when nothing matches.
            		    	String citta = lv1.getItemAtPosition(position).toString();
            		    	for(int i=0; i<ListaProvince.size();i++){
            		    		String app = ListaProvince.get(i);
            		    		if(app == citta){
            		    			valore = Values.get(i);
            		    		}
            		    	}
            		    	// Spaces are removed only from the name sent as "citta"; the lookup
            		    	// above has already used the full name.
            		    	citta = removeSpaces(citta);
            		        Intent scheda = new Intent(getBaseContext(), FilmList.class);
            		        scheda.putExtra("citta", citta);
            		        scheda.putExtra("valore", valore);
            		        startActivityForResult(scheda, 0);
            		     }
        		});	        
	
	            
	        }
		}	
	}

	class createList extends Thread{
		Connessioni connection = new Connessioni();	
		public void run(){	
			List<Object> elementi = null;
			try {
				elementi = connection.GetHtml("http://www.grandecinema3.it/default.aspx", "option", "value");
			} catch (Exception e1) {
				// If the fetch fails, elementi stays null and the loop below throws, so the second
				// catch still sends the error message.
				try {
					e1.printStackTrace();
				} catch (Exception e) {
					notifyMessage("error", "Si è verficato un errore, riprovare.");
					return;
				}
			}                              	 
			try {
				for (Iterator<Object> iterator = elementi.iterator(); iterator.hasNext();){
					TagNode option = (TagNode) iterator.next();
					// Options whose value is an integer or empty are skipped; every other option
					// adds a name and a value together.
					if( !isParsableToInt(option.getAttributeByName("value")) && !option.getAttributeByName("value").equals("")){
						String tit= option.getText().toString();
						String replace = "\r\n                                                    ";
						// Removes that exact line break and indentation from the option text; any
						// other whitespace stays.
						String provincia= tit.replace(replace, "");
						ListaProvince.add(provincia);
						Values.add(option.getAttributeByName("value"));
		            }
		    	}		    	
            	// Sent only after the loop finishes, so the handler sees both vectors fully
            	// filled.
            	notifyMessage("createList",""); 
		    } catch (Exception e) {	
				notifyMessage("error", "Si è verficato un errore, riprovare.");
		    }		
		}

	}
}
