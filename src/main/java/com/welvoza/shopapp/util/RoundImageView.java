/*
 * Draws the ImageView's content clipped to the opaque pixels of a mask drawable, using two stacked
 * canvas layers composited with SRC_ATOP. onSizeChanged sets the bounds that onDraw uses, so
 * drawing relies on a size having been assigned first.
 */
package com.welvoza.shopapp.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.welvoza.shopapp.R;

public class RoundImageView extends AppCompatImageView {
    Paint mMaskedPaint;         // 透明でないとこだけ
    Paint mCopyPaint;
    Drawable mMaskDrawable;
    Rect mBounds;
    RectF mBoundsF;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskedPaint = new Paint();
        // 後から描画するものと積となるピクセルだけ描画
        mMaskedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        mCopyPaint = new Paint();       // コピー用はデフォルト空にしておく
        // The mask shape comes entirely from this drawable resource.
        mMaskDrawable = getResources().getDrawable(R.drawable.imageframe_shape);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mBounds = new Rect(0, 0, w, h);
        mBoundsF = new RectF(mBounds);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // まず透明な画像を書く（２）
        int saveCount = canvas.saveLayer(mBoundsF, mCopyPaint, Canvas.ALL_SAVE_FLAG);
        mMaskDrawable.setBounds(mBounds);
        mMaskDrawable.draw(canvas);
        // ImageViewの内容を書く（１）合成すると積部分だけ残る
        canvas.saveLayer(mBoundsF, mMaskedPaint, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);        // 合成を元に戻す
    }
}
