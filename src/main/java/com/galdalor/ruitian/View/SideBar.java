/*
 * Draws 27 index letters in equal vertical cells and maps touches back to a cell. When a finger
 * reaches a new cell, that letter appears in the linked TextView and the linked ListView jumps to
 * its section. Lifting or cancelling clears the highlight and hides the text. Both links are
 * optional and set from outside.
 */
package com.galdalor.ruitian.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * Vertical A-Z index bar beside a contact list. Touching a letter shows it in the hint text view
 * and moves the list to the first row of that letter, found through the adapter's SectionIndexer
 * (getPositionForSection with the letter's char code).
 */
public class SideBar extends View {

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint();
    /**
     * Index of the highlighted letter, or -1 when none is touched.
     */
    private int choose = -1;
    private TextView textView;
    private ListView listView;

    public SideBar(Context context) {
        super(context);
        init();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        if (height == 0) {
            return;
        }
        // Each letter gets height / 27 pixels with its baseline three quarters down its cell; a
        // 540 px bar gives 20 px cells and puts A, letter 1, at y = 35.
        float singleHeight = (float) height / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#1E88E5") : Color.parseColor("#666666"));
            canvas.drawText(LETTERS[i], width / 2f, singleHeight * i + singleHeight * 0.75f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight();
        // Example: a 540 px bar touched at y = 100 gives 100 / 540 * 27 = 5, the letter E; a touch
        // below the bar gives 27 or more and is ignored.
        int index = height == 0 ? -1 : (int) (event.getY() / height * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                // A move inside the cell already chosen does nothing, so the list is not moved
                // again on every move event.
                if (index >= 0 && index < LETTERS.length && index != choose) {
                    choose = index;
                    if (textView != null) {
                        textView.setText(LETTERS[index]);
                        textView.setVisibility(View.VISIBLE);
                    }
                    moveListTo(LETTERS[index].charAt(0));
                    invalidate();
                }
                break;
        }
        // Returning true for every action keeps the whole gesture coming to this view.
        return true;
    }

    private void moveListTo(char letter) {
        if (listView == null) {
            return;
        }
        Adapter adapter = listView.getAdapter();
        int offset = 0;
        // Header rows shift every list position, so their count is added to the section position
        // and the indexer is read from the wrapped adapter.
        if (adapter instanceof HeaderViewListAdapter) {
            offset = ((HeaderViewListAdapter) adapter).getHeadersCount();
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof SectionIndexer) {
            // The section argument is the letter's char code, such as 65 for A; an answer of -1
            // leaves the list where it is.
            int position = ((SectionIndexer) adapter).getPositionForSection(letter);
            if (position != -1) {
                listView.setSelection(position + offset);
            }
        }
    }
}
