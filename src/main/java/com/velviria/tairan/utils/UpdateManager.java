package com.velviria.tairan.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.velviria.tairan.R;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：比较服务器上的版本号与已安装的版本号，较新时下载安装包并打开安装界面。
 */
public class UpdateManager {

	private static Context context;
	private static UserInfo updateInfo;
	private static boolean askBeforeDownload;
	private static boolean notifyUpToDate;

	/**
	 * @param askBeforeDownload 下载前先弹框询问
	 * @param notifyUpToDate    已是最新版本时提示
	 */
	public static void setup(Context cxt, UserInfo info, boolean askBeforeDownload, boolean notifyUpToDate) {
		context = cxt;
		updateInfo = info;
		UpdateManager.askBeforeDownload = askBeforeDownload;
		UpdateManager.notifyUpToDate = notifyUpToDate;
	}

	public static void start() {
		if (updateInfo.getVersionCode() > installedVersionCode()) {
			if (askBeforeDownload) {
				showUpdateDialog();
			} else {
				download(context, updateInfo);
			}
		} else if (notifyUpToDate) {
			Toast.makeText(context, context.getString(R.string.already_latest_version), Toast.LENGTH_SHORT).show();
		}
	}

	private static int installedVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	private static void showUpdateDialog() {
		final Context cxt = context;
		final UserInfo info = updateInfo;
		new AlertDialog.Builder(cxt)
				.setTitle(info.getAppName())
				.setMessage(cxt.getString(R.string.found_new_version, info.getVersionName()) + "\n" + info.getDescription())
				.setPositiveButton(cxt.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(cxt, info);
					}
				})
				.setNegativeButton(cxt.getString(R.string.cancel), null)
				.show();
	}

	private static void download(final Context cxt, final UserInfo info) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(info.getDownloadUrl()).openConnection();
					conn.setConnectTimeout(50000);
					conn.setReadTimeout(50000);
					InputStream in = conn.getInputStream();
					// 安装程序要能读到这个文件
					OutputStream out = cxt.openFileOutput(info.getFileName(), Context.MODE_WORLD_READABLE);
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
					conn.disconnect();
					final File apk = cxt.getFileStreamPath(info.getFileName());
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							cxt.startActivity(intent);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
