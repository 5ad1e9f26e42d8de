/*
 * Feeds a list whose first row summarizes one member's display agreement and whose remaining rows
 * each show one visit record, so list position p maps to visit index p - 1. The agreement row
 * formats the begin and end dates and lists the product, quantity, place, price per pay cycle and
 * payment note. Its renewal button appears only once the end date is earlier than today, and it
 * opens CreateDisplayAgreement prefilled from the agreement. Each visit row shows a date header
 * when the day changes, the manager's avatar and time, an optional comment link, the note, a voice
 * clip and a photo grid. Voice clips are copied to external storage by downSound on a background
 * thread when a row is bound, and are played later through the one MediaPlayer the adapter holds.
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
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.OosUtils;
import com.galdalor.ruitian.Util.ResponseBean;
import com.galdalor.ruitian.Util.VisitDetails;
import com.galdalor.ruitian.activity.CreateDisplayAgreement;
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

public class CusDisplayagreeAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, build intents and show toasts; the click handlers cast it to Activity
     * for startActivityForResult, so any other Context type throws there.
     */
    private Context context;
    /**
     * Visit records in display order; row p shows element p - 1, and the date header compares each
     * element with the one before it.
     */
    private List<VisitDetails> visitDetails;
    /**
     * Source of the header row; its begin and end dates are read as strings that start with
     * yyyy-MM-dd, optionally followed by 'T' and a time.
     */
    private MemberAgreementModel memberAgreementModel;
    /**
     * Created lazily by playMusic and set back to null whenever it is released, so null means no
     * player exists.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Stores the list reference itself rather than a copy.
     */
    public CusDisplayagreeAdapter(Context context, List<VisitDetails> visitDetails, MemberAgreementModel memberAgreementModel) {
        this.context = context;
        this.visitDetails = visitDetails;
        this.memberAgreementModel = memberAgreementModel;
    }

    @Override
    public int getCount() {
        // The extra row is the agreement header, so an empty visit list still yields one row.
        return visitDetails.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 has no visit record, so it returns the Integer 0 instead of a VisitDetails;
        // callers must check the position before casting.
        return position == 0 ? 0 : visitDetails.get(position - 1);
    }

    /**
     * Get the row id associated with the specified position in the list.
     *
     * @param position The position of the item within the adapter's data set whose row id we want.
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Get a View that displays the data at the specified position in the data set.
     *
     * @param position    The position of the item within the adapter's data set of the item whose view
     *                    we want.
     * @param convertView The old view to reuse, if possible. Note: You should check that this view
     *                    is non-null and of an appropriate type before using. If it is not possible to convert
     *                    this view to display the correct data, this method can create a new view.
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Every row inflates the same layout, which holds both the agreement block and the visit
        // block, so a recycled view fits any position and binding only toggles which block is
        // visible.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_displayagrement, null);
            holder = new Holder();
            holder.fristItem = convertView.findViewById(R.id.disPlayAgreememt);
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
            // The holder caches the visit-row views only; the agreement-row text views are looked
            // up again each time row 0 is bound.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if (position == 0) {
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

            // Only the part before 'T' is parsed, and the date is then reformatted with the
            // pattern given to date2Str.
            Date sdate = DateUtil.str2Date(memberAgreementModel.getBeginDate().split("T")[0], "yyyy-MM-dd");
            startDate.setText("" + DateUtil.date2Str(sdate, "yyyy年MM月dd日"));

            Date edate = DateUtil.str2Date(memberAgreementModel.getEndDate().split("T")[0], "yyyy-MM-dd");
            end_date.setText("" + DateUtil.date2Str(edate, "yyyy年MM月dd日"));

            product_name.setText(memberAgreementModel.getProduct_Name());
            Num.setText(memberAgreementModel.getNum() + "件");
            place.setText(memberAgreementModel.getPlace());
            // Shown as the price, a space and a slash, then the pay-cycle text.
            price.setText(memberAgreementModel.getPrice() + " /" + memberAgreementModel.getPayCycle());
            PayDesc.setText(memberAgreementModel.getPayDesc());
            /**
             * 协议续签
             */

            //获取系统时间
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, hence the + 1 so it lines up with the 1-based month
            // parsed from the end date.
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DATE);

            // Fixed offsets read year, month and day from the yyyy-MM-dd prefix of the end date; a
            // shorter or differently laid out string throws here.
            int nian = Integer.parseInt(memberAgreementModel.getEndDate().substring(0, 4));
            int yue = Integer.parseInt(memberAgreementModel.getEndDate().substring(5, 7));
            int ri = Integer.parseInt(memberAgreementModel.getEndDate().substring(8, 10));

            // Compares the year, then the month, then the day. For example, an end date on day 9
            // when today is day 10 of the same month and year shows the button, while an end date
            // on day 10 hides it.
            if (nian == year) {//第一步年
                if (yue > month) {//第二步 月
                    xuqian.setVisibility(View.GONE);
                } else if (yue == month) {
                    if (ri > day) {//第三步天
                        LogUtil.e("TAGS", "进入ri > day" + ri + " " + day);
                        xuqian.setVisibility(View.GONE);
                    } else if (ri == day) {
                        LogUtil.e("TAGS", "进入ri = day" + ri + " " + day);
                        xuqian.setVisibility(View.GONE);
                    } else {
                        xuqian.setVisibility(View.VISIBLE);
                    }
                } else {
                    xuqian.setVisibility(View.VISIBLE);
                }

            } else if (nian > year) {//第一步年
                xuqian.setVisibility(View.GONE);
            } else {
                xuqian.setVisibility(View.VISIBLE);
            }

            xuqian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The numeric fields are appended to an empty string so they travel as String
                    // extras, and the boolean under "xq" is set true alongside them.
                    Intent i=new Intent(context,CreateDisplayAgreement.class);
                    i.putExtra("xq",true);
                    i.putExtra("Member_Id",memberAgreementModel.getMember_ID());
                    i.putExtra("Member_Name",memberAgreementModel.getMember_Name());
                    i.putExtra("note",memberAgreementModel.getNote()+"");
                    i.putExtra("product",memberAgreementModel.getProduct_Name());
                    i.putExtra("num",memberAgreementModel.getNum()+"");
                    i.putExtra("place",memberAgreementModel.getPlace());
                    i.putExtra("price",memberAgreementModel.getPrice()+"");
                    i.putExtra("paycycle",memberAgreementModel.getPayCycle());
                    i.putExtra("paydesc",memberAgreementModel.getPayDesc());
                    // Request 1003 (the shelf tab) makes Customer2 refresh the agreement tabs.
                    ((Activity) context).startActivityForResult(i, 1003);
                }
            });


        } else {
            // A recycled view may last have shown row 0, so the agreement block must be hidden
            // again here.
            holder.otherItem.setVisibility(View.VISIBLE);
            holder.fristItem.setVisibility(View.GONE);
            holder.otherItem.setVisibility(View.VISIBLE);


            //对item的控件赋值
            final VisitDetails visitDetail = visitDetails.get(position - 1);
            // AddDateTime has a 'T' between the date and the time; replacing it with a space lets
            // the full date-time pattern parse it. This one Date feeds both the header text and
            // the row's hour and minute.
            Date date = DateUtil.str2Date(visitDetail.getAddDateTime().replace("T", " "), "yyyy-MM-dd HH:mm:ss");
            // The date header is shown on the first visit row and wherever the date differs from
            // the previous row. Year, month and day are compared, so rows from different years with
            // the same MM-dd get separate headers.
            if (position != 1) {
                // Reads the previous visit at index position - 2, which is why the first visit
                // row, position 1, takes the else branch.
                Date date2 = DateUtil.str2Date(visitDetails.get(position - 2).getAddDateTime().replace("T", " "), "yyyy-MM-dd HH:mm:ss");
                if (DateUtil.date2Str(date, "yyyy-MM-dd").equals(DateUtil.date2Str(date2, "yyyy-MM-dd"))) {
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

            // Base folder for manager avatars under the company id; the same variable is
            // reassigned further down for visit photos.
            String imageUrl = "http://img.demo-app.example/UploadFile/demo/" + MyApplication.getInstance().getCompanyID() + "/Photo/";

            // A null or empty photo name shows the default head image directly. Otherwise the
            // image loader fetches it with a corner radius of 20, caches it in memory and on disk,
            // and falls back to the same default image on failure.
            if (visitDetail.getManager_Photo() != null && !visitDetail.getManager_Photo().equals("")){
                DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_progress_bar).showImageOnFail(R.mipmap.head_defaultm).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(20)).build();
                ImageLoader.getInstance().displayImage(imageUrl + visitDetail.getManager_Photo(), holder.visitedHeadIg, options);
            } else {
                holder.visitedHeadIg.setImageResource(R.mipmap.head_defaultm);
            }

            holder.visitedUser2.setText(visitDetail.getManager_Name());

            holder.visitedTime2.setText(DateUtil.date2Str(date, "HH : mm"));
            // The comment section shows at a Save_type level of 2 or more, or on visits whose
            // manager name equals the stored real name. The preference defaults to "0", and a
            // non-numeric value makes parseInt throw.
            int save_type = Integer.parseInt(MyApplication.preferences.getString("Save_type", "0"));
            if (save_type >= 2 || visitDetail.getManager_Name().equals(MyApplication.preferences.getString("xmpp_my_RealName", ""))) {
                holder.comment_details.setVisibility(View.VISIBLE);
                holder.visitedReview.setText(visitDetail.getComment() +"");
            } else {
                holder.comment_details.setVisibility(View.GONE);
            }

            if (visitDetail.getNote() != null && !visitDetail.getNote().isEmpty()) {
                holder.visitedText2.setVisibility(View.VISIBLE);
                holder.visitedText2.setText(FaceUtil.convertNormalStringToSpannableStringIntelligence(context,  visitDetail.getNote(),19,true));
            } else {
                holder.visitedText2.setVisibility(View.GONE);
            }

            if (visitDetail.getSound() != null &&!visitDetail.getSound().isEmpty()) {
                holder.visitedVoice.setVisibility(View.VISIBLE);
                // Sound is expected as "file#seconds": the part before '#' names the file, and
                // index 1 of the split, when present, gives the duration text.
                String soundurl = "http://img.demo-app.example/UploadFile/demo/" + MyApplication.getInstance().getCompanyID() + "/Visit/" + visitDetail.getSound().split("#")[0];
                // Called on every bind; once the local file exists, downSound only makes sure the
                // folder exists and starts no download.
                downSound(soundurl, Environment.getExternalStorageDirectory() + "/HSY_RunTian/sound/" + visitDetail.getSound().split("#")[0]);
                // For "a.amr#5" the label becomes 5 followed by a double quote mark. Without a
                // duration part the label is cleared, so a recycled row keeps no stale value.
                if (visitDetail.getSound().split("#").length > 1 && !visitDetail.getSound().split("#")[1].isEmpty()) {
                    holder.visitedVoiceTime.setText(visitDetail.getSound().split("#")[1] + "\"");
                } else {
                    holder.visitedVoiceTime.setText("");
                }
            } else {
                holder.visitedVoice.setVisibility(View.GONE);
            }

            //显示图片
            final List<String> pictures = new ArrayList<>();
            // An empty Picture string splits into one empty element, which the check below treats
            // as having no photos.
            String[] s = visitDetail.getPicture().trim().split("#");

            pictures.addAll(Arrays.asList(s));
            if (pictures != null && pictures.size() > 0 && !pictures.get(0).equals("")) {
                holder.visitedPhotos.setVisibility(View.VISIBLE);
                List<String> pictures2 = new ArrayList<>();
                // The thumbnails use the 100x100 folder and keep the same order as the full-size
                // list, so a tapped grid position indexes the matching full image.
                for (int j = 0; j < s.length; j++) {
                    pictures2.add(OosUtils.getImageURL100("http://img.demo-app.example/UploadFile/demo/" + MyApplication.getInstance().getCompanyID() + "/Visit/100x100/" + s[j]));
                }
                holder.visitedPhotos.setAdapter(new GridViewPicAdapter(context, pictures2));

                // Rewrites each name in place into a full-size URL through OosUtils, also passing
                // the visit time and location; the click listener captures this finished list.
                for (int j = 0; j < pictures.size(); j++) {
                    imageUrl = "http://img.demo-app.example/UploadFile/demo/" + MyApplication.getInstance().getCompanyID() + "/Visit/";
                    pictures.set(j, OosUtils.getImageURL(imageUrl + pictures.get(j), visitDetail.getAddDateTime(), visitDetail.getLoc()));
                }
                holder.visitedPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The tapped grid position becomes the pager's starting page.
                        ImagPagerUtil imagPagerUtil = new ImagPagerUtil((Activity) context, pictures, position);
                        imagPagerUtil.show();

                    }
                });
            } else {
                holder.visitedPhotos.setVisibility(View.GONE);
            }


            //播放音频
            holder.visitedVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only clips whose Sound value contains .amr are played; a tap on any other
                    // clip does nothing.
                    if (visitDetail.getSound().contains(".amr")) {

                        String url = Environment.getExternalStorageDirectory() + "/HSY_RunTian/sound/" + visitDetail.getSound().split("#")[0];

                        File file = new File(url);
                        // The download started by downSound may still be running, so a missing
                        // file shows a toast instead of playing.
                        if (file.exists()) {
                            playMusic(url);
                        } else {
                            Toast.makeText(context, "正在下载哦", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            //评论
            holder.comment_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, VisitComment.class);
                    // Putting the whole VisitDetails in the intent requires it to be Serializable
                    // or Parcelable; request code 101 tells this result apart from the renewal's
                    // 1003.
                    intent.putExtra("visidetail", visitDetail);
                    ((Activity) context).startActivityForResult(intent, 101);

                }

            });
        }
        return convertView;
    }

    /**
     * One MediaPlayer is shared by all rows, so starting a clip stops any clip already playing.
     * reset() returns the player to the idle state that setDataSource needs, and prepare() blocks
     * until the file is ready. Any failure releases the player and shows a toast.
     */
    private void playMusic(String name){
        try{
            // A new player is created on the first play, or after an earlier release left the
            // field null.
            if(mMediaPlayer == null){
                mMediaPlayer = new MediaPlayer();
            }
            // Stops any clip still playing before the reset.
            if(mMediaPlayer.isPlaying()){
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(name);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            // The listener is attached after start and frees the player once the clip ends.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    // Clears the field only if it still refers to this player, so a player created
                    // by a later call is kept.
                    if(mMediaPlayer == mp){
                        mMediaPlayer = null;
                    }
                }

            });
        }catch(Exception e){
            e.printStackTrace();
            // Releasing the player and dropping the reference on failure means the next call
            // builds a fresh player.
            if(mMediaPlayer != null){
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * path is the remote URL and filePath the local target; getView builds both from the same file
     * name.
     */
    public void downSound(String path, String filePath) {
        String mPath = Environment.getExternalStorageDirectory() + "/HSY_RunTian/sound/";
        File file = new File(mPath);
        // Creates the sound folder and any missing parent folders before the download writes into
        // it.
        if (!file.exists()) {
            file.mkdirs();
        }
        File file2 = new File(filePath);
        // An existing file skips the download, so repeated binds of the same row fetch the clip
        // once.
        if (!file2.exists()) {
            DownLoadFileThreadTask downLoadFileThreadTask = new DownLoadFileThreadTask(path, filePath, new DownloadInterface() {
                @Override
                public void sendMsg(ResponseBean response) {

                }
            });
            // Each download gets its own thread. The callback is empty, so nothing is notified
            // when it ends, and the voice click handler learns of completion by checking whether
            // the file exists.
            Thread thread = new Thread(downLoadFileThreadTask);
            thread.start();
        }

    }


    /**
     * View holder stored as the row's tag. fristItem is the agreement block and otherItem the
     * visit block, and getView toggles them by position.
     */
    class Holder {
        View fristItem;
        LinearLayout otherItem;
        View data_view;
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

    }
}
