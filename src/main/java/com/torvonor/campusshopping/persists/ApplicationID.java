/*
 * Keeps one random UUID string per install in a file named by INSTALLATION under the app's private
 * files directory, and caches it in a static field. initApplicationID writes the file if it is
 * missing, then reads it, and must run before getApplicationID, which throws otherwise. The same
 * call records whether it created the file, in a flag that callers can read and overwrite. One
 * shared single-thread ExecutorService is also handed out.
 */
package com.torvonor.campusshopping.persists;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 生成设备唯一ID。
 */
public class ApplicationID {

	private static String applicationID = null;
	
	private static final String INSTALLATION = "ApplicationID";  //文件名称
	private static boolean firstTime;   //第一次加载
	/**
	 * get the object of the single thread executor.
	 */
	private static ExecutorService _singleExecutor=Executors.newSingleThreadExecutor();
	
	/**
	 * Create the applicationID.
	 * @param ctx:The Context.
	 */
	public synchronized static void initApplicationID(Context ctx) {
		// Only the first call in a process touches the file, and later calls return at once;
		// synchronized stops two threads from both creating it.
		if (applicationID == null) {
			File installation = new File(ctx.getFilesDir(), INSTALLATION);
			try {
				if (!installation.exists()) {
					firstTime=true;
					writeInstallationFile(installation);
				}else{
					firstTime=false;
				}
				// The id is read back even just after writing, so the cached value is always what
				// the file holds; any I/O failure is rethrown unchecked.
				applicationID = readInstallationFile(installation);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	public static boolean ReleaseFlags(){
		return false;
	}

	private static String readInstallationFile(File installation) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		// Decoding uses the platform default charset, the same one that writeInstallationFile
		// encodes with, so the UUID text comes back unchanged.
		return new String(bytes);
	}

	private static void writeInstallationFile(File installation) throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		String id = UUID.randomUUID().toString();
		out.write(id.getBytes());
		out.close();
	}
	
	public static boolean isFirstTime(){
		return firstTime;
	}
	public static void updateFirstTimeOff(){
		firstTime=false;
	}
	
	public static void updateFirstTimeOn(){
		firstTime=true;
	}
	
	public static String getApplicationID(){
		if(applicationID==null){
			throw new RuntimeException("Please call initApplicationID method before to get the ApplicationID.");
		}
		return applicationID;
	}

	/**
	 * Get the ExecutorService object of the single thread executor.
	 * @return
	 */
	public static ExecutorService getSingleExector(){
		if(_singleExecutor==null){
			_singleExecutor=Executors.newSingleThreadExecutor();
		}
		return _singleExecutor;
	}

}
