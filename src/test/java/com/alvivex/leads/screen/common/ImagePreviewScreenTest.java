/*
 * Tests the image preview screen. It needs the ImagePath extra, which can be a download URL or a
 * local file path. A missing extra must show a toast and leave the image empty.
 */
package com.alvivex.leads.screen.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.alvivex.leads.AppTest;
import com.alvivex.leads.R;
import com.alvivex.leads.common.Configs;
import com.alvivex.leads.utility.MultipartUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

public class ImagePreviewScreenTest extends AppTest {

    /**
     * Builds the screen for lead image 1; a null path leaves out the ImagePath extra altogether.
     */
    static ImagePreviewScreen preview(String path) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ImagePreviewScreen.class)
                .putExtra("ClientUserCode", "Lead").putExtra("ImageNo", 1);
        if (path != null)
            intent.putExtra("ImagePath", path);
        return Robolectric.buildActivity(ImagePreviewScreen.class, intent).setup().get();
    }

    @Test
    public void showsTheServersPhotoOrALocalFile() throws Exception {
        // Uploads a photo first so that the service has one to serve; the last line of the upload
        // reply is used as the lead code in the download URL.
        MultipartUtility upload = new MultipartUtility(Configs.IMAGE_UPLOAD_LEAD_URL, "UTF-8");
        upload.addFormField("CodeType", "LD");
        upload.addFilePart("File1", new File("src/main/res/drawable/no_image.png"));
        List<String> reply = upload.finish();
        String url = Configs.IMAGE_DOWNLOAD_URL_LEAD + "F&LeadCode=" + reply.get(reply.size() - 1);
        ImagePreviewScreen remote = preview(url);
        // A remote photo loads in the background, so the test waits for the drawable instead of
        // checking it at once.
        waitFor("the photo", () -> ((ImageView) remote.findViewById(R.id.imgPreview)).getDrawable() != null);

        ImagePreviewScreen local = preview(new File("src/main/res/drawable/no_image.png").getAbsolutePath());
        // A local file is decoded at once, so its bitmap width can be checked right after setup;
        // the expected width is 96 / 8, that is 12 pixels.
        assertEquals(96 / 8, ((BitmapDrawable) ((ImageView) local.findViewById(R.id.imgPreview)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void missingExtraIsReported() {
        ImagePreviewScreen screen = preview(null);
        assertEquals("There was some problem in loading the image!", ShadowToast.getTextOfLatestToast());
        assertNull(((ImageView) screen.findViewById(R.id.imgPreview)).getDrawable());
    }
}
