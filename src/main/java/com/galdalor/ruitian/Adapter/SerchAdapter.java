/*
 * Binds a list of Members to item_shoplist rows, always offering at least ten rows and hiding
 * those past the end of the list. Each visible row shows name, address, mobile and contact, a
 * visit badge for today, the straight-line distance to ShopActivity.bdLocation decoded from the
 * member's geohash, and a rounded avatar loaded by ImageLoader. One call popup is built in the
 * constructor and shared by all rows. Tapping a row's phone text or avatar fills the popup's two
 * fields with that member's contact and mobile and shows it, and the popup's number field then
 * dials or the cancel field closes it. Tapping the row body opens Customer2 with the member's
 * details.
 */
package com.galdalor.ruitian.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.DateUtil;
import com.galdalor.ruitian.Util.GeoHash;
import com.galdalor.ruitian.Util.L;
import com.galdalor.ruitian.Util.OosUtils;
import com.galdalor.ruitian.activity.Customer2;
import com.galdalor.ruitian.activity.ShopActivity;
import com.galdalor.ruitian.model.LocationBean;
import com.galdalor.ruitian.model.Members;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用户(客户)搜索适配器
 */
public class SerchAdapter extends BaseAdapter {

    /**
     * The caller's list is stored by reference, not copied, so changes to it show up after
     * notifyDataSetChanged.
     */
    private List<Members> mList;
    private Context context;

    /**
     * Builds the shared call popup before any row is bound, because the row listeners in getView
     * rely on phonenub1, phonenub2 and popupWindow being set. ctx must be a FragmentActivity,
     * since those listeners and HidenSoftInput cast it to one.
     */
    public SerchAdapter(Context ctx, List<Members> list) {
        context = ctx;
        mList = list;

        // Inflated without a parent because the view becomes the popup's content rather than part
        // of the list.
        View popView = LayoutInflater.from(context).inflate(R.layout.pupu_callphone, null);
        phonenub1 = (TextView) popView.findViewById(R.id.phone_num1);
        phonenub2 = (TextView) popView.findViewById(R.id.phone_num2);
        // Only the second field dials; phonenub1 only displays the contact and has no listener.
        phonenub2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView textView = (TextView) view;
                String nubers = textView.getText().toString();
                // Empty text skips dialing but still falls through to the dismiss at the end.
                if (!nubers.isEmpty() && !nubers.equals("")) {
                    // Matching runs on the untrimmed text, so only pure digits pass. "13800000000"
                    // dials, while "138-0000" or a number with surrounding spaces shows the format
                    // toast. An empty string would also match "[0-9]*", which is why the emptiness
                    // check comes first.
                    Pattern p = Pattern.compile("[0-9]*");
                    Matcher m = p.matcher(nubers);
                    if (m.matches()) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                                .parse("tel:" + nubers.trim()));
                        // ACTION_DIAL only opens the dialer with the number filled in.
                        // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an
                        // activity.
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
        pwcancel = (TextView) popView.findViewById(R.id.pwcancel);
        pwcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // Full screen and focusable, so the popup takes input while it is shown; the row listeners
        // anchor it at the bottom of the window.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A background drawable is set so that the outside-touch setting below can dismiss the
        // popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

    }

    @Override
    public int getCount() {
        // Reports at least ten rows. With 3 members the list gets 10 rows and getView hides
        // positions 3 to 9; with 25 members it gets 25.
        return 10 <= mList.size() ? mList.size() : 10;
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Recycled rows keep their previous texts, colours, visibility and listeners, so each
        // branch below resets all of them.
        Holder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_shoplist, null);
            holder = new Holder();
            holder.listItem = (RelativeLayout) view.findViewById(R.id.shop_item);
            holder.shopName = (TextView) view.findViewById(R.id.shop_name);
            holder.shopAdress = (TextView) view.findViewById(R.id.shop_adress);
            holder.shopTel = (TextView) view.findViewById(R.id.shop_tel);
            holder.shopGPS = (TextView) view.findViewById(R.id.shop_gps);
            holder.shopIg = (ImageView) view.findViewById(R.id.shop_ig);
            holder.gps = (ImageView) view.findViewById(R.id.gps);
            holder.hasVisited= (TextView)view.findViewById(R.id.hasVisited);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // Positions past the data are the padding rows from getCount and are hidden in the else
        // branch.
        if (i < mList.size()) {

            view.setVisibility(View.VISIBLE);
            final Members members = mList.get(i);

            holder.shopName.setText(members.getRealName().trim());
            holder.shopAdress.setText(members.getAddress().trim());

            // A missing mobile leaves only a leading space before the contact.
            if (members.getMobile() == null) {
                holder.shopTel.setText(" " + members.getContact());
            } else
                holder.shopTel.setText(members.getMobile() + " " + members.getContact());

            String visitTime=members.getVisitTime();
            // The cutoff is today's date with the fixed time 00:00:01, from the pattern
            // "yyyy-MM-dd 00:00:01". A visit time after it shows a green 已拜访, and one at or before
            // it, or no visit time at all, shows a grey 未拜访. For example, a visit today at 09:30
            // counts as visited, and one yesterday evening does not.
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


            // Reattached on every bind so that a recycled row opens the popup for the member it
            // now shows, not the one it showed first.
            holder.shopTel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    phonenub1.setText(members.getContact());
                    phonenub2.setText(members.getMobile());
                    // Anchored to the activity's decor view, which requires context to be a
                    // FragmentActivity.
                    popupWindow.showAtLocation(((FragmentActivity) context).getWindow()
                            .getDecorView(), Gravity.BOTTOM, 0, 0);

                }
            });

            // The avatar opens the same call popup as the phone text.
            holder.shopIg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    phonenub1.setText(members.getContact());
                    phonenub2.setText(members.getMobile());
                    popupWindow.showAtLocation(((FragmentActivity) context).getWindow()
                            .getDecorView(), Gravity.BOTTOM, 0, 0);
                }
            });

            // Passes member fields to Customer2 as extras under fixed keys; Type is always 0 from
            // this list.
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
                    intent.putExtra("Manager_ID", members.getManager_ID());
                    context.startActivity(intent);
                }
            });


            // The distance label and icon appear only when the geohash decodes and
            // ShopActivity.bdLocation already holds a fix; otherwise both are hidden so a recycled
            // row drops its old value.
            if (members.getGeohash() != null && !members.getGeohash().isEmpty()) {

                GeoHash geoHash = new GeoHash();
                LocationBean locationBean = geoHash.getLocation(members.getGeohash());
                BDLocation location = ShopActivity.bdLocation;
                if (locationBean != null && location != null) {
                    holder.shopGPS.setVisibility(View.VISIBLE);
                    holder.gps.setVisibility(View.VISIBLE);
                    float results[] = new float[3];
                    // results[0] receives the distance in metres between the member and the
                    // current position.
                    Location.distanceBetween(locationBean.getLat(), locationBean.getLng(),
                            location.getLatitude(), location.getLongitude(), results);
                    Log.i("location1", "getLat" + location.getLatitude() + "getLng" + location.getLongitude());
                    Log.i("location2", "getLat" + locationBean.getLat() + "getLng" + locationBean.getLng() + "result，" + results[0]);
                    // "#.0" keeps one decimal and drops a leading zero. 850 m shows "850.0M" and
                    // 0.4 m shows ".4M", while 2345 m becomes 2.345 km and shows "2.3KM".
                    DecimalFormat df = new DecimalFormat("#.0");
                    if (results[0]< 1000) {
                        holder.shopGPS.setText(df.format(results[0])+"M");
                    } else {
                        holder.shopGPS.setText(df.format(results[0] / 1000)+"KM");
                    }
                } else {
                    holder.gps.setVisibility(View.GONE);
                    holder.shopGPS.setVisibility(View.GONE);
                }
            } else {
                holder.gps.setVisibility(View.GONE);
                holder.shopGPS.setVisibility(View.GONE);
            }

            // The photo base path is per company, read from the application instance on each bind;
            // the member's photo name is appended and passed through OosUtils.getImageURL100
            // before loading.
            String URI = "http://img.cdn.example/" + MyApplication.getInstance().getCompanyID() + "/Photo/";
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.head_defaultm) //设置图片在下载期间显示的图片
                    .showImageForEmptyUri(R.mipmap.head_defaultm)//设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.mipmap.head_defaultm)  //设置图片加载或解码过程中发生错误显示的图片
                    .cacheInMemory(true)  //设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)  //设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .displayer(new RoundedBitmapDisplayer(20)) //设置成圆角图片
                    .build();
            /** 加载图片*/
            ImageLoader.getInstance().displayImage(OosUtils.getImageURL100(URI + members.getPhoto()), holder.shopIg, options);
        } else {
            // The row is hidden rather than removed, so getCount's minimum of ten rows still
            // holds.
            view.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Caches a row's child views in its tag, so findViewById runs only when the row is first
     * inflated.
     */
    class Holder {
        TextView shopName, shopAdress, shopTel, shopGPS, hasVisited;
        ImageView shopIg, gps;
        RelativeLayout listItem;
    }

    // popupWindow 控件
    private TextView phonenub1, phonenub2, pwcancel;
    /**
     * One popup serves every row; its two text fields are overwritten on each tap before it is
     * shown.
     */
    private PopupWindow popupWindow;
    void init() {

    }




    /**
     * Hides the soft keyboard using the activity decor view's window token; context must be a
     * FragmentActivity.
     */
    void HidenSoftInput() {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(((FragmentActivity) context).getWindow().getDecorView()
                        .getWindowToken(), 0);
    }




}
