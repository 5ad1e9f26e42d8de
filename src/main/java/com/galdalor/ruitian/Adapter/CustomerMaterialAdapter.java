/*
 * Displays a customer's material agreement followed by their visit records in one list, where row
 * 0 is the agreement summary and each later row is one DisplayDetails entry. getView inflates a
 * single layout holding both row kinds and switches between them by visibility, caching the
 * record-row views in Holder. The header row shows the agreement dates and terms, shows the xuqian
 * view only once the end date has passed, and opens CreateMaterialAgreement from it. Record rows
 * load a head picture and photo thumbnails through ImageLoader and play a locally stored voice
 * file through one MediaPlayer that all rows share.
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

import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.DateUtil;
import com.galdalor.ruitian.Util.ImagPagerUtil;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.activity.CreateMaterialAgreement;
import com.galdalor.ruitian.model.DisplayDetails;
import com.galdalor.ruitian.model.MemberAgreementModel;
import com.galdalor.ruitian.widget.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CustomerMaterialAdapter extends BaseAdapter {

    private Context context;
    /**
     * Visit records; list index i is shown at adapter position i + 1 because position 0 is the
     * agreement header.
     */
    private List<DisplayDetails> customerRecoeds;
    /**
     * Source of every value on the header row; getView dereferences it on each bind of position 0,
     * so it must be non-null with begin and end dates set.
     */
    private MemberAgreementModel memberAgreementModel;


    public CustomerMaterialAdapter(Context context, List<DisplayDetails> customerRecoeds, MemberAgreementModel memberAgreementModel) {
        this.context = context;
        this.customerRecoeds = customerRecoeds;
        this.memberAgreementModel = memberAgreementModel;

    }

    @Override
    public int getCount() {
        // One extra row for the agreement header, so an empty record list still yields a count of
        // 1.
        return customerRecoeds.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // The header row has no backing record, so position 0 returns the boxed Integer 0 rather
        // than a DisplayDetails.
        return position ==0?0:customerRecoeds.get(position-1);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // The same layout serves both row kinds, so a recycled view from either kind can be
            // rebound as the other by toggling fristItem and otherItem below.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_material, null);
            holder = new Holder();
            holder.fristItem = convertView.findViewById(R.id.MaterialAgreement);
            holder.otherItem = (LinearLayout) convertView.findViewById(R.id.item_others);
            holder.visitedDate = (TextView) convertView
                    .findViewById(R.id.visitedDate);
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
            holder.visitedText2 = (TextView) convertView
                    .findViewById(R.id.visitedText2);
            holder.visitedVoice = (LinearLayout) convertView
                    .findViewById(R.id.visitedVoice);
            holder.visitedVoiceTime = (TextView) convertView
                    .findViewById(R.id.visitedVoiceTime);
            holder.visitedPhotos = (MyGridView) convertView
                    .findViewById(R.id.visitedPhotos);


            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();

        }

        if (position == 0){
            holder.fristItem.setVisibility(View.VISIBLE);
            holder.otherItem.setVisibility(View.GONE);

            // Header-only views are looked up on every bind instead of being cached in Holder.
            TextView startDate = (TextView) convertView.findViewById(R.id.start_date);
            TextView end_date = (TextView) convertView.findViewById(R.id.end_date);
            TextView product_name = (TextView) convertView.findViewById(R.id.product_name);
            TextView price = (TextView) convertView.findViewById(R.id.price);
            TextView PayDesc = (TextView) convertView.findViewById(R.id.PayDesc);
            final TextView xuqian = (TextView) convertView.findViewById(R.id.xuqian);
            TextView note = (TextView) convertView.findViewById(R.id.note);

            // Keeps only the text before "T", so a value shaped like "yyyy-MM-ddTHH:mm:ss" is
            // parsed as a plain yyyy-MM-dd date.
            Date sdate = DateUtil.str2Date(memberAgreementModel.getBeginDate().split("T")[0],"yyyy-MM-dd");
            Log.i("dateee",""+memberAgreementModel.getBeginDate());

            startDate.setText(""+ DateUtil.date2Str(sdate,"yyyy年MM月dd日"));

            Date edate = DateUtil.str2Date(memberAgreementModel.getEndDate().split("T")[0],"yyyy-MM-dd");
            end_date.setText(""+DateUtil.date2Str(edate,"yyyy年MM月dd日"));

            product_name.setText(memberAgreementModel.getProduct_Name());
            note.setText(memberAgreementModel.getNote());
            price.setText(memberAgreementModel.getPrice() + " /" + memberAgreementModel.getPayCycle());

            PayDesc.setText(memberAgreementModel.getPayDesc());

            // Calendar.MONTH is zero-based, hence the + 1 so it compares with the month digits
            // taken from the end date.
            Calendar  c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Reads year, month and day from fixed offsets 0-4, 5-7 and 8-10, so the end date must
            // start with a yyyy-MM-dd prefix or parseInt throws.
            int nian = Integer.parseInt(memberAgreementModel.getEndDate().substring(0,4));
            int yue = Integer.parseInt(memberAgreementModel.getEndDate().substring(5,7));
            int ri = Integer.parseInt(memberAgreementModel.getEndDate().substring(8,10));
            // xuqian is hidden while the end date is today or later and shown once it is in the
            // past. For example, with the same year and month, an end day equal to today's day
            // hides it and an earlier end day shows it.
            if (nian == year){

                if(yue > month) {
                    xuqian.setVisibility(View.GONE);
                }else if ( yue == month){
                    if (ri > day){

                        LogUtil.e("TAGS","进入ri > day"+ri+" "+day);
                        xuqian.setVisibility(View.GONE);
                    }else if (ri == day){
                        LogUtil.e("TAGS","进入ri = day"+ri+" "+day);
                        xuqian.setVisibility(View.GONE);
                    }else{
                        xuqian.setVisibility(View.VISIBLE);
                    }
                }else{
                    xuqian.setVisibility(View.VISIBLE);
                }
            }else if (nian > year){
                xuqian.setVisibility(View.GONE);
            }else{
                xuqian.setVisibility(View.VISIBLE);
            }

            // Set again on every bind because recycled views keep the previous listener.
            xuqian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the agreement form with "xq" set to true and the current agreement's
                    // member, product and payment fields. Note and price are prefixed with "", so
                    // a null value arrives as the text "null".
                    Intent i = new Intent(context, CreateMaterialAgreement.class);
                    i.putExtra("xq",true);
                    i.putExtra("Member_Id",memberAgreementModel.getMember_ID());
                    i.putExtra("Member_Name",memberAgreementModel.getMember_Name());
                    i.putExtra("product",memberAgreementModel.getProduct_Name());
                    i.putExtra("note",""+memberAgreementModel.getNote());
                    i.putExtra("price",""+memberAgreementModel.getPrice());
                    i.putExtra("paycycle",memberAgreementModel.getPayCycle());
                    i.putExtra("paydesc",memberAgreementModel.getPayDesc());
                    context.startActivity(i);
                }

            });
        }else{
            final DisplayDetails displayDetail = customerRecoeds.get(position - 1);
            holder.fristItem.setVisibility(View.GONE);
            holder.otherItem.setVisibility(View.VISIBLE);

            // Log.i throws on a null message, so getAddDateTime must be non-null here; the parsed
            // date feeds both the MM-dd date and the HH : mm time below.
            Log.i("getAddDateTime",displayDetail.getAddDateTime());
            Date date = DateUtil.str2Date(displayDetail.getAddDateTime(),"yyyy-MM-dd HH:mm:ss");
            holder.visitedDate.setText(DateUtil.date2Str(date, "MM-dd"));
            holder.visitedAdress.setText(displayDetail.getAdress());

            // Shows a progress image while loading and a contact image on failure, caching in
            // memory and on disk and rounding corners with radius 20.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_progress_bar)
                    .showImageOnFail(R.drawable.contact_person)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).displayer(new RoundedBitmapDisplayer(20)).build();
            ImageLoader.getInstance().displayImage(displayDetail.getHeadPic(), holder.visitedHeadIg, options);

            holder.visitedUser2.setText(displayDetail.getMember_Name());
            holder.visitedTime2.setText(DateUtil.date2Str(date, "HH : mm"));

            // Null and empty fields hide their views explicitly, so a recycled row never shows
            // another record's note, voice button or photos.
            if (displayDetail.getNote() != null && !displayDetail.getNote().isEmpty()) {
                holder.visitedText2.setVisibility(View.VISIBLE);
                holder.visitedText2.setText(displayDetail.getNote());
            } else {
                holder.visitedText2.setVisibility(View.GONE);
            }

            if (displayDetail.getSound() != null && !displayDetail.getSound().isEmpty()) {
                holder.visitedVoice.setVisibility(View.VISIBLE);
            } else {
                holder.visitedVoice.setVisibility(View.GONE);
            }

            if (displayDetail.getPicture() != null && !displayDetail.getPicture().isEmpty()) {
                holder.visitedPhotos.setVisibility(View.VISIBLE);
                // Two parallel lists built from the '#'-separated picture names: images holds
                // thumbnail URLs for the grid, images1 holds full-size URLs for the pager, and
                // both share indices.
                final List<String> images = new ArrayList<String>();
                final List<String> images1 = new ArrayList<String>();
                for (String s : Arrays.asList(displayDetail.getPicture().split("#"))) {
                    images.add("http://img.photostore.example/UploadFile/store/100x100" + s);
                    images1.add("http://img.photostore.example/UploadFile/store/" + s);
                }
                holder.visitedPhotos.setAdapter(new GridViewPicAdapter(context,images));
                holder.visitedPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The tapped grid position indexes the full-size list, and the cast
                        // requires the adapter to have been built with an Activity context.
                        ImagPagerUtil imagPagerUtil = new ImagPagerUtil((Activity) context, images1, position);
                        imagPagerUtil.setContentText("" + images1.get(position));
                        imagPagerUtil.show();
                    }
                });
            } else {
                holder.visitedPhotos.setVisibility(View.GONE);
            }

            holder.visitedVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plays only names containing ".amr", resolved under a fixed folder of
                    // external storage.
                    if (displayDetail.getSound().contains(".amr"))
                        playMusic(Environment.getExternalStorageDirectory() + "/HSY_RunTian/sound/" + displayDetail.getSound());
                }
            });

        }
        return convertView;
    }

    /**
     * Caches the record-row views found once per inflated layout and stored as the view's tag.
     */
    class Holder {
        View fristItem;
        TextView visitedDate, visitedAdress, visitedUser2, visitedTime2, visitedReview,
                visitedText2, visitedVoiceTime;
        MyGridView visitedPhotos;
        ImageView visitedHeadIg;
        LinearLayout visitedVoice,otherItem;
    }

    /**
     * One player shared by all rows, so starting a voice clip stops whatever clip is already
     * playing.
     */
    private MediaPlayer mMediaPlayer;

    //播放声音文件
    private void playMusic(String name) {
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            }
            // A running clip is stopped and the player reset so it returns to the idle state that
            // setDataSource requires.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(name);
            // prepare blocks the calling thread until the file is ready to play.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releases the finished player and clears the field only if it still refers to
                    // that instance, so the next play creates a fresh one.
                    mp.release();
                    if (mMediaPlayer == mp) {
                        mMediaPlayer = null;
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in the sequence above releases and drops the player so the next attempt
            // starts from a new instance, then shows a short toast.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
        }
    }
}
