/*
 * Shows a paged list of stats records for one series, format and record type in a RecyclerView.
 * onCreateView reads the arguments, picks the theme, builds the adapter and starts the first
 * loadStats; a scroll listener calls loadStats again when the user drags down to the last row.
 * Each response waits in statsArray while unknown team and player ids are downloaded, and
 * showStats turns it into StatsPlayer rows once no player ids are pending. The loading flag allows
 * one request at a time; page advances on each response and steps back when a player download
 * fails.
 */
package one.cricket.app.stats;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import one.cricket.app.MyApplication;
import one.cricket.app.OneCricketVolley;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.utils.Log;
import one.cricket.app.utils.VolleyCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsFragment extends Fragment {

	private StatsAdapter adapter;
	private ArrayList items;
	private RecyclerView recyclerView;
	/**
	 * Zero-based page sent in the request body; the first request sends 0 and its response raises
	 * it to 1.
	 */
	int page = 0;
	/**
	 * Holds the latest response until showStats consumes it; showStats then sets it to null so a
	 * later download callback cannot append the same rows twice.
	 */
	private JSONArray statsArray = new JSONArray();
	private int itemCount, childCount, firstVisiblePosition;
	/**
	 * Set by a touch drag and cleared when a load starts, so each further page needs a new drag.
	 */
	private Boolean userScrolled = false;
	String seriesId = "", formatId = "";
	/**
	 * Ids whose cached name is "NA"; each download callback replaces the set with the one it
	 * returns, and only a non-empty playerIds holds back showStats.
	 */
	private HashSet teamIds = new HashSet(), playerIds = new HashSet();
	private int currentTheme = 1;
	private MyApplication application;
	private Context appContext;
	private View rootView;
	private int recordType;
	/**
	 * networkErrorCode keeps Java's default of 0, so network failures pass 0 and other failures
	 * pass 1 to setErrorType, while -1 is passed whenever rows are shown or a first page starts.
	 */
	private static int networkErrorCode;
	private static int genericErrorCode = 1;

	/**
	 * Path taken from the native a() through StaticHelper.decode with newlines removed, and
	 * appended to the global base URL in loadStats; the static block loads native-lib at class
	 * initialisation, before any instance runs this initialiser.
	 */
	private final String endpointPath = new String(
			StaticHelper.decode(a()), StandardCharsets.UTF_8).replaceAll("\n", "");
	private boolean loading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// The arguments must carry these keys; seriesId and formatId must be decimal integer
		// strings because getBody parses them with Integer.parseInt.
		seriesId = getArguments().getString("seriesId");
		formatId = getArguments().getString("formatId");
		recordType = getArguments().getInt("record_type");
		currentTheme = this.getApp().getExtrasPrefs().getInt("currentTheme", 0);
		// With themeSetting 0 the stored theme is ignored, the system theme is used and written
		// back as currentTheme.
		if (this.getApp().getExtrasPrefs().getInt("themeSetting", 0) == 0) {
			currentTheme = StaticHelper.getSystemTheme(this.getFragmentContext());
			this.getApp().getExtrasPrefs().edit().putInt("currentTheme", currentTheme).apply();

		}

		rootView = inflater.inflate(R.layout.fragment_stats, container, false);

		items = new ArrayList();
		recyclerView = (RecyclerView) rootView
				.findViewById(R.id.rvStats);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(
				this.getFragmentContext());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setNestedScrollingEnabled(false);
		adapter = new StatsAdapter(items,
				this.getFragmentContext(), this.getApp(), currentTheme, recordType, seriesId , formatId);
		recyclerView.setAdapter(adapter);
		// The first page is requested before the listener exists, so it does not depend on
		// scrolling.
		loadStats();

		recyclerView
				.addOnScrollListener(new RecyclerView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(RecyclerView recyclerView,
					                                 int newState) {
						super.onScrollStateChanged(recyclerView, newState);

						if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
							userScrolled = true;

						}
					}

					@Override
					public void onScrolled(RecyclerView recyclerView, int dx,
					                       int dy) {
						super.onScrolled(recyclerView, dx, dy);

						itemCount = layoutManager.getItemCount();
						childCount = layoutManager.getChildCount();
						firstVisiblePosition = layoutManager
								.findFirstVisibleItemPosition();

						// Load the next page once the user has scrolled down to the last item
						if (userScrolled
								&& (itemCount == (firstVisiblePosition
								+ childCount))) {

							if (dy > 0) {

								if (StatsFragment.this.loading == false) {

									userScrolled = false;

									loadStats();

								}

							}
						}
					}
				});

		return rootView;
	}

	/**
	 * Adds the new rows to the running list, hands the whole list to the adapter and clears its
	 * loading and error state.
	 */
	private void appendItems(
			ArrayList arrayList) {

		items.addAll(arrayList);
		adapter.loading = false;
		adapter.setErrorType(-1);
		adapter.setItems(items);
	}

	private void onLoadStart() {
	}

	/**
	 * Called straight from onResponse and from each download callback, so it can run more than
	 * once per page; the early return makes only the first call with no pending players build
	 * rows.
	 */
	private void showStats() {

		// Wait until all missing players have been downloaded, and skip a page already shown
		if (!playerIds.isEmpty() || statsArray == null) {
			return;
		}

		ArrayList newPlayers = new ArrayList();

		JSONArray response = statsArray;
		// Nulling the field before parsing is what stops a second callback from showing this page
		// again.
		statsArray = null;

		resetAdapter();

		// A row missing any of tf, pf, v or bi throws and is skipped, while the other rows are
		// still added.
		for (int i = 0; i < response.length(); i++) {
			try {

				JSONObject object = response.getJSONObject(i);

				String playerId = "";
				StatsPlayer statsPlayer;

				String teamF = object.getString("tf");
				playerId = object.getString("pf");

				String record = object
						.getString("v");
				String bowlerId = object.getString("bi");
				// Names and colours come from the application cache that fetchPlayers and
				// fetchTeams fill.
				String name = getApp().getPlayerName(playerId);
				String teamShortName = getApp().getTeamShortName(teamF);
				String teamName = getApp().getTeamName(teamF);
				String upColour = getApp().getTeamUpColor(teamF);
				String downColour = getApp().getTeamDownColour(teamF);

				statsPlayer = new StatsPlayer(teamF, record,
						playerId, bowlerId, name, teamShortName, teamName, upColour, downColour, recordType);

				newPlayers.add(statsPlayer);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		appendItems(newPlayers);

		onLoadFinished();
		loading = false;
	}

	/**
	 * Caches the application on first use; getActivity must be non-null at that first call.
	 */
	private MyApplication getApp() {

		if (this.application == null) {

			this.application = (MyApplication) this.getActivity()
					.getApplication();

		}
		return this.application;
	}

	/**
	 * Caches getContext on first use and keeps returning that value on later calls.
	 */
	private Context getFragmentContext() {
		if (this.appContext == null)
			this.appContext = this.getContext();
		return this.appContext;
	}

	private void fetchPlayers(
	)

	{
		this.getApp().downloadPlayers(playerIds,
				new VolleyCallback() {

					@Override
					public void onSuccess(HashSet playerIds) {

						StatsFragment.this.playerIds = playerIds;
						Log.info("StatsActivity", "Players Retrieved");
						StatsFragment.this.showStats();

					}

					@Override
					public void onFailure(Exception e) {
						Log.error("GetPlayers Failed",
								"" + e.getMessage());
						// The toast appears only when player ids are still pending; page-- undoes
						// the response's increment so the next loadStats asks for the same page
						// again.
						if (!StatsFragment.this.playerIds.isEmpty())
							Toast.makeText(StatsFragment.this.getFragmentContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
						StatsFragment.this.page--;
						StatsFragment.this.adapter.setErrorType(genericErrorCode);
						StatsFragment.this.adapter.loading = false;
						StatsFragment.this.adapter.notifyDataSetChanged();
						StatsFragment.this.loading = false;

					}

				});

	}

	/**
	 * Success and failure both call showStats, so a failed team download never blocks the rows;
	 * only player ids gate them.
	 */
	private void fetchTeams() {
		this.getApp().downloadTeams(teamIds,
				new VolleyCallback() {

					@Override
					public void onSuccess(HashSet teamIds) {
						StatsFragment.this.teamIds = teamIds;
						Log.info("StatsActivity", "Teams Retrieved");

						StatsFragment.this.showStats();

					}

					@Override
					public void onFailure(Exception e) {
						Log.error("GetTeams Failed",
								"" + e.getMessage());
						StatsFragment.this.showStats();

					}

				});
	}

	/**
	 * Returns while a request is in flight; only the first page shows the adapter's loading state,
	 * later pages load with the list still in place.
	 */
	private void loadStats() {

		if (loading) {
			return;
		}
		loading = true;

		onLoadStart();
		if (page == 0) {
			adapter.loading = true;
			adapter.setErrorType(-1);
			adapter.notifyDataSetChanged();
		}

		String endpoint = getApp().getGlobalBaseUrl() + endpointPath;

		final JsonArrayRequest seriesRequest = new JsonArrayRequest(
				Request.Method.POST, endpoint, null,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {

						statsArray = response;

						page++;

						// Collect the teams and players that are not known yet
						for (int i = 0; i < response.length(); i++) {
							try {

								JSONObject object = response.getJSONObject(i);

								String teamF = object.getString("tf");
								String playerF = object.getString("pf");
								// Called only to check the fields: a row missing v or bi throws
								// here and adds no ids, which matches its skip in showStats.
								object.getString("v");
								object.getString("bi");

								// Ids equal to "null" are not looked up, and a cached name of "NA"
								// marks an id as missing.
								if (!teamF.equals("null")) {
									String teamName = getApp()
											.getTeamName(teamF);

									if (teamName.equals("NA")) {

										teamIds.add(teamF);

									}
								}

								if (!playerF.equals("null")) {
									String playerName = getApp()
											.getPlayerName(playerF);

									if (playerName.equals("NA")) {
										playerIds.add(playerF);
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// With nothing missing the rows show at once; otherwise player and team
						// downloads may both run, and each ends in showStats.
						if (playerIds.isEmpty() && teamIds.isEmpty()) {
							showStats();
						} else {
							if (!playerIds.isEmpty()) {
								fetchPlayers();
							}
							if (!teamIds.isEmpty()) {
								fetchTeams();
							}
						}

					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				if (error instanceof NetworkError) {
					adapter.setErrorType(networkErrorCode);
				} else {
					adapter.setErrorType(genericErrorCode);
				}

				adapter.loading = false;
				adapter.notifyDataSetChanged();
				// Clearing loading here lets a later scroll retry; page was not advanced, so the
				// same page is requested again.
				loading = false;

				error.printStackTrace();

			}
		}) {
			@Override
			public byte[] getBody() {
				// Builds the POST body, e.g. seriesId "12", formatId "3", record type 1 and page 0
				// give {"id":12,"format_type_id":3,"record_type":1,"page":0,"limit":20}.
				final JSONObject object = new JSONObject();

				try {

					object.put("id", Integer.parseInt(StatsFragment.this.seriesId));
					object.put("format_type_id", Integer.parseInt(StatsFragment.this.formatId));
					object.put("record_type", recordType);
					object.put("page",
							StatsFragment.this.page);
					object.put("limit", 20);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				final String requestBody = object.toString();

				return requestBody.getBytes();
			}

			@Override
			public String getBodyContentType() {
				return "application/json; charset=utf-8";
			}

			@Override
			public Map getHeaders() {

				Map headers = new HashMap();

				headers.put("Content-Type",
						"application/json; charset=UTF-8");
				// The Authorization value is built anew for each request from the application.
				headers.put(
						"Authorization",
						StatsFragment.this
								.getApp().buildShortToken());
				return headers;
			}
		};

		// Volley delivers the listener and error callbacks on the main thread, so they can touch
		// the adapter directly.
		OneCricketVolley.Companion.getInstance(this.getFragmentContext())
				.getRequestQueue().add(seriesRequest);

	}

	/**
	 * Pushes the current list to the adapter before new rows are parsed; appendItems sets the
	 * items again afterwards.
	 */
	private void resetAdapter() {
		this.adapter.loading = false;
		this.adapter.setErrorType(-1);
		this.adapter.setItems(this.items);
		this.adapter.notifyDataSetChanged();
	}

	private void onLoadFinished() {
	}

	// Implemented in native-lib
	public native String a();

	static {
		System.loadLibrary("native-lib");
	}

}
