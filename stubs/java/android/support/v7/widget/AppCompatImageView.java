package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for appcompat-v7's AppCompatImageView, which Maven Central does not serve: a plain
 * ImageView with the constructor that RoundImageView calls.
 */
public class AppCompatImageView extends ImageView {
    /**
     * Unlike AppCompat's, no tint or srcCompat support.
     */
    public AppCompatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
