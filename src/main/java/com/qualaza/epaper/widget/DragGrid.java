/*
 * Turns a four-column channel grid into a drag-to-reorder list. A long press on any item not
 * listed in positionList snapshots that cell into a floating window and hides the original. Later
 * MOVE events drag the snapshot and animate the cells between the start and hover slots one step
 * over. When the animation on the hovered cell ends, the adapter swaps the two positions and the
 * drag restarts from the new slot. Release or cancel removes the snapshot and tells the adapter
 * the drop finished. The drag state is shared through fields, and isAnimating blocks re-entry
 * while cells are moving.
 */
package com.qualaza.epaper.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;

import java.util.List;

import unnamed.UserChannelAdapter;
import unnamed.DensityUtil;

/**
 * 频道管理GridView
 *
 */
public class DragGrid extends GridView {

    /**
     * Adapter position of the dragged item. It is reset to startPosition on each hover and moved
     * to dropPosition when a swap completes; -1 turns off drag handling in onTouchEvent.
     */
    public int dragPosition;
    /**
     * Last valid hovered position, used as the second index of the adapter exchange; onDrop
     * overwrites it with the release point.
     */
    private int dropPosition;
    /**
     * 正在拖动的item
     */
    private View dragView = null;

    /**
     * The grid cell that was long-pressed; it stays in the grid but is made invisible while its
     * snapshot floats.
     */
    private ViewGroup dragItemView = null;


    /**
     * Obtained in showDragView, then reused by moveDragView and removeDragView to move and remove
     * the floating snapshot.
     */
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams dragParams = null;
    /**
     * item的大小
     */
    private int itemWidth;
    /**
     * Measured from the pressed cell at long press. updateItemPositions divides by these sizes,
     * and it only runs while dragView exists, so they are always filled by then.
     */
    private int itemHeight;
    /**
     * 拖动的item在GridView中初始位置的下标
     */
    private int startPosition;
    /**
     * 拖动的X,Y point到拖动的item的左上角X,Y point的偏移，用以计算拖动的的item的位置
     */
    private int itemOffsetX;
    /**
     * Offset of the touch point from the cell's top-left corner, so the snapshot keeps the same
     * grab point. For example, a press at x=130 in a cell whose left is 100 gives 30, so the
     * window x becomes rawX - 30.
     */
    private int itemOffsetY;
    /**
     * 物理坐标位移，用以计算拖动的item的位置。
     */
    int rawOffsetX;
    int rawOffsetY;
    /**
     * 记录按下时的x和y,用以和移动过程中的x和y的差用来更新dragView的位置
     */
    public int downX;
    public int downY;
    public int startX;
    public int startY;
    /**
     * Used for the row count and the same-row tests. The wrap tests in updateItemPositions use a
     * literal 4, so both have to change together.
     */
    private int numColumns = 4;
    /**
     * 频道数
     */
    private int itemCount;
    /**
     * 频道管理的行数
     */
    private int rowCount;
    /**
     * 最后一行item的数量
     */
    private int remainderCount;
    /**
     * 判断是否发生动画
     */
    private boolean isAnimating = false;
    /**
     * 设置每个频道点击时放大的倍数
     */
    private double dragScale = 1;
    /**
     * item滑动时位移的偏移
     */
    private int animOffsetX = 15;
    /**
     * init converts animOffsetX from dp to pixels, but animOffsetY stays 15 raw pixels.
     */
    private int animOffsetY = 15;
    /**
     * 要执行滑动的item下标
     */
    private int animPosition;
    /**
     * toString() of the animation started on the cell at dropPosition; only that animation's end
     * performs the swap.
     */
    private String animationTag;
    private Context context;

    /**
     * Positions that can neither be dragged nor hovered onto. The list is consulted without a null
     * check on long press and on every move, so it must be set first.
     */
    public void setPostionList(List<Integer> list) {
        this.positionList = list;
    }

    /**
     * 没有移动到其它item的点击标记是否生效
     */
    private boolean isMoveClick = false;


    private List<Integer> positionList;


    // 定义震动
    private Vibrator vibrator;

    /**
     * Becomes true as soon as any long press fires, including on fixed items; this class never
     * resets it, only the setter does.
     */
    public boolean getIsMoveClick() {
        return isMoveClick;
    }

    public void setIsMoveClick(boolean isMoveClick) {
        this.isMoveClick = isMoveClick;
    }

    public DragGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(context);
    }

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    public DragGrid(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    /**
     * Only the horizontal step is density-scaled here.
     */
    public void init(Context context) {
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        animOffsetX = DensityUtil.dp2px(context, animOffsetX);
    }

    /**
     * Every press records its coordinates and installs a fresh long-click listener bound to this
     * DOWN event, so the listener reads the press position when the long press fires.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) ev.getX();
            downY = (int) ev.getY();
            startX = (int) ev.getX();
            startY = (int) ev.getY();
            setOnItemClickListener(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no floating snapshot, events fall through to plain GridView handling.
        if (dragView != null && dragPosition != -1) {
            super.onTouchEvent(ev);
            int x = (int) ev.getX();
            int y = (int) ev.getY(); //这里存的是相对坐标，如果不修改逻辑的话，响应部队不准
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) ev.getX();
                    startX = (int) ev.getX();
                    downY = (int) ev.getY();
                    startY = (int) ev.getY();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // The snapshot window is removed before onDrop rebinds the adapter. Allowing
                    // interception again undoes the block set when the drag began.
                    removeDragView();
                    onDrop(x, y);
                    requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveDragView(x, y, (int) ev.getRawX(), (int) ev.getRawY());
                    // While shift animations run, hovering does not recompute positions, so a
                    // half-finished move cannot start another.
                    if (!isAnimating) {
                        updateItemPositions(x, y);
                    }
                    int position = pointToPosition(x, y);
                    if (position != INVALID_POSITION) {
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Places the snapshot at finger minus grab offset, in screen coordinates, and makes it 60%
     * opaque.
     */
    private void moveDragView(int x, int y, int rawX, int rawY) {
        if (dragView != null) {
            WindowManager.LayoutParams alpha = dragParams;
            alpha.alpha = 0.6f;
            dragParams.x = rawX - itemOffsetX;
            dragParams.y = rawY - itemOffsetY;
            windowManager.updateViewLayout(dragView, dragParams);
        }
    }

    /**
     * 响应拖动的item放手
     */
    private void onDrop(int x, int y) {
        dropPosition = pointToPosition(x, y);
        UserChannelAdapter userChannelAdapter = (UserChannelAdapter) getAdapter();
        userChannelAdapter.setDropped(true);
        userChannelAdapter.notifyDataSetChanged();
    }

    /**
     * 设置GridView的OnItemClickListener监听器
     */
    public void setOnItemClickListener(MotionEvent ev) {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                isMoveClick = true;
                boolean result = false;
                int startX = (int) ev.getX();
                int startY = (int) ev.getY();

                startPosition = arg2;
                dragPosition = arg2;

                // Fixed positions cannot start a drag; only isMoveClick, startPosition and
                // dragPosition were changed.
                if (positionList.contains(startPosition)) {
                    result = false;
                    return result;
                } else {
                    ViewGroup view = (ViewGroup) getChildAt(dragPosition
                            - getFirstVisiblePosition());
                    TextView tv = (TextView) view
                            .findViewById(R.id.text_item);
                    tv.setSelected(true);
                    tv.setEnabled(false);
                    itemHeight = view.getHeight();
                    itemWidth = view.getWidth();
                    itemCount = getCount();
                    // Rows are rounded up. For example, 10 items give temp 2 and remainder 2, so
                    // rowCount is 3.
                    int temp = itemCount / numColumns;
                    remainderCount = itemCount % numColumns;
                    if (remainderCount != 0) {
                        rowCount = temp + 1;
                    } else {
                        rowCount = temp;
                    }

                    if (dragPosition != INVALID_POSITION) {
                        // Uses the field startX from the DOWN event, not the local copy above, to
                        // get the grab offset inside the cell.
                        itemOffsetX = DragGrid.this.startX
                                - view.getLeft();
                        itemOffsetY = DragGrid.this.startY
                                - view.getTop();
                        rawOffsetX = (int) (ev.getRawX() - startX);
                        rawOffsetY = (int) (ev.getRawY() - startY);
                        dragItemView = view;
                        // The cache is destroyed and rebuilt so the snapshot shows the cell as it
                        // looks now, with its text selected.
                        view.destroyDrawingCache();
                        view.setDrawingCacheEnabled(true);
                        Bitmap bm = Bitmap.createBitmap(view
                                .getDrawingCache());
                        // Gives 50 ms haptic feedback, floats the snapshot at the press point,
                        // clears the adapter's dropped flag and hides the real cell. Parents are
                        // then stopped from stealing the MOVE events.
                        vibrator.vibrate(50);
                        showDragView(bm, (int) ev.getRawX(), (int) ev.getRawY());
                        stopAdapterDrag();

                        view.setVisibility(View.INVISIBLE);

                        isAnimating = false;
                        requestDisallowInterceptTouchEvent(true);
                        result = true;
                        return result;
                    } else {
                        result = false;
                        return result;
                    }
                }
            }
        });
    }

    /***
     * 显示拖动的item图片效果
     *
     * @param bm 拖动item的截图副本
     */
    public void showDragView(Bitmap bm, int x, int y) {
        // Removing any earlier snapshot first keeps at most one floating window.
        removeDragView();
        dragParams = new WindowManager.LayoutParams();
        dragParams.gravity = Gravity.TOP | Gravity.LEFT;
        dragParams.x = x - itemOffsetX;
        dragParams.y = y - itemOffsetY;
        dragParams.width = (int) (dragScale * (double) bm.getWidth());
        dragParams.height = (int) (dragScale * (double) bm.getHeight());
        // NOT_TOUCHABLE lets touches pass through the snapshot to the grid, which keeps receiving
        // MOVE and UP; NOT_FOCUSABLE leaves focus where it was.
        dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        dragParams.format = PixelFormat.TRANSLUCENT;
        dragParams.windowAnimations = 0;

        // The snapshot sits in a frame with a night-mode overlay whose alpha comes from the
        // application's night style, sized to the scaled bitmap.
        View itemView = LayoutInflater.from(context).inflate(
                R.layout.menu_img_night_bg, null);
        ImageView iv = (ImageView) itemView.findViewById(R.id.menu_img);
        View nightLayout = itemView.findViewById(R.id.nightLayout);
        nightLayout.getBackground().setAlpha(MyApplication.getInstance().getNightStyleColor());
        nightLayout.setLayoutParams(new FrameLayout.LayoutParams(dragParams.width, dragParams.height));
        iv.setImageBitmap(bm);

        windowManager = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        // dragView is assigned only after the window is added; moveDragView and removeDragView key
        // on it.
        windowManager.addView(itemView, dragParams);
        dragView = itemView;
    }

    /**
     * 移除拖动item显示的效果镜像。
     */
    private void removeDragView() {
        if (dragView != null) {
            windowManager.removeView(dragView);
            dragView = null;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge height makes the grid lay out every row at full height instead of
        // scrolling itself. Shifting right by 2 keeps the size clear of the two top bits that
        // MeasureSpec uses for the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * 拖动开始时通知适配器
     */
    private void stopAdapterDrag() {
        ((UserChannelAdapter) getAdapter()).setDropped(false);
    }

    /**
     * 创建拖动效果的动画
     *
     * @param toXValue item拖动后的x轴的变化量
     * @param toYValue item拖动后的y轴的变化量
     */
    public Animation createMoveAnimation(float toXValue, float toYValue) {
        Animation moveAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, toXValue, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, toYValue);
        moveAnimation.setFillAfter(true);
        moveAnimation.setDuration(300);
        return moveAnimation;
    }

    /**
     * 拖动item使其余的item移动
     */
    public void updateItemPositions(int x, int y) {

        int newDropPosition = pointToPosition(x, y);
        // Hovering over a fixed position, empty space or the dragged slot itself does nothing.
        if (positionList.contains(newDropPosition)) {
            return;
        }
        if (newDropPosition == INVALID_POSITION || newDropPosition == dragPosition) {
            return;
        }

        dropPosition = newDropPosition;

        // Offsets are measured from startPosition, which advances after each completed swap. For
        // example, dragging from 1 and hovering over 5 gives offset 4.
        if (dragPosition != startPosition) {
            dragPosition = startPosition;
        }

        int offset;
        if (dragPosition == startPosition || dragPosition != dropPosition) {
            offset = dropPosition - dragPosition;
        } else {
            offset = 0;
        }

        if (offset != 0) {
            int abs = Math.abs(offset);
            if (newDropPosition != dragPosition) {
                ((ViewGroup) getChildAt(dragPosition))
                        .setVisibility(View.INVISIBLE);
            }

            // One step is a cell width plus the gap, as a fraction of the cell. With animOffsetX
            // 30 px and itemWidth 150, x_vlaue is 1.2.
            float x_vlaue = ((float) animOffsetX / (float) itemWidth) + 1;
            float y_vlaue = ((float) animOffsetY / (float) itemHeight) + 1;

            Log.d("x_vlaue", "x_vlaue = " + x_vlaue);
            for (int i = 0; i < abs; i++) {
                ViewGroup moveView = null;
                float toXValue = 0;
                float toYValue = 0;
                // Moving forward shifts each cell back one slot, and a cell in column 0 of a later
                // row wraps to column 3 of the row above. Dragging 1 to 5: cells 2 and 3 move
                // left, 4 moves three steps right and one row up, 5 moves left.
                if (offset > 0) {
                    animPosition = dragPosition + i + 1;
                    //在同一行
                    if (dragPosition / numColumns == (animPosition)
                            / numColumns) {
                        toXValue = -x_vlaue;
                        toYValue = 0;
                    } else {
                        //不在同一行时，当前点的位置的mod4要为0
                        if ((animPosition) % 4 == 0) {
                            toXValue = 3 * x_vlaue;
                            toYValue = -y_vlaue;
                        } else {
                            toXValue = -x_vlaue;
                            toYValue = 0;
                        }
                    }
                } else {
                    // Moving backward shifts cells forward, and a cell in column 3 wraps to column
                    // 0 of the next row. Dragging 6 to 2: cells 5 and 4 move right, 3 moves three
                    // steps left and one row down, 2 moves right.
                    animPosition = dragPosition - i - 1;

                    if (dragPosition / numColumns == (animPosition)
                            / numColumns) {
                        toXValue = x_vlaue;
                        toYValue = 0;
                    } else {
                        if ((animPosition + 1) % 4 == 0) {
                            toXValue = -3 * x_vlaue;
                            toYValue = y_vlaue;
                        } else {
                            toXValue = x_vlaue;
                            toYValue = 0;
                        }
                    }
                }
                moveView = (ViewGroup) getChildAt(animPosition);
                Animation moveAnimation = createMoveAnimation(toXValue, toYValue);
                moveView.startAnimation(moveAnimation);
                // The last loop pass always reaches dropPosition, so exactly one animation per
                // call is tagged.
                if (animPosition == dropPosition) {
                    animationTag = moveAnimation.toString();
                }
                moveAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                        // The first animation to start blocks further hover updates.
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Only the tagged animation swaps the two items in the adapter and moves
                        // the drag origin to the drop slot, so the next hover measures from there
                        // and updates resume.
                        if (animation.toString().equalsIgnoreCase(animationTag)) {

                            ((UserChannelAdapter) getAdapter()).exchange(startPosition, dropPosition);
                            startPosition = dropPosition;
                            dragPosition = dropPosition;
                            isAnimating = false;
                        }

                    }
                });
            }
        }
    }
}
