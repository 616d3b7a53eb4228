/*
 * Downloads one file over HTTP in several parallel byte ranges, resumes after pause or error, and
 * reports to a Listener. startDown first checks whether the final file exists, then runs
 * InitThread on the shared pool, which resolves redirects, reads the content length and pre-sizes
 * a temporary file prefixed n_. InitThread posts MSG_INIT to the handler, whose callback runs
 * download(): it loads segment rows from ThreadDao or splits the length into threadNum ranges and
 * saves them, then starts one DownloadThread per range. Each thread writes at its own offset, adds
 * to the shared mFinished count and saves progress when isPouse is set; once all report finished,
 * the prefix is dropped by renaming.
 */
package com.dalvafen.eseedownload;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class DownLoadTask {
	private Context context;

	public static final String downloadUrltest = "http://gdown.baidu.com/data/wisegame/1f10e30a23693de1/baidushoujizhushou_16786079.apk";

	/**
	 * 文件存储的目录地址
	 */
	public static final String Download_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "EseeDwonLoad";

	/**
	 * Cached pool shared by all tasks; only InitThread runs on it, while each DownloadThread is
	 * started as a plain thread.
	 */
	public static ExecutorService sExecutorService = Executors
			.newCachedThreadPool();

	private ThreadDao threadDao;
	/**
	 * Starts true so the first startDown proceeds; set false while running and true again by
	 * pouse, stop or any error, and every DownloadThread polls it after each buffer.
	 */
	public volatile boolean isPouse = true;// 是否暂停下载
	private FileInfo fileInfo;

	private ArrayList<DownloadThread> threads;
	/**
	 * Bytes written across all segments, including those finished before a resume; increments
	 * synchronize on this task.
	 */
	private int mFinished = 0;// 本地线程的下载进度
	/**
	 * Highest mFinished seen, so reported progress never moves backwards.
	 */
	private int mFinishMax = 0;// 总下载进度
	private int[] mFinishedArray = new int[3];// 各个线程的下载进度
	private int currentFinished = 0;
	private int threadNum = 0;// 线程数
	private String filePath = null;// 文件目录

	private RemoteViews remoteView;
	private Notification notification;
	private NotificationManager nManager;
	private int NOTIFYCATIONID = 1;// 通知ID
	private String apkName = null;// 文件名
	/**
	 * Address after following redirects; set once by InitThread and reused by every DownloadThread
	 * and later restarts.
	 */
	private String downlaodURL = null;// 下载路径
	/**
	 * Passed to the listener with each progress report.
	 */
	private boolean isDownload = false;// 判断是否开始进行下载

	private final int MSG_INIT = 0;

	// 获取到文件长度后开始下载
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Runs on the looper of the thread that constructed this task, so download() starts
			// there rather than on InitThread.
			switch (msg.what) {
			case MSG_INIT:
				showLog("获取到了总长" + fileInfo.getLength());
				download();
				break;
			}
			return false;
		}
	});

	/**
	 * 构造函数，传入上下文
	 */
	public DownLoadTask(Context context) {
		this.context = context;
		threadDao = new ThreadImpl(context);
	}

	/**
	 * 开始下载
	 * 
	 * @param downLoadUrl
	 *            文件下载路径
	 * @param apkname
	 *            文件名
	 * @param pathname
	 *            外部存储下的目录名
	 * @param threadcountStr
	 *            线程数
	 */
	public void startDown(String downLoadUrl, String apkname, String pathname,
			String threadcountStr) {

		// Directory and name are fixed by the first call; later calls with other values keep the
		// first ones.
		if (filePath == null) {
			this.apkName = apkname;
			this.filePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator + pathname;

		}

		/********* 先判断文件是不是已经下载过了 ************/
		if (isDownloadOver()) {

			// 1 means the final file already exists; the listener must have been set through
			// callback before this call.
			listener.checkedDownOver(filePath + "/" + apkName, 1);
			Log.i("Lee", "//1代表下载完的回调");
		} else {
			listener.checkedDownOver(filePath + "/" + apkName, 0);
			Log.i("Lee", "//0代表没下载完的回调");

			// Only a fresh or paused task starts a new InitThread; calling again while running
			// just repeats the check callback.
			if (isPouse) {
				isDownload = true;
				showLog("开始下载");
				// The n_ prefix marks an incomplete file; checkAllThreadFinished strips it when
				// all segments are done.
				fileInfo = new FileInfo(0, downLoadUrl, "n_" + apkname, 0, 0);
				// Throws NumberFormatException if the thread count is not an integer.
				threadNum = Integer.parseInt(threadcountStr);
				isPouse = false;
				mFinished = 0;
				// 先获取文件的大小 --- HttpURL
				sExecutorService.execute(new InitThread(fileInfo));
			}
		}

	}

	/**
	 * 暂停下载
	 */
	public void pouse() {
		showLog("暂停下载");
		// Each DownloadThread sees this after its current buffer, saves its finished count to the
		// database and returns.
		isPouse = true;
		isDownload = true;
	}

	// 停止下载,并清除数据
	public void stop() {
		if (isPouse == false) {
			isPouse = true;
		}
		isDownload = false;
		// Deleting the segment rows and the n_ file makes the next start begin from zero.
		if (fileInfo != null) {// 还没有开始过下载时没有数据可清除
			threadDao.deleteInfo(fileInfo.getUrl());
			File file = new File(filePath + "/" + fileInfo.getFilename());

			if (file.exists()) {
				file.delete();
			}
		}
		listener.stopListener();
		showLog("放弃下载...清除数据成功");
	}

	// 检测是否已经下载完毕
	public boolean isDownloadOver() {
		File f = new File(filePath + "/" + apkName);
		if (f.exists()) {
			// Compares the caller's apkName, so a name that itself starts with n_ is never counted
			// as finished.
			if (!f.getName().startsWith("n_")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	// 实际下载方法
	public synchronized void download() {
		// 读取数据库的线程信息
		List<ThreadInfo> threads = threadDao.getThread(fileInfo.getUrl(),
				fileInfo.getFilename());

		if (threads != null) {
			// 如果数据库中无数据，则是第一次下载,初始化线程,并将下载信息写入数据库
			if (threads.size() == 0) {
				// Example: length 1000 and 3 threads give len 333 and ranges 0-332, 333-665,
				// 666-1000, the last end widened to the full length to absorb the division
				// remainder. With threadNum 0 no segments are created.
				int len = fileInfo.getLength();
				if (threadNum != 0) {
					len = fileInfo.getLength() / threadNum;
				}

				for (int i = 0; i < threadNum; i++) {
					ThreadInfo threadInfo = new ThreadInfo(i, fileInfo.getUrl(),
							len * i, (i + 1) * len - 1, 0);
					if (i == threadNum - 1) {
						threadInfo.setEnd(fileInfo.getLength());
					}
					threads.add(threadInfo);
					Log.i("ABC", "每一个线程的完成值为：" + threadInfo.getFinished());
					threadDao.insertToTable(threadInfo, fileInfo.getFilename());
				}
			}

			// 开始线程---每条线程信息放到 DownloadThread中请求服务器的数据
			this.threads = new ArrayList<DownloadThread>();
			for (ThreadInfo info : threads) {
				DownloadThread mThread = new DownloadThread(info);
				mThread.start();
				this.threads.add(mThread);
			}
		}
	}

	class InitThread extends Thread {
		FileInfo mFileInfo;

		public InitThread(FileInfo mFileInfo) {
			super();
			this.mFileInfo = mFileInfo;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			RandomAccessFile raf = null;
			try {
				int length = -1;
				// Redirects are resolved only on the first start; later restarts reuse the stored
				// address.
				if (downlaodURL == null) {
					downlaodURL = getRedirectUrl(mFileInfo.getUrl());
				}
				URL url = new URL(downlaodURL);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(120 * 1000);// 设置连接超时
				conn.setReadTimeout(120 * 1000);
				conn.setRequestMethod("GET");
				conn.setUseCaches(false);
				// length stays -1 unless the status is 200, and getContentLength also gives -1
				// when the server sends no length.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {// 返回的响应码200，是成功
					length = conn.getContentLength();// 返回的文件大小并获取长度
				}

				if (length <= 0) {// 如果没有返回大小,则结束此次任务并报告错误
					isPouse = true;
					listener.dwonloadError();
					return;
				}

				// 创建文件的目录并创建文件
				File dir = new File(filePath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// 在本地创建文件
				File file = new File(dir, mFileInfo.getFilename());

				// Pre-sizing lets each DownloadThread seek to its own offset and write
				// independently.
				raf = new RandomAccessFile(file, "rwd");
				raf.setLength(length);

				// 将文件大小设置到fileInfo中去 然后通过handler发送message消息
				fileInfo.setLength(length);
				// Hands control to the handler's thread, which then calls download().
				mHandler.obtainMessage(MSG_INIT, fileInfo).sendToTarget();
			} catch (MalformedURLException e) {
				isPouse = true;
				listener.dwonloadError();// 地址无效
				e.printStackTrace();
			} catch (IOException e) {
				isPouse = true;
				listener.dwonloadError();// 网络异常
				e.printStackTrace();
			} finally {
				try {
					// 关闭raf
					if (raf != null) {
						raf.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 获取子线程下载，并将这些信息写入本地文件
	 */
	class DownloadThread extends Thread {

		// 当前下载状态
		boolean isFinished = false;
		// 定义线程对象
		private ThreadInfo mThreadInfo;

		// 初始化 ---- ThreadInfo
		public DownloadThread(ThreadInfo mThreadInfo) {
			super();
			this.mThreadInfo = mThreadInfo;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			RandomAccessFile raf = null;
			InputStream input = null;

			try {
				// 连接网络
				URL url = new URL(downlaodURL);

				// This static setting affects every HttpURLConnection in the process, not only
				// this one.
				HttpURLConnection.setFollowRedirects(false);

				// 打开连接
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(120 * 1000);// 设置连接超时
				conn.setReadTimeout(120 * 1000);// 读取超时
				conn.setRequestMethod("GET");
				conn.setUseCaches(false);

				// 当前需要进行下载的头部-- int 确定从哪开始
				int start = mThreadInfo.getStart() + mThreadInfo.getFinished();// 开始位置在重新下载后应该加上现在下载完的位置

				// 设置当前线程去下载哪部分资源
				conn.setRequestProperty("range", "bytes=" + start + "-"
						+ mThreadInfo.getEnd());// 分段请求

				if (conn != null) {
					conn.connect();
				}
				// 访问成功,准备开始写入数据--- file
				File file = new File(filePath, fileInfo.getFilename());

				// rwd --- 可读写方式打开文件
				raf = new RandomAccessFile(file, "rwd");
				// 把文件指针指到开始的位置
				raf.seek(start);
				// 总进度加上本线程已完成的进度(startDown 时清零)
				synchronized (DownLoadTask.this) {
					// Counts bytes saved before a resume so overall progress starts from the right
					// total.
					mFinished += mThreadInfo.getFinished();
				}

				int code = conn.getResponseCode();// 注意只支持 206的返回码
				// A 200 reply for the whole file is not accepted; it falls through to the
				// IOException below.
				if (code == HttpURLConnection.HTTP_PARTIAL) {// 部分资源的返回码

					input = conn.getInputStream();
					byte[] b = new byte[1024 << 2];
					int len = -1;
					Log.i("ABC", "当前线程名字为:" + this.getName());

					// 实际写入数据操作 ---存到本地文件里
					long time2 = System.currentTimeMillis();
					while ((len = input.read(b)) != -1) {
						// 把b中数据写到本地文件
						raf.write(b, 0, len);

						// 下载进度等于 下载进度+已经下载的数据
						synchronized (DownLoadTask.this) {
							mFinished += len;
						}

						// mFinishMax is only ever raised, and the report below lifts mFinished up
						// to it.
						if (mFinished >= mFinishMax) {
							mFinishMax = mFinished;
						}

						// 累加每个线程完成的进度
						mThreadInfo
								.setFinished(mThreadInfo.getFinished() + len);

						long time1 = System.currentTimeMillis();
						// Progress is reported at most about once per second per thread.
						if (time1 - time2 > 1000) {
							time2 = time1;

							if (listener != null) {
								if (fileInfo.getLength() != 0) {
									Log.i("Lee", "mFinished = " + mFinished
											+ "    mFinishMax = " + mFinishMax);
									if (mFinished < mFinishMax) {
										mFinished = mFinishMax;
									}
									// The long multiply avoids int overflow: 30,000,000 bytes
									// times 100 exceeds the int range.
									currentFinished = (int) (100L * mFinished / fileInfo
											.getLength());

									// Reports stop at 97 percent; completion is signalled by
									// downloadOver instead.
									if (currentFinished >= 0
											&& currentFinished <= 97) {
										listener.sendFin(100L * mFinished
												/ fileInfo.getLength(),
												isDownload);
									}
								}
							} else {

								showLog("监听者为空");
							}
						}
						// Checked after every buffer, so a pause loses at most one buffer's worth
						// of unsaved progress.
						if (isPouse) {
							Log.i("Lee", "fileInfo.getFilename() = "
									+ fileInfo.getFilename()
									+ "   mThreadInfo.getId() = "
									+ mThreadInfo.getId()
									+ "   mThreadInfo.getFinished() = "
									+ mThreadInfo.getFinished());
							// 如果当前的状态是暂停，保存进度到数据库
							threadDao.updateThread(fileInfo.getFilename(),
									mThreadInfo.getId(),
									mThreadInfo.getFinished());
							return;
						}

					}// while结束
				} else if (code != 416) {// 416: 本线程的部分已经下完
					throw new IOException("HTTP " + code);
				}

				// 当前线程下载完成--检查是否全部完成
				showLog("test----download4");
				isFinished = true;
				checkAllThreadFinished();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// Any I/O failure pauses the task and saves this segment's progress so a later
				// startDown resumes it.
				isPouse = true;
				isDownload = true;
				showLog("网络异常 被迫暂停isPouse=" + isPouse);
				threadDao.updateThread(fileInfo.getFilename(),
						mThreadInfo.getId(), mThreadInfo.getFinished());
				listener.dwonloadError();

				e.printStackTrace();
			} finally {
				try {
					if (input != null) {
						input.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
					if (raf != null) {
						raf.close();
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 判断是否所有线程都执行完毕
	public synchronized void checkAllThreadFinished() {
		// Synchronized with download so the thread list is read as one consistent set.
		boolean allFinished = true;
		// 遍历线程集合,判断线程是否都执行完毕
		for (DownloadThread dt : threads) {
			if (!dt.isFinished) {
				allFinished = false;
				break;
			}
		}
		// Only a call that sees every thread flagged finished deletes the rows and renames the
		// file.
		if (allFinished) {
			// 下载完毕，删除数据库中记录信息
			threadDao.deleteInfo(fileInfo.getUrl());
			File file = new File(filePath + "/" + fileInfo.getFilename());
			// 将文件名改成正确的名字
			fileInfo.setFilename(fileInfo.getFilename().substring("n_".length()));
			showLog(fileInfo.getFilename());
			file.renameTo(new File(filePath + "/"
					+ fileInfo.getFilename()));
			listener.downloadOver(filePath + "/" + fileInfo.getFilename());
		}
	}

	/**
	 * Follows Location headers recursively on any non-200 status and returns the last address
	 * reached; on an I/O error or a missing header it returns the address it was given.
	 */
	public String getRedirectUrl(String url) {
		String res_url = url;

		AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		HttpGet request = new HttpGet(url);
		try {
			HttpResponse response = client.execute(request);
			int res_code = response.getStatusLine().getStatusCode();
			Log.i("ABC", "跳转code:" + res_code);
			if (res_code != HttpURLConnection.HTTP_OK) {
				Header[] headers = response.getHeaders("Location");
				if (headers != null && headers.length > 0) {
					// When several Location headers are present, the last one is used.
					String s = headers[headers.length - 1].getValue();
					showLog("redictUrl:" + s);
					res_url = getRedirectUrl(s);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (client != null) {
				client.close();
			}
		}
		return res_url;
	}

	// 回调接口
	private Listener listener;

	/**
	 * 设置回调接口
	 */
	public void callback(Listener listener) {
		// Must be called before startDown, which calls the listener without a null check.
		this.listener = listener;
	}

	/**
	 * 打印日志
	 */
	public void showLog(String msg) {
		Log.d("ABC", "---" + msg);
	}

	/**
	 * 下载回调接口
	 */
	public interface Listener {
		public void downloadOver(String path);

		/**
		 * per is a percentage between 0 and 97.
		 */
		public void sendFin(float per, boolean isDownload);

		/**
		 * downLoadType is 1 when the finished file exists and 0 otherwise.
		 */
		public void checkedDownOver(String path, int downLoadType);

		public void dwonloadError();

		public void stopListener();
	}
}
