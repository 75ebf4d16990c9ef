/*
 * Binds a list of Film objects to a grid, one cell per film with its title and its poster. The
 * poster is the getImg() URL handed to the shared ImageLoader, which puts the image into the cell.
 * Cells are reused through convertView, and the position is also the item id.
 */
package evdarex.cinema;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The cells of the film grid: each film's poster and title.
 */
public class ImageAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<Film> films;

	public ImageAdapter(Activity activity, ArrayList<Film> films) {
		this.activity = activity;
		this.films = films;
	}

	@Override
	public int getCount() {
		return films.size();
	}

	@Override
	public Object getItem(int position) {
		return films.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		// Only a new cell is inflated, because a recycled one already has its views. The title and
		// poster are set again in both cases, so no earlier film's data is left in the cell.
		if (cell == null)
			cell = activity.getLayoutInflater().inflate(R.layout.grid_item, parent, false);
		Film film = films.get(position);
		((TextView) cell.findViewById(R.id.title)).setText(film.getTitle());
		ImageLoader.getInstance().displayImage(film.getImg(), (ImageView) cell.findViewById(R.id.image));
		return cell;
	}
}
