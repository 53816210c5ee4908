/*
 * Stand-in for the Toasty library (not served by the registries here): only the calls that the
 * app makes. It shows a plain Toast with the text, and with the icon beside it where one is given.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Each overload converts a resource id with getString and forwards to the five-argument method;
 * unlike Toasty, which always applies its own styled layout, a toast without an icon keeps the
 * platform's default look here.
 */
public class Toasty {
    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    public static Toast normal(Context context, int message, int duration) {
        return normal(context, context.getString(message), duration, null);
    }

    public static Toast normal(Context context, int message, Drawable icon) {
        return normal(context, context.getString(message), LENGTH_SHORT, icon);
    }

    public static Toast normal(Context context, int message, int duration, Drawable icon) {
        return normal(context, context.getString(message), duration, icon);
    }

    public static Toast normal(Context context, CharSequence message, Drawable icon) {
        return normal(context, message, LENGTH_SHORT, icon);
    }

    public static Toast normal(Context context, CharSequence message, int duration, Drawable icon) {
        Toast toast = Toast.makeText(context, message, duration);
        if (icon != null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(24, 12, 24, 12);
            layout.setBackgroundColor(0xE6333333);
            ImageView image = new ImageView(context);
            image.setImageDrawable(icon);
            layout.addView(image, new LinearLayout.LayoutParams(48, 48));
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(0xFFFFFFFF);
            text.setPadding(16, 0, 0, 0);
            layout.addView(text);
            toast.setView(layout);
        }
        return toast;
    }
}
