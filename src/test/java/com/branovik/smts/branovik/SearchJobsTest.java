/*
 * Exercises product search against the API stub. Typing in SearchActivity fills a suggestion list
 * whose rows open a category or a product page. Submitting a keyword starts SearchEnteredProducts,
 * whose results can be re-sorted through a dialog and switched out of grid layout. Helpers launch
 * a fresh SearchActivity with text already typed and poll a RecyclerView until its adapter reports
 * an expected count, since results arrive asynchronously.
 */
package com.branovik.smts.branovik;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search: suggestions while typing, a submitted keyword's results. */
public class SearchJobsTest extends AppTestBase {

    /**
     * Polls up to 60 times until the list is visible and its adapter holds exactly count items;
     * any other count keeps waiting, and a timeout fails with the expected count in the message.
     */
    private void waitForCount(RecyclerView list, int count) {
        assertTrue("a list of " + count, waitUntil(() -> list.getVisibility() == View.VISIBLE
                && list.getAdapter() != null && list.getAdapter().getItemCount() == count, 60));
    }

    private String text(View row) {
        return ((TextView) row.findViewById(R.id.product_name)).getText().toString();
    }

    /**
     * Launches a new SearchActivity per call and sets the query text, which drives the suggestions
     * the caller then waits for.
     */
    private SearchActivity typeIn(String text) {
        SearchActivity search = launch(SearchActivity.class, null);
        ((EditText) search.findViewById(R.id.search_product)).setText(text);
        return search;
    }

    @Test
    public void searchSuggestsCategoriesAndProductsAndOpensThem() {
        HomeActivity2 home = launch(HomeActivity2.class, null);
        // The toolbar search item opens SearchActivity.
        shadowOf(home).clickMenuItem(R.id.action_search);
        assertEquals(SearchActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        SearchActivity search = typeIn("tab");
        RecyclerView suggestions = search.findViewById(R.id.search_recyclerview);
        // The short query matches one category and two products, with the category listed first.
        waitForCount(suggestions, 3);
        assertEquals("Tablets", text(row(suggestions, 0)));
        assertEquals("Nova Tab 8 (Wi-Fi, 32 GB)", text(row(suggestions, 1)));
        // A category suggestion starts ShowAllProductsByName with the name and slug extras and
        // finishes the search screen.
        row(suggestions, 0).findViewById(R.id.productdetails).performClick();
        Intent category = nextStarted(search);
        assertEquals(ShowAllProductsByName.class.getName(), category.getComponent().getClassName());
        assertEquals("Tablets", category.getStringExtra("subcatagoryname"));
        assertEquals("tablets", category.getStringExtra("subSlug"));
        assertTrue(search.isFinishing());

        // A longer query narrows the suggestions to one product, whose row opens the product page
        // by its slug.
        SearchActivity again = typeIn("zeta tab");
        suggestions = again.findViewById(R.id.search_recyclerview);
        waitForCount(suggestions, 1);
        row(suggestions, 0).findViewById(R.id.productdetails).performClick();
        Intent product = nextStarted(again);
        assertEquals(ShowProductDetailPage.class.getName(), product.getComponent().getClassName());
        assertEquals("zeta-tab-s-wi-fi-128-gb", product.getStringExtra("product_slug"));
    }

    @Test
    public void submittedKeywordListsSortsAndSwitchesResults() {
        // The IME search action submits; the surrounding spaces are trimmed before the keyword is
        // passed on.
        SearchActivity search = typeIn(" nova ");
        ((EditText) search.findViewById(R.id.search_product)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent submitted = nextStarted(search);
        assertEquals(SearchEnteredProducts.class.getName(), submitted.getComponent().getClassName());
        assertEquals("nova", submitted.getStringExtra("keyword"));

        SearchEnteredProducts results = launch(SearchEnteredProducts.class, submitted);
        RecyclerView list = results.findViewById(R.id.searchproducts_recyclerview);
        // The keyword matches seven products.
        waitForCount(list, 7);
        results.findViewById(R.id.sortButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sort By Price", shadowOf(dialog).getTitle().toString());
        // Item 1 of the sort dialog reorders the results so the X2 model comes first.
        shadowOf(dialog).clickOnItem(1);
        // Scrolling to 0 on each poll makes the first row bind so its holder can be read; the
        // reload is asynchronous, hence the poll.
        assertTrue(waitUntil(() -> {
            list.scrollToPosition(0);
            RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
            return list.isShown() && first != null && text(first.itemView).equals("Nova X2 (Pearl White, 128 GB)");
        }, 60));
        assertEquals("24499", ((TextView) row(list, 0).findViewById(R.id.product_price)).getText().toString());

        // After the grid menu item the layout manager is no longer a grid, while the first row and
        // its slug stay the same.
        shadowOf(results).clickMenuItem(R.id.grid);
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("Nova X2 (Pearl White, 128 GB)", text(row(list, 0)));
        row(list, 0).findViewById(R.id.productdetails).performClick();
        assertEquals("nova-x2-pearl-white-128-gb", nextStarted(results).getStringExtra("product_slug"));

        // A reload in list mode keeps the list rows.
        results.findViewById(R.id.sortButton).performClick();
        // Item 0 reloads in the other order; the poll waits until the first row changes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(waitUntil(() -> {
            list.scrollToPosition(0);
            RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
            return list.isShown() && first != null && !text(first.itemView).equals("Nova X2 (Pearl White, 128 GB)");
        }, 60));
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) row(list, 0).findViewById(R.id.productdetails)).getOrientation());
    }

    @Test
    public void keywordMatchingNothingShowsNoProducts() {
        Intent intent = new Intent();
        intent.putExtra("keyword", "toaster");
        SearchEnteredProducts results = launch(SearchEnteredProducts.class, intent);
        // A keyword with no match shows the no-products view and hides the list.
        assertTrue(waitUntilShown(results.findViewById(R.id.noProductsAvaliable)));
        assertEquals(View.GONE, results.findViewById(R.id.searchproducts_recyclerview).getVisibility());
    }
}
