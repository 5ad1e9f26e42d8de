/*
 * Binds a list of VisitDetails into item_record rows that show a date header, location, manager
 * avatar, time of day, comment area, note text, voice clip and photo grid. getView reuses one
 * Holder per inflated row through the view tag, and most branches set both the shown and the
 * hidden state, so a recycled row does not keep the previous record's content. Voice clips are
 * fetched while a row is bound, into a folder on external storage resolved by soundFilePath, and a
 * tap plays the local copy through the single MediaPlayer kept in mMediaPlayer. Photo taps and
 * comment taps cast context to Activity, so the adapter must be built with an Activity context.
 */
package com.galdalor.ruitian.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.DateUtil;
import com.galdalor.ruitian.Util.FaceUtil;
import com.galdalor.ruitian.Util.ImagPagerUtil;
import com.galdalor.ruitian.Util.OosUtils;
import com.galdalor.ruitian.Util.ResponseBean;
import com.galdalor.ruitian.Util.VisitDetails;
import com.galdalor.ruitian.activity.VisitComment;
import com.galdalor.ruitian.download.DownloadInterface;
import com.galdalor.ruitian.task.DownLoadFileThreadTask;
import com.galdalor.ruitian.widget.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CustomerRecordAdapter extends BaseAdapter{
	private Context context;
	private MediaPlayer mMediaPlayer;
	private List<VisitDetails> visitDetails;
	/**
	 * Keeps the caller's list itself, so later changes to that list show up after the adapter is
	 * notified.
	 */
	public CustomerRecordAdapter(Context context, List<VisitDetails> visitDetails) {
		this.context = context;
		this.visitDetails = visitDetails;
	}

	@Override
	public int getCount() {
		return visitDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return visitDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// Inflating with a null parent ignores the root layout params of item_record; the view
			// lookups below run only once per inflated row and are cached in the Holder.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_record, null);
			holder = new Holder();
			holder.otherItem = (LinearLayout)convertView.findViewById(R.id.item_others);
			holder.visitedDate = (TextView)convertView.findViewById(R.id.visitedDate);
			holder.visitedAdress = (TextView)convertView.findViewById(R.id.visitedAdress);
			holder.visitedHeadIg = (ImageView)convertView.findViewById(R.id.visitedHeadIg);
			holder.visitedUser2 = (TextView)convertView.findViewById(R.id.visitedUser2);
			holder.visitedTime2 = (TextView)convertView.findViewById(R.id.visitedTime2);
			holder.visitedReview = (TextView)convertView.findViewById(R.id.visitedReview);
			holder.visitedText2 = (TextView)convertView.findViewById(R.id.visitedText2);
			holder.visitedVoice = (LinearLayout)convertView.findViewById(R.id.visitedVoice);
			holder.visitedVoiceTime = (TextView)convertView.findViewById(R.id.visitedVoiceTime);
			holder.visitedPhotos = (MyGridView)convertView.findViewById(R.id.visitedPhotos);
			holder.comment_details= convertView.findViewById(R.id.comment_details);
			holder.data_view=convertView.findViewById(R.id.data_view);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		// The record is read before the listeners below are created, and those listeners capture
		// it, so each bind attaches handlers for the current row rather than the one the recycled
		// view last showed.
		VisitDetails visitDetail = visitDetails.get(position);
		{
			// The server time uses a T between date and time; replacing it with a space turns
			// yyyy-MM-ddTHH:mm:ss into the yyyy-MM-dd HH:mm:ss pattern the parser expects.
			Date date = DateUtil.str2Date(visitDetail.getAddDateTime().replace("T"," "), "yyyy-MM-dd HH:mm:ss");
			// A date header shows only when this row's yyyy-MM-dd differs from the row above, so the
			// list must already be ordered by time for days to group.
			if (position != 0) {
				VisitDetails  visitDetails2 = visitDetails.get(position-1);
				Date date2 = DateUtil.str2Date(visitDetails2.getAddDateTime().replace("T"," "), "yyyy-MM-dd HH:mm:ss");
				// Only the yyyy-MM-dd parts are compared, so two visits at 09:00 and 17:30 on the
				// same day share one header, which shows the date as MM-dd.
				if (DateUtil.date2Str(date, "yyyy-MM-dd").equals(DateUtil.date2Str(date2, "yyyy-MM-dd"))) {
					holder.data_view.setVisibility(View.GONE);
				}else {
					holder.data_view.setVisibility(View.VISIBLE);
					holder.visitedDate.setText( DateUtil.date2Str(date, "MM-dd"));
				}
				//显示日期
			}else {
				// The first row has nothing above it, so it always shows its header.
				holder.data_view.setVisibility(View.VISIBLE);
				holder.visitedDate.setText( DateUtil.date2Str(date, "MM-dd"));
			}

			holder.visitedAdress.setText(""+visitDetail.getLoc());

			String imageUrl = "http://img.example/" + MyApplication.getInstance().getCompanyID()+ "/Photo/";
			// A null or empty photo name shows the default head image; otherwise the name is
			// appended to the company Photo path and loaded with a rounded display, with memory
			// and disk caching.
			if (visitDetail.getManager_Photo() != null && !visitDetail.getManager_Photo().equals("")) {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.mipmap.ic_progress_bar)    // 设置图片下载期间显示的图片
						.showImageOnFail(R.mipmap.head_defaultm) // 设置图片Uri为空或是错误的时候显示的图片
						.cacheInMemory(true)  // 设置下载的图片是否缓存在内存中
						.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
						.considerExifParams(true)  // 是否考虑JPEG图像EXIF参数（旋转，翻转）
						.displayer(new RoundedBitmapDisplayer(20))
						// 是否设置为圆角，弧度为多少
						.build(); // 创建配置过得DisplayImageOption对象
				imageUrl = imageUrl+visitDetail.getManager_Photo();
				ImageLoader.getInstance().displayImage(OosUtils.getImageURL100(imageUrl), holder.visitedHeadIg, options);
			} else {
				holder.visitedHeadIg.setImageResource(R.mipmap.head_defaultm);
			}
			holder.visitedUser2.setText(visitDetail.getManager_Name());
			holder.visitedTime2.setText(DateUtil.date2Str(date, "HH : mm"));
			// Save_type is parsed as an int, with a default of 0; a value below 2 hides the
			// comment area unless the manager name equals the stored real name. For example,
			// Save_type 1 on another manager's record hides it, while Save_type 2 shows it on
			// every record.
			if (Integer.parseInt(MyApplication.preferences.getString("Save_type", "0")) < 2&&
					!visitDetail.getManager_Name().equals(MyApplication.getInstance().preferences.getString("xmpp_my_RealName", ""))){
				holder.comment_details.setVisibility(View.GONE);
			}else{
				holder.comment_details.setVisibility(View.VISIBLE);
				holder.visitedReview.setText(""+visitDetail.getComment());
			}
			if (visitDetail.getNote()!=null && !visitDetail.getNote().isEmpty()) {
				holder.visitedText2.setVisibility(View.VISIBLE);
				holder.visitedText2.setText(FaceUtil.convertNormalStringToSpannableStringIntelligence(
						context, visitDetail.getNote(),19, true));
			}else {
				holder.visitedText2.setVisibility(View.GONE);
			}

			if (visitDetail.getSound()!=null && !visitDetail.getSound().isEmpty()) {
				holder.visitedVoice.setVisibility(View.VISIBLE);
				// The sound field has the form name#seconds, so "a.amr#5" downloads a.amr into the
				// sound folder and shows 5" as the length; a field without #seconds shows an empty
				// length.
				String soundUrl=MyApplication.getInstance().getCompanyID()+"/Visit/"+visitDetail.getSound().split("#")[0];
				String soundPath = soundFilePath(visitDetail.getSound().split("#")[0]);
				// A null path means the name resolved outside the sound folder, so no download is
				// started.
				if (soundPath != null) {
					OosUtils.downFile(soundUrl, soundPath);
				}
				if (visitDetail.getSound().split("#").length > 1 &&	!visitDetail.getSound().split("#")[1].isEmpty()) {
					//語音時間
					holder.visitedVoiceTime.setText(visitDetail.getSound().split("#")[1]+"\"");
				}else {
					holder.visitedVoiceTime.setText("");
				}
			}else {
				holder.visitedVoice.setVisibility(View.GONE);
			}
			List<String> pictures = new ArrayList<String>();

			String picture =visitDetail.getPicture();
			// Picture names are separated by #; an empty string splits into a single empty name,
			// which the check below treats as having no photos.
			String[] pictureArray = picture.trim().split("#");
			pictures.addAll(Arrays.asList(pictureArray));
			if (pictures != null && pictures.size() > 0 && !pictures.get(0).equals("")) {
				holder.visitedPhotos.setVisibility(View.VISIBLE);
				List<String> pictures2 = new ArrayList<String>();
				// The grid gets URLs passed through getImageURL100, while the pictures list
				// rewritten below holds URLs built by getImageURL from the add time and location,
				// and that second list is the one the pager opens.
				for (int i = 0; i < pictureArray.length; i++) {
					pictures2.add(OosUtils.getImageURL100("http://img.example/" + MyApplication.getInstance().getCompanyID() + "/Visit/" + pictureArray[i]));
				}
				holder.visitedPhotos.setAdapter(new GridViewPicAdapter(context, pictures2));

				for (int i = 0; i < pictures.size(); i++) {
					imageUrl = "http://img.example/" + MyApplication.getInstance().getCompanyID()+ "/Visit/" + pictures.get(i);
					imageUrl=OosUtils.getImageURL(imageUrl,visitDetail.getAddDateTime(),visitDetail.getLoc());
					pictures.set(i, imageUrl);
				}
				holder.visitedPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// position here is the tapped grid cell, so the pager opens at that photo
						// in the pictures list captured for this row.
						ImagPagerUtil imagPagerUtil = new ImagPagerUtil((Activity)context, pictures, position);
						imagPagerUtil.show();
					}
				});
			}else {
				holder.visitedPhotos.setVisibility(View.GONE);
			}
		}
		holder.visitedVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only .amr clips are played; until the download has written the file, a tap shows
				// a still-downloading toast instead.
				if (visitDetail.getSound().contains(".amr")) {
					String path = soundFilePath(visitDetail.getSound().split("#")[0]);
					if (path != null && new File(path).exists()) {
						playMusic(path);
					} else {
						Toast.makeText(context, "正在下载哦", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		holder.comment_details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(context, VisitComment.class);
				intent.putExtra("visidetail",visitDetail);
				intent.putExtra("ItemID",visitDetail.getID()+ "");

				((Activity)context).startActivityForResult(intent,101);
			}
		});
		return convertView;
	}

	/**
	 * Builds the path under <external storage>/HSY_RunTian/sound/ and returns it only when its
	 * canonical form stays inside that folder: "a.amr" is accepted, while "../x" resolves to the
	 * parent folder and gives null. An IOException while resolving also gives null.
	 */
	private String soundFilePath(String name) {
		File base = new File(Environment.getExternalStorageDirectory() + "/HSY_RunTian/sound/");
		File target = new File(base, name);
		try {
			if (target.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
				return target.getPath();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * reset() returns the player to idle, which setDataSource requires. prepare() runs
	 * synchronously on the calling thread, and any failure releases the player and shows a toast.
	 */
	private void playMusic(String name) {
		try {
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
			}

			// Stopping a clip that is still playing lets a second tap switch straight to the new
			// clip.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();// 把各项参数恢复到初始状态
			mMediaPlayer.setDataSource(name);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			// The listener is set on each play; it releases the finished player and clears the
			// field only if the field still holds that same player, so a newer player is never
			// dropped.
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
			// Releasing the player on failure and clearing the field makes the next play build a
			// new MediaPlayer.
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Creates the sound folder if needed and starts a background download thread only when
	 * filePath does not exist yet; the download callback ignores its response.
	 */
	public void downSound(String path, String filePath) {
		String mPath = Environment.getExternalStorageDirectory()+ "/HSY_RunTian/sound/";
		File file = new File(mPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		if (!new File(filePath).exists()) {
			DownLoadFileThreadTask downLoadFileThreadTask = new DownLoadFileThreadTask(
					path, filePath, new DownloadInterface() {

				@Override
				public void sendMsg(ResponseBean response) {
				}
			});
			new Thread(downLoadFileThreadTask).start();
		}

	}

	/**
	 * Per-row cache of the child views, stored as the row's tag so that findViewById runs only
	 * when a row is first inflated.
	 */
	class Holder{
		LinearLayout otherItem;
		TextView visitedDate;
		TextView visitedAdress;
		ImageView visitedHeadIg;
		TextView visitedUser2;
		TextView visitedTime2;
		TextView visitedReview;
		TextView visitedText2;
		LinearLayout visitedVoice;
		TextView visitedVoiceTime;
		MyGridView visitedPhotos;
		View comment_details;
		View data_view;
	}
}
