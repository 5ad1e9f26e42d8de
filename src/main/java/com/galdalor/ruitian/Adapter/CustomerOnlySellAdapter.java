/*
 * Feeds a list screen for one member agreement: row 0 shows the agreement itself, and every later
 * row shows one visit record, so getCount, getItem and getView all shift positions by one. Both
 * row kinds come from one recycled layout, and getView switches which half is visible. Visit rows
 * load the manager's avatar and photo thumbnails through ImageLoader and start a background
 * download of any voice clip to external storage, which the voice row later plays through one
 * MediaPlayer shared by the adapter. The renew, comment and photo actions open other screens, and
 * the first two cast the context to Activity to start them for a result.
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
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.OosUtils;
import com.galdalor.ruitian.Util.ResponseBean;
import com.galdalor.ruitian.Util.VisitDetails;
import com.galdalor.ruitian.activity.CreateOnlySellAgreement;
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

public class CustomerOnlySellAdapter extends BaseAdapter{

    /**
     * Visits in display order; row i (i ≥ 1) shows visitDetails.get(i-1). The adapter keeps the
     * caller's list reference rather than a copy.
     */
    private List<VisitDetails> visitDetails;
    /**
     * Must be an Activity: the click handlers cast it to start activities for a result and to open
     * the image pager.
     */
    private Context context;
    private MemberAgreementModel memberAgreementModel;
    /**
     * Created lazily in playMusic and set back to null after completion or an error, so every row
     * shares one player and a new clip stops the current one.
     */
    private MediaPlayer mMediaPlayer;
    public CustomerOnlySellAdapter(Context context,List<VisitDetails> visitDetails,MemberAgreementModel memberAgreementModel){
        this.context=context;
        this.visitDetails=visitDetails;
        this.memberAgreementModel=memberAgreementModel;
    }

    @Override
    public int getCount() {
        // One extra row for the agreement header at position 0, so an empty visit list still gives
        // a count of 1.
        return visitDetails.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 returns the Integer 0 rather than a VisitDetails, so a caller must check the
        // position before casting the item.
        return position==0?0:visitDetails.get(position-1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder=null;
        // The inflated layout holds both the header and the visit views, so any recycled view can
        // serve either row kind once visibility is reset below.
        if(convertView==null){
            convertView=LayoutInflater.from(context).inflate(R.layout.item_onlysell,null);
            holder=new Holder();
            holder.fristItem=(View) convertView.findViewById(R.id.OnlySellAgreement);
            holder.otherItem=(LinearLayout)convertView.findViewById(R.id.item_others);
            holder.visitedDate=(TextView) convertView.findViewById(R.id.visitedDate);
            holder.visitedAdress=(TextView) convertView.findViewById(R.id.visitedAdress);
            holder.visitedHeadIg=(ImageView) convertView.findViewById(R.id.visitedHeadIg);//头像
            holder.visitedUser2=(TextView) convertView.findViewById(R.id.visitedUser2);//名字
            holder.visitedTime2=(TextView) convertView.findViewById(R.id.visitedTime2);//时间
            holder.visitedReview=(TextView) convertView.findViewById(R.id.visitedReview);
            holder.visitedText2=(TextView) convertView.findViewById(R.id.visitedText2);//内容
            holder.visitedVoice=(LinearLayout) convertView.findViewById(R.id.visitedVoice);//语音
            holder.visitedVoiceTime=(TextView) convertView.findViewById(R.id.visitedVoiceTime);//语音时间
            holder.visitedPhotos=(MyGridView) convertView.findViewById(R.id.visitedPhotos);//照片
            holder.comment_details=convertView.findViewById(R.id.comment_details);//点评详情
            holder.data_view=convertView.findViewById(R.id.data_view);
            convertView.setTag(holder);
        }else{
            holder=(Holder)convertView.getTag();
        }
        if (position==0){
            holder.fristItem.setVisibility(View.VISIBLE);
            holder.otherItem.setVisibility(View.GONE);
            // These header views are not cached in the Holder, so they are looked up again each
            // time row 0 is bound.
            TextView startDate=(TextView)convertView.findViewById(R.id.start_date);
            TextView end_date=(TextView)convertView.findViewById(R.id.end_date);
            TextView product_name=(TextView)convertView.findViewById(R.id.product_name);
            TextView price=(TextView)convertView.findViewById(R.id.price);
            TextView PayDesc=(TextView)convertView.findViewById(R.id.PayDesc);
            final TextView xuqian=(TextView)convertView.findViewById(R.id.xuqian);
            TextView note=(TextView)convertView.findViewById(R.id.note);
            //BeginDate：2017-01-01T00：00：00
            Date sdate= DateUtil.str2Date(memberAgreementModel.getBeginDate().split("T")[0],"yyyy-MM-dd");
            Log.i("dateee",""+memberAgreementModel.getBeginDate());
            startDate.setText(""+ DateUtil.date2Str(sdate,"yyyy年MM月dd日"));
            Date edate= DateUtil.str2Date(memberAgreementModel.getEndDate().split("T")[0],"yyyy-MM-dd");
            end_date.setText(""+ DateUtil.date2Str(edate,"yyyy年MM月dd日"));
            product_name.setText(memberAgreementModel.getProduct_Name());
            note.setText(memberAgreementModel.getNote());
            // Shown as price, a space, a slash and the pay cycle, e.g. "100 /月" when the cycle is
            // "月".
            price.setText(memberAgreementModel.getPrice()+" /"+memberAgreementModel.getPayCycle());
            PayDesc.setText(memberAgreementModel.getPayDesc());

                // Today's date is compared field by field with the end date below to decide
                // whether the renew button shows.
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR); //获取系统的年
                int month = c.get(Calendar.MONTH) + 1; //获取系统的月
                int day = c.get(Calendar.DAY_OF_MONTH); //获取系统的日


                // Fixed substrings assume the end date starts with a yyyy-MM-dd prefix; any other
                // shape makes parseInt throw and fails the whole bind.
                int nian=Integer.parseInt(memberAgreementModel.getEndDate().substring(0, 4));
                int yue=Integer.parseInt(memberAgreementModel.getEndDate().substring(5, 7));
                int ri=Integer.parseInt(memberAgreementModel.getEndDate().substring(8, 10));

                // The renew button shows only when the end date is strictly before today: in the
                // same year and month, end day 10 with today 11 shows it, while end day 10 with
                // today 10 hides it, as does any later month or year.
                if (nian==year){
                    if (yue>month){
                        xuqian.setVisibility(View.GONE);
                    }else if(yue==month){
                        if (ri>day){
                            LogUtil.e("TAGS","进入ri > day"+ri+" "+day);
                            xuqian.setVisibility(View.GONE);
                        }else if(ri==day){
                            LogUtil.e("TAGS","进入ri = day"+ri+" "+day);
                            xuqian.setVisibility(View.GONE);
                        }else {
                            xuqian.setVisibility(View.VISIBLE);
                        }
                    }else {
                        xuqian.setVisibility(View.VISIBLE);
                    }
                }else if (nian>year){
                    xuqian.setVisibility(View.GONE);
                }else {
                    xuqian.setVisibility(View.VISIBLE);
                }

            // Renewal opens the agreement form with "xq" set to true and the current agreement's
            // fields prefilled; request code 1004 lets the host activity's onActivityResult tell
            // this result apart from the comment screen's 101.
            xuqian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i=new Intent(context, CreateOnlySellAgreement.class);
                    i.putExtra("xq",true);
                    i.putExtra("Member_Id",memberAgreementModel.getMember_ID());
                    i.putExtra("Member_Name",memberAgreementModel.getMember_Name());

                    i.putExtra("product",memberAgreementModel.getProduct_Name());
                    i.putExtra("note",""+memberAgreementModel.getNote());
                    i.putExtra("price",""+memberAgreementModel.getPrice());
                    i.putExtra("paycycle",memberAgreementModel.getPayCycle());
                    i.putExtra("paydesc",memberAgreementModel.getPayDesc());
                    ((Activity) context).startActivityForResult(i, 1004);
                }
            });
        }else{
            holder.otherItem.setVisibility(View.VISIBLE);
            holder.fristItem.setVisibility(View.GONE);
            // Shifted by one because position 0 is the agreement header.
            final VisitDetails visitDetail = visitDetails.get(position-1);

            // Replacing "T" with a space lets the full timestamp parse, which also supplies the
            // time shown in visitedTime2.
            Date date = DateUtil.str2Date(visitDetail.getAddDateTime().replace("T"," "), "yyyy-MM-dd HH:mm:ss");
            // The date header shows only when this visit's date differs from the previous
            // visit's; the first visit (position 1) always shows it. The year is compared too, so
            // two visits on the same month-day in different years get separate headers.
            if (position!=1) {
                // The previous visit sits at position-2 because of the header offset.
                Date date2 = DateUtil.str2Date(visitDetails.get(position-2).getAddDateTime().replace("T"," "), "yyyy-MM-dd HH:mm:ss");
                String busoyname = DateUtil.date2Str(date, "yyyy-MM-dd");
                String busoyname2 = DateUtil.date2Str(date2, "yyyy-MM-dd");
                if (busoyname.equals(busoyname2)) {
                    holder.data_view.setVisibility(View.GONE);
                } else {
                    holder.data_view.setVisibility(View.VISIBLE);
                    holder.visitedDate.setText(DateUtil.date2Str(date, "MM-dd"));
                }
            }else {
                holder.data_view.setVisibility(View.VISIBLE);
                holder.visitedDate.setText(DateUtil.date2Str(date, "MM-dd"));
            }
            holder.visitedAdress.setText(""+visitDetail.getLoc());
            // Base address for avatars, built from the company ID; the photo file name is appended
            // to it.
            String imageUrl="http://img.vendor-cloud.example/UploadFile/tenant/"+ MyApplication.getInstance().getCompanyID()+"/Photo/";

            // A null or empty photo name sets the default head explicitly, so a recycled row never
            // keeps another manager's avatar. Loaded images are cached in memory and on disk and
            // drawn with rounded corners of radius 20.
            if (visitDetail.getManager_Photo()!=null&&!visitDetail.getManager_Photo().equals("")){
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(  R.mipmap.ic_progress_bar)
                        .showImageOnFail(  R.mipmap.head_defaultm)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .displayer(new RoundedBitmapDisplayer(20))
                        .build();

                ImageLoader.getInstance().displayImage(imageUrl+visitDetail.getManager_Photo(), holder.visitedHeadIg,options);
            }else {
                holder.visitedHeadIg.setImageResource(R.mipmap.head_defaultm);
            }

            holder.visitedUser2.setText(visitDetail.getManager_Name());
            holder.visitedTime2.setText(DateUtil.date2Str(date,"HH : mm"));
            // The comment view is hidden only when Save_type is below 2 and the visit's manager is
            // not the current user's real name; e.g. Save_type "1" on someone else's visit hides
            // it, while type 2 or one's own visit shows it. A non-numeric Save_type makes parseInt
            // throw.
            if(Integer.parseInt(MyApplication.preferences.getString("Save_type", "0"))<2&&!visitDetail.getManager_Name().equals(MyApplication.preferences.getString("xmpp_my_RealName", ""))){
                holder.comment_details.setVisibility(View.GONE);
            }else {
                holder.comment_details.setVisibility(View.VISIBLE);
                holder.visitedReview.setText(""+visitDetail.getComment());
            }

            // The note is run through FaceUtil at size 19.0F before display; a null or empty note
            // hides the text view.
            if(visitDetail.getNote()!=null&&!visitDetail.getNote().isEmpty()){
                holder.visitedText2.setVisibility(View.VISIBLE);
                holder.visitedText2.setText(FaceUtil.convertNormalStringToSpannableStringIntelligence(context,visitDetail.getNote(),19.0F,true));
            }else{
                holder.visitedText2.setVisibility(View.GONE);
            }
            // Sound holds "file#seconds": the part before "#" names the file both on the server
            // and in the local sound folder, and the part after is shown as the length with a
            // trailing double quote, e.g. "a.amr#5" shows 5".
            if(visitDetail.getSound()!=null&&!visitDetail.getSound().isEmpty()){
                holder.visitedVoice.setVisibility(View.VISIBLE);
                String url="http://img.vendor-cloud.example/UploadFile/tenant"+ "/"+MyApplication.getInstance().getCompanyID()+"/Visit/"+visitDetail.getSound().split("#")[0];
                // The download starts while the row is bound so the clip is usually on disk before
                // it is tapped; downSound does nothing when the file already exists.
                downSound(url, Environment.getExternalStorageDirectory()+"/HSY_RunTian/sound/"+visitDetail.getSound().split("#")[0]);
                if (visitDetail.getSound().split("#").length>1&&!visitDetail.getSound().split("#")[1].isEmpty()){
                    holder.visitedVoiceTime.setText(visitDetail.getSound().split("#")[1]+"\"");
                }else{
                    holder.visitedVoiceTime.setText("");
                }

            }else{
                holder.visitedVoice.setVisibility(View.GONE);
            }
            //图片
            final List<String> pictures=new ArrayList<String>();
            // Picture holds file names joined by "#"; an empty string splits into one empty
            // element, which the check below treats as no photos.
            String[] s=visitDetail.getPicture().trim().split("#");
            pictures.addAll(Arrays.asList(s));
            if(pictures!=null&&pictures.size()>0&&!pictures.get(0).equals("")){
                holder.visitedPhotos.setVisibility(View.VISIBLE);
                List<String> pictures2=new ArrayList<String>();
                // The grid gets 100x100 thumbnail addresses built by OosUtils.getImageURL100, one
                // per name in the split array.
                for (int i = 0; i < s.length; i++) {
                    pictures2.add(OosUtils.getImageURL100("http://img.vendor-cloud.example/UploadFile" +
                            "/tenant" + "/"+ MyApplication.getInstance().getCompanyID()+"/Visit/100x100/" + s[i]));
                }
                GridViewPicAdapter photoAdapter = new GridViewPicAdapter(context,pictures2);
                holder.visitedPhotos.setAdapter(photoAdapter);
                // Each name in pictures is replaced in place by its full-size address from
                // OosUtils.getImageURL with the visit time and location; the click listener
                // captures this list, so the pager opens the full image at the tapped index.
                for (int i = 0; i < pictures.size(); i++) {
                    imageUrl="http://img.vendor-cloud.example/UploadFile" +
                            "/tenant" + "/"+MyApplication.getInstance().getCompanyID()+"/Visit/";
                    pictures.set(i,OosUtils.getImageURL(imageUrl+pictures.get(i),visitDetail.getAddDateTime(),visitDetail.getLoc()));
                }
                holder.visitedPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ImagPagerUtil imagPagerUtil = new ImagPagerUtil((Activity) context,
                                pictures, position);
                        imagPagerUtil.show();
                    }
                });
            }else{
                holder.visitedPhotos.setVisibility(View.GONE);
            }
            // Set on every visit row, even when the voice view is hidden. Playback needs a ".amr"
            // clip already saved locally; otherwise a toast says it is still downloading.
            holder.visitedVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(visitDetail.getSound().contains(".amr")){
                        String path=Environment.getExternalStorageDirectory()+"/HSY_RunTian/sound/"+visitDetail.getSound().split("#")[0];
                        File f=new File(path);
                        if(f.exists()){
                            playMusic(path);
                        }else{
                            Toast.makeText(context,"正在下载哦",Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            });
            // Passes the whole VisitDetails as an extra; request code 101 marks the result as
            // coming from the comment screen.
            holder.comment_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context, VisitComment.class);
                    intent.putExtra("visidetail",visitDetail);
                    ((Activity)(context)).startActivityForResult(intent,101);
                }
            });
        }

        return convertView;
    }

    /**
     * Reuses one player: stop any current clip, reset, load the local file, prepare synchronously
     * and start. The completion listener releases the player and clears the field only if it still
     * refers to that player.
     */
    private void playMusic(String name) {
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            }
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }

            // A reused player must be returned to its idle state before setDataSource is allowed,
            // which reset does.
            mMediaPlayer.reset();// 把各项参数恢复到初始状态
            mMediaPlayer.setDataSource(name);
            // prepare blocks the calling thread until the local file is ready, so playback starts
            // right after.
            mMediaPlayer.prepare(); // 进行缓冲
            mMediaPlayer.start(); // 开始播放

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
            // Any playback error releases the player and tells the user with a toast.
            e.printStackTrace();
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();

        }
    }
    /**
     * Makes sure the local sound folder exists, then starts a DownLoadFileThreadTask on a new
     * thread only when the target file is missing. The callback ignores its response, so
     * completion is never reported; the voice click handler checks for the file instead.
     */
    public void downSound(String path,String filePath){
        String mPath = Environment.getExternalStorageDirectory() + "/HSY_RunTian/sound/";
        File file=new File(mPath);
        if(!file.exists()){
            file.mkdirs();
        }
        File file2=new File(filePath);
        if(!file2.exists()){
            DownLoadFileThreadTask downLoadFileThreadTask=new DownLoadFileThreadTask(path, filePath, new DownloadInterface(){

                @Override
                public void sendMsg(ResponseBean response) {
                }

            });
            new Thread(downLoadFileThreadTask).start();
        }
    }
    /**
     * Caches view lookups for a recycled row so getView skips findViewById after the first
     * inflate.
     */
    class Holder{
        /**
         * Container for the agreement header; shown only at position 0.
         */
        View fristItem;
        /**
         * Container for one visit; shown at every position except 0.
         */
        LinearLayout otherItem;
        TextView visitedDate;//拜访日期
        TextView visitedAdress;//地址
        ImageView visitedHeadIg;//头像
        TextView visitedUser2;//名字
        TextView visitedTime2;//时间
        TextView visitedReview;//点评
        TextView visitedText2;//内容
        LinearLayout visitedVoice;//语音
        TextView  visitedVoiceTime;//语音时间
        MyGridView visitedPhotos;//照片
        /**
         * Opens the comment screen when tapped; its visibility depends on the user's role and
         * name.
         */
        View comment_details;
        /**
         * Date header, shown when a visit falls on a different day from the one before it.
         */
        View data_view;
    }
}
