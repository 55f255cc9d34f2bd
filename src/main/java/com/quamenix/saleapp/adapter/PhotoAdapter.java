/*
 * Shows a grid of device images from a MediaStore cursor, with an extra camera tile always at
 * position 0, so grid position p shows cursor row p − 1. getView does its own binding instead of
 * CursorAdapter's: it stores the row's type and position in fields, then calls newView and
 * bindView, which read those fields rather than their arguments. Each photo is sized to a third of
 * the screen width and loaded by its content URI.
 */
package com.quamenix.saleapp.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quamenix.saleapp.R;
import com.quamenix.saleapp.utils.ImageLoadUtil;

public class PhotoAdapter extends CursorAdapter
{

	/**
	 * The image id is read from column 0, so the cursor's projection must put the _ID column
	 * first.
	 */
	private static final int IMAGE_ID_COLUMN = 0;

	private ImageLoadUtil imageLoader;

	private int mRowIDColumn;

	private int mImageWidth;

	private Context context;

	private Cursor mCursor;
	private LayoutInflater inflater;

	private static final int ITEM_CAMERA = 1;

	private static final int ITEM_PHOTO = 2;

	/**
	 * These two fields are set by getView just before it calls newView and bindView, so those
	 * methods are only correct when called through getView.
	 */
	private int type;

	private int mPosition;

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{

		ViewHolder holder = null;

		View v = null;
		switch (type)
		{

		case ITEM_CAMERA:
			// The camera tile has no holder. bindView reads the tag only for photo rows, so the
			// null tag is never used.
			v = inflater.inflate(R.layout.item_camera, null);
			break;

		case ITEM_PHOTO:
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.item_photo_selecte, null);
			holder.ivPhoto = (ImageView) v.findViewById(R.id.iv_photo);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mImageWidth, mImageWidth);
			holder.ivPhoto.setLayoutParams(params);
			holder.ivPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
			v.setTag(holder);
			break;

		default:
			break;

		}

		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		ViewHolder holder = (ViewHolder) view.getTag();

		switch (type)
		{
		case ITEM_PHOTO:
			int id = ((Cursor) getItem(mPosition)).getInt(IMAGE_ID_COLUMN);

			Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
			imageLoader.loadImage(holder.ivPhoto, uri.toString());

			break;

		default:
			break;
		}
	}

	public PhotoAdapter(Context context, Cursor cursor, boolean autoRequery)
	{
		super(context, cursor, autoRequery);
		this.context = context;
		inflater = LayoutInflater.from(context);
		mCursor = cursor;
		imageLoader = ImageLoadUtil.getInstance();

		// getColumnIndexOrThrow throws IllegalArgumentException at construction if the cursor has
		// no _ID column.
		mRowIDColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
		init(context);
	}

	public PhotoAdapter(Context context, Cursor c)
	{
		super(context, c, true);
		this.context = context;
		inflater = LayoutInflater.from(context);
		mCursor = c;
		imageLoader = ImageLoadUtil.getInstance();

		mRowIDColumn = c.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
		init(context);
	}

	private void init(Context context)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int widthPixels = dm.widthPixels;
		// Example: a screen 1080 pixels wide gives 360-pixel square photos.
		mImageWidth = widthPixels / 3;

	}

	@Override
	public int getCount()
	{
		// One more than the cursor's row count, for the camera tile at position 0.
		return mCursor.getCount() + 1;
	}

	@Override
	public Object getItem(int position)
	{

		// Moves the shared cursor to row position − 1 and returns that same cursor object, so what
		// it points at changes with the next move. Example: position 3 reads row 2.
		int index = position - 1;
		if (index >= getCount())
		{
			index = getCount();
		}

		Cursor cursor = null;
		if (mCursor != null)
		{
			mCursor.moveToPosition(index);
			cursor = mCursor;
		}
		return cursor;
	}

	public int getItemViewType(int position)
	{

		// The camera tile is type 1 and photos are type 2, both below the type count of 3, so
		// recycled views only go to rows of the same kind.
		return position == 0 ? ITEM_CAMERA : ITEM_PHOTO;

	}

	@Override
	public int getViewTypeCount()
	{

		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		type = getItemViewType(position);

		if (convertView == null)
		{

			convertView = newView(context, mCursor, parent);

		}
		mPosition = position;
		bindView(convertView, context, mCursor);
		return convertView;
	}

	public long getItemId(int position)
	{
		// Position 0 asks for row −1, where moveToPosition returns false, so the camera tile's id
		// is 0.
		return mCursor != null && mCursor.moveToPosition(position - 1) ? mCursor.getLong(mRowIDColumn) : 0;
	}

	private class ViewHolder
	{

		ImageView ivPhoto;
	}

}
