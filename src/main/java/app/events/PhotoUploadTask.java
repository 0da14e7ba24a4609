/*
 * Uploads one image file as multipart data to the /upload path on the server, together with the
 * stored user id. A non-cancelable horizontal progress dialog stays up from construction until a
 * response or error arrives. The constructor creates the dialog, so it must run before upload.
 * Progress callbacks set the dialog to a percentage, and a successful response goes as a Message
 * with what 1070 and the body as obj to the static handler of ProfileActivity.
 */
package app.events;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Message;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.welritia.courtpiece.ProfileActivity;
import com.utils.PreferenceManager;

import java.io.File;
import java.lang.ref.WeakReference;

import app.bonus.core.DebugLogger;

public class PhotoUploadTask  {
	// weak reference so the task does not keep the context alive
	private WeakReference<Context> contextRef;
	private ProgressDialog progressDialog;// progress bar
	private String filePath;

	public PhotoUploadTask(Context context,String filePath) {
		this.contextRef = new WeakReference<Context>(context);
		this.filePath = filePath;

		try {
			// No dialog is created when the context has already been collected.
			if(contextRef.get()!=null) {
				progressDialog = new ProgressDialog(contextRef.get());
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMessage("Uploading Picture...");
				progressDialog.setCancelable(false);
				progressDialog.show(); // show the dialog
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}


	public void upload(){
		File photoFile = new File(filePath);
		// The file is sent under the part name photos with the type image/jpeg.
		AndroidNetworking.upload(ConnectionManager.serverUrl + "/upload").addMultipartFile("photos", photoFile, "image/jpeg")
				.addMultipartParameter("id", PreferenceManager.getId())
				.build().setUploadProgressListener((bytesUploaded, totalBytes) -> { onUploadProgress(bytesUploaded,totalBytes);})
				.getAsString(new StringRequestListener() {
					@Override
					public void onResponse(String response) {
						DebugLogger.log("WWWWWWWWWWW UPLOAD :: "+response);

						try{
							//close the dialog
							progressDialog.dismiss();
						}catch(Exception e1){
							e1.printStackTrace();
						}

						Message message = new Message();
						// Receivers tell this result apart from other messages by what 1070.
						message.what = 1070;
						message.obj = response;
						ProfileActivity.handler.sendMessage(message);
					}

					@Override
					public void onError(ANError anError) {
						// Failures are printed and the dialog is closed.
						anError.printStackTrace();
						try{
							//close the dialog
							progressDialog.dismiss();
						}catch(Exception e1){
							e1.printStackTrace();
						}

					}

				});
	}

	private void onUploadProgress(long bytesUploaded, long totalBytes){
		// Float division keeps the fraction: 512 of 2048 bytes gives 0.25, then 25 after
		// multiplying and casting.
		updateProgress((int)(((float)bytesUploaded/totalBytes) * 100));
	}

	protected void updateProgress(Integer... values) {
		// Only the first vararg value is used.
		progressDialog.setProgress(values[0]);

	}

}
