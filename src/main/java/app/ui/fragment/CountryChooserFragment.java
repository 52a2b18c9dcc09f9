/*
 * Lists the countries from the countries.csv asset and opens CityChooserFragment for the one the
 * user taps. onCreateView hides the list behind a progress bar and starts CountryLoader, which
 * parses the asset off the main thread into a CountryAdapter. onPostExecute shows the list, keeps
 * the adapter's Filter, sets countriesLoaded and invalidates the options menu, so the search view
 * is added only after the filter exists. Search text narrows the visible countries by substring,
 * and a tap pushes the city chooser with the country's code and name as arguments.
 */
package app.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.util.AppUtils;

import inc.com.youbo.dailysupplicationsarabic.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class CountryChooserFragment extends HostedFragment
{
	private ListView listView;
	private CountryAdapter adapter;
	private Filter filter;
	private SearchView searchView;
	private ProgressBar progressBar;
	private boolean countriesLoaded = false;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Until loading ends no search item is inflated, which keeps the listeners from calling a
		// null filter.
		if(countriesLoaded)
		{
			inflater.inflate(R.menu.options_menu, menu);

			MenuItem searchItem = menu.findItem(R.id.search_rentavia);
			searchView = (SearchView) searchItem.getActionView();
			searchView.setIconifiedByDefault(false);
			searchView.setSubmitButtonEnabled(false);
			searchView.setQueryHint(getResources().getString(R.string.search_country_hint));

			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
			{
				@Override
				public boolean onQueryTextSubmit(String query)
				{
					// Unlike the city search, submitting has no minimum length here. Every text
					// change also filters, and clearing the text restores all countries.
					if(!TextUtils.isEmpty(query))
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

		// The list stays hidden until onPostExecute fills it. If the host is absent, no loading
		// starts and only the layout is returned.
		if(hostActivity != null)
		{
			progressBar.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);

			CountryLoader countryLoader = new CountryLoader();
			countryLoader.execute("countries.csv");
		}

		return view;
	}

	class Country
	{
		private String code;
		private String name;

		public Country(String code, String name)
		{
			this.code = code;
			this.name = name;
		}

		public String getCode()
		{
			return code;
		}

		public String getName()
		{
			return name;
		}
	}

	/**
	 * Parses the asset on a worker thread and returns a row count; onPostExecute reads the adapter
	 * field assigned here.
	 */
	private class CountryLoader extends AsyncTask<String, Integer, Long>
	{
		@Override
		protected Long doInBackground(String... fileName)
		{
			long rows = 0;
			List<Country> countries = new ArrayList<>();

			if(hostActivity != null)
			{
				try
				{
					InputStream inputStream = hostActivity.getAssets().open(fileName[0]);
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					Scanner scanner = new Scanner(inputStreamReader);

					// skip over the header
					scanner.nextLine();

					while(scanner.hasNext())
					{
						// rows counts every line after the header, including lines too short to
						// become a Country, so it can exceed the list size.
						rows += 1;
						String line = scanner.nextLine();
						String tokens[] = line.split(";");

						// A row needs at least code;name, and any fields after the second are
						// ignored.
						if(tokens.length > 1)
						{
							countries.add(new Country(tokens[0], tokens[1]));
						}
					}

					// The adapter is built on the worker thread, and onPostExecute attaches it on
					// the main thread.
					adapter = new CountryAdapter(hostActivity, android.R.layout.simple_list_item_1, countries);
					scanner.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}

			return rows;
		}

		@Override
		protected void onPostExecute(Long result)
		{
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
						// position indexes the filtered list through getItem, so a tap after
						// searching picks the country that is shown.
						Country selectedCountry = adapter.getItem(position);

						// create a fragment
						Bundle args = new Bundle();
						// These keys are the ones CityChooserFragment reads in onCreateView.
						args.putString("COUNTRY_CODE", selectedCountry.getCode());
						args.putString("COUNTRY_NAME", selectedCountry.getName());

						Fragment cityChooserFragment = new CityChooserFragment();
						cityChooserFragment.setArguments(args);
						FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
						// Adding the transaction to the back stack lets Back return from the city
						// list to this country list instead of leaving the host.
						fragmentTransaction.addToBackStack("CITY_TAG");
						fragmentTransaction.replace(R.id.content_frame, cityChooserFragment);

						if(AppUtils.isJellyBeanOrNewer())
						{
							fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						}

						fragmentTransaction.commit();
					}
				});
				listView.setFastScrollEnabled(true);
				listView.setFastScrollAlwaysVisible(true);
				countriesLoaded = true;

				// reload the options menu as we need to reload the search view that
				// was hidden as it wasn't ready
				hostActivity.invalidateOptionsMenu();
			}
		}
	}

	/**
	 * countries holds every row and visibleCountries holds the subset the list shows; getCount,
	 * getItem and getView read only the subset.
	 */
	class CountryAdapter extends ArrayAdapter<Country>
	{
		private List<Country> countries;
		private List<Country> visibleCountries;
		private Context context;

		CountryAdapter(Context context, int resource, List<Country> countries)
		{
			super(context, resource, countries);
			this.context = context;
			this.countries = countries;
			this.visibleCountries = countries;
		}

		@Override
		public int getCount()
		{
			return visibleCountries.size();
		}

		@Override
		public Country getItem(int position)
		{
			return visibleCountries.get(position);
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
			txtTitle.setText(visibleCountries.get(position).getName());

			return convertView;
		}

		@NonNull
		@Override
		public Filter getFilter()
		{
			// Filter runs performFiltering on its worker thread and publishResults on the main
			// thread. performFiltering never changes countries; it only builds a new list.
			return new Filter()
			{
				@Override
				protected FilterResults performFiltering(CharSequence s)
				{
					FilterResults filterResults = new FilterResults();

					if(TextUtils.isEmpty(s))
					{
						filterResults.values = countries;
						filterResults.count = countries.size();
					}
					else
					{
						String query = AppUtils.normalizeDashesToSpaces(s);
						List<Country> filteredCountries = new ArrayList<>();

						// Scans every country and keeps names that contain the query anywhere,
						// after both sides pass through normalizeDashesToSpaces. For example,
						// query an keeps both France and Japan.
						for(Country country : countries)
						{
							if(AppUtils.normalizeDashesToSpaces(country.getName()).contains(query))
							{
								filteredCountries.add(country);
							}
						}

						filterResults.values = filteredCountries;
						filterResults.count = filteredCountries.size();
					}

					return filterResults;
				}

				@Override
				protected void publishResults(CharSequence charSequence, FilterResults filterResults)
				{
					// A query with no match shows an empty list; notifyDataSetChanged then redraws
					// from visibleCountries.
					if(filterResults.count == 0)
					{
						visibleCountries = new ArrayList<>();
					}
					else
					{
						visibleCountries = (List<Country>) filterResults.values;
					}

					notifyDataSetChanged();
				}
			};
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		refreshHost();

		if(hostActivity != null)
		{
			Resources res = getResources();
			// The title is reset each time the fragment resumes, including on return from the city
			// chooser through Back.
			hostActivity.setTitle(res.getString(R.string.category_address_prayer_time));
		}
	}
}
