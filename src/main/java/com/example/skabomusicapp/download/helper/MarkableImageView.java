/*
 * Shows an image and, while marked checked, draws a check icon over its bottom-right corner;
 * setChecked stores the flag and invalidates the view so onDraw repaints with or without the icon.
 */
package com.example.skabomusicapp.download.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import com.example.skabomusicapp.R;

public class MarkableImageView extends AppCompatImageView {
    private boolean checked = false;

    public MarkableImageView(Context context) {
        super(context);
    }

    public MarkableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!checked) return;
        Log.i("test_check","checked ");
        // The icon is decoded from resources again on every draw while the view is checked.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.check_icon);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The icon sits 5 px in from the right and bottom edges: on a 200x200 canvas with a 48x48
        // icon its top-left corner lands at (147, 147).
        canvas.drawBitmap(bitmap, canvas.getWidth() - w - 5, canvas.getHeight() - h - 5, new Paint());
    }
}
