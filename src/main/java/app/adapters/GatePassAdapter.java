/*
 * Shows a list of gate passes, one row per GatepassItem, with the text, status badge and buttons
 * taken from each item's fields. Field values that are empty or hold the text "null" are shown as
 * blank. Approved passes (status "2") get a QR button that encodes the item's QR text with
 * createQrBitmap and shows it in a dialog. Passes with an attachment get a download button. Its
 * listener fetches the file with PRDownloader into the external cache, and the completion listener
 * then hands the file to openFile, which starts a viewer app.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.Scholars.R;

import models.GatepassItem;

import com.google.zxing.WriterException;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GatePassAdapter extends RecyclerView.Adapter<GatePassAdapter.GatePassViewHolder> {

    /**
     * The caller's list is kept by reference, not copied, so every position in the bind and click
     * code indexes straight into it. The caller must notify the adapter after changing the list.
     */
    ArrayList<GatepassItem> gatePasses;
    Context context;
    /**
     * folderName is the path segment placed between the uploads base URL and the attachment name
     * when a download URL is built.
     */
    String folderName, schoolName;
    String userId,token,schoolId;
    String sessionYear;
    /**
     * These flags come from the constructor and apply the same way to every row.
     */
    boolean showStatusView, showRejectedLabel;
    /**
     * Compared against "Vendor" in onBindViewHolder: vendor rows label the person "Name" and leave
     * the class line blank.
     */
    String userType = "";

    public GatePassAdapter(Context context, ArrayList<GatepassItem> gatePasses, String folderName, String schoolname, String userid,
                           String token, String schoolid, String session, boolean showStatusView, boolean showRejectedLabel, String userType) {
        this.context = context;
        this.gatePasses = gatePasses;
        this.folderName = folderName;
        this.schoolName = schoolname;
        this.userId = userid;
        this.token = token;
        this.schoolId = schoolid;
        this.sessionYear = session;
        this.showStatusView = showStatusView;
        this.showRejectedLabel = showRejectedLabel;
        this.userType = userType;

    }

    @Override
    public GatePassAdapter.GatePassViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gatepasses_item, viewGroup, false);
        return new GatePassAdapter.GatePassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GatePassAdapter.GatePassViewHolder holder, @SuppressLint("RecyclerView") final int position) {


        // Status ids are compared as strings "1" to "4" in the badge branch below.
        String statusid = gatePasses.get(position).getStatusId();
        String qrTextString = gatePasses.get(position).getQrCode();

        // The class line is built before the vendor check, so vendors still compute it but see an
        // empty class line.
        String studentAndClass = gatePasses.get(position).getStudentName() + " (" + gatePasses.get(position).getClassSection() + ")";
        if (userType.equals("Vendor")) {
            holder.parentName.setText("Name :" + gatePasses.get(position).getParentName());
        } else {
            holder.parentName.setText("Parent :" + gatePasses.get(position).getParentName());
        }
            if (!TextUtils.isEmpty(studentAndClass) && !studentAndClass.equals("null") && !userType.equals("Vendor")) {
                holder.classSubject.setText(studentAndClass);

            } else {
                holder.classSubject.setText("");
            }
            // The download button is visible only when the attachment is neither empty nor the
            // text "null". The same check decides whether the click listener set at the end has
            // anything to fetch.
            if (!TextUtils.isEmpty(gatePasses.get(position).getAttachment()) && !gatePasses.get(position).getAttachment().equals("null")) {
                holder.downloadButton.setVisibility(View.VISIBLE);
            } else {
                holder.downloadButton.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(gatePasses.get(position).getDescription()) && !gatePasses.get(position).getDescription().equals("null")) {
                holder.description.setText(gatePasses.get(position).getDescription());
            } else {
                holder.description.setText("");
            }

            // The stored value uses a 24-hour time and dashes. It is shown day/month/year with a
            // 12-hour clock, so a stored time of 13:30:00 is shown as 01:30 PM.
            DateFormat fmt = new SimpleDateFormat("dd/MM/yyyy hh:mm aa");
            DateFormat fmtOut = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


            if (!TextUtils.isEmpty(gatePasses.get(position).getDateTime()) && !gatePasses.get(position).getDateTime().equals("null")) {
                // If parsing fails, only the stack trace is printed and startDate is not set in
                // this call.
                try {
                    holder.startDate.setText(fmt.format(fmtOut.parse(gatePasses.get(position).getDateTime())));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                holder.startDate.setText("");
            }
        // Here the "null" text is tested before emptiness, the reverse order of the checks above.
        if (gatePasses.get(position).getApprovedBy().equals("null") || TextUtils.isEmpty(gatePasses.get(position).getApprovedBy())) {
            holder.permissionGranted.setText("");
        } else {
            holder.permissionGranted.setText("Approved : " + gatePasses.get(position).getApprovedBy());

        }
            holder.createdBy.setText("Created :" + gatePasses.get(position).getCreatedBy());

            holder.comments.setText("Comments : " + gatePasses.get(position).getComments());

            // Both views are reset before the status branch because holders are reused. Without
            // the reset, a recycled row could keep a previous row's QR button or status layout.
            // Only status "1" shows the status layout, and only status "2" shows the QR button.
            holder.statusLayout.setVisibility(View.GONE);
            holder.qrButton.setVisibility(View.GONE);
            if (statusid.equals("1")) {
                holder.statusLayout.setVisibility(View.VISIBLE);
                holder.statusLabel.setText("Pending");
                holder.statusLabel.setBackgroundResource(R.drawable.border2blue);

            } else if (statusid.equals("2")) {

                holder.statusLabel.setText("Approved");
                holder.statusLabel.setBackgroundResource(R.drawable.border2green);
                holder.qrButton.setVisibility(View.VISIBLE);
            } else if (statusid.equals("3")) {

                holder.statusLabel.setText("Rejected");
                holder.statusLabel.setBackgroundResource(R.drawable.border2red);
            } else if (statusid.equals("4")) {
                holder.statusLabel.setText("Cancelled");
                holder.statusLabel.setBackgroundResource(R.drawable.border2red);
            } else {
                holder.statusLabel.setText("Approved");
                holder.statusLabel.setBackgroundResource(R.drawable.border2green);
            }
        if (showRejectedLabel){
            holder.rejectedLabel.setVisibility(View.VISIBLE);
        }else {
            holder.rejectedLabel.setVisibility(View.GONE);
        }

        if (showStatusView){
            holder.statusView.setVisibility(View.VISIBLE);
        }else {
            holder.statusView.setVisibility(View.GONE);
        }
        // The listener captures the position from this bind. On a WriterException the stack trace
        // is printed and the dialog still opens, with an empty image. If createQrBitmap returns
        // null, the dialog also opens with no image.
        holder.qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView img=new ImageView(context);
                try {
                    img.setImageBitmap(createQrBitmap(gatePasses.get(position).getQrCode(),500,500));
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                new AlertDialog.Builder(context)
                        .setMessage("GATEPASS QR-CODE")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setView(img)
                        .create().show();

            }
        });

        // A new listener is made on each bind so that it carries this row's position.
        holder.downloadButton.setOnClickListener(new GatePassDownloadClickListener(position));


    }

    /**
     * An inner, non-static class, so it reaches the adapter's context, gatePasses and folderName.
     * Its own listener classes reach them too.
     */
    class GatePassDownloadClickListener implements View.OnClickListener {

        final int position;

        GatePassDownloadClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {

            // The progress dialog stays up until DownloadCompleteListener dismisses it, on success
            // or on error.
            final ProgressDialog pd = new ProgressDialog(context);
            pd.setMessage("Downloading..");
            pd.show();
            Date dat = new Date();
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyMMddhhmmssMs");
            String filename = sdf1.format(dat);
            // PRDownloader is initialized again on every click, with its database enabled, before
            // the download request is built.
            com.downloader.PRDownloaderConfig request = com.downloader.PRDownloaderConfig
                    .newBuilder()
                    .setDatabaseEnabled(true)
                    .build();
            com.downloader.PRDownloader.initialize(context, request);
            // The URL is the uploads URL from LocationPrefs, then folderName, "/" and the
            // attachment name. The file is saved under the external cache in "<app
            // name>/Invoices", keeping the attachment name. onDownloadComplete rebuilds this same
            // path, so the two must stay in step.
            com.downloader.PRDownloader.download(new prefs.LocationPrefs(context).getUploadsUrl() + folderName + "/" + gatePasses.get(position).getAttachment(), context.getExternalCacheDir() + "/" + context.getString(R.string.app_name) + "/Invoices", gatePasses.get(position).getAttachment())
                    .build()
                    .setOnStartOrResumeListener(new DownloadStartListener(GatePassDownloadClickListener.this))
                    .setOnPauseListener(new DownloadPauseListener(GatePassDownloadClickListener.this))
                    .setOnCancelListener(new DownloadCancelListener(GatePassDownloadClickListener.this))
                    .setOnProgressListener(new DownloadProgressListener(GatePassDownloadClickListener.this))
                    .start(new DownloadCompleteListener(GatePassDownloadClickListener.this, pd));
        }

        /**
         * The start, pause, cancel and progress listeners take no action; only
         * DownloadCompleteListener reacts to the download.
         */
        class DownloadStartListener implements com.downloader.OnStartOrResumeListener {
            private final GatePassDownloadClickListener clickListener;

            DownloadStartListener(GatePassDownloadClickListener clickListener) {

                this.clickListener = clickListener;
            }

            @Override
            public void onStartOrResume() {

            }
        }

        class DownloadPauseListener implements com.downloader.OnPauseListener {
            private final GatePassDownloadClickListener clickListener;

            DownloadPauseListener(GatePassDownloadClickListener clickListener) {

                this.clickListener = clickListener;
            }

            @Override
            public void onPause() {

            }
        }

        class DownloadCancelListener implements com.downloader.OnCancelListener {

            private final GatePassDownloadClickListener clickListener;

            DownloadCancelListener(GatePassDownloadClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onCancel() {

            }
        }

        class DownloadProgressListener implements com.downloader.OnProgressListener {
            private final GatePassDownloadClickListener clickListener;

            DownloadProgressListener(GatePassDownloadClickListener clickListener) {

                this.clickListener = clickListener;
            }

            @Override
            public void onProgress(com.downloader.Progress progress) {

            }
        }

        /**
         * Holds the progress dialog so that both outcomes can dismiss it.
         */
        class DownloadCompleteListener implements com.downloader.OnDownloadListener {

            private final GatePassDownloadClickListener clickListener;
            private final ProgressDialog pd;

            DownloadCompleteListener(GatePassDownloadClickListener clickListener, ProgressDialog pd) {
                this.clickListener = clickListener;
                this.pd = pd;
            }

            /*
             * Opens the downloaded file once the download has finished.
             */
            @Override
            public void onDownloadComplete() {

                // The file path is built from the same directory and name passed to
                // PRDownloader.download above.
                File file = new File(context.getExternalCacheDir() + "/" + context.getString(R.string.app_name) + "/Invoices", gatePasses.get(position).getAttachment());
                pd.dismiss();
                openFile(file);
            }

            @Override
            public void onError(com.downloader.Error error) {

                // The dialog is dismissed before the toast so the failure message is not hidden
                // behind it.
                pd.dismiss();
                Log.e("error", error.toString());
                Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();

            }
        }

    }

    /**
     * Below API 24 the file is passed as a plain file URI. From API 24 on, it goes through
     * FileProvider, whose authority must match the provider declared for the app. The read-grant
     * flag lets the viewer open the content URI. NEW_TASK is added because the context is not
     * known to be an activity.
     */
    final void openFile(File targetFilePath) {
        try {
            Uri path;
            if (Build.VERSION.SDK_INT < 24) {
                path = Uri.fromFile(targetFilePath);
            } else {
                path = FileProvider.getUriForFile(context, "com.pridevio.Scholars.GenericFileProvider", targetFilePath);
            }
            Log.e("URL", path.toString());
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            viewIntent.setDataAndType(path,
                    targetFilePath.toString().contains(".doc") || targetFilePath.toString().contains(".docx") ? "application/msword" : targetFilePath.toString().contains(".pdf") ? "application/pdf" :
                            targetFilePath.toString().contains(".ppt") || targetFilePath.toString().contains(".pptx") ? "application/vnd.ms-powerpoint" : targetFilePath.toString().contains(".xls") || targetFilePath.toString().contains(".xlsx") ? "application/vnd.ms-excel" : targetFilePath.toString().contains(".zip") || targetFilePath.toString().contains(".rar") ? "application/x-wav" : targetFilePath.toString().contains(".rtf") ? "application/rtf" :
                                    targetFilePath.toString().contains(".wav") || targetFilePath.toString().contains(".mp3") ? "audio/x-wav" : targetFilePath.toString().contains(".gif") ? "image/gif" : targetFilePath.toString().contains(".jpg") || targetFilePath.toString().contains(".jpeg") || targetFilePath.toString().contains(".png") ? "image/jpeg" : targetFilePath.toString().contains(".txt") ? "text/plain" : targetFilePath.toString().contains(".3gp") || targetFilePath.toString().contains(".mpg") || targetFilePath.toString().contains(".mpeg") || targetFilePath.toString().contains(".mpe") || targetFilePath.toString().contains(".mp4") || targetFilePath.toString().contains(".avi") ? "video/*" : "*/*");
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(viewIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No application found which can open the file", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Encodes the text as a QR BitMatrix of the requested size, turns each module into a black or
     * white pixel, and copies the pixels into an ARGB_4444 bitmap. It returns null when the
     * encoder rejects its arguments with IllegalArgumentException. A WriterException is passed up
     * to the caller.
     */
    private Bitmap createQrBitmap(final String text, final int width, final int height) throws WriterException {
        final Bitmap bitmap;
        final com.google.zxing.common.BitMatrix matrix;
        try {
            matrix = new com.google.zxing.MultiFormatWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, width, height, null);
        } catch (IllegalArgumentException illegalArgumentException) {
            return null;
        }
        int bitMatrixWidth = matrix.getWidth();
        int bitMatrixHeight = matrix.getHeight();
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];
        // Pixels are stored row by row. With a width of 500, the module at x=3, y=2 lands at index
        // 2*500+3 = 1003.
        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;
            for (int x = 0; x < bitMatrixWidth; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);
        bitmap.setPixels(pixels, 0, width, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    @Override
    public int getItemCount() {
        // The count is read live from the shared list.
        return gatePasses.size();
    }

    /**
     * Caches each row's views once, in the constructor. The view ids do not follow the field
     * names; for example, tv_chapter holds the status label and tv_enddate holds the comments.
     */
    public class GatePassViewHolder extends RecyclerView.ViewHolder {


        public TextView classSubject, statusLabel, description, parentName, startDate, comments, statusText, qrButton, permissionGranted, createdBy, rejectedLabel, downloadButton, statusView;
        LinearLayout statusLayout;


        public GatePassViewHolder(View v) {
            super(v);
            classSubject = v.findViewById(R.id.tv_clas_sub);
            statusLabel = v.findViewById(R.id.tv_chapter);
            description = v.findViewById(R.id.tv_objective);
            parentName = v.findViewById(R.id.tv_chaptername);
            startDate = v.findViewById(R.id.tv_startdate);
            comments = v.findViewById(R.id.tv_enddate);
            statusText = v.findViewById(R.id.tv_status);
            qrButton = v.findViewById(R.id.qrscanner);
            permissionGranted = v.findViewById(R.id.permisiongranted);
            createdBy = v.findViewById(R.id.createduser);
            rejectedLabel = v.findViewById(R.id.statusrej);
            downloadButton = v.findViewById(R.id.downimg);
            statusView = v.findViewById(R.id.status);
            statusLayout = v.findViewById(R.id.llstst);
        }


    }


}
