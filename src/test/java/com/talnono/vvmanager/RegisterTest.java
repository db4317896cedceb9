/*
 * Tests registering a new shop across its screens, and the area picker those screens use. The path
 * goes from the register link on the log-in screen to the phone and code screen, and then to the
 * person screen with its name and head picture. The shop details screen follows, with its logo,
 * name, business and location; the location comes from the local screen's area picker and map. The
 * result screen then signs in. The helpers play the parts of the camera, album, cropper, geocoder
 * and location fix through Robolectric shadows, and hand results back between screens by hand. The
 * tests share the signed-in MyApplication.user and the token saved through AllShreP, and a random
 * unregistered phone keeps each test's server state apart.
 */
package com.talnono.vvmanager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnono.vvmanager.home.store.Activity_StoreBuniess;
import com.talnono.vvmanager.login.ActivityRegisterDetails;
import com.talnono.vvmanager.login.Activity_BaiDuMap;
import com.talnono.vvmanager.login.Activity_Login;
import com.talnono.vvmanager.login.Activity_Register;
import com.talnono.vvmanager.login.Activity_RegisterLocal;
import com.talnono.vvmanager.login.Activity_RegisterPerson;
import com.talnono.vvmanager.login.Activity_RegisterResult;
import com.talnono.vvmanager.login.Select_Pro_City_Area;
import com.talnono.vvmanager.login.widget.WheelView;
import com.talnono.vvmanager.tools.AllShreP;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import shopapi.ShopApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering a new shop from the log-in screen's register link, and the area picker it uses. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTestBase {

    /** FileProvider keeps the app folders of the first test that used it; each test has folders of its own. */
    @Before
    public void forgetFileProviderFolders() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** A phone number nobody has registered yet: each test registers its own. */
    private static String newPhone() {
        // Builds "137" followed by the random number zero-padded to 8 digits, 11 digits in all: 42
        // gives "13700000042".
        return "137" + String.format(Locale.ROOT, "%08d", new Random().nextInt(100000000));
    }

    private static Activity_Register openRegister() throws Exception {
        // The SMS permissions are granted before the register screen opens.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        // The register link starts the register screen, and launch builds it from the started
        // intent.
        click(login.findViewById(R.id.login_register));
        return launch(waitForStart(login));
    }

    private static void askCode(Activity_Register register, String phone) throws Exception {
        ((EditText) register.findViewById(R.id.register_phone)).setText(phone);
        // The get-code button asks the server for a code for the phone just typed.
        click(register.findViewById(R.id.register_getMessage));
    }

    /** Hands the result of a finished screen back to the one that started it, as Android does. */
    private static void returnTo(Activity caller, Intent request, Activity finished) {
        // The finished screen must have called finish before its result is passed on.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The user turns a wheel until the name is in its middle. */
    private static void turn(Activity picker, int wheel, String name) {
        WheelView view = picker.findViewById(wheel);
        // The wheel's displayed names are searched. A name that is not there fails the test, with
        // the name as the message.
        int index = Arrays.asList(view.getDisplayedValues()).indexOf(name);
        assertTrue(name, index >= 0);
        // Calls NumberPicker's private setValueInternal with notifyChange true. The value-change
        // listener then runs as it would after a scroll by the user.
        ReflectionHelpers.callInstanceMethod(NumberPicker.class, view, "setValueInternal",
                ClassParameter.from(int.class, index), ClassParameter.from(boolean.class, true));
    }

    private static String shown(Activity picker, int wheel) {
        WheelView view = picker.findViewById(wheel);
        // getCurrentItem indexes the displayed names, giving the name in the middle of the wheel.
        return view.getDisplayedValues()[view.getCurrentItem()];
    }

    /** Opens the area picker from the caller's view, picks the place and hands the result back. */
    private static Select_Pro_City_Area pickArea(Activity caller, int view, String province, String city, String area) throws Exception {
        click(caller.findViewById(view));
        // The request is kept, so the picker's result can be handed back against it.
        Intent request = waitForStart(caller);
        Select_Pro_City_Area picker = launch(request);
        turn(picker, R.id.pca_province, province);
        turn(picker, R.id.pca_city, city);
        turn(picker, R.id.pca_area, area);
        // pca_sure sets the picker's result and finishes it, which returnTo checks.
        click(picker.findViewById(R.id.pca_sure));
        returnTo(caller, request, picker);
        return picker;
    }

    /** Taps a row of the photo pop-up (camera or album) and returns the request the app makes. */
    private static Intent photoFrom(Activity activity, int frame, int row) throws Exception {
        click(activity.findViewById(frame));
        // The latest popup is the one the frame click just opened.
        PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
        click(pop.getContentView().findViewById(row));
        // The started request is read without waiting; it is null when the row starts nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The cropper's answer: the cropped picture in "data". */
    private static void crop(Activity activity, int color, int size) {
        Intent crop = shadowOf(activity).getNextStartedActivity();
        // A picture arriving must make the screen start the crop action.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The cropper answers with a size-by-size bitmap of one color in "data".
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
    }

    /**
     * On the map screen the caller opened: the phone finds its position and the user drags the map
     * to the shop; the phone's geocoder names the place. Saves and hands the point back.
     */
    private static void pickPoint(Activity caller) throws Exception {
        Intent request = waitForStart(caller);
        // The location permission is granted before the map screen is built.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity_BaiDuMap map = launch(request);
        Address place = new Address(Locale.CHINA);
        place.setAdminArea("广东省");
        place.setLocality("深圳市");
        place.setSubLocality("南山区");
        place.setThoroughfare("科苑路");
        place.setAddressLine(0, "广东省深圳市南山区科苑路8号");
        // Reads the screen's geoCoder field and the geocoder field inside it. The Geocoder shadow
        // then answers lookups with the one address above.
        Object geocoder = ReflectionHelpers.getField(ReflectionHelpers.getField(map, "geoCoder"), "geocoder");
        shadowOf((Geocoder) geocoder).setFromLocation(Collections.singletonList(place));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.94);
        fix.setTime(System.currentTimeMillis());
        // A network fix at latitude 22.54, longitude 113.94 is simulated through the location
        // manager's shadow.
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(fix);
        TextView title = map.findViewById(R.id.baidu_title);
        // The title showing the address line is the sign that the fix reached the screen and was
        // geocoded.
        waitFor(() -> place.getAddressLine(0).equals(title.getText().toString()));

        View mapView = map.findViewById(R.id.mMapView);
        long t = SystemClock.uptimeMillis();
        // A drag from (360, 500) to (300, 560): 60 px left and 60 px down over 200 ms.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 360, 500, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 300, 560, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 300, 560, 0));
        // The wait requires the screen's lon field to rise above the fix's 113.94 after the drag.
        waitFor(() -> (double) ReflectionHelpers.getField(map, "lon") > 113.94);
        // Saving sets the map's result and finishes the screen, which returnTo checks.
        click(map.findViewById(R.id.baidu_save));
        returnTo(caller, request, map);
    }

    private static void registerToNextStep(Activity_Register register, String phone) throws Exception {
        askCode(register, phone);
        // The code the server issued for the phone is typed into the code field once it exists.
        waitFor(() -> ShopApi.lastCode(phone) != null);
        ((EditText) register.findViewById(R.id.register_code)).setText(ShopApi.lastCode(phone));
        ((EditText) register.findViewById(R.id.register_number)).setText("M1001");
        // The correct code together with invite code M1001 lets the confirm button start the
        // person screen.
        click(register.findViewById(R.id.item_buttom_sure));
    }

    @Test
    public void registerAShopThenLogInWithThePhone() throws Exception {
        String phone = newPhone();
        Activity_Register register = openRegister();
        registerToNextStep(register, phone);

        // The person: a name and a head picture from the camera through the cropper.
        Activity_RegisterPerson person = launch(waitForStart(register));
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // With camera permission, the take-photo row starts an image-capture request.
        Intent camera = photoFrom(person, R.id.registerPerson_img, R.id.pop_manager_takephoto);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // RESULT_OK with no data; the screen answers by starting the cropper.
        shadowOf(person).receiveResult(camera, Activity.RESULT_OK, null);
        // A red 200 px crop becomes the head picture.
        crop(person, Color.RED, 200);
        ((EditText) person.findViewById(R.id.registerPerson_name)).setText("周婷");
        click(person.findViewById(R.id.item_buttom_sure));

        // The shop: a logo from the album through the cropper, name, business and location.
        ActivityRegisterDetails details = launch(waitForStart(person));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent album = photoFrom(details, R.id.registerDetails_logoView, R.id.pop_manager_photo);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // A 300 px JPEG at the root of external storage is returned as a file uri, a uri that
        // gives a path.
        File picture = new File(Environment.getExternalStorageDirectory(), "logo.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        shadowOf(details).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Once the cropped logo arrives, the placeholder icon is GONE.
        crop(details, Color.BLUE, 250);
        assertEquals(View.GONE, details.findViewById(R.id.registerDetails_logoIcon).getVisibility());
        ((EditText) details.findViewById(R.id.details_name)).setText("周记小馆");

        click(details.findViewById(R.id.registerDetails_business));
        Intent chooseBusiness = waitForStart(details);
        Activity_StoreBuniess business = launch(chooseBusiness);
        RecyclerView rows = business.findViewById(R.id.mRecyclerView);
        // Measured and laid out at 720 by 1280 px, so that view holders exist to be clicked.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 1280);
        // The row at adapter position 3 is the business asserted below.
        click(rows.findViewHolderForAdapterPosition(3).itemView);
        // The header's text button confirms the choice and finishes the screen.
        click(business.findViewById(R.id.item_text_tv));
        returnTo(details, chooseBusiness, business);
        assertEquals("美食餐饮", ((TextView) details.findViewById(R.id.registerDetails_businessTv)).getText().toString());

        click(details.findViewById(R.id.registerDetails_local));
        Intent chooseLocal = waitForStart(details);
        Activity_RegisterLocal local = launch(chooseLocal);
        // The area is picked on the local screen, not on the details screen.
        pickArea(local, R.id.registerLocal_pca, "广东省", "深圳市", "南山区");
        ((EditText) local.findViewById(R.id.registerLocal_street)).setText("科苑路8号");
        // The fix row opens the map screen, which pickPoint then drives.
        click(local.findViewById(R.id.registerLocal_fix));
        pickPoint(local);
        // A point saved on the map marks the location as fixed.
        assertEquals("已定位", ((TextView) local.findViewById(R.id.registerLocal_fixTv)).getText().toString());
        click(local.findViewById(R.id.item_buttom_sure));
        returnTo(details, chooseLocal, local);
        // The details screen joins the area and the street into one line.
        assertEquals("广东省深圳市南山区科苑路8号", ((TextView) details.findViewById(R.id.registerDetails_localTv)).getText().toString());

        // 完成注册: both pictures are uploaded, the shop registered, and the result screen signs in.
        click(details.findViewById(R.id.item_buttom_sure));
        // Finishing the registration uploads both pictures and registers the shop before the
        // result screen starts.
        Intent done = waitForStart(details);
        assertEquals(Activity_RegisterResult.class.getName(), done.getComponent().getClassName());
        // The token extra that the result screen is given must already be saved.
        assertEquals(done.getStringExtra("token"), AllShreP.getToken(app()));
        Activity_RegisterResult result = launch(done);
        // The result screen signs in by itself, and the user's account becomes the new phone.
        waitFor(() -> MyApplication.user != null && phone.equals(MyApplication.user.getAccount()));
        assertEquals("周婷", MyApplication.user.getUname());
        // A newly registered user has utype "1".
        assertEquals("1", MyApplication.user.getUtype());
        try (InputStream head = new URL(MyApplication.user.getIcon()).openStream()) {
            // The uploaded head picture starts with the bytes 0xff and 0xd8, the JPEG
            // start-of-image marker.
            assertEquals(0xff, head.read());
            assertEquals(0xd8, head.read());
        }
        click(result.findViewById(R.id.result_skip));
        assertEquals(Activity_Menu.class.getName(), waitForStart(result).getComponent().getClassName());

        // Clearing the user and signing in again shows that the account also works through a plain
        // sign-in.
        MyApplication.user = null;
        signIn(phone);
        assertEquals("周婷", MyApplication.user.getUname());
    }

    @Test
    public void areaPickerStartsOnTheCallersChoice() throws Exception {
        Activity_RegisterLocal local = Robolectric.buildActivity(Activity_RegisterLocal.class).setup().get();
        // The first pick sets the text of the local screen's area row.
        pickArea(local, R.id.registerLocal_pca, "浙江省", "杭州市", "西湖区");
        assertEquals("浙江省杭州市西湖区", ((TextView) local.findViewById(R.id.registerLocal_pcaTv)).getText().toString());

        click(local.findViewById(R.id.registerLocal_pca));
        Select_Pro_City_Area again = launch(waitForStart(local));
        // Reopened, the wheels start on the previous choice.
        assertEquals("浙江省", shown(again, R.id.pca_province));
        assertEquals("杭州市", shown(again, R.id.pca_city));
        assertEquals("西湖区", shown(again, R.id.pca_area));
        // Back returns nothing; the caller keeps its choice.
        click(again.findViewById(R.id.headView_back));
        // Back leaves no result intent, so the local screen keeps its choice.
        assertNull(shadowOf(again).getResultIntent());
    }

    @Test
    public void registeredPhoneWrongCodeAndMissingInviteCodeAreRefused() throws Exception {
        Activity_Register register = openRegister();
        askCode(register, OWNER);
        // A registered phone gets the already-registered toast and no code.
        waitFor(() -> "该手机号已注册".equals(lastToast()));

        String phone = newPhone();
        askCode(register, phone);
        waitFor(() -> ShopApi.lastCode(phone) != null);
        // A code certain to differ from the issued one: "111111" if it is "000000", otherwise
        // "000000".
        String wrong = ShopApi.lastCode(phone).equals("000000") ? "111111" : "000000";
        ((EditText) register.findViewById(R.id.register_code)).setText(wrong);
        View next = register.findViewById(R.id.item_buttom_sure);
        assertFalse(next.isEnabled()); // no invite code yet
        ((EditText) register.findViewById(R.id.register_number)).setText("M1001");
        click(next);
        waitFor(() -> "验证码错误".equals(lastToast()));
        // The wrong code starts no person screen.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    /** The business and the place, as their screens hand them back. */
    private static void chooseBusinessAndPlace(ActivityRegisterDetails details) throws Exception {
        click(details.findViewById(R.id.registerDetails_business));
        // The business result is handed back at once, without building the business screen.
        shadowOf(details).receiveResult(waitForStart(details), 1, new Intent().putExtra("business", "茶馆"));
        click(details.findViewById(R.id.registerDetails_local));
        // The location result carries the extras the details screen reads: area parts, street and
        // coordinates.
        shadowOf(details).receiveResult(waitForStart(details), 22, new Intent().putExtra("province", "四川省")
                .putExtra("city", "成都市").putExtra("area", "武侯区").putExtra("street", "人民南路1号")
                .putExtra("lat", 30.6).putExtra("lon", 104.06));
    }

    @Test
    public void missingShopNameAndRegisteredPhoneAreRefused() throws Exception {
        // Verified once for registering, then the phone gets taken before 完成注册.
        String phone = newPhone();
        Activity_Register register = openRegister();
        registerToNextStep(register, phone);
        // This only confirms the person screen was started; the test does not build it.
        waitForStart(register);
        // Registering the phone straight through the server makes it taken before the details
        // screen finishes.
        assertTrue(post("shop_register&a=Register", "phone=" + phone + "&sname=x&salesid=M1001").contains("\"success\":true"));
        // The details screen is built with the phone, invite code and name extras that a person
        // screen would pass.
        ActivityRegisterDetails details = Robolectric.buildActivity(ActivityRegisterDetails.class,
                new Intent().putExtra("phone", phone).putExtra("number", "M1001").putExtra("name", "林")).setup().get();
        chooseBusinessAndPlace(details);
        TextView sure = details.findViewById(R.id.item_buttom_sure);
        assertFalse(sure.isEnabled()); // no shop name
        ((EditText) details.findViewById(R.id.details_name)).setText("林家茶馆");
        assertTrue(sure.isEnabled());
        click(sure);
        // Finishing with the taken phone gets the already-registered toast.
        waitFor(() -> "该手机号已注册".equals(lastToast()));
        // The button keeps its finish label, and no result screen starts.
        assertEquals("完成注册", sure.getText().toString());
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    /** A cancelled camera starts no cropper; an album item whose provider gives no file path is refused. */
    private static void cancelCameraAndPickAnItemWithoutAPath(Activity screen, int frame) throws Exception {
        // A cancelled camera must start no cropper.
        shadowOf(screen).receiveResult(photoFrom(screen, frame, R.id.pop_manager_takephoto), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(screen).getNextStartedActivity());
        Intent album = photoFrom(screen, frame, R.id.pop_manager_photo);
        File picture = new File(screen.getExternalCacheDir(), "shared.jpg");
        // The file exists or is created; the || stops at the first true.
        assertTrue(picture.exists() || picture.createNewFile());
        // A content uri through the app's FileProvider authority. Reading it gives no file path,
        // so the screen toasts that the picture was not found and starts nothing.
        Uri shared = FileProvider.getUriForFile(screen, "com.talnono.vvmanager.fileprovider", picture);
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(shared));
        assertEquals("图片没找到", lastToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void cancelledCameraOrCropAndAPathlessAlbumItemLeaveNoPicture() throws Exception {
        String phone = newPhone();
        Activity_Register register = openRegister();
        registerToNextStep(register, phone);
        Activity_RegisterPerson person = launch(waitForStart(register));
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Mounted storage and the storage permissions let both photo rows start their requests.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        cancelCameraAndPickAnItemWithoutAPath(person, R.id.registerPerson_img);
        ((EditText) person.findViewById(R.id.registerPerson_name)).setText("林");
        click(person.findViewById(R.id.item_buttom_sure));
        ActivityRegisterDetails details = launch(waitForStart(person));
        cancelCameraAndPickAnItemWithoutAPath(details, R.id.registerDetails_logoView);

        // A photo taken but its cropping cancelled: the shop registers without a logo.
        shadowOf(details).receiveResult(photoFrom(details, R.id.registerDetails_logoView, R.id.pop_manager_takephoto), Activity.RESULT_OK, null);
        // The cropper started after the photo gets a cancelled result.
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        chooseBusinessAndPlace(details);
        ((EditText) details.findViewById(R.id.details_name)).setText("林家茶馆");
        click(details.findViewById(R.id.item_buttom_sure));
        // The token extra of the result screen's intent is used to read the shop's info from the
        // server.
        String token = waitForStart(details).getStringExtra("token");
        // With the cropping cancelled, the shop's logo is stored empty.
        assertEquals("", new JSONObject(post("shop_infor&a=ShopInfo", "token=" + token)).getJSONObject("content").getString("logo"));
    }

    @Test
    public void refusedSignInAfterRegisteringOpensLogIn() throws Exception {
        // With no user and an expired token, the result screen's sign-in is refused.
        MyApplication.user = null;
        Activity_RegisterResult result = Robolectric.buildActivity(Activity_RegisterResult.class,
                new Intent().putExtra("token", "expired")).setup().get();
        // The refusal must send the user to the log-in screen.
        assertEquals(Activity_Login.class.getName(), waitForStart(result).getComponent().getClassName());
    }

    @Test
    public void mapRunsOneLocationClientAndStopsItWhenClosed() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<Activity_BaiDuMap> map = Robolectric.buildActivity(Activity_BaiDuMap.class).setup();
        ShadowLocationManager locations = shadowOf(app().getSystemService(LocationManager.class));
        // The network location requests already running before the clicks are counted.
        int running = locations.getLegacyLocationRequests(LocationManager.NETWORK_PROVIDER).size();
        click(map.get().findViewById(R.id.home_location));
        click(map.get().findViewById(R.id.home_location));
        // Two clicks on the location button must add no further network requests.
        assertEquals(running, locations.getLegacyLocationRequests(LocationManager.NETWORK_PROVIDER).size());
        map.pause().stop().destroy();
        // After destroy, no network location request is left.
        assertEquals(0, locations.getLegacyLocationRequests(LocationManager.NETWORK_PROVIDER).size());
    }
}
