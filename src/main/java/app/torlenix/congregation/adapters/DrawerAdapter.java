/*
 * Renders navigation drawer entries as text rows with an icon on the left, reusing recycled rows
 * through a tagged ViewHolder. An entry without imagePath uses its icon resource scaled to 96 by
 * 96 pixels. An entry with imagePath loads that file through getPhoto, which subsamples the image
 * according to its measured size.
 */
package app.torlenix.congregation.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.torlenix.congregation.R;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.File;
import java.util.List;

public class DrawerAdapter extends ArrayAdapter<DrawerEntry> {
	private static final String TAG = "DrawerAdapter";
	/**
	 * Target edge in pixels for drawer icons and the divisor for photo subsampling.
	 */
	private static final int THUMBNAIL_SIZE = 96;

	private Context mContext = null;
	private LayoutInflater mInflater = null;

	public DrawerAdapter(SherlockFragmentActivity a, int textViewResourceId,
			List<DrawerEntry> objects) {
		super(a.getBaseContext(), textViewResourceId, objects);

		mContext = a;
		mInflater = LayoutInflater.from(a);

	}

	static class ViewHolder {
		TextView title;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries the holder set by initControls, so only new rows are
		// inflated.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.drawer_list_item, null);
			holder = initControls(convertView);
		}

		DrawerEntry entry = getItem(position);
		if (entry.imagePath == null) {
			Drawable dr = mContext.getResources().getDrawable(entry.icon);
			Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
			Drawable d = new BitmapDrawable(mContext.getResources(), 
					Bitmap.createScaledBitmap(bitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE, true));
			d.setBounds(0, 0, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
			Log.d(TAG, "D: " + d.getBounds().width() + " x " + d.getBounds().height());
			holder.title.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
		} else {
			BitmapDrawable d = new BitmapDrawable(mContext.getResources(), getPhoto(entry.imagePath));
			holder.title.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
		}
		holder.title.setText(entry.title);

		return convertView;
	}

	private Bitmap getPhoto (String ph) {
		Bitmap bm = null;
		File f = new File(ph);
		if (f.exists()) {
			try {
				BitmapFactory.Options bounds = new BitmapFactory.Options();
				BitmapFactory.Options opts;
				bounds.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(ph, bounds);
				// The first decode reads only dimensions; an outWidth or outHeight of -1 means the
				// file could not be read as an image, and the method returns null.
				if ((bounds.outWidth != -1) && (bounds.outHeight != -1)) {
					int originalSize = (bounds.outHeight > bounds.outWidth) ? bounds.outHeight
							: bounds.outWidth;

					opts = new BitmapFactory.Options();
					// Integer division of the longer side: a 1024 by 768 photo gives 1024 / 96 =
					// 10, and anything under 96 pixels gives 0, which the decoder treats as no
					// subsampling.
					opts.inSampleSize = originalSize / THUMBNAIL_SIZE;

					Log.d(TAG, "Image size: " + bounds.outWidth + " x "
							+ bounds.outHeight + " --> " + originalSize + " / " + THUMBNAIL_SIZE + " = "
							+ opts.inSampleSize);

					bm = BitmapFactory.decodeFile(ph, opts);
				}
			} catch (OutOfMemoryError e) {
				Log.d(TAG, "Cannot get car photo for list.");
				e.printStackTrace();
				bm = null;
			}
		}
		return bm;
	}
	
	private ViewHolder initControls(View view) {
		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) view.findViewById(R.id.title);
		
		view.setTag(holder);
		
		return holder;
	}


}
