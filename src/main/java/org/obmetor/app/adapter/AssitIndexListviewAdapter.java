/*
 * Binds a list of AssitEntity records to list rows, inflating the assit_select_cell layout only
 * when no recycled row is offered and caching its child views in a ViewHolder kept as the row's
 * tag. Each bind copies texts, colors, icons and the background color from the entity, and loads
 * the remote icon through the shared ImageLoader. Both click targets in a row are tagged with that
 * row's entity, so listeners given through setTl and setBl can read which entity was tapped.
 * getView reads the listeners on every bind, so rows drawn before a setter call keep the earlier
 * listener until they are bound again.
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
import org.obmetor.app.Singleton.AssitEntity;

/**
 * 列表中数据的适配器
 */
public class AssitIndexListviewAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Built once in the constructor: a missing URI or a failed load both show the fail drawable,
	 * and loaded images are cached in memory and on disc.
	 */
	private DisplayImageOptions mDisplayImageOptions;
	private ArrayList<AssitEntity> assitEntities;
    private ImageLoader imageLoader;
    /**
     * Stays null until setTl is called; binding a row while it is null leaves that target with no
     * click handler.
     */
    private View.OnClickListener topListener = null;
    private View.OnClickListener bottomListener = null;

    public AssitIndexListviewAdapter(ArrayList<AssitEntity> assitEntities,
                                     ImageLoader imageLoader, Context context) {

         this.context = context;
         this.assitEntities = assitEntities;

         int defIcon = R.drawable.fail;
         this.imageLoader = imageLoader;
         mDisplayImageOptions = new DisplayImageOptions.Builder()
         .showImageForEmptyUri(defIcon)
         .showImageOnFail(defIcon).cacheInMemory(true).cacheOnDisc(true)
         .build();
    }

	@Override
	public int getCount() {
		return assitEntities.size();
	}
	@Override
	public Object getItem(int position) {
		// No item object is returned; the entity for a row is reachable through the tag on its top
		// and bottom targets instead.
		return null;
	}
	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it changes whenever entities are inserted or removed
		// ahead of a row.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // Indexes the list directly, so position must be below getCount or an
        // IndexOutOfBoundsException is thrown.
        AssitEntity assitEntity = assitEntities.get(position);
		ViewHolder holder = null;
		// A null convertView means the list has no row to recycle, so a new one is inflated and
		// its child lookups are done once and stored.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.assit_select_cell, null);
			holder = new ViewHolder();
			holder.titleName = (TextView) convertView.findViewById(R.id.titletext);
            holder.titlepic = (ImageView) convertView.findViewById(R.id.titlepic);
            holder.gopic = (ImageView) convertView.findViewById(R.id.gopic);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.text);
            holder.target = (TextView) convertView.findViewById(R.id.target);
            holder.moreColor = (TextView) convertView.findViewById(R.id.more);
            holder.top = (ImageView) convertView.findViewById(R.id.topwhite);
            holder.bottom = (ImageView) convertView.findViewById(R.id.bottomwhite);
			convertView.setTag(holder);
		}

		else {
			holder = (ViewHolder) convertView.getTag();
		}

        // The corner title and the main title both use the entity's title color.
        holder.titleName.setText(assitEntity.getIndexTitle());
        holder.titleName.setTextColor(assitEntity.getTitleColor());

        holder.title.setText(assitEntity.getTitle());
        holder.title.setTextColor(assitEntity.getTitleColor());
        holder.target.setText(assitEntity.getTarget());

        imageLoader.displayImage(assitEntity.getImgUrl(), holder.icon,
                mDisplayImageOptions);
        // Set on every bind so that a recycled row does not keep the previous entity's background.
        convertView.setBackgroundColor(assitEntity.getIndexBgColor());

        holder.titlepic.setImageResource(assitEntity.getIndexTitlePic());
        holder.gopic.setImageResource(assitEntity.getMorePic());

        holder.moreColor.setTextColor(assitEntity.getMoreColor());

        // The entity is stored as the view tag so a shared listener can recover it with getTag on
        // the clicked view.
        holder.top.setTag(assitEntity);
        holder.top.setOnClickListener(getTl());
        holder.bottom.setTag(assitEntity);
        holder.bottom.setOnClickListener(getBl());

		return convertView;
	}
	private class ViewHolder {
		public TextView title;
	    public TextView target;
        public TextView moreColor;
		public TextView titleName;//左上角标题
		public ImageView icon;
        public ImageView titlepic;//左上角图标
        public ImageView gopic;//右侧大图标
        public ImageView top;//上方点击点
        public ImageView bottom;//下方点击点
	}

    public View.OnClickListener getBl() {
        return bottomListener;
    }

    public void setBl(View.OnClickListener bottomListener) {
        this.bottomListener = bottomListener;
    }

    public View.OnClickListener getTl() {
        return topListener;
    }

    public void setTl(View.OnClickListener topListener) {
        this.topListener = topListener;
    }
}
