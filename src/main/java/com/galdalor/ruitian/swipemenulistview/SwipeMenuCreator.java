/*
 * Single-method callback handed a SwipeMenu whenever a menu is created.
 */
package com.galdalor.ruitian.swipemenulistview;

/**
 * 菜单创建
 * 
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
