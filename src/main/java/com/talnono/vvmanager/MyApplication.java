/*
 * Sets up the whole process once and holds state shared by every screen. onCreate initializes
 * xUtils, a rotating animation, Gson, the WeChat API, the Baidu map SDK, Universal Image Loader,
 * two xUtils image option sets and JPush. Static fields hold the logged-in user and permission
 * list, which MainActivity's auto-login fills and getPermissionIds searches. Two static lists
 * track open activities. exit and outApp finish everything in the main list, and exit also clears
 * push tags and the stored token before reopening login.
 */
package com.talnono.vvmanager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.talnono.vvmanager.entity.PermissionEntity;
import com.talnono.vvmanager.entity.User;
import com.talnono.vvmanager.login.Activity_Login;
import com.talnono.vvmanager.tools.AllShreP;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MyApplication extends Application {
    /**
     * Filled by addTempAty; entries stay here until removeTempAty is called, even after
     * clearTempAty finishes them.
     */
    static List<Activity> tempAty = new ArrayList<Activity>();
    /**
     * Kept in addAty order, so index 0 is the earliest registered activity and the last index the
     * most recent.
     */
    static List<Activity> Atys = new ArrayList<Activity>();
    public static Gson gson;
    public Bitmap bitmap;
    /**
     * Always two decimals, e.g. 3.5 becomes "3.50"; df1 gives "3.5", df2 gives "4" (half-even
     * rounding), df3 drops trailing zeros so 3.50 becomes "3.5" and 3.0 becomes "3".
     */
    public static DecimalFormat df = new DecimalFormat("#0.00");
    public static DecimalFormat df1 = new DecimalFormat("#0.0");
    public static DecimalFormat df2 = new DecimalFormat("#0");
    public static DecimalFormat df3 = new DecimalFormat("#.##");
    /**
     * Starts as an empty User in onCreate, so it is non-null before login; auto-login replaces it
     * with the server's user.
     */
    public static User user;
    public static ImageOptions shopLogoimageOptions, imageOptions;
    public static Animation mRoate;

    public static final int SETTING_REGISTERFETURES = 33;
    public static final int JPUSHID = 89;
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static IWXAPI api;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);

        mRoate = AnimationUtils.loadAnimation(this, R.anim.rotating);
        LinearInterpolator lir = new LinearInterpolator();
        // A linear interpolator keeps the shared rotation at constant speed instead of easing in
        // and out.
        mRoate.setInterpolator(lir);

        gson = new Gson();


        //向wx注册
        regToWx();
        SDKInitializer.initialize(this);

        // Default for every Universal Image Loader display: placeholder on empty or failed URIs,
        // cached in memory and on disk, corners rounded at 120 px. RGB_565 uses 2 bytes per pixel
        // instead of 4 for ARGB_8888.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.profile_1_140) // resource or drawable
                .showImageOnFail(R.mipmap.profile_1_140) // resource or drawable
                .resetViewBeforeLoading(true)
                .delayBeforeLoading(100).cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(120)).build();

        // Disk cache lives under the app's own cache directory in "imageloader/Cache".
        File cacheDir = StorageUtils.getOwnCacheDirectory(this, "imageloader/Cache");
        // Six loader threads at slightly below normal priority, with LIFO so the most recently
        // requested images load first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(6).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024)).memoryCache(new WeakMemoryCache())
                .memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(cacheDir)).diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(400).diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .defaultDisplayImageOptions(defaultOptions).build();

        // ImageLoader must be initialized before any display call, and doing it here covers every
        // activity.
        ImageLoader.getInstance().init(config);

        user = new User();

        // A 120 dp square with radius 60 dp, half the side, so avatars render as circles.
        imageOptions = new ImageOptions.Builder().setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setRadius(DensityUtil.dip2px(60)).setCrop(true).setImageScaleType(ImageView.ScaleType.CENTER_CROP).setLoadingDrawableId(R.mipmap.profile_1_140)
                .setUseMemCache(true).setFailureDrawableId(R.mipmap.profile_1_140).build();

        // Shop logos use a 150 dp square with only 5 dp corner rounding.
        shopLogoimageOptions = new ImageOptions.Builder().setSize(DensityUtil.dip2px(150), DensityUtil.dip2px(150))
                .setRadius(DensityUtil.dip2px(5)).setCrop(true).setImageScaleType(ImageView.ScaleType.CENTER_CROP).setLoadingDrawableId(R.mipmap.shop_logo_150)
                .setUseMemCache(true).setFailureDrawableId(R.mipmap.shop_logo_150).build();


        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
    }

    /**
     * 向微信注册
     */
    private void regToWx() {
        // Creates the shared WeChat API with signature checking on, then registers the app id so
        // later WeChat calls through api can work.
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);
    }

    public static Activity getTopAty() {
        // Returns the earliest added activity; throws IndexOutOfBoundsException when no activity
        // is registered.
        return Atys.get(0);
    }

    public static Activity getBottomAty() {
        // Returns the most recently added activity; also throws on an empty list.
        return Atys.get(Atys.size() - 1);
    }

    /**
     * 加入临时的Activity
     */
    public static void addTempAty(Activity aty) {
        tempAty.add(aty);
    }

    /**
     * 移除
     */
    public static void removeTempAty(Activity aty) {
        tempAty.remove(aty);
    }

    /**
     * 将临时的Activity全部销毁
     */
    public static void clearTempAty() {
        for (Activity aty : tempAty) {
            aty.finish();
        }
    }

    /**
     * 加入总的Activity
     */
    public static void addAty(Activity aty) {
        Atys.add(aty);
    }

    /**
     * 移除
     */
    public static void removeAty(Activity aty) {
        Atys.remove(aty);
    }

    /**
     * 退出时调用，销毁所有activity，移出推送设置的标识
     */
    public static void exit(Context context) {
        // Finishes every tracked activity, then clears push tags using the JPUSHID sequence. It
        // stores an empty token so the next MainActivity launch skips auto-login, and it opens
        // login.
        for (Activity aty : Atys) {
            aty.finish();
        }
        //移出推送之前设置的标识
        JPushInterface.cleanTags(context, JPUSHID);
        //移除token
        AllShreP.saveToken(context, "");
        Intent i = new Intent(context, Activity_Login.class);
        context.startActivity(i);
        ((Activity) context).overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    //销毁所有activity，退出app
    public static void outApp() {
        for (Activity aty : Atys) {
            aty.finish();
        }
    }

    public static List<PermissionEntity> permissionEntityList;

    /**
     * Returns the id of the first permission whose sname equals name, or "" when the list is null,
     * empty or has no match.
     */
    public static String getPermissionIds(String name) {
        if (permissionEntityList != null && permissionEntityList.size() > 0) {
            for (PermissionEntity p : permissionEntityList) {
                if (p.getSname().equals(name)) {
                    return p.getId();
                }
            }
        }
        return "";
    }
}
