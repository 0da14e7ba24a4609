/*
 * Runs one GET request on its own thread, reads the whole body as a string and posts it to a
 * Handler in a Message whose what is the value given to the constructor. Any failure in connecting
 * or reading lands in the catch of run, which calls onTimeout on the activity when showDialog is
 * set and swallows errors from that call. The connection is disconnected in finally either way.
 */
package app.events;

import android.os.Handler;
import android.os.Message;

import com.welritia.courtpiece.LoginActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import app.bonus.core.DebugLogger;

public class HttpRequestThread extends Thread {
	private String url;
	private boolean showDialog;
	private Handler handler;
	private int what;
	private LoginActivity activity;
	public HttpRequestThread(LoginActivity activity, String url, Handler handler, int what, boolean showDialog) {
		super();
		this.activity=activity;
		this.url = url;
		this.handler = handler;
		this.what = what;
		this.showDialog = showDialog;
		setPriority(Thread.MAX_PRIORITY);
	}
	private void readResponse(InputStream inputStream) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder strBuilder = new StringBuilder();
		String line = null;
		try {
			// readLine drops line terminators, so a multi-line body is joined without separators.
			while ((line = reader.readLine()) != null) {
				strBuilder.append(line);
			}
			reader.close();
			final String result = strBuilder.toString();
			DebugLogger.log("wwwww HTTP got:: "+result);
			inputStream.close();
			
			// With a null handler the body is read and logged but not delivered.
			if (handler != null) {
				Message message = new Message();

					message.obj = result;
				message.what = what;
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			// The wrapping RuntimeException is caught in run, so a read failure takes the same
			// path as a connection failure.
			throw new RuntimeException(e);
				}
		
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			URL connectionUrl = new URL(url);
			conn = (HttpURLConnection) connectionUrl.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type", "application/json");
			readResponse(conn.getInputStream());
		} catch (Exception e) {
			// request failed: optionally let the activity handle the timeout
			System.out.println("www TIME OUT:::::::::   11111");
			try{
			    DebugLogger.log("www open dialog - 1");
			    if(showDialog){
			    	 DebugLogger.log("www open dialog");
                    // onTimeout runs on this worker thread, not on the thread that created the
                    // activity.
                    activity. onTimeout();
                    DebugLogger.log("www open dialog 1");
                }
			}catch(Exception e1){}
		}finally{
			if(conn != null){
				conn.disconnect();
			}
		}
		
	}

}
