// Stand-in for the wheel picker library's WheelView: a vertical list that shows the selected item in
// the middle (bold, on a grey band) with its neighbours above and below. A drag up/down or a tap
// below/above the middle moves the selection by one and reports it to the OnItemSelectedListener.
package com.zyyoona7.wheel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's WheelView, a View that draws its items itself and scrolls smoothly with
 * flings, this stub rebuilds one TextView per visible row on every change and moves the selection
 * by at most one item per gesture.
 */
public class WheelView<T> extends LinearLayout {

    /** 选中项变化时回调：轮子、选中的数据、位置。 */
    public interface OnItemSelectedListener<T> {
        void onItemSelected(WheelView<T> wheelView, T data, int position);
    }

    private final List<T> data = new ArrayList<>();
    private int selected = 0;
    private OnItemSelectedListener<T> listener;
    private boolean cyclic = false;
    private int visibleItems = 5;
    private float textSizeSp = 16;
    private int textColor = Color.BLACK;
    private int itemPadding;
    private float downY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        itemPadding = (int) (6 * context.getResources().getDisplayMetrics().density);
        refresh();
    }

    /** 换一组数据（复制一份），选中回到第 0 项，不回调。 */
    public void setData(List<T> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        selected = 0;
        refresh();
    }

    /** 选中某一项（超出范围取最近的一项）并回调监听；没有数据时什么也不做。 */
    public void setSelectedItemPosition(int position) {
        if (data.isEmpty()) {
            return;
        }
        selected = Math.max(0, Math.min(position, data.size() - 1));
        refresh();
        if (listener != null) {
            listener.onItemSelected(this, data.get(selected), selected);
        }
    }

    public int getSelectedItemPosition() {
        return selected;
    }

    /** 当前选中的数据，没有数据时为 null。 */
    public T getSelectedItemData() {
        return data.isEmpty() ? null : data.get(selected);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        this.listener = listener;
    }

    /** 到头后是否从另一头接着走。 */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        refresh();
    }

    /** 显示几行（取奇数，选中项在中间）。 */
    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count | 1);
        refresh();
    }

    public void setTextSize(float sp) {
        textSizeSp = sp;
        refresh();
    }

    public void setTextColor(int color) {
        textColor = color;
        refresh();
    }

    /** 每行上下的留白（像素）。 */
    public void setItemPadding(int px) {
        itemPadding = px;
        refresh();
    }

    // 上下移动一格
    private void move(int delta) {
        if (data.isEmpty()) {
            return;
        }
        int p = selected + delta;
        if (cyclic) {
            p = (p % data.size() + data.size()) % data.size();
        } else if (p < 0 || p >= data.size()) {
            return;
        }
        setSelectedItemPosition(p);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            // Any drag past the touch slop counts here as one single step, whatever its length or
            // speed, with no fling; the library's wheel scrolls by the distance and velocity of
            // the drag instead.
            case MotionEvent.ACTION_UP:
                float dy = event.getY() - downY;
                if (Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    // 手指向上拖 → 下一项，向下拖 → 上一项
                    move(dy < 0 ? 1 : -1);
                } else {
                    performClick();
                    // 点上半部分 → 上一项，点下半部分 → 下一项
                    move(event.getY() < getHeight() / 2f ? -1 : 1);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return super.onTouchEvent(event);
    }

    // 重画可见的几行：选中项在中间，加粗并带灰底
    private void refresh() {
        removeAllViews();
        int half = visibleItems / 2;
        for (int off = -half; off <= half; off++) {
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            tv.setPadding(0, itemPadding, 0, itemPadding);
            String text = "";
            if (!data.isEmpty()) {
                int index = selected + off;
                if (cyclic) {
                    index = (index % data.size() + data.size()) % data.size();
                }
                if (index >= 0 && index < data.size()) {
                    text = String.valueOf(data.get(index));
                }
            }
            tv.setText(text);
            if (off == 0) {
                tv.setTextColor(textColor);
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                tv.setBackgroundColor(0xFFE8E8E8);
            } else {
                tv.setTextColor((textColor & 0x00FFFFFF) | 0x80000000);
            }
            addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
