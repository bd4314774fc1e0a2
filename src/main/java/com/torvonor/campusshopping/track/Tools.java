/*
 * Saves a bitmap as a JPEG at quality 90 into a COMPUS_SHOP folder under the public DCIM
 * directory. It then appends an ImageInfo with that file's URL to the caller's list, after first
 * removing entries whose image id is "-1". The class also returns that folder's path and shows a
 * toast when external storage is not mounted.
 */
package com.torvonor.campusshopping.track;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.bean.ImageInfo;
import com.torvonor.campusshopping.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class Tools {
	private static final String TAG = Tools.class.getSimpleName();

	/**
	 * 
	 * @param context
	 * @param app
	 * @param bitmap
	 * @param imgName 
	 * @param TypeId
	 * @param displayData
	 * @return
	 */
	public static ImageInfo SavePictures(Context context, MyApplication app,
			Bitmap bitmap, String imgName, String TypeId, List<ImageInfo> displayData) {
		String name = "";
		if (StringUtils.isEmpty(imgName)) {
			// With no name given, the file name is built from the current time formatted as
			// yyyyMMdd_HHmmss.
			name = "0" + "_" + "IMG_"+ DateUtil.getCurrentDateString("yyyyMMdd_HHmmss") +"_1.jpg";
		} else {
			name = imgName;
		}

		if(displayData!=null){
			for(int i=0;i<displayData.size();i++){
				if("-1".equals(displayData.get(i).getImageId())){
					// The i-- makes up for the shift after a removal, so the next element is not
					// skipped.
					displayData.remove(i--);
				}
			}
		}

		FileOutputStream out = null;
		File file = new File(getCamerPath());
		file.mkdirs();
		
			String fileName = getCamerPath() + File.separator + name;
			ImageInfo imgInfo = null;
			try {
				out = new FileOutputStream(fileName);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

				imgInfo = new ImageInfo();
				imgInfo.setLocalUrl("file:/" + fileName);
				if (displayData != null)
					displayData.add(imgInfo);

			} catch (Exception e) {
				e.printStackTrace();
				// On failure this returns null; the list has already lost its "-1" entries but
				// gains no new one.
				imgInfo = null;
			} finally {
				try {
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return imgInfo;
		
	}

	/**
	 * 获取图库储存的文件夹
	 * 
	 * @return
	 */
	public static String getCamerPath() {
		File mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		return mediaStorageDir.toString() + File.separator + "COMPUS_SHOP";
	}

	/**
	 * 判断是否有可用的sd卡
	 * 
	 * @param context
	 */
	public static void CheckSDCard(Context context) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, R.string.sdcard_err, Toast.LENGTH_SHORT).show();
		}
	}


}
