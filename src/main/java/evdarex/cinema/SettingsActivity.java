package evdarex.cinema;

import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import java.util.List;
import java.util.Vector;

import org.htmlcleaner.TagNode;

/**
 * The home screen ("1" film grid, "2" Preferiti, "3" HomePager) and up to three favourite
 * provinces, chosen from the site's province list. A favourite's value is kept as provinciaN in
 * the default preferences and its name as prefN in the private file "settings".
 */
public class SettingsActivity extends PreferenceActivity {

	Handler handler;
	createList thr;
	Vector<String> ListaProvince = new Vector<String>();
	Vector<String> Values = new Vector<String>();

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		handler = new Handler();
		thr = new createList();
		thr.start();
	}

	/**
	 * Offers the downloaded provinces in the three favourite choices.
	 */
	@SuppressWarnings("deprecation")
	private void showProvinces() {
		final String[] names = ListaProvince.toArray(new String[0]);
		String[] values = Values.toArray(new String[0]);
		for (int i = 1; i < 4; i++) {
			final String key = "pref" + i;
			ListPreference provincia = (ListPreference) findPreference("provincia" + i);
			provincia.setEntries(names);
			provincia.setEntryValues(values);
			provincia.setEnabled(true);
			provincia.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					int index = ((ListPreference) preference).findIndexOfValue(newValue.toString());
					getSharedPreferences("settings", MODE_PRIVATE).edit().putString(key, names[index]).commit();
					return true;
				}
			});
		}
	}

	/**
	 * Reads the provinces from the site's option list, as the province list does.
	 */
	class createList extends Thread {
		Connessioni connection = new Connessioni();

		public void run() {
			try {
				List<Object> elementi = connection.GetHtml("http://www.grandecinema3.it/default.aspx", "option", "value");
				for (Object o : elementi) {
					TagNode option = (TagNode) o;
					String value = option.getAttributeByName("value");
					boolean numero = true;
					try {
						Integer.parseInt(value);
					} catch (NumberFormatException e) {
						numero = false;
					}
					if (!numero && !value.isEmpty()) {
						ListaProvince.add(option.getText().toString().replace("\r\n                                                    ", ""));
						Values.add(value);
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						showProvinces();
					}
				});
			} catch (Exception e) {
				// Without the list the favourite choices stay disabled.
			}
		}
	}
}
