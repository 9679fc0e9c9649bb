/*
 * Shows conference contact details and a button that opens a sponsorship PDF booklet, downloading
 * it to external storage first when it is absent. onCreateView inflates a themed layout and lets
 * ButterKnife fill the view fields. It then fills the texts, wires the click listeners and
 * relabels the button if the file already exists. A booklet tap checks storage permission where
 * runtime permissions apply. It then either opens the local file through a FileProvider or starts
 * a download whose callback refreshes the label. An email tap hands the shown address text to a
 * helper.
 */
package com.rallelin.sangam2017.Exhibitors;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.example.user.customwidgets.CustomButton;
import com.example.user.customwidgets.CustomTextView;
import com.rallelin.sangam2017.AsyncTask.DownloadAttachmentTask;
import com.rallelin.sangam2017.R;
import com.rallelin.sangam2017.Util.AppConstant;
import com.rallelin.sangam2017.Util.OneBtnClick;

import java.io.File;

/**
 * Listens for taps on both the booklet button and the email text; onClick tells them apart by view
 * id.
 */
public class SponsorshipFragment extends Fragment implements View.OnClickListener{
    /**
     * These view fields are filled by the view injector from matching ids in the inflated layout
     * and nulled again in onDestroyView.
     */
    CustomTextView conName;
    CustomTextView conAddress;
    CustomTextView conPhone;
    CustomTextView conMobile;
    CustomTextView conEmail;
    CardView delegateFeesCard;
    CustomButton downloadBookletButton;
    Menu optionsMenu;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        optionsMenu = menu;
        // Hides the search action for this screen whenever this callback runs.
        menu.findItem(R.id.itemSearch).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating through a clone wrapped in PollsTheme styles this layout with that theme
        // without changing the activity's theme.
        LayoutInflater localInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(),R.style.PollsTheme));
        setHasOptionsMenu(false);
        View view  = localInflater.inflate(R.layout.sponsorship_frag,container,false);
        // Must come before showContactDetails and isBookletOnDevice, which use the injected fields
        // and would otherwise throw NullPointerException.
        ButterKnife.inject(this,view);
        showContactDetails();
        // Called only so that the button is relabelled when the file already exists; the returned
        // value is ignored here.
        isBookletOnDevice();
        return view;
    }

    private void showContactDetails(){
        conName.setText(Html.fromHtml("<b>Dr. Jane Doe<br>Organising Secretary, Example Conference 2017</b>"));
       conAddress.setText(Html.fromHtml("<b>Conference Secretariat :</b>"+"<br>Example Institute <br>of Medical Sciences & Research<br>1 Example Road, 2nd Block<br>Example City - 000000"));
        conPhone.setText(Html.fromHtml("<b>Phone : </b> +00 00 - 00000000 / 00000000"));
        conMobile.setText(Html.fromHtml("<b>Mobile : </b> +00 0000000000"));
        conEmail.setText(Html.fromHtml("<b>Email : </b> "+"<font color='#303F9F'><u>contact@conference.example</u></font>"));
        // The fragment itself handles both taps.
        downloadBookletButton.setOnClickListener(this);
        conEmail.setOnClickListener(this);
    }

    private void openOrDownloadBooklet(){
        if(isBookletOnDevice()){
            // Builds the same path that isBookletOnDevice checks: external storage, then the
            // app_name folder, then trade-bro.pdf.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+getResources().getString(R.string.app_name)+"/"+"trade-bro.pdf");
            openFile(file);
        }else{
            // Downloads into the app_name folder. The later existence check looks for
            // trade-bro.pdf there, so the saved name must match it for the label to change.
            new DownloadAttachmentTask("http://www.conference.example/trade-bro.pdf", getActivity(), Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name), new OneBtnClick() {
                @Override
                public void onBtnClick() {
                    // refresh the button label once the download has finished, if this screen is still shown
                    if (isAdded()) isBookletOnDevice();
                }
            }).execute();
        }
    }

    /**
     * Returns true when the booklet file exists, and in that case also sets the button text. When
     * the file is absent, the label is left as the layout defines it and is never reset.
     */
    private boolean isBookletOnDevice(){
        boolean doesExist = false;
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+getResources().getString(R.string.app_name)+"/"+"trade-bro.pdf");
        if(file.exists()){
            doesExist = true;
            downloadBookletButton.setText("View Sponsorship Booklet");
        }
        return doesExist;
    }

    private void openFile(File f){
        Log.d("Sponsors", f.getName());
        // getName holds no separator, so splitting on '/' yields a single element, the whole name.
        // For example, 'trade-bro.pdf' becomes the extension value.
        String filenameArray[] = f.getName().split("\\/");
        String extension = filenameArray[filenameArray.length-1];
        Log.d("Sponsors",extension);
        // The authority must match a provider declared in the manifest, or getUriForFile throws;
        // this call lies outside the try below.
        Uri path = FileProvider.getUriForFile(getActivity(), "com.rallelin.sangam2017.provider", f);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Log.d("File filename", f.toString());
        Log.d("File type", extension);
        // Matches here because the whole name contains 'pdf'. For other names, no data or type is
        // set on the intent.
        if (extension.contains("pdf"))
        {
            intent.setDataAndType(path, "application/pdf");
        }
        try {
            // The read grant lets the receiving viewer open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getActivity().startActivity(intent);
        }
        catch (Exception e) {
            Toast.makeText(getActivity(), "No application found to open this file.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the views are null, which is why the download callback checks isAdded before
        // relabelling.
        ButterKnife.reset(this);
    }


    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btnDownloadBooklet){
            // Where runtime permissions do not apply, the booklet is handled straight away.
            if (AppConstant.isRuntimePermissionRequired()) {
                if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // After an earlier denial, an indefinite snackbar explains the need first and
                    // requests only when its action is tapped.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Snackbar.make(downloadBookletButton, "Storage permission is needed to access shared external storage.", Snackbar.LENGTH_INDEFINITE)
                                .setAction("ok", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Request code 24 asks for write and read together.
                                        // Neither request branch opens or downloads the booklet,
                                        // so that needs a later tap once access is granted.
                                        ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 24);
                                    }
                                })
                                .show();
                    } else {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 24);
                    }
                } else {
                    openOrDownloadBooklet();
                }
            } else {
                openOrDownloadBooklet();
            }
        }else if(view.getId() == R.id.txtConEmail){
            // Passes the text currently shown in the email view, trimmed of outer whitespace.
            AppConstant.sendEmail(getActivity(), conEmail.getText().toString().trim());
        }
    }
}
