/*
 * Checks where the launcher leads (login, the menu or the gesture screen), depending on the token
 * and gesture lock a sign-in left saved, and covers sign-in by SMS code. The code flow asks the
 * shop API for a code and reads it back through ShopApi.lastCode. It then either delivers the code
 * in a built SMS broadcast, which the app's receiver copies into the code box, or types a wrong
 * one. The splash is passed by idling the main looper three seconds before reading the intent it
 * started.
 */
package com.talnono.vvmanager;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.talnono.vvmanager.login.Activity_GesturesLogin;
import com.talnono.vvmanager.login.Activity_Login;
import com.talnono.vvmanager.tools.AllShreP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import shopapi.ShopApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndLoginTest extends AppTestBase {

    /** Starts the launcher, lets the splash pass and returns the screen it opens. */
    private static Intent launchApp() throws Exception {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three seconds of looper time let the splash move on before the started screen is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return waitForStart(splash);
    }

    @Test
    public void launchWithoutSavedLoginOpensLogin() throws Exception {
        // No sign-in runs in this test, so the launcher finds no saved login.
        assertEquals(Activity_Login.class.getName(), launchApp().getComponent().getClassName());
    }

    @Test
    public void launchWithSavedTokenLogsInAutomatically() throws Exception {
        signIn(OWNER);
        // The sign-in leaves its token in the app's saved preferences, where the launcher reads
        // it.
        String token = AllShreP.getToken(app());
        assertEquals(Activity_Menu.class.getName(), launchApp().getComponent().getClassName());
        // Automatic log-in restores the same token and account into MyApplication.user.
        assertEquals(token, MyApplication.user.getToken());
        assertEquals(OWNER, MyApplication.user.getAccount());
    }

    @Test
    public void launchWithGestureLockAsksForTheGesture() throws Exception {
        signIn(OWNER);
        AllShreP.saveGestures(app(), OWNER, "0,1,2,5");
        // The gesture lock needs both a saved pattern and its status switched on for this account.
        AllShreP.saveGesturesStatus(app(), OWNER, true);
        assertEquals(Activity_GesturesLogin.class.getName(), launchApp().getComponent().getClassName());
    }

    @Test
    public void launchWithRevokedTokenGoesBackToLogin() throws Exception {
        signIn(OWNER);
        String old = AllShreP.getToken(app());
        signIn(OWNER); // a newer log-in revokes the older token
        // The revoked token is put back into preferences so the launcher tries it.
        AllShreP.saveToken(app(), old);
        assertEquals(Activity_Login.class.getName(), launchApp().getComponent().getClassName());
        // The server rejects the old token, and the app says so before returning to login.
        assertEquals("登录已失效，请重新登录", lastToast());
    }

    private static Activity_Login typePhoneAndAskForCode(String phone) throws Exception {
        // The SMS permissions are granted up front so the login screen's permission checks pass.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        TextView getCode = login.findViewById(R.id.login_getMessage);
        assertTrue(getCode.isEnabled());
        // The previous code lets the wait tell a freshly sent code from one left by an earlier
        // request.
        String before = ShopApi.lastCode(phone);
        click(getCode);
        waitFor(() -> ShopApi.lastCode(phone) != null && !ShopApi.lastCode(phone).equals(before));
        return login;
    }

    @Test
    public void logInWithTheTextedCodeOpensTheMenu() throws Exception {
        Activity_Login login = typePhoneAndAskForCode(CLERK);
        // The phone receives the text message; the app's receiver puts the code into the code box.
        app().sendBroadcast(textMessage("【验证码】您的验证码是" + ShopApi.lastCode(CLERK) + "，5分钟内有效。"));
        // Runs the receiver so the broadcast reaches the login screen before the code box is read.
        ShadowLooper.idleMainLooper();
        assertEquals(ShopApi.lastCode(CLERK), ((EditText) login.findViewById(R.id.login_code)).getText().toString());
        click(login.findViewById(R.id.item_buttom_sure));
        Intent menu = waitForStart(login);
        assertEquals(Activity_Menu.class.getName(), menu.getComponent().getClassName());
        // A successful log-in saves the new token and the phone number.
        assertEquals(MyApplication.user.getToken(), AllShreP.getToken(app()));
        assertEquals(CLERK, AllShreP.getPhone(app()));

        Activity_Menu screen = launch(menu);
        ViewPager pager = screen.findViewById(R.id.mPager);
        assertEquals(4, pager.getAdapter().getCount());
    }

    /** An SMS_RECEIVED broadcast as the phone sends it: one SMS-DELIVER PDU, text in UCS-2. */
    private static Intent textMessage(String text) throws Exception {
        // The body is the text's UTF-16 big-endian bytes; the header's last byte carries this
        // length, so the text must encode to at most 255 bytes.
        byte[] body = text.getBytes("UTF-16BE");
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        pdu.write(new byte[]{0x00, 0x04, 0x08, (byte) 0x81, 0x01, (byte) 0x96, 0x00, 0x00, 0x00, 0x08,
                0x62, 0x21, 0x21, 0x00, 0x00, 0x00, 0x00, (byte) body.length});
        pdu.write(body);
        // "pdus" holds one PDU and "format" marks it 3gpp, the extras a receiver parses SMS
        // messages from.
        return new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        Activity_Login login = typePhoneAndAskForCode(OWNER);
        // Picks a code sure to differ from the real one: 000000, or 111111 when the real code is
        // 000000.
        String wrong = ShopApi.lastCode(OWNER).equals("000000") ? "111111" : "000000";
        ((EditText) login.findViewById(R.id.login_code)).setText(wrong);
        click(login.findViewById(R.id.item_buttom_sure));
        waitFor(() -> "验证码错误".equals(lastToast()));
        // A refused code starts no screen and saves no token.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", AllShreP.getToken(app()));
    }
}
