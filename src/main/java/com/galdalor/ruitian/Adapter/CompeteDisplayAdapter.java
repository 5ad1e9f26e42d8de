/*
 * Renders a feed of visit records, each row with an optional date header, the poster's avatar,
 * name and time, location, comment area, text note, voice clip and photo grid. getView rebuilds
 * every part of a recycled row from its VisitDetails. It compares the day with the previous record
 * and builds image URLs from the company ID. It passes OosUtils.downFile the voice file's remote
 * and local paths. It also wires click handlers for the photo pager, voice playback and the
 * comment screen. A voice tap goes through playMusic, which plays the local copy once it exists.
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
import com.galdalor.ruitian.activity.CompeteVisitComment;
import com.galdalor.ruitian.download.DownloadInterface;
import com.galdalor.ruitian.task.DownLoadFileThreadTask;
import com.galdalor.ruitian.widget.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CompeteDisplayAdapter extends BaseAdapter {
    private Context context;
    private List<VisitDetails> visitDetails;
    /**
     * One player shared by all rows, so starting a clip stops the one playing; it is created on
     * demand in playMusic and set back to null after a clip finishes or playback fails.
     */
    private MediaPlayer mMediaPlayer;

    public CompeteDisplayAdapter(Context context,
                                 List<VisitDetails> visitDetails) {
        super();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_record, null);
            holder = new Holder();
            holder.otherItem = (LinearLayout) convertView.findViewById(R.id.item_others);
            holder.visitedDate = (TextView) convertView.findViewById(R.id.visitedDate);
            holder.visitedAdress = (TextView) convertView.findViewById(R.id.visitedAdress);
            holder.visitedHeadIg = (ImageView) convertView.findViewById(R.id.visitedHeadIg);
            holder.visitedUser2 = (TextView) convertView.findViewById(R.id.visitedUser2);
            holder.visitedTime2 = (TextView) convertView.findViewById(R.id.visitedTime2);
            holder.visitedReview = (TextView) convertView.findViewById(R.id.visitedReview);
            holder.visitedText2 = (TextView) convertView.findViewById(R.id.visitedText2);
            holder.visitedVoice = (LinearLayout) convertView.findViewById(R.id.visitedVoice);
            holder.visitedVoiceTime = (TextView) convertView.findViewById(R.id.visitedVoiceTime);
            holder.visitedPhotos = (MyGridView) convertView.findViewById(R.id.visitedPhotos);
            holder.comment_details = convertView.findViewById(R.id.comment_details);
            holder.data_view = convertView.findViewById(R.id.data_view);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final VisitDetails visitDetail = visitDetails.get(position);

        //与上一条记录的year-month-day不同时显示日期
        Date date = DateUtil.str2Date(visitDetail.getAddDateTime().replace("T", " "), "yyyy-MM-dd HH:mm:ss");
        // A date header appears only when the date differs from the previous row. Records
        // therefore group under one header only if the list is ordered by time. Records from
        // different years on the same month-day are treated as different days.
        if (position!=0) {
            VisitDetails visitDetail2 = visitDetails.get(position -1 );
            Date date2 = DateUtil.str2Date(visitDetail2.getAddDateTime().replace("T", " "), "yyyy-MM-dd HH:mm:ss");
            String time = DateUtil.date2Str(date, "yyyy-MM-dd");
            String time2 = DateUtil.date2Str(date2, "yyyy-MM-dd");
            // Only the day parts are compared: a previous record at 18:40 and this one at 09:15 on
            // the same day give equal strings, so the header is hidden; the header itself shows
            // only month and day.
            if (time.equals(time2)) {
                holder.data_view.setVisibility(View.GONE);
            } else {
                holder.data_view.setVisibility(View.VISIBLE);
                holder.visitedDate.setText(DateUtil.date2Str(date, "MM-dd"));

            }
        }else {
            // The first row always shows a header, since there is no earlier record to compare
            // with.
            holder.data_view.setVisibility(View.VISIBLE);
            holder.visitedDate.setText(DateUtil.date2Str(date, "MM-dd"));
        }

        holder.visitedAdress.setText(visitDetail.getLoc() + "");
        // Rebuilt on every bind, and the avatar file name is appended only when one is present.
        String urlbase = "http://img.photos.example/" + MyApplication.getInstance().getCompanyID() + "/Photo/";
        if (visitDetail.getManager_Photo() != null && !visitDetail.getManager_Photo().equals("")) {
            //显示缩略图
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_progress_bar).showImageOnFail(R.mipmap.head_defaultm).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(20)).build();
            urlbase += visitDetail.getManager_Photo();
            ImageLoader.getInstance().displayImage(OosUtils.getImageURL100(urlbase), holder.visitedHeadIg, options);
        } else {
            // Setting the default image also replaces an avatar left on a recycled row.
            holder.visitedHeadIg.setImageResource(R.mipmap.head_defaultm);
        }
        holder.visitedUser2.setText(visitDetail.getManager_Name());
        holder.visitedTime2.setText(DateUtil.date2Str(date, "HH : mm"));
        //Save_type不小于2或本人的记录时显示点评
        if (Integer.parseInt(MyApplication.preferences.getString("Save_type", "0")) >= 2 ||
                visitDetail.getManager_Name().equals(MyApplication.preferences.getString("xmpp_my_RealName", ""))) {
            // Reached when the stored Save_type parses to 2 or more, or the record's manager name
            // equals the stored xmpp_my_RealName; a missing Save_type defaults to "0", so only the
            // name check applies, and a non-numeric value makes parseInt throw.
            holder.comment_details.setVisibility(View.VISIBLE);
            // String concatenation shows a null comment as the text null.
            holder.visitedReview.setText(visitDetail.getComment() + "");
        } else {
            holder.comment_details.setVisibility(View.GONE);
        }
        //文字 注意可能为 null
        if (visitDetail.getNote() != null && !visitDetail.getNote().isEmpty()) {
            holder.visitedText2.setVisibility(View.VISIBLE);
            holder.visitedText2.setText(FaceUtil.convertNormalStringToSpannableStringIntelligence(context, visitDetail.getNote(), 19, true));
        } else {
            holder.visitedText2.setVisibility(View.GONE);
        }

        //语音
        if (visitDetail.getSound() != null && !visitDetail.getSound().isEmpty()) {
            holder.visitedVoice.setVisibility(View.VISIBLE);
            // The sound value holds a file name and an optional duration separated by '#', e.g.
            // a.amr#7 gives the file a.amr and the label 7". downFile gets the company Visit path
            // and the local sound path that the click handler checks before playing, and this call
            // runs on every bind.
            String url = MyApplication.getInstance().getCompanyID() + "/Visit/" + visitDetail.getSound().split("#")[0];
            String url1 = Environment.getExternalStorageDirectory() + "/HSY_RunTian/sound/" + visitDetail.getSound().split("#")[0];
            OosUtils.downFile(url,url1);
            //显示时间
            if (visitDetail.getSound().split("#").length > 1 && !visitDetail.getSound().split("#")[1].isEmpty()) {
                holder.visitedVoiceTime.setText(visitDetail.getSound().split("#")[1] + "\"");
            } else {
                holder.visitedVoiceTime.setText("");
            }
        } else {
            holder.visitedVoice.setVisibility(View.GONE);
        }

        //图片
        List<String> pictures = new ArrayList<String>();
        // getPicture must not be null. Names are '#'-separated, e.g. p1.jpg#p2.jpg gives two; a
        // blank value splits into one empty name, which the next check treats as no photos.
        final String[] s = visitDetail.getPicture().trim().split("#");
        pictures.addAll(Arrays.asList(s));
        if (pictures != null && pictures.size() > 0 && !pictures.get(0).equals("")) {
            holder.visitedPhotos.setVisibility(View.VISIBLE);
            // The grid shows thumbnail URLs, one per name and in the same order as pictures.
            List<String> pictures2 = new ArrayList<String>();
            for (int i = 0; i < s.length; i++) {
                pictures2.add(OosUtils.getImageURL100("http://img.photos.example/" + MyApplication.getInstance().getCompanyID() + "/Visit/" + s[i]));
            }
            holder.visitedPhotos.setAdapter(new GridViewPicAdapter(context, pictures2));
            //点击查看时使用的大图地址
            for (int i = 0; i < pictures.size(); i++) {
                // Entries of pictures are replaced in place, and the click listener captures this
                // list, so the pager gets full URLs built with the record's add time and location
                // while a grid position still indexes the same photo.
                String url = "http://img.photos.example/" + MyApplication.getInstance().getCompanyID() + "/Visit/" + pictures.get(i);
                url = OosUtils.getImageURL(url, visitDetail.getAddDateTime(), visitDetail.getLoc());
                pictures.set(i, url);
            }
            holder.visitedPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Casting requires the context to be an Activity; the pager opens at the
                    // tapped photo.
                    ImagPagerUtil imagPagerUtil = new ImagPagerUtil((Activity) context, pictures, position);
                    imagPagerUtil.show();
                }
            });
        } else {
            holder.visitedPhotos.setVisibility(View.GONE);
        }
        // Set on every row even when the voice view is hidden; playback starts only for sounds
        // naming an .amr file, and if that file isn't on disk yet a toast appears instead.
        holder.visitedVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (visitDetail.getSound().contains(".amr")) {
                    String path = Environment.getExternalStorageDirectory() + "/HSY_RunTian/sound/" + visitDetail.getSound().split("#")[0];
                    if (new File(path).exists()) {
                        playMusic(path);
                    } else {
                        Toast.makeText(context, "正在下载哦", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        //打开点评页面
        holder.comment_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // putExtra needs VisitDetails to be Serializable or Parcelable; request code 101
                // lets the hosting activity recognise the result.
                Intent intent = new Intent(context, CompeteVisitComment.class);
                intent.putExtra("visidetail", visitDetail);
                ((Activity) context).startActivityForResult(intent, 101);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's views as its tag so findViewById runs only when a row is first inflated.
     */
    class Holder {
        LinearLayout otherItem, visitedVoice;
        View comment_details, data_view;
        TextView visitedDate, visitedAdress, visitedUser2, visitedTime2, visitedReview, visitedText2, visitedVoiceTime;
        ImageView visitedHeadIg;
        MyGridView visitedPhotos;
    }

    /**
     * Stops any current playback first. reset() returns the player to its idle state, which
     * setDataSource requires. prepare() runs synchronously on the calling thread. Errors release
     * the player and show a toast.
     */
    private void playMusic(final String name) {
        try {
            // Created on demand; after a finished clip or a failure the field is null, so the next
            // call builds a fresh player.
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            }
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();// 重置为初始状态
            mMediaPlayer.setDataSource(name);
            mMediaPlayer.prepare();// 缓冲
            mMediaPlayer.start();// 开始或恢复播放
            // 监听播放是否完成
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The finished player is released, and the field is cleared only if it still
                    // refers to this instance, so a newer player is not dropped.
                    mp.release();
                    if (mMediaPlayer == mp) {
                        mMediaPlayer = null;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Makes sure the sound folder exists, then downloads path to path2 on a new thread only if
     * path2 is not already present; the response callback is empty, so success or failure goes
     * unreported.
     */
    public void downSound(final String path, final String path2) {
        //先判断本地有没有
        String mPath = Environment.getExternalStorageDirectory() + "/HSY_RunTian/sound/";
        File file = new File(mPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (!new File(path2).exists()) {
            DownLoadFileThreadTask downLoadFileThreadTask = new DownLoadFileThreadTask(path, path2, new DownloadInterface() {
                @Override
                public void sendMsg(ResponseBean response) {

                }
            });
            // Each call that needs a download starts its own thread, keeping the transfer off the
            // calling thread.
            new Thread(downLoadFileThreadTask).start();
        }
    }
}
