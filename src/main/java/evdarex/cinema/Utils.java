package evdarex.cinema;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Helpers shared by the screens: the loading bar's animations, the network check, the poster
 * loader and the pro-version alert.
 */
public class Utils {

	/**
	 * Sets up the poster loader once, with posters kept in memory and in the disc cache, and noimg
	 * for a poster that can't be had.
	 */
	public void initImageLoader(Context context) {
		if (ImageLoader.getInstance().isInited())
			return;
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnFail(R.drawable.noimg).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.defaultDisplayImageOptions(options).build());
	}

	/**
	 * Slides the bar up into view from below its place; the bar is visible from the start.
	 */
	public TranslateAnimation showLoadingBarAnimation(final RelativeLayout loadingBar) {
		return loadingBarAnimation(loadingBar, 1, 0, View.VISIBLE);
	}

	/**
	 * Slides the bar down out of view; the bar is gone once it has run.
	 */
	public TranslateAnimation hideLoadingBarAnimation(final RelativeLayout loadingBar) {
		return loadingBarAnimation(loadingBar, 0, 1, View.GONE);
	}

	private TranslateAnimation loadingBarAnimation(final RelativeLayout loadingBar, float fromY, float toY, final int visibility) {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY) {
			@Override
			public void start() {
				// A bar that is gone is not drawn, so it must show for its animation to run.
				super.start();
				loadingBar.setVisibility(View.VISIBLE);
			}
		};
		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation a) {
			}

			@Override
			public void onAnimationRepeat(Animation a) {
			}

			@Override
			public void onAnimationEnd(Animation a) {
				loadingBar.setVisibility(visibility);
			}
		});
		return animation;
	}

	/**
	 * True as soon as any network reports CONNECTED.
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
						return true;
		}
		return false;
	}

	/**
	 * Offers the pro version for a feature that this version keeps locked: "Sì" opens its store
	 * page, "No" closes the alert.
	 */
	public void createAlert(final Activity activity, String message) {
		AlertDialog.Builder adb = new AlertDialog.Builder(activity);
		adb.setMessage(message);
		adb.setPositiveButton("Sì", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evdarex.cinemaTre")));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(activity, "Non riesco ad avviare il Play Store", Toast.LENGTH_LONG).show();
				}
			}
		});
		adb.setNegativeButton("No", null);
		adb.show();
	}
}
