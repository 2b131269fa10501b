/*
 * Shows a message as a long toast centred on the screen, through one static helper needing only a
 * context and the text.
 */
package org.obmetor.app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class DialogUtil {
	/** A long toast in the middle of the screen, as the other screens show theirs. */
	public static void showToast(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
