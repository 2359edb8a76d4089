/*
 * Draws a 3-by-3 grid of circles in the largest centred square and turns a finger's path over them
 * into a pattern code. Touch events add each newly hit point to selected, the ordered list that
 * onDraw joins with lines and code() turns into the string. After the finger lifts, the pattern
 * stays on screen, in the failure colour after a failed check, until the next touch or clearAfter.
 * While locked (from a positive-delay clearAfter until clearTask runs), touches are swallowed.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码: nine points, numbered 1 to 9 row by row; a drawn pattern is the string of the points
 * it passed (e.g. "1235"). Each finished pattern goes to the callback's onGestureInput; in verify
 * mode it is also compared with the password and the callback is told success or failure.
 */
public class GestureLockView extends View {

    private final boolean isVerify;
    private final String password;
    private final GestureLockCallbacks.Callback callback;
    private final List<Integer> selected = new ArrayList<Integer>();
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchX = -1;
    private float touchY = -1;
    private boolean wrong;
    private boolean locked;

    /**
     * Resets the pattern, the failure colour and the lock together, then redraws; it is run
     * directly or posted by clearAfter.
     */
    private final Runnable clearTask = new Runnable() {
        @Override
        public void run() {
            selected.clear();
            wrong = false;
            locked = false;
            invalidate();
        }
    };

    public GestureLockView(Context context, boolean isVerify, String password,
                           GestureLockCallbacks.Callback callback) {
        super(context);
        this.isVerify = isVerify;
        this.password = password;
        this.callback = callback;
        float density = context.getResources().getDisplayMetrics().density;
        pointPaint.setStyle(Paint.Style.STROKE);
        pointPaint.setStrokeWidth(2 * density);
        linePaint.setStrokeWidth(3 * density);
    }

    /**
     * Puts the view into its container, filling it.
     */
    public void setParentView(ViewGroup parent) {
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Clears the drawn pattern after the given delay; until then the view takes no input.
     */
    public void clearAfter(long delayMillis) {
        // Drops any clear already waiting, so only the latest delay counts.
        removeCallbacks(clearTask);
        if (delayMillis <= 0) {
            clearTask.run();
        } else {
            locked = true;
            postDelayed(clearTask, delayMillis);
        }
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int point) {
        // The column is (point-1)%3 and the row (point-1)/3, offset to centre the square. In a
        // 300x450 view the cell is 100, so point 5 sits at x 150 and y 75+150=225.
        return (getWidth() - cellSize() * 3) / 2 + cellSize() * ((point - 1) % 3 + 0.5f);
    }

    private float centerY(int point) {
        return (getHeight() - cellSize() * 3) / 2 + cellSize() * ((point - 1) / 3 + 0.5f);
    }

    private int pointAt(float x, float y) {
        // A touch counts if it is within a third of a cell from a centre, 33.3px for 100px cells.
        // Points are tested 1 to 9, and 0 means none was hit.
        float radius = cellSize() / 3;
        for (int point = 1; point <= 9; point++) {
            float dx = x - centerX(point);
            float dy = y - centerY(point);
            if (dx * dx + dy * dy <= radius * radius) {
                return point;
            }
        }
        return 0;
    }

    private String code() {
        StringBuilder code = new StringBuilder();
        for (Integer point : selected) {
            code.append(point);
        }
        return code.toString();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return true;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A new stroke cancels any pending clear and starts an empty pattern.
            removeCallbacks(clearTask);
            selected.clear();
            wrong = false;
            // fall through: the first point may be under the finger
        case MotionEvent.ACTION_MOVE:
            int point = pointAt(event.getX(), event.getY());
            // Each point is taken once, in the order first reached; passing back over a point adds
            // nothing.
            if (point != 0 && !selected.contains(point)) {
                selected.add(point);
            }
            touchX = event.getX();
            touchY = event.getY();
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            // Hides the trailing line to the finger; the points stay selected.
            touchX = -1;
            // A stroke that hit no point reports nothing.
            if (selected.isEmpty()) {
                break;
            }
            String code = code();
            callback.onGestureInput(code);
            if (isVerify) {
                // If password is null the comparison fails and counts as a wrong pattern.
                if (code.equals(password)) {
                    callback.onVerifySuccess();
                } else {
                    wrong = true;
                    callback.onVerifyFailure();
                }
            }
            invalidate();
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Selected circles and lines use the failure colour after a failed check and the normal
        // colour otherwise; unselected circles stay light grey.
        int color = wrong ? Color.parseColor("#C70C1E") : Color.parseColor("#3A8EE6");
        float radius = cellSize() / 3;
        for (int point = 1; point <= 9; point++) {
            pointPaint.setColor(selected.contains(point) ? color : Color.LTGRAY);
            canvas.drawCircle(centerX(point), centerY(point), radius, pointPaint);
        }
        linePaint.setColor(color);
        for (int i = 1; i < selected.size(); i++) {
            canvas.drawLine(centerX(selected.get(i - 1)), centerY(selected.get(i - 1)),
                    centerX(selected.get(i)), centerY(selected.get(i)), linePaint);
        }
        // The trailing line follows the finger from the last point only while touchX is set, that
        // is, between down and up.
        if (!selected.isEmpty() && touchX >= 0) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
        }
    }
}
