package com.galdalor.ruitian.swipelistview;

/**
 * Listener for swipe list events; most methods take the item position in the list.
 */
public interface SwipeListViewListener {
	//开启
	void onOpened(int position, boolean toRight);

	//关闭
	void onClosed(int position, boolean fromRight);

	//列表改变
	void onListChanged();

	//移动
	void onMove(int position, float x);

	//开始打开
	void onStartOpen(int position, int action, boolean right);

	//开始关闭
	void onStartClose(int position, boolean right);

	//点击前面页面
	void onClickFrontView(int position);

	//点击后面页面
	void onClickBackView(int position);

	//消失
	void onDismiss(int[] reverseSortedPositions);

	//最后一条
	void onLastListItem();

	//第一条
	void onFirstListItem();

	//改变滑动模式
	int onChangeSwipeMode(int position);

	//选择开始
	void onChoiceStarted();

	//选择结束
	void onChoiceEnded();

	//选择改变
	void onChoiceChanged(int position, boolean selected);
}
