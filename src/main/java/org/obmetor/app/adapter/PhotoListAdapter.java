/*
 * A ViewHolder adapter over the video list, held by reference. A new photo_cell is inflated only
 * when no recycled view is offered, and the holder in its tag keeps the four child views. Each
 * bind rewrites the text, both counts and the thumbnail, so a recycled cell shows only the current
 * video. The ImageLoader is passed in and must already be configured by the caller.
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
import org.obmetor.app.Singleton.PhotoListEntity;

/**
 * The video grid's cells: thumbnail, text, like count and comment count.
 */
public class PhotoListAdapter extends BaseAdapter {
	/**
	 * Held by reference, so the caller's later edits show after notifyDataSetChanged.
	 */
	private ArrayList<PhotoListEntity> photoListEntities;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions mDisplayImageOptions;

	public PhotoListAdapter(ArrayList<PhotoListEntity> photoListEntities,
			Context context, ImageLoader imageLoader) {
		this.photoListEntities = photoListEntities;
		this.context = context;
		this.imageLoader = imageLoader;
		int defIcon = R.drawable.fail;
		// Built once and shared by every cell. An empty or failing thumbnail URL shows the fail
		// drawable, and both caches are on.
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(defIcon).showImageOnFail(defIcon)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return photoListEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return photoListEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoListEntity entity = photoListEntities.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated with no parent, so the layout root's own layout params are not applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.photo_cell, null);
			holder = new ViewHolder();
			holder.photo = (ImageView) convertView.findViewById(R.id.smallPhoto);
			holder.content = (TextView) convertView.findViewById(R.id.text);
			holder.zan = (TextView) convertView.findViewById(R.id.noticeAppre);
			holder.comment = (TextView) convertView
					.findViewById(R.id.noticeComment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.content.setText(entity.getContent());
		// The counts are strings and are shown as they arrive. A null count shows as empty text.
		holder.zan.setText(entity.getZanNum());
		holder.comment.setText(entity.getCommentNum());
		// The thumbnail URL, not bPhotoUrl. The loader ties the load to this ImageView, so an
		// older load does not land in a recycled cell.
		imageLoader.displayImage(entity.getsPhotoUrl(), holder.photo,
				mDisplayImageOptions);
		return convertView;
	}

	private class ViewHolder {
		public ImageView photo;
		public TextView content;
		public TextView zan;
		public TextView comment;
	}
}
