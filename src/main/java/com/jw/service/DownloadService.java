/*
 * Downloads an APK from the "URL" extra into a file, shows progress in a custom notification and
 * opens the package installer when done. onStartCommand starts a worker thread only if none is
 * alive. The worker streams the response and posts to mHandler: what=2 for progress, what=0 at end
 * of stream, or what=1 after RETRY_TIMES failed attempts. mHandler updates notification NOTIFY_ID
 * on the main thread and stops the service on 0 or 1. progress, finished and saveFile are shared
 * between the worker and the handler.
 */
package com.jw.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.jw.peisongyuan.R;
import com.jw.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class DownloadService extends Service {
	/**
	 * Every notify call uses this id, so each update replaces the same notification.
	 */
	private final static int NOTIFY_ID = 10;

	private String apkUrl;
	private String fileName;

	/**
	 * Written by the worker and read by handler case 2, which ignores msg.arg1.
	 */
	private int progress;
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private RemoteViews rv;
	
	/**
	 * Ends both the read loop and the retry loop in the worker.
	 */
	private boolean finished;
	private Context mContext = this;

	private Thread downLoadThread;
	/**
	 * Throttles progress messages to one per whole-percent step; for example, after 41 is posted,
	 * nothing is sent again until progress reaches 42.
	 */
	private int lastRate = 0;

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			PendingIntent okPendingIntent;
			switch (msg.what) {
			// Swaps the custom view for plain text whose tap opens the installer, and also opens
			// the installer at once.
			case 0:
				finished = true;
				Utils.println("下载完毕!!!!!!!!!!!");
				mNotification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotification.contentView = null;
				okPendingIntent = getPendingIntentOK();
				mNotification.setLatestEventInfo(mContext, "下载完成",
						"文件已下载完毕，点击安装", okPendingIntent);
				mNotificationManager.notify(NOTIFY_ID, mNotification);
				installApk();
				stopSelf();
				break;
			case 1:
				finished = true;
				Utils.println("下载失败!!!!!!!!!!!");
				
				mNotification.contentView = null;
				mNotification.flags = Notification.FLAG_AUTO_CANCEL;
				
				mNotification.setLatestEventInfo(mContext, "呜呜呜", "下载失败了",
						PendingIntent.getActivity(mContext, 0, new Intent(), 0));
				mNotificationManager.notify(NOTIFY_ID, mNotification);
				stopSelf();
				break;
			case 2:
				// Progress only: the end of the stream sends the one "finished" message.
				mNotification.contentView.setProgressBar(
						R.id.progressbar, 100, progress, false);
				mNotification.contentView.setTextViewText(
						R.id.tv_progress, "已完成" + progress + "%");
				mNotificationManager.notify(NOTIFY_ID, mNotification);
				break;
			}
		}
	};

	/**
	 * With a one-second sleep after each failure, up to 60 attempts are made, and each can also
	 * wait on the 30-second connect and read timeouts.
	 */
	int RETRY_TIMES = 60;

	@Override
	public void onDestroy() {
		super.onDestroy();
        Utils.println("downloadservice ondestroy");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// App name plus HHmmss, for example a name ending in "140509.apk" at 14:05:09. It is fixed
		// for the life of the service instance.
		fileName = mContext.getString(R.string.app_name)
				+ new SimpleDateFormat("HHmmss").format(new Date()) + ".apk";
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		apkUrl = intent.getStringExtra("URL");

		// A second start during a running download only replaces apkUrl. The worker reads apkUrl
		// when it builds each request, so any later retry uses the new URL.
		if (downLoadThread == null || !downLoadThread.isAlive()) {
			Utils.println("开始下载...");
			Utils.toastShow(mContext, "开始下载...");
			createNotification();
			startDownload();
		}
		// A restart after the system killed the service gets its intent, and so its URL, again.
		return START_REDELIVER_INTENT;
	}

	private void startDownload() {
		finished = false;
		lastRate = 0;
		downloadApk();
	}

	private void createNotification() {
		mNotification = new Notification(R.drawable.logo, "开始下载...",
				System.currentTimeMillis());
		// 使用自定义布局的notification
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		mNotification.flags = Notification.FLAG_NO_CLEAR;
		rv = new RemoteViews(getPackageName(),
				R.layout.download_notification_layout);

		mNotification.contentView = rv;

		// 设置下载文件名
		mNotification.contentView.setTextViewText(R.id.name, fileName);
		// 设置进度文本

		mNotification.contentView.setTextViewText(R.id.tv_progress, "已完成0%");

		// 注意,10代表id，指定要修改哪一个notification
		// 是唯一区分notification的标志
		// 在该id第一次被notification时，会新建Notification,之后都是改变该id的相应的Notification对象的值
		PendingIntent contentItent = PendingIntent.getActivity(this, 0,
				new Intent(), 0);
		mNotification.contentIntent = contentItent;
		mNotificationManager.notify(NOTIFY_ID, mNotification);
	}

	private void downloadApk() {
		// The thread starts only when Utils.showNoNetTips returns true; otherwise the notification
		// stays at 0%.
		if (Utils.showNoNetTips(mContext)) {
			downLoadThread = new Thread(mdownApkRunnable);
			downLoadThread.start();
		}
	}

	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			// Counts failed attempts across the retry loop.
			int time = 0;
			InputStream is = null;
			FileOutputStream fileOutputStream = null;
			do {
				try {
					BasicHttpParams httpParams = new BasicHttpParams();
					httpParams.setParameter("charset", "UTF-8");
					HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
					HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
					HttpGet get=new HttpGet(apkUrl);
					HttpClient client=new DefaultHttpClient(httpParams);
					HttpResponse response=client.execute(get);
					HttpEntity entity = response.getEntity();
					// Total size used as the divisor for the percentage.
					long length = entity.getContentLength();
					is = entity.getContent();
					if (is == null) {
						throw new RuntimeException("isStream is null");
					}
					// The file is deleted and recreated on each attempt, and count restarts at 0,
					// so a retry downloads from the beginning rather than resuming.
					saveFile = new File("mnt/sdcard/zxdpsy/"+fileName);		
					saveFile.getParentFile().mkdirs();
					saveFile.delete();
				    saveFile.createNewFile();
					fileOutputStream = new FileOutputStream(saveFile);
					byte buf[] = new byte[1024];
					int count = 0;
					do {
						int numread = is.read(buf);
						count += numread;
						// For example, 51200 bytes read of 102400 gives (51200 / 102400) × 100 =
						// 50.
						progress = (int) (((float) count / length) * 100);
						Message msg = mHandler.obtainMessage();
						msg.what = 2;
						msg.arg1 = progress;
						if (progress >= lastRate + 1) {
							mHandler.sendMessage(msg);
							lastRate = progress;
						}
						// read returns -1 at end of stream; what=0 is then sent once and finished
						// ends both loops.
						if (numread <= 0) {
							mHandler.sendEmptyMessage(0);
							finished = true;
							break;
						} else {
							fileOutputStream.write(buf, 0, numread);
						}
					} while (!finished);
				} catch (Exception e) {
					// Any exception from the request, file creation, reading or writing counts as
					// one attempt; the 60th sends what=1.
					time++;
					if (time >= RETRY_TIMES) {
						Message msg = mHandler.obtainMessage();
						msg.what = 1;
						mHandler.sendMessage(msg);
						e.printStackTrace();
					} else {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
						}
					}
				}finally {
					// Runs after every attempt, so streams from a failed try are closed before the
					// next one opens new ones.
					try {
						if (is != null) {
							is.close();
						}
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} while (time < RETRY_TIMES && !finished);
		}
	};
    private File saveFile;
	/**
	 * Does nothing if the file is missing. NEW_TASK is required because the activity is started
	 * from a Service context, not an Activity.
	 */
	private void installApk() {
		File apkfile =saveFile;
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	/**
	 * Returns null when the file is missing. FLAG_UPDATE_CURRENT makes an existing PendingIntent
	 * with request code 0 take this intent's data.
	 */
	private PendingIntent getPendingIntentOK() {
		File apkfile =saveFile;
		if(!apkfile.exists()){
			return null;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		return PendingIntent.getActivity(mContext, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
