package com.alvivex.leads.screen.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvivex.leads.AppTest;
import com.alvivex.leads.R;
import com.alvivex.leads.response.common.InitMyAccountResponse;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class MyAccountScreenTest extends AppTest {

    static MyAccountScreen open(MenuScreen from) throws Exception {
        return open(from, R.id.nav_my_account);
    }

    static String text(MyAccountScreen screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static InitMyAccountResponse server() {
        return new Gson().fromJson(serverCall("InitMyAccount", "{\"UserCode\":\"U001\"}"), InitMyAccountResponse.class);
    }

    @Test
    public void accountIsShownSavedWithANewPhotoAndThePhotoDeleted() throws Exception {
        MyDashboardScreen dashboard = dashboard();
        MyAccountScreen screen = open(dashboard);
        assertEquals("Ravi Mehta", text(screen, R.id.txtEmployeeName));
        assertEquals("E1001", text(screen, R.id.txtEmpId));
        assertEquals("ravi.mehta@example.com", text(screen, R.id.txtEmail));
        assertEquals("+91", text(screen, R.id.lblCode));
        assertEquals("IN", ((Map.Entry<?, ?>) ((Spinner) screen.findViewById(R.id.spnMobileContry)).getSelectedItem()).getKey());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.imgDelete1).getVisibility());

        ((EditText) screen.findViewById(R.id.txtMobileNo)).setText("9123456780");
        MyLeadsScreenTest.takePhoto(screen);
        screen.findViewById(R.id.btnSave).performClick();
        waitFor("the save", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Account details saved successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("9123456780", server().UserMobileNo);
        assertTrue(server().HasPhoto);

        MyAccountScreen again = open(dashboard);
        assertEquals("9123456780", text(again, R.id.txtMobileNo));
        assertEquals(View.VISIBLE, again.findViewById(R.id.imgDelete1).getVisibility());
        again.findViewById(R.id.img1).performClick();
        Intent preview = shadowOf(again).getNextStartedActivity();
        assertEquals("U001", preview.getStringExtra("ClientUserCode"));
        assertTrue(preview.getStringExtra("ImagePath").endsWith("CodeType=EMP&ImgType=T&UserCode=U001"));

        again.findViewById(R.id.imgDelete1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the delete", () -> again.findViewById(R.id.imgDelete1).getVisibility() == View.INVISIBLE
                && again.findViewById(R.id.lyrLoadingMain).getVisibility() == View.GONE);
        assertFalse(server().HasPhoto);

        ShadowToast.reset();
        again.findViewById(R.id.imgDelete1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the failed delete", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("There was some problem deleting image!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mobileNumberIsRequiredWithTenDigits() throws Exception {
        MyAccountScreen screen = open(dashboard());
        int calls = serverCalls().size();
        ((EditText) screen.findViewById(R.id.txtMobileNo)).setText("");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("Value must be provided!", String.valueOf(((EditText) screen.findViewById(R.id.txtMobileNo)).getError()));
        ((EditText) screen.findViewById(R.id.txtMobileNo)).setText("98765");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("Mobile No. is too small!", String.valueOf(((EditText) screen.findViewById(R.id.txtMobileNo)).getError()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(calls, serverCalls().size());
    }
}
