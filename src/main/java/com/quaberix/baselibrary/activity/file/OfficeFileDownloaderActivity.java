/*
 * Full-screen screen that downloads the file named by the "url" extra into a "quaberix" folder on
 * external storage, then hands it to another app for viewing. onCreate checks storage read and
 * write permissions and either starts the download at once or waits for onPermissionResult, where
 * a refusal closes the screen. The inner DownloadFile task streams the response to disk on a
 * background thread and updates the progress bar. It reports through the shared
 * isDownloadedCorrectly state: success opens a view intent chosen by file extension, error shows
 * an alert, and cancel shows nothing. Back press cancels the task, deletes a partial file and
 * finishes.
 */
package com.quaberix.baselibrary.activity.file;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.quaberix.baselibrary.R;
import com.quaberix.baselibrary.utils.permission.PermissionRequestResultListener;
import com.quaberix.baselibrary.utils.permission.PermissionRequester;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Open Office, Pdf, Media on Widow
 */

public class OfficeFileDownloaderActivity extends Activity implements PermissionRequestResultListener {

  /**
   * Counts download attempts across every instance of this screen, since it is static.
   */
  static int filecount = 0;
  /**
   * Full path of the latest target file, written by the background task and read by onPostExecute.
   */
  private static String mFileName;
  int myProgress;
  String url;
  String fileName;
  DownloadFile downloaderTask;
  boolean mStartPlaying = true;
  //Permision
  private final static int FILE_DOWNLOAD_PERMISSION_REQUEST_ID = 1006;
  //Dialogs
  private final String alertTitle = "HATA: Dosya indirilemedi..";
  private final String btnPositiveText = "TAMAM";
  public enum DOWNLOAD_STATE {
    DOWNLOAD_SUCCESS, DOWNLOAD_ERROR, DOWNLOAD_CANCEL
  }

  private ProgressBar progressBar;
  private TextView textViewLoading;
  /**
   * Outcome shared by the worker thread and cancelDownload; each run resets it to success before
   * connecting.
   */
  private DOWNLOAD_STATE isDownloadedCorrectly = DOWNLOAD_STATE.DOWNLOAD_SUCCESS;

  //////////////////////FUNCTIONS

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Runs before setContentView because a window feature must be requested before content is
    // added.
    makeFullScreen();
    super.onCreate( savedInstanceState );
    setContentView( R.layout.library_office_file_viewer );

    progressBar = findViewById( R.id.downloadingProgressBar );
    textViewLoading = findViewById( R.id.textViewLoading );

    url = getIntent().getExtras().getString( "url" );

    if (Build.VERSION.SDK_INT >= 24) {
      try {
        Method m = StrictMode.class.getMethod( "disableDeathOnFileUriExposure" );
        m.invoke( null );
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    //Start download
    if (PermissionRequester.isPermissionsGranted( this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE} )) {
      // Permissions are already held, so the download starts immediately.
      downloadFile( url );
    } else {
      // The result arrives later in onPermissionResult through the registered listener.
      PermissionRequester.requestPermissions( this, FILE_DOWNLOAD_PERMISSION_REQUEST_ID, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE} );
      PermissionRequester.addPermissionResultListener( this );
    }
  }


  /**
   * If permission granted then it's going to perform downloading
   *
   * @param isGranted
   * @param permissionID
   * @param requestedPermissions
   */
  @Override
  public void onPermissionResult(boolean isGranted, int permissionID, String[] requestedPermissions) {
    // Unregisters first so this screen handles a single result; a denial or another request id
    // closes the screen.
    PermissionRequester.removePermissionResultListener( this );
    if (isGranted && permissionID == FILE_DOWNLOAD_PERMISSION_REQUEST_ID) {
      downloadFile( url );
    } else {
      finish();
    }
  }

  ///////////////Change the activity to Full Screen

  public void makeFullScreen() {
    requestWindowFeature( Window.FEATURE_NO_TITLE );
    getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN );
  }


  ///////////////DOWNLOAD FUNCTION AND DEFINE THE FILE PATH TO DOWNLOAD

  public void downloadFile(String url) {

    // A new task per call, kept in downloaderTask so cancelDownload can reach its connection and
    // partial file.
    downloaderTask = new DownloadFile( progressBar );
    downloaderTask.execute( url );
  }

  ///////////////Destroy
  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    // When a task exists, cancelDownload finishes the screen itself; otherwise super.onBackPressed
    // closes it.
    cancelDownload();
    super.onBackPressed();
  }

  /**
   * Cancel downloading process
   */
  private void cancelDownload() {
    if (downloaderTask != null) {
      // Set before disconnecting, so an IOException raised on the worker keeps CANCEL instead of
      // becoming ERROR, and no dialog appears.
      isDownloadedCorrectly = DOWNLOAD_STATE.DOWNLOAD_CANCEL;

      if (downloaderTask.connection != null) {
        // Closes the connection to stop the transfer as well as cancelling the task.
        downloaderTask.connection.disconnect();
      }
      downloaderTask.cancel( true );

      // delete file
      if (downloaderTask.writingFile != null) {
        // writingFile is non-null only while bytes are being written, so only an unfinished file
        // is deleted.
        downloaderTask.writingFile.delete();
      }

      finish();
    }
  }

  private void showAlertDialog() {
    // Error dialog whose single button closes the screen.
    AlertDialog alertDialog = new AlertDialog.Builder( OfficeFileDownloaderActivity.this ).create();
    alertDialog.setTitle( alertTitle );
    alertDialog.setButton( AlertDialog.BUTTON_POSITIVE, btnPositiveText,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            OfficeFileDownloaderActivity.this.finish();
          }
        } );
    alertDialog.show();
  }

  ///////////////DownloadFile class for download
  private class DownloadFile extends AsyncTask<String, Integer, Void> {

    ProgressBar progressBar;
    int myProgess = 0;
    public HttpURLConnection connection;
    /**
     * Volatile because the worker thread sets it and the UI thread reads it in cancelDownload.
     */
    public volatile File writingFile;
    private boolean isError = false;

    public DownloadFile(ProgressBar progressBar) {
      this.progressBar = progressBar;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Void doInBackground(String... strings) {
      FileOutputStream fos = null;
      InputStream is = null;
      try {
        isDownloadedCorrectly = DOWNLOAD_STATE.DOWNLOAD_SUCCESS;
        isError = false;
        URL url = new URL( strings[0]);
        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod( "GET" );
        connection.connect();
        // Equals -1 when the server sends no length; it drives both the reuse check and the
        // percentage.
        int lenghtOfFile = connection.getContentLength();

        String PATH = Environment.getExternalStorageDirectory() + "/quaberix/";
        File file = new File( PATH );
        file.mkdirs();
        fileName = "Track";
        filecount += 1;
        // Names the local file after the last URL segment, e.g. ".../docs/report.pdf" gives
        // "report.pdf".
        fileName = strings[0].substring( strings[0].lastIndexOf( "/" ) + 1 );

        mFileName = PATH + fileName;
        File outputFile = new File( file, fileName );
        // Equals 0 when the file does not exist yet.
        long fileLength = outputFile.length();
        // a complete earlier download (the server's length) is opened without downloading it again
        if (fileLength > 0 && fileLength == lenghtOfFile) {
          // This is the no-argument onPostExecute below, called directly on the worker thread; it
          // posts its UI work itself.
          onPostExecute();
          return null;
        }
        // Marks the file as partial before any bytes are written.
        writingFile = outputFile;
        fos = new FileOutputStream( outputFile );
        is = connection.getInputStream();

        byte[] buffer = new byte[1024];
        int len1 = 0;
        long total = 0;

        while ((len1 = is.read( buffer )) != -1) {
          total += len1;
          // Example: 512 bytes of 2048 gives (512 * 100) / 2048 = 25 percent.
          myProgress = (int) ((total * 100) / lenghtOfFile);
          publishProgress( myProgress );
          fos.write( buffer, 0, len1 );
          fos.flush();
        }
        fos.close();
        is.close();
        // Cleared so that a later cancel does not delete the completed file.
        writingFile = null;
        onPostExecute();

      } catch (IOException e) {
        // Only SUCCESS is turned into ERROR, so a cancelled download still ends silently.
        isError = true;
        if (isDownloadedCorrectly == DOWNLOAD_STATE.DOWNLOAD_SUCCESS)
          isDownloadedCorrectly = DOWNLOAD_STATE.DOWNLOAD_ERROR;
        e.printStackTrace();
        onPostExecute();
      } finally {
        // Quiet second close; on the normal path the streams are already closed.
        try {
          if (fos != null) fos.close();
        } catch (IOException ignored) {
        }
        try {
          if (is != null) is.close();
        } catch (IOException ignored) {
        }
        if (connection != null) connection.disconnect();
      }
      return null;
    }

    /**
     * Chooses the result from isDownloadedCorrectly, and every branch runs on the UI thread;
     * CANCEL does nothing.
     */
    protected void onPostExecute() {
      if (isDownloadedCorrectly == DOWNLOAD_STATE.DOWNLOAD_SUCCESS) {
        OfficeFileDownloaderActivity.this.runOnUiThread( new Runnable() {
          @Override
          public void run() {
            String path = mFileName;
            File pdfFile = new File( path );

            if (pdfFile.exists()) {
              Uri uri;
              try {
                uri = FileProvider.getUriForFile( OfficeFileDownloaderActivity.this, getPackageName() + ".provider", pdfFile );
              } catch (Exception e) {
                uri = Uri.fromFile( pdfFile );
                e.printStackTrace();
              }
              Intent intentUrl = new Intent( Intent.ACTION_VIEW );

              // Picks a MIME type by extension; "xl" tests the text after the last dot, matching
              // xls and xlsx. An unmatched extension leaves the intent with neither data nor type.
              if (path.toLowerCase().endsWith( "pdf" ))
                intentUrl.setDataAndType( uri, "application/pdf" );
              else if (path.toLowerCase().substring( path.lastIndexOf( "." ) + 1 ).startsWith( "xl" ))
                intentUrl.setDataAndType( uri, "application/vnd.ms-excel" );
              else if (path.toLowerCase().endsWith( "pot" ) || path.toLowerCase().endsWith( "pps" ) || path.toLowerCase().endsWith( "ppt" ))
                intentUrl.setDataAndType( uri, "application/vnd.ms-powerpoint" );
              else if (path.toLowerCase().endsWith( "doc" ) || path.toLowerCase().endsWith( "docx" ) || path.toLowerCase().endsWith( "dot" ))
                intentUrl.setDataAndType( uri, "application/msword" );
              else if (path.toLowerCase().endsWith( "rtf" ))
                intentUrl.setDataAndType( uri, "application/rtf" );
              else if (path.toLowerCase().endsWith( "rar" ) || path.toLowerCase().endsWith( "zip" ))
                intentUrl.setDataAndType( uri, "application/zip" );
              else if (mFileName.toLowerCase().endsWith( "png" ) || mFileName.toLowerCase().endsWith( "jpg" ) || mFileName.toLowerCase().endsWith( "jpeg" ))
                intentUrl.setDataAndType( uri, "image/*" );
              else if (mFileName.toLowerCase().endsWith( "mp4" ))
                intentUrl.setDataAndType( uri, "video/*" );

              intentUrl.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
              // Lets the viewer app read a content Uri from the provider.
              intentUrl.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
              try {
                // This screen finishes before the viewer starts, so a missing viewer is reported
                // only by a toast.
                OfficeFileDownloaderActivity.this.finish();
                startActivity( intentUrl );
              } catch (android.content.ActivityNotFoundException anfe) {
                Toast.makeText( getBaseContext(), "program to view the file could not be found", Toast.LENGTH_SHORT ).show();
              }
            }
          }

        } );
      } else if (isDownloadedCorrectly == DOWNLOAD_STATE.DOWNLOAD_ERROR) {
        OfficeFileDownloaderActivity.this.runOnUiThread( new Runnable() {
          @Override
          public void run() {
            // Hides the progress bar before showing the error dialog.
            progressBar.setVisibility( View.GONE );
            showAlertDialog();
          }
        } );
      }


    }

    @Override
    protected void onProgressUpdate(Integer... values) {
      // values[0] is the percentage published by doInBackground.
      progressBar.setProgress( values[0] ); // this is ProgressBar progress

    }

    /**
     * True after an IOException in the latest run.
     */
    public boolean isError() {
      return isError;
    }

    public void setError(boolean error) {
      this.isError = error;
    }
  }
  ///////////////End the DownloadFile class


}
