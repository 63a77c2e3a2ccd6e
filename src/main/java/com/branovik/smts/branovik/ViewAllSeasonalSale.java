/*
 * Shows seasonal-sale products fetched from a server, in a two-column grid or a one-column list,
 * with price sorting, page-by-page loading on scroll and a menu that depends on login state.
 * onCreate sets up the views and sends the first request. viewAllSeasonalSale replaces the shared
 * seasonal_sale list and builds a new adapter, while updateRecyclerView appends the next page to
 * that same list and only notifies the adapter. The user flag, read from the stored email, decides
 * whether the email is sent, which menu is inflated and how wishlist values are read. The sort
 * field is shared by the first load, the reloads and paging, so every request asks for the same
 * order.
 */
package com.branovik.smts.branovik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branovik.smts.branovik.Adapters.SeasonRecyclerViewAdapter;
import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Helpers.SeasonSaleHelper;
import com.branovik.smts.branovik.Utils.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class ViewAllSeasonalSale extends AppCompatActivity
{

	/**
	 * Key under which the showcase records that it has already been shown.
	 */
	private static final String SHOWCASE_ID = "simple example";
	Toolbar toolbar;
	RecyclerView season_recyclerview;
	ArrayList<SeasonSaleHelper> seasonal_sale;
	RecyclerView.Adapter recyclerViewadapter;
	ProgressBar loadmore, loadmorerecycle;
	TextView instructions_show;
	/**
	 * Filled by the scroll listener on each downward scroll; their sum is compared with the total
	 * to detect that the last item is on screen.
	 */
	int visibleItemCount, totalItemCount, pastVisiblesItems;
	/**
	 * True when a non-empty email is stored; set in onCreate and refreshed in restart.
	 */
	Boolean user = false;
	FloatingActionButton seasonal_sort;
	/**
	 * Order matters: the sort dialog maps index 0 to "asc" and index 1 to "desc".
	 */
	CharSequence[] items = {
			" Low to High ", " High to Low "
	};
	/**
	 * Stops one end-of-list reach from firing several page requests: it is cleared when a page is
	 * requested and set again only when the user starts a touch scroll. It starts true so that the
	 * first reach of the end loads a page.
	 */
	private boolean userScrolled = true;
	/**
	 * Empty until a sort is chosen, and sent as it is with every request.
	 */
	String sort = "";
	/**
	 * Records the current layout; it chooses the item layout when a load rebuilds the adapter, and
	 * which way the grid menu item toggles.
	 */
	Boolean gridview;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_all_seasonal_sale);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		loadmore = (ProgressBar) findViewById(R.id.loadmore);
		loadmorerecycle = (ProgressBar) findViewById(R.id.loadmorerecycle);
		// Matches the GridLayoutManager set below, so the first adapter uses the grid item layout.
		gridview = true;

		seasonal_sort = (FloatingActionButton) findViewById(R.id.seasonal_sort);
		instructions_show = (TextView) findViewById(R.id.instructions_show);

		loadmore.setVisibility(View.GONE);
		loadmorerecycle.setVisibility(View.GONE);

		// Any stored email, even one character long, counts as logged in.
		if (CP_s_preferences.getString(this, "email").length() > 0)
			user = true;

		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

		season_recyclerview = (RecyclerView) findViewById(R.id.products_recyclerview);
		// Two columns, matching gridview = true above.
		season_recyclerview.setLayoutManager(new GridLayoutManager(this, 2));
		season_recyclerview.setHasFixedSize(true);
		// The listener is attached before the first load so paging works as soon as data arrives;
		// the list stays hidden until the first response fills it.
		implementScrollListener();
		season_recyclerview.setVisibility(View.GONE);

		viewAllSeasonalSale(sort);

		// The showcase appears after a 500 ms delay.
		presentShowcaseView(500);

		seasonal_sort.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(ViewAllSeasonalSale.this);

				builder
						.setTitle("Sort By Price")
						.setItems(items, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int item)
							{
								// item is the index into items, so 0 is low to high and 1 is high
								// to low; each choice reloads the whole list from the first row.
								switch (item)
								{
									case 0:
										dialog.dismiss();
										sort = "asc";
										viewAllSeasonalSale(sort);
										break;
									case 1:
										dialog.dismiss();
										sort = "desc";
										viewAllSeasonalSale(sort);
										break;
								}
							}
						});
				builder.show();
			}
		});
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		restart();
	}

	/**
	 * Re-reads the login state, which may have changed on another screen. The reload keeps the
	 * current sort, and invalidateOptionsMenu swaps the user and guest menus.
	 */
	private void restart()
	{
		// Both branches are needed because the login state may have changed either way on another
		// screen.
		if (CP_s_preferences.getString(this, "email").length() > 0)
			user = true;
		else
			user = false;

		viewAllSeasonalSale(sort);
		invalidateOptionsMenu();
	}

	private void presentShowcaseView(int withDelay)
	{
		new MaterialShowcaseView.Builder(this)
				.setTarget(instructions_show)
				.setDismissText("GOT IT")
				.setContentText("Handpicked Products from Clearance and Seasonal Sales, Offers with Special Pricing, Discounts And Sale")
				.setDelay(withDelay)
				.singleUse(SHOWCASE_ID) // provide a unique ID used to ensure it is only shown once
				.show();
		// This view only serves as the showcase target and is hidden right after the showcase is
		// queued.
		instructions_show.setVisibility(View.GONE);
	}

	private void viewAllSeasonalSale(String sort)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		if (user)
			params.put("email", CP_s_preferences.getString(this, "email"));
		// Empty on the first load, then "asc" or "desc" once the user picks a sort.
		params.put("sort", sort);

		client.get(Urls.seasonal_saleUrl, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onStart()
			{
				loadmorerecycle.setVisibility(View.VISIBLE);
				// The list is hidden while the spinner shows, and stays hidden if the body cannot
				// be parsed.
				season_recyclerview.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				String s = new String(responseBody);
				try
				{
					JSONObject jsonObject;
					SeasonSaleHelper seasonSaleHelper;
					// The whole body must be a JSON array; otherwise the outer catch hides the
					// spinner and the list stays hidden.
					JSONArray jsonArray = new JSONArray(s);

					// A new list replaces the old one, so after a reload the paging offset starts
					// again from the size of this load.
					seasonal_sale = new ArrayList<>();

					for (int i = 0; i < jsonArray.length(); i++)
					{
						// Per-item try: an item that lacks any key is skipped and the rest still
						// load; for example, ten items with one missing "count" give nine rows.
						try
						{
							jsonObject = jsonArray.getJSONObject(i);

							seasonSaleHelper = new SeasonSaleHelper();
							seasonSaleHelper.setProduct_id(jsonObject.getString("product_id"));
							seasonSaleHelper.setProduct_name(jsonObject.getString("product_name"));
							seasonSaleHelper.setProduct_short_name(jsonObject.getString("product_short_name"));
							seasonSaleHelper.setProduct_image(jsonObject.getString("product_image"));
							seasonSaleHelper.setProduct_slug(jsonObject.getString("product_slug"));
							seasonSaleHelper.setSub_slug(jsonObject.getString("sub_slug"));
							seasonSaleHelper.setProduct_price(jsonObject.getString("product_price"));
							seasonSaleHelper.setStore_id(jsonObject.getString("store_id"));
							seasonSaleHelper.setStore_name(jsonObject.getString("store_name"));
							seasonSaleHelper.setStore_icon(jsonObject.getString("store_icon"));
							seasonSaleHelper.setCount(jsonObject.getString("count"));

							// Guests get "0" so that every row has a wishlist value.
							if (user)
								seasonSaleHelper.setWish_list(jsonObject.getString("wishlist"));
							else
								seasonSaleHelper.setWish_list("0");

							seasonal_sale.add(seasonSaleHelper);
						}
						catch (JSONException e)
						{
							loadmorerecycle.setVisibility(View.GONE);
							e.printStackTrace();
						}
					}

					season_recyclerview.setVisibility(View.VISIBLE);
					// The adapter is rebuilt with the current layout choice, so a reload after
					// switching to the list keeps the list item layout.
					recyclerViewadapter = new SeasonRecyclerViewAdapter(seasonal_sale, ViewAllSeasonalSale.this, gridview ? R.layout.seasonsale_item : R.layout.seasonsale_allproducts_list, user);
					season_recyclerview.setAdapter(recyclerViewadapter);
					loadmorerecycle.setVisibility(View.GONE);
				}
				catch (JSONException e)
				{
					loadmorerecycle.setVisibility(View.GONE);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				loadmorerecycle.setVisibility(View.GONE);
			}
		});
	}

	private void implementScrollListener()
	{
		season_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				super.onScrollStateChanged(recyclerView, newState);

				// This AbsListView constant and RecyclerView's dragging state both have the value
				// 1, so this fires when a finger starts a scroll.
				if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
				{
					userScrolled = true;
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				super.onScrolled(recyclerView, dx, dy);

				// Only downward scrolls can reach the end of the list.
				if (dy > 0)
				{
					visibleItemCount = season_recyclerview.getLayoutManager().getChildCount();
					totalItemCount = season_recyclerview.getLayoutManager().getItemCount();

					// GridLayoutManager extends LinearLayoutManager, so this branch is taken for
					// both layouts.
					if (season_recyclerview.getLayoutManager() instanceof LinearLayoutManager)
						pastVisiblesItems = ((LinearLayoutManager) season_recyclerview.getLayoutManager()).findFirstVisibleItemPosition();
					else
						pastVisiblesItems = ((GridLayoutManager) season_recyclerview.getLayoutManager()).findFirstVisibleItemPosition();

					// Example: 20 items in total, 6 child views on screen and the first visible at
					// position 14 give 6 + 14 = 20, so the next page is requested.
					if (userScrolled && (visibleItemCount + pastVisiblesItems) == totalItemCount)
					{
						userScrolled = false;
						updateRecyclerView();
					}
				}
			}
		});
	}

	private void updateRecyclerView()
	{
		loadmore.setVisibility(View.VISIBLE);
		// The offset is the number of rows already held; with 20 loaded, the server is asked for
		// rows from 20 on.
		int next = seasonal_sale.size();
		AsyncHttpClient client = new AsyncHttpClient();

		RequestParams params = new RequestParams();
		if (user)
			params.put("email", CP_s_preferences.getString(this, "email"));
		params.put("next", next);
		// The offset counts rows in the chosen order, so the next page is asked in that order too.
		params.put("sort", sort);

		client.get(Urls.seasonal_saleUrl, params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onStart()
			{
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				String s = new String(responseBody);
				// The server marks the end with a body containing "No-Products"; userScrolled
				// stays false until the next touch scroll, and reaching the end after that sends
				// another request.
				if (s.contains("No-Products"))
				{
					loadmore.setVisibility(View.GONE);
				}
				else
				{
					try
					{
						JSONObject jsonObject;
						SeasonSaleHelper seasonSaleHelper;
						JSONArray jsonArray = new JSONArray(s);

						// Each row is parsed as in the full load, and a row missing a key is
						// skipped.
						for (int i = 0; i < jsonArray.length(); i++)
						{
							try
							{
								jsonObject = jsonArray.getJSONObject(i);

								seasonSaleHelper = new SeasonSaleHelper();
								seasonSaleHelper.setProduct_id(jsonObject.getString("product_id"));
								seasonSaleHelper.setProduct_name(jsonObject.getString("product_name"));
								seasonSaleHelper.setProduct_short_name(jsonObject.getString("product_short_name"));
								seasonSaleHelper.setProduct_image(jsonObject.getString("product_image"));
								seasonSaleHelper.setProduct_slug(jsonObject.getString("product_slug"));
								seasonSaleHelper.setSub_slug(jsonObject.getString("sub_slug"));
								seasonSaleHelper.setProduct_price(jsonObject.getString("product_price"));
								seasonSaleHelper.setStore_id(jsonObject.getString("store_id"));
								seasonSaleHelper.setStore_name(jsonObject.getString("store_name"));
								seasonSaleHelper.setStore_icon(jsonObject.getString("store_icon"));
								seasonSaleHelper.setCount(jsonObject.getString("count"));
								// Here the wishlist is read only when the key is present, whatever
								// the login state; otherwise it is left unset.
								if (jsonObject.has("wishlist"))
									seasonSaleHelper.setWish_list(jsonObject.getString("wishlist"));

								// Rows are appended to seasonal_sale, the list the current adapter
								// was built with, and notifyDataSetChanged then redraws the list.
								seasonal_sale.add(seasonSaleHelper);
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
						recyclerViewadapter.notifyDataSetChanged();
						loadmore.setVisibility(View.GONE);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				loadmore.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Fades the list out over 400 ms, then asks the given layout manager for a layout pass and
	 * fades the list back in over 400 ms, 800 ms in all.
	 */
	private void animateRecyclerLayoutChange(final RecyclerView.LayoutManager productsRecyclerLayoutManager)
	{
		Animation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setInterpolator(new DecelerateInterpolator());
		fadeOut.setDuration(400);

		fadeOut.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation animation)
			{
				productsRecyclerLayoutManager.requestLayout();
				Animation fadeIn = new AlphaAnimation(0, 1);
				fadeIn.setInterpolator(new AccelerateInterpolator());
				fadeIn.setDuration(400);

				season_recyclerview.startAnimation(fadeIn);
			}

			public void onAnimationRepeat(Animation animation)
			{
			}

			public void onAnimationStart(Animation animation)
			{
			}
		});

		season_recyclerview.startAnimation(fadeOut);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		// The user and guest menus differ; invalidateOptionsMenu in restart makes this run again
		// after the login state changes.
		if (user)
			getMenuInflater().inflate(R.menu.menu_user, menu);
		else
			getMenuInflater().inflate(R.menu.menu_guest, menu);

		// The grid toggle is added under either menu.
		getMenuInflater().inflate(R.menu.menu_grid, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{
			case R.id.action_search:
				Intent intent = new Intent(this, SearchActivity.class);
				startActivity(intent);
				return true;

			case R.id.grid:
				// Each branch sets a new layout manager and a new adapter whose item layout
				// matches it, so the grid and list item layouts are never mixed.
				if (gridview)
				{
					animateRecyclerLayoutChange(new LinearLayoutManager(this));
					season_recyclerview.setLayoutManager(new LinearLayoutManager(this));

					recyclerViewadapter = new SeasonRecyclerViewAdapter(seasonal_sale, this, R.layout.seasonsale_allproducts_list, user);
					season_recyclerview.setAdapter(recyclerViewadapter);

					// The icon shows the mode that the next tap will switch to.
					item.setIcon(getResources().getDrawable(R.drawable.ic_grid_on_white_24dp));
					gridview = false;
					return true;
				}
				else
				{
					animateRecyclerLayoutChange(new GridLayoutManager(this, 2));
					season_recyclerview.setLayoutManager(new GridLayoutManager(this, 2));

					recyclerViewadapter = new SeasonRecyclerViewAdapter(seasonal_sale, this, R.layout.seasonsale_item, user);
					season_recyclerview.setAdapter(recyclerViewadapter);

					item.setIcon(getResources().getDrawable(R.drawable.ic_view_list_white_24dp));
					gridview = true;
					return true;
				}

			// Other ids are looked up only in the set belonging to the current login state; an id
			// that is not matched there goes to the superclass.
			default:
				int id = item.getItemId();
				if (user)
				{
					if (id == R.id.action_wallet)
					{
						Intent account = new Intent(this, Wallet.class);
						startActivity(account);

						return true;
					}

					if (id == R.id.action_rewardPoints)
					{
						Intent account = new Intent(this, RedeemNow_Activity.class);
						startActivity(account);

						return true;
					}

					if (id == R.id.action_rateUs)
					{
						Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.branovik.smts.branovik"));
						startActivity(viewIntent);

						return true;
					}

					if (id == R.id.action_logout)
					{
						// Clears the stored login, then restart reloads the list as a guest and
						// swaps the menu back to the guest menu.
						CP_s_preferences.doLogout(this);
						user = false;
						restart();

						return true;
					}

					if (id == R.id.action_settings)
					{
						Intent account = new Intent(this, PushNotificationSettings.class);
						startActivity(account);

						return true;
					}
				}
				else
				{
					if (id == R.id.action_login)
					{
						Intent login = new Intent(this, LoginActivity.class);
						startActivity(login);

						return true;
					}

					if (id == R.id.action_rateUs)
					{
						Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.branovik.smts.branovik"));
						startActivity(viewIntent);

						return true;
					}

					if (id == R.id.action_contactUs)
					{
						Intent login = new Intent(this, ContactUs.class);
						startActivity(login);

						return true;
					}

					if (id == R.id.action_aboutUs)
					{
						Intent login = new Intent(this, AboutUs.class);
						startActivity(login);

						return true;
					}

					if (id == R.id.action_terms)
					{
						Intent login = new Intent(this, TermsConditions.class);
						startActivity(login);

						return true;
					}

					if (id == R.id.action_settings)
					{
						Intent account = new Intent(this, PushNotificationSettings.class);
						startActivity(account);

						return true;
					}
				}

				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Orders items by amount, lowest first: for amounts "50" and "120" it returns -1.
	 * Integer.parseInt throws NumberFormatException on text that is not a whole number, such as
	 * "99.50".
	 */
	static class PriceComparator implements Comparator<SeasonSaleHelper>
	{

		@Override
		public int compare(SeasonSaleHelper o1, SeasonSaleHelper o2)
		{
			int price1 = Integer.parseInt(o1.getAmount());
			int price2 = Integer.parseInt(o2.getAmount());
			return (price1 == price2 ? 0 : (price1 > price2 ? 1 : -1));
		}
	}
}
