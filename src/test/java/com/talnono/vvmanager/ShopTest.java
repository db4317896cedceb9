/*
 * Robolectric tests for the screens of the seeded shop s11: name and business scope, the logo from
 * the camera and the album, notice, phones, address and hours, the shop QR code, and clerks with
 * permissions. Each test signs in, builds a screen or launches one from the intent an earlier
 * screen started, taps views, and waits for the asynchronous replies before it asserts on the text
 * shown. The helpers openStore, typeAndSave, pickHour, qrText, relaunch and openClerk wrap the
 * taps, waits and decoding that several tests repeat. Where a test reads a value back,
 * System.nanoTime() makes that value differ from the one a previous run saved.
 */
package com.talnono.vvmanager;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talnono.vvmanager.home.ActivityStoreCode;
import com.talnono.vvmanager.home.store.Activity_Store;
import com.talnono.vvmanager.home.store.Activity_StoreAddress;
import com.talnono.vvmanager.home.store.Activity_StoreClerk;
import com.talnono.vvmanager.home.store.Activity_StoreClerkAdd;
import com.talnono.vvmanager.home.store.Activity_StoreInfo;
import com.talnono.vvmanager.home.store.Activity_StoreNotice;
import com.talnono.vvmanager.home.store.Activity_StorePhone;
import com.talnono.vvmanager.home.store.Activity_StoreTime;
import com.talnono.vvmanager.login.Activity_Login;
import com.talnono.vvmanager.tools.AllShreP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Native graphics, so that the logo test sees the uploaded picture's pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest extends AppTestBase {
    /** The owner of the seeded shop s11, which only these tests change. */
    static final String SHOP_OWNER = "13800000011";

    /** Home tab → 门店, once the shop page has loaded. */
    private static Activity_Store openStore() throws Exception {
        // setup() takes the menu through create, start and resume, so its home views exist before
        // the tap.
        Activity_Menu menu = Robolectric.buildActivity(Activity_Menu.class).setup().get();
        click(menu.findViewById(R.id.home_store));
        // The store page is launched from the intent the menu started, so the tap's target is
        // exercised too.
        Activity_Store store = launch(waitForStart(menu));
        // An empty shop name means the load has not answered yet, so callers could otherwise
        // assert on a blank page.
        waitFor(() -> text(store, R.id.store_name).length() > 0);
        return store;
    }

    /** Types into a field, taps the screen's button and waits until the screen closes itself. */
    private static void typeAndSave(Activity a, int field, String value, int button) throws Exception {
        ((EditText) a.findViewById(field)).setText(value);
        click(a.findViewById(button));
        // Waiting for the screen to finish keeps the next step from reading data that is not yet
        // saved.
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
        // For example, a nanoTime ending in 042 gives 柚子茶馆42, so the checks at the end see this
        // run's name and not the last run's.
        String name = "柚子茶馆" + System.nanoTime() % 1000;
        typeAndSave(launch(waitForStart(info)), R.id.changeName_et, name, R.id.item_buttom_sure);

        click(info.findViewById(R.id.storeinfo_buniessType));
        Activity scope = launch(waitForStart(info));
        RecyclerView list = scope.findViewById(R.id.mRecyclerView);
        // Position 1 of the scope list is chosen, and the asserts below expect its label to be
        // 美容美体. findViewHolderForAdapterPosition gives null for a row that is not laid out, so
        // this relies on row 1 being on screen.
        click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_view));
        // The tap on item_text_tv confirms the choice; the wait below needs the scope screen to
        // close itself afterwards.
        click(scope.findViewById(R.id.item_text_tv));
        waitFor(scope::isFinishing);

        // A new info screen is built so that the values come from a fresh load; the wait below
        // covers its asynchronous reply.
        Activity_StoreInfo again = Robolectric.buildActivity(Activity_StoreInfo.class).setup().get();
        waitFor(() -> name.equals(text(again, R.id.storeinfo_nameTv)));
        assertEquals("美容美体", text(again, R.id.storeinfo_buniessTypeTv));
        // The store page must show the same name and scope, so both screens read back the saved
        // shop.
        Activity_Store page = openStore();
        assertEquals(name, text(page, R.id.store_name));
        assertEquals("美容美体", text(page, R.id.store_business));
    }

    @Test
    public void newLogoFromTheCameraIsUploadedAndShown() throws Exception {
        signIn(SHOP_OWNER);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity_StoreInfo info = Robolectric.buildActivity(Activity_StoreInfo.class).setup().get();
        waitFor(() -> text(info, R.id.storeinfo_nameTv).length() > 0);
        click(info.findViewById(R.id.storeinfo_logo));
        // The logo tap opens a popup, and its take-photo entry is reached through the latest popup
        // window Robolectric recorded.
        click(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_manager_takephoto));
        // The camera takes the picture, the cropper hands back the cropped square.
        Intent camera = waitForStart(info);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture is answered with RESULT_OK and no data, so the screen moves on to the next
        // intent it starts.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        // The 250 by 250 square painted rgb(30, 120, 200) is the "data" extra of the result for
        // the next started intent, the cropper.
        Bitmap square = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.rgb(30, 120, 200));
        shadowOf(info).receiveResult(waitForStart(info), Activity.RESULT_OK, new Intent().putExtra("data", square));

        // The upload's reply makes the screen load the shop again and show the logo from its URL.
        ImageView logo = info.findViewById(R.id.storeinfo_logoImg);
        // (JPEG at quality 70 keeps a plain colour within a few steps)
        waitFor(() -> {
            // Until the reload sets a bitmap, the drawable is missing or of another kind, so false
            // makes waitFor poll again.
            if (!(logo.getDrawable() instanceof BitmapDrawable)) return false;
            Bitmap shown = ((BitmapDrawable) logo.getDrawable()).getBitmap();
            // For a 250 by 250 bitmap this reads the pixel at (125, 125).
            int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
            // Each channel must lie within 15 of the painted colour; for example, a red of 40
            // passes (|40 − 30| = 10) and a red of 46 fails (16).
            return Math.abs(Color.red(pixel) - 30) < 16 && Math.abs(Color.green(pixel) - 120) < 16 && Math.abs(Color.blue(pixel) - 200) < 16;
        });
    }

    /** A gallery whose picture has no file path (its DATA column empty). */
    public static class PathlessGallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers each query with a one-row cursor over the requested columns, holding a single
         * null. MatrixCursor.addRow needs one value per column, so this fits a projection of one
         * column.
         */
        @Override public Cursor query(Uri u, String[] columns, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(columns);
            c.addRow(new Object[]{null});
            return c;
        }
        /**
         * Nothing is stored: getType and insert give null, and delete and update report zero rows.
         */
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void albumPictureWithoutAFilePathStartsNoCropping() throws Exception {
        signIn(SHOP_OWNER);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registering the provider under "gallery.test" makes the content URI handed back below
        // resolve to PathlessGallery.
        Robolectric.setupContentProvider(PathlessGallery.class, "gallery.test");
        Activity_StoreInfo info = Robolectric.buildActivity(Activity_StoreInfo.class).setup().get();
        waitFor(() -> text(info, R.id.storeinfo_nameTv).length() > 0);
        click(info.findViewById(R.id.storeinfo_logo));
        click(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_manager_photo));
        shadowOf(info).receiveResult(waitForStart(info), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery.test/images/1")));
        // With the null path, no cropper or any other screen may be started after the album
        // result.
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void noticeRefusedByTheServerKeepsTheTypedText() throws Exception {
        signIn(SHOP_OWNER);
        // The old notice is passed in the "data" extra, as the store page would pass it.
        Activity_StoreNotice notice = Robolectric.buildActivity(Activity_StoreNotice.class,
                new Intent().putExtra("data", "旧公告")).setup().get();
        // Only two spaces are typed; the expected toast appears and the field still holds exactly
        // those two spaces.
        type(notice, R.id.et, "  ");
        click(notice.findViewById(R.id.item_buttom_sure));
        waitFor(() -> "请输入门店公告".equals(lastToast()));
        assertEquals("  ", text(notice, R.id.et));
    }

    @Test
    public void hidingAnUnfinishedSecondPhoneEnablesSavingTheFirst() throws Exception {
        // No sign-in is needed, because only the save button's enabled state is checked; the first
        // phone arrives in "data".
        Activity_StorePhone phone = Robolectric.buildActivity(Activity_StorePhone.class,
                new Intent().putExtra("data", "13911110000")).setup().get();
        // The first tap shows the second phone field, and the tap on the same view further down
        // hides it again.
        click(phone.findViewById(R.id.storeAddPhoneView));
        type(phone, R.id.storeAddPhone_phone2, "139");
        // Three digits leave the second phone unfinished, so saving is off even though the first
        // phone has eleven digits.
        assertFalse(phone.findViewById(R.id.item_buttom_sure).isEnabled());
        click(phone.findViewById(R.id.storeAddPhoneView));
        // With the second field hidden, the unfinished "139" no longer keeps saving off.
        assertTrue(phone.findViewById(R.id.item_buttom_sure).isEnabled());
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
        Intent area = shadowOf(picker).getResultIntent();
        // The picker's own result intent is handed back as RESULT_OK; area is kept so the saved
        // province, city and area can be compared later.
        shadowOf(address).receiveResult(pick, Activity.RESULT_OK, area);
        // The map screen answers with the point the user picked.
        click(address.findViewById(R.id.storeAddress_gps));
        // The map answer is simulated with result code 44 and the street, lat and lon extras.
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
        // Both numbers are saved together, and the store page later shows them joined by a comma.
        typeAndSave(phone, R.id.storeAddPhone_phone2, "13911110001", R.id.item_buttom_sure);

        click(store.findViewById(R.id.store_time));
        Activity_StoreTime time = launch(waitForStart(store));
        // The taps run in this order, and the last, hoursStart, opens the hours popup that
        // pickHour reads as the latest popup window.
        for (int id : new int[]{R.id.weekSelectedView, R.id.week1, R.id.week3, R.id.defineHoursView, R.id.hoursStart}) {
            click(time.findViewById(id));
        }
        // Rows 18 and 42 are the rows the asserts below expect to read as 09:00 and 21:00.
        pickHour(18);
        click(time.findViewById(R.id.hoursEnd));
        pickHour(42);
        click(time.findViewById(R.id.item_buttom_sure));
        waitFor(time::isFinishing);

        // A new store page shows what was saved rather than what the edit screens last held.
        Activity_Store page = openStore();
        assertEquals("长安街1号", text(page, R.id.store_addressTv));
        assertEquals("新茶上市", text(page, R.id.store_noticeTv));
        assertEquals("13911110000,13911110001", text(page, R.id.store_telTv));
        // Ticking week1 and week3 gives 周一、三, followed by the chosen hours.
        assertEquals("周一、三  09:00-21:00", text(page, R.id.store_timeTv));
        click(page.findViewById(R.id.store_address));
        Activity_StoreAddress address2 = launch(waitForStart(page));
        // The area text must equal the picker's province, city and area extras joined with no
        // separator.
        assertEquals(area.getStringExtra("province") + area.getStringExtra("city") + area.getStringExtra("area"),
                text(address2, R.id.storeAddress_pcaTv));
        assertEquals("已定位", text(address2, R.id.storeAddress_gpsTv));
        click(page.findViewById(R.id.store_time));
        Activity_StoreTime time2 = launch(waitForStart(page));
        // The reopened hours screen must restore both the ticked day and the end hour.
        assertTrue(time2.findViewById(R.id.week3).isSelected());
        assertEquals("21:00", text(time2, R.id.hoursEndEt));
    }

    /** Ticks one row of the hours popup and confirms it. */
    private static void pickHour(int row) throws Exception {
        // The caller must have opened the hours popup first, because only the latest popup window
        // is read.
        View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
        RecyclerView list = pop.findViewById(R.id.mRecyclerView);
        list.scrollToPosition(row);
        // Scrolling alone creates no row views before a layout pass. Measuring 720 wide and at
        // most 1280 tall, then laying out, makes the row's view holder exist; without this,
        // findViewHolderForAdapterPosition gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        click(list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.item_hours_view));
        click(pop.findViewById(R.id.pop_hours_sure));
    }

    /** The QR image of the shop code screen decoded back to text. */
    private static String qrText(Intent intent) throws Exception {
        ActivityStoreCode screen = launch(intent);
        Bitmap b = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.mCode)).getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        // getPixels with a stride equal to the width fills ARGB ints row by row; for example, a
        // 300 by 300 code gives 90000 ints.
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // QRCodeReader.decode throws when it finds no code, so an unreadable image fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }

    @Test
    public void shopCodeFromTheShopPageAndTheHomeTabAndThePromotionPage() throws Exception {
        signIn(SHOP_OWNER);
        Activity_Store store = openStore();
        click(store.findViewById(R.id.store_code));
        // The same payload is expected from the home tab below, so both ways in show the same shop
        // code.
        assertEquals("SHOP:s11:4b81d2", qrText(waitForStart(store)));

        Activity_Menu menu = Robolectric.buildActivity(Activity_Menu.class).setup().get();
        click(menu.findViewById(R.id.home_top_3));
        assertEquals("SHOP:s11:4b81d2", qrText(waitForStart(menu)));
        click(menu.findViewById(R.id.home_coupon));
        // The coupon entry must open the screen titled 代金券.
        assertEquals("代金券", text(launch(waitForStart(menu)), R.id.headView_title));
    }

    /** Starts the app with the saved token as the launcher does and returns the screen it opens. */
    private static Intent relaunch() throws Exception {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advancing the main looper by three seconds runs any task the splash posted for that span
        // before the started intent is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return waitForStart(splash);
    }

    /** The owner's clerk list, with the clerk of this phone in it. */
    private static Activity_StoreClerkAdd openClerk(String phone) throws Exception {
        Activity_StoreClerk list = Robolectric.buildActivity(Activity_StoreClerk.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.mRecyclerView);
        // A one-element array lets the lambda record the match across polls; if several rows
        // match, the last one is kept.
        View[] row = new View[1];
        waitFor(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView account = rows.getChildAt(i).findViewById(R.id.item_clerk_phone);
                row[0] = phone.equals(account.getText().toString()) ? account : row[0];
            }
            return row[0] != null;
        });
        // The phone text's parent is tapped, so the row itself receives the click.
        click((View) row[0].getParent());
        Activity_StoreClerkAdd clerk = launch(waitForStart(list));
        // Four permission rows mean the clerk editor has finished loading.
        waitFor(() -> ((ListView) clerk.findViewById(R.id.mListView)).getChildCount() == 4);
        return clerk;
    }

    @Test
    public void ownerAddsEditsAndDeletesAClerkWhoSignsInWithTheGivenPermissions() throws Exception {
        signIn(SHOP_OWNER);
        Activity_Store store = openStore();
        click(store.findViewById(R.id.store_clerk));
        Activity clerks = launch(waitForStart(store));
        click(clerks.findViewById(R.id.storeClerk_Add));
        Activity_StoreClerkAdd add = launch(waitForStart(clerks));
        ListView permissions = add.findViewById(R.id.mListView);
        waitFor(() -> permissions.getChildCount() == 4);
        // For example, a remainder of 12345 gives "139" plus "00012345", that is 13900012345,
        // eleven digits.
        String phone = String.format(Locale.ROOT, "139%08d", System.nanoTime() % 100000000);
        ((EditText) add.findViewById(R.id.mName)).setText("小吴");
        ((EditText) add.findViewById(R.id.mPhone)).setText(phone);
        click(permissions.getChildAt(3).findViewById(R.id.item_permission)); // 设置门店公告
        // item_text_tv saves the clerk, and the screen closes itself before the success toast is
        // checked.
        click(add.findViewById(R.id.item_text_tv));
        waitFor(add::isFinishing);
        assertEquals("添加店员成功", lastToast());

        Activity_StoreClerkAdd edit = openClerk(phone);
        assertEquals("小吴", text(edit, R.id.mName));
        // Row 3 is still ticked when the clerk is reopened, so the permission was saved with the
        // clerk.
        assertTrue(((ListView) edit.findViewById(R.id.mListView)).getChildAt(3).findViewById(R.id.item_permission).isSelected());
        ((EditText) edit.findViewById(R.id.mName)).setText("吴芳");
        click(edit.findViewById(R.id.item_text_tv));
        waitFor(edit::isFinishing);
        assertEquals("修改店员成功", lastToast());

        // The clerk signs in: the notice may be set; the unsettled data, the lent-card subsidy and the
        // clerk list are refused.
        MyApplication.permissionEntityList = null; // on the clerk's own phone
        signIn(phone);
        // The clerk's token is kept so it can be restored after the owner signs back in and
        // deletes the clerk.
        String clerkToken = MyApplication.user.getToken();
        Activity_Menu menu = launch(relaunch());
        assertEquals("吴芳", MyApplication.user.getUname());
        // For the clerk, vipWait is hidden and the discount tap is refused with a toast.
        assertEquals(View.GONE, menu.findViewById(R.id.vipWait).getVisibility());
        click(menu.findViewById(R.id.vipHadCount_Discount));
        assertEquals("没有权限", lastToast());
        Activity_Store own = openStore();
        // The clerk list entry is hidden for the clerk, while the notice tap still opens
        // Activity_StoreNotice.
        assertEquals(View.GONE, own.findViewById(R.id.store_clerk).getVisibility());
        click(own.findViewById(R.id.store_notice));
        assertEquals(Activity_StoreNotice.class.getName(), waitForStart(own).getComponent().getClassName());

        signIn(SHOP_OWNER);
        Activity_StoreClerkAdd delete = openClerk(phone);
        click(delete.findViewById(R.id.headView_edit));
        // The edit button opens a popup, and its pop_stop entry deletes the clerk.
        click(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_stop));
        waitFor(delete::isFinishing);
        assertEquals("操作成功", lastToast());
        // Restoring the deleted clerk's token makes the relaunch go to the login screen with the
        // expired-login toast.
        AllShreP.saveToken(app(), clerkToken);
        assertEquals(Activity_Login.class.getName(), relaunch().getComponent().getClassName());
        assertEquals("登录已失效，请重新登录", lastToast());
    }

    @Test
    public void clerkNeedsAnElevenDigitPhoneNotTakenYet() throws Exception {
        signIn(SHOP_OWNER);
        Activity_StoreClerkAdd add = Robolectric.buildActivity(Activity_StoreClerkAdd.class).setup().get();
        waitFor(() -> ((ListView) add.findViewById(R.id.mListView)).getChildCount() == 4);
        ((EditText) add.findViewById(R.id.mName)).setText("小吴");
        ((EditText) add.findViewById(R.id.mPhone)).setText("1380000001");
        assertFalse(add.findViewById(R.id.item_text_tv).isEnabled());
        ((EditText) add.findViewById(R.id.mPhone)).setText(OWNER);
        click(add.findViewById(R.id.item_text_tv));
        waitFor(() -> "该手机号已注册".equals(lastToast()));
        assertFalse(add.isFinishing());
    }
}
