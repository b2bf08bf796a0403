/*
 * Collects static helpers for a courier-delivery Android client: input validation, emoji
 * filtering, bitmap scaling and compression, private file storage, network checks, distance maths,
 * walking-route search, and the signed request protocol used to talk to the backend. Requests are
 * signed by hashing a fixed prefix, the stored phoneId, a command code and a visit time in
 * seconds, then shuffling characters of the hex digest; replies are checked the same way by
 * parseResponseResult. Session state is shared through the "zxdpsydata" SharedPreferences file
 * (PHONE_NUMBER, PASSWORD, RELOGIN, the phoneId and the session cookie) and through static
 * Constant fields. When a reply reports an expired session, reLogin signs in again in the
 * background, refreshes Constant and the saved profile, and then calls NetWorkListener.needReDo so
 * the caller can repeat its request.
 */
package com.jw.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.jw.activity.HomeActivity;
import com.jw.activity.LoginActivity;
import com.jw.bean.SavedPersonalInfo;
import com.jw.net.HttpGetData;
import com.jw.peisongyuan.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static; besides mHandler, the shared state lives in the "zxdpsydata" preferences
 * and in Constant, so callers on different screens see the same session data.
 */
public class Utils {
    /**
     * Passed to parseResponseResult by a caller that wants to repeat its request; needReDo is
     * called only after a background re-login has succeeded.
     */
    public interface NetWorkListener {
        public void needReDo();
    }

    /**
     * Created with the no-argument Handler constructor, so it posts to the Looper of the thread
     * that first loads Utils; reLogin sends it message 0 after a successful re-login.
     */
    static Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 0 only logs, and only when Constant.controlPrint is on; every other what
            // value is ignored.
            switch (msg.what) {
                case 0:
                    if (Constant.controlPrint) {
                        System.out.println("----------------auto success ----" + Constant.JPUSH_IMEI);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 判断GPS是否打开
     *
     * @param context
     * @return
     */
    public static final boolean isGPSOpen(Context context) {
        // Asks LocationManager about the GPS provider; the method reports that provider alone, so
        // a location coming only from the network provider still yields false.
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager
                .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        locationManager
                .isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        // The value returned comes from the GPS_PROVIDER check made above.
        return gps;
    }

    /**
     * 判断服务是否开启
     *
     * @param
     * @return
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 running services reported by the system are scanned, so a service
        // beyond that count is reported as not running.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(30);
        // An empty list returns false without entering the loop.
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            // The comparison is against the full class name, so className must be fully qualified,
            // for example "com.jw.service.X", not just "X".
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }


    /**
     * 过滤emoji 或者 其他非文字类型的字符
     *
     * @param source
     * @return
     */
    public static String filterEmoji(String source) {

        // containsEmoji returns false for null or empty input, so null comes back as null and ""
        // as "".
        if (!containsEmoji(source)) {
            return source;// 如果不包含，直接返回
        }
        // 到这里铁定包含

        StringBuilder buf = null;
        int len = source.length();

        // Works per UTF-16 char, not per code point; an emoji above U+FFFF is two surrogate chars,
        // and isEmojiCharacter flags both, so "a😀b" becomes "ab".
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);

            if (!isEmojiCharacter(codePoint)) {
                if (buf == null) {
                    buf = new StringBuilder(source.length());
                }

                buf.append(codePoint);
            }
        }

        if (buf == null) {
            return "";// 如果全是特殊字符, 返回空字符串
        } else {
            if (buf.length() == len) {// 这里的意义在于尽可能少的toString，因为会重新生成字符串
                return source;
            } else {
                return buf.toString();
            }
        }

    }

    /**
     * Returns true for chars to be removed: control chars below 0x20 except NUL, tab, LF and CR;
     * the block 0x2600 to 0x2BFE; every surrogate half 0xD800 to 0xDFFF; and 0xFFFE and 0xFFFF.
     * The last clause is always true because a char never exceeds 0xFFFF.
     */
    private static boolean isEmojiCharacter(char codePoint) {
        return (codePoint != 0x0) && (codePoint != 0x9) && (codePoint != 0xA)
                && (codePoint != 0xD)
                && ((codePoint < 0x20) || (codePoint >= 0x2600))
                && ((codePoint < 0x2BFF) || (codePoint > 0xD7FF))
                && ((codePoint < 0xE000) || (codePoint > 0xFFFD))
                && ((codePoint < 0x10000) || (codePoint > 0x10FFFF));
    }

    /**
     * Stops at the first char that isEmojiCharacter flags, so on text with an emoji near the start
     * the scan is short.
     */
    public static boolean containsEmoji(String source) {
        if (TextUtils.isEmpty(source)) {
            return false;
        }

        int len = source.length();

        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);

            if (isEmojiCharacter(codePoint)) {
                // 判断到了这里表明，确认有表情字符
                return true;
            }
        }

        return false;
    }

    /**
     * 将Bitmap转换成字节型压缩数组
     *
     * @param bitmap
     * @param controlSize
     * @return
     */
    public static byte[] compressBitmap(Bitmap bitmap, float controlSize) {
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The first pass encodes at JPEG quality 100; the loop below only runs when that
            // output is still above controlSize kilobytes.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 100;
            // controlSize is in kilobytes: with controlSize 200 the loop stops at the first
            // quality whose output is at most 204800 bytes, re-encoding the whole bitmap on each
            // pass.
            while (baos.toByteArray().length / 1024f > controlSize) { // 循环判断如果压缩后图片是否大于允许大小,大于继续压缩
                baos.reset();// 重置baos即清空baos
                // Quality falls one step per pass, so up to 99 re-encodes can happen for a large
                // image.
                options -= 1;// 每次都减少1
                if (options <= 0) {
                    break;
                }

                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            }

            return baos.toByteArray();
        }
        return null;
    }

    /**
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        // outWidth and outHeight must already be filled, which decodeSampledBitmapFromFile does
        // with a bounds-only decode before calling here.
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            final float heightRatio = (float) height / (float) reqHeight;
            // Example: a 4000x3000 image and a 1000x600 target give widthRatio 4 and heightRatio
            // 5, the smaller is taken and ceil gives 4; a 3000-tall, 1000-wide image and an
            // 800x600 target give ratios 1.25 and 5, so ceil(1.25) yields 2.
            final float widthRatio = (float) width / (float) reqWidth;

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = (int) Math
                    .ceil(heightRatio < widthRatio ? heightRatio : widthRatio);

        }
        return inSampleSize;
    }

    /**
     * @param data
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static Bitmap decodeSampledBitmapFromFile(String data,
                                                     int reqWidth, int reqHeight) {

        InputStream is = null;
        // The stream is opened first so that a missing file returns null before any decoding; the
        // same stream is used for the final decode.
        try {
            is = new FileInputStream(data);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return null;
        }
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds the decoder fills outWidth and outHeight without allocating
        // pixels, which calculateInSampleSize needs.
        options.inJustDecodeBounds = true;
        // This bounds pass reads the file by path, so the stream opened above is still at its
        // start for the real decode.
        BitmapFactory.decodeFile(data, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // A 100 KB scratch buffer for the decoder.
        options.inTempStorage = new byte[100 * 1024];
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888 and drops alpha, halving the
        // bitmap's memory.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // Returns a bitmap reduced by inSampleSize, or null if the stream cannot be decoded.
        Bitmap bit = BitmapFactory.decodeStream(is, null, options);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bit;
    }

    public static String getSDPathFromURI(Uri uri, Context mContext) {
        // Asks the content resolver for the MediaStore DATA column, which holds a file system path
        // for media entries.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = mContext.getContentResolver().query(uri, proj, null,
                null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // Reads the first row only; the uri is expected to name a single media item.
        cursor.moveToFirst();
        String res = cursor.getString(column_index);
        cursor.close();
        return res;
    }

    /**
     * Returns true when some network is connected; otherwise shows the no_net toast and returns
     * false, so callers can write if (!showNoNetTips(ctx)) return.
     */
    public static boolean showNoNetTips(Context mContext) {
        boolean flag = true;
        if (!(isConnect(mContext))) {
            toastShow(mContext, mContext.getString(R.string.no_net));
            flag = false;
        }
        return flag;
    }

    public static boolean isLatLonExist(String lat) {
        boolean flag = false;
        // Any parsed value of 1 or less, including 0 and every negative value, counts as missing;
        // "39.9" gives true, "0.0" false, and non-numeric text throws NumberFormatException.
        if (!TextUtils.isEmpty(lat)) {
            if (!(Double.parseDouble(lat) <= 1)) {
                flag = true;
            }
        }
        return flag;
    }

    public static void searchButtonProcess(RoutePlanSearch mSearch, double courierLat, double courierLon, WalkingRouteOverlay routeOverlay) {
        try {
            // Removes the previous route from the map first so an old route does not stay drawn
            // beside the new one.
            if (routeOverlay != null) {
                routeOverlay.removeFromMap();
            }
            //设置起终点信息
            PlanNode stNode = PlanNode.withLocation(new LatLng(Constant.lat, Constant.lon));
            // The start is the device location held in Constant.lat and Constant.lon; the end is
            // the given courier position.
            PlanNode enNode = PlanNode.withLocation(new LatLng(courierLat, courierLon));
            // walkingSearch only starts the search; the route result is not returned by this
            // method.
            mSearch.walkingSearch((new WalkingRoutePlanOption()).from(stNode).to(enNode));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void calculateDistanceByWalk(RoutePlanSearch mSearch, double slat, double slon, double dlat, double dlon, WalkingRouteOverlay routeOverlay) {
        try {
            // Same flow as searchButtonProcess, but with both start and end given by the caller.
            if (routeOverlay != null) {
                routeOverlay.removeFromMap();
            }
            //设置起终点信息
            PlanNode stNode = PlanNode.withLocation(new LatLng(slat, slon));
            PlanNode enNode = PlanNode.withLocation(new LatLng(dlat, dlon));
            // The walking route, and the distance the caller wants from it, come back
            // asynchronously rather than from this method.
            mSearch.walkingSearch((new WalkingRoutePlanOption()).from(stNode).to(enNode));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取imei号码
     *
     * @param ctx
     * @return
     */
    public static String getIMEI(Context ctx) {
        TelephonyManager telephonyManager = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the READ_PHONE_STATE permission and may return null on devices without
        // telephony.
        String imei = telephonyManager.getDeviceId();
        return imei;
    }

    public static float dp2Px(Context ctx, float dp) {
        // density is the scale from dp to px, e.g. 2.0 on an xhdpi screen, so 10 dp gives 20 px;
        // the result is not rounded.
        final float scale = ctx.getResources().getDisplayMetrics().density;
        return dp * scale;
    }

    public static float px2Dp(Context ctx, float px) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        return px / scale;
    }

    public static boolean saveObject(Context ctx, Serializable ser,
                                     String file) {
        boolean tag = false;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            try {
                // MODE_PRIVATE replaces any existing file of that name in the app's private files
                // directory.
                fos = ctx.openFileOutput(file, ctx.MODE_PRIVATE);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(ser);
                oos.flush();
                // tag becomes true only after writeObject and flush both succeed, so any exception
                // above leaves the return value false.
                tag = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // Each close has its own try so a failure or null stream in one still lets the other
            // be closed.
            try {
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
        return tag;
    }

    public static Serializable readObject(Context ctx, String file) {
        Serializable ser = null;
        // Checks for the file first, so a missing file returns null without logging a stack trace.
        File sampledir = ctx.getFileStreamPath(file);
        if (!sampledir.exists()) {
            return null;
        }
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            try {
                fis = ctx.openFileInput(file);
                ois = new ObjectInputStream(fis);
                // The cast needs the stored object to be Serializable; a failed read or cast
                // leaves ser null, which is also what the caller gets.
                ser = (Serializable) ois.readObject();
            } catch (FileNotFoundException e) {
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return ser;
    }

    public static String readInfoFromLocal(Context ctx, String path) {
        try {
            // Reads the whole private file into memory in 1024-byte chunks.
            FileInputStream fi = ctx.openFileInput(path);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = fi.read(buffer)) != -1) {
                baos.write(buffer, 0, count);
            }
            fi.close();
            baos.close();
            // toString() decodes with the platform default charset, matching saveInfoToLocal,
            // which writes with getBytes() and that same default.
            return baos.toString();
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    public static void saveInfoToLocal(Context ctx, String data, String path) {
        FileOutputStream fo;
        try {
            // Overwrites the file each time; nothing is appended.
            fo = ctx.openFileOutput(path, Context.MODE_PRIVATE);
            // Encodes with the platform default charset, which readInfoFromLocal relies on when
            // reading back.
            fo.write(data.getBytes());
            fo.flush();
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void savePhoto(File file, Bitmap bit, boolean isCompress,
                                 int maxSize) {
        FileOutputStream fo;
        try {
            fo = new FileOutputStream(file);
            // With isCompress the bytes come from compressBitmap, using maxSize as its limit in
            // kilobytes; otherwise the bitmap is written as JPEG at quality 100.
            if (isCompress) {
                fo.write(compressBitmap(bit, maxSize));
            } else {
                fo.write(getBitmapByte(bit));
            }
            fo.flush();
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动系统裁剪activity
     *
     * @param ctx
     * @param uri
     * @param outputX
     * @param outputY
     * @param num1
     * @param num2
     * @param requestCode
     * @param savedUri
     */
    public static void cropImageUri(Activity ctx, Uri uri, int outputX,
                                    int outputY, int num1, int num2, int requestCode, Uri savedUri) {
        // Fires the system crop intent; the outcome reaches ctx.onActivityResult with requestCode.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");// 可裁剪
        intent.putExtra("aspectX", num1);// 指定裁剪区域的宽高比
        intent.putExtra("aspectY", num2);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);// 支持缩放
        intent.putExtra(MediaStore.EXTRA_OUTPUT, savedUri);// 指定保存文件路径
        // With return-data the crop result can also be carried back as a Bitmap in the result
        // Intent, besides the file at savedUri.
        intent.putExtra("return-data", true);// 是否将数据保存在Bitmap中返回
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);// 不支持FaceDetection
        ctx.startActivityForResult(intent, requestCode);
    }

    public static byte[] getBitmapByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Always JPEG at quality 100; use compressBitmap when a size limit is needed.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    public static boolean isWifiConnect(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Wi-Fi counts only when its NetworkInfo is in the CONNECTED state; CONNECTING or
            // DISCONNECTED returns false, as does any exception.
            if (manager != null) {
                NetworkInfo wifi = manager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifi != null
                        && wifi.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static boolean isConnect(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                // Walks every network type the system reports and returns true on the first
                // CONNECTED one, so mobile data, Wi-Fi or any other transport qualifies.
                NetworkInfo[] info = manager.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static void println(String s) {
        // All debug output in this class goes through this gate, so turning Constant.controlPrint
        // off silences it.
        if (Constant.controlPrint) {
            System.out.println(s);
        }
    }

    public static void saveOrClearPwd(SharedPreferences.Editor et, String phoneNumber, String password) {
        et.putString("PHONE_NUMBER", phoneNumber);// 保存帐号 设置就保存 不设就默认清空
        et.putString("PASSWORD", password);// 保存密码
        // commit writes synchronously; per the SharedPreferences contract a null value removes the
        // key, which is how the fields get cleared.
        et.commit();
    }

    /**
     * 得到自定义的progressDialog
     *
     * @param context
     * @param msg
     * @return
     */
    public static Dialog createLoadingDialog(Context context, String msg, int imgId, boolean canCancelable) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout must contain views with ids img and tipTextView, which are looked up below.
        View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        // An imgId of 0 means no image: the view is hidden and no animation starts.
        if (imgId != 0) {
            spaceshipImage.setImageResource(imgId);
            // 加载动画
            Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                    context, R.anim.load_animation);
            // 使用ImageView显示动画
            spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        } else {
            spaceshipImage.setVisibility(View.GONE);
        }

        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
        tipTextView.setText(msg);// 设置加载信息

        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

        // When canCancelable is false the back key cannot dismiss the dialog, so the caller must
        // dismiss it.
        loadingDialog.setCancelable(canCancelable);// 设置是否可以用“返回键”取消
        loadingDialog.setContentView(v, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        return loadingDialog;
    }

    public static void toastShow(Context ctx, String str) {
        Toast toast = null;
        // toast is always null at this point, so every call creates and shows a new short toast.
        if (toast == null) {
            toast = Toast.makeText(ctx, str, Toast.LENGTH_SHORT);
        } else {
            toast.setText(str);
        }
        toast.show();
    }

    public static void showToast(Context ctx, String str) {
        Toast toast = null;

        // Uses the custom_toast layout; only tv_toast_message is filled in, and the title view is
        // left as the layout defines it.
        View view = LayoutInflater.from(ctx).inflate(
                R.layout.custom_toast, null);

        TextView toast_title_tv = (TextView) view.findViewById(R.id.tv_toast_title);
        TextView toast_message_tv = (TextView) view.findViewById(R.id.tv_toast_message);

        if (toast == null) {
            toast = Toast.makeText(ctx, str,
                    Toast.LENGTH_LONG);
            // Centered with no offset and shown for the long duration.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast_message_tv.setText(str);
            toast.setView(view);
        } else {
            toast_message_tv.setText(str);
        }
        toast.show();
    }

    public static void hideInputMethod(Context ctx, View v) {
        InputMethodManager imm = (InputMethodManager) ctx
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive() without arguments tells whether any view is active for the input method; only
        // then is the keyboard hidden, using the window token of v.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static void unHideInputMethod(Context ctx, View v) {
        InputMethodManager imm = (InputMethodManager) ctx
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is forced up for v only when the input method reports no active view.
        if (!imm.isActive()) {
            imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * 手机验证
     *
     * @param string
     * @return
     */
    public static boolean verifyPhoneNumber(String string) {
        // Matches exactly 11 ASCII digits whose first digit is 1, e.g. "13800000000"; spaces, "+"
        // and a country code all fail, and a null string throws.
        Pattern p = Pattern.compile("^[1][0-9][0-9]{9}$"); // 正则表达式
        Matcher m = p.matcher(string); // 操作的字符串

        return m.matches();
    }

    /**
     * 电话验证
     *
     * @param str
     * @return
     */
    public static boolean verifyPhoneNumber2(String str) {
        // "area-number": without both parts there is no landline number
        if (str.split("-").length < 2) {
            return false;
        }
        // Example: "0755-12345678" splits into area code "0755" and number "12345678".
        String codeAddress = str.split("-")[0];
        String telNumber = str.split("-")[1];
        boolean codeFlag = false;
        // The area code must start with 0 and have 3 or 4 characters, e.g. "010" or "0755"; "755"
        // or "07551" fail.
        if (codeAddress.startsWith("0") && (codeAddress.length() == 3 || codeAddress.length() == 4)) {
            codeFlag = true;
        }
        if (!codeFlag)
            return false;
        boolean numberFlag = false;
        // telNumber holds only the second split part, so for "010-12345678-123" it is "12345678"
        // and the check passes on its 8 characters; "010-1234567" fails with 7.
        if (telNumber.split("-").length == 1) {
            if (telNumber.length() == 8) {
                numberFlag = true;
            }
        } else {
            if (telNumber.split("-")[0].length() == 8 && telNumber.split("-")[1].length() <= 4) {
                numberFlag = true;
            }
        }
        if (numberFlag) {
            return true;
        }
        return false;
    }

    /**
     * 指定长度的数字验证
     *
     * @param string
     * @return
     */
    public static boolean verifyNumber(int n, String string) {
        // The pattern is built from n each call; with n 6, "123456" matches while "12345" and
        // "1234567" do not.
        Pattern p = Pattern.compile("^\\d{" + n + "}$"); // 正则表达式
        Matcher m = p.matcher(string); // 操作的字符串

        return m.matches();
    }

    /**
     * 身份证验证
     *
     * @param string
     * @return
     */
    public static boolean verifyIDCard(String string) {
        // Accepts 15 digits, 18 digits, or 17 digits plus a final X or x; only the length and
        // characters are checked, not the check digit.
        Pattern p = Pattern
                .compile("(^\\d{15}$)|(^\\d{18}$)|(^\\d{17}(\\d|X|x)$)");
        Matcher m = p.matcher(string); // 操作的字符串

        return m.matches();
    }

    /**
     * 邮箱验证
     *
     * @param string
     * @return
     */
    public static boolean verifyMail(String string) {
        Pattern p = Pattern
                .compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"); // 正则表达式
        Matcher m = p.matcher(string); // 操作的字符串

        return m.matches();
    }

    /**
     * 加密算法MD5
     *
     * @param s
     * @return
     */
    public static String getMD5(String s) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F'};
        // getBytes() uses the platform default charset, so non-ASCII input hashes as that
        // charset's bytes.
        byte[] btInput = s.getBytes();
        // 获得MD5摘要算法的 MessageDigest 对象
        MessageDigest mdInst = null;
        try {
            // Every Java runtime must provide MD5, so the catch should not be reached in practice.
            mdInst = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // 使用指定的字节更新摘要
        mdInst.update(btInput);
        // 获得密文
        byte[] md = mdInst.digest();
        // 把密文转换成十六进制的字符串形式
        int j = md.length;
        // Each digest byte becomes two uppercase hex chars, so the 16-byte MD5 digest yields a
        // 32-char string.
        char str[] = new char[j * 2];
        int k = 0;
        for (int i = 0; i < j; i++) {
            byte byte0 = md[i];

            // The byte is sign-extended to int before the shift, and the 0xf mask keeps only the
            // high nibble: byte 0xA7 (-89) gives 'A' here and '7' on the next line.
            str[k++] = hexDigits[byte0 >>> 4 & 0xf];
            str[k++] = hexDigits[byte0 & 0xf];
        }
        return new String(str);
    }

    //混淆请求key
    public static String getMixedKey(String string) {
        // indexs[0] is never set, so it keeps Java's default of 0 and the first pair swaps
        // positions 0 and 15.
        int indexs[] = new int[12];
        indexs[1] = 15;
        indexs[2] = 3;
        indexs[3] = 18;
        indexs[4] = 5;
        indexs[5] = 12;
        indexs[6] = 6;
        indexs[7] = 30;
        indexs[8] = 11;
        indexs[9] = 20;
        indexs[10] = 17;
        indexs[11] = 25;
        // Each pass swaps the chars at indexs[2i] and indexs[2i+1] in place; the largest index is
        // 30, so the input must be at least 31 chars, which the 32-char getMD5 output satisfies.
        for (int i = 0; i < indexs.length / 2; i++) {
            char a = string.charAt(indexs[i * 2]);
            char b = string.charAt(indexs[i * 2 + 1]);
            // The string is rebuilt with b at the first position, and the next statement puts a at
            // the second, so the pair trades places.
            string = string.substring(0, indexs[i * 2]) + b
                    + string.substring(indexs[i * 2] + 1);
            string = string.substring(0, indexs[i * 2 + 1]) + a
                    + string.substring(indexs[i * 2 + 1] + 1);
        }
        return string;
    }

    //混淆resultKey
    public static String getMixedResultKey(String string) {
        // Same pairwise swap as getMixedKey with a different table, starting by swapping positions
        // 5 and 16; getResultKey uses it for the key a reply must echo back.
        int indexs[] = new int[12];
        indexs[0] = 5;
        indexs[1] = 16;
        indexs[2] = 6;
        indexs[3] = 17;
        indexs[4] = 9;
        indexs[5] = 19;
        indexs[6] = 13;
        indexs[7] = 28;
        indexs[8] = 15;
        indexs[9] = 21;
        indexs[10] = 18;
        indexs[11] = 29;
        // The largest index is 29, so inputs shorter than 30 chars throw
        // StringIndexOutOfBoundsException.
        for (int i = 0; i < indexs.length / 2; i++) {
            char a = string.charAt(indexs[i * 2]);
            char b = string.charAt(indexs[i * 2 + 1]);
            string = string.substring(0, indexs[i * 2]) + b
                    + string.substring(indexs[i * 2] + 1);
            string = string.substring(0, indexs[i * 2 + 1]) + a
                    + string.substring(indexs[i * 2 + 1] + 1);
        }
        return string;
    }

    /**
     * Same pairwise swap with its own table; position 20 appears in two pairs, so the swaps must
     * run in table order to give the same output.
     */
    public static String getMixedStoredPWD(String string) {
        int indexs[] = new int[12];
        indexs[0] = 1;
        indexs[1] = 16;
        indexs[2] = 3;
        indexs[3] = 20;
        indexs[4] = 4;
        indexs[5] = 12;
        indexs[6] = 6;
        indexs[7] = 20;
        indexs[8] = 11;
        indexs[9] = 23;
        indexs[10] = 15;
        indexs[11] = 18;
        for (int i = 0; i < indexs.length / 2; i++) {
            char a = string.charAt(indexs[i * 2]);
            char b = string.charAt(indexs[i * 2 + 1]);
            string = string.substring(0, indexs[i * 2]) + b
                    + string.substring(indexs[i * 2] + 1);
            string = string.substring(0, indexs[i * 2 + 1]) + a
                    + string.substring(indexs[i * 2 + 1] + 1);
        }
        return string;
    }

    public static String getMixedSendPWD(String string) {
        // Fourteen entries give seven swaps; indexs[0] keeps the default 0 and position 15 appears
        // twice, so order matters here too.
        int indexs[] = new int[14];
        indexs[1] = 15;
        indexs[2] = 6;
        indexs[3] = 23;
        indexs[4] = 7;
        indexs[5] = 14;
        indexs[6] = 9;
        indexs[7] = 26;
        indexs[8] = 11;
        indexs[9] = 12;
        indexs[10] = 15;
        indexs[11] = 18;
        indexs[12] = 25;
        indexs[13] = 28;
        // reLogin sends the result of this over getMD5(password + visitTime) as the passwd
        // parameter.
        for (int i = 0; i < indexs.length / 2; i++) {
            char a = string.charAt(indexs[i * 2]);
            char b = string.charAt(indexs[i * 2 + 1]);
            string = string.substring(0, indexs[i * 2]) + b
                    + string.substring(indexs[i * 2] + 1);
            string = string.substring(0, indexs[i * 2 + 1]) + a
                    + string.substring(indexs[i * 2 + 1] + 1);
        }
        return string;
    }

    public static double getShortDistance(double lon1, double lat1,
                                          double lon2, double lat2) {
        // Flat-plane approximation suited to short distances; the result is in metres because
        // DEF_R is in metres.
        double DEF_PI = 3.14159265359; // PI
        double DEF_2PI = 6.28318530712; // 2*PI
        double DEF_PI180 = 0.01745329252; // PI/180.0
        double DEF_R = 6370693.5; // radius of earth

        double ew1, ns1, ew2, ns2;
        double dx, dy, dew;
        double distance;
        // 角度转换为弧度
        ew1 = lon1 * DEF_PI180;
        ns1 = lat1 * DEF_PI180;
        ew2 = lon2 * DEF_PI180;
        ns2 = lat2 * DEF_PI180;
        // 经度差
        dew = ew1 - ew2;
        // 若跨东经和西经180 度，进行调整
        if (dew > DEF_PI)
            dew = DEF_2PI - dew;

        else if (dew < -DEF_PI)
            dew = DEF_2PI + dew;
        // Only the first point's latitude scales the east-west leg; e.g. 0.001 degree of longitude
        // at the equator gives 6370693.5 × 0.00001745 ≈ 111.2 m.
        dx = Math.cos(ns1) * DEF_R * dew; // 东西方向长度(在纬度圈上的投影长度)
        // The north-south leg is the latitude difference in radians times the radius, needing no
        // correction.
        dy = DEF_R * (ns1 - ns2); // 南北方向长度(在经度圈上的投影长度)
        // 勾股定理求斜边长
        distance = Math.sqrt(dx * dx + dy * dy);

        return distance;
    }

    public static double getLongDistance(double lon1, double lat1, double lon2,
                                         double lat2) {
        // Spherical law of cosines, better than getShortDistance over long spans.
        double DEF_PI180 = 0.01745329252;
        double DEF_R = 6370693.5;
        double ew1, ns1, ew2, ns2;
        double distance;
        // 角度转换为弧度
        ew1 = lon1 * DEF_PI180;
        ns1 = lat1 * DEF_PI180;
        ew2 = lon2 * DEF_PI180;
        ns2 = lat2 * DEF_PI180;
        // 求大圆劣弧与球心所夹的角(弧度)
        distance = Math.sin(ns1) * Math.sin(ns2) + Math.cos(ns1)
                * Math.cos(ns2) * Math.cos(ew1 - ew2);
        // 调整到[-1..1]范围内，避免溢出
        if (distance > 1)
            distance = 1;
        else if (distance < -1)
            distance = -1;
        // 求大圆劣弧长度
        distance = DEF_R * Math.acos(distance);
        // Example: (0,0) to (90,0) gives a cosine of 0, acos gives π/2, and the distance is about
        // 10,007 km.
        return distance;
    }

    /**
     * 计算两点间距离
     *
     * @param lng1 第一个点经度
     * @param lat1 第一个点纬度
     * @param lng2 第二个点经度
     * @param lat2 第二个点纬度
     * @return 距离
     */
    public static double distanceByLngLat(double lng1, double lat1, double lng2,
                                          double lat2) {
        // Haversine formula on a sphere of radius 6378137 m.
        double radLat1 = (lat1 * Math.PI / 180.0);
        double radLat2 = (lat2 * Math.PI / 180.0);

        double a = radLat1 - radLat2;
        double b = (lng1 * Math.PI / 180.0) - (lng2 * Math.PI / 180.0);

        // s is the central angle in radians between the two points.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));

        // 取WGS84标准参考椭球中的地球长半径(单位:m)
        s = s * 6378137.0;
        // 整数除法，舍去小数部分(单位:m)
        s = Math.round(s * 10000d) / 10000L;

        // Example: s = 1234.56789 m gives round(12345678.9) = 12345679, then integer division by
        // 10000 gives 1234, returned as 1234.0; results are whole metres.
        return s;
    }

    /**
     * Passes a null listener, so after a background re-login no caller is told to redo its
     * request.
     */
    public static Map<String, String> parseResponseResult(Context ctx, String response, String cmdCode, long visitTime, String resultKey) {
        return parseResponseResult(ctx, response, cmdCode, visitTime, resultKey, null);
    }

    /**
     * 返回flag  1为正常 2为非正常  3为session失效
     *
     * @param ctx
     * @param response
     * @param cmdCode
     * @param visitTime
     * @param resultKey
     * @return
     */
    public static Map<String, String> parseResponseResult(final Context ctx, String response, String cmdCode, long visitTime, String resultKey, final NetWorkListener nl) {
        // The map always holds BACKFLAG as "0", "1", "2" or "3"; BACKMESSAGE and BACKBODY appear
        // only when the reply supplies them.
        Map<String, String> map = new HashMap<String, String>();
        int flag = 0;// 默认为非正常的返回结果
        if (!TextUtils.isEmpty(response)) {
            try {
                // Missing head fields, a missing body or malformed JSON throw JSONException,
                // caught below, so flag stays at whatever value it had reached.
                JSONObject jo = new JSONObject(response);
                JSONObject jHead = jo.getJSONObject("head");
                if (!TextUtils.isEmpty(jHead.toString())) {

                    // All five head fields are read before any check, so a reply lacking message
                    // fails parsing even when the rest is valid.
                    String backCmdCode = jHead.getString("cmdCode");// 指令编号
                    long backVisitTime = jHead.getLong("visitTime");// 访问时间
                    String backResult = jHead.getString("result");// 是否为正常请求
                    String backResultKey = jHead.getString("resultKey");// 结果Key
                    String backMessage = jHead.getString("message");
                    // BACKMESSAGE is stored before the validity checks, so a reply rejected below
                    // can still supply a message to show.
                    if (!TextUtils.isEmpty(backMessage)) {
                        // 显示具体的message
                        map.put("BACKMESSAGE", backMessage);
                    }

                    // 判断其它数据
                    if (!TextUtils.isEmpty(backCmdCode)
                            && !TextUtils.isEmpty(backResultKey)
                            && !TextUtils.isEmpty(backVisitTime + "")
                            && resultKey.equals(backResultKey)
                            && backCmdCode.equals(cmdCode)
                            && backVisitTime >= visitTime
                            && backVisitTime - visitTime <= 300) {
                        // 当ResultKey，Cmdcode,VisitTime,都正确且时间在5分钟之内

                        if (backResult.equals("1")) {
                            // 请求成功
                            flag = 1;
                            // flag is already 1 here, so if body is missing the exception leaves
                            // BACKFLAG "1" with no BACKBODY, and callers reading BACKBODY should
                            // allow for null.
                            JSONObject jBody = jo.getJSONObject("body");
                            if (!TextUtils.isEmpty(jBody.toString())) {
                                map.put("BACKBODY", jBody.toString());
                            }
                        } else if (backResult.equals("3")) {
                            // 用户session失效
                            flag = 3;
                            // Example: with visitTime 1000, a reply stamped 1250 passes the time
                            // window and a reply stamped 1301 does not, leaving flag 0; only then
                            // is result "3" handled here.
                            if (!TextUtils.isEmpty(
                                    ctx.getSharedPreferences("zxdpsydata", 0)
                                            .getString("PASSWORD", ""))) {
                                println("----------------------------走自动登录流程--------------------------");
                                reLogin(ctx, nl);
                            } else {
                                println("----------------------------未保存用户名密码，直接跳到登录页面--------------------------");
                                // No saved password means an automatic sign-in is impossible, so
                                // the user is sent to the login screen.
                                ctx.getSharedPreferences("zxdpsydata", 0)
                                        .edit().remove("PASSWORD").commit();
                                // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity
                                // context, and CLEAR_TOP removes screens above an existing
                                // LoginActivity.
                                ctx.startActivity(new Intent(ctx,
                                        LoginActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                            }
                        } else if (backResult.equals("2")) {
                            // 请求错误
                            flag = 2;
                            JSONObject jBody = jo.getJSONObject("body");
                            if (!TextUtils.isEmpty(jBody.toString())) {
                                map.put("BACKBODY", jBody.toString());
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // BACKFLAG is written on every path, including empty input and parse failures, so callers
        // can read it without a null check.
        map.put("BACKFLAG", flag + "");
        return map;
    }

    // session失效时需要走reLogin流程进行重新登录
    private static void reLogin(final Context ctx, final NetWorkListener nl) {
        // Nothing happens without a connection; the caller still gets flag 3 from
        // parseResponseResult.
        if (isConnect(ctx)) {
            // RELOGIN marks a re-login request in flight; while it is true further session-expired
            // replies start no second request and their listeners are not called.
            if (!ctx.getSharedPreferences("zxdpsydata", 0).getBoolean(
                    "RELOGIN", false)) {
                // 已经开始请求即为true 未开始请求为false
                ctx.getSharedPreferences("zxdpsydata", 0).edit()
                        .putBoolean("RELOGIN", true).commit();
                // Seconds since the epoch, matching the unit of visitTime in replies and the
                // 300-second window checked in the callback.
                final long visitTime = System.currentTimeMillis() / 1000;
                final String cmdCode = "123";
                // resultKey is computed now so the callback can compare it with the key the reply
                // echoes.
                final String resultKey = Utils.getResultKey(cmdCode, visitTime, ctx);
                String key = Utils.getKey(cmdCode, visitTime, ctx);
                // The password goes through getMD5 with visitTime appended and then
                // getMixedSendPWD, so the value sent changes with every request; spaces in the
                // phone type become underscores.
                String uri = Utils.getMainUrl(key, cmdCode, visitTime,
                        "/phone/psy/reLoginWithFixedPasswordJsonPhone.htm",
                        ctx)
                        + "&courierTel="
                        + ctx.getSharedPreferences("zxdpsydata", 0).getString(
                        "PHONE_NUMBER", "") + "&longitude=" + Constant.lon + "&latitude=" + Constant.lat + "&phoneType=" + Constant.PHONE_TYPE.replace(" ", "_")
                        + "&phoneSystem=" + Constant.PHONE_SYSTEM_VERSION + "&version=" + getVersion(ctx) + "&passwd="
                        + getMixedSendPWD(Utils.getMD5(ctx.getSharedPreferences(
                        "zxdpsydata", 0).getString("PASSWORD", "")
                        + visitTime));

                // The request runs through HttpGetData, and all outcomes are handled in
                // handlerData below.
                Utils.println("后台自动重新登录-----------------");

                // 开始网络请求
                new HttpGetData().setCallBack(ctx,
                        new HttpGetData.CallBack() {

                            @Override
                            public void handlerData(String result) {
                                // RELOGIN is cleared first, before parsing, so any later
                                // session-expired reply can start a new attempt whether this one
                                // succeeded or not.
                                ctx.getSharedPreferences("zxdpsydata", 0)
                                        .edit().putBoolean("RELOGIN", false)
                                        .commit();
                                if (!TextUtils.isEmpty(result)) {
                                    try {
                                        JSONObject jo = new JSONObject(result);

                                        JSONObject jHead = jo
                                                .getJSONObject("head");
                                        if (!TextUtils.isEmpty(jHead.toString())) {
                                            String backCmdCode = jHead
                                                    .getString("cmdCode");
                                            long backVisitTime = jHead
                                                    .getLong("visitTime");
                                            String backResult = jHead
                                                    .getString("result");
                                            String backResultKey = jHead
                                                    .getString("resultKey");
                                            jHead.getString("message");

                                            // The checks match parseResponseResult: same command
                                            // code, echoed resultKey, reply time within 0 to 300
                                            // seconds of visitTime, plus result "1"; any failed
                                            // check takes the failure branch that clears the
                                            // password.
                                            if (!TextUtils
                                                    .isEmpty(backCmdCode)
                                                    && !TextUtils
                                                    .isEmpty(backResultKey)
                                                    && !TextUtils
                                                    .isEmpty(backVisitTime
                                                            + "")) {

                                                // 判断其它数据
                                                if (resultKey
                                                        .equals(backResultKey)
                                                        && cmdCode
                                                        .equals(backCmdCode)
                                                        && backVisitTime >= visitTime
                                                        && backVisitTime
                                                        - visitTime <= 300
                                                        && backResult
                                                        .equals("1")) {
                                                    // 请求成功
                                                    JSONObject jBody = jo
                                                            .getJSONObject("body");
                                                    if (!TextUtils.isEmpty(jBody
                                                            .toString())) {
                                                        // Refills the session-wide Constant fields from the
                                                        // reply body so screens read the new profile without
                                                        // signing in again.
                                                        Constant.STATUS_ID = Integer
                                                                .parseInt(jBody
                                                                        .getString("statusId"));
                                                        Constant.GRAB_CITY_NAME = jBody
                                                                .getString("grabCityName");
                                                        Constant.GRAB_PROVINCE_NAME = jBody
                                                                .getString("grabProvinceName");
                                                        Constant.PROVINCE_NAME = jBody
                                                                .getString("provinceName");
                                                        Constant.CITY_NAME = jBody
                                                                .getString("cityName");
                                                        Constant.COUNTY_NAME = jBody
                                                                .getString("countyName");
                                                        Constant.PROVINCE_CODE = jBody
                                                                .getString("provinceCode");
                                                        Constant.CITY_CODE = jBody
                                                                .getString("cityCode");
                                                        Constant.COUNTY_CODE = jBody
                                                                .getString("countyCode");
                                                        Constant.COURIER_CODE = jBody
                                                                .getString("courierCode");
                                                        Constant.COURIER_NAME = jBody
                                                                .getString("courierName");
                                                        Constant.ID_NUMBER = jBody
                                                                .getString("idNumber");
                                                        Constant.WORK_EXPERIENCE = jBody
                                                                .getInt("deliveryExperience");
                                                        Constant.VEHICLE = jBody
                                                                .getInt("vehicle");
                                                        Constant.HEADPORTRAIT_URL = jBody
                                                                .getString("headPortraitUrl");
                                                        Constant.IDPIC1_URL = jBody
                                                                .getString("idPic1Url");
                                                        Constant.IDPIC2_URL = jBody
                                                                .getString("idPic2Url");
                                                        Constant.REASON = jBody
                                                                .getString("reason");
                                                        Constant.SHARE_URL = jBody
                                                                .getString("shareUrl");
                                                        Constant.COURIER_RANK = jBody
                                                                .getInt("courierRank");
                                                        Constant.COURIER_RANK_NAME = jBody
                                                                .getString("courierRankName");
                                                        Constant.COURIER_RANK_URL = jBody
                                                                .getString("courierRankUrl");
                                                        Constant.TEL_CODE = jBody
                                                                .getString("telCode");
                                                        Constant.handoverWarnStart = jBody
                                                                .getString("handoverWarnStart");
                                                        Constant.handoverWarnCount = jBody
                                                                .getString("handoverWarnCount");
                                                        Constant.handoverWarnInterval = jBody
                                                                .getString("handoverWarnInterval");
                                                        Constant.receivingWarnStart = jBody
                                                                .getString("receivingWarnStart");
                                                        Constant.receivingWarnCount = jBody
                                                                .getString("receivingWarnCount");
                                                        Constant.receivingWarnInterval = jBody
                                                                .getString("receivingWarnInterval");
                                                        Constant.hasNewVersion = jBody
                                                                .getString("hasNewVersion");
                                                        Constant.needUpgrade = jBody
                                                                .getString("needUpgrade");
                                                        Constant.downloadUrl = jBody
                                                                .getString("downloadUrl");
                                                        Constant.rankChangeTitle = jBody
                                                                .getString("rankChangeTitle");
                                                        Constant.rankChangeContent = jBody
                                                                .getString("rankChangeContent");
                                                        Constant.canMyCourierRank = jBody
                                                                .getString("canMyCourierRank");
                                                        // Only these two fields accept JSON null and fall
                                                        // back to ""; any other missing key throws and sends
                                                        // the user to the login screen.
                                                        Constant.canNotMyCourierRankMessage = (jBody
                                                                .isNull("canNotMyCourierRankMessage")) ? ""
                                                                : jBody.getString("canNotMyCourierRankMessage");
                                                        Constant.courierType = (jBody
                                                                .isNull("courierType")) ? ""
                                                                : jBody.getString("courierType");
                                                        // 保存配送员信息
                                                        SavedPersonalInfo sc = new SavedPersonalInfo(

                                                                Constant.STATUS_ID,

                                                                Constant.PROVINCE_CODE,

                                                                Constant.PROVINCE_NAME,

                                                                Constant.CITY_CODE,

                                                                Constant.CITY_NAME,

                                                                Constant.TEL_CODE,

                                                                Constant.COUNTY_CODE,

                                                                Constant.COUNTY_NAME,

                                                                Constant.COURIER_CODE,

                                                                Constant.COURIER_NAME,

                                                                Constant.ID_NUMBER,

                                                                Constant.VEHICLE,

                                                                Constant.WORK_EXPERIENCE,

                                                                Constant.HEADPORTRAIT_URL,

                                                                Constant.IDPIC1_URL,

                                                                Constant.IDPIC2_URL,

                                                                Constant.REASON,

                                                                Constant.SHARE_URL,

                                                                Constant.COURIER_RANK,

                                                                Constant.COURIER_RANK_NAME,

                                                                Constant.COURIER_RANK_URL

                                                        );
                                                        // The profile is saved under a file named by the
                                                        // stored phone number, so each account keeps its own
                                                        // copy in private storage.
                                                        String file = ctx
                                                                .getSharedPreferences(
                                                                        "zxdpsydata",
                                                                        0)
                                                                .getString(
                                                                        "PHONE_NUMBER",
                                                                        "");
                                                        // Written with saveObject; a failed write is not
                                                        // checked and does not stop the steps that follow.
                                                        saveObject(ctx, sc, file);
                                                    }

                                                    // 后台登录成功
                                                    HomeActivity
                                                            .postBDPush(ctx,
                                                                    "Utils");
                                                    // After a re-login the push registration and
                                                    // location are reported again through HomeActivity.
                                                    HomeActivity.sendLatLon(ctx);
                                                    ctx.sendBroadcast(new Intent(Constant.RELOGIN_SUCCESS_ACTION));
                                                    // Sends message 0, which mHandler only logs when
                                                    // printing is enabled.
                                                    mHandler.sendEmptyMessage(0);
                                                    // 通知调用方需要重新执行请求
                                                    if (nl != null) {
                                                        nl.needReDo();
                                                    }
                                                    println("------------------relogin success background------------------");
                                                } else {
                                                    println("------------------relogin failure background------------------");
                                                    // The server rejected the re-login, so the stored
                                                    // password is removed and the user must sign in by
                                                    // hand.
                                                    ctx.getSharedPreferences(
                                                            "zxdpsydata", 0)
                                                            .edit()
                                                            .remove("PASSWORD")
                                                            .commit();
                                                    ctx.startActivity(new Intent(
                                                            ctx,
                                                            LoginActivity.class)
                                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                                                }
                                            } else {
                                                // 后台登录失败
                                                // 退出到登录页面
                                                ctx.getSharedPreferences(
                                                        "zxdpsydata", 0).edit()
                                                        .remove("PASSWORD")
                                                        .commit();
                                                ctx.startActivity(new Intent(
                                                        ctx,
                                                        LoginActivity.class)
                                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // 后台登录失败
                                        // 退出到登录页面
                                        ctx.getSharedPreferences("zxdpsydata",
                                                0).edit().remove("PASSWORD")
                                                .commit();
                                        ctx.startActivity(new Intent(ctx,
                                                LoginActivity.class)
                                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                                        e.printStackTrace();
                                    }
                                } else {
                                    // 后台登录失败
                                    // 退出到登录页面
                                    ctx.getSharedPreferences("zxdpsydata", 0)
                                            .edit().remove("PASSWORD")
                                            .commit();
                                    ctx.startActivity(new Intent(ctx,
                                            LoginActivity.class)
                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                                }
                            }
                        }, uri);

            }

        }
    }

    /**
     * 获取网络请求的key
     *
     * @param cmdCode
     * @param visitTime 跟系统时间相关
     * @return
     */
    public static String getKey(String cmdCode, long visitTime, Context ctx) {
        // Hashes a fixed prefix, the stored phoneId, cmdCode and visitTime with getMD5, then
        // shuffles the digest with getMixedKey; the server can rebuild the same key from the query
        // parameters that getMainUrl adds.
        return Utils
                .getMixedKey(Utils.getMD5("YOUR_REQUEST_KEY_SALT"
                        + ctx.getSharedPreferences("zxdpsydata", 0).getString(
                        Constant.PHONE_ID, "") + cmdCode + visitTime));
    }

    /**
     * 获取校验返回结果的resultKey
     *
     * @param cmdCode
     * @param visitTime 跟系统时间相关
     * @return
     */
    public static String getResultKey(String cmdCode, long visitTime, Context ctx) {
        // Built like getKey but with a different fixed prefix and getMixedResultKey;
        // parseResponseResult and reLogin compare it with the resultKey a reply echoes.
        return Utils
                .getMixedResultKey(Utils.getMD5("YOUR_RESULT_KEY_SALT"
                        + ctx.getSharedPreferences("zxdpsydata", 0).getString(
                        Constant.PHONE_ID, "") + cmdCode + visitTime));
    }

    public static String getMainUrl(String key, String cmdCode, long visitTime, String url, Context ctx) {
        // Adds key, cmdCode, visitTime and phoneId as query parameters; callers append any further
        // parameters starting with "&".
        return "http://api.example:8081"
                + url
                + "?key=" + key + "&cmdCode=" + cmdCode + "&visitTime="
                + visitTime
                + "&phoneId="
                + ctx.getSharedPreferences("zxdpsydata", 0).getString(
                Constant.PHONE_ID, "");
    }

    /**
     * 根据imei获取phoneID
     *
     * @return
     */
    public static void getPhoneID(final Context ctx, final SharedPreferences sp) {
        // Runs only while no phoneId is stored, so once it succeeds later calls do nothing.
        if (TextUtils.isEmpty(sp.getString(Constant.PHONE_ID, ""))) {
            // 为空 尝试重新获取phoneID
            final long visitTime = System.currentTimeMillis() / 1000;
            final String cmdCode = "123";
            // The keys are built from whatever phoneId is stored under Constant.PHONE_ID in
            // "zxdpsydata" at this moment.
            final String resultKey = Utils.getResultKey(cmdCode, visitTime, ctx);
            String key = Utils.getKey(cmdCode, visitTime, ctx);
            String uri = getMainUrl(key, cmdCode, visitTime,
                    "/phone/psy/needPhoneIdJsonPhone.htm", ctx) + "&imei=" + getIMEI(ctx);

            println("获取phoneID----------" + uri);

            new HttpGetData().setCallBack(ctx, new HttpGetData.CallBack() {

                @Override
                public void handlerData(String result) {

                    println("获取phoneID----------——RESPONSE——" + result);
                    // Uses the overload without a listener, so a session-expired reply here does
                    // not lead to a repeated phoneId request.
                    Map<String, String> backMsg = parseResponseResult(ctx, result, cmdCode, visitTime, resultKey);
                    // Only flag "1" is handled; any other outcome leaves phoneId unset, and the
                    // next call tries again.
                    if (backMsg.get("BACKFLAG").equals("1")) {
                        println("获取phoneID----------------------success--------------");
                        try {
                            JSONObject jPhoneId = new JSONObject(backMsg.get("BACKBODY"));
                            // 记录phoneId
                            SharedPreferences.Editor et = sp.edit();
                            // The stored value is the server's phoneId prefixed with "android_",
                            // and getKey, getResultKey and getMainUrl all read this value.
                            et.putString(Constant.PHONE_ID, "android_" + jPhoneId.getString("phoneId"));
                            et.commit();
                            println("获取phoneID----------" + jPhoneId.getString("phoneId"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, uri);
        }
    }

    public static HttpClient getHttpClient() {
        BasicHttpParams httpParams = new BasicHttpParams();
        // Connect and socket timeouts both take Constant.HTTP_CONNECTION_TIME_OUT; use the
        // overload below for separate values.
        httpParams.setParameter("charset", "UTF-8");
        HttpConnectionParams.setConnectionTimeout(httpParams, Constant.HTTP_CONNECTION_TIME_OUT);
        HttpConnectionParams.setSoTimeout(httpParams, Constant.HTTP_CONNECTION_TIME_OUT);
        return new DefaultHttpClient(httpParams);
    }

    /**
     * Each call builds a new DefaultHttpClient, so connections are not pooled across calls.
     */
    public static HttpClient getHttpClient(int connTimeout, int soTimeout) {
        BasicHttpParams httpParams = new BasicHttpParams();
        httpParams.setParameter("charset", "UTF-8");
        HttpConnectionParams.setConnectionTimeout(httpParams, connTimeout);
        HttpConnectionParams.setSoTimeout(httpParams, soTimeout);
        return new DefaultHttpClient(httpParams);
    }

    /**
     * Blocks on the network, so it must run off the main thread; returns null on a non-200 status
     * or any exception.
     */
    public static Bitmap getBitmapFromNet(Context ctx, String uriStr) {
        HttpClient hc = Utils.getHttpClient();
        Bitmap bit = null;
        HttpGet hg = new HttpGet(uriStr);
        try {
            // 获取优先保存的session
            String getCookie = ctx.getSharedPreferences("zxdpsydata", 0)
                    .getString("COOKIE_SESSION_ID_HttpSessionWrapper", "");
            // The stored session cookie is sent back so the server sees the same session.
            if (!TextUtils.isEmpty(getCookie)) {
                hg.addHeader("Cookie", getCookie);
            }
            HttpResponse response = hc.execute(hg);
            int statusCode = response.getStatusLine().getStatusCode();
            // Only a 200 response updates the cookie and decodes the body.
            if (statusCode == HttpStatus.SC_OK) {
                Header headers[] = response.getAllHeaders();
                String mCookie = "";
                for (Header head : headers) {
                    if (head.getName().equals("Set-Cookie")) {
                        if (head.getValue().startsWith(
                                "COOKIE_SESSION_ID_HttpSessionWrapper")) {
                            // Keeps only the name=value part:
                            // "COOKIE_SESSION_ID_HttpSessionWrapper=abc; Path=/" is stored as
                            // "COOKIE_SESSION_ID_HttpSessionWrapper=abc"; the first matching
                            // Set-Cookie wins.
                            mCookie = head.getValue().split(";")[0];
                            // 保存session
                            ctx.getSharedPreferences("zxdpsydata", 0).edit()
                                    .putString(
                                            "COOKIE_SESSION_ID_HttpSessionWrapper",
                                            mCookie).commit();
                            break;
                        }
                    }
                }
                // A body that is not a decodable image gives a null bitmap.
                InputStream is = response.getEntity().getContent();
                bit = BitmapFactory.decodeStream(is);
            } else {
                println("——ERROR——" + statusCode);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // abort releases the connection after a failure so it is not left half-read.
            hg.abort();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            hg.abort();
        } catch (IOException e) {
            e.printStackTrace();
            hg.abort();
        } catch (Exception e) {
            e.printStackTrace();
            hg.abort();
        }
        return bit;
    }

    public static String getVersion(Context context) {
        try {
            // Returns versionName, such as "1.2.0", or null if the lookup fails; reLogin sends it
            // as the version parameter.
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    0);
            String version = info.versionName;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a new square ARGB_8888 bitmap whose side is the shorter edge of the input, with
     * pixels outside the inscribed circle transparent.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        // A portrait or square input keeps its top square, rows 0 to width, rather than a centered
        // one.
        if (width <= height) {
            // Integer division runs before the float store, so an odd width of 101 gives a radius
            // of 50.
            roundPx = width / 2;
            left = 0;
            top = 0;
            right = width;
            bottom = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;

            // Landscape input is cropped centrally: 300x200 gives clip 50, source columns 50 to
            // 250, and a 200x200 output.
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;

            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        // width and height now both hold the square's side, set in whichever branch ran above.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        // A rounded rect whose radius is half its side is a circle; this draws the opaque mask the
        // bitmap is combined with.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the circle was drawn, so corners come out
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }


    /**
     * 检测程序是安装(是否存在)
     *
     * @param ctx
     * @param packageName
     * @param className
     */
    public static boolean checkPrograme(Context ctx, String packageName, String className) {
        // Matches launcher activities by package name or by activity class name; either match
        // counts as installed.
        boolean isInstall = false;
        PackageManager packageManager = ctx.getPackageManager();
        //获取所有带启动入口的程序
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Apps without a launcher entry are not listed here, so they are reported as absent.
        List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
        for (ResolveInfo app : apps) {
            String pkg = app.activityInfo.packageName;
            String cls = app.activityInfo.name;
            // The loop stops at the first match; the version is read only to be logged.
            if (pkg.equals(packageName) || cls.equals(className)) {
                isInstall = true;
                PackageInfo packageInfo = null;
                try {
                    packageInfo = packageManager.getPackageInfo(pkg, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String mVersonName = packageInfo.versionName;
                int versionCode = packageInfo.versionCode;
                LogUtil.d("==========mVersonName  :" + mVersonName);
                break;
            }
            LogUtil.d("pkg  :" + pkg);
            LogUtil.d("cls  :" + cls);
        }
        return isInstall;
    }


    /**
     * 同步sessionId到Cookies
     *
     * @param context
     * @param url
     */
    public static void synCookies(Context context, String url) {
        // Reads the same stored session cookie that getBitmapFromNet saves, so a WebView loading
        // url joins the app's session.
        String cookies = context.getSharedPreferences("zxdpsydata", 0).getString("COOKIE_SESSION_ID_HttpSessionWrapper", "");
        // createInstance must be called before CookieSyncManager.getInstance() below, which
        // otherwise throws.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance(); //这样就能设置cookie了
        cookieManager.setAcceptCookie(true);
        // Sets the stored "name=value" cookie for url; an empty stored value sets an empty cookie.
        cookieManager.setCookie(url, cookies);
        CookieSyncManager.getInstance().sync();
    }

    public static int getRespStatus(Context context, String url) {
        // -1 is returned when the request throws IOException; otherwise the HTTP status code.
        int status = -1;
        HttpGet httpGet = new HttpGet(url);
        HttpClient httpClient;
        try {
            httpClient = getHttpClient(Constant.HTTP_CONNECTION_TIME_OUT, Constant.HTTP_CONNECTION_TIME_OUT);
            String getCookie = context.getSharedPreferences("zxdpsydata", 0)
                    .getString("COOKIE_SESSION_ID_HttpSessionWrapper", "");
            if (!TextUtils.isEmpty(getCookie)) {
                httpGet.addHeader("Cookie", getCookie);
            }
            // Blocks until the server responds or the timeout passes, so it belongs off the main
            // thread.
            HttpResponse httpResponse = httpClient.execute(httpGet);
            status = httpResponse.getStatusLine().getStatusCode();
        } catch (IOException e) {
        }

        return status;
    }

    /**
     * A walking-route overlay whose start and end markers use the given drawable resource ids.
     */
    public static class MyWalkingRouteOverlay extends WalkingRouteOverlay {

        private int startIcon;
        private int endIcon;

        /**
         * 构造函数
         *
         * @param baiduMap 该类提供的地图，若要操作地图，请使用该对象
         */
        public MyWalkingRouteOverlay(BaiduMap baiduMap, int start, int end) {
            super(baiduMap);
            startIcon = start;
            endIcon = end;
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            // An id of 0 returns null in place of a marker image; getTerminalMarker treats endIcon
            // the same way.
            if (startIcon != 0) {
                return BitmapDescriptorFactory
                        .fromResource(startIcon);
            }
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (endIcon != 0) {
                return BitmapDescriptorFactory
                        .fromResource(endIcon);
            }
            return null;
        }
    }

}
