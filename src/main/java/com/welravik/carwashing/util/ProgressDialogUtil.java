/*
 * Manages one loading dialog per instance. show sets the message, falling back to the
 * default_waiting string when it is empty, sets the cancel flag, and opens the dialog only if it
 * is not already showing, so repeated calls just update the text; hide dismisses it and restores
 * cancelable. showReturn swaps in a new dialog with a different layout and a spinning image, after
 * which the dialog field no longer holds dialogView.
 */
package com.welravik.carwashing.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravik.carwashing.R;
import com.welravik.carwashing.view.JXCProgressDialogView;

public class ProgressDialogUtil
{
  private final Context context;
  private Dialog dialog;
  private final JXCProgressDialogView dialogView;

  public ProgressDialogUtil(Context context)
  {
    this.context = context;
    this.dialogView = new JXCProgressDialogView(context);
    this.dialog = new Dialog(context, R.style.loading_dialog);
    this.dialog.setCancelable(true);
    this.dialog.setCanceledOnTouchOutside(false);
    this.dialog.setContentView(this.dialogView);
  }

  public void hide()
  {
    try
    {
     
      this.dialog.dismiss();
      this.dialog.setCancelable(true);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void show()
  {
    show(null);
  }

  public void show(String message)
  {
    show(message, true);
  }

  public void show(String message, boolean cancelable)
  {
    if (TextUtils.isEmpty(message))
      message = this.context.getResources().getString(R.string.default_waiting);
    this.dialog.setCancelable(cancelable);
    this.dialogView.setText(message);
    if (!this.dialog.isShowing())
      this.dialog.show();
  }
  public void showReturn(String  s){
		hide();
		this.dialog = new Dialog(context,R.style.loading_dialog){
			// The back key dismisses the dialog and finishes the host, so context must be an
			// Activity or the cast throws; returning false lets default key handling run as well.
			public boolean onKeyDown(int keyCode,  KeyEvent event) {
				//按返回键时,将对话框和activity都关闭.
				if(keyCode==KeyEvent.KEYCODE_BACK){
					dismiss();
					((Activity)context).finish();
				}
				return false;
			}
		};
		this.dialog.show();
		View loadingView = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
		dialog.setContentView(loadingView);
		LinearLayout linearLayout=(LinearLayout)loadingView.findViewById(R.id.ll_progress);
		linearLayout.setVisibility(View.VISIBLE);
		final ImageView loadingImage = (ImageView) loadingView.findViewById(R.id.pb_loading);
		LinearInterpolator linearInterpolator = new LinearInterpolator(); // 匀速
		// 序列化动画-旋转
		RotateAnimation rotate = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// One full turn every 3000 ms, repeated forever, pivoting on the image centre (0.5 of its
		// own width and height).
		rotate.setDuration(3000); // 动画时长
		rotate.setRepeatCount(Animation.INFINITE); // 动画重复次数：无限制
		rotate.setInterpolator(linearInterpolator); // 匀速运动
		loadingImage.setAnimation(rotate); // 旋转图像
		loadingImage.startAnimation(rotate);

		TextView tv=(TextView)loadingView.findViewById(R.id.tv_loading_message);
		tv.setText(s);
		// The message view is made visible only for non-empty text; otherwise it keeps the
		// layout's visibility.
		if(!TextUtils.isEmpty(s)){
			tv.setVisibility(View.VISIBLE);
		}
		dialog.setCancelable(true);
	}
}
