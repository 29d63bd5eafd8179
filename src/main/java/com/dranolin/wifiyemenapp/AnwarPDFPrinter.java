/*
 * Renders a LinearLayout into a one-page PDF on a background task and then offers the file through
 * the system share chooser. AnCreatePDF first checks the write-storage permission. If it is
 * missing, it only requests it and exports nothing; otherwise it stores docType and title and
 * starts AnPrintPDF. That task shows a progress dialog, runs CreatePdf off the UI thread, and
 * afterwards either shows the error text or passes the saved path in pathFilePDF to SharePDF.
 * showProgress and hideProgress share the single mDialog field.
 */
package com.dranolin.wifiyemenapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AnwarPDFPrinter {

    /**
     * Holds the image of the view from the latest CreatePdf call and is overwritten on each
     * export.
     */
    private Bitmap bitmap;
    /**
     * Stays empty until CreatePdf has written a file, and is reassigned only after a successful
     * write, so onPostExecute shares the newest file.
     */
    private String pathFilePDF = "";
    private String pdfFolderName = "المبرمج سامي الخطيب";
    /**
     * Rebuilt by CreatePdf on every export from docType, title and a timestamp, and used as the
     * file name without extension.
     */
    private String pdfName = "SamiProgrammer";
    /**
     * Both are set by AnCreatePDF just before the task starts; docType also appears in the
     * progress and success messages.
     */
    private String title = "", docType = "التقرير";
    private Dialog mDialog;
    Context context;
    /**
     * CloseClickListener calls cancel on this, so it must be non-null by the time that listener
     * fires.
     */
    AlertDialog alertDialog = null;
    private LinearLayout linearPrint;

    /**
     * The given view is measured only when the export runs, so it must be laid out by then; its
     * width and height decide the page size.
     */
    public AnwarPDFPrinter(Context context, LinearLayout linearViewToPrint) {
        this.pdfFolderName = context.getString(R.string.app_name);
        this.title = pdfName;
        this.context = context;
        this.linearPrint = linearViewToPrint;
    }

    /**
     * createBitmap throws IllegalArgumentException for a zero width or height. At 4 bytes per
     * pixel, a 1080 x 5000 view takes about 21.6 MB.
     */
    private Bitmap LoadBitmapFromView(View v, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    /**
     * The context must be an Activity, because the permission request casts to it; any exception,
     * such as a failed cast, becomes a toast.
     */
    public void AnCreatePDF(String docType, String title) {
        try {
            int REQUEST_CODE_PERMISSION_EXTERNAL_STORAGE = 1;
            String[] mPermission = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The outcome goes to the Activity's permission callback, and nothing here retries
                // the export, so the caller must call again after a grant.
                ActivityCompat.requestPermissions((Activity) context, mPermission, REQUEST_CODE_PERMISSION_EXTERNAL_STORAGE);
            } else {
                this.docType = docType;
                this.title = title;
                // An AsyncTask instance can run only once, so each export creates a new one.
                new AnPrintPDF().execute("");
            }
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }

    }

    /**
     * The string result is null on success and holds a message on failure; onPostExecute branches
     * on that.
     */
    public class AnPrintPDF extends AsyncTask<String, String, String> {
        String errorMessage = null;

        @Override
        protected void onPreExecute() {
            showProgress(context, "جاري تصدير " + docType + " إلى PDF ...", false);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // PdfDocument exists only from API 19. Below that, the returned text goes straight
                // to a toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    CreatePdf(title);
                } else {
                    return "إصدار نظام هاتفك لا يدعم خاصية التصدير إلى PDF";
                }
            } catch (Exception ex) {
                // CreatePdf rethrows every failure as a RuntimeException, so this catch receives
                // I/O and drawing errors alike.
                errorMessage = "AnPrintPDF Error :\n" + ex.getMessage();
            }
            return errorMessage;
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                if (response != null) {
                    hideProgress();
                    showToast(response);
                    return;
                }
                showToast("تمت عملية تصدير " + docType + " إلى ملف PDF بنجـاح");
                hideProgress();
                SharePDF(pathFilePDF);
            } catch (Exception ex) {
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void CreatePdf(String title) {
        try {
            // Hyphens stand in for the colons of a time, so the timestamp stays usable inside a
            // file name.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh-mm-ss");
            String currentDateandTime = sdf.format(new Date());
            // Colons are removed and line breaks turned into " _ ". For docType "Report" and title
            // "A:B\nC" the name becomes "Report_AB _ C_" followed by the timestamp.
            pdfName = docType + "_" + title.replace(":", "").replace("\n", " _ ") + "_" + currentDateandTime;

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int height = dm.heightPixels;
            int width = linearPrint.getWidth();
            height = linearPrint.getHeight();

            PdfDocument document = new PdfDocument();

            // The whole view goes onto page 1 of a single page, so a tall view produces one tall
            // page rather than several pages.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, height, 1).create();

            PdfDocument.Page page = document.startPage(pageInfo);

            Canvas canvas = page.getCanvas();

            Paint paint = new Paint();

            bitmap = LoadBitmapFromView(linearPrint, linearPrint.getWidth(), linearPrint.getHeight());
            paint.setColor(Color.BLUE);
            // Drawn at the origin with no Paint, so the bitmap covers the page exactly.
            canvas.drawBitmap(bitmap, 0f, 0f, null);

            // The page must be finished before writeTo, or the document refuses to write.
            document.finishPage(page);

            // mkdirs also creates any missing parent folders under the primary external storage
            // root.
            File dir = new File("/storage/emulated/0/" + pdfFolderName);
            if (!dir.exists())
                dir.mkdirs();

            String targetPdf = "/storage/emulated/0/" + pdfFolderName + "/" + pdfName + ".pdf";
            File filePath = new File(targetPdf);
            // try-with-resources closes the stream whether or not writeTo succeeds.
            try (FileOutputStream out = new FileOutputStream(filePath)) {
                document.writeTo(out);
            } catch (IOException e) {
                document.close();
                throw new RuntimeException("Something wrong: " + e.toString(), e);
            }
            // close releases the document's resources. After an IOException from writeTo, the
            // catch just above closes it before rethrowing.
            document.close();

            pathFilePDF = targetPdf;

        } catch (Exception e) {
            // Runtime exceptions pass through unchanged and others are wrapped, so the caller sees
            // only unchecked exceptions.
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        }
    }

    public void SharePDF(File pdfPath) {
    }

    /**
     * Returns silently when there is no context. Any failure, including getUriForFile's
     * IllegalArgumentException when no provider with this authority covers the path, ends in a
     * toast.
     */
    public void SharePDF(String pdfPath) {
        try {
            if (context == null)
                return;

            Uri uri = Uri.fromFile(new File(pdfPath));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // from Android 7 a file is handed to other apps only as content:// of a provider
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(pdfPath));
            } else {
                uri = Uri.fromFile(new File(pdfPath));
            }

            Intent sharePdf = new Intent();
            sharePdf.setAction(Intent.ACTION_SEND);
            sharePdf.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the receiving app open the content URI without a storage permission of its own.
            sharePdf.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sharePdf.setType("application/pdf");
            context.startActivity(Intent.createChooser(sharePdf, "Sami_Prog_Sending File"));
        } catch (Exception e) {
            showToast("An_Share PDF Error :\n" + e.getMessage());
        }
    }

    /**
     * Shows the custom toast layout, centred vertically, for the long duration. If inflating
     * fails, it falls back to a plain toast carrying the error.
     */
    void showToast(String msg) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView txt = layout.findViewById(R.id.txtToastMsg);
            txt.setText(msg);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(layout);
            toast.show();
        } catch (Exception mEx) {
            Toast.makeText(context, "Show Toast Error :\n" + mEx.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears the field after dismissing, so repeated calls do nothing.
     */
    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Overwrites mDialog without dismissing the previous one, so hideProgress can only close the
     * dialog shown last.
     */
    public void showProgress(Context context, String message, boolean cancelable) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView progressText = (TextView) mDialog.findViewById(R.id.progress_text);
        progressText.setText(message);
        progressText.setVisibility(View.VISIBLE);

        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }

    /**
     * Shares the app name followed by messageText as plain text; its printer field must be set
     * before a click.
     */
    static class ShareClickListener implements View.OnClickListener {
        String messageText;
        AnwarPDFPrinter printer;

        @Override
        public void onClick(View v) {
            try {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, printer.context.getString(R.string.app_name) + "\n" + messageText);
                shareIntent.setType("text/plain");
                printer.context.startActivity(Intent.createChooser(shareIntent, "إرسال محتوى رسالة " + printer.context.getString(R.string.app_name) + " بواسطة"));
            } catch (Exception mEx) {
                printer.showToast(mEx.getMessage());
            }
        }
    }

    static class CloseClickListener implements View.OnClickListener {
        AnwarPDFPrinter printer;

        @Override
        public void onClick(View v) {
            printer.alertDialog.cancel();
        }
    }
}
