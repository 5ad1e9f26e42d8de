/*
 * Binds every Members entry to an item_shoplist row, one row per member with no padding. Each row
 * shows name, address, getTel number and contact, a visit badge for today, an optional distance to
 * ShopActivity.bdLocation decoded from the member's geohash, and a rounded photo or a fixed
 * placeholder. The constructor builds one call popup that the phone and photo listeners fill with
 * the member's contact and getTel value before showing it; the popup's second field dials. Tapping
 * the row body opens Customer2 with the member's details, and two comparators order members by
 * visit time.
 */
package com.galdalor.ruitian.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.DateUtil;
import com.galdalor.ruitian.Util.GeoHash;
import com.galdalor.ruitian.Util.L;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.OosUtils;
import com.galdalor.ruitian.activity.Customer2;
import com.galdalor.ruitian.activity.ShopActivity;
import com.galdalor.ruitian.model.LocationBean;
import com.galdalor.ruitian.model.Members;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopListAdapter extends BaseAdapter {

    /**
     * Builds the shared call popup before rows are bound, because the listeners in getView rely on
     * these fields being set and on ctx being a FragmentActivity.
     */
    public ShopListAdapter(Context ctx, List<Members> list){
        this.context=ctx;
        this.mList=list;

        View popView = LayoutInflater.from(context).inflate(R.layout.pupu_callphone, null);
        phonenub1=(TextView)popView.findViewById(R.id.phone_num1);
        phonenub2=(TextView)popView.findViewById(R.id.phone_num2);
        phonenub2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView textView=(TextView)view;
                // The text is trimmed before the digit check, so " 13800000000 " dials while
                // "138-0000" shows the format toast. An empty result skips both branches and only
                // closes the popup.
                String nubers =textView.getText().toString().trim();
                if(!nubers.isEmpty()&&!nubers.equals("")){
                    Pattern p = Pattern.compile("[0-9]*");
                    Matcher m = p.matcher(nubers);
                    if (m.matches()) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                                .parse("tel:" + nubers.trim()));
                        // ACTION_DIAL fills in the number without placing the call.
                        // FLAG_ACTIVITY_NEW_TASK lets the dialer start from a context that is not
                        // an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        // 0 is Toast.LENGTH_SHORT.
                        Toast.makeText(context, "电话号码格式错误", 0).show();
                    }
                }
                // Closes the popup after the dial, the warning or the empty case alike.
                popupWindow.dismiss();
            }
        });
        pwcancel=(TextView)popView.findViewById(R.id.pwcancel);
        pwcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // Full screen and focusable. The background drawable is what lets the outside-touch
        // setting dismiss the popup.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
    }



    // popupWindow 控件
    private TextView phonenub1,phonenub2, pwcancel;

    private PopupWindow  popupWindow2;
    /**
     * Shared by all rows and refilled on each tap before it is shown.
     */
    private PopupWindow  popupWindow;

    /**
     * Kept by reference, so the row count follows the caller's list exactly after
     * notifyDataSetChanged.
     */
    private List<Members> mList;
    private Context context;

    @Override
    public int getCount() {
        // One row per member; an empty list gives no rows.
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_shoplist, null);
            holder = new Holder();
            holder.listItem = (RelativeLayout)view.findViewById(R.id.shop_item);
            holder.shopName = (TextView) view.findViewById(R.id.shop_name);
            holder.shopAdress = (TextView) view.findViewById(R.id.shop_adress);
            holder.shopTel = (TextView) view.findViewById(R.id.shop_tel);
            holder.shopGPS = (TextView) view.findViewById(R.id.shop_gps);
            holder.shopIg = (ImageView) view.findViewById(R.id.shop_ig);
            holder.gps=(ImageView)view.findViewById(R.id.gps);
            holder.hasVisited= (TextView)view.findViewById(R.id.hasVisited);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        // Every row here is shown, so any visibility a recycled row carried is reset.
        holder.listItem.setVisibility(View.VISIBLE);

        final Members members = mList.get(i);
        holder.shopName.setText(members.getRealName().trim());
        holder.shopAdress.setText(members.getAddress().trim());

        //拜访时间
        String visitTime=members.getVisitTime();
        // The cutoff is today's date with the time 00:00:01. A visit after it shows a green 已拜访,
        // and a visit at or before it, or no visit time, shows a grey 未拜访. For example, a visit
        // today at 09:30 counts as visited, and one yesterday does not.
        if(visitTime!=null&&!visitTime.equals("")){
            Date date=DateUtil.str2Date(members.getVisitTime());
            Date dateNow=DateUtil.str2Date(DateUtil.date2Str(new Date(System.currentTimeMillis()),"yyyy-MM-dd 00:00:01"));
            L.e(DateUtil.date2Str(new Date(System.currentTimeMillis()),"yyyy-MM-dd 00:00:01"));
            if(date.getTime()<=dateNow.getTime()){
                holder.hasVisited.setText("未拜访");
                holder.hasVisited.setTextColor(Color.parseColor("#8e8787"));
            }else{
                holder.hasVisited.setText("已拜访");
                holder.hasVisited.setTextColor(Color.parseColor("#ff669900"));
            }
        }else{
            holder.hasVisited.setText("未拜访");
            holder.hasVisited.setTextColor(Color.parseColor("#8e8787"));
        }
        //客户电话
        String Tel = members.getTel();
        // A null telephone and a null contact become empty strings, so the label never shows
        // "null". For example, telephone null and contact "Sales" produce " Sales".
        if (null == Tel)
            Tel = "";
        else
            Tel = Tel.trim();
        String contact = members.getContact();
        if (null == contact)
            contact = "";
        else
            contact = contact.trim();
        // Passes member fields to Customer2 as extras under fixed keys; Type is always 0 here.
        holder.listItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Customer2.class);

                intent.putExtra("Member_Id", members.getID());
                intent.putExtra("Member_Name", members.getRealName());
                intent.putExtra("Member_Address", members.getAddress());
                intent.putExtra("Member_Picture", members.getPicture());
                intent.putExtra("Flag", members.getFlag());
                intent.putExtra("VisitNum", members.getVisitNum());
                intent.putExtra("OrderNum", members.getOrderNum());
                intent.putExtra("AgreementNum", members.getAgreementNum());
                intent.putExtra("Type", 0);
                intent.putExtra("Manager_ID",members.getManager_ID());

                context.startActivity(intent);
            }
        });
        // Built from the null-safe values, whereas the popup fields below take getContact and
        // getTel as they are.
        holder.shopTel.setText(Tel + " " + contact);
        // Rebound on every bind so that a recycled row targets the member it now shows.
        holder.shopTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phonenub1.setText(members.getContact());
                phonenub2.setText(members.getTel());
                // Anchored to the activity's decor view, which requires context to be a
                // FragmentActivity.
                popupWindow.showAtLocation(((FragmentActivity) context).getWindow()
                        .getDecorView(), Gravity.BOTTOM, 0, 0);

            }
        });

        // The photo opens the same call popup as the phone text.
        holder.shopIg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phonenub1.setText(members.getContact());
                phonenub2.setText(members.getTel());
                popupWindow.showAtLocation(((FragmentActivity) context).getWindow()
                        .getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        });

        // TextUtils.isEmpty treats null and "" alike. With a geohash, the icon and label are shown
        // and the label is cleared first. It gets a distance only if the geohash decodes and
        // bdLocation holds a fix; otherwise it stays visible but blank.
        if(!TextUtils.isEmpty(members.getGeohash())){
            //设置显示距离

            GeoHash geoHash=new GeoHash();
            LocationBean locationBean = geoHash.getLocation(members.getGeohash());
            holder.shopGPS.setVisibility(View.VISIBLE);
            holder.gps.setVisibility(View.VISIBLE);
            holder.shopGPS.setText("");
            if(locationBean!=null&& ShopActivity.bdLocation!=null) {
                float results[] = new float[3];
                // results[0] receives the distance in metres.
                Location.distanceBetween(locationBean.getLat(), locationBean.getLng(),
                        ShopActivity.bdLocation.getLatitude(), ShopActivity.bdLocation.getLongitude(), results);
                // "#.0" keeps one decimal and drops a leading zero. 850 m shows "850.0M", 0.4 m
                // shows ".4M", and 2345 m shows "2.3KM".
                DecimalFormat   df=new DecimalFormat("#.0");
                if (results[0]< 1000) {
                    holder.shopGPS.setText(df.format(results[0])+"M");
                } else {
                    holder.shopGPS.setText(df.format(results[0]/1000)+"KM");
                }

            }
        }else{
            // Without a geohash, both views are hidden so a recycled row loses its old distance.
            holder.gps.setVisibility(View.GONE);
            holder.shopGPS.setVisibility(View.GONE);
        }
        // Only a non-empty photo name triggers a load. Otherwise the placeholder is set directly,
        // which also replaces a recycled row's earlier photo.
        if (members.getPhoto() != null && !members.getPhoto().equals("")) {
            // The base path is per company. The full path is logged, then passed through
            // OosUtils.getImageURL100 before loading.
            String URI = "http://img.cdn.example/" + MyApplication.getInstance().getCompanyID() + "/Photo/";
            LogUtil.e("image", URI + members.getPhoto());
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.shouye_03) //设置图片在下载期间显示的图片
                    .showImageForEmptyUri(R.drawable.headviewbg)//设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.mipmap.shouye_03)  //设置图片加载或解码过程中发生错误显示的图片
                    .cacheInMemory(true)  //设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)  //设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .displayer(new RoundedBitmapDisplayer(20)) //设置成圆角图片
                    .build();
            /** 加载图片*/
            ImageLoader.getInstance().displayImage(OosUtils.getImageURL100(URI + members.getPhoto()), holder.shopIg, options);
        } else {
            holder.shopIg.setImageResource(R.mipmap.shouye_03);
        }

        return view;
    }

    /**
     * Orders members by visit time, earliest first. It calls getTime() on each parsed result, so
     * every compared member needs a visit time that DateUtil.str2Date turns into a Date. The raw
     * type casts each element, so the list must hold only Members.
     */
    Comparator comparatorSequence = new Comparator() {
        @Override
        public int compare(Object o, Object t1) {

            Members s1=(Members)o;
            Members s2 = (Members) t1;
            long time1 = DateUtil.str2Date(s1.getVisitTime()).getTime();
            long time2=DateUtil.str2Date(s2.getVisitTime()).getTime();

            return Long.compare(time1, time2);
        }
    };

    /**
     * Gives the same earliest-first ordering as comparatorSequence and has the same needs on visit
     * time and element type.
     */
    Comparator comparatorVisitTime = new Comparator() {
        @Override
        public int compare(Object o, Object t1) {
            Members s1=(Members)o;
            Members s2 = (Members) t1;
            long time1 = DateUtil.str2Date(s1.getVisitTime()).getTime();
            long time2=DateUtil.str2Date(s2.getVisitTime()).getTime();

            return Long.compare(time1, time2);
        }
    };


        /**
         * Caches a row's child views in its tag, so lookups run only when the row is first
         * inflated.
         */
        class Holder {
        TextView shopName, shopAdress, shopTel, shopGPS,hasVisited;
        ImageView shopIg,gps;
        RelativeLayout listItem;
    }

}
