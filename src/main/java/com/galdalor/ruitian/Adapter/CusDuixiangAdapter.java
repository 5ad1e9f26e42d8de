/*
 * Feeds a list with one agreement summary row followed by one row per visit record. Row 0 is
 * filled from the MemberAgreementModel and shows a renewal button once the agreement's end date
 * has passed; each later row maps to the visit at position minus one and shows a day label, the
 * manager's avatar, a note, a voice clip, a photo grid and a comment entry. While rows bind, voice
 * clips are downloaded in the background to external storage, and tapping a clip plays the local
 * copy through one MediaPlayer kept in a field. Click handlers cast the context to Activity to
 * start other screens for a result, so the adapter must be built with an Activity.
 */
package com.galdalor.ruitian.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.DateUtil;
import com.galdalor.ruitian.Util.FaceUtil;
import com.galdalor.ruitian.Util.ImagPagerUtil;
import com.galdalor.ruitian.Util.OosUtils;
import com.galdalor.ruitian.Util.ResponseBean;
import com.galdalor.ruitian.Util.VisitDetails;
import com.galdalor.ruitian.activity.CreateDuixiangAgrement;
import com.galdalor.ruitian.activity.VisitComment;
import com.galdalor.ruitian.download.DownloadInterface;
import com.galdalor.ruitian.model.MemberAgreementModel;
import com.galdalor.ruitian.task.DownLoadFileThreadTask;
import com.galdalor.ruitian.widget.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CusDuixiangAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference, not copied, so changes to the caller's list show after
     * notifyDataSetChanged.
     */
    private List<VisitDetails> visitDetails;
    /**
     * Read only when binding row 0, so it must be non-null whenever the list is shown.
     */
    private MemberAgreementModel memberAgreementModel;
    /**
     * Created lazily by playMusic and shared by every row, so starting one clip stops any clip
     * already playing.
     */
    private MediaPlayer mMediaPlayer;

    public CusDuixiangAdapter(Context context, List<VisitDetails> datas, MemberAgreementModel memberAgreementModel) {
        this.context = context;
        this.visitDetails = datas;
        this.memberAgreementModel = memberAgreementModel;
    }

    @Override
    public int getCount() {
        // One extra row for the agreement header: 3 visits give 4 rows, and an empty list still
        // gives the header alone.
        return visitDetails.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The header row has no backing object and returns the boxed value 0; position 3 returns
        // the visit at index 2.
        return position == 0 ? 0 : visitDetails.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        if (convertView == null) {
            // Every inflated row holds both the header layout and the visit layout, so one
            // recycled view can serve either kind of position by toggling visibility.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_duixiang, null);
            holder = new Holder();

            holder.fristItem = (View) convertView.findViewById(R.id.duixiang_agrement);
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
            holder.comment_details = (View) convertView.findViewById(R.id.comment_details);
            //显示/隐藏时间view
            holder.data_view = (View) convertView.findViewById(R.id.data_view);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if (position == 0) {
            // Both branches set the visibility of both parts, because a recycled view may last
            // have been bound as the other kind of row.
            holder.otherItem.setVisibility(View.GONE);
            holder.fristItem.setVisibility(View.VISIBLE);
            TextView startDate = (TextView) convertView.findViewById(R.id.start_date);
            TextView end_date = (TextView) convertView.findViewById(R.id.end_date);
            TextView product_name = (TextView) convertView.findViewById(R.id.product_name);
            TextView Num = (TextView) convertView.findViewById(R.id.Num);
            TextView place = (TextView) convertView.findViewById(R.id.place);
            TextView price = (TextView) convertView.findViewById(R.id.price);
            TextView PayDesc = (TextView) convertView.findViewById(R.id.PayDesc);
            TextView xuqian = (TextView) convertView.findViewById(R.id.xuqian);

            // The part before 'T' is the date alone, parsed as year-month-day and then reformatted
            // with a different pattern for display.
            Date sdate = DateUtil.str2Date(memberAgreementModel.getBeginDate().split("T")[0], "yyyy-MM-dd");
            Log.i("dateee", memberAgreementModel.getBeginDate() + "");
            startDate.setText(DateUtil.date2Str(sdate, "yyyy年MM月dd日") + "");

            Date edate = DateUtil.str2Date(memberAgreementModel.getEndDate().split("T")[0], "yyyy-MM-dd");
            end_date.setText(DateUtil.date2Str(edate, "yyyy年MM月dd日") + "");

            product_name.setText(memberAgreementModel.getProduct_Name());
            Num.setText(memberAgreementModel.getNum() + "件");
            place.setText(memberAgreementModel.getPlace());
            // Shown as the price, a space, a slash, then the pay cycle.
            price.setText(memberAgreementModel.getPrice() + " " + "/" + memberAgreementModel.getPayCycle() + "");
            PayDesc.setText(memberAgreementModel.getPayDesc());

            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DAY_OF_MONTH);
            // These fixed substrings assume the end date begins with a four-digit year, a
            // two-digit month and a two-digit day at offsets 0, 5 and 8.
            int nian = Integer.parseInt(memberAgreementModel.getEndDate().substring(0, 4));
            int yue = Integer.parseInt(memberAgreementModel.getEndDate().substring(5, 7));
            int ri = Integer.parseInt(memberAgreementModel.getEndDate().substring(8, 10));

            // The renewal button appears only when the end date is strictly before today: an end
            // date of today or later hides it, and an end date of yesterday shows it. Year is
            // compared first, then month, then day.
            if (nian == year) {
                if (yue > month) {
                    xuqian.setVisibility(View.GONE);
                } else if (yue == month) {
                    if (ri > day) {
                        xuqian.setVisibility(View.GONE);
                    } else if (ri == day) {
                        xuqian.setVisibility(View.GONE);
                    } else {
                        xuqian.setVisibility(View.VISIBLE);
                    }
                } else {
                    xuqian.setVisibility(View.VISIBLE);
                }
            } else if (nian > year) {
                xuqian.setVisibility(View.GONE);
            } else {
                xuqian.setVisibility(View.VISIBLE);
            }
            // Sends the current agreement fields to the create screen with the renewal flag set,
            // so it opens prefilled; request code 1002 lets the host activity tell this result
            // apart.
            xuqian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, CreateDuixiangAgrement.class);
                    i.putExtra("xq", true);
                    i.putExtra("Member_Id", memberAgreementModel.getMember_ID());
                    i.putExtra("Member_Name", memberAgreementModel.getMember_Name());
                    i.putExtra("note", memberAgreementModel.getNote() + "");
                    i.putExtra("product", memberAgreementModel.getProduct_Name());
                    i.putExtra("num", memberAgreementModel.getNum() + "");
                    i.putExtra("place", memberAgreementModel.getPlace());
                    i.putExtra("price", memberAgreementModel.getPrice() + "");
                    i.putExtra("paycycle", memberAgreementModel.getPayCycle());
                    i.putExtra("paydesc", memberAgreementModel.getPayDesc());
                    ((Activity) context).startActivityForResult(i, 1002);
                }
            });
        } else {
            holder.otherItem.setVisibility(View.VISIBLE);
            holder.fristItem.setVisibility(View.GONE);
            holder.otherItem.setVisibility(View.VISIBLE);
            // List index is one less than the row position because row 0 is the header.
            final VisitDetails visitDetail = visitDetails.get(position - 1);
            Date date = DateUtil.str2Date(visitDetail.getAddDateTime().replace("T", " "), "yyyy-MM-dd HH:mm:ss");
            // The day label shows only when this visit's date differs from the previous visit's.
            // Year, month and day are compared, and the first visit always gets the label.
            if (position != 1) {
                // The previous visit sits at position minus two; only the formatted year-month-day
                // strings are compared, so two visits on the same day at different times share one
                // label.
                Date minusdate = DateUtil.str2Date(visitDetails.get(position - 2).getAddDateTime().replace("T", " "), "yyyy-MM-dd HH:mm:ss");
                if (DateUtil.date2Str(date, "yyyy-MM-dd").equals(DateUtil.date2Str(minusdate, "yyyy-MM-dd"))) {
                    holder.data_view.setVisibility(View.GONE);
                } else {
                    holder.data_view.setVisibility(View.VISIBLE);
                    holder.visitedDate.setText(DateUtil.date2Str(date, "MM-dd"));
                }
            } else {
                holder.data_view.setVisibility(View.VISIBLE);
                holder.visitedDate.setText(DateUtil.date2Str(date, "MM-dd"));
            }
            holder.visitedAdress.setText(visitDetail.getLoc() + "");
            // Avatar base path depends on the company ID from the application; the manager photo
            // name is appended to it.
            String PicUrl = "http://img.vendor.example/UploadFile/company/" + MyApplication.getInstance().getCompanyID() + "/Photo/";
            // A null or empty photo name uses the default head image without any network load.
            if (visitDetail.getManager_Photo() == null || visitDetail.getManager_Photo().equals("")) {
                holder.visitedHeadIg.setImageResource(R.mipmap.head_defaultm);
            } else {
                // Images are cached in memory and on disk, shown with rounded corners, and fall
                // back to the default head when loading fails.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.ic_progress_bar)
                        .showImageOnFail(R.mipmap.head_defaultm) // 设置图片Uri为空或是错误的时候显示的图片
                        .cacheInMemory(true).cacheOnDisk(true)
                        .considerExifParams(true)
                        .displayer(new RoundedBitmapDisplayer(20))
                        .build();
                ImageLoader.getInstance().displayImage(PicUrl + visitDetail.getManager_Photo(),
                        holder.visitedHeadIg, options);
            }

            holder.visitedUser2.setText(visitDetail.getManager_Name());
            holder.visitedTime2.setText(DateUtil.date2Str(date, "HH : mm"));
            // The comment entry shows when the stored Save_type, read as an integer with a default
            // of 0, is 2 or more, or when the visit's manager name equals the stored real name of
            // the current user.
            if (Integer.parseInt(MyApplication.preferences.getString("Save_type", "0")) >= 2 || visitDetail.getManager_Name().equals(MyApplication.preferences.getString("xmpp_my_RealName", ""))) {
                holder.comment_details.setVisibility(View.VISIBLE);
                holder.visitedReview.setText(visitDetail.getComment() + "");
            } else {
                holder.comment_details.setVisibility(View.GONE);
            }
            // A null or empty note hides the text view; otherwise the note is converted by
            // FaceUtil into styled text before display.
            if (visitDetail.getNote() == null || visitDetail.getNote().isEmpty()) {
                holder.visitedText2.setVisibility(View.GONE);
            } else {
                holder.visitedText2.setVisibility(View.VISIBLE);
                holder.visitedText2.setText(FaceUtil.convertNormalStringToSpannableStringIntelligence(context, visitDetail.getNote(), 19, true));
            }
            if (visitDetail.getSound() == null || visitDetail.getSound().isEmpty()) {
                holder.visitedVoice.setVisibility(View.GONE);
            } else {
                holder.visitedVoice.setVisibility(View.VISIBLE);
                // The sound field holds the file name before '#' and a duration after it, so
                // "clip.amr#5" downloads clip.amr and shows 5 followed by a quote mark.
                String aa = "http://img.vendor.example/UploadFile/company/" + MyApplication.getInstance().getCompanyID() + "/Visit/" + visitDetail.getSound().split("#")[0];
                // Called on every bind of a row with sound, but downSound starts a transfer only
                // when the local file does not yet exist.
                downSound(aa, Environment.getExternalStorageDirectory() + "/HSY_RunTian/sound/" + visitDetail.getSound().split("#")[0]);
                // The duration part after '#' may be missing, in which case no duration is shown.
                if (visitDetail.getSound().split("#").length > 1 && !visitDetail.getSound().split("#")[1].isEmpty()) {
                    holder.visitedVoiceTime.setText(visitDetail.getSound().split("#")[1] + "\"");
                } else {
                    holder.visitedVoiceTime.setText("");
                }
            }
            final List<String> pictures = new ArrayList<>();
            // Picture names are '#'-separated; an empty field splits into a single empty string,
            // which the check below treats as no photos.
            String[] s = visitDetail.getPicture().trim().split("#");
            pictures.addAll(Arrays.asList(s));
            if (pictures == null || pictures.size() <= 0 || pictures.get(0).equals("")) {
                holder.visitedPhotos.setVisibility(View.GONE);
            } else {
                holder.visitedPhotos.setVisibility(View.VISIBLE);
                // The grid shows 100x100 thumbnails, while the pictures list is rewritten below
                // into full-size URLs for the viewer, keeping the same order and indexes.
                List<String> pictures100 = new ArrayList<>();
                for (int i = 0; i < s.length; i++) {
                    pictures100.add(OosUtils.getImageURL100("http://img.vendor.example/UploadFile/company/" + MyApplication.getInstance().getCompanyID() + "/Visit/100x100/" + s[i]));
                }
                holder.visitedPhotos.setAdapter(new GridViewPicAdapter(context, pictures100));
                for (int i = 0; i < pictures.size(); i++) {
                    // Reassigned on each pass to the full-size visit folder, replacing the avatar
                    // path set earlier.
                    PicUrl = "http://img.vendor.example/UploadFile/company/" + MyApplication.getInstance().getCompanyID() + "/Visit/";
                    // Each full-size URL is built by OosUtils from the path plus the visit's add
                    // time and location.
                    pictures.set(i, OosUtils.getImageURL(PicUrl + pictures.get(i), visitDetail.getAddDateTime(), visitDetail.getLoc()));
                }
                holder.visitedPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Here position is the tapped grid cell, not the list row, so the viewer
                        // opens at that picture within the full-size list.
                        ImagPagerUtil imagPagerUtil = new ImagPagerUtil((Activity) context, pictures, position);
                        imagPagerUtil.show();
                    }
                });

            }
            holder.visitedVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only clips whose sound field contains ".amr" react to a tap.
                    if (visitDetail.getSound().contains(".amr")) {
                        String Path = Environment.getExternalStorageDirectory() + "/HSY_RunTian/sound/" + visitDetail.getSound().split("#")[0];
                        File file = new File(Path);
                        // The download callback does nothing, so a missing file only means the
                        // download has not finished or did not run; the user gets a toast and can
                        // tap again later.
                        if (file.exists()) {
                            playMusic(Path);
                        } else {
                            Toast.makeText(context, "正在下载哦", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            //点击评论
            holder.comment_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, VisitComment.class);
                    // Passes the whole visit object to the comment screen; request code 101
                    // identifies the result in the host activity.
                    intent.putExtra("visidetail", visitDetail);
                    ((Activity) context).startActivityForResult(intent, 101);
                }
            });
        }
        return convertView;
    }

    /**
     * Plays a local audio file by path, reusing the shared player if one exists.
     */
    private void playMusic(String name) {
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            }
            // A clip already playing is stopped, and reset returns the player to its idle state so
            // a new data source can be set.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(name);
            // prepare() is synchronous and blocks the caller until the file is ready. Any failure
            // shows a toast, and nothing plays.
            mMediaPlayer.prepare();// 进行缓冲
            mMediaPlayer.start();// 开始播放
            // When playback ends the player is released, and the field is cleared only if it still
            // points to that player, so the next tap builds a new one.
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
            // On any failure the player is released and dropped, so the next call starts from a
            // fresh instance.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Caches the row's child views so recycled rows skip repeated findViewById lookups; fristItem
     * is the header part and otherItem the visit part.
     */
    class Holder {
        private View fristItem;
        private LinearLayout otherItem;

        private TextView visitedDate, visitedAdress;
        private ImageView visitedHeadIg;
        private TextView visitedUser2, visitedTime2, visitedReview;
        private TextView visitedText2;
        private LinearLayout visitedVoice;
        private TextView visitedVoiceTime;
        private MyGridView visitedPhotos;
        private View comment_details;
        private View data_view;
    }

    /**
     * Downloads a voice clip from path to filePath on a new thread, but only if filePath does not
     * already exist.
     */
    public void downSound(String path, final String filePath) {
        // Creates the sound folder first so the download task has a directory to write into.
        String mPath = Environment.getExternalStorageDirectory() + "/HSY_RunTian" + "/sound/";
        File file = new File(mPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (!new File(filePath).exists()) {
            // The callback ignores every response, so neither success nor failure updates the
            // list.
            DownLoadFileThreadTask downLoadFileThreadTask = new DownLoadFileThreadTask(path, filePath, new DownloadInterface() {
                @Override
                public void sendMsg(ResponseBean response) {

                }
            });
            new Thread(downLoadFileThreadTask).start();
        }

    }
}
