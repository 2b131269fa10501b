/*
 * Shows students as grid cells, each with an avatar, a name and a pair of absence marks. A status
 * of "1" gives the name a white background and hides the marks; any other status, including null,
 * uses the absencetextbg color and shows the marks only when the constructor flag is false. Cells
 * are recycled through a ViewHolder stored as the view tag, and avatars load through the shared
 * ImageLoader with the fail drawable as fallback.
 */
package org.obmetor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.obmetor.Login.R;
import org.obmetor.app.Singleton.Student;

/**
 * Gridview中数据的适配器
 */
public class CheckWorkGridViewAdapter extends BaseAdapter {
	private Context context;
	private DisplayImageOptions mDisplayImageOptions;
	private ArrayList<Student> students;
    private ImageLoader imageLoader;
    /**
     * Overwritten on each getView with the bound student's uid, so it holds the id of the cell
     * bound most recently.
     */
    private long viewId = 0;
    /**
     * When true, absence marks stay hidden even for students whose status is not "1".
     */
    private boolean flag = false;

    public CheckWorkGridViewAdapter(Context context,
            ArrayList<Student> students, ImageLoader imageLoader,boolean flag) {

        this.context = context;
        this.students = students;

        int defIcon = R.drawable.fail;
        this.imageLoader = imageLoader;
        this.flag = flag;
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(defIcon).showImageOnFail(defIcon)
                .cacheInMemory(true).cacheOnDisc(true).build();
    }

	@Override
	public int getCount() {
		return students.size();
	}
	@Override
	public Object getItem(int position) {
		return students.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The uid must be a decimal number that fits in a long; null or any other text makes
		// Long.parseLong throw NumberFormatException.
		return Long.parseLong(students.get(position).getUid());
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        Student student = students.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.checkwork_cell, null);
			holder = new ViewHolder();
			  holder.imageView = (ImageView) convertView.findViewById(R.id.headico);
	            holder.textView = (TextView) convertView.findViewById(R.id.nametext);
	            holder.absencebg = (ImageView) convertView.findViewById(R.id.absencebg);
	            holder.absence = (ImageView) convertView.findViewById(R.id.absence);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
        // Reassigned on every bind so a recycled holder points at the student now shown, not the
        // one it was created for.
        holder.student = student;
	
		holder.textView.setText(student.getUname());
		String status = student.getStatus();
		// Calling equals on the literal keeps a null status from throwing; null falls into the
		// absent branch.
		if("1".equals(status)){
			holder.textView.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			  holder.absencebg.setVisibility(View.INVISIBLE);
			  holder.absence.setVisibility(View.INVISIBLE);
		}else{
			holder.textView.setBackgroundColor(context.getResources().getColor(
					R.color.absencetextbg));
			if(flag == false){
				 holder.absencebg.setVisibility(View.VISIBLE);
				 holder.absence.setVisibility(View.VISIBLE);
			}else{
				  holder.absencebg.setVisibility(View.INVISIBLE);
				  holder.absence.setVisibility(View.INVISIBLE);
			}
		}
	
		imageLoader.displayImage(student.getHeadUrl(), holder.imageView, mDisplayImageOptions);
        // Parses the uid again, so a non-numeric uid fails here during drawing as well as in
        // getItemId.
        viewId =  Long.parseLong(holder.student.getUid());
	
		return convertView;
	}
    public final class ViewHolder {
        public ImageView imageView;
        public TextView textView;// 姓名
        public ImageView absencebg;
        public ImageView absence;
        public Student student;
    }
}
