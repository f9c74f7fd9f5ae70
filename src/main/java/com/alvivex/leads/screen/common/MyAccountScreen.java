/*
 * Loads the signed-in user's account from a web service and shows name, ID and email read-only,
 * with an editable mobile number and dial-code country picker and a single profile photo slot.
 * onCreate reads UserCode from preferences and starts InitMyAccountTask, whose parsed
 * AccountResponse drives onDetailsReceived to build the country spinner, fill the fields and show
 * the photo. Photos come from the camera or gallery through onActivityResult, are re-saved as a
 * JPEG in the app's files folder and recorded in ImagePathList slot 1. Save validates the mobile
 * number, posts SaveMyAccount and, on success, uploads any local photo as multipart. Every slow
 * step runs between StartSync and EndSync, which swap the details frame for the loading overlay.
 */
package com.alvivex.leads.screen.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.alvivex.leads.R;
import com.alvivex.leads.common.MyPreference;
import com.alvivex.leads.communication.Base64;
import com.alvivex.leads.communication.BasicNameValuePair;
import com.alvivex.leads.communication.WebServiceHandler;
import com.alvivex.leads.request.common.InitMyAccountRequest;
import com.alvivex.leads.request.common.SaveMyAccountRequest;
import com.alvivex.leads.response.common.DeletePhotoResponse;
import com.alvivex.leads.response.common.InitMyAccountResponse;
import com.alvivex.leads.response.common.SaveMyAccountResponse;
import com.alvivex.leads.utility.CameraUtility;
import com.alvivex.leads.utility.HtmlCompat;
import com.alvivex.leads.utility.MultipartUtility;
import com.alvivex.leads.utility.ScreenUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountScreen extends MenuScreen implements View.OnClickListener, AdapterView.OnItemSelectedListener{
    Activity objActivity;
    RelativeLayout lyrLoadingMain;
    LinearLayout lyrFrameDetails;
    EditText txtEmployeeName;
    EditText txtEmpId;
    EditText txtEmail;
    EditText txtMobileNo;
    Spinner spnMobileContry;
    TextView lblCode;

    LinearLayout btnSave, btnCancel;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * camera, gallery and preview results apart.
     */
    private final int REQUEST_CAMERA = 1;
    private final int SELECT_FILE = 2;
    private final int PREVIEW_IMAGE = 3;

    /**
     * Keyed by country code with the flag-and-abbreviation label as value; insertion order is
     * kept, so an entry's index in keySet equals its spinner position, which onDetailsReceived
     * relies on.
     */
    public LinkedHashMap<String, String> CountryComboList = new LinkedHashMap<String, String>();
    LinearLayout imgUpload1, imgDelete1;
    ImageView img1;

    /**
     * Maps an image slot to one of three kinds of value: an empty string for no photo, a server
     * image URL (recognized by the imageuploader.ashx substring), or an absolute path to a local
     * JPEG not yet uploaded.
     */
    public HashMap<Integer, String> ImagePathList = new HashMap<Integer, String>();
    String UserCode, EmailId, Mobileno, CountryCode;
    /**
     * LastImageNo is set when a photo option is chosen and read back in PostActivityResult after
     * the external activity returns; MaxImages bounds the slot loop in SaveImage.
     */
    int LastImageNo = 0, MaxImages = 1;

    private final String OPT_TAKE_PHOTO = "Take Photo";
    private final String OPT_SELECT_PHOTO = "Select saved photo";
    private final String OPT_CANCEL = "Cancel";
    /**
     * The dialog reports the tapped row's index into this array, and OnImageOptionSelected
     * compares the text at that index, so the order here is the order shown.
     */
    final CharSequence[] arrImageSelection = {OPT_TAKE_PHOTO, OPT_SELECT_PHOTO, OPT_CANCEL};

    /**
     * LastURI and LastFilePath are set by GetImageURI before the camera or picker is launched and
     * read in onActivityResult, because the result intent does not carry the destination.
     */
    Uri LastURI = null;
    InitMyAccountResponse AccountResponse;
    DeletePhotoResponse DeleteResponse;
    SaveMyAccountResponse SaveAccountResponse;
    /**
     * When true, the SaveMyAccount response handling skips the photo upload.
     */
    boolean IsError = false;
    String LastFilePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates this screen's layout into FrameContainer, the content area inherited from
        // MenuScreen.
        getLayoutInflater().inflate(R.layout.screen_my_account, FrameContainer);

        objActivity = this;

        // Must run before the next lines, since it assigns the view fields, including imgDelete1,
        // that they use.
        addListenerOnButton();
        // Falls back to an empty string, so later string operations on UserCode do not meet null.
        UserCode = MyPreference.GetString(objActivity, "UserCode", "");

        // The delete button stays hidden until ShowImage reveals it for a server photo.
        imgDelete1.setVisibility(View.INVISIBLE);

        new InitMyAccountTask().execute();
    }

    protected void onResume() {
        super.onResume();
        // Marks this screen's entry in the MenuScreen menu each time it returns to the foreground.
        SelectMenuItem(MENU_MY_ACCOUNT);
    }

    void addListenerOnButton() {
        lyrFrameDetails = (LinearLayout) findViewById(R.id.lyrFrameDetails);
        lyrLoadingMain = (RelativeLayout) findViewById(R.id.lyrLoadingMain);

        img1 = (ImageView) findViewById(R.id.img1);
        imgUpload1 = (LinearLayout) findViewById(R.id.imgUpload1);
        imgDelete1 = (LinearLayout) findViewById(R.id.imgDelete1);

        img1.setOnClickListener(this);
        imgUpload1.setOnClickListener(this);
        imgDelete1.setOnClickListener(this);

        txtEmployeeName = (EditText) findViewById(R.id.txtEmployeeName);
        txtEmpId = (EditText) findViewById(R.id.txtEmpId);
        txtEmail = (EditText) findViewById(R.id.txtEmail);

        spnMobileContry = (Spinner) findViewById(R.id.spnMobileContry);
        txtMobileNo = (EditText) findViewById(R.id.txtMobileNo);
        lblCode = (TextView) findViewById(R.id.lblCode);

        btnCancel = (LinearLayout) findViewById(R.id.btnCancel);
        btnSave = (LinearLayout) findViewById(R.id.btnSave);

        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Caps input at 10 characters; together with the length check in onClick the number must
        // be exactly 10 characters long.
        txtMobileNo.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imgUpload1) {
                ShowImageSelectionOption(1);
        } else if (id == R.id.imgDelete1) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(MyAccountScreen.this, R.style.DialogStyle);
                builder.setTitle(getString(R.string.app_name)).setIcon(R.drawable.ic_launcher)
                        .setMessage("Are you sure you want to Delete?");

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        new DeleteImageTask().execute();
                    }
                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
        } else if (id == R.id.img1) {
                ShowPreview(1);

        } else if (id == R.id.btnCancel) {
                onBackPressed();

        } else if (id == R.id.btnSave) {
                // Rejects a number that is blank after trimming, marks the field with an error and
                // focuses it.
                if(txtMobileNo.getText().toString().trim().isEmpty()) {
                    txtMobileNo.setError(HtmlCompat.fromHtml("<font color='white'>Value must be provided!</font>"));
                    txtMobileNo.setFocusableInTouchMode(true);
                    txtMobileNo.requestFocus();
                    return;
                }

                // Rejects fewer than 10 characters; this test counts the raw text, so spaces count
                // toward the length.
                if(!txtMobileNo.getText().toString().trim().isEmpty() && txtMobileNo.getText().length() < 10) {
                    txtMobileNo.setError(HtmlCompat.fromHtml("<font color='white'>Mobile No. is too small!</font>"));
                    txtMobileNo.setFocusableInTouchMode(true);
                    txtMobileNo.requestFocus();
                    return;
                }

                EmailId = txtEmail.getText().toString();
                // Prefixes the dial code shown in lblCode, e.g. "+91" and "9876543210" become
                // "+919876543210".
                Mobileno = lblCode.getText().toString() + txtMobileNo.getText().toString();
                // Spinner items are cast to Map.Entry and the key taken, giving the country code
                // rather than the flag label.
                CountryCode =(String) ((Map.Entry)(spnMobileContry.getSelectedItem())).getKey();

                new SaveMyAccountSyncTask().execute();
        }
    }

    /**
     * Rebuilds CountryComboList from AccountResponse.CountryList, leaving it empty when the list
     * is null or empty; a repeated CountryCode keeps its first position but takes the later label.
     */
    void GenerateCountrySpinner() {
        CountryComboList.clear();
        if (AccountResponse.CountryList == null)
            return;

        if (AccountResponse.CountryList.size() == 0)
            return;

        for (int i = 0; i < AccountResponse.CountryList.size(); i++) {
            CountryComboList.put(AccountResponse.CountryList.get(i).CountryCode, ScreenUtility.LocaleToEmoji(AccountResponse.CountryList.get(i).FlagCode) + " " + AccountResponse.CountryList.get(i).CountryAbr);
        }
    }

    /**
     * Reacts only to the country spinner; the listener is attached after the initial selection in
     * onDetailsReceived, so it fires for user changes.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        int id = adapterView.getId();
        if (id == R.id.spnMobileContry) {
                String country = (String) ((Map.Entry)(spnMobileContry.getSelectedItem())).getKey();
                onCountrySelected(country);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Finds the first country whose code matches case-insensitively and shows its dial code with a
     * leading plus; with no match lblCode keeps its previous text.
     */
    public void onCountrySelected(String CountryCode) {
        ScreenUtility.Log("Country Code", CountryCode);
        if (AccountResponse.CountryList == null)
            return;

        for (int j = 0; j < AccountResponse.CountryList.size(); j++) {
            if (AccountResponse.CountryList.get(j).CountryCode.equalsIgnoreCase(CountryCode)) {
                lblCode.setText("+" + AccountResponse.CountryList.get(j).DialCode);
                break;
            }
        }
    }

    /**
     * Hides the details frame and shows the loading overlay; exceptions are logged rather than
     * thrown.
     */
    void StartSync() {
        try {
            lyrFrameDetails.setVisibility(View.GONE);
            lyrLoadingMain.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses StartSync, restoring the details frame.
     */
    void EndSync() {
        try {
            lyrLoadingMain.setVisibility(View.GONE);
            lyrFrameDetails.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // IMAGE SELECTION
    private void ShowImageSelectionOption(final int imageNo) {
        // The loading overlay stays up while the chooser and the camera or picker are open. It is
        // cleared by cancel, by OPT_CANCEL, by a non-OK result, by PostActivityResult, or when the
        // photo cannot be taken or saved.
        StartSync();

        // Items, not positive or negative buttons, carry the choices, so each tap goes to
        // OnImageOptionSelected with the row index.
        AlertDialog.Builder builder = new AlertDialog.Builder(MyAccountScreen.this);
        builder.setTitle("Profile Photo");
        builder.setItems(arrImageSelection, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                OnImageOptionSelected(dialog, item, imageNo);
            }
        });

        // Fires when the dialog is dismissed by back or an outside tap, so the overlay is cleared
        // in that case too.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                EndSync();
            }
        });

        builder.show();
    }

    void OnImageOptionSelected(DialogInterface dialog, int item, int imageNo) {
        // Builds a per-user, per-slot file name with slashes removed so it stays one path segment,
        // e.g. UserCode "AB/12" and slot 1 give "AB12_1"; each new photo for a slot reuses the
        // same file.
        String ImageName = UserCode.replace("/", "") + "_" + imageNo;

        LastImageNo = imageNo;

        if (arrImageSelection[item].equals(OPT_TAKE_PHOTO)) {
            try {
                Intent intent_TakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Returns null when the images folder cannot be created; the camera is then not
                // launched and the overlay is cleared.
                LastURI = GetImageURI(ImageName);

                if (LastURI != null) {
                    // The camera writes the full-size photo straight to the FileProvider URI
                    // rather than returning it in the result intent.
                    intent_TakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, LastURI);
                    startActivityForResult(intent_TakePhoto, REQUEST_CAMERA);
                } else {
                    ScreenUtility.ShowToast(MyAccountScreen.this, "There was some problem accessing storage for saving images!", Toast.LENGTH_LONG);
                    EndSync();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ScreenUtility.ShowToast(MyAccountScreen.this, ex.getMessage(), Toast.LENGTH_LONG);
                EndSync();
            }
        } else if (arrImageSelection[item].equals(OPT_SELECT_PHOTO)) {
            // For a gallery pick this URI is not handed to the picker; the call is made to set
            // LastFilePath, the file the pick is later copied into.
            LastURI = GetImageURI(ImageName);

            Intent intent_SelectPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent_SelectPhoto.setType("image/*");
            // The picked image's slot travels as an extra on the picker intent.
            intent_SelectPhoto.putExtra("ImageNo", imageNo);
            startActivityForResult(Intent.createChooser(intent_SelectPhoto, "Select File"), SELECT_FILE);
        } else if (arrImageSelection[item].equals(OPT_CANCEL)) {
            dialog.dismiss();
            EndSync();
        }
    }

    /**
     * Resolves the destination file and, as a side effect, stores its absolute path in
     * LastFilePath; returns null only when GetImageFileForSave does.
     */
    Uri GetImageURI(String FileName) {
        File HistoryFile = GetImageFileForSave(FileName);
        Uri HistoryFileUri = null;

        if (HistoryFile != null) {
            LastFilePath = HistoryFile.getAbsolutePath();
            // The authority string must name a FileProvider that covers this folder, otherwise
            // getUriForFile throws.
            HistoryFileUri = FileProvider.getUriForFile(this, "com.alvivex.leads.provider", HistoryFile);
        }

        return HistoryFileUri;
    }

    /**
     * Builds the path "<files dir>/OmegaLeads/<FileName>.jpg" in app-private storage, creating the
     * folder first; the file itself is not created here.
     */
    File GetImageFileForSave(String FileName) {
        File imagesFolder = new File(getFilesDir(), "OmegaLeads");

        if (!imagesFolder.exists()) {
            if (!imagesFolder.mkdirs()) {
                ScreenUtility.Log("Image Folder", "ERROR");
                return null;
            }
        }

        File image = new File(imagesFolder.getPath() + File.separator + FileName + ".jpg");

        return image;
    }

    /**
     * Looks up the filesystem path of a gallery item through its DATA column and returns the first
     * row; loadInBackground runs synchronously on the calling thread.
     */
    String GetPathForSelectedImage(Uri uriImage) {
        String[] projection = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(this, uriImage, projection, null, null, null);
        Cursor cursor = loader.loadInBackground();
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            return cursor.getString(column_index);
        } finally {
            // The cursor is closed in finally so it is released even when the column lookup
            // throws.
            cursor.close();
        }
    }

    /**
     * Decodes the source into a Bitmap and writes it again through CameraUtility.SaveBitmap, so
     * the destination is a re-encoded image rather than a byte copy; any IOException or other
     * Throwable, such as running out of memory while decoding, yields false.
     */
    boolean TransferFile(String FromPath, String ToPath, boolean IsCompressed) {
        try {
            ScreenUtility.Log("Source", FromPath);
            ScreenUtility.Log("Destination", ToPath);

            File f = new File(FromPath);
            FileInputStream in = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return CameraUtility.SaveBitmap(ToPath, bitmap);
        } catch (IOException iex) {
            iex.printStackTrace();
            return false;
        } catch (Throwable t) {
        }
        return false;
    }

    void ShowImage(String ImagePath, ImageView ImgView, LinearLayout LyrDelete) {
        // A server URL gets the placeholder first, the delete button, and a thumbnail loaded by
        // Glide with both caches bypassed so a replaced or deleted photo is not shown stale.
        if (ImagePath.toLowerCase().contains("imageuploader.ashx")) {
            LyrDelete.setVisibility(View.VISIBLE);
            ImgView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.avatar_gray));

            // Swaps the full-image parameter for the thumbnail one, e.g. "...ImgType=F..." becomes
            // "...ImgType=T...".
            String ThumbURL = ImagePath.replace("ImgType=F", "ImgType=T");

            Glide.with(this)
                    .load(ThumbURL)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(ImgView);
        } else {
            // A local path is decoded through CameraUtility; the delete button is left as it is,
            // and a null bitmap leaves the previous image.
            Bitmap bitmap = CameraUtility.GetBitmapFromPath(ImagePath, 2);

            if (bitmap != null) {
                ImgView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Opens ImagePreviewScreen for a slot; an empty path does nothing, and a local path whose file
     * is gone shows a toast instead.
     */
    void ShowPreview(int imageNo) {
        String ImagePath = ImagePathList.get(imageNo);

        try {
            if (ImagePath.isEmpty()) {
                return;
            }

            if (!ImagePath.toLowerCase().contains("imageuploader.ashx")) {
                File file = new File(ImagePath);

                if (!file.exists()) {
                    ScreenUtility.ShowToast(objActivity, "Oops...Image File not found!", Toast.LENGTH_LONG);
                    return;
                }
            }

            Intent previewIntent = new Intent(MyAccountScreen.this, ImagePreviewScreen.class);
            previewIntent.putExtra("ClientUserCode", UserCode);
            previewIntent.putExtra("ImageNo", imageNo);
            previewIntent.putExtra("ImagePath", ImagePath);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing preview instance above this screen
            // instead of stacking another.
            previewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(previewIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Copied before any other work because LastURI is overwritten whenever a new photo option
        // is chosen.
        Uri TempURI = LastURI;

        String ImgFilePath = "";
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (resultCode == RESULT_OK) {
                // A preview result needs no file handling.
                if (requestCode == PREVIEW_IMAGE)
                    return;
                boolean TransferStatus = false;

                if (requestCode == REQUEST_CAMERA) {
                    // The camera already wrote to LastFilePath, so no copy is needed.
                    ImgFilePath = LastFilePath;
                } else if (requestCode == SELECT_FILE) {
                    ImgFilePath = LastFilePath;
                    // The picked item's real path is resolved and its image copied into
                    // LastFilePath, making both sources end in the same app-owned file.
                    String srcPath = GetPathForSelectedImage(data.getData());

                    TransferStatus = TransferFile(srcPath, ImgFilePath, false);
                }

                ScreenUtility.Log("Image Path", "" + TempURI);
                ScreenUtility.Log("Image File Path", "" + ImgFilePath);

                boolean CompressionStatus;

                // Camera output is passed through CameraUtility.SaveBitmap at its own path. A
                // gallery pick takes its status from TransferStatus, the result of the copy.
                if (requestCode == REQUEST_CAMERA)
                    CompressionStatus = CameraUtility.SaveBitmap(ImgFilePath);
                else
                    CompressionStatus = TransferStatus;

                // A failed save or copy clears the overlay and leaves the slot and displayed photo
                // unchanged.
                if (!CompressionStatus) {
                    EndSync();
                    return;
                }

                // Asks the media scanner to index the new file through its FileProvider URI.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(TempURI);
                this.sendBroadcast(mediaScanIntent);

                if (requestCode == REQUEST_CAMERA) {
                    final String strPath = ImgFilePath;

                    // The camera result is shown 500 ms later through a main-thread Handler; a
                    // gallery pick is shown at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PostActivityResult(strPath);
                        }
                    }, 500);
                } else
                    PostActivityResult(ImgFilePath);
            } else {
                // Cancelled or failed camera and picker results land here and clear the overlay
                // raised by ShowImageSelectionOption.
                EndSync();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ScreenUtility.ShowToast(MyAccountScreen.this, "There was some problem saving the image!", Toast.LENGTH_LONG);
            EndSync();
        }
    }

    /**
     * Records the new local path for the slot chosen earlier, redraws slot 1 only, and ends the
     * loading state.
     */
    void PostActivityResult(String ImgFilePath) {
        ImagePathList.put(LastImageNo, ImgFilePath);

        if (LastImageNo == 1)
            ShowImage(ImgFilePath, img1, imgDelete1);

        EndSync();
    }

    /**
     * Draws slot 1 from ImagePathList: an empty path shows the gray avatar and hides delete,
     * anything else goes through ShowImage.
     */
    public void ViewImage() {
        String ImagePath = ImagePathList.get(1);
        if (ImagePath.isEmpty()) {
            imgDelete1.setVisibility(View.INVISIBLE);
            img1.setImageResource(R.drawable.avatar_gray);
        } else {
            ShowImage(ImagePath, img1, imgDelete1);
        }
    }

    /**
     * On success hides delete, shows the avatar and removes the local file if the slot path names
     * one; a server URL names no local file, so nothing is deleted then; failure only shows a
     * toast.
     */
    void PostDeleteImage1(boolean IsSuccess) {
        String ImagePath = ImagePathList.get(1);
        File file = new File(ImagePath);

        if (IsSuccess) {
            imgDelete1.setVisibility(View.INVISIBLE);
            img1.setImageDrawable(ContextCompat.getDrawable(objActivity, R.drawable.avatar_gray));

            if (file.exists()) {
                if (!file.delete())
                    ScreenUtility.ShowToast(objActivity, "There was some problem deleting image!", Toast.LENGTH_LONG);
            }
        } else {
            ScreenUtility.ShowToast(objActivity, "There was some problem deleting image!", Toast.LENGTH_LONG);
        }

        EndSync();
    }

    /**
     * Fills the screen after InitMyAccountTask succeeds, or shows a toast when no response was
     * parsed; exceptions are logged.
     */
    public void onDetailsReceived(Activity activity) {
        try {
            if (AccountResponse == null) {
                ScreenUtility.ShowToast(activity, "No data available!", Toast.LENGTH_SHORT);
                return;
            } else {
                GenerateCountrySpinner();

                ScreenUtility.BindCombo(spnMobileContry, CountryComboList, activity);
                // indexOf yields -1 when the saved country code is absent from the list.
                int position = new ArrayList<String>(CountryComboList.keySet()).indexOf(AccountResponse.MobileCountryCode);

                // Passing false selects without animation; the listener is not attached yet, so
                // the dial code is set directly on the next line.
                spnMobileContry.setSelection(position, false);
                onCountrySelected(AccountResponse.MobileCountryCode);

                ViewRecord();

                // Attached last so that filling the form does not route through onItemSelected.
                spnMobileContry.setOnItemSelectedListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the account into the form; only the mobile number stays editable, and the employee ID
     * comes from preferences rather than the response.
     */
    void ViewRecord() {
        txtMobileNo.setText(AccountResponse.UserMobileNo);
        txtEmail.setText(AccountResponse.UserEmailId);
        txtEmpId.setText(MyPreference.GetString(objActivity, "UserId", ""));
        txtEmployeeName.setText(AccountResponse.UserName);
        txtEmail.setEnabled(false);
        txtEmpId.setEnabled(false);
        txtEmployeeName.setEnabled(false);

        String ImagePath = "";

        // With a server photo the slot holds its thumbnail URL built from UserCode; otherwise it
        // holds an empty string, which ViewImage treats as no photo.
        if(AccountResponse.HasPhoto)
            ImagePath = "https://leads-server.example/biz/ImageUploader.ashx?Action=DOWN&CodeType=EMP&ImgType=T&UserCode=" + UserCode ;

        ImagePathList.put(1, ImagePath);
        ViewImage();

    }

    /**
     * Fetches the account with InitMyAccount; the String result is an empty string on success or a
     * message to show, and onPostExecute acts on it on the main thread.
     */
    class InitMyAccountTask extends AsyncTask<Void, Void, String> {
        protected void onPreExecute() {
            StartSync();
            // A default response is in place before the call, so AccountResponse is not left from
            // an earlier run while the request is in flight.
            AccountResponse = new InitMyAccountResponse();
        }

        protected String doInBackground(Void... urls) {
            // Runs off the main thread; a null reply means no connection and becomes a retry
            // message.
            String response = WebServiceHandler.MakeServiceCall("InitMyAccount", GetParametersForInitMyAccount(), "https://leads-server.example/Service/LeadsService.asmx", objActivity);

            if (response == null) {
                return "Connection to Server could not be established\nTry again";
            } else
                return onResponseReceived(response);
        }

        protected void onPostExecute(String response) {
            EndSync();

            if (response == null) {
                return;
            }

            if (response.isEmpty())
                onDetailsReceived(objActivity);
            else
                ScreenUtility.ShowToast(objActivity, response, Toast.LENGTH_SHORT);
        }

        /**
         * Serializes an InitMyAccountRequest carrying only UserCode to JSON, Base64-encodes it and
         * sends it as the single "Request" parameter.
         */
        public List<BasicNameValuePair> GetParametersForInitMyAccount() {
            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

            InitMyAccountRequest objRequest = new InitMyAccountRequest();
            Gson gson = new Gson();
            String JSONMessage = "";

            try {
                objRequest.UserCode = UserCode;
                JSONMessage = gson.toJson(objRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ScreenUtility.Log("Request Register Details", JSONMessage);
            JSONMessage = Base64.encodeBytes(JSONMessage.getBytes());

            nameValuePairs.add(new BasicNameValuePair("Request", JSONMessage));
            return nameValuePairs;
        }

        /**
         * Returns an empty string only when Gson produces a non-null response, as an empty body
         * gives null; a parse failure resets AccountResponse to a default instance, and the return
         * inside finally discards any exception.
         */
        String onResponseReceived(String response) {
            String SuccessMessage = "An error occurred in server response";

            try {
                Gson gson = new Gson();
                AccountResponse = gson.fromJson(response, InitMyAccountResponse.class);

                if (AccountResponse != null) {
                    SuccessMessage = "";
                }
            } catch (Exception ex) {
                AccountResponse = new InitMyAccountResponse();
                ex.printStackTrace();
            }
            finally {
                return SuccessMessage;
            }
        }
    }

    /**
     * Uploads the local photo, if any, as a multipart post with the user's code and type fields;
     * it runs on SaveMyAccountSyncTask's background thread.
     */
    boolean SaveImage() {
        boolean IsComplete = false;
        try {
            String charset = "UTF-8";
            String url = "https://leads-server.example/biz/ImageUploader.ashx?Action=UP";
            MultipartUtility multipart = new MultipartUtility(url, charset);
            File uploadFile1 = null;
            String ImageFilePath = "";
            boolean IsImageProvided = false;

            multipart.addHeaderField("User-Agent", "OmegaLeads");
            multipart.addFormField("CodeType", "EMP");
            multipart.addFormField("UserCode", UserCode);
            multipart.addFormField("IsMobile", "Y");

            // Only local paths are uploaded: empty slots and server URLs are skipped, and a
            // missing file is left out of the request.
            for (int i = 1; i <= MaxImages; i++) {
                ImageFilePath = ImagePathList.get(i);

                if (!ImageFilePath.isEmpty() && !ImageFilePath.toLowerCase().contains("imageuploader.ashx")) {
                    if (i == 1) {
                        uploadFile1 = new File(ImageFilePath);

                        if (uploadFile1.exists())
                            multipart.addFilePart("File1", uploadFile1);
                    }

                    IsImageProvided = true;
                }
            }

            // The request is sent only when a local image was found; without one no request is
            // made and the method still returns true.
            if (IsImageProvided) {
                List<String> lstResponse = multipart.finish(); // response from server.

                System.out.println("SERVER REPLIED:");

                for (String line : lstResponse) {
                    System.out.println(line);
                }

                ScreenUtility.Log("Image Upload", "Over");

                // After upload the local copy is removed; the server copy is used from then on.
                if (uploadFile1 != null && uploadFile1.exists())
                    System.out.println("File 1 Delete ***" + uploadFile1.delete());
            }

            // Reached after any non-IOException path, so false means only that an IOException
            // occurred.
            IsComplete = true;
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return IsComplete;
    }

    /**
     * Saves email, mobile number and country with SaveMyAccount, then the photo; the result string
     * is the message to show.
     */
    class SaveMyAccountSyncTask extends AsyncTask<Void, Void, String> {
        protected void onPreExecute() {
            StartSync();
            SaveAccountResponse = new SaveMyAccountResponse();
        }

        protected String doInBackground(Void... urls) {
            String response = WebServiceHandler.MakeServiceCall("SaveMyAccount", GetParametersForSaveMyAccount(), "https://leads-server.example/Service/LeadsService.asmx", objActivity);

            if (response == null) {
                return "Connection to Server could not be established\nTry again";
            } else
                return onResponseReceived(response);
        }

        protected void onPostExecute(String response) {
            EndSync();

            if (response == null) {
                return;
            }

            // A non-empty message is shown; the screen closes only when the server reported
            // success, and an empty or null message leaves it as is.
            if (!response.isEmpty()) {
                ScreenUtility.ShowToast(objActivity, response, Toast.LENGTH_LONG);

                if (SaveAccountResponse.IsSuccess)
                    onBackPressed();
            }
        }

        /**
         * Serializes the values captured in onClick into a SaveMyAccountRequest, Base64-encoded
         * into the "Request" parameter.
         */
        public List<BasicNameValuePair> GetParametersForSaveMyAccount() {
            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

            SaveMyAccountRequest objRequest = new SaveMyAccountRequest();
            Gson gson = new Gson();
            String JSONMessage = "";

            try {
                objRequest.UserCode = UserCode;
                objRequest.UserEmailId = EmailId;
                objRequest.UserMobileNo = Mobileno;
                objRequest.MobileCountryCode = CountryCode;

                JSONMessage = gson.toJson(objRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ScreenUtility.Log("Request Leads Details", JSONMessage);
            JSONMessage = Base64.encodeBytes(JSONMessage.getBytes());

            nameValuePairs.add(new BasicNameValuePair("Request", JSONMessage));
            return nameValuePairs;
        }

        /**
         * Returns the server's message; the photo upload runs only when IsError is false and the
         * response parsed with a non-empty message and IsSuccess, and a failed upload replaces the
         * message; the return inside finally discards any exception.
         */
        String onResponseReceived(String response) {
            String SuccessMessage = "An error occurred in server response";

            try {
                Gson gson = new Gson();
                SaveAccountResponse = gson.fromJson(response, SaveMyAccountResponse.class);

                if (SaveAccountResponse != null)
                    SuccessMessage = SaveAccountResponse.Message;

                if (!IsError) {
                    if (SaveAccountResponse != null && SaveAccountResponse.Message != null && !SaveAccountResponse.Message.isEmpty()) {
                        if (SaveAccountResponse.IsSuccess) {
                            if (!SaveImage())
                                SuccessMessage = "There was some problem saving the image!";
                        }
                    }
                }
            } catch (Exception ex) {
                SuccessMessage = "An error occurred in server response";
                SaveAccountResponse = new SaveMyAccountResponse();
                ex.printStackTrace();
            }
            finally {
                return SuccessMessage;
            }
        }
    }

    //region DeleteImageTask
    class DeleteImageTask extends AsyncTask<Void, Void, String> {
        int ImageNo;

        /**
         * Deletes the server photo with DeleteEmployeePhoto; the outcome travels through the
         * DeleteResponse field, not the task's result string.
         */
        protected void onPreExecute() {
            StartSync();
            // Reset before the call so a lost connection or unparsable reply leaves a fresh
            // default rather than an earlier outcome.
            DeleteResponse = new DeletePhotoResponse();
        }

        /**
         * Always returns null; a null reply skips parsing and leaves the default DeleteResponse.
         */
        protected String doInBackground(Void... urls) {
            String response = WebServiceHandler.MakeServiceCall("DeleteEmployeePhoto", GetParametersForDeleteImage(), "https://leads-server.example/Service/LeadsService.asmx", objActivity);

            if (response == null)
                return null;
            else {
                try {
                    Gson gson = new Gson();
                    DeleteResponse = gson.fromJson(response, DeletePhotoResponse.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            return null;
        }

        protected void onPostExecute(String response) {
            // Counts as success only when a response object exists with IsSuccess set.
            PostDeleteImage1(DeleteResponse != null && DeleteResponse.IsSuccess);
        }

        /**
         * Builds the request with org.json holding only UserCode, Base64-encoded into the
         * "Request" parameter like the other calls.
         */
        List<BasicNameValuePair> GetParametersForDeleteImage() {
            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            JSONObject jObjRequest = new JSONObject();

            try {
                jObjRequest.put("UserCode", UserCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ScreenUtility.Log("Request", jObjRequest.toString());
            String JSONMessage = Base64.encodeBytes(jObjRequest.toString().getBytes());

            nameValuePairs.add(new BasicNameValuePair("Request", JSONMessage));

            return nameValuePairs;
        }
    }
    //endregion
}
