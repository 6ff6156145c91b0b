/*
 * Fills list rows from CustomDataForDetail items, showing each item's text and back image while a
 * background task fetches its track image from CommonDataClass.g_UrlImg plus the item's track
 * path. The row's ImageView is tagged with that URL before the task starts. The task draws its
 * result only if the tag still matches, so a row recycled for another position ignores a late
 * result. Fetched bitmaps go to ImageCache and back into the item.
 */
package com.evnetia.form;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnetia.common.CommonDataClass;
import com.evnetia.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class CustomAdapterForDetail extends ArrayAdapter<CustomDataForDetail> {
	private LayoutInflater layoutInflater_;
	private static View m_view;
	private CustomDataForDetail m_item;
	private ImageView imageView;
	private Context context;

	public CustomAdapterForDetail(Context context, int textViewResourceId, List<CustomDataForDetail> objects) {
		super(context, textViewResourceId, objects);
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 特定の行(position)のデータを得る
        CustomDataForDetail item = getItem(position);

		// convertViewは使い回しされている可能性があるのでnullの時だけ新しく作る
		if (null == convertView) {
			convertView = layoutInflater_.inflate(R.layout.rowfordetail, null);
		}

		final ProgressBar waitBar = (ProgressBar) convertView.findViewById(R.id.WaitBar);
		// imageView is a field reassigned on every call, so it refers only to the row being built
		// now; each task keeps its own reference.
		imageView = (ImageView) convertView.findViewById(R.id.detail_image_icon);
		waitBar.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.GONE);

		try {
			// If building the URL or starting the task throws, for example because the track path
			// is null and trim fails, the catch shows the row with no picture and no spinner.
			String imgUrl = CommonDataClass.g_UrlImg + item.getTrackImgUrl().trim();
			imageView.setTag(imgUrl);
			ImageGetTask task = new ImageGetTask(imageView, waitBar, item);
			task.execute(imgUrl);
		} catch (Exception e) {
			// A recycled row drops the previous row's picture and tag, so its pending task is
			// discarded too.
			imageView.setTag(null);
			imageView.setImageBitmap(null);
			waitBar.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
		}


		//メインテキストの設定
		TextView textViewTitle = (TextView)convertView.findViewById(R.id.detail__row_text);
		textViewTitle.setText(item.getTextData());

		ImageView backimageView = (ImageView)convertView.findViewById(R.id.detail__row_backicon);
		backimageView.setImageBitmap(item.getBackImageData());


		return convertView;
	}



	class ImageGetTask extends AsyncTask<String, Void, Bitmap> {

		private ImageView image;
		private ProgressBar progress;
		private String tag;
		private CustomDataForDetail item;

		public ImageGetTask(final ImageView _image, final ProgressBar _progress, CustomDataForDetail itemParam) {
			image = _image;
			progress = _progress;
			// Captures the tag at creation so onPostExecute can tell whether the view was rebound
			// while the download ran.
			tag = image.getTag().toString();
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			item = itemParam;
		}

		@Override
		protected Bitmap doInBackground(final String... params) {

			// Locking on the adapter's context makes the downloads of tasks sharing that context
			// run one at a time.
			synchronized(context){

				try {
					Bitmap mybitmap = null;
					// A track path of "dummy" returns null without any network access, which
					// onPostExecute shows as an empty image with the spinner hidden.
					if("dummy".equals(item.getTrackImgUrl().trim())){
						return null;
					}else{
						// キャッシュチェック
						mybitmap = ImageCache.getImage(params[0]);

						if (mybitmap == null) {
							final URL imageUrl = new URL(params[0]);
							final InputStream imageIs = imageUrl.openStream();
							mybitmap = BitmapFactory.decodeStream(imageIs);
							imageIs.close();
							ImageCache.setImage(params[0], mybitmap);
						}
						return mybitmap;
					}
				} catch (final MalformedURLException ex) {
					return null;
				} catch (final IOException ex) {
					return null;
				}
			}
		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			// 画像を埋め込むImageViewに割り当てられたTagがタスク開始時と同じであれば表示
			if (tag.equals(image.getTag())) {
				if (result != null) {
					image.setImageBitmap(result);
					// The bitmap is also stored on the item, not only put on screen.
					item.setBitmap_imageData(result);
				} else {
					image.setImageBitmap(null);
				}
				progress.setVisibility(View.GONE);
				image.setVisibility(View.VISIBLE);
			} else {
				// タスク開始時と違う表示であれば表示しない
				image.setImageBitmap(null);
			}
		}
	}



}
