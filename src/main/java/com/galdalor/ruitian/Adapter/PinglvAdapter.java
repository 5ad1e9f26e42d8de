/*
 * Shows a list of visit records in a ListView, one row per VisitDetails item. Each row carries the
 * manager's photo and name, the visit time, the location, the member's name and address, the visit
 * type and the comment count. getView reuses recycled rows through a Holder kept in the view's
 * tag, and binds fresh click listeners on every call. Tapping the comment area opens VisitComment
 * for a result. Tapping anywhere else on the row goes through onClickItem to open Customer2 for
 * that member.
 */
package com.galdalor.ruitian.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.DateUtil;
import com.galdalor.ruitian.Util.VisitDetails;
import com.galdalor.ruitian.activity.Customer2;
import com.galdalor.ruitian.activity.VisitComment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Date;
import java.util.List;

public class PinglvAdapter extends BaseAdapter {
        

	/**
	 * This must be an Activity, because the comment click casts it to Activity to call
	 * startActivityForResult.
	 */
	private Context context;
	private List<VisitDetails> visitDetails;

	public PinglvAdapter(Context context, List<VisitDetails> visitDetails) {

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

	/**
	 * Caches a row's child views, so findViewById runs only when a row is first inflated and not
	 * on each rebind.
	 */
	class Holder {
		public TextView name;
		public TextView time;
		public TextView address;
		public TextView kehu_name;
		public TextView kehu_address;
		public TextView work;
		public ImageView ig;
		public TextView visitedReviewCount;
		public LinearLayout comment_details;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null)
		{
			// A new row is inflated only when the list has no recycled view to offer, and its
			// Holder is stored with setTag for later reuse.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_baifang, null);
			holder = new Holder();
			holder.ig = (ImageView) convertView.findViewById(R.id.ig);
			
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.kehu_name = (TextView) convertView.findViewById(R.id.kehu_name);
			holder.kehu_address = (TextView) convertView.findViewById(R.id.kehu_address);
			holder.work = (TextView) convertView.findViewById(R.id.work);
			holder.comment_details = (LinearLayout) convertView.findViewById(R.id.comment_details);
			holder.visitedReviewCount = (TextView) convertView.findViewById(R.id.visitedReviewCount);

			convertView.setTag(holder);
		} else
		{
			holder = (Holder) convertView.getTag();
		}

		// AddDateTime has its T separator swapped for a space so that a value shaped like
		// yyyy-MM-ddTHH:mm:ss matches the parse pattern; the parsed Date is then formatted back
		// with the same pattern for the time field.
		final VisitDetails visitDetail = visitDetails.get(position);

		// 时间
		Date date = DateUtil.str2Date(visitDetail.getAddDateTime().replace("T", " "), "yyyy-MM-dd HH:mm:ss");

		// Only a non-null, non-empty photo file name starts a network load, with a progress image
		// while loading and the default head image on failure.
		if (visitDetail.getManager_Photo()!=null&&!visitDetail.getManager_Photo().equals("")) {
			DisplayImageOptions options;
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.mipmap.ic_progress_bar) 
					.showImageOnFail(R.mipmap.head_defaultm) 

					.cacheInMemory(true) // 内存缓存
					.cacheOnDisk(true) // 硬盘缓存
					.considerExifParams(true)// 允许解析图像的EXIF参数生效
					.displayer(new RoundedBitmapDisplayer(20)) // 可以设置图片圆角
					.build(); // 创建配置过得DisplayImageOption对象
			// The photo folder is chosen by the application's current company ID, and the record's
			// photo file name is appended to it.
			String head_photo_path = "http://img.media-host.example/UploadFile/tenant/"+MyApplication.getInstance().getCompanyID()+"/Photo/";
			ImageLoader.getInstance().displayImage(head_photo_path + visitDetail.getManager_Photo(), holder.ig, options);
		} else {
			// A recycled ImageView may still have a load pending for the row it showed before, so
			// that task is cancelled first; otherwise it could replace the default head image
			// later.
			ImageLoader.getInstance().cancelDisplayTask(holder.ig);
			holder.ig.setImageResource(R.mipmap.head_defaultm);
		}
		// Concatenating with "" turns a null field into the text "null" instead of throwing.
		holder.name.setText(visitDetail.getManager_Name() + "");
		holder.time.setText(DateUtil.date2Str(date, "yyyy-MM-dd HH:mm:ss"));
		holder.address.setText(visitDetail.getLoc() + "");
		
		holder.kehu_name.setText( visitDetail.getMember_Name() + "");
		
		holder.kehu_address.setText( visitDetail.getMember_Address() + "");
		holder.work.setText(visitDetail.getType() + "");

		holder.visitedReviewCount.setText( visitDetail.getComment() + "");
		
		// Listeners are set again on every bind so each click uses this position's record, not the
		// one the recycled view showed before.
		holder.comment_details.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The whole record and its ID as a string are passed on; the reply returns to the
				// hosting activity's onActivityResult with request code 101.
				Intent intent = new Intent(context,VisitComment.class);
				intent.putExtra("visidetail", visitDetail);
				intent.putExtra("ItemID", visitDetail.getID() + "");
				((Activity) context).startActivityForResult(intent, 101);
				
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickItem(visitDetail);
				
			}
		});
		return convertView;
	}
	/**
	 * Opens the Customer2 screen for the visit's member, passing its ID, name, address, an empty
	 * picture value and a numeric type code; any exception is printed and no screen opens.
	 */
	void onClickItem(VisitDetails m)
	{
		try
		{
			Intent intent = new Intent(context, Customer2.class);
			intent.putExtra("Member_Id", m.getMember_ID());
			intent.putExtra("Member_Name", m.getMember_Name());
			intent.putExtra("Member_Address", m.getMember_Address());

			intent.putExtra("Member_Picture", "");
			int Type=0;
			// Each of the eight type labels maps in order to 0 through 7, and any other label
			// keeps 0. A null type makes the string switch throw NullPointerException, which the
			// catch below absorbs.
			switch (m.getType())
			{
				case "拜访":
					Type=0;
					break;
				case "堆箱":
					Type=1;
					break;
				case "冰冻化":
					Type=2;
					break;
				case "货架":
					Type=3;
					break;
				case "广宣":
					Type=4;
					break;
				case "库存":
					Type=5;
					break;
				case "订单":
					Type=6;
					break;
				case "竞品":
					Type=7;
					break;
			}
			intent.putExtra("Type", Type);
			

			context.startActivity(intent);
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
}
