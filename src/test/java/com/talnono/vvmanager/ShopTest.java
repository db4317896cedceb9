package com.talnono.vvmanager;

import android.app.Activity;
import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvmanager.home.store.Activity_Store;
import com.talnono.vvmanager.home.store.Activity_StoreAddress;
import com.talnono.vvmanager.home.store.Activity_StoreInfo;
import com.talnono.vvmanager.home.store.Activity_StoreTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopTest extends AppTestBase {
    /** The owner of the seeded shop s11, which only these tests change. */
    static final String SHOP_OWNER = "13800000011";

    /** Home tab → 门店, once the shop page has loaded. */
    private static Activity_Store openStore() throws Exception {
        Activity_Menu menu = Robolectric.buildActivity(Activity_Menu.class).setup().get();
        click(menu.findViewById(R.id.home_store));
        Activity_Store store = launch(waitForStart(menu));
        waitFor(() -> text(store, R.id.store_name).length() > 0);
        return store;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types into a field, taps the screen's button and waits until the screen closes itself. */
    private static void typeAndSave(Activity a, int field, String value, int button) throws Exception {
        ((EditText) a.findViewById(field)).setText(value);
        click(a.findViewById(button));
        waitFor(a::isFinishing);
    }

    @Test
    public void shopInfoChangesNameAndBusinessScope() throws Exception {
        signIn(SHOP_OWNER);
        Activity_Store store = openStore();
        click(store.findViewById(R.id.store_top));
        Activity_StoreInfo info = launch(waitForStart(store));
        waitFor(() -> text(info, R.id.storeinfo_nameTv).length() > 0);

        click(info.findViewById(R.id.storeinfo_name));
        String name = "柚子茶馆" + System.nanoTime() % 1000;
        typeAndSave(launch(waitForStart(info)), R.id.changeName_et, name, R.id.item_buttom_sure);

        click(info.findViewById(R.id.storeinfo_buniessType));
        Activity scope = launch(waitForStart(info));
        RecyclerView list = scope.findViewById(R.id.mRecyclerView);
        click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_view));
        click(scope.findViewById(R.id.item_text_tv));
        waitFor(scope::isFinishing);

        Activity_StoreInfo again = Robolectric.buildActivity(Activity_StoreInfo.class).setup().get();
        waitFor(() -> name.equals(text(again, R.id.storeinfo_nameTv)));
        assertEquals("美容美体", text(again, R.id.storeinfo_buniessTypeTv));
        Activity_Store page = openStore();
        assertEquals(name, text(page, R.id.store_name));
        assertEquals("美容美体", text(page, R.id.store_business));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newLogoFromTheCameraIsUploadedAndShown() throws Exception {
        signIn(SHOP_OWNER);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity_StoreInfo info = Robolectric.buildActivity(Activity_StoreInfo.class).setup().get();
        waitFor(() -> text(info, R.id.storeinfo_nameTv).length() > 0);
        click(info.findViewById(R.id.storeinfo_logo));
        click(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_manager_takephoto));
        // The camera takes the picture, the cropper hands back the cropped square.
        Intent camera = waitForStart(info);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        Bitmap red = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        shadowOf(info).receiveResult(waitForStart(info), Activity.RESULT_OK, new Intent().putExtra("data", red));

        // The upload's reply makes the screen load the shop again and show the logo from its URL.
        ImageView logo = info.findViewById(R.id.storeinfo_logoImg);
        waitFor(() -> logo.getDrawable() instanceof BitmapDrawable && isRed(((BitmapDrawable) logo.getDrawable()).getBitmap()));
    }

    private static boolean isRed(Bitmap b) {
        int pixel = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    @Test
    public void addressNoticePhoneAndHoursAreKept() throws Exception {
        signIn(SHOP_OWNER);
        Activity_Store store = openStore();

        click(store.findViewById(R.id.store_address));
        Activity_StoreAddress address = launch(waitForStart(store));
        click(address.findViewById(R.id.storeAddress_pca));
        Intent pick = waitForStart(address);
        Activity picker = launch(pick);
        click(picker.findViewById(R.id.pca_sure));
        shadowOf(address).receiveResult(pick, Activity.RESULT_OK,
                shadowOf(picker).getResultIntent());
        // The map screen answers with the point the user picked.
        click(address.findViewById(R.id.storeAddress_gps));
        shadowOf(address).receiveResult(waitForStart(address), 44, new Intent()
                .putExtra("street", "长安街1号").putExtra("lat", 39.9).putExtra("lon", 116.4));
        click(address.findViewById(R.id.item_buttom_sure));
        waitFor(address::isFinishing);

        click(store.findViewById(R.id.store_notice));
        typeAndSave(launch(waitForStart(store)), R.id.et, "新茶上市", R.id.item_buttom_sure);

        click(store.findViewById(R.id.store_tel));
        Activity phone = launch(waitForStart(store));
        ((EditText) phone.findViewById(R.id.storeAddPhone_phone1)).setText("13911110000");
        click(phone.findViewById(R.id.storeAddPhoneView));
        typeAndSave(phone, R.id.storeAddPhone_phone2, "13911110001", R.id.item_buttom_sure);

        click(store.findViewById(R.id.store_time));
        Activity_StoreTime time = launch(waitForStart(store));
        for (int id : new int[]{R.id.weekSelectedView, R.id.week1, R.id.week3, R.id.defineHoursView, R.id.hoursStart}) {
            click(time.findViewById(id));
        }
        pickHour(18);
        click(time.findViewById(R.id.hoursEnd));
        pickHour(42);
        click(time.findViewById(R.id.item_buttom_sure));
        waitFor(time::isFinishing);

        Activity_Store page = openStore();
        assertEquals("长安街1号", text(page, R.id.store_addressTv));
        assertEquals("新茶上市", text(page, R.id.store_noticeTv));
        assertEquals("13911110000,13911110001", text(page, R.id.store_telTv));
        assertEquals("周一、三  09:00-21:00", text(page, R.id.store_timeTv));
        click(page.findViewById(R.id.store_address));
        Activity_StoreAddress address2 = launch(waitForStart(page));
        assertEquals("北京市北京市东城区", text(address2, R.id.storeAddress_pcaTv));
        assertEquals("已定位", text(address2, R.id.storeAddress_gpsTv));
        click(page.findViewById(R.id.store_time));
        Activity_StoreTime time2 = launch(waitForStart(page));
        assertTrue(time2.findViewById(R.id.week3).isSelected());
        assertEquals("21:00", text(time2, R.id.hoursEndEt));
    }

    /** Ticks one row of the hours popup and confirms it. */
    private static void pickHour(int row) throws Exception {
        View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
        RecyclerView list = pop.findViewById(R.id.mRecyclerView);
        list.scrollToPosition(row);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        click(list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.item_hours_view));
        click(pop.findViewById(R.id.pop_hours_sure));
    }
}
