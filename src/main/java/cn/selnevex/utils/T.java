/*
 * Static toast helpers, each gated by the public isShow flag, so setting it false silences every
 * method. showShort with a gravity flag and showHintToast build custom toast views; the other
 * methods wrap Toast.makeText with a text or string resource id.
 */
package cn.selnevex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.selnevex.R;

/**
 * Toast统一管理类
 */
public class T {
    /**
     * Global, mutable switch read on every call; it starts true here.
     */
    public static boolean isShow = true;
    /**
     * 不能被实例化
     */
    private T() {
        // Throwing also stops creation by reflection, not only by normal code.
        throw new UnsupportedOperationException("cannot be instantiated");
    }
    /**
     * Only a GravityFlag of 1 moves the toast, to the centre and 50 px up (y offset -50); any
     * other value keeps the system's default position.
     */
    @SuppressLint("ResourceAsColor")
    public static void showShort(Context context, CharSequence message,int GravityFlag) {
        if (isShow) {
            TextView tView = new TextView(context);
            tView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tView.setBackgroundResource(R.drawable.edittext_border_email);
            tView.setTextColor(context.getResources().getColor(R.color.toast_text_color));
            tView.setTextSize(12);
            tView.setPadding(20, 20, 20, 20);
            tView.setText(message);
            Toast toast = new Toast(context);
            toast.setView(tView);
            toast.setDuration(Toast.LENGTH_SHORT);
            // Example: with GravityFlag 0 the setGravity call is skipped entirely.
            if(GravityFlag==1){
                toast.setGravity(Gravity.CENTER, 0, -50);
            }
            toast.show();
        }
    }
    /**
     * The toast shows the Button carrying the hint drawable, not the TextView built beside it.
     */
    @SuppressLint("ResourceAsColor")
    public static void showHintToast(Context mcontext,int gravityFlag,int gravityHeight) {
        if (isShow) {
            TextView tView = new TextView(mcontext);
            tView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            tView.setBackgroundResource(R.drawable.detailpage_hint);        //设置Toast 整个提示界面的背景
            Button t=new Button(mcontext);
            t.setBackgroundResource(R.drawable.detailpage_hint);
            Toast toast = new Toast(mcontext);
            toast.setView(t);
            toast.setDuration(Toast.LENGTH_SHORT);
            // With gravityFlag 1 the toast sits bottom-left, with x at 3% of screen width
            // truncated to int (1080 px gives 32) and y at gravityHeight.
            if(gravityFlag==1){
                toast.setGravity(Gravity.LEFT|Gravity.BOTTOM, (int)(ScreenUtils.getScreenWidth(mcontext)*0.03),gravityHeight);
                L.i("GravityBottom：80");
            }

            toast.show();
        }
    }
    /**
     * message is a string resource id here, resolved by Toast.makeText.
     */
    public static void showShort(Context context, int message) {
        if (isShow)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, CharSequence message) {
        if (isShow)
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showLong(Context context, int message) {
        if (isShow)
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * duration is passed straight through, normally Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void show(Context context, CharSequence message, int duration) {
        if (isShow)
            Toast.makeText(context, message, duration).show();
    }

    public static void show(Context context, int message, int duration) {
        if (isShow)
            Toast.makeText(context, message, duration).show();
    }
}
