/*
 * Builds a loading dialog like a plain message dialog but with its bar filled to count out of
 * totalCount as a percentage. The dialog is not shown; the caller shows and dismisses it.
 */
package org.obmetor.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.obmetor.Login.R;

/**loadingDialog*/
public class DialogUtil3 {
	public static Dialog createLoadingDialog(Context context,String msg,int count,int totalCount) {
		LayoutInflater inflater = LayoutInflater.from(context);
	    //得到加载view
	    View v = inflater.inflate(R.layout.progressbar	, null);
	    ProgressBar bar = (ProgressBar) v.findViewById(R.id.progress);
	    
	    // Float math avoids integer truncation: count 3 of totalCount 8 gives 37.5, rounded to 38.
	    // A totalCount of 0 yields NaN or infinity, which Math.round turns into 0 or
	    // Integer.MAX_VALUE, and setProgress clamps to the bar's range.
	    bar.setProgress(Math.round(100.0f*count/totalCount));
	    TextView tipTextView = (TextView) v.findViewById(R.id.tvNote);//提示文字
	    tipTextView.setText(msg);//设置加载信息
	    
	    Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);//创建自定义样式dialog
	    loadingDialog.setContentView(v);
	    loadingDialog.setCanceledOnTouchOutside(false);
	    
	    return loadingDialog;
	}
}
