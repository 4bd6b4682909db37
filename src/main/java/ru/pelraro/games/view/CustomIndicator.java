/*
 * Draws a page indicator as a row of circles with the selected one highlighted, and switches to
 * centered "n/total" text when there are more items than fit. XML attributes or initialization set
 * the count, selection, radius, colors and spacing, and toRight and toLeft move the selection with
 * wraparound. Once the width is known, updateMaxCount works out how many circles fit, capped at
 * 10, and updateCount picks circle or text mode for onDraw to read. Setters that change the
 * geometry recompute this, and every setter except setMaxCount requests a redraw.
 */
package ru.pelraro.games.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import ru.pelraro.games.R;

public class CustomIndicator extends View {

    private int itemsCount;
    private int selectedItem;
    private int radius;
    private int checkedColor;
    private int uncheckedColor;
    private int strokeColorChecked;
    private int strokeColorUnchecked;
    private int spaceWidth;
    private Paint strokePaint;
    private Paint fillPaint;
    /**
     * Copy of selectedItem that onDraw clamps to the last index, so an out-of-range selection
     * still highlights the final circle while selectedItem itself is left unchanged.
     */
    private int selectedItemtoDraw;
    /**
     * True selects text mode; only updateCount changes it.
     */
    private boolean isDigit = false;
    private int maxCount;
    private Paint digitPaint;
    private int textSize;


    public CustomIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(attrs!=null){
            // Each attribute has its own default: radius 7, spacing 5, white for the checked fill
            // and stroke, and a resource color for the unchecked ones. Without attrs, all of these
            // stay 0 until initialization or the setters run.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomIndicator, 0, 0);

            itemsCount = a.getInt(R.styleable.CustomIndicator_indicatorItemsCount,0);
            selectedItem = a.getInt(R.styleable.CustomIndicator_indicatorSelectedItem,0);
            radius = a.getInt(R.styleable.CustomIndicator_indicatorRadius,7);
            checkedColor = a.getInt(R.styleable.CustomIndicator_indicatorCheckedColor, getResources().getColor(android.R.color.white));
            uncheckedColor = a.getInt(R.styleable.CustomIndicator_indicatorUncheckedColor, getResources().getColor(R.color.game_pictures_indicator));
            strokeColorChecked = a.getInt(R.styleable.CustomIndicator_indicatorStrokeColorChecked,getResources().getColor(android.R.color.white));
            strokeColorUnchecked = a.getInt(R.styleable.CustomIndicator_indicatorStrokeColorUnchecked,getResources().getColor(R.color.game_pictures_indicator));
            spaceWidth = a.getInt(R.styleable.CustomIndicator_indicatorSpaceWidth,5);
            a.recycle();

        }


        strokePaint = new Paint();
        fillPaint = new Paint();
        digitPaint = new Paint();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateMaxCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isDigit){
            // The stroke is a third of the radius in integer division, e.g. radius 7 gives 2.
            strokePaint.setStrokeWidth(radius/3);
            strokePaint.setStyle(Paint.Style.STROKE);

            // Left margin that centers the row, where each item takes one diameter plus one gap.
            // For example, width 200, radius 7, gap 5 and 5 items gives (200-95)/2 = 52.
            int sumWidth = (getWidth()-(radius*2+spaceWidth)*itemsCount)/2;

            // With zero items this sets -1, which matches no circle.
            if(selectedItemtoDraw>itemsCount-1)
                selectedItemtoDraw = itemsCount-1;

            for(int i = 0; i<itemsCount;i++){

                fillPaint.setColor(i==selectedItemtoDraw?checkedColor:uncheckedColor);
                strokePaint.setColor(i==selectedItemtoDraw?strokeColorChecked:strokeColorUnchecked);
                // Each center sits one radius past its slot's start, e.g. item 0 in the example
                // above is at x = 59. The vertical center adds the stroke width so the top of the
                // outline is not clipped, and the fill is drawn before the outline.
                canvas.drawCircle((radius*2+spaceWidth)*i+radius+sumWidth, radius+strokePaint.getStrokeWidth(), radius,fillPaint);
                canvas.drawCircle((radius*2+spaceWidth)*i+radius+sumWidth, radius+strokePaint.getStrokeWidth(), radius,strokePaint);


            }
        } else {
            // The text size equals the view height, and the baseline is placed at that height, the
            // bottom edge.
            textSize = this.getHeight();
            digitPaint.setColor(Color.WHITE);
            digitPaint.setTextSize(textSize);
            digitPaint.setAntiAlias(true);
            StringBuilder sb = new StringBuilder();
            // Shows a one-based position, e.g. selectedItem 2 of 12 reads "3/12".
            sb = sb.append(selectedItem + 1).append("/").append(itemsCount);
            Rect bounds = getBounds(digitPaint, sb.toString());
            // Centers the text horizontally using its measured pixel width.
            int x = (getWidth() - bounds.width())/2;
            canvas.drawText(sb.toString(), x, textSize, digitPaint);
        }


    }

    /**
     * The stroke colors are not set here and keep their attribute or default values.
     */
    public void initialization(int itemsCount, int selectedItem, int radius, int checkedColor, int uncheckedColor, int spaceWidth){
        setItemsCount(itemsCount);
        setSelectedItem(selectedItem);
        setRadius(radius);
        setCheckedColor(checkedColor);
        setUncheckedColor(uncheckedColor);
        setSpaceWidth(spaceWidth);
    }


    public void toRight(){
        // Wraps from the last item back to 0, e.g. item 4 of 5 goes to 0.
        selectedItem++;
        if(selectedItem==itemsCount)
            selectedItem = 0;
        selectedItemtoDraw = selectedItem;
        invalidate();
    }
    public void toLeft(){
        // Wraps from 0 to the last index, itemsCount-1.
        selectedItem--;
        if(selectedItem<0)
            selectedItem = itemsCount-1;
        selectedItemtoDraw = selectedItem;
        invalidate();
    }


    public int getItemsCount() {
        return itemsCount;
    }

    public void setItemsCount(int itemsCount) {
        this.itemsCount = itemsCount;
        // A negative count is clamped to 0.
        if(this.itemsCount<0)
            this.itemsCount=0;
        // Before the first layout the width is 0, so maxCount is left for onLayout to compute.
        if(getWidth()!=0) {
            updateMaxCount();
        }
        invalidate();
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
        selectedItemtoDraw = selectedItem;
        invalidate();
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
        if(getWidth() != 0) {
            updateMaxCount();
        }
        invalidate();
    }

    public int getCheckedColor() {
        return checkedColor;
    }

    public void setCheckedColor(int checkedColor) {
        this.checkedColor = checkedColor;
        invalidate();
    }

    public int getUncheckedColor() {
        return uncheckedColor;
    }

    public void setUncheckedColor(int uncheckedColor) {
        this.uncheckedColor = uncheckedColor;
        invalidate();
    }

    public int getSpaceWidth() {
        return spaceWidth;
    }

    public void setSpaceWidth(int spaceWidth) {
        this.spaceWidth = spaceWidth;
        if(getWidth() != 0) {
            updateMaxCount();
        }
        invalidate();
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }


    public void updateMaxCount() {
        // Counts how many diameter-plus-gap slots fit across the width, e.g. width 200 with radius
        // 7 and gap 5 gives 200/19 = 10.
        int i = getWidth()/(radius*2+spaceWidth);
        // Because of this cap, 11 or more items always use text mode once a layout has happened.
        if(i > 10) {
            i = 10;
        }
        setMaxCount(i);
        updateCount();
    }

    public void updateCount(){
        // Text mode applies only when the items exceed the fitting count; an equal count still
        // draws circles.
        if(itemsCount>maxCount) {
            isDigit=true;
        }
        else
            isDigit = false;
    }

    /**
     * Measures the tight pixel bounds of the text, which onDraw uses for centering.
     */
    private Rect getBounds(Paint p, String text) {
        Rect rect = new Rect();
        p.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

}
