/*
 * Robolectric tests of the lead listing screen against the test service. The expected counts, rows
 * and sort order are fetched with server(), which sends the same ViewLeadListing request directly,
 * so the assertions follow whatever data the service holds. Together they cover paging, the status
 * and site-name filters with their labels, sort toggling and an empty result. They also check
 * date-range validation and the filter strings sent, a photo thumbnail opening the full-size
 * preview, and a reused holder keeping its placeholder. The last checks are that refresh is
 * followed by a timed reload and that a listing arriving after the screen is destroyed schedules
 * no further requests.
 */
package com.alvivex.leads.screen.leads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alvivex.leads.AppTest;
import com.alvivex.leads.R;
import com.alvivex.leads.adapter.leads.LeadListingAdapter;
import com.alvivex.leads.json.leads.LeadDetails;
import com.alvivex.leads.response.leads.LeadListingResponse;
import com.alvivex.leads.screen.common.ImagePreviewScreen;
import com.alvivex.leads.utility.MultipartUtility;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

public class LeadListingScreenTest extends AppTest {

    LeadListingScreen open() throws Exception {
        return open(dashboard(), R.id.nav_lead_listing);
    }

    /** What the service lists for the signed-in user with this filter and sort, first page. */
    static LeadListingResponse server(String filter, String sort) {
        // The JSON is built by concatenation, so filter and sort must not contain quotes; it asks
        // for page 1 of 25 rows for user U001, matching the first page the page labels below
        // expect.
        return new Gson().fromJson(serverCall("ViewLeadListing", "{\"UserCode\":\"U001\",\"Filter\":\"" + filter
                + "\",\"Sort\":\"" + sort + "\",\"PageIndex\":1,\"PageSize\":25}"), LeadListingResponse.class);
    }

    static String page(LeadListingScreen screen) {
        return ((TextView) screen.findViewById(R.id.lblPage)).getText().toString();
    }

    static String row(LeadListingScreen screen, int index, int field) {
        RecyclerView list = screen.findViewById(R.id.recyclerLeadListing);
        // Measuring and laying out the list at 480 by 8000 px makes it create child views for the
        // visible rows; index is a child position, which equals the adapter position only because
        // the list is not scrolled.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return ((TextView) list.getChildAt(index).findViewById(field)).getText().toString();
    }

    @Test
    public void listingPagesFiltersAndSorts() throws Exception {
        LeadListingScreen screen = open();
        // More than 25 leads are needed so that a second page exists.
        int total = server("", "LeadDate ASC").RecordCount;
        assertTrue(total > 25);
        assertEquals("1-25/" + total, page(screen));
        click(screen, R.id.btnNext);
        assertEquals("26-" + total + "/" + total, page(screen));
        // Next on the last page leaves the label unchanged.
        click(screen, R.id.btnNext);
        assertEquals("26-" + total + "/" + total, page(screen));
        click(screen, R.id.btnPrev);
        assertEquals("1-25/" + total, page(screen));

        click(screen, R.id.iBtnFilter);
        click(screen, R.id.txtLeadListing_Status);
        // The Approved status filter shows only as many rows as the service counts for
        // STATUS^APRV.
        click(screen, R.id.txtLeadListing_APRV);
        LeadListingResponse approved = server("STATUS^APRV", "LeadDate ASC");
        assertEquals("1-" + approved.RecordCount + "/" + approved.RecordCount, page(screen));
        assertEquals("Approved", row(screen, 0, R.id.txtLeadStatus));
        // findViewById from the root view returns the first txtLeadColour in the tree, which is
        // the colour strip of the top row.
        assertEquals(((ColorDrawable) screen.findViewById(R.id.recyclerLeadListing).getRootView().findViewById(R.id.txtLeadColour).getBackground()).getColor(),
                ContextCompat.getColor(screen, R.color.lead_Approve));
        click(screen, R.id.iBtnFilter);
        assertEquals("Status : Approve", ((TextView) screen.findViewById(R.id.txtLeadListing_CurrentFilter)).getText().toString());

        // The expected count is for SITENAME^shop alone, so a site-name filter replaces the status
        // filter rather than adding to it.
        click(screen, R.id.txtLeadListing_SiteName);
        ((EditText) screen.findViewById(R.id.edtLeadListingSearch_SiteName)).setText("shop");
        click(screen, R.id.btnLeadListing_ApplySiteName);
        assertEquals("1-" + server("SITENAME^shop", "LeadDate ASC").RecordCount + "/" + server("SITENAME^shop", "LeadDate ASC").RecordCount, page(screen));

        // The first press of the site-name sort gives ascending order and the second gives
        // descending order, each compared with the service's own first row.
        click(screen, R.id.iBtnSort);
        click(screen, R.id.btnLeadListingSort_SN);
        assertEquals(server("SITENAME^shop", "SiteName ASC").List.get(0).SiteName, row(screen, 0, R.id.txtSiteName));
        click(screen, R.id.iBtnSort);
        click(screen, R.id.btnLeadListingSort_SN);
        assertEquals(server("SITENAME^shop", "SiteName DESC").List.get(0).SiteName, row(screen, 0, R.id.txtSiteName));

        click(screen, R.id.iBtnFilter);
        // A site name that nothing matches shows a toast.
        click(screen, R.id.txtLeadListing_SiteName);
        ((EditText) screen.findViewById(R.id.edtLeadListingSearch_SiteName)).setText("no such site");
        click(screen, R.id.btnLeadListing_ApplySiteName);
        assertEquals("No record found!", ShadowToast.getTextOfLatestToast());

        click(screen, R.id.iBtnFilter);
        // Clearing the filter returns to the unfiltered first page and total.
        click(screen, R.id.btnLeadListing_ClearFilter);
        assertEquals("1-25/" + total, page(screen));
    }

    @Test
    public void dateRangesAreCheckedAndSent() throws Exception {
        LeadListingScreen screen = open();
        click(screen, R.id.iBtnFilter);
        // A from date after the to date shows a toast and sends nothing, so the request count is
        // unchanged.
        click(screen, R.id.txtLeadListing_Date);
        ((TextView) screen.findViewById(R.id.txtFDate)).setText("10/12/2026");
        ((TextView) screen.findViewById(R.id.txtTDate)).setText("01/12/2026");
        int calls = serverCalls().size();
        click(screen, R.id.btnLeadListing_ApplyLeadDate);
        assertEquals("Please select valid date range!", ShadowToast.getTextOfLatestToast());
        assertEquals(calls, serverCalls().size());
        ((TextView) screen.findViewById(R.id.txtFDate)).setText("01/12/2026");
        ((TextView) screen.findViewById(R.id.txtTDate)).setText("10/12/2026");
        // The valid range is sent as LEADDATE^from^to in the first request after the count.
        click(screen, R.id.btnLeadListing_ApplyLeadDate);
        assertTrue(serverCalls().get(calls).contains("\"Filter\":\"LEADDATE^01/12/2026^10/12/2026\""));

        click(screen, R.id.iBtnFilter);
        // With only the from time typed, both ends of the range take the date shown in txtToDate,
        // and the end time is 23:59; this is the second request after the count.
        click(screen, R.id.txtLeadListing_QualityDate);
        ((TextView) screen.findViewById(R.id.txtFromTime)).setText("08:30");
        click(screen, R.id.btnLeadListing_QualityDateTime);
        String today = ((TextView) screen.findViewById(R.id.txtToDate)).getText().toString();
        assertTrue(serverCalls().get(calls + 1).contains("\"Filter\":\"QUALIFYDATETIME^" + today + " 08:30^" + today + " 23:59\""));
    }

    @Test
    public void photoThumbnailOpensThePreviewAndTheListReloads() throws Exception {
        // A lead with a photo, saved the way the lead screen does it.
        File photo = File.createTempFile("lead", ".jpg");
        // The photo bytes are a copy of no_image.png, so the placeholder and the uploaded image
        // look alike.
        Files.write(photo.toPath(), Files.readAllBytes(new File("src/main/res/drawable/no_image.png").toPath()));
        MultipartUtility upload = new MultipartUtility("https://uploads.example/biz/ImageUploader.ashx?Action=UP", "UTF-8");
        upload.addFormField("CodeType", "LD");
        upload.addFilePart("File1", photo);
        List<String> reply = upload.finish();
        // The last line of the upload reply is used as the lead code; giving the site a name that
        // starts with AAA puts it first under name sort.
        String code = reply.get(reply.size() - 1);
        serverCall("SaveMyLeads", "{\"UserCode\":\"U001\",\"LeadCode\":\"" + code + "\",\"SiteName\":\"AAA PHOTO SITE\",\"LeadAddress\":\"Here\"}");

        LeadListingScreen screen = open();
        click(screen, R.id.iBtnSort);
        click(screen, R.id.btnLeadListingSort_SN);
        assertEquals("AAA PHOTO SITE", row(screen, 0, R.id.txtSiteName));
        // Waits until a thumbnail download (ImgType=T) for this lead appears in the request log.
        waitFor("the thumbnail", () -> {
            try {
                return serverCalls().stream().anyMatch(c -> c.contains("DOWN") && c.contains("LeadCode=" + code) && c.contains("ImgType=T"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        RecyclerView list = screen.findViewById(R.id.recyclerLeadListing);
        list.getChildAt(0).findViewById(R.id.imgLeadListing).performClick();
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImagePreviewScreen.class.getName(), preview.getComponent().getClassName());
        // Tapping the thumbnail opens the preview with the full-size image (ImgType=F) of the same
        // lead.
        assertTrue(preview.getStringExtra("ImagePath").endsWith("ImgType=F&LeadCode=" + code));

        // A holder rebound to a lead without a photo while its photo still loads keeps the placeholder.
        for (int i = 0; i < list.getChildCount(); i++)
            Glide.with(screen).clear((View) list.getChildAt(i).findViewById(R.id.imgLeadListing));
        // Clearing every row's Glide request and the memory cache makes the next loads go back to
        // the server, so the reused holder's late photo really arrives after it has been rebound.
        Glide.get(screen).clearMemory();
        // Finds the first lead without a photo under name sort; an IndexOutOfBoundsException
        // follows if every lead has one.
        List<LeadDetails> rows = server("", "SiteName ASC").List;
        int plain = 0;
        while (rows.get(plain).HasPhoto)
            plain++;
        LeadListingAdapter adapter = (LeadListingAdapter) list.getAdapter();
        // reused is bound to the photo row and at once rebound to a plain row; other, bound to the
        // photo row, signals when that photo has loaded, after which reused must still show
        // no_image.
        LeadListingAdapter.RecyclerViewHolder reused = adapter.createViewHolder(list, 0), other = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(reused, 0);
        adapter.bindViewHolder(reused, plain);
        adapter.bindViewHolder(other, 0);
        waitFor("the photo", () -> ((ImageView) other.itemView.findViewById(R.id.imgLeadListing)).getDrawable() != null);
        assertEquals(R.drawable.no_image, shadowOf(((ImageView) reused.itemView.findViewById(R.id.imgLeadListing)).getDrawable()).getCreatedFromResId());

        int calls = serverCalls().size();
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        loaded(screen);
        // After refresh and a minute of looper time, exactly two ViewLeadListing requests follow:
        // the refresh and one more sent as that time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        loaded(screen);
        assertEquals(2, serverCalls().subList(calls, serverCalls().size()).stream().filter(c -> c.contains("ViewLeadListing")).count());
    }

    @Test
    public void aListingThatArrivesAfterTheScreenIsGoneStartsNoPolling() throws Exception {
        ActivityController<LeadListingScreen> controller = start(dashboard(), R.id.nav_lead_listing);
        LeadListingScreen screen = loaded(controller.get());
        int calls = serverCalls().size();
        // SyncData sends a listing request and the activity is destroyed before its reply is
        // handled; two minutes of looper time then add no request beyond that one.
        screen.SyncData();
        controller.pause().stop().destroy();
        loaded(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        loaded(screen);
        assertEquals(calls + 1, serverCalls().size());
    }
}
