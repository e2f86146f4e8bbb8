/*
 * Wraps one-line Glide loads into an ImageView, overloaded for an Activity, a support Fragment or
 * a plain Context so that each request follows its owner's lifecycle. Each owner gets three
 * variants: a default load with a placeholder and center-crop, one that also turns off the
 * crossfade, and one that bypasses both the memory and disk caches. A separate helper shows the
 * user's avatar and keeps the decoded bitmap in a static field on MApplication for later calls.
 */
package cn.selnevex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import cn.selnevex.application.MApplication;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * gilde 加载图片
 */
public class Glider {
    public static void load(Activity activity,String url, int placeholder, ImageView iv) {
        Glide.with(activity).load(url).placeholder(placeholder).centerCrop().into(iv);
    }

    public static void loadNoAnim(Activity activity,String url, int placeholder, ImageView iv) {
        // dontAnimate replaces the placeholder with the image at once, without the default
        // crossfade.
        Glide.with(activity).load(url).dontAnimate().placeholder(placeholder).centerCrop().into(iv);
    }

    /**
     * With both caches off, every call downloads the image again even when the URL is unchanged.
     */
    public static void loadNoCache(Activity activity,String url, int placeholder, ImageView iv) {
        Glide.with(activity).load(url)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(placeholder)
                .centerCrop()
                .into(iv);
    }

    public static void load(Fragment fragment,String url, int placeholder, ImageView iv) {
        Glide.with(fragment).load(url).placeholder(placeholder).centerCrop().into(iv);
    }

    public static void loadNoAnim(Fragment fragment,String url, int placeholder, ImageView iv) {
        Glide.with(fragment).load(url).dontAnimate().placeholder(placeholder).centerCrop().into(iv);
    }

    public static void loadNoCache(Fragment fragment,String url, int placeholder, ImageView iv) {
        Glide.with(fragment).load(url)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(placeholder)
                .centerCrop()
                .into(iv);
    }

    public static void load(Context context,String url, int placeholder, ImageView iv) {
        Glide.with(context).load(url).placeholder(placeholder).centerCrop().into(iv);
    }

    public static void loadNoAnim(Context context,String url, int placeholder, ImageView iv) {
        Glide.with(context).load(url).dontAnimate().placeholder(placeholder).centerCrop().into(iv);
    }

    public static void loadNoCache(Context context,String url, int placeholder, ImageView iv) {
        Glide.with(context).load(url)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(placeholder)
                .centerCrop()
                .into(iv);
    }

    public static void getAvatarbitmap(final Context context, final ImageView iv) {
        // A bitmap already held in MApplication.avatarBitmap is shown directly; only on a miss is
        // the URL stored under the "user_avatar" preference loaded, with Glide's caches off.
        if(MApplication.avatarBitmap != null)
            iv.setImageBitmap(MApplication.avatarBitmap);
        else
             Glide.with(context).load(SPUtils.get(context,"user_avatar","").toString())
                     .asBitmap()
                     .skipMemoryCache(true)
                     .diskCacheStrategy(DiskCacheStrategy.NONE)
                     .into(new SimpleTarget<Bitmap>() {

                 @Override
                 public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                     // Once stored, later calls reuse this bitmap until avatarBitmap is reset to
                     // null.
                     MApplication.avatarBitmap = resource;
                     iv.setImageBitmap(MApplication.avatarBitmap);
                 }
             });
    }

}
