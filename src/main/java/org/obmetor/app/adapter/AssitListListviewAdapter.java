/*
 * A ViewHolder adapter over a list it holds by reference. A new assit_cell row is inflated only
 * when no recycled view is offered, and the holder in the row's tag saves repeated findViewById
 * calls. Every bind sets all three text properties and restarts the image load, so a recycled row
 * never keeps old content. The ImageLoader comes from the caller and must already be configured.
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
 * The rows of one age band's list: image, title on the band's title background, and target.
 */
public class AssitListListviewAdapter extends BaseAdapter {
	private Context context;
	private DisplayImageOptions mDisplayImageOptions;
	/**
	 * Held by reference, so the caller's later edits show after notifyDataSetChanged.
	 */
	private ArrayList<AssitEntity> assitEntities;
	private ImageLoader imageLoader;

	public AssitListListviewAdapter(ArrayList<AssitEntity> assitEntities,
			ImageLoader imageLoader, Context context) {
		this.context = context;
		this.assitEntities = assitEntities;
		this.imageLoader = imageLoader;
		int defIcon = R.drawable.fail;
		// Built once and reused for every row. An empty or failing URL shows the fail drawable,
		// and both caches are on.
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(defIcon).showImageOnFail(defIcon)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return assitEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return assitEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AssitEntity assitEntity = assitEntities.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated with no parent, so the layout root's own layout params are not applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.assit_cell, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.text);
			holder.target = (TextView) convertView.findViewById(R.id.target);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(assitEntity.getTitle());
		holder.title.setTextColor(assitEntity.getTitleColor());
		// A drawable resource id carried by the entity.
		holder.title.setBackgroundResource(assitEntity.getTitlebg());
		holder.target.setText(assitEntity.getTarget());
		// The loader ties each load to its ImageView, so an older load for a recycled row does not
		// land in it.
		imageLoader.displayImage(assitEntity.getImgUrl(), holder.icon,
				mDisplayImageOptions);
		return convertView;
	}

	private class ViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView target;
	}
}
