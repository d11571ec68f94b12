/*
 * Robolectric tests that drive the product screens (grid, single product, cart) and the
 * support-ticket screens (open and closed lists, ticket view, comment and close dialogs) against
 * the stub server, each starting logged in as student 1001. Screens are built from the same
 * intents the app starts, so a test follows the app's own path: a list row starts an intent, and
 * that intent is fed into the next activity. Results are checked on screen text, on the intents
 * the shadows record and on the stub server's data, which some tests also change to steer the next
 * load. The helpers read a TextView, flatten visible text, open a product and check its price
 * line, or open a ticket from a list.
 */
package com.pridevio.Scholars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridevio.Scholars.Products.CartActivity;
import com.pridevio.Scholars.Products.CategoriesPage;
import com.pridevio.Scholars.Products.SingleProductAct;
import com.pridevio.Scholars.SupportModule.PSupport_ViewClosedTickets;
import com.pridevio.Scholars.SupportModule.PSupport_ViewOpenTickets;
import com.pridevio.Scholars.SupportModule.ViewPSupport_Ticket;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTestBase;

/** Products (list, product, cart) and support tickets (lists, ticket, comment, close), against the stub server. */
public class ProductsSupportTest extends AppTestBase {
    @Before
    public void logInAarav() throws Exception {
        // Every test starts from the session this login sets up, so the product and ticket screens
        // load that student's data.
        logIn("1001");
    }

    /**
     * Casts without a check, so an id whose view is not a TextView fails with a ClassCastException
     * rather than a failed assertion.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Flattens a view tree depth-first into one string, each TextView's text followed by "|", so a
     * row holding the label "School Diary" and a "view" button reads "School Diary|view|". Buttons
     * count because they are TextViews.
     */
    private static String texts(View view) {
        // A view that is INVISIBLE or GONE gives "", and its whole subtree is skipped, so hidden
        // labels never show up in the assertions.
        if (view.getVisibility() != View.VISIBLE) return "";
        // A TextView's own text comes before its children's. A ViewGroup that is not a TextView
        // starts empty.
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    /** Waits for the activity to start another and returns its class name. */
    private String started(Activity activity) {
        // peek leaves the intent queued, so the get on the next line can still take it. If nothing
        // is started while settling, the assertion fails here.
        assertTrue(settleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private SingleProductAct product(String id) {
        // The product id travels as the "product_id" string extra, the same extra the grid's
        // button sends.
        SingleProductAct activity = Robolectric.buildActivity(SingleProductAct.class, new Intent(app, SingleProductAct.class).putExtra("product_id", id)).setup().get();
        // A non-empty title shows that the product's details have arrived, so the price fields can
        // be read after this.
        assertTrue(settleUntil(() -> text(activity, R.id.text_title).length() > 0));
        return activity;
    }

    private void click(Activity activity, int id, String unitPrice, String quantity, String amount) {
        // Passing 0 reads the current line without tapping anything.
        if (id != 0) activity.findViewById(id).performClick();
        // The unit price, quantity and amount are joined into one "unit x qty = amount" string so
        // a failure shows all three. For example, quantity 2 at 250 is expected as "250 x 2 =
        // 500".
        assertEquals(unitPrice + " x " + quantity + " = " + amount,
                text(activity, R.id.text_amount) + " x " + text(activity, R.id.item_count) + " = " + text(activity, R.id.final_amount));
    }

    /** Opens the ticket list, checks its row count, taps the row and opens the ticket it starts. */
    private ViewPSupport_Ticket openTicket(Class<? extends Activity> list, int count, int row, String view) {
        Activity activity = Robolectric.buildActivity(list).setup().get();
        // The list is taken to be the first child of the content view.
        ListView rows = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The adapter only appears once the ticket rows have loaded, so the count is read after it
        // exists.
        assertTrue(settleUntil(() -> rows.getAdapter() != null));
        assertEquals(count, rows.getAdapter().getCount());
        // Tapping by position, with no row view, and using the row number as the id as well.
        rows.performItemClick(null, row, row);
        // The started intent is used as-is to build the ticket screen, so the ticket sees exactly
        // the extras the list sent, including "view".
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(view, intent.getStringExtra("view"));
        ViewPSupport_Ticket ticket = Robolectric.buildActivity(ViewPSupport_Ticket.class, intent).setup().get();
        // The student-name field filling in marks the ticket as loaded.
        assertTrue(settleUntil(() -> text(ticket, R.id.tv_studentName).length() > 0));
        return ticket;
    }

    @Test
    public void productsListShowsTheSchoolsProductsAndViewOpensOne() throws Exception {
        CategoriesPage page = Robolectric.buildActivity(CategoriesPage.class).setup().get();
        GridView grid = (GridView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The grid has no rows until the server answers, so the test waits for exactly the two
        // products.
        assertTrue(settleUntil(() -> grid.getChildCount() == 2));
        View row = grid.getChildAt(1);
        assertEquals("School Diary|view|", texts(row));
        ImageView image = row.findViewById(R.id.image);
        // loaded: the image fills the view (the placeholder is 16 px)
        assertTrue(settleUntil(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == image.getWidth()));
        // The row's "view" button opens the product screen with this row's product id, 502.
        row.findViewById(R.id.paynow).performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(SingleProductAct.class.getName(), opened.getComponent().getClassName());
        assertEquals("502", opened.getStringExtra("product_id"));
    }

    @Test
    public void productQuantityAndAttributePriceThenAddToCart() throws Exception {
        SingleProductAct activity = product("501");
        assertEquals("School T-Shirt", text(activity, R.id.text_title));
        assertTrue(settleUntil(() -> ((ImageView) activity.findViewById(R.id.prouct_image)).getDrawable() != null));
        // The screen opens at quantity 1. Pressing minus at 1 leaves it at 1, and each plus adds
        // one unit price to the amount.
        click(activity, 0, "250", "1", "250");
        click(activity, R.id.minus, "250", "1", "250");
        click(activity, R.id.plus, "250", "2", "500");
        click(activity, R.id.plus, "250", "3", "750");
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        settle();
        click(activity, 0, "300", "1", "300");
        click(activity, R.id.plus, "300", "2", "600");

        // Adding to the cart stores a line on the server with the chosen attribute (702) and
        // quantity 2.
        activity.findViewById(R.id.addcart).performClick();
        assertTrue(settleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your Product Added to Cart Successfully", shadowOf(dialog).getMessage().toString());
        JSONObject line = server.data.getJSONArray("carts").getJSONObject(0);
        assertEquals("1001 501 702 2", line.getString("student_id") + " " + line.getString("product_id") + " " + line.getString("product_attribute_id") + " " + line.getString("quantity"));
        // The positive button goes back to the product list. A second add then offers the neutral
        // button, which opens the cart, and leaves two cart lines.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(CategoriesPage.class.getName(), started(activity));
        activity.findViewById(R.id.addcart).performClick();
        assertTrue(settleUntil(() -> ShadowDialog.getLatestDialog() != dialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(CartActivity.class.getName(), started(activity));
        assertEquals(2, server.data.getJSONArray("carts").length());

        // The badge menu item also opens the cart.
        shadowOf(activity).clickMenuItem(R.id.badge);
        assertEquals(CartActivity.class.getName(), started(activity));
    }

    @Test
    public void productWithoutPriceOrWithPaiseCountsAndOfflineSaysSo() throws Exception {
        SingleProductAct activity = product("502");
        assertEquals("School Diary", text(activity, R.id.text_title));
        assertTrue(settleUntil(() -> ((ImageView) activity.findViewById(R.id.prouct_image)).getDrawable() != null));
        // Product 502 has no price, so the unit price and amount stay empty while the quantity
        // still counts up to 2.
        click(activity, R.id.plus, "", "2", "");
        // Changing the stub server's first product, 501, to a price with paise before reopening
        // it. The trace is 249.50 x 2 = 499.00, kept to two decimals.
        server.data.getJSONArray("products").getJSONObject(0).getJSONArray("attributes").getJSONObject(0).put("price", "249.50");
        click(product("501"), R.id.plus, "249.50", "2", "499.00");

        // A null active network makes the device offline, so opening the product shows the offline
        // toast instead of loading.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SingleProductAct.class, new Intent().putExtra("product_id", "501")).setup();
        assertEquals("Your not connected to internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openTicketShowsItsDetailsStaffCommentsAndImages() throws Exception {
        ViewPSupport_Ticket ticket = openTicket(PSupport_ViewOpenTickets.class, 1, 0, "OPENED");
        // The whole window's visible text is searched for each expected run. The assertion message
        // is the full text, so a failure shows what was on screen.
        String shown = texts(ticket.getWindow().getDecorView());
        for (String part : new String[]{"Aarav Sharma|VI-A|05-07-2021|ASSIGNED|Transport|Bus arrives late at our stop|",
                "Suresh  (Transport Incharge)|", "Anita  (Principal)|", "Suresh|We are checking the route timings|06-07-2021|"}) {
            assertTrue(shown, shown.contains(part));
        }
        ImageView photo = ticket.findViewById(R.id.cirImageView);
        // The student photo counts as loaded once its bitmap is as wide as the view.
        assertTrue(settleUntil(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == photo.getWidth()));
        // The button opens the gallery with the ticket's image names, comma-separated, plus the
        // school's upload folder on the server.
        ticket.findViewById(R.id.fab).performClick();
        Intent gallery = shadowOf(ticket).getNextStartedActivity();
        assertEquals(ImageGalleryView.class.getName(), gallery.getComponent().getClassName());
        assertEquals("ticket1.png,ticket2.png " + server.url() + "uploads/schools/SC1737/", gallery.getStringExtra("images") + " " + gallery.getStringExtra("Image_url"));
        // Back from a ticket starts the list that it was opened from.
        ticket.onBackPressed();
        assertEquals(PSupport_ViewOpenTickets.class.getName(), started(ticket));
    }

    @Test
    public void closedTicketHasNoCommentOrCloseAndBackReturnsToTheClosedList() {
        ViewPSupport_Ticket ticket = openTicket(PSupport_ViewClosedTickets.class, 1, 0, "CLOSED");
        assertEquals("Fees CLOSED", text(ticket, R.id.tv_issue) + " " + text(ticket, R.id.t_status));
        // On a closed ticket the close button is INVISIBLE and keeps its space, while the
        // add-comment button and the image button are GONE.
        assertEquals(View.INVISIBLE, ticket.findViewById(R.id.btn_close).getVisibility());
        assertEquals(View.GONE, ticket.findViewById(R.id.btn_add).getVisibility());
        assertEquals(View.GONE, ticket.findViewById(R.id.fab).getVisibility());
        ticket.onBackPressed();
        assertEquals(PSupport_ViewClosedTickets.class.getName(), started(ticket));
    }

    @Test
    public void emptyCommentIsRefusedAndACommentIsPostedAndShown() {
        ViewPSupport_Ticket ticket = openTicket(PSupport_ViewOpenTickets.class, 1, 0, "OPENED");
        ticket.findViewById(R.id.btn_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText comment = dialog.findViewById(R.id.et_comments);
        // Submitting an empty comment only sets an error on the field. No intent is started.
        dialog.findViewById(R.id.button).performClick();
        assertEquals("Please add Comments", String.valueOf(comment.getError()));
        comment.setText("Any update?");
        dialog.findViewById(R.id.button).performClick();
        // A posted comment restarts the ticket screen for ticket 901 in OPENED view, and the
        // rebuilt screen must show the commenter's name followed by the new comment.
        assertTrue(settleUntil(() -> shadowOf(ticket).peekNextStartedActivity() != null));
        Intent reload = shadowOf(ticket).getNextStartedActivity();
        assertEquals("901 OPENED", reload.getStringExtra("id") + " " + reload.getStringExtra("view"));
        ViewPSupport_Ticket shown = Robolectric.buildActivity(ViewPSupport_Ticket.class, reload).setup().get();
        assertTrue(settleUntil(() -> texts(shown.getWindow().getDecorView()).contains("Aarav|Any update?|")));
    }

    @Test
    public void closingCommentClosesTheTicketAndOpensTheClosedList() throws Exception {
        ViewPSupport_Ticket ticket = openTicket(PSupport_ViewOpenTickets.class, 1, 0, "OPENED");
        ticket.findViewById(R.id.btn_close).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_comments)).setText("Resolved now");
        // button1 sends the closing comment. The screen then opens the closed list and shows the
        // success toast.
        dialog.findViewById(R.id.button1).performClick();
        assertEquals(PSupport_ViewClosedTickets.class.getName(), started(ticket));
        assertEquals("Ticket Closed Successfully!", ShadowToast.getTextOfLatestToast());
        // The closed list now holds two rows, and its first row is the ticket that was just
        // closed.
        ViewPSupport_Ticket closed = openTicket(PSupport_ViewClosedTickets.class, 2, 0, "CLOSED");
        assertEquals("Transport CLOSED", text(closed, R.id.tv_issue) + " " + text(closed, R.id.t_status));
    }
}
