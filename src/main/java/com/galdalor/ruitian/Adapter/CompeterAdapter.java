/*
 * Feeds a list screen for one visit and its comments. Row 0 shows the visit (VisitDetails):
 * author, time, note, voice clip and photos. Each later row shows one OnLooksList comment with its
 * own photos. Both kinds of row share one inflated layout and Holder, and getView hides whichever
 * half does not apply. Photo grids show thumbnail URLs from OosUtils.getImageURL100, while a tap
 * opens ImagPagerUtil over full URLs from OosUtils.getImageURL. Voice taps play a local file
 * through one MediaPlayer held in a field, and the context must be a CompeteVisitComment Activity
 * because click handlers cast it.
 */
package com.galdalor.ruitian.Adapter;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.DateUtil;
import com.galdalor.ruitian.Util.ImagPagerUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.OosUtils;
import com.galdalor.ruitian.Util.VisitDetails;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.activity.CompeteVisitComment;
import com.galdalor.ruitian.model.OnLooksList;
import com.galdalor.ruitian.widget.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CompeterAdapter extends BaseAdapter {
	private Context context;
	/**
	 * May be null or empty; getCount and getItem still work then because row 0 never reads this
	 * list.
	 */
	private List<OnLooksList> comments;
	VisitDetails visitDetail;
	/**
	 * Created lazily by playMusic and set back to null whenever it is released, so a null here
	 * means no clip is loaded.
	 */
	private MediaPlayer mMediaPlayer;

	public CompeterAdapter(Context context, List<OnLooksList> comments,
			VisitDetails visitDetail) {
		super();
		this.context = context;
		this.comments = comments;
		this.visitDetail = visitDetail;
	}

	@Override
	public int getCount() {
		// There is always at least one row for the visit: a null or empty list gives 1, and three
		// comments give 4.
		return (comments==null||comments.size()<=0)?1:comments.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Later positions shift down by one into the list, so position 2 returns comments.get(1).
		return position==0?visitDetail:comments.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Only a freshly inflated view needs its lookups; a recycled view reuses the Holder stored
		// in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_visitconment, null);
			holder = new Holder();
			holder.item_frist = (LinearLayout) convertView
					.findViewById(R.id.item_frist);
			holder.visitedAdress = (TextView) convertView
					.findViewById(R.id.visitedAdress);
			holder.visitedHeadIg = (ImageView) convertView
					.findViewById(R.id.visitedHeadIg);
			holder.visitedUser2 = (TextView) convertView
					.findViewById(R.id.visitedUser2);
			holder.visitedTime2 = (TextView) convertView
					.findViewById(R.id.visitedTime2);
			holder.visitedReview = (TextView) convertView
					.findViewById(R.id.visitedReview);
			holder.comment_details = convertView.findViewById(R.id.comment_details);
			holder.visitedText2 = (TextView) convertView
					.findViewById(R.id.visitedText2);
			holder.visitedVoice = (LinearLayout) convertView
					.findViewById(R.id.visitedVoice);
			holder.visitedVoiceTime = (TextView) convertView
					.findViewById(R.id.visitedVoiceTime);
			holder.visitedPhotos = (MyGridView) convertView
					.findViewById(R.id.visitedPhotos);

			holder.aCommetLayout = convertView.findViewById(R.id.aCommetLayout);
			holder.commendHeadPic = (ImageView) convertView
					.findViewById(R.id.commendHeadPic);
			holder.commentNickname = (TextView) convertView
					.findViewById(R.id.commentNickname);
			holder.commentSendTime = (TextView) convertView
					.findViewById(R.id.commentSendTime);
			holder.commentText = (TextView) convertView
					.findViewById(R.id.commentText);
			holder.visitedPhotos2 = (MyGridView) convertView
					.findViewById(R.id.visitedPhotos2);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Row 0 shows the visit itself; the following rows show its comments
		if (position == 0) {
			// Both halves are set on every bind because a recycled view may last have shown the
			// other kind of row.
			holder.item_frist.setVisibility(View.VISIBLE);
			holder.aCommetLayout.setVisibility(View.GONE);
			// The 'T' between date and time is swapped for a space so the string fits this
			// pattern; the time is then shown again without seconds.
			Date date = DateUtil.str2Date(
					visitDetail.getAddDateTime().replace("T", " "),
					"yyyy-MM-dd HH:mm:ss");
			holder.visitedAdress.setText("" + visitDetail.getLoc());
			String imageUrl = "http://img.images-one.example/"
					+ MyApplication.getInstance().getCompanyID() + "/Photo/";
			// A null or empty photo name uses the bundled default head; otherwise the image comes
			// from the company Photo folder, cached, with rounded corners.
			if (visitDetail.getManager_Photo() == null
					|| visitDetail.getManager_Photo().equals("")) {
				holder.visitedHeadIg
						.setImageResource(R.mipmap.head_defaultm);
			} else {

				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.mipmap.ic_progress_bar)
						.showImageOnFail(R.mipmap.head_defaultm)
						.cacheInMemory(true).cacheOnDisk(true)
						.considerExifParams(true)
						.displayer(new RoundedBitmapDisplayer(20)).build();

				ImageLoader.getInstance().displayImage(
						imageUrl + visitDetail.getManager_Photo(),
						holder.visitedHeadIg, options);
			}

			holder.visitedUser2.setText(visitDetail.getManager_Name());
			holder.visitedTime2.setText(DateUtil.date2Str(date,
					"yyyy-MM-dd HH:mm"));

			// Visibility is set in both branches so a recycled row never keeps an old note
			// visible.
			if (visitDetail.getNote() == null || visitDetail.getNote().isEmpty()) {
				holder.visitedText2.setVisibility(View.GONE);
			} else {
				holder.visitedText2.setVisibility(View.VISIBLE);
				holder.visitedText2.setText(visitDetail.getNote());
			}

			if (visitDetail.getSound() == null
					|| visitDetail.getSound().isEmpty()) {
				holder.visitedVoice.setVisibility(View.GONE);
			} else {
				holder.visitedVoice.setVisibility(View.VISIBLE);
				// The sound field holds a file name and a duration joined by '#'; for "a.amr#12"
				// the label shows 12 followed by a double quote, and an empty or missing duration
				// clears it.
				if ((visitDetail.getSound().split("#").length > 1
						&& !visitDetail.getSound().split("#")[1].isEmpty())) {
					holder.visitedVoiceTime.setText(visitDetail.getSound()
							.split("#")[1] + "\"");
				} else {
					holder.visitedVoiceTime.setText("");
				}
			}

			List<String> pictures = new ArrayList<String>();
			// Splitting an empty string still yields one empty element, which is why the check
			// below tests the first entry for "".
			String[] s = visitDetail.getPicture().trim().split("#");
			pictures.addAll(Arrays.asList(s));
			holder.visitedReview.setText(""+visitDetail.getComment());

			if (pictures == null || pictures.size() <= 0
					|| pictures.get(0).equals("")) {
				holder.visitedPhotos.setVisibility(View.GONE);
			} else {
				holder.visitedPhotos.setVisibility(View.VISIBLE);
				// Grid cells get thumbnail URLs built from the raw names in s, so later rewriting
				// pictures does not change what the grid shows.
				List<String> picturesFree=new ArrayList<String>();
				for(int i=0;i<s.length;i++){
					picturesFree.add(OosUtils.getImageURL100("http://img.images-one.example/"
							+ MyApplication.getInstance().getCompanyID() + "/Visit/"+s[i]));
				}
				holder.visitedPhotos.setAdapter(new GridViewPicAdapter(context,
						picturesFree));
				// Each name is replaced in place by a full URL that also carries the visit time
				// and location; the click listener captures this list, so tapping grid cell i
				// opens picture i.
				for (int i = 0; i < pictures.size(); i++) {
					imageUrl = "http://img.images-two.example/UploadFile/company/"
							+ MyApplication.getInstance().getCompanyID()
							+ "/Visit/";
					pictures.set(
							i,
							OosUtils.getImageURL(imageUrl + pictures.get(i),
									visitDetail.getAddDateTime(),
									visitDetail.getLoc()));
				}
				holder.visitedPhotos
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								ImagPagerUtil imagPagerUtil = new ImagPagerUtil(
										(Activity) context, pictures, position);
								imagPagerUtil.show();
							}
						});
			}

			// The listener is attached even while the voice area is hidden, and only names
			// containing ".amr" are played, from a folder on external storage.
			holder.visitedVoice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (visitDetail.getSound().contains(".amr")) {
						playMusic(Environment.getExternalStorageDirectory()
								+ "/HSY_RunTian/sound/"
								+ visitDetail.getSound().split("#")[0]);
					}
				}
			});

			// The context is cast to CompeteVisitComment, so the adapter must be built with that
			// Activity or a tap here throws ClassCastException.
			holder.comment_details.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((CompeteVisitComment)context).setComment();
				}
			});
			

		} else {
			holder.item_frist.setVisibility(View.GONE);
			holder.aCommetLayout.setVisibility(View.VISIBLE);
			// Position 1 maps to the first comment, matching getItem.
			final OnLooksList comment = comments.get(position - 1);

			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.defaultimage02)
					.showImageOnFail(R.drawable.defaultimage02)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(20)).build();
			String imageUrl = "http://img.images-one.example/"
					+ MyApplication.getInstance().getCompanyID() + "/Photo/";
			// Comment avatars always go through the loader, which shows the placeholder while
			// loading or on failure.
			ImageLoader.getInstance().displayImage(
					imageUrl + comment.getPhoto(), holder.commendHeadPic, options);

			Date date = DateUtil.str2Date(
					comment.getAddDateTime().replace("T", " "),
					"yyyy-MM-dd HH:mm:ss");

			holder.commentSendTime.setText(DateUtil.date2Str(date,
					"yyyy-MM-dd HH:mm"));
			holder.commentNickname.setText(comment.getRealName());
			holder.commentText.setText(comment.getNote());

			List<String> pictures = new ArrayList<String>();

			// Unlike the visit row, the comment's picture field is checked for null or empty
			// before it is split, and the grid is hidden in that case.
			if (comment.getPicture() == null || comment.getPicture().isEmpty()) {

				holder.visitedPhotos2.setVisibility(View.GONE);
			} else {
				String[] s = comment.getPicture().trim().split("#");
				pictures.addAll(Arrays.asList(s));

				holder.visitedPhotos2.setVisibility(View.VISIBLE);
				List<String> picturesFree=new ArrayList<String>();
				// Same thumbnail-then-full-URL scheme as the visit row, using the comment's own
				// time and location for the full URLs.
				for(int i=0;i<s.length;i++){
					picturesFree.add(OosUtils.getImageURL100("http://img.images-one.example/"
							+ MyApplication.getInstance().getCompanyID() + "/Visit/"+s[i]));
				}
				holder.visitedPhotos2.setAdapter(new GridViewPicAdapter(context,
						picturesFree));
				for (int i = 0; i < pictures.size(); i++) {
					imageUrl = "http://img.images-one.example/"
							+ MyApplication.getInstance().getCompanyID()
							+ "/Visit/";
					pictures.set(
							i,
							OosUtils.getImageURL(imageUrl + pictures.get(i),
									comment.getAddDateTime(),
									comment.getLoc()));
				}
				holder.visitedPhotos2
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								ImagPagerUtil imagPagerUtil = new ImagPagerUtil(
										(Activity) context, pictures, position);
								imagPagerUtil.show();
							}
						});
			}
		}

		return convertView;
	}

	/**
	 * Serializes a request carrying the visit ID, then calls the GetVisitCommentList web service
	 * on a new thread so the network call stays off the UI thread; the reply is parsed into
	 * ZJResponse<VisitDetails>, and any exception is only printed.
	 */
	void getVisitCommentList(int ID) {
		ZJRequest zjRequest = new ZJRequest<VisitDetails>();
		zjRequest.setID(ID);

		final String json = JsonUtil.toJson(zjRequest);
		Log.i("json:", json);

		new Thread() {
			public void run() {
				try {
					String result = DataUtil.callWebService(
							"GetVisitCommentList", json);
					Log.i("pinrun:", "" + result);
					Type type = new TypeToken<ZJResponse<VisitDetails>>() {
					}.getType();
					ZJResponse<VisitDetails> response = JsonUtil.fromJson(
							result, type);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Caches the view lookups for one inflated row; the first group belongs to the visit half and
	 * the second group to the comment half.
	 */
	class Holder {
		private LinearLayout item_frist;
		private TextView visitedAdress;
		private ImageView visitedHeadIg;
		private TextView visitedUser2;
		private TextView visitedTime2;
		private TextView visitedReview;
		private View comment_details;
		
		private TextView visitedText2;
		private LinearLayout visitedVoice;
		private TextView visitedVoiceTime;
		private MyGridView visitedPhotos;

		private View aCommetLayout;
		private ImageView commendHeadPic;
		private TextView commentNickname;
		private TextView commentSendTime;
		private TextView commentText;
		private MyGridView visitedPhotos2;
	}
	
	/**
	 * One shared player serves all rows, so starting a clip stops any clip already playing.
	 * Failures such as a missing file release the player and show a toast.
	 */
	private void playMusic(String name) {

		try {
			// The field is null after a completed or failed clip, so a new player is made on
			// demand.
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
			}

			if (mMediaPlayer.isPlaying()) { // 判断播放器是否处于播放状态
				mMediaPlayer.stop(); // 若是，则停止播放器
			}

			mMediaPlayer.reset(); // 若当前状态为播放或停止状态，则将状态置为空闲状态

			mMediaPlayer.setDataSource(name); // 指定播放文件的路径

			mMediaPlayer.prepare(); // 导入播放资源

			mMediaPlayer.start(); // 开始播放歌曲

			// The listener is attached after start. On completion the player is released, and the
			// field is cleared only if it still points to this player, so the next call builds a
			// fresh one.
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					if (mMediaPlayer == mp) {
						mMediaPlayer = null;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Releasing here leaves no half-prepared player behind; the next tap starts again from
			// a new instance.
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
		}
	}

}
