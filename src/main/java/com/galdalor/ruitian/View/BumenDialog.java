/*
 * A dialog for picking a department from a tree that is browsed one level at a time. The
 * constructor loads the children of the starting department into dLists, and the inner adapter
 * uses that same list object. Tapping a row's arrow or the back icon loads another level on a
 * worker thread into dLists0 and posts message 4. The handler then copies that level into dLists
 * and refreshes the list and the title. Row taps change department_Id and department_Name, which
 * callers read after the confirm or cancel callback fires.
 */
package com.galdalor.ruitian.View;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.ViewHolder;
import com.galdalor.ruitian.manager.DepartmentManager;
import com.galdalor.ruitian.model.Departments;

import java.util.ArrayList;
import java.util.List;

public class BumenDialog {
	private Context mContext;
	private View dialogView;
	private TextView customdialog_sure,titleTxt;
	private TextView customdialog_no;
	private AlertDialog alertDialog;
	private ListView mListView;
	private ImageView back;
	/**
	 * Read only in show(), so set them through showTrue/showFalse before calling it.
	 */
	private boolean isShowTrue = true, isShowFalse = true;
	private OnMyDialogClickListener onMyDialogClickListener;
	private int department_Id;//当前选中的部门id
	private int department_Id_y;//原始id;
	private int department_Ids;//之前选择的ID，后面不变
	/**
	 * Parent of the level shown now; the back icon loads this level.
	 */
	private int ParentID;//上一级部门ID
	/**
	 * Parent of the starting level; back stops once ParentID returns to this value.
	 */
	private int ParentIDs;//上一级部门ID
	private int department_ParentID;//当前内容的上级ID
	private String department_Name;
	private String department_list;
	
	/**
	 * Filled by worker threads with the next level to show; the handler copies it into dLists on
	 * the main thread.
	 */
	private List<Departments> dLists0=new ArrayList<Departments>();

	private List<Departments> dLists=new ArrayList<Departments>();
	
	private DAdapter dAdapter;
	
	private DepartmentManager departmentManager;
	
	//点击监听
	private View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.cancel:
						if (onMyDialogClickListener != null) {
							onMyDialogClickListener.onFlaseClick(BumenDialog.this);
						}
						break;
					case R.id.p_close:
						if (onMyDialogClickListener != null) {
							onMyDialogClickListener.onFlaseClick(BumenDialog.this);
						}
						break;
					case R.id.p_submit:
						if (onMyDialogClickListener != null) {
							onMyDialogClickListener.onTrueClick(BumenDialog.this);
						}
						break;
					}
				}
	};
	
	//部门查询结束后回调，刷新列表和标题
	private Handler myHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 4:
				// dLists is the same list object the adapter holds, so it is refilled in place;
				// assigning a new list here would leave the adapter showing the old one.
				dLists.clear();
				dLists.addAll(dLists0);
				dAdapter.notifyDataSetChanged();
				if(titleTxt!=null){
					// The title names the department whose children are listed.
					titleTxt.setText(departmentManager.getDepartment(department_ParentID));
				}
				break;
			default:
				break;
			}
		};
	};
	
	public int getDepartment_Id() {
		return department_Id;
	}
	public String getDepartment_Name() {
		return department_Name;
	}
	/**传入id*/
	public BumenDialog(Context context,int department) {
		mContext = context;
		// department_Id_y keeps the passed id for the fallback name, while initView may move
		// department_Id up to the parent.
		department_Id = department;
		department_Id_y = department;
		initView();
	}


	private void initView() {
		department_list=MyApplication.preferences.getString("DepartmentList", "0");
		
		departmentManager=DepartmentManager.getInstance(mContext);
		
		department_Name=departmentManager.getDepartmentName(department_Id_y);
		// Save_type must hold an integer string or parseInt throws. With type 5 the list starts
		// one level up, so for department 12 under 3 it lists the children of 3, with 3 as the
		// current selection.
		if(Integer.parseInt(MyApplication.preferences.getString("Save_type", "0"))==5)//类型5时从上级部门开始
			department_Ids=departmentManager.getParentID(department_Id);
		else
			department_Ids=department_Id;
		department_Id=department_Ids;
		department_ParentID=department_Id;
		//上级ID
		ParentIDs=departmentManager.getParentID(department_Id);
		
		ParentID=ParentIDs;
		
		//获取部门ID下的子部门列表
		dLists=departmentManager.getDepartments(department_Id, false);
		dAdapter = new DAdapter(dLists);
		dAdapter.notifyDataSetChanged();
		
		dialogView = LayoutInflater.from(mContext).inflate(
				R.layout.peisongshang, null);
		titleTxt=(TextView) dialogView.findViewById(R.id.title);
		titleTxt.setText(departmentManager.getDepartment(department_ParentID));
		titleTxt.setGravity(Gravity.CENTER);
		customdialog_sure = (TextView) dialogView.findViewById(R.id.p_submit);

		customdialog_no = (TextView) dialogView.findViewById(R.id.p_close);
		
		mListView = (ListView) dialogView.findViewById(R.id.p_list);
		mListView.setAdapter(dAdapter);
		
		back=(ImageView) dialogView.findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				//有上一级而且不是最大的那个级别
				if(ParentID!=ParentIDs){
					// Copied to a final local for the thread, since ParentID is reassigned below.
					final int pid=ParentID;
					new Thread(){
						@Override
						public void run() {
							dLists0=departmentManager.getDepartments(pid,false);
							// An empty level leaves the list, the title and ParentID unchanged.
							if(dLists0.size()>0){
								//id拿到
								department_ParentID=pid;
								ParentID=departmentManager.getParentID(pid);
								myHandler.sendEmptyMessage(4);
							}
						}
					}.start();
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
				// Tapping a new row selects it, while tapping the selected row or department_Ids
				// resets to department_Ids with the original department's name. For example, with
				// department_Ids 10, tapping 12 selects 12 and tapping 12 again returns to 10.
				if(department_Id!=dLists.get(position).getID()&&department_Ids!=dLists.get(position).getID()){
					department_Id=dLists.get(position).getID();
					department_Name = dLists.get(position).getName();
				}else{
					department_Id = department_Ids;
					department_Name=departmentManager.getDepartment(department_Id_y);
				}
				// Redraws the rows so the check mark follows department_Id.
				dAdapter.notifyDataSetChanged();
					}
		});

		customdialog_sure.setOnClickListener(onClickListener);
		customdialog_no.setOnClickListener(onClickListener);

		// Built once here; setWindowsType, setCancel and setOnDismissListener all act on this
		// instance.
		alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.setIcon(R.color.white);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setView(dialogView, -1, -1, 0, -1);
	}

	/**
	 * dialog的type具体请查等Windows.LayoutParams.Type中的对应属性
	 * 
	 * @param type
	 *            Windows.LayoutParams.Type中的对应属性
	 */
	public void setWindowsType(int type) {
		alertDialog.getWindow().setType(type);
	}

	public void showTrue(boolean b) {
		isShowTrue = b;
	}

	public void showFalse(boolean b) {
		isShowFalse = b;
	}

	public void setOnMyDialogClickListener(
			OnMyDialogClickListener onMyDialogClickListener) {
		this.onMyDialogClickListener = onMyDialogClickListener;
	}

	public void removeOnMyDialogClickListener() {
		onMyDialogClickListener = null;
	}

	public void show() {
		// Buttons are only hidden here; nothing in this class makes them visible again.
		if (!isShowTrue) {
			this.customdialog_sure.setVisibility(View.GONE);
		}
		if (!isShowFalse) {
			this.customdialog_no.setVisibility(View.GONE);
		}
		alertDialog.show();
	}

	public void setCancel(boolean b) {
		alertDialog.setCancelable(b);
	}

	// 关闭Dialog
	public void dismiss() {
		// cancel() runs any cancel listener and then dismisses, so a listener set through
		// setOnDismissListener also fires.
		alertDialog.cancel();
	}

	// 显示内容
	public void setTitle(String text) {
		this.titleTxt.setText(text);
	}

	// 自定义显示内容--确定
	public void setTuerText(String text) {
		this.customdialog_sure.setText(text);
	}

	// 自定义显示内容--取消
	public void setFalseText(String text) {
		this.customdialog_no.setText(text);
	}

	public interface OnMyDialogClickListener {
		/**
		 * 点击确定
		 * </br>注意：如果使用removeOnMyDialogClickListener()移除监听将不会回调
		 * 
		 * @param dialog
		 *            dialog本类
		 */
		void onTrueClick(BumenDialog dialog);

		/**
		 * 点击取消
		 * </br>注意：如果使用removeOnMyDialogClickListener()移除监听将不会回调
		 * 
		 * @param dialog
		 *            dialog本类
		 */
		void onFlaseClick(BumenDialog dialog);
	}


	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		if(alertDialog!=null){
			alertDialog.setOnDismissListener(onDismissListener);
		}
	}
	
	//读取保存的部门列表，以逗号重新拼接
	public String getDepartment_list() {
		String dList="";
		// split drops trailing empty parts, so "3,5," comes back as "3,5". An empty preference
		// gives [""], which becomes "," and is trimmed back to "".
		String[] dps=MyApplication.preferences.getString("DepartmentList", "").split(",");
		int i;
		for(i=0;i<dps.length;i++){
			dList+=dps[i]+",";
		}
		if(dList.length()>0){
			dList=dList.substring(0, dList.length()-1);
		}
		return dList;
	}


	/**
	 * Each row shows the name, a check mark when its ID equals department_Id, and an arrow when
	 * the department has sub-departments.
	 */
	private class DAdapter extends BaseAdapter{
		private List<Departments> mList;
		
		public DAdapter(List<Departments> mList) {
			super();
			this.mList = mList;
		}
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id; item clicks read dLists by position instead.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int p=position;
			if(convertView==null){
				convertView=LayoutInflater.from(mContext).inflate(R.layout.item_distributor, parent,false);
			}
			TextView mTimeView=ViewHolder.get(convertView, R.id.distributor_name);
			ImageView mCheckBox=ViewHolder.get(convertView, R.id.distributor_choose);
			mTimeView.setText(mList.get(position).getName());
			if(department_Id==mList.get(p).getID()){
				mCheckBox.setVisibility(View.VISIBLE);
			}else{
				mCheckBox.setVisibility(View.INVISIBLE);
			}
			//新的下一级
			ImageView next=ViewHolder.get(convertView, R.id.distributor_next);
			//去点击部门下面是否有下一级有的话才可以往下面走哦
			if(departmentManager.getDepartments(dLists.get(p).getID(),false).size()>0){//为了正确 显示
				next.setVisibility(View.VISIBLE);
			}else{
				next.setVisibility(View.INVISIBLE);
			}
			
			//点击可以往下面走哦
			next.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					new Thread(){
						@Override
						public void run() {
							dLists0=departmentManager.getDepartments(mList.get(p).getID(),false);
							if(dLists0.size()>0){
								//id拿到
								department_ParentID=mList.get(p).getID();
								// The parent of the tapped row is the level being left, so back
								// returns to it.
								ParentID=mList.get(p).getParentID();
								myHandler.sendEmptyMessage(4);
							}
						}
					}.start();
				}
			});
			return convertView;
		}
		
	}
	
}
