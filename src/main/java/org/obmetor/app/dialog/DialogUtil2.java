/*
 * Builds a loading dialog from the progressbar layout showing the given message, styled with
 * loading_dialog and not closed by touches outside it; the caller must show and later dismiss it.
 */
package org.obmetor.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.obmetor.Login.R;

/**加载页面*/
public class DialogUtil2 {
	public static Dialog createLoadingDialog(Context context,String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
	    //得到加载view
	    View v = inflater.inflate(R.layout.progressbar	, null);
	    ProgressBar bar = (ProgressBar) v.findViewById(R.id.progress);
	    TextView tipTextView = (TextView) v.findViewById(R.id.tvNote);//提示文字
	    tipTextView.setText(msg);//设置加载信息
	    
	    // The style resource sets the dialog's look; the content view is swapped in right after.
	    Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);//创建自定义样式dialog
	    loadingDialog.setContentView(v);
	    loadingDialog.setCanceledOnTouchOutside(false);
	    
	    return loadingDialog;
	}
}
