package com.branovik.smts.branovik;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.branovik.smts.branovik.Fragments.ProductDetailFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The product page: issue 7, jobs 1-12. */
public class ProductPageJobsTest extends AppTestBase {

    private static final String SLUG = "nova-x1-midnight-blue-32-gb";

    /** Opens the page as a product tile does (SimilarProducts_Adapter's extras) and waits for it. */
    private ShowProductDetailPage open(String id, String name, String slug) {
        Intent intent = new Intent(context(), ShowProductDetailPage.class);
        intent.putExtra("product_id", id);
        intent.putExtra("product_name", name);
        intent.putExtra("product_slug", slug);
        ShowProductDetailPage page = launch(ShowProductDetailPage.class, intent);
        assertTrue("the product page never showed", waitUntilShown(page.findViewById(R.id.productDetailsLayout)));
        settle();
        return page;
    }

    private <T extends Fragment> T tab(ShowProductDetailPage page, Class<T> type) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private View row(View root, int listId, int position) {
        RecyclerView list = root.findViewById(listId);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void overviewShowsDetailsStoresAndSimilarProducts() throws Exception {
        signIn();
        ShowProductDetailPage page = open("101", "Nova X1 (Midnight Blue, 32 GB)", SLUG);
        assertEquals("Rs. 6999", ((Button) page.findViewById(R.id.product_price_button)).getText().toString());
        assertEquals("ShopKart", ((Button) page.findViewById(R.id.buyNow_button)).getText().toString());
        View v = tab(page, ProductDetailFragment.class).getView();
        assertEquals("Nova X1 (Midnight Blue, 32 GB)", text(v, R.id.product_name));
        assertEquals("Rs. 6999", text(v, R.id.product_price));
        assertEquals(4.5f, ((RatingBar) v.findViewById(R.id.rtbProductRating)).getRating(), 0.01f);
        assertEquals(3, ((ViewPager) v.findViewById(R.id.pager)).getAdapter().getCount());

        View first = row(v, R.id.stores_list, 0);
        assertEquals("\u20B9 130", text(first, R.id.crush_points));
        assertEquals("6999", text(first, R.id.productprice));
        assertEquals("Last Updated : 2024-05-01", text(first, R.id.lastupdate));
        assertEquals("7149", text(row(v, R.id.stores_list, 1), R.id.productprice1));
        View third = row(v, R.id.stores_list, 2);
        assertEquals("N/A", text(third, R.id.product_emi));
        assertEquals("N/A", text(third, R.id.product_shipping));
        assertEquals("Not Available", text(third, R.id.product_cod));
        assertEquals("Next day", text(third, R.id.product_delivery));

        assertEquals(View.VISIBLE, v.findViewById(R.id.outofStock_layout).getVisibility());
        assertEquals(1, ((RecyclerView) v.findViewById(R.id.out_of_stock_list)).getAdapter().getItemCount());

        RecyclerView similar = v.findViewById(R.id.similarproducts);
        assertTrue(similar.getAdapter().getItemCount() > 0);
        String similarName = text(row(v, R.id.similarproducts, 0), R.id.product_name);
        row(v, R.id.similarproducts, 0).findViewById(R.id.full_item).performClick();
        Intent next = nextStarted(page);
        assertEquals(ShowProductDetailPage.class.getName(), next.getComponent().getClassName());
        assertEquals(similarName, next.getStringExtra("product_name"));
        assertTrue(next.getStringExtra("product_slug").length() > 0);

        JSONArray recents = ApiServer.state().getJSONArray("users").getJSONObject(0).getJSONArray("recents");
        assertEquals("101", recents.getString(0));
    }

    @Test
    public void overviewServerDownShowsRetry() {
        ApiServer.stop();
        Intent intent = new Intent(context(), ShowProductDetailPage.class);
        intent.putExtra("product_slug", SLUG);
        ShowProductDetailPage page = launch(ShowProductDetailPage.class, intent);
        View noInternet = page.findViewById(R.id.no_internet);
        assertTrue(waitUntilShown(noInternet));
        ApiServer.ensureRunning();
        noInternet.findViewById(R.id.retry).performClick();
        assertTrue(waitUntilShown(page.findViewById(R.id.productDetailsLayout)));
        assertEquals(View.GONE, noInternet.getVisibility());
    }
}
