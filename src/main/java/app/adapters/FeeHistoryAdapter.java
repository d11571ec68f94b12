/*
 * Shows FeeHistoryItem receipts in an ArrayAdapter, reusing convertView when one is given. Each
 * row's Download button calls download() with that row's receipt. download() fetches the receipt's
 * URL into an Invoices folder under the app's external cache using PRDownloader. When the download
 * completes, it opens the file as a PDF through a FileProvider content URI. A toast reports a
 * failed download, or the lack of any app that can open the PDF.
 */
package app.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.pridevio.Scholars.R;

import java.io.File;
import java.util.ArrayList;

import models.FeeHistoryItem;

/**
 * The receipts of the payment history: who paid, the invoice number, date and amount; Download
 * saves the receipt's PDF in the app's external cache and opens it.
 */
public class FeeHistoryAdapter extends ArrayAdapter<FeeHistoryItem> {
    /**
     * Kept because getView inflates the layout itself instead of leaving it to ArrayAdapter's
     * default row.
     */
    private final int layout;

    public FeeHistoryAdapter(Context context, int layout, ArrayList<FeeHistoryItem> receipts) {
        super(context, layout, receipts);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        FeeHistoryItem receipt = getItem(position);
        ((TextView) row.findViewById(R.id.tvHistoryName)).setText(receipt.getFirstName());
        ((TextView) row.findViewById(R.id.tvHistoryInvoice)).setText("Receipt No: " + receipt.getInvoiceNumber());
        ((TextView) row.findViewById(R.id.tvHistoryDate)).setText(receipt.getPaymentDate());
        ((TextView) row.findViewById(R.id.tvHistoryAmount)).setText(receipt.getAmount());
        // The listener is set again on every bind, so a reused row downloads the receipt it
        // currently shows.
        row.findViewById(R.id.btnDownload).setOnClickListener(v -> download(receipt));
        return row;
    }

    private void download(FeeHistoryItem receipt) {
        Context context = getContext();
        // The folder is named after the app_name string, for example <external cache>/<app
        // name>/Invoices.
        File dir = new File(context.getExternalCacheDir(), context.getString(R.string.app_name) + "/Invoices");
        // PRDownloader is initialized on every tap, so download() does not rely on it being set up
        // anywhere else first.
        PRDownloader.initialize(context, PRDownloaderConfig.newBuilder().build());
        PRDownloader.download(receipt.getDownloadUrl(), dir.getPath(), receipt.getFileName()).build().start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                // Rebuilds the path from the same folder and file name given to the download, so
                // the URI points at the file just written. The authority must match a FileProvider
                // declared for the app, or getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(context, "com.pridevio.Scholars.GenericFileProvider", new File(dir, receipt.getFileName()));
                try {
                    // FLAG_GRANT_READ_URI_PERMISSION lets the viewer read the content URI.
                    // FLAG_ACTIVITY_NEW_TASK is needed because the adapter's context need not be
                    // an Activity.
                    context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf")
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "No application found which can open the file", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Error error) {
                // A failed download only shows a toast; nothing is retried and the error is not
                // passed on.
                Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
