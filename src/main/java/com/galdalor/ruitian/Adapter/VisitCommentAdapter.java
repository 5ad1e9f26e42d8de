/*
 * Builds a list whose row 0 shows a visit record (VisitDetails) and whose later rows each show one
 * comment (OnLooksList), both in one shared row layout where the two sections are switched by
 * visibility. Row views are recycled through Holder, so each branch of getView resets the views it
 * uses. Picture fields hold names separated by '#': thumbnails go to a GridViewPicAdapter through
 * OosUtils.getImageURL100, and a tap opens ImagPagerUtil on a second URL list built with
 * OosUtils.getImageURL. The visit's sound field is split on '#' for a file name and a duration,
 * and tapping it plays the file through a single MediaPlayer stored in mMediaPlayer.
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
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.OosUtils;
import com.galdalor.ruitian.Util.VisitDetails;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.activity.VisitComment;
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

public class VisitCommentAdapter extends BaseAdapter {
    private Context context;
    /**
     * Read on every getCount and getView call; setVisitDetail swaps it without rebuilding the
     * adapter.
     */
    VisitDetails visitDetail;
    private List<OnLooksList>comments;
    /**
     * Created lazily in playMusic, then released and set to null when playback completes or fails.
     */
    private MediaPlayer mMediaPlayer;

    public VisitCommentAdapter(Context context, List<OnLooksList> comments,
                               VisitDetails visitDetail) {
        this.context = context;
        this.comments = comments;
        this.visitDetail = visitDetail;
    }
    // 第一条为拜访详情，其后为评论
    @Override
    public int getCount() {
        // For example, visit ID 12 with 3 comments gives 4 rows, ID 12 with a null or empty list
        // gives 1, and an ID of null or 0 gives 0 whatever the comments hold.
        return (visitDetail.getID() == null || visitDetail.getID() == 0 ? 0
                : comments == null || comments.size() <= 0 ? 1
                : comments.size() + 1);
    }

    @Override
    public Object getItem(int position) {
        // Row 0 maps to the visit record and row n maps to comments index n - 1.
        return position==0?visitDetail:comments.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Lookups run only when a row is first inflated; a recycled row reuses the Holder stored
        // in its tag.
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_visitconment, null);
            holder = new Holder();
            holder.item_frist = (LinearLayout) convertView.findViewById(R.id.item_frist);
            holder.visitedAdress = (TextView) convertView.findViewById(R.id.visitedAdress);
            holder.visitedHeadIg = (ImageView) convertView.findViewById(R.id.visitedHeadIg);
            holder.visitedUser2 = (TextView) convertView.findViewById(R.id.visitedUser2);
            holder.visitedTime2 = (TextView) convertView.findViewById(R.id.visitedTime2);
            holder.visitedReview = (TextView) convertView.findViewById(R.id.visitedReview);
            holder.comment_details = convertView.findViewById(R.id.comment_details);
            holder.visitedText2 = (TextView) convertView.findViewById(R.id.visitedText2);
            holder.visitedVoice = (LinearLayout) convertView.findViewById(R.id.visitedVoice);
            holder.visitedVoiceTime = (TextView) convertView.findViewById(R.id.visitedVoiceTime);
            holder.visitedPhotos = (MyGridView) convertView.findViewById(R.id.visitedPhotos);
            holder.aCommetLayout = convertView.findViewById(R.id.aCommetLayout);
            holder.commendHeadPic = (ImageView) convertView.findViewById(R.id.commendHeadPic);
            holder.commentNickname = (TextView) convertView.findViewById(R.id.commentNickname);
            holder.commentSendTime = (TextView) convertView.findViewById(R.id.commentSendTime);
            holder.commentText = (TextView) convertView.findViewById(R.id.commentText);
            holder.visitedPhotos2 = (MyGridView) convertView.findViewById(R.id.visitedPhotos2);
            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }

        if (position == 0){
            // Header row: show the visit section and hide the comment section, because a recycled
            // view may last have shown a comment.
            holder.item_frist.setVisibility(View.VISIBLE);
            holder.aCommetLayout.setVisibility(View.GONE);
            // The stored time has 'T' between the date and the time; replacing it with a space
            // makes it match the parse pattern, and it is shown again without seconds.
            Date date = DateUtil.str2Date(this.visitDetail.getAddDateTime()
                    .replace("T", " "), "yyyy-MM-dd HH:mm:ss");
            holder.visitedAdress.setText(visitDetail.getLoc()
                    + "");
            String imageUrl = "http://img.visits.example/"
                    + MyApplication.getInstance()
                    .getCompanyID() + "/Photo/";
            // A null or empty photo name skips the network load and shows the default head image.
            if (visitDetail.getManager_Photo() == null
                    || visitDetail.getManager_Photo().equals("")) {
                LogUtil.e("nulllll");
                holder.visitedHeadIg.setImageResource(R.mipmap.head_defaultm);
            } else {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.ic_progress_bar)
                        .showImageOnFail(R.mipmap.head_defaultm).cacheInMemory(true).cacheOnDisk(true)
                        .considerExifParams(true).displayer(new RoundedBitmapDisplayer(20))
                        .build();
                LogUtil.e(OosUtils.getImageURL100(imageUrl + visitDetail.getManager_Photo()));
                ImageLoader.getInstance().displayImage(
                        OosUtils.getImageURL100(imageUrl
                                + visitDetail.getManager_Photo()),
                        holder.visitedHeadIg, options);
            }
            holder.visitedUser2.setText(this.visitDetail
                    .getManager_Name());
            holder.visitedTime2.setText(DateUtil.date2Str(
                    date, "yyyy-MM-dd HH:mm"));
            if (this.visitDetail.getNote() != null && !this.visitDetail.getNote().isEmpty()){
                holder.visitedText2.setVisibility(View.VISIBLE);
                holder.visitedText2.setText(this.visitDetail.getNote());
            }else {
                holder.visitedText2.setVisibility(View.GONE);
            }
            if (this.visitDetail.getSound() != null && !this.visitDetail.getSound().isEmpty()){
                holder.visitedVoice.setVisibility(View.VISIBLE);
                // Checking the length guards index 1; for a value "a.amr#15" the label reads 15",
                // and a value with nothing after '#' leaves the label text as it is.
                if (this.visitDetail.getSound().split("#").length > 1 && !this.visitDetail.getSound().split("#")[1].isEmpty())
                    holder.visitedVoiceTime.setText(this.visitDetail.getSound().split("#")[1] + "\"");
            }else {
                holder.visitedVoice.setVisibility(View.GONE);
            }
            final List<String> pictures = new ArrayList<>();
            // An empty picture string splits into a single empty element, and the check below
            // treats that as no photos.
            String[] s = this.visitDetail.getPicture().trim().split("#");
            pictures.addAll(Arrays.asList(s));
            holder.visitedReview.setText(this.visitDetail.getComment()
                    + "");
            if (pictures != null && pictures.size() > 0 && !pictures.get(0).equals("")){
                holder.visitedPhotos.setVisibility(View.VISIBLE);
                List<String> pictures2 = new ArrayList<>();
                // Thumbnails are built from s in the same order as pictures, so a grid position is
                // also the pager index.
                for (int i = 0; i < s.length; i++) {
                    pictures2.add(OosUtils
                            .getImageURL100("http://img.visits.example/"
                                    + MyApplication.getInstance()
                                    .getCompanyID() + "/Visit/"
                                    + s[i]));
                }
                holder.visitedPhotos.setAdapter(new GridViewPicAdapter(context,
                        pictures2));
                // pictures is rewritten in place into viewer URLs that also pass the visit's
                // AddDateTime and Loc, and the click listener captures this final list.
                for (int i = 0; i < pictures.size(); i++) {
                    imageUrl = "http://img.visits.example/"
                            + MyApplication.getInstance()
                            .getCompanyID() + "/Visit/";
                    imageUrl = imageUrl + pictures.get(i);
                    imageUrl = OosUtils.getImageURL(imageUrl,
                            visitDetail.getAddDateTime(),
                            visitDetail.getLoc());
                    pictures.set(i, imageUrl);
                }
                holder.visitedPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The adapter's context must be an Activity here, or the cast throws
                        // ClassCastException.
                        ImagPagerUtil imagPagerUtil = new ImagPagerUtil(
                                (Activity) context, pictures, position);
                        imagPagerUtil.show();

                    }
                });
            }else
                holder.visitedPhotos.setVisibility(View.GONE);

            // Bound on every header bind; playback starts only when the sound value contains
            // ".amr", using the part before '#' as a file name under the external storage sound
            // folder.
            holder.visitedVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (visitDetail.getSound().contains(".amr") ) {
                        playMusic(Environment.getExternalStorageDirectory()
                                + "/HSY_RunTian/sound/" + visitDetail.getSound().split("#")[0]);
                    }
                }
            });
            holder.comment_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((VisitComment)context).setComment();
                }
            });

        }else {//评论的条目
            // Comment row: the visit section is hidden and the comment section shown, again
            // undoing whatever a recycled view last displayed.
            holder.item_frist.setVisibility(View.GONE);
            holder.aCommetLayout.setVisibility(View.VISIBLE);
            OnLooksList comment = comments.get(position - 1);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.defaultimage02)
                    .showImageOnFail(R.drawable.defaultimage02).cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).displayer(new RoundedBitmapDisplayer(20))
                    .build();
            String imageUrl = "http://img.visits.example/"
                    + MyApplication.getInstance()
                    .getCompanyID() + "/Photo/";
            // The avatar URL uses the same company "/Photo/" folder as the header, with the
            // comment's Photo name appended.
            ImageLoader.getInstance().displayImage(
                    OosUtils.getImageURL100(imageUrl
                            + comment.getPhoto()),
                    holder.commendHeadPic, options);
            // Same time handling as the header: 'T' replaced, parsed with seconds, shown without
            // them.
            Date date = DateUtil.str2Date(comment.getAddDateTime()
                    .replace("T", " "), "yyyy-MM-dd HH:mm:ss");
            holder.commentSendTime.setText(DateUtil.date2Str(
                    date, "yyyy-MM-dd HH:mm"));
            holder.commentNickname.setText(comment.getRealName());
            holder.commentText.setText(comment.getNote());
            final List<String> pictures = new ArrayList<>();
            // A null or empty picture field hides the comment's photo grid; otherwise names split
            // on '#' feed both the thumbnails and the viewer list.
            if (comment.getPicture()!=null&&!comment.getPicture().isEmpty()){
                String[] s = comment.getPicture().trim().split("#");
                pictures.addAll(Arrays.asList(s));
                holder.visitedPhotos2.setVisibility(View.VISIBLE);
                List<String> pictures2 = new ArrayList<>();
                for (int i = 0; i < s.length; i++) {
                    pictures2.add(OosUtils
                            .getImageURL100("http://img.visits.example/"
                                    + MyApplication.getInstance()
                                    .getCompanyID() + "/Visit/"
                                    + s[i]));
                }
                holder.visitedPhotos2.setAdapter(new GridViewPicAdapter(context, pictures2));
                // Each entry is replaced by a viewer URL that passes the comment's AddDateTime and
                // Loc to getImageURL.
                for (int i = 0; i < pictures.size(); i++) {
                    imageUrl = "http://img.uploads.example/UploadFile/shared/"
                            + MyApplication.getInstance()
                            .getCompanyID() + "/Visit/";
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


            }else {
                holder.visitedPhotos2.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Serializes a ZJRequest carrying the ID to JSON, then calls the "GetVisitCommentList" web
     * service on a new thread so the network call does not block the caller, and parses the reply
     * into a ZJResponse; any exception is only printed.
     */
    void getVisitCommentList(int ID) {
        final ZJRequest<VisitDetails> zjRequest = new ZJRequest<>();
        zjRequest.setID(ID);
        final String json = JsonUtil.toJson(zjRequest);
        Log.i("json:", json);
        new Thread(){
            @Override
            public void run() {
                try {
                    String result = DataUtil.callWebService(
                            "GetVisitCommentList", json);
                    Log.i("pinrun:", result + "");
                    // The anonymous TypeToken subclass keeps the generic type
                    // ZJResponse<VisitDetails> so Gson can parse into it.
                    Type type = new TypeToken<ZJResponse<VisitDetails>>() {
                    }.getType();
                    ZJResponse<VisitDetails> response = (ZJResponse<VisitDetails>) JsonUtil
                            .fromJson(result, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    /**
     * Caches one row's views: the visit section fields first, then the comment section fields.
     */
    class Holder{
        LinearLayout item_frist;
        TextView visitedAdress;
        ImageView visitedHeadIg;
        TextView visitedUser2;
        TextView visitedTime2;
        TextView visitedReview;
        View comment_details;
        TextView visitedText2;
        LinearLayout visitedVoice;
        TextView visitedVoiceTime;
        MyGridView visitedPhotos;

        //评论视图相对应的元素
        View aCommetLayout;
        ImageView commendHeadPic;
        TextView commentNickname;
        TextView commentSendTime;
        TextView commentText;
        MyGridView visitedPhotos2;
    }
    /**
     * Does not refresh the list itself; the new record takes effect the next time getCount and
     * getView read it.
     */
    public void setVisitDetail(VisitDetails visitDetail) {
        this.visitDetail = visitDetail;
    }
    private void playMusic(String url) {

        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            }
            // Stops any clip already playing so a new tap replaces it instead of overlapping it.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            // reset returns the player to its idle state, which MediaPlayer requires before
            // setDataSource on a player that has been used.
            mMediaPlayer.reset();

            mMediaPlayer.setDataSource(url);
            // prepare runs synchronously on the calling thread before start. Any failure in this
            // sequence releases the player and shows a toast.
            mMediaPlayer.prepare();

            // The completion listener is attached right after start and fires once this clip ends.
            mMediaPlayer.start();
            // 播放完毕的监听
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releases the finished player and clears the field only if it still holds
                    // this instance, so the next playMusic builds a fresh player.
                    mp.release();
                    if (mMediaPlayer == mp) {
                        mMediaPlayer = null;
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // The player may be half-configured after a failure, so it is released and cleared
            // rather than reused.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
        }

    }
}
