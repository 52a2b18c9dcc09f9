/*
 * Lets the user pick a city in one country and hands the choice back to the host activity as a
 * result. The country code and name arrive as fragment arguments. onCreateView starts CityLoader,
 * which reads the semicolon-separated asset named after the code on a background thread, builds
 * the City list and a first-letter index of LetterRange entries, and wraps both in CityAdapter.
 * onPostExecute attaches the adapter, keeps its Filter in a field, sets citiesLoaded and
 * invalidates the options menu, so the search view appears only once the filter exists. Search
 * text goes through that filter, which narrows the visible list without changing the full one.
 */
package app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;

import app.util.AppUtils;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.SettingsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class CityChooserFragment extends HostedFragment
{
	private ListView listView;
	private ProgressBar progressBar;
	private CityAdapter adapter;
	private String countryCode;
	private String countryName;
	private Filter filter;
	private boolean citiesLoaded = false;
	private SearchView searchView;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Until loading finishes no menu is inflated, so no search listener can call filter while
		// it is still null; invalidateOptionsMenu in onPostExecute runs this method again with the
		// flag set.
		if(citiesLoaded)
		{
            inflater.inflate(R.menu.options_menu, menu);

			MenuItem searchItem = menu.findItem(R.id.search_rentavia);
			searchView = (SearchView) searchItem.getActionView();
			searchView.setIconifiedByDefault(false);
			searchView.setSubmitButtonEnabled(false);
			searchView.setQueryHint(getResources().getString(R.string.search_city_hint));

			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
			{
				@Override
				public boolean onQueryTextSubmit(String query)
				{
					// Submitting filters only queries of three or more characters, while
					// onQueryTextChange filters on every edit; an empty string there restores the
					// full list.
					if(!TextUtils.isEmpty(query) && query.length() >= 3)
					{
						filter.filter(query);
					}

					return true;
				}

				@Override
				public boolean onQueryTextChange(String newText)
				{
					filter.filter(newText);
					return true;
				}
			});
		}

	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		setHasOptionsMenu(true);
		refreshHost();

		View view = inflater.inflate(R.layout.city_chooser_list_layout, container, false);
		listView = view.findViewById(android.R.id.list);
		progressBar = view.findViewById(R.id.progress_bar);

		// These are the COUNTRY_CODE and COUNTRY_NAME arguments set by CountryChooserFragment. The
		// code picks the asset, e.g. code FR reads FR.csv, and the name is kept for the title and
		// the result intent.
		Bundle bundle = getArguments();
		countryCode = bundle.getString("COUNTRY_CODE");
		countryName = bundle.getString("COUNTRY_NAME");

		// load the cities for every new view, including one recreated after a configuration change
		if(hostActivity != null)
		{
			progressBar.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);

			// A new task starts for every created view, and the adapter, filter and flag it sets
			// overwrite those of any earlier run.
			CityLoader cityLoader = new CityLoader();
			cityLoader.execute(countryCode + ".csv");
		}

		return view;
	}

	/**
	 * Holds one parsed row: the name, then latitude and longitude in the asset's column order,
	 * exposed only through getters.
	 */
	class City
	{
		private double longitude;
		private double latitude;
		private String name;

		public City(String name, double latitude, double longitude)
		{
			this.name = name;
			this.latitude = latitude;
			this.longitude = longitude;
		}

		public double getLatitude()
		{
			return latitude;
		}

		public double getLongitude()
		{
			return longitude;
		}

		public String getName()
		{
			return name;
		}
	}

	/**
	 * Parses the asset on a worker thread and returns the number of data rows; onPostExecute reads
	 * the adapter field assigned here.
	 */
	private class CityLoader extends AsyncTask<String, Long, Long>
	{
		@Override
		protected Long doInBackground(String... fileName)
		{
			long cityCount = 0;
			List<City> cities = new ArrayList<>();
			int firstIndex;
			// Maps each first letter to the index span of its cities in the list, and spans are
			// contiguous only when rows are grouped by first letter. For Aachen, Aalen, Berlin,
			// Bonn, Celle: Aachen opens A at 0; Berlin closes A at 3 - 2 = 1 and opens B at 2;
			// Celle closes B at 3 and opens C at 4, which keeps lastIndex -1 because no later
			// letter closes it.
			Map<String, LetterRange> letterIndex = new HashMap<>();
			String previousLetter = null;

			if(hostActivity != null)
			{
				try
				{
					InputStream inputStream = hostActivity.getAssets().open(fileName[0]);
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					Scanner scanner = new Scanner(inputStreamReader);

					while(scanner.hasNext())
					{
						String line = scanner.nextLine();
						// Each data row is name;latitude;longitude, and any line that splits into
						// fewer than three fields is skipped.
						String tokens[] = line.split(";");

						// is not header
						if(tokens.length >= 3)
						{
							cityCount += 1;
							String cityName =tokens[0];
							cities.add(new City(cityName, Double.parseDouble(tokens[1]), Double.parseDouble(tokens[2])));

							// get the first letter of the city
							String firstLetter = AppUtils.normalizeDashesToSpaces(cityName.substring(0, 1));

							// if we've changed letters then set the end of the previous
							// letter group to the previous city
							if(previousLetter != null && !previousLetter.equals(firstLetter))
							{
								// the city just added belongs to the new group, so end before it
								firstIndex = letterIndex.get(previousLetter).firstIndex;
								letterIndex.put(previousLetter, new LetterRange(firstIndex, cities.size() - 2));
							}

							// add it in a new entry if we don't already have it
							if(!letterIndex.containsKey(firstLetter))
							{
								// containsKey keeps a letter seen again later from moving its
								// start; a new span starts at the index of the city just added.
								letterIndex.put(firstLetter, new LetterRange(cities.size() - 1));
							}

							previousLetter = firstLetter;
						}
					}

					// The adapter is built here on the worker thread and attached to the list only
					// in onPostExecute on the main thread.
					adapter = new CityAdapter(hostActivity, android.R.layout.simple_list_item_1, cities, letterIndex);
					scanner.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}

			return cityCount;
		}

		@Override
		protected void onProgressUpdate(Long... progress)
		{
		}

		@Override
		protected void onPostExecute(Long result)
		{
			// If the host is gone by the time loading ends, nothing is attached.
			if(hostActivity != null)
			{
				listView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				listView.setAdapter(adapter);
				filter = adapter.getFilter();

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						// going back to settings activity with the selected values
						City responseCity = adapter.getItem(position);
						// The intent carries the chosen city and its country as the activity
						// result; setResult then finish returns it to the activity that started
						// the host.
						Intent intent = new Intent(hostActivity, SettingsActivity.class);
						intent.putExtra("NAME_SELECTED_CITY_NAME", responseCity.getName());
						intent.putExtra("NAME_SELECTED_CITY_LAT", responseCity.getLatitude());
						intent.putExtra("NAME_SELECTED_CITY_LONG", responseCity.getLongitude());
						intent.putExtra("NAME_SELECTED_COUNTRY_NAME", countryName);
						intent.putExtra("NAME_SELECTED_COUNTRY_CODE", countryCode);
						hostActivity.setResult(Activity.RESULT_OK, intent);
						hostActivity.finish();
					}
				});
				listView.setFastScrollEnabled(true);
				listView.setFastScrollAlwaysVisible(true);
				citiesLoaded = true;

				// reload the options menu as we need to reload the search view that
				// was hidden as it wasn't ready
				hostActivity.invalidateOptionsMenu();
			}
		}
	}

	/**
	 * Keeps every city in cities and the shown subset in visibleCities. getCount, getItem and
	 * getView all read the subset, so a clicked position indexes the filtered list.
	 */
	class CityAdapter extends ArrayAdapter<City>
	{
		private List<City> cities;
		private List<City> visibleCities;
		private Context context;
		private Map<String, LetterRange> letterIndex;

		CityAdapter(Context context, int resource, List<City> cities, Map<String, LetterRange> letterIndex)
		{
			super(context, resource, cities);
			this.context = context;
			this.cities = cities;
			this.visibleCities = cities;
			this.letterIndex = letterIndex;
		}

		@Override
		public int getCount()
		{
			return visibleCities.size();
		}

		@Override
		public City getItem(int position)
		{
			return visibleCities.get(position);
		}

		@NonNull
		@Override
		public View getView(int position, View convertView, @NonNull ViewGroup parent)
		{
			if(convertView == null)
			{
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
			}

			TextView txtTitle = convertView.findViewById(android.R.id.text1);
			txtTitle.setText(visibleCities.get(position).getName());

			return convertView;
		}

		@NonNull
		@Override
		public Filter getFilter()
		{
			// Each call builds a new Filter over the same lists; the fragment keeps the one taken
			// in onPostExecute.
			return new Filter()
			{
				@Override
				protected FilterResults performFiltering(CharSequence s)
				{
					FilterResults filterResults = new FilterResults();

					if(TextUtils.isEmpty(s))
					{
						filterResults.values = cities;
						filterResults.count = cities.size();
					}
					else
					{
						// Only the first character picks the span to scan. With the sample above,
						// query Bo looks up B, scans indices 2 to 3 and keeps Bonn by startsWith.
						String query = AppUtils.normalizeDashesToSpaces(s);
						String firstLetter = query.substring(0, 1);
						LetterRange letterRange = letterIndex.get(firstLetter);
						List<City> filteredCities = new ArrayList<>();

						// the last letter group has no end yet, so it runs to the last city
						if(letterRange.lastIndex == -1)
						{
							// The open end is written into the shared LetterRange, so later
							// queries for that letter reuse the closed span.
							letterRange.lastIndex = cities.size() - 1;
						}

						// only check in the names that begin with this letter
						for(int i = letterRange.firstIndex; i <= letterRange.lastIndex; i++)
						{
							// if city name starts with query, keep it
							if(AppUtils.normalizeDashesToSpaces(cities.get(i).getName()).startsWith(query))
							{
								filteredCities.add(cities.get(i));
							}
						}
						filterResults.values = filteredCities;
						filterResults.count = filteredCities.size();
					}

					return filterResults;
				}

				@Override
				protected void publishResults(CharSequence charSequence, FilterResults filterResults)
				{
					// A query with no match shows an empty list, while an empty query shows every
					// city again.
					if(filterResults.count == 0)
					{
						visibleCities = new ArrayList<>();
					}
					else
					{
						visibleCities = (List<City>) filterResults.values;
					}

					notifyDataSetChanged();
				}
			};
		}
	}

	public CityChooserFragment()
	{
		new Comparator<String>()
		{
			@Override
			public int compare(String o1, String o2)
			{
				return AppUtils.normalizeDashesToSpaces(o1).compareTo(AppUtils.normalizeDashesToSpaces(o2));
			}
		};
	}

	/**
	 * Inclusive index span of one first letter in the city list. lastIndex -1 marks a span not yet
	 * closed; after loading, only the span of the last row's letter can still hold -1.
	 */
	class LetterRange
	{
		int firstIndex;
		int lastIndex = -1;

		public LetterRange(int firstIndex, int lastIndex)
		{
			this.firstIndex = firstIndex;
			this.lastIndex = lastIndex;
		}

		public LetterRange(int firstIndex)
		{
			this.firstIndex = firstIndex;
		}
	}


	@Override
	public void onResume()
	{
		super.onResume();
		refreshHost();

		if(hostActivity != null)
		{
			// The title is the country name read from the arguments in onCreateView.
			hostActivity.setTitle(countryName);
		}
	}
}
