/*
 * Static helpers shared by the activities. They cover preferences in the default SharedPreferences
 * keyed by string resources, the fullscreen window flag, screen and text measurements, and intents
 * that open other apps or a share chooser.
 */
package com.md.words5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

public class Utils {

    /**
     * Keys are string resource ids resolved through the context, so callers pass R.string ids,
     * never raw key text.
     */
    public static boolean readPreferenceBoolean(Context context, int keyRes, boolean def) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(keyRes), def);
    }

    public static int readPreferenceInt(Context context, int keyRes, int def) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(keyRes), def);
    }

    public static void savePreferenceBoolean(Context context, int keyRes, boolean value) {
        // apply() changes the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(keyRes), value).apply();
    }

    public static void savePreferenceInt(Context context, int keyRes, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(context.getString(keyRes), value).apply();
    }

    /**
     * Полноэкранный режим окна вызывающей активности по настройке pref_key_fullscreen
     */
    public static void setScreenMode(Context context) {
        // The context must be an Activity, or the cast throws ClassCastException.
        if (readPreferenceBoolean(context, R.string.pref_key_fullscreen, false))
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Диагональ экрана в дюймах
     */
    public static double getScreenDiagonal(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width and height in inches come from pixels over dpi. For 1080 x 1920 at 480 dpi they
        // are 2.25 and 4, giving a diagonal of about 4.59.
        double x = dm.widthPixels / dm.xdpi;
        double y = dm.heightPixels / dm.ydpi;
        return Math.sqrt(x * x + y * y);
    }

    public static int dpToPx(int dp) {
        // Uses the system display density, not the app context's: 10 dp at density 2.0 gives 20
        // px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Ширина текста в пикселях при размере шрифта textSizeSp
     */
    public static int textWidth(String text, int textSizeSp) {
        Paint paint = new Paint();
        // The sp size is turned into pixels before measuring, and the float width is rounded to
        // the nearest pixel.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                Resources.getSystem().getDisplayMetrics()));
        return Math.round(paint.measureText(text));
    }

    public static void moreApp(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.more_apps_link))));
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is share_text and app_link joined by a space, wrapped in a chooser
        // titled with the share string.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text) + " " + context.getString(R.string.app_link));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }
}
