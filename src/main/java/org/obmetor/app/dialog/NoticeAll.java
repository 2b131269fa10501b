/*
 * Creating an instance immediately shows a popup built from task_detail_popupwindow, centered over
 * the window that holds the given view. The popup takes focus and closes when the user touches
 * outside it.
 */
package org.obmetor.app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import org.obmetor.Login.R;

public class NoticeAll {
	private View view = null;
	private PopupWindow pwMyPopWindow;// popupwindow
	private Context context;

	public NoticeAll(Context context,View view) {
		this.context = context;
		this.view = view;
		// The popup must be built before showAtLocation, which uses pwMyPopWindow.
		iniPopupWindow();
		// With Gravity.CENTER the offsets 10, 10 shift the popup right and down from the window's
		// center.
		pwMyPopWindow.showAtLocation(view, Gravity.CENTER, 10, 10);

	}

	private void iniPopupWindow() {
		// 将布局文件转化成View对象
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.task_detail_popupwindow, null);
		// 设置PopupWindow中内嵌View对应的布局文件
		pwMyPopWindow = new PopupWindow(contentView);
		// 设置是否获得焦点
		pwMyPopWindow.setFocusable(true);

		// These sizes are in pixels, not density-independent units.
		pwMyPopWindow.setWidth(10);
		pwMyPopWindow.setHeight(20);

		// A background drawable is set alongside outside-touchable so that touches outside the
		// popup dismiss it.
		pwMyPopWindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.bg_popupwindow));
		pwMyPopWindow.setOutsideTouchable(true);
	}
}
