/*
 * Static helpers for the app: getting the application object, starting the sync service by action,
 * reading a whole file into bytes, turning those bytes into an MD5 hex string or Base64 text, and
 * copying or comparing bean-style objects by reflection. md5File and fileBase64 both read through
 * loadFile, so a missing or unreadable file gives them an empty byte array instead of an error.
 * cloneObject and compareChange both work on getX methods: the first pairs each with a matching
 * setX, the second calls the same getter on two instances; both skip a property whose call fails.
 */
package com.torvonor.campusshopping.persists;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 程序工具类
 */
@SuppressLint("DefaultLocale")
public class ExpressUtils {
    /**
     * Private so the class is only used through its static methods.
     */
    private ExpressUtils() {
    }

    /**
     * 获取应用实例
     * @param ctx
     * @return
     */
    public static BaseApplication getExpressApplication(Context ctx) {
        // Throws ClassCastException if the application object is not a BaseApplication.
        return (BaseApplication) ctx.getApplicationContext();
    }

    /**
     * 启动同步服务
     * @param ctx
     */
    public static void startSync(Context ctx) {
        Intent startService = new Intent();
        // The service is resolved by action string within this app's package.
        startService.setAction("com.cf.express.android.services.SyncBindService");
        // Setting the package limits the action-based intent to this app, which Android needs
        // before it will start a service from it.
        startService.setPackage(ctx.getPackageName());
        ctx.startService(startService);
    }

    /**
     * 计算文件的md5值
     * @param filename 原始文件
     * @return
     */
    public static String md5File(String filename) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // loadFile returns an empty array for a missing or unreadable file, so such a file
            // still gets a digest instead of an exception.
            md5.update(loadFile(filename));
            byte[] bs = md5.digest();
            StringBuilder sb = new StringBuilder();
            // Each of the 16 digest bytes becomes two lowercase hex digits, giving 32 characters;
            // a negative byte such as -1 formats as ff because %x on a Byte adds 256.
            for (int i = 0; i < bs.length; i++) {
            	sb.append(String.format("%02x", bs[i]));
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the runtime has no MD5 implementation.
        return "";
    }

    /**
     * 读取文件流
     * @param filename 原始文件
     * @return
     */
    public static byte[] loadFile(String filename) {
        // 建立一个File类型的对象
        File file = new File(filename);
        // 判断文件是否存在
        if (!file.exists()) {
            // A missing file gives an empty array, not null, so callers can hash or encode the
            // result directly.
            return new byte[0];
        }
        // 建立一个ByteBuffer对象包装读取的字节
        ByteBuffer buffer = ByteBuffer.allocate((int) file.length());
        // The buffer above is sized once from the file length; if more bytes arrive than that, put
        // throws and the catch below returns an empty array.
        FileInputStream in = null;
        try {
            // 建立FileInputStream对象读取文件信息
            in = new FileInputStream(file);

            // 建立一个长度为10240的字节数组
            byte[] chunk = new byte[10240];
            // 读取的字节长度
            int bytesRead = 0;

            // Reads in 10240-byte chunks until read returns -1; for example, a 25000-byte file is
            // read as 10240, 10240 and 4520 bytes before the end marker.
            do {
                // 读取文件
                bytesRead = in.read(chunk);
                if (bytesRead > 0)
                    buffer.put(chunk, 0, bytesRead);

                // 判断文件是否读取完，bytesRead为-1说明读取完
            } while (bytesRead > 0);

            // Returns the buffer's backing array, whose length is the file length taken before
            // reading.
            return buffer.array();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, including after a failed read.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Any exception while opening or reading ends here and gives an empty array.
        return new byte[0];
    }

    /**
     * 读取文件并转成Base64格式
     * @param filename
     * @return
     */
    public static String fileBase64(String filename) {
        // Base64.DEFAULT pads the last group and breaks long output into lines; an empty byte
        // array encodes to an empty string.
        return Base64.encodeToString(loadFile(filename), Base64.DEFAULT);
    }

    /**
     * 拷贝对象
     * @param clz 原始类的勾画
     * @param obj 要拷贝的对象
     * @return
     */
    @SuppressLint("DefaultLocale")
	public static <T> T cloneObject(Class<T> clz, T obj) {
        T nobj = null;
        try {
            // Needs a public no-argument constructor on clz; if creating the copy fails, the outer
            // catch returns null.
            nobj = clz.newInstance();
            Method[] ms = obj.getClass().getMethods();
            Map<String, Method> mss = new HashMap<String, Method>();
            for (Method m : ms) {
                // Methods are stored under lowercased names so a getter can find its setter
                // whatever the case; if two methods share a lowercased name, the last one seen
                // wins.
                mss.put(m.getName().toLowerCase(), m);
            }
            for (Method m : ms) {
                String mname = m.getName();
                if (mname.startsWith("get")) {
                    // For getGoodsNum this builds setgoodsnum, which matches the key stored for
                    // setGoodsNum.
                    mname = "set" + mname.substring(3).toLowerCase();
                    Method setm = mss.get(mname);
                    if (setm != null) {
                        try {
                            // A failed copy, such as a setter with an incompatible parameter type,
                            // is skipped silently and the other properties are still copied.
                            setm.invoke(nobj, m.invoke(obj));
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            nobj = null;
        }
        return nobj;
    }

    /**
     * 比较两个对象是否相同(获得属性值,判断属性值是否改变)
     * @param obj 原始类
     * @param objChg 要修改为的类
     * @return
     */
    public static boolean compareChange(Object obj, Object objChg) {
        // Returns true when a difference is found: two nulls count as unchanged, and exactly one
        // null counts as changed.
        if (obj == null && objChg == null) {
            return false;
        } else if (obj == null || objChg == null) {
            return true;
        } else {
            Class<?> oz = obj.getClass();
            Class<?> chgz = objChg.getClass();

            // Properties are compared only when both objects have the same runtime class;
            // otherwise control falls through to return false.
            if (oz.equals(chgz)) {
                Method[] ms = oz.getMethods();
                for (Method m : ms) {
                    // Every public method whose name starts with get is read as a property,
                    // including inherited ones such as getClass, which is equal for objects of the
                    // same class.
                    if (!m.getName().startsWith("get"))
                        continue;

                    try {
                        Object ov = m.invoke(obj);
                        Object chg = m.invoke(objChg);

                        if (ov == null && chg == null) {
                            continue;
                        } else if (ov != null && chg != null) {
                            // Uses the value's own equals, so a type without an equals override
                            // compares by identity.
                            if (!ov.equals(chg)) {
                                return true;
                            }
                        } else if (ov instanceof String || chg instanceof String) {
                            // null 与空字符串视为相同
                            if (TextUtils.isEmpty((String) ov) && TextUtils.isEmpty((String) chg)) {
                                continue;
                            } else {
                                return true;
                            }
                        } else {
                            // A null against a non-String value always counts as changed.
                            return true;
                        }
                    } catch (Exception e) {
                        // A getter that throws or takes arguments is printed and skipped, so it
                        // never counts as a change.
                        e.printStackTrace();
                    }

                }
            }
        }

        return false;
    }
}
