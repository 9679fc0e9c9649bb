/*
 * Lists downloadable attachments, each row offering download, progress or open according to a
 * per-item status. When a row is bound, the status is first derived from whether the file already
 * exists in the app's folder on external storage, unless a download is running. A download button
 * click checks the network and, where needed, the storage permission, marks the item as
 * downloading and starts a DownloadAttachmentTask. That task copies the file in the background,
 * reports percentages that redraw the row's progress pie, and on completion sets the status to
 * downloaded, or deletes any partial file and resets it. The attachments list is shared, mutable
 * state that binding, clicks and the task all read and write.
 */
package com.rallelin.sangam2017.Speakers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.example.user.customwidgets.CustomButton;
import com.example.user.customwidgets.CustomTextView;
import com.example.user.customwidgets.ProgressPieView;
import com.rallelin.sangam2017.R;
import com.rallelin.sangam2017.Util.AppConstant;
import com.rallelin.sangam2017.model.AttachmentData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.ArrayList;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class AttachmentAdapter extends RecyclerView.Adapter{

    private Context context;
    private ArrayList<AttachmentData> attachments;

    /**
     * The attachments list is kept, not copied; status and progress are written into its items as
     * downloads run.
     */
    public AttachmentAdapter(Context context,
                             ArrayList<AttachmentData> attachments) throws SQLException {
        this.context = context;
        this.attachments = attachments;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return newViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindAttachment((MyViewHolder) viewHolder, i);
    }

    public MyViewHolder newViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.attchment_list_row, parent, false);
        return new MyViewHolder(v);
    }

    public void bindAttachment(final MyViewHolder holder, final int i) {
        try {
            String dUrl = attachments.get(i).getUrl();
            // The file name is the last path segment of the URL, for example "/docs/agenda.pdf"
            // gives "agenda.pdf"; DownloadAttachmentTask saves under the same rule, so this check
            // finds its output.
            String file = dUrl.substring(dUrl.lastIndexOf('/') + 1);
            String downloadDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/";
            if (attachments.get(i).getStatus() == 2) {
                // downloading: its file exists before it is complete, so the row keeps its pie
            } else if (new File(downloadDirectory + file).exists()) {
                attachments.get(i).setStatus(1);
            } else {
                attachments.get(i).setStatus(0);
            }
        } catch (Exception e) {
            // If the check fails, the status stays as it was and the row is drawn from that.
            e.printStackTrace();
        }

        holder.nameText.setText(attachments.get(i).getName());
        holder.descriptionText.setText(attachments.get(i).getDescription());
        holder.downloadButton.setTag(i);
        holder.progressView.setTag(i);
        holder.openButton.setTag(i);



        // Hides the divider above the first row, so lines appear only between rows.
        if (i == 0) {
            holder.topLine.setVisibility(View.GONE);
        } else {
            holder.topLine.setVisibility(View.VISIBLE);
        }
        // status: 0 = not downloaded, 1 = downloaded, 2 = downloading
        if (attachments.get(i).getStatus() == 2) {
            holder.progressView.setProgress(attachments.get(i).getProgress());
            holder.downloadButton.setVisibility(View.GONE);
            holder.openButton.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.VISIBLE);
        } else if (attachments.get(i).getStatus() == 1) {
            holder.openButton.setVisibility(View.VISIBLE);
            holder.progressView.setVisibility(View.GONE);
            holder.downloadButton.setVisibility(View.GONE);
        } else if (attachments.get(i).getStatus() == 0) {
            holder.openButton.setVisibility(View.GONE);
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
        View topLine;

        CustomTextView nameText;

        CustomTextView descriptionText;

        ImageView downloadButton;

        ProgressPieView progressView;

        ImageView cancelButton;

        CustomButton openButton;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Fields must be injected before the listeners below are attached to them.
            ButterKnife.inject(this, itemView);
            downloadButton=(ImageView)itemView.findViewById(R.id.imageviewDownload);
            downloadButton.setOnClickListener(this);
            cancelButton=(ImageView)itemView.findViewById(R.id.imageviewDownloadCancel);
            cancelButton.setOnClickListener(this);
            openButton.setOnClickListener(this);
            // The cancel button is always hidden.
            cancelButton.setVisibility(View.GONE);

            // Switches the pie to show text the first time progress arrives, and to a check image
            // with an open button on completion.
            progressView.setOnProgressListener(new ProgressPieView.OnProgressListener() {

                @Override
                public void onProgressChanged(int progress, int max) {
                    if (!progressView.isTextShowing()) {
                        progressView.setShowText(true);
                        progressView.setShowImage(false);
                        // The refresh is posted rather than called so that it runs after the
                        // current listener call returns.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                }

                @Override
                public void onProgressCompleted() {
                    if (!progressView.isImageShowing()) {
                        progressView.setShowImage(true);
                    }
                    progressView.setShowText(false);
                    progressView
                            .setImageResource(R.drawable.ic_action_accept);
                    openButton.setVisibility(View.VISIBLE);
                }
            });

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View c) {
            if (c.getId() == R.id.imageviewDownload) {
                if (AppConstant.isNetworkAvailable(context)) {
                    if (AppConstant.isRuntimePermissionRequired()) {
                        // The context is cast to Activity, so this adapter must be created with an
                        // Activity for the permission calls; request code 24 asks for write and
                        // read storage together.
                        if (ActivityCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                                    WRITE_EXTERNAL_STORAGE)) {
                                // When the user has denied the permission before, a persistent
                                // Snackbar explains the need and asks again only when its ok
                                // action is tapped.
                                Snackbar.make(c, "Storage permission is needed to access shared external storage.",
                                        Snackbar.LENGTH_INDEFINITE)
                                        .setAction("ok", new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ActivityCompat.requestPermissions((Activity) context,
                                                        new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, 24);
                                            }
                                        })
                                        .setActionTextColor(context.getResources().getColor(R.color.white))
                                        .show();
                            } else {
                                ActivityCompat.requestPermissions((Activity) context,
                                        new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, 24);
                            }
                        } else {
                            progressView.setVisibility(View.VISIBLE);
                            // Status 2 is set before the task starts, so a rebind keeps the pie
                            // instead of treating the partly written file as downloaded.
                            attachments.get(getLayoutPosition()).setStatus(2);
                            downloadButton.setVisibility(View.GONE);
                            new DownloadAttachmentTask(getLayoutPosition()).execute();
                        }
                    } else {
                        progressView.setVisibility(View.VISIBLE);
                        attachments.get(getLayoutPosition()).setStatus(2);
                        new DownloadAttachmentTask(getLayoutPosition()).execute();
                        downloadButton.setVisibility(View.GONE);
                    }
                } else {
                    AppConstant.showNoInternetMessage(context);
                }
            }
            else if (c.getId() == R.id.btnOpen) {
                // Passes the attachment's stored URL, not a local path.
                AppConstant.openFile(context, attachments.get(getLayoutPosition()).getUrl());
            }
        }


        public class DownloadAttachmentTask extends AsyncTask<String, String, String> {

            /**
             * Set once the output name is known; handleResult uses it to delete a partial file.
             */
            String fileName;
            /**
             * True only after the whole stream has been copied.
             */
            boolean downloaded;
            /**
             * Stays 0 whenever any step of the download throws, which sends handleResult to its
             * failure branch.
             */
            int responseCode = 0;
            /**
             * Captured at click time; every update of this task writes to this index.
             */
            int position;


            public DownloadAttachmentTask(int position) {
                this.position = position;
            }



            protected String downloadFile(String... params) {
                int count = 0;
                try {
                    URL url = new URL("http://api.eventapp.example:1344" + attachments.get(position).getUrl());
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    // this will be useful so that you can show a typical 0-100% progress bar
                    int fileLength = connection.getContentLength();

                    // download the file
                    InputStream input = new BufferedInputStream(url.openStream());
                    String dir = Environment.getExternalStorageDirectory()
                            .getAbsolutePath()
                            + "/"
                            + context.getResources().getString(R.string.app_name);
                    // Creates the app folder, and any missing parents, before the file is opened.
                    new File(dir).mkdirs();

                    fileName = url.getFile().substring(url.getFile().lastIndexOf('/') + 1);
                    OutputStream output = new FileOutputStream(dir + "/"
                            + fileName);

                    byte data[] = new byte[1024];
                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress.... (when the length is known)
                        if (fileLength > 0) publishProgress("" + (int) ((total * 100) / fileLength));
                        output.write(data, 0, count);
                    }
                    downloaded = true;
                    output.flush();

                    output.close();
                    input.close();
                    // Read only after the copy has finished, so a download that throws part way
                    // never reaches this line.
                    responseCode = ((HttpURLConnection) connection).getResponseCode();
                } catch (Exception e) {
                    e.printStackTrace();
                    responseCode = 0;
                }

                return null;
            }

            /**
             * Runs on the main thread through onProgressUpdate; it stores the percentage and keeps
             * the status at downloading so the rebind shows the pie.
             */
            protected void updateProgress(String... strProgress) {
                attachments.get(position)
                        .setProgress(Integer.parseInt(strProgress[0]));
                notifyItemChanged(position);
                attachments.get(position).setStatus(2);
                notifyDataSetChanged();
            }

            protected void handleResult(String result) {
                // With a 200 response but no complete copy, any file written is removed and the
                // row goes back to offering a download.
                if (responseCode == 200) {
                    if (downloaded) {
                        attachments.get(position).setStatus(1);
                    } else {
                        try {
                            if (fileName == null) {
                                Log.d("DownloadAttachmentTask", "NUll");
                            } else {
                                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_name) + "/", fileName);
                                if (file.exists()) {
                                    file.delete();
                                }
                                attachments.get(position).setStatus(0);
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                    notifyItemChanged(position);
                } else {
                    Toast.makeText(context, "Unable to download file.", Toast.LENGTH_SHORT).show();
                    // a file cut off partway is not kept, or the next bind would offer to open it
                    if (fileName != null) new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_name) + "/", fileName).delete();
                    attachments.get(position).setStatus(0);
                    notifyItemChanged(position);
                }
            }

            @Override
            protected String doInBackground(String... params) {
                // Runs off the main thread; onProgressUpdate and onPostExecute run on the main
                // thread, where views may be changed.
                return downloadFile(params);
            }


            @Override
            protected void onProgressUpdate(String... strProgress) {
                updateProgress(strProgress);
            }

            @Override
            protected void onPostExecute(String result) {
                handleResult(result);
            }
        }
    }
}
