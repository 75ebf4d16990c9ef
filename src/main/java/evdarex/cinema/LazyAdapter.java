/*
 * Lists FilmCinema rows, each with a title, the cinemas string and a poster. The cinemas string
 * goes through Html.fromHtml, so its "<br>" joins show as line breaks. The row count comes from
 * films alone, so locandine must hold at least as many entries, or elementAt throws.
 */
package evdarex.cinema;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Vector;

/**
 * One row per film: its poster (the entry at the same index of locandine), its title and the
 * "<br>"-joined cinemas that show it.
 */
public class LazyAdapter extends BaseAdapter {

	private Activity activity;
	private Vector<String> locandine;
	private Vector<FilmCinema> films;

	public LazyAdapter(Activity activity, Vector<String> locandine, Vector<FilmCinema> films) {
		this.activity = activity;
		this.locandine = locandine;
		this.films = films;
	}

	@Override
	public int getCount() {
		return films.size();
	}

	@Override
	public Object getItem(int position) {
		return films.elementAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = activity.getLayoutInflater().inflate(R.layout.film_row, parent, false);
		FilmCinema film = films.elementAt(position);
		((TextView) row.findViewById(R.id.title)).setText(film.getTitle());
		((TextView) row.findViewById(R.id.cinemas)).setText(Html.fromHtml(film.getCinema()));
		// The poster URL is found by position in locandine, not in the film itself. The two
		// vectors must therefore stay in the same order.
		ImageLoader.getInstance().displayImage(locandine.elementAt(position), (ImageView) row.findViewById(R.id.image));
		return row;
	}
}
