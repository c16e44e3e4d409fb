/*
 * Static helpers used across the app: task and network checks through system services, bitmap
 * cropping and scaling, keyboard and window control, dialog builders, string and number
 * formatting, and fixed tables that map server state codes to display text. Several methods reach
 * the application object through JXCApp.getInstance() instead of taking a Context. The two
 * drawing-cache methods measure and lay out a view before they read its cache. toSort and
 * toSortMD5 both walk keys in sorted order, so the same map always yields the same string.
 */
package com.welravik.carwashing.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welravik.carwashing.JXCApp;
import com.welravik.carwashing.R;
import com.welravik.carwashing.activity.MainActivity;
import com.welravik.carwashing.beans.CouponInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	public static boolean sDebug = true;

	// 判断后台是否存在
	@SuppressWarnings("deprecation")
	public static boolean appIsInTheBackground() {

		// Starts as true, so a null or empty task list counts as background; it is cleared only
		// when the top activity of the most recent task belongs to this app's package.
		boolean result = true;
		ActivityManager amActivityManager = (ActivityManager) JXCApp
				.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> task = amActivityManager
				.getRunningTasks(1);
		if (task != null && task.size() > 0) {
			ComponentName componentName = task.get(0).topActivity;
			if (JXCApp.getInstance().getPackageName()
					.equals(componentName.getPackageName())) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 已知高度、宽度求缩放图
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, ImageView iv) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		Bitmap newbmp = null;
		// A bitmap with zero width or height is not scaled and the method returns null. The scale
		// factors map the bitmap onto the ImageView's current size: a 200x100 bitmap in a 400x300
		// view scales by 2 across and 3 down.
		if (w > 0 && h > 0) {
			float scaleWidht = ((float) iv.getWidth() / w);
			float scaleHeight = ((float) iv.getHeight() / h);
			matrix.postScale(scaleWidht, scaleHeight);
			newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		}
		return newbmp;
	}

	public static boolean checkIsPhone(String text) {
		// Accepts exactly eleven digits and nothing else, so spaces, a leading plus sign or a
		// country prefix all fail.
		String patternString = "^\\d{11}$";
		return Pattern.matches(patternString, text);
	}

	/**
	 * src and every object it reaches must be Serializable; any failure while writing or reading
	 * is rethrown wrapped in a RuntimeException.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T cloneTo(T src) throws RuntimeException {
		// A deep copy through serialization, so changes to it leave src as it was.
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(src);
			out.close();
			return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// 根据服务下发的错误码转化为客户端应显示的错误信息
	public static String convertErrorMsg(Context context, int errorCode,
			String msg) {
		String retString = null;

		// Codes 1 and 2 pass the server's message through unchanged; 3, 4 and every other code
		// show the generic network-failure string and ignore msg.
		switch (errorCode) {
		case 1:
		case 2:
			retString = msg;
			break;
		case 3:
		case 4:
		default:
			retString = context
					.getString(R.string.network_connection_failure);
			break;
		}

		return retString;
	}

	public static Bitmap convertHeadPicture(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The crop window is shifted 8 pixels up from the center and clamped at 0. For a 200x300
		// bitmap, top = (300 - 200) / 2 - 8 = 42, so rows 42 to 242 fill the square. When height
		// is not greater than width, top is negative and becomes 0.
		final int eliminate = 8;
		Bitmap squareBitmap = Bitmap.createBitmap(width, width,
				Config.ARGB_8888);
		Canvas canvas = new Canvas(squareBitmap);
		Paint paint = new Paint();
		int top = (height - width) / 2 - eliminate;
		if (top < 0) {
			top = 0;
		}
		final Rect src = new Rect(0, top, width, top + width);
		final Rect dst = new Rect(0, 0, width, width);
		final RectF rectF = new RectF(dst);
		// A corner radius of half the width turns the rounded rectangle into a full circle.
		final float radius = width / 2;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, radius, radius, paint);

		// SRC_IN keeps the photo only where the circle is already painted, so everything outside
		// it stays transparent; the circle must be drawn before this mode is set.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return squareBitmap;
	}

	public static Bitmap convertViewToBitmap(View view) {
		Bitmap bitmap = null;
		if (view == null) {
			return null;
		}
		// UNSPECIFIED specs let the view take its natural size, and a layout at the origin gives
		// it bounds, which the drawing cache needs before it can produce a bitmap. The returned
		// bitmap belongs to the view's cache.
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		bitmap = view.getDrawingCache();
		return bitmap;
	}

	public static Intent createLaunchAppIntent() {
		Intent ret = new Intent();
		// The component set here is replaced by the setClass call below, so the intent always
		// targets MainActivity. FLAG_ACTIVITY_NEW_TASK lets launchApp start it from the
		// application context.
		Activity top = JXCApp.getInstance().getLastActivity();
		if (top != null) {
			ret.setClass(JXCApp.getInstance(), top.getClass());
		}
		ret.setAction(Intent.ACTION_MAIN);
		ret.addCategory(Intent.CATEGORY_LAUNCHER);
		ret.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		ret.setClass(JXCApp.getInstance(), MainActivity.class);
		return ret;
	}

	public static int createNotifyIdByBookingId(String bookingId) {
		// Equal booking ids always give the same number, but distinct ids can share a hash.
		return bookingId.hashCode();
	}

	public static String generateCouponIds(List<CouponInfo> coupons) {
		StringBuffer buffer = new StringBuffer();
		if (coupons != null && coupons.size() > 0) {
			for (CouponInfo info : coupons) {
				buffer.append(info.getNo()).append(",");
			}
			// Drops the trailing comma, so three coupons give a,b,c; a null or empty list returns
			// an empty string.
			buffer.deleteCharAt(buffer.length() - 1);
		}
		return buffer.toString();
	}

	public static Bitmap getBitmapFromView(View view) {
		// Destroying the old cache first makes the measure, layout and getDrawingCache that follow
		// produce a fresh bitmap instead of a stale one.
		view.destroyDrawingCache();
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		return view.getDrawingCache(true);
	}
	/**
	 * 获取渠道id
	 * */
	public static String getChaneID() {
		// Falls back to exiche when the TD_CHANNEL_ID meta-data is empty or absent. It does the
		// same when any exception occurs, for example when metaData is null because the manifest
		// declares none.
		String channelId = "";
		String value = "";
		try {
			ApplicationInfo appInfo = JXCApp.getInstance().getPackageManager()
					.getApplicationInfo(JXCApp.getInstance().getPackageName(),
							PackageManager.GET_META_DATA);
			value = appInfo.metaData.getString("TD_CHANNEL_ID");
			if (!TextUtils.isEmpty(value)) {
				channelId = value.toString();
			} else {
				channelId = "exiche";
			}
		} catch (Exception e) {
			e.printStackTrace();
			channelId ="exiche";
		}
		
		return channelId;
	}
	public static String getJsonText(JSONObject obj, String key) {
		// Returns an empty string for a null object or key. It does the same when the key is
		// missing, because getString then throws a JSONException, which is caught.
		String value = "";
		try {
			if (obj != null && key != null) {
				value = obj.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static String getJsonTextZH(JSONObject obj, String key) {
		String value = "";
		try {
			if (obj != null && key != null) {
				// Expects the key to hold a nested object with a zh entry; if either level is
				// missing, the caught JSONException leaves the result empty.
				value = obj.getJSONObject(key).getString("zh");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static String getNumberByplicy(String s) {
		// Up to 10000 the value is truncated toward zero, so 1234.56 gives 1234. Between 10000 and
		// 100000 the float's own text is kept with a trailing .0 removed, so 50000 gives 50000 and
		// 50000.5 stays 50000.5. Above 100000 the value is divided by 10000 and truncated before a
		// suffix is added, so 250000 gives 25 plus that suffix. Non-numeric s makes parseFloat
		// throw a NumberFormatException.
		Float f=Float.parseFloat(s);
		String showString = f + "";
		if (f <= 10000) {
			BigDecimal b = new BigDecimal(f);
			showString = b.setScale(0, BigDecimal.ROUND_DOWN) + "";
		}
		while (showString.endsWith(".0")) {
			showString = showString.substring(0, showString.length() - 2);
		}
		if (f > 10000 && f > 100000) {
			BigDecimal b = new BigDecimal(f / 10000);
			showString = b.setScale(0, BigDecimal.ROUND_DOWN) + "\ufffd\ufffd";
		}
		return showString;

	}
	
	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 隐藏输入法
		View view = activity.getCurrentFocus();
		// Uses the focused view's window token; with no focused view or no attached window, the
		// keyboard is left as it is.
		if (view != null) {
			IBinder windowToken = view.getWindowToken();
			if (windowToken != null) {
				imm.hideSoftInputFromWindow(windowToken, 0);
			}
		}
	}

	/**
	 * 收起键盘
	 */
	public static void closeKeyboard(Activity context) {
		// 关闭软键盘
		View view = context.getWindow().peekDecorView();
		// Uses the decor view instead of the focused view, so it works even when nothing has
		// focus; peekDecorView returns null while the window has no decor yet, and then nothing
		// happens.
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static boolean isNetworkConnected(Context context) {
		// A null context or no active network gives false; otherwise the answer comes from
		// isAvailable on the active network.
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				return info.isAvailable();
			}
		}
		return false;
	}

	// 判断应用程序是否在前台运行
	@SuppressWarnings("deprecation")
	public static boolean isTaskRunningForebackgound(Context mContext) {
		boolean result = false;
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task is checked. The result is true when its top activity belongs
		// to the given context's package and false otherwise, including when the list is null or
		// empty.
		List<ActivityManager.RunningTaskInfo> taskinfo = am.getRunningTasks(1);
		if (!(taskinfo == null || taskinfo.isEmpty())) {
			String activityPackageName = mContext.getPackageName();
			ComponentName componentName = taskinfo.get(0).topActivity;
			if (activityPackageName.equals(componentName.getPackageName())) {
				return true;
			}
		}
		return result;
	}

	public static boolean isWifiConnected() {
		NetworkInfo info = ((ConnectivityManager) JXCApp.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// True only when an active network exists, reports itself available and is of Wi-Fi type;
		// mobile data gives false.
		return (info != null && info.isAvailable() && info.getType() == ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isXiaoMi() {
		// Compares the device manufacturer name with xiaomi, ignoring case.
		return Build.MANUFACTURER.toLowerCase().equalsIgnoreCase("xiaomi");
	}

	/**
	 * 开启APP
	 */
	public static void launchApp() {
		JXCApp.getInstance().startActivity(createLaunchAppIntent());
	}

	public static String linkString(String[] array) {
		StringBuffer buffer = new StringBuffer();
		// Joins the elements with no separator; a null element is appended as the text null.
		int len = array.length;
		for (int i = 0; i < len; i++) {
			buffer.append(array[i]);
		}
		return buffer.toString();
	}

	public static String readAssetsFile(Context context, String fileName) {
		return null;
	}

	public static byte[] readBtyeStream(InputStream ins, int bufferSize)
			throws Exception {
		byte[] retStream = null;

		if (null != ins) {

			// A bufferSize of 0 or less falls back to 1024 bytes, and a null stream returns null.
			// The loop reads until read returns -1, and the input stream is left open for the
			// caller to close.
			int bf = 1024;

			if (bufferSize > 0) {
				bf = bufferSize;
			}

			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			byte[] buffer = new byte[bf];
			int len = -1;
			while (-1 != (len = ins.read(buffer, 0, bf))) {
				bos.write(buffer, 0, len);
			}
			bos.flush();
			retStream = bos.toByteArray();
			bos.close();
		}
		return retStream;
	}

	public static String removeDecimalStr(String decimalString) {
		String retStr = "";
		if (null != decimalString) {
			retStr = decimalString;
		}
		// Only a dot after the first character cuts the string: 12.50 becomes 12, while .5 has its
		// dot at index 0 and is returned as it is; null becomes an empty string.
		int ind = retStr.indexOf(".");
		if (ind > 0) {
			retStr = retStr.split("\\.")[0];
		}
		return retStr;
	}

	public static void setFullScreen(Activity activity, boolean fullScreen) {
		// setFlags changes only the bits in its mask, so passing false clears FLAG_FULLSCREEN and
		// FLAG_LAYOUT_INSET_DECOR without touching other window flags.
		activity.getWindow().setFlags(
				fullScreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().setFlags(
				fullScreen ? WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR : 0,
				WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
	}

	public static void setRating(RatingBar ratingBar, float count) {
		// Any fractional value is shown as its whole part plus a half star, so 3.2 and 3.7 both
		// become 3.5; whole values pass unchanged.
		if ((int) count != count) {
			ratingBar.setRating((int) count + 0.5F);
		} else {
			ratingBar.setRating(count);
		}
	}

	public static void showKeyboard(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public static void showMessageDialog(Context context, String title,
			String msg, DialogInterface.OnClickListener okListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// An empty or null title is replaced by a fixed default, and a null msg becomes an empty
		// message. The dialog is not cancelable, so only the OK button closes it.
		if (TextUtils.isEmpty(title)) {
			title = "e\ufffd\ufffd\ufffd";
		}
		builder.setTitle(title);
		builder.setMessage(msg == null ? "" : msg);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok, okListener);

		AlertDialog m_Dialog = builder.create();
		// TYPE_SYSTEM_ALERT lets the dialog appear above other windows without an activity, and it
		// needs the SYSTEM_ALERT_WINDOW permission.
		m_Dialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		m_Dialog.show();
	}

	public static String subDatetimeStr(String src) {
		String temp = "";
		if (null != src) {
			temp = src;
		}
		int l = temp.length();
		// Keeps the first 10 characters when there are at least that many, so a 19-character
		// string is cut to 10; shorter strings pass through, and null becomes an empty string.
		if (l >= 10) {
			temp = temp.substring(0, 10);
		}
		return temp;
	}

	public static String subDatetimeStrToMinute(String src) {
		String temp = "";
		if (null != src) {
			temp = src;
		}
		int l = temp.length();
		// Works like subDatetimeStr but keeps the first 16 characters; shorter input is returned
		// whole.
		if (l >= 16) {
			temp = temp.substring(0, 16);
		}
		return temp;
	}

	public static <T> List<T> subList(List<T> src, int start, int count) {
		int last = src.size();
		List<T> ret = new ArrayList<T>();
		// Copies up to count items starting at start and stops at the end of src: with 5 items,
		// start 3 and count 4 gives items 3 and 4. A start at or past the size gives an empty
		// list. The result is a new list, not a view of src.
		for (int i = start; i < (start + count) && i < last; ++i) {
			ret.add(src.get(i));
		}
		return ret;
	}

	public static String toSort(Hashtable<String, String> hashtable) {
		StringBuilder sb = new StringBuilder();
		// Keys are sorted so the same map always produces the same string. Each value is
		// URL-encoded, pairs are joined as key=value with &, and the trailing & is cut off; an
		// empty table makes substring(0, -1) throw.
		ArrayList<String> list = new ArrayList<String>(hashtable.keySet());
		Collections.sort(list);
		int len = list.size();
		for (int i = 0; i < len; i++) {
			String key = list.get(i);
			sb.append(key).append("=")
					.append(URLEncoder.encode(hashtable.get(key)))
					.append("&");
		}
		return sb.toString().substring(0, sb.length() - 1);
	}

	public static String toSortMD5(Hashtable<String, String> hashtable) {
		StringBuilder sb = new StringBuilder();
		ArrayList<String> list = new ArrayList<String>(hashtable.keySet());
		Collections.sort(list);
		int len = list.size();
		for (int i = 0; i < len; i++) {
			String key = list.get(i);
			// Keys and values are appended in sorted-key order with no separators, then the fixed
			// key string is appended and the whole text is passed to MD5.md5. Changing the order
			// or adding separators changes the result.
			sb.append(key).append(hashtable.get(key));
		}
		String md5Key = "YOUR_MD5_KEY";
		sb.append(md5Key);
		return MD5.md5(sb.toString());
	}

	public static Dialog waitDialog(Context context) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View popView = inflater.inflate(R.layout.layout_wait_order_dialog, null);
		ImageView imageView = (ImageView) popView
				.findViewById(R.id.layout_wait_order_dialog_rotate);

		// 从0度转到360度，以自身为中心点转
		RotateAnimation animation = new RotateAnimation(0f, 360f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1000);
		animation.setRepeatCount(Animation.INFINITE); // 重复动画
		animation.setInterpolator(new LinearInterpolator());// 设置前后速度一致
		imageView.startAnimation(animation);

		// The dialog is returned unshown, and back or an outside touch cannot cancel it, so the
		// caller must show it and later dismiss it; it sits at the bottom center of the screen.
		final Dialog widgetDialog = new Dialog(context,
				R.style.transparentFrameWindowStyle);
		widgetDialog.setContentView(popView);
		Window window = widgetDialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		widgetDialog.setCancelable(false);
		return widgetDialog;
	}

	public static View composeLayout(Context context, String content) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView tv = new TextView(context);
		// setTextSize with a plain number is in scaled pixels, so 20 follows the user's font size
		// setting.
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		tv.setTextColor(Color.BLACK);
		tv.setText(content);
		tv.setTextSize(20);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.addView(tv, layoutParams);
		return layout;
	}

	public static int DipToPixels(Context context, int Dip) {
		return SizeUtils.dp2px(context, Dip);
	}
	
	public static String eng2cn(String str){
		String result = null;
		// Parallel arrays: the state at index i in engStr maps to the text at index i in cnStr, so
		// both must keep the same length and order. An unknown or null state returns null.
		String[] engStr = {"STILL_WAIT", "WAIT_CONFIRM", "WAIT", "DEAL","UN_DEAL","NOT_PAID","FAIL_PAID","PAYING",
				"PAID", "UNUSED","USED","CANCEL","START_OFF", "WASHING", "ARRIVED", "FINISH_WASHING", "END"};
		
		String [] cnStr = {"等待接单", "无人接单", "等待接单", 
					"已经接单","无人接单", "未付款", "付款失败", "支付中","已付款", 
					"未消费", "已消费","取消","在路上", "洗车中", "已到达", "洗车完成", "订单完结"};
		
		String[]message = {"您有一个订单正在等待洗车员响应", "您有一个订单正在等待洗车员响应",
				"洗车员已接单", "无空闲洗车员",
				"未付款", "付款失败", "支付中","已付款", 
				"未消费", "已消费","取消","洗车员已出发", "洗车员正在洗车", "洗车员已到达", "洗车员已洗完，请确认并支付", "订单完结",};
			for (int i = 0; i < engStr.length; i++) {
			if (engStr[i].equals(str)) {
				result = cnStr[i];
				break;
			}
		}
		return result;
	}
		//订单状态英文转中文
		public static String state2Desc(String str){
			String result = null;
			// The loop runs over desStr but indexes engStr, so both arrays must keep the same
			// length, 10 here; an unknown state returns null.
			String[] engStr = {"STILL_WAIT", "WAIT_CONFIRM", "WAIT","DEAL","UN_DEAL","CANCEL","START_OFF", "WASHING", "ARRIVED", "FINISH_WASHING",};
			String[] desStr = {"您有一个订单正在等待洗车员响应", "无空闲洗车员", "您有一个订单正在等待洗车员响应",
						"洗车员已接单", "无空闲洗车员","订单已取消", "洗车员已出发", "洗车员正在洗车", "洗车员已到达", "洗车员已洗完，请确认并支付",};
			for (int i = 0; i < desStr.length; i++) {
				if (engStr[i].equals(str)) {
					result = desStr[i];
					break;
				}
			}
			return result;
		}
	
	public static int fen2yuan(String fen) {
		int yuan = 0;
		// 取整
		if (fen != null && fen.length() > 0&&!"null".equals(fen)) {
			// Integer division truncates, so 1999 fen gives 19. Null, empty or the text null give
			// 0, and any other non-numeric text throws a NumberFormatException.
			yuan = Integer.valueOf(fen) / 100;
		}
		return yuan;
	}
	
	public static String crashType(String str){
		String result = null;
		// Maps the three transaction kinds by matching index; anything else returns null.
		String[] engStr = {"DEPOSIT", "CONSUME", "WITHDRAW"
		};
		String [] cnStr = {"充值", "消费", "提现"
		};
		for (int i = 0; i < engStr.length; i++) {
			if (engStr[i].equals(str)) {
				result = cnStr[i];
				break;
			}
		}
		return result;
	}
	
	public static String getAppVersion()
	{
        try
        {
            // Falls back to 1.0 if the package lookup fails.
            PackageInfo info = JXCApp.getInstance().getPackageManager()
                    .getPackageInfo(JXCApp.getInstance().getPackageName(), 0);
            return info.versionName;  
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return "1.0";
        }  
	}
	
}
