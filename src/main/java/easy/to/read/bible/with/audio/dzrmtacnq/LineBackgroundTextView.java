/*
 * A TextView that paints a translucent black box behind every laid-out line before drawing the
 * text itself. Each box spans the line's left and right edges, widened by 10 pixels on each side,
 * from the line top to its bottom less the extra line spacing.
 */
package easy.to.read.bible.with.audio.dzrmtacnq;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

//Draws a translucent black rectangle behind each line of text.

public class LineBackgroundTextView extends AppCompatTextView {


    public LineBackgroundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw (Canvas canvas)
    {
        Layout layout = getLayout();
        if(layout!=null){
            int count = layout.getLineCount();
            Rect lineBounds = new Rect();
            Paint bgPaint = new Paint();
            bgPaint.setColor(Color.BLACK);
            // Alpha 200 out of 255 leaves the black about 78% opaque.
            bgPaint.setAlpha(200);
            // i advances while computing the bottom; the last line gets no extra spacing
            for (int i = 0; i < count; )
            {
                lineBounds.top = getLayout().getLineTop(i);
                lineBounds.left = (int) (getLayout().getLineLeft(i)-10);
                lineBounds.right = (int) getLayout().getLineRight(i)+10;
                lineBounds.bottom = (int) (getLayout().getLineBottom(i) - (++i==count?0:getLayout().getSpacingAdd()));
                canvas.drawRect(lineBounds, bgPaint);
            }
        }
        // Calling super last draws the text over the boxes; while no layout exists, only the text
        // is drawn.
        super.draw(canvas);
    }

}
