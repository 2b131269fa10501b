/*
 * Shows each student's attendance summary as a grid cell with avatar, name and a count text. When
 * the count text equals the full-attendance text 全勤, the cell is white, the count is black and the
 * chuqin and tian labels are hidden; any other value, including null, gives the absencetextbg
 * background, a red count and visible labels. Cells are recycled through a ViewHolder stored as
 * the view tag, and avatars load through the shared ImageLoader with the fail drawable as
 * fallback.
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
public class TjByPersonGridViewAdapter extends BaseAdapter {
	private Context context;
	private DisplayImageOptions mDisplayImageOptions;
	private ArrayList<Student> students;
    private ImageLoader imageLoader;
    
    public TjByPersonGridViewAdapter(Context context,
            ArrayList<Student> students, ImageLoader imageLoader) {

        this.context = context;
        this.students = students;

        int defIcon = R.drawable.fail;
        this.imageLoader = imageLoader;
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        Student student = students.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.tj_person_cell, null);
			holder = new ViewHolder();
			  holder.imageView = (ImageView) convertView.findViewById(R.id.headico);
	            holder.textView = (TextView) convertView.findViewById(R.id.nametext);
	            holder.chuqinView = (TextView) convertView.findViewById(R.id.chuqin);
	            holder.countView = (TextView) convertView.findViewById(R.id.count);
	            holder.tianView = (TextView) convertView.findViewById(R.id.tian);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
	
		holder.textView.setText(student.getUname());
		String countStr = student.getCountStr();
		// Both branches set the background, label visibility and count color, so a recycled cell
		// never keeps the previous student's styling.
		if("全勤".equals(countStr)){
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.white));			
			 holder.chuqinView.setVisibility(View.INVISIBLE);
			 holder.tianView.setVisibility(View.INVISIBLE);
			 holder.countView.setTextColor(context.getResources().getColor(
						R.color.textblack));
		}else{
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.absencetextbg));
			holder.countView.setTextColor(context.getResources().getColor(
					R.color.red));
			 holder.chuqinView.setVisibility(View.VISIBLE);
			 holder.tianView.setVisibility(View.VISIBLE);					
		}
		// The count text is shown in either case, so a full-attendance cell displays 全勤 itself.
		holder.countView.setText(student.getCountStr());
		imageLoader.displayImage(student.getHeadUrl(), holder.imageView, mDisplayImageOptions);
	
		return convertView;
	}
    public final class ViewHolder {
        public ImageView imageView;
        public TextView textView;// 姓名
        public TextView chuqinView;
        public TextView countView;
        public TextView tianView;
    }
}
