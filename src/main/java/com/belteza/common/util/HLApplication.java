/*
 * Holds a process-wide application context and offers static helpers built on it. These helpers
 * read display metrics for the status bar height and dp-to-pixel conversion, clean up file names,
 * parse colors, build the file provider authority, launch activities with custom transition
 * animations, and expand or collapse views by animating their height. The context is captured in
 * onCreate, and until then getAppContext returns null, so each context-based helper must only run
 * after the application object has been created.
 */
package com.belteza.common.util;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

import java.io.File;

public class HLApplication extends Application {

    /**
     * Static so the helpers below can reach resources without being handed a context; assigned
     * only in onCreate.
     */
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }


    public static int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's own dimension by name in the "android" package; getIdentifier
        // returns 0 when the name is unknown, so the method then returns 0 instead of failing.
        int resourceId = appContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = appContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /*
        gets the density for calculating the equal pixel values on every density
     */
    public static float getDensity() {
        return getAppContext().getResources().getDisplayMetrics().density;
    }


    public static int dpToPx(float dp) {
        // Zero and negative values skip scaling and are only truncated toward zero, so -3.7 gives
        // -3 and 0 gives 0.
        if (dp <= 0) {
            return (int) dp;
        }
        // Adding 0.5 before the int cast rounds to the nearest pixel: 7 dp at density 1.5 is 10.5,
        // plus 0.5 is 11.0, giving 11 where plain truncation would give 10.
        return (int) (dp * getDensity() + 0.5f);
    }

    /*
       replaces slashes, colons and spaces with underscores
     */
    public static String sanitizeFileName(String originalFileName) {
        // Each replace covers every occurrence, so "a b/c:d" becomes "a_b_c_d"; other characters
        // pass through unchanged.
        originalFileName = originalFileName.replace("/", "_");
        originalFileName = originalFileName.replace(":", "_");
        originalFileName = originalFileName.replace(" ", "_");
        return originalFileName;
    }

    /*
       the name of a file shown to the user: the part after the last slash
     */
    public static String getFileName(String path) {
        // File.getName keeps only the text after the last separator, so "docs/report.pdf" gives
        // "report.pdf", and a path with no separator comes back whole.
        return new File(path).getName();
    }


    /*
        function to parse color from string
     */
    public static int parseColorOrDefault(String colorString, int defaultColor) {
        try {
            // Any exception from parsing, such as for an unrecognised color name, is printed and
            // swallowed, and the caller gets defaultColor instead.
            return Color.parseColor(colorString);
        } catch (Exception e) {
            //in case the Color parsing fails return default color
            e.printStackTrace();
        }
        return defaultColor;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // Window.setStatusBarColor exists only from API 21, so on older devices the status bar is
        // left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.setStatusBarColor(color);
        }
    }

    public static String getFileProviderAuthority() {
        // The package name plus a fixed suffix, so the authority differs for each application id
        // that builds this code.
        return HLApplication.getAppContext().getPackageName() + ".HLFileProvider";
    }

    public static File getAppFilesDir() {
        return HLApplication.getAppContext().getFilesDir();
    }

    public static void startActivityForResultWithFade(Activity activity, Intent intent, int requestCode) {
        startActivityForResultWithAnimation(activity, intent, android.R.anim.fade_in, android.R.anim.fade_out, requestCode);
    }

    public static void startActivityForResultWithAnimation(Activity activity, Intent intent, int enterAnimation, int exitAnimation, int requestCode) {
        // The options bundle carries the enter and exit animation resources that the system plays
        // for this transition.
        Bundle bundle = ActivityOptions.makeCustomAnimation(activity, enterAnimation, exitAnimation).toBundle();
        try {
            // If launching with the options bundle throws, the launch is retried without animation
            // so the activity still starts; an exception from the retry propagates.
            activity.startActivityForResult(intent, requestCode, bundle);
        } catch (Exception e) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void startActivityWithAnimation(Activity activity, Intent intent, int enterAnimation, int exitAnimation, boolean finish) {
        Bundle bundle = ActivityOptions.makeCustomAnimation(activity, enterAnimation, exitAnimation).toBundle();
        try {
            activity.startActivity(intent, bundle);
        } catch (Exception e) {
            activity.startActivity(intent);
        }

        // Finishing happens only after the new activity was requested, so the caller's activity is
        // never closed without a launch attempt.
        if (finish) {
            activity.finish();
        }
    }

    public static void startActivityWithFade(Activity activity, Intent intent, boolean finish) {
        startActivityWithAnimation(activity, intent, android.R.anim.fade_in, android.R.anim.fade_out, finish);
    }

    private static int getAnimationDuration(View v) {
        // Measured height in dp, truncated, then doubled into milliseconds: 301 px at density 2 is
        // 150.5 dp, cast to 150, giving 300 ms.
        return (int) (v.getMeasuredHeight() / v.getContext().getResources().getDisplayMetrics().density) * 2;
    }

    public static void animateExpand(final View v) {
        // A cubic curve with control points (0.77, 0) and (0.175, 1), which starts and ends slowly
        // and moves fastest in the middle.
        Interpolator customInterpolator = PathInterpolatorCompat.create(0.77f, 0f, 0.175f, 1f);
        // Measures at the parent's current width exactly and with unbounded height, so
        // targetHeight is the full height of the content; the parent must be a View that has
        // already been laid out.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // Height is set to 1 before the view becomes visible so it starts from a collapsed size
        // rather than its full height.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Grows linearly in interpolated time (target 200, time 0.25 gives 50), and the
                // final frame switches to WRAP_CONTENT so later content changes can still resize
                // the view.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the framework that this animation changes layout bounds and not only how
                // the view is drawn.
                return true;
            }
        };
        animation.setInterpolator(customInterpolator);
        // 2ms per dp of height
        animation.setDuration(getAnimationDuration(v));
        v.startAnimation(animation);
    }

    public static void animateCollapse(final View v) {
        // Measures again so that the collapse starts from the full content height, whatever the
        // current layout height is.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // No interpolator is set here, so unlike animateExpand this animation uses Animation's
        // default timing curve.
        final int initialHeight = v.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame hides the view instead of setting its height to 0; the layout
                // height keeps its last shrunk value until animateExpand resets it to 1.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // Shrinks linearly: an initial height of 200 at time 0.25 gives 200 - 50 =
                    // 150.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // 2ms per dp of height
        animation.setDuration(getAnimationDuration(v));
        v.startAnimation(animation);
    }


}
