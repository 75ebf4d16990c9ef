/*
 * Hosts a sliding side menu next to a main content area. onCreate picks the starting content
 * fragment from the default shared preference "home_screen_settings" and places it in root_frame.
 * On first creation it puts FragPagerMenuFragment in the behind menu_frame; after recreation it
 * looks that fragment up instead. It then configures the sliding menu and loads a banner ad. The
 * options menu toggles the side menu, restarts the activity through its own intent when a network
 * is connected, or clears the image loader's disc cache, while switchContent(Fragment) swaps the
 * content and closes the menu.
 */
package evdarex.cinema;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.List;

import evdarex.cinema.fragment.FragPagerMenuFragment;

@SuppressLint("NewApi")
public class MainActivity extends SlidingFragmentActivity{

	 private MyFragPagerAdapter pagerAdapter;
	 TitlePageIndicator titleIndicator;
	 protected ListFragment mFrag;
	 private Fragment mContent;
	 private AdView adView;
	 int frag_number = 0;
	 
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    new Utils().initImageLoader(this);
	setContentView(R.layout.root_fragment);
    // getActionBar exists only from Honeycomb on; the up arrow it enables arrives as
    // android.R.id.home and toggles the side menu.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) getActionBar().setDisplayHomeAsUpEnabled(true);
  

 // This runs on every creation, so after recreation a freshly built fragment replaces whatever the
 // FragmentManager restored in root_frame.
 mContent = getFragments();

  getSupportFragmentManager()
          .beginTransaction()
          .replace(R.id.root_frame, mContent, "main")
          .commit();
  
    // set the Behind View
    setBehindContentView(R.layout.menu_frame);
    
    // The FragmentManager restores the menu fragment after recreation, so a new one is added only
    // on first start.
    if (savedInstanceState == null) {
      FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
      mFrag = FragPagerMenuFragment.newInstance(); 
      t.replace(R.id.menu_frame, mFrag);
      t.commit();
    } else {
      mFrag = (ListFragment)this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
    }

    // customize the SlidingMenu
    SlidingMenu sm = getSlidingMenu();
    sm.setShadowWidthRes(R.dimen.shadow_width);
    sm.setShadowDrawable(R.drawable.shadow);
    sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
    sm.setFadeDegree(0.35f);
    sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
    // This fullscreen mode overrides the margin mode set just above; setSlideMenu switches between
    // the two afterwards.
    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	// If the ad view is absent or loading throws, the error becomes a dialog instead of ending
	// onCreate with an exception.
	try{
	adView = (AdView)findViewById(R.id.adView);
		AdRequest r = new AdRequest.Builder().build();
		adView.loadAd(r);
	} catch (Exception e){
		  AlertDialog.Builder adb=new AlertDialog.Builder(this);
			adb.setTitle("Si è verificato un errore, riprovare");
			adb.setPositiveButton("Ok", null);
			adb.show();
		  }
}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	toggle();
	            break;
	        case R.id.menu_refresh:
	           	// Refresh finishes and restarts the same intent with both transitions disabled, so
	           	// onCreate runs again and rebuilds the content from scratch.
	           	if (isNetworkAvailable())
	           	{
	        		Intent i = getIntent();    
	        		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					finish();
					overridePendingTransition(0, 0);
					startActivity(i);
					overridePendingTransition(0, 0);
	        	} else {
	    			AlertDialog.Builder adb=new AlertDialog.Builder(this);
	    			adb.setTitle("Nessuna connessione attiva, riprovare.");
	    			adb.setPositiveButton("Ok", null);
	    			adb.show();

	    		}
	            break;
	        case R.id.menu_cache:
	        	ClearCache();
	            break;
	    }
		// Returns true for every item, including ids not handled above.
		return true;
	}

	   @Override
	    public void onSaveInstanceState(Bundle outState) {
	      super.onSaveInstanceState(outState);
	    }

	   /**
	    * Maps the preference string to a content fragment: "3" gives HomePager, "2" FavPager, and
	    * "1" (the default) the film grid. Any other number returns a plain empty Fragment, while a
	    * non-numeric value makes parseInt throw NumberFormatException.
	    */
	   private Fragment getFragments(){
		   Fragment frag=new Fragment();
		   
		 	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this); 
			// The result of this call is not kept; the value below comes from the default
			// preferences.
			getSharedPreferences("settings", MODE_PRIVATE);
			String home = sharedPrefs.getString("home_screen_settings", "1");
			
			switch (Integer.parseInt(home) )
			{
				case 3:
					frag=new HomePager();
					break;
				case 2:
					frag = new FavPager();
					break;
				case 1:
					frag = MyFragment.newInstance("  Film Disponibili  ");
					break;

			}
			return frag;
	   }
	   
	 
	   /**
	    * Replaces the pager's page list and notifies both the adapter and the title indicator so
	    * pages and titles redraw together, then closes the menu.
	    */
	   public void switchContent(List<MyFrag> fContent) {
		   pagerAdapter.updateList(fContent);
		   pagerAdapter.notifyDataSetChanged();
		   titleIndicator.notifyDataSetChanged();
		   getSlidingMenu().showContent();
	   }
	      
	   /**
	    * Returns true as soon as any network reports CONNECTED. It returns false when the
	    * connectivity service is missing or nothing is connected.
	    */
	   public boolean isNetworkAvailable() {
		    ConnectivityManager connectivity = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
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
	   
	   	/**
	   	 * Empties only the image loader's disc cache of posters, then confirms with a long toast.
	   	 */
	   	public void ClearCache(){
			ImageLoader imgLoader = ImageLoader.getInstance();
			imgLoader.getDiscCache().clear();
			Toast.makeText(this, "Cache locandine svuotata", Toast.LENGTH_LONG).show();

	   	}
	   	

		  public void switchContent(Fragment fragment) {
		    if (fragment != null)
		    	 getSupportFragmentManager().beginTransaction().detach(mContent);
		    // mContent must track the shown fragment because onBackPressed pops its child back
		    // stack.
		    mContent = fragment;
		    getSupportFragmentManager()
		            .beginTransaction()
		            .replace(R.id.root_frame, fragment)
		            .commit();
		    getSlidingMenu().showContent(); 
		    
		  }
		  
		  /**
		   * A province opened from the province list stands on RootFragment's own back stack,
		   * which Back reaches only through here.
		   */
		  @Override
		  public void onBackPressed() {
			  if (!mContent.getChildFragmentManager().popBackStackImmediate())
				  super.onBackPressed();
		  }

		  /**
		   * Position 0 lets a swipe anywhere open the menu; every other position limits it to the
		   * screen edge.
		   */
		  public void setSlideMenu(int position)
		  {
			  switch (position)
			  {
			  case 0:
				  getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			  break;
			  default:
				  getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
				  break;
			  }
		
		  }
}
