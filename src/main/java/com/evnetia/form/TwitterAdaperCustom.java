/*
 * Fills list rows from TwitterStatus items with the screen name, the text and an icon fetched in
 * the background from the item's image URL. As in the detail adapter, the icon view carries the
 * URL as its tag, and a finished task draws only if the tag is unchanged. Downloads consult
 * ImageCache first and are locked on the context, so they run one at a time.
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

import com.evnetia.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class TwitterAdaperCustom extends ArrayAdapter<TwitterStatus> {

	private LayoutInflater layoutInflater_;
	private Context context;

	public TwitterAdaperCustom(Context context, int textViewResourceId, List<TwitterStatus> objects) {
		super(context, textViewResourceId, objects);
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 特定の行(position)のデータを得る
        TwitterStatus item = getItem(position);

		// convertViewは使い回しされている可能性があるのでnullの時だけ新しく作る
		if (null == convertView) {
			convertView = layoutInflater_.inflate(R.layout.rowfortwitter, null);
		}

		final ProgressBar waitBar = (ProgressBar) convertView.findViewById(R.id.twitterWaitBar);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.twitter_icon);
		waitBar.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.GONE);

		try {
			// The raw image URL serves as both tag and download address; a null URL makes the task
			// constructor fail on getTag().toString(), and the catch then shows the icon view in
			// place of the spinner.
			imageView.setTag(item.getImgUrl());
			ImageGetTask task = new ImageGetTask(imageView, waitBar, item);
			task.execute(item.getImgUrl());
		} catch (Exception e) {
			waitBar.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
		}

		//メインテキストの設定
		TextView textViewTitle = (TextView)convertView.findViewById(R.id.twitter__row_title);
		textViewTitle.setText(item.getScreenName());

		TextView textViewTweet = (TextView)convertView.findViewById(R.id.twitter__row_text);
		textViewTweet.setText(item.getText());


		return convertView;
	}


	class ImageGetTask extends AsyncTask<String, Void, Bitmap> {

		private ImageView image;
		private ProgressBar progress;
		private String tag;
		private TwitterStatus item;

		public ImageGetTask(final ImageView _image, final ProgressBar _progress, TwitterStatus itemParam) {
			image = _image;
			progress = _progress;
			tag = image.getTag().toString();
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			item = itemParam;
		}

		@Override
		protected Bitmap doInBackground(final String... params) {

			synchronized(context){
				try {
					// キャッシュチェック
					Bitmap mybitmap = ImageCache.getImage(params[0]);

					// On a cache miss the image is opened and decoded from the stream, then passed
					// to ImageCache.setImage under the same URL that getImage was checked with.
					if (mybitmap == null) {
						final URL imageUrl = new URL(params[0]);
						final InputStream imageIs = imageUrl.openStream();
						mybitmap = BitmapFactory.decodeStream(imageIs);
						imageIs.close();
						ImageCache.setImage(params[0], mybitmap);
					}

					return mybitmap;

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
