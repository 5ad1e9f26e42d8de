/*
 * Shows one membership agreement followed by a list of visit records in a single list, with the
 * agreement in row 0 and visit i in row i+1. Each row inflates the same layout, which holds both
 * an agreement block and a visit block, and getView shows one block and hides the other. Visit
 * rows load a manager avatar, notes, a photo grid and a voice clip; clips are downloaded in the
 * background to external storage and played through one MediaPlayer that the adapter owns. Renew
 * and comment clicks call startActivityForResult with request codes 1003 and 101, so the context
 * must be an Activity.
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
import com.galdalor.ruitian.activity.CreateBingdonghuaAgreement;
import com.galdalor.ruitian.activity.VisitComment;
import com.galdalor.ruitian.download.DownloadInterface;
import com.galdalor.ruitian.model.MemberAgreementModel;
import com.galdalor.ruitian.task.DownLoadFileThreadTask;
import com.galdalor.ruitian.widget.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CusBingdonghuaAdapter extends BaseAdapter {
    /**
     * Visit records shown from row 1 onward; list index i is drawn at position i+1, and each visit
     * row also reads the entry before it.
     */
    private List<VisitDetails> visitDetails;
    private Context context;
    /**
     * One player for all rows, created lazily in playMusic and set back to null after release, so
     * starting a clip stops any clip already playing.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Agreement drawn in row 0; getView expects its begin and end dates to start with
     * "yyyy-MM-dd", optionally followed by "T" and a time.
     */
    private MemberAgreementModel memberAgreementModel;
    public CusBingdonghuaAdapter(Context context,List<VisitDetails> visitDetails,MemberAgreementModel memberAgreementModel) {
        this.context = context;
        this.visitDetails = visitDetails;
        this.memberAgreementModel = memberAgreementModel;
    }

    @Override
    public int getCount() {
        // The extra row is the agreement, so an empty visit list still gives a count of 1 and the
        // agreement is still drawn.
        return visitDetails.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // Row 0 returns the boxed Integer 0, not the agreement, so callers must not cast every
        // item to VisitDetails.
        return position ==0 ? 0 : visitDetails.get(position-1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if(convertView==null){
            // Because both row kinds use this one layout, any recycled view can serve either kind,
            // which is why each bind sets both blocks' visibility.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bingdonghua,null);
            holder = new Holder();

            holder.fristItem = convertView.findViewById(R.id.bingdonghua_agrement);
            holder.otherItem = (LinearLayout) convertView.findViewById(R.id.item_others);
            //公共头部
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
        }else{
            holder = (Holder) convertView.getTag();
        }
        if(position == 0){//第一项是协议
            holder.otherItem.setVisibility(View.GONE);
            holder.fristItem.setVisibility(View.VISIBLE);

            // These agreement views are looked up on every bind rather than cached in Holder; only
            // Payicc is stored there.
            TextView start_date = (TextView) convertView.findViewById(R.id.start_date);
            TextView end_date = (TextView) convertView.findViewById(R.id.end_date);
            TextView product_name = (TextView) convertView.findViewById(R.id.product_name);
            TextView Num = (TextView) convertView.findViewById(R.id.Num);
            TextView place = (TextView) convertView.findViewById(R.id.place);
            TextView price = (TextView) convertView.findViewById(R.id.price);
            TextView PayDesc = (TextView) convertView.findViewById(R.id.PayDesc);
            //续费按钮
            TextView xuqian = (TextView) convertView.findViewById(R.id.xuqian);

            holder.Payicc = (TextView) convertView.findViewById(R.id.Payicc);
            holder.Payicc.setText(memberAgreementModel.getAsset_Name()+"");
            // Splitting on "T" drops any time part so the "yyyy-MM-dd" pattern can parse the
            // string.
            Date sdate = DateUtil.str2Date(memberAgreementModel.getBeginDate().split("T")[0],"yyyy-MM-dd");
            start_date.setText("" + DateUtil.date2Str(sdate, "yyyy年MM月dd日"));
            Date edate = DateUtil.str2Date(memberAgreementModel.getEndDate().split("T")[0],"yyyy-MM-dd");
            end_date.setText("" + DateUtil.date2Str(edate, "yyyy年MM月dd日"));
            product_name.setText(memberAgreementModel.getProduct_Name());
            Num.setText(memberAgreementModel.getNum()+"件");
            place.setText(memberAgreementModel.getPlace());
            // Shows the price per pay cycle, e.g. price 120 and cycle "month" give "120 /month".
            price.setText(memberAgreementModel.getPrice()+ " /"+memberAgreementModel.getPayCycle());
            PayDesc.setText(memberAgreementModel.getPayDesc());
            //协议到期后才显示续费按钮
            Calendar c = Calendar.getInstance();
            int year = c.get(c.YEAR);
            // Calendar months are zero-based, so adding 1 puts them in the same 1 to 12 range as
            // the month in the end-date string.
            int month = c.get(c.MONTH)+1;
            int day = c.get(c.DAY_OF_MONTH);
            // Fixed offsets 0-4, 5-7 and 8-10 assume the end date begins "yyyy-MM-dd"; a shorter
            // string throws before any visibility is set.
            int nian = Integer.parseInt((memberAgreementModel.getEndDate().substring(0,4)));
            int yue = Integer.parseInt((memberAgreementModel.getEndDate().substring(5,7)));
            int ri = Integer.parseInt((memberAgreementModel.getEndDate().substring(8,10)));
            // The button ends up visible only when the end date is strictly before today. For
            // example, in the same year and month with today being day 15, an end day of 14 shows
            // it, while an end day of 15 or 16 hides it.
            if (nian == year){
                if (yue > month){
                    xuqian.setVisibility(View.GONE);//隐藏续费
                }else if (yue == month){
                    if (ri > day){
                        xuqian.setVisibility(View.GONE);//隐藏续费
                    }else if (ri == day){
                        xuqian.setVisibility(View.GONE);//隐藏续费
                    }else {
                        xuqian.setVisibility(View.VISIBLE);//显示续费
                    }
                }else {
                    xuqian.setVisibility(View.VISIBLE);//显示续费
                }
            }
            else if (nian > year){
                xuqian.setVisibility(View.GONE);//隐藏续费
            }else {
                xuqian.setVisibility(View.VISIBLE);//显示续费
            }

            xuqian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the agreement screen in renew mode ("xq" true), prefilled with this
                    // agreement's member, product, price and asset fields.
                    Intent i = new Intent(context, CreateBingdonghuaAgreement.class);
                    i.putExtra("xq",true);
                    i.putExtra("Member_Id",memberAgreementModel.getMember_ID());
                    i.putExtra("Member_Name",memberAgreementModel.getMember_Name());
                    // Prefixing with "" stores note, num and price as String extras rather than
                    // their original types.
                    i.putExtra("note",""+memberAgreementModel.getNote());
                    i.putExtra("product",memberAgreementModel.getProduct_Name());
                    i.putExtra("num",""+memberAgreementModel.getNum());
                    i.putExtra("place",memberAgreementModel.getPlace());
                    i.putExtra("price",""+memberAgreementModel.getPrice());
                    i.putExtra("paycycle",memberAgreementModel.getPayCycle());
                    i.putExtra("paydesc",memberAgreementModel.getPayDesc());
                    i.putExtra("Asset_ID",memberAgreementModel.getAsset_ID());
                    i.putExtra("Asset_Name",memberAgreementModel.getAsset_Name());
                    ((Activity) context).startActivityForResult(i, 1003);
                }
            });

        }else{                  //非协议的时候
            holder.otherItem.setVisibility(View.VISIBLE);
            holder.fristItem.setVisibility(View.GONE);
            // Converts the row position back to a list index, skipping the agreement row.
            final VisitDetails visitDetail = visitDetails.get(position-1);
            // Replacing "T" with a space lets the timestamp match the "yyyy-MM-dd HH:mm:ss"
            // pattern.
            Date date = DateUtil.str2Date(visitDetail.getAddDateTime().replace("T", " "),"yyyy-MM-dd HH:mm:ss");
            // A date header is shown only when this visit's date differs from the previous
            // visit's. The first visit row always shows it. The full "yyyy-MM-dd" is compared,
            // including the year.
            if(position!=1) {
                Date date2 = DateUtil.str2Date(visitDetails.get(position - 2).getAddDateTime().replace("T", " "), "yyyy-MM-dd HH:mm:ss");
                if (DateUtil.date2Str(date, "yyyy-MM-dd").equals(DateUtil.date2Str(date2, "yyyy-MM-dd"))) {
                    holder.data_view.setVisibility(View.GONE);
                } else {
                    holder.data_view.setVisibility(View.VISIBLE);
                    holder.visitedDate.setText(DateUtil.date2Str(date, "MM-dd"));
                }
            }else{
                holder.data_view.setVisibility(View.VISIBLE);
                holder.visitedDate.setText(DateUtil.date2Str(date, "MM-dd"));
            }
            holder.visitedAdress.setText(visitDetail.getLoc() + "");

            // Base folder for manager photos of the current company; the same variable is reused
            // below for voice and picture URLs.
            String imageUrl = "http://img.files.example/UploadFile/company/" + MyApplication.getInstance().getCompanyID()+"/Photo/";

            // An avatar is loaded only for a non-empty photo name; the rounded displayer uses a
            // corner radius of 20, and the image is cached in memory and on disk.
            if (visitDetail.getManager_Photo()!=null &&!visitDetail.getManager_Photo().equals("")) {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.ic_progress_bar)
                        .showImageOnFail(R.mipmap.head_defaultm)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .displayer(new RoundedBitmapDisplayer(20))
                        .build();
                ImageLoader.getInstance().displayImage(imageUrl + visitDetail.getManager_Photo(), holder.visitedHeadIg, options);
            } else {
                holder.visitedHeadIg.setImageResource(R.mipmap.head_defaultm);
            }
            holder.visitedUser2.setText(visitDetail.getManager_Name());
            holder.visitedTime2.setText(DateUtil.date2Str(date, "HH : mm"));
            // The comment area is hidden only when the saved type is below 2 and the visit's
            // manager is not the current user. For example, Save_type "1" with a different manager
            // name hides it, while Save_type "2" always shows it. A non-numeric Save_type makes
            // parseInt throw.
            if (Integer.parseInt(MyApplication.preferences.getString("Save_type","0")) < 2 && !visitDetail.getManager_Name().equals(MyApplication.preferences.getString("xmpp_my_RealName",""))) {
                holder.comment_details.setVisibility(View.GONE);
            } else {
                holder.comment_details.setVisibility(View.VISIBLE);
                holder.visitedReview.setText(visitDetail.getComment() + "");
            }
            if (visitDetail.getNote() != null && !visitDetail.getNote().isEmpty()) {
                holder.visitedText2.setVisibility(View.VISIBLE);
                // The note is turned into a spannable so face codes appear as images at size 19.
                holder.visitedText2.setText(FaceUtil.convertNormalStringToSpannableStringIntelligence(context, visitDetail.getNote(), 19.0F, true));
            } else {
                holder.visitedText2.setVisibility(View.GONE);
            }
            if (visitDetail.getSound() != null && !visitDetail.getSound().isEmpty()) {
                holder.visitedVoice.setVisibility(View.VISIBLE);
                // Only the part before "#" is used, so the download URL and the local file name
                // refer to the same clip. The download is requested on every bind, but downSound
                // skips files already on disk.
                imageUrl = "http://img.files.example/UploadFile/company/" + MyApplication.getInstance().getCompanyID() + "/Visit/" + visitDetail.getSound().split("#")[0];
                downSound(imageUrl, Environment.getExternalStorageDirectory() + "/HSY_RunTian/sound/" + visitDetail.getSound().split("#")[0]);
                // 录音字段格式为 "文件名#时长"，时长可能缺失
                if (visitDetail.getSound().split("#").length > 1 && !visitDetail.getSound().split("#")[1].isEmpty()) {
                    // A duration such as "8" is shown as 8 followed by a double quote, the seconds
                    // mark.
                    holder.visitedVoiceTime.setText(visitDetail.getSound().split("#")[1] + "\"");
                } else {
                    holder.visitedVoiceTime.setText("");
                }
            } else {
                holder.visitedVoice.setVisibility(View.GONE);
            }

            final List<String> pictures = new ArrayList<>();
            // "a.jpg#b.jpg" gives two pictures, while an empty field gives one empty element,
            // which the check below treats as no photos.
            String s[] = visitDetail.getPicture().trim().split("#");
            pictures.addAll(Arrays.asList(s));
            if (pictures != null && pictures.size() > 0 && !pictures.get(0).equals("")) {
                holder.visitedPhotos.setVisibility(View.VISIBLE);
                List<String> pictures2 = new ArrayList<>();
                for (int i = 0; i < s.length; i++) {
                    // The grid shows thumbnails from the 100x100 folder; full-size URLs for the
                    // viewer are built separately in pictures.
                    pictures2.add(OosUtils.getImageURL100("http://img.files.example/UploadFile/company/" + MyApplication.getInstance().getCompanyID() + "/Visit/100x100/" + s[i]));
                }
                holder.visitedPhotos.setAdapter(new GridViewPicAdapter(context, pictures2));
                for (int i = 0; i < pictures.size(); i++) {
                    imageUrl = "http://img.files.example/UploadFile/company/" + MyApplication.getInstance().getCompanyID() + "/Visit/";
                    // Rewrites pictures in place to full-size URLs that also carry the visit's
                    // time and location; the click listener below captures this final list.
                    pictures.set(i, OosUtils.getImageURL(imageUrl + pictures.get(i), visitDetail.getAddDateTime(), visitDetail.getLoc()));
                }
                holder.visitedPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Opens the image pager at the tapped grid index over the full-size list.
                        ImagPagerUtil imagPagerUtil = new ImagPagerUtil((Activity) context, pictures,
                                i);
                        imagPagerUtil.show();
                    }
                });
            } else
                holder.visitedPhotos.setVisibility(View.GONE);
            holder.visitedVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only ".amr" clips play. If the background download has not yet created the
                    // file, a toast says it is still downloading and nothing plays.
                    if (visitDetail.getSound().contains(".amr")) {
                        String path = Environment.getExternalStorageDirectory() + "/HSY_RunTian/sound/" + visitDetail.getSound().split("#")[0];
                        File file = new File(path);
                        if (file.exists()) {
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
                    Intent intent = new Intent(context, VisitComment.class);
                    // The whole visit record is passed to the comment screen, which is started
                    // with request code 101.
                    intent.putExtra("visidetail", visitDetail);
                    ((Activity) context).startActivityForResult(intent, 101);
                }
            });
        }
        return convertView;
    }
    //播放录音
    private void playMusic(String name) {
        try {
            // The player is reused: stopping it, then reset, returns it to the idle state so a new
            // data source can be set.
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            }
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();// 重置多媒体
            mMediaPlayer.setDataSource(name);// 为多媒体对象设置播放路径
            mMediaPlayer.prepare();// 准备播放
            mMediaPlayer.start();
            // On completion the player is released, and the field is cleared only if it still
            // points to that player, so the next call creates a fresh one.
            mMediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                            if (mMediaPlayer == mp) {
                                mMediaPlayer = null;
                            }
                        }

                    });
        } catch (Exception e) {
            // Any failure in setDataSource, prepare or start releases the player and clears the
            // field, so the next call starts from a new instance.
            e.printStackTrace();
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates the sound directory if needed, refuses any target outside it, and starts a
     * background download only when the file is not already present; the download callback ignores
     * its result.
     */
    public void downSound(String path, String filePath) {
        String mPath = Environment.getExternalStorageDirectory() + "/HSY_RunTian/sound/";
        File file = new File(mPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        File file1 = new File(filePath);
        // Canonical paths resolve "..", so a clip name such as "../x.amr" that would land outside
        // the sound directory is rejected before any download.
        if (!isInsideDir(file, file1)) {
            return;
        }
        if(!file1.exists()) {
            // The existence check means each clip is fetched once; later binds of the same row
            // find the file and skip it.
            DownLoadFileThreadTask downLoadFileThreadTask2 = new DownLoadFileThreadTask(path, filePath, new DownloadInterface() {

                @Override
                public void sendMsg(ResponseBean responseBean) {

                }
            });
            new Thread(downLoadFileThreadTask2).start();
        }
    }

    /**
     * Returns true only when target's canonical path lies under dir. The appended separator stops
     * a sibling such as "sound2" from matching "sound", and an IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File target) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Views cached per recycled row so binding avoids repeated findViewById; it holds both the
     * agreement and the visit views.
     */
    class Holder{

        View fristItem;//协议项
        LinearLayout otherItem;//其它项
        TextView visitedDate;
        TextView visitedAdress;
        ImageView visitedHeadIg;
        TextView visitedUser2;
        TextView visitedTime2;
        TextView visitedReview;
        TextView visitedText2;
        TextView Payicc;
        LinearLayout visitedVoice;
        TextView visitedVoiceTime;
        MyGridView visitedPhotos;
        View comment_details;
        View data_view;
    }
}
