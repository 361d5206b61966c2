package com.selbenix.cloud.module.d3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.cloud.biz.wechatbiz.WXBiz;
import com.selbenix.sdk.entity.DoorSensorCallLog;
import com.velrevia.R;
import com.velrevia.stub.cloud.CloudStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.TimeZone;

import static com.selbenix.cloud.module.d3.CloudScreens.toast;
import static com.selbenix.cloud.module.d3.CloudScreens.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/* The call log and trade log with paging and pull to refresh, and the recharge: on a phone in China, where they show. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogsAndRechargeTest {

    private static final String WD3 = "A0B1C2D3E401";
    private final CloudScreens s = new CloudScreens();
    private Locale locale;
    private TimeZone zone;

    @Before
    public void start() throws Exception {
        // These defaults are JVM-wide, so they are saved here and restored in stop(); otherwise
        // later tests would keep running in China.
        locale = Locale.getDefault();
        zone = TimeZone.getDefault();
        Locale.setDefault(Locale.CHINA);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        s.start();
    }

    @After
    public void stop() throws Exception {
        s.stop();
        WXBiz.PAY_SERVER = System.getProperty("selbenix.pay.server");
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
    }

    private Activity settings() {
        WD3_MainActivity main = s.openDevice(WD3);
        // A non-empty status means the main screen has shown the device's state before settings is
        // opened.
        until(() -> ((TextView) main.findViewById(R.id.tv_status)).length() > 0);
        main.findViewById(R.id.iv_settings).performClick();
        return s.next();
    }

    private static String page(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_pagenum)).getText().toString();
    }

    /* Pull to refresh: what the layout does at the end of a pull. */
    private static void pull(View layout) throws Exception {
        // Reproduces the end of a pull: the layout is set refreshing first, then the private
        // listener's onRefresh is called reflectively.
        Field f = layout.getClass().getDeclaredField("mListener");
        f.setAccessible(true);
        layout.getClass().getMethod("setRefreshing", boolean.class).invoke(layout, true);
        f.getType().getMethod("onRefresh").invoke(f.get(layout));
    }

    /* Once the page's answer is in, before the screen's thread takes it: the list and its rows still agree. */
    private static void inStep(ListView rows) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs what is already queued, then sleeps up to 250 × 20 ms = 5 s until the page's answer
        // is posted but not yet run. The counts must match in that window.
        main.idle();
        for (int i = 0; i < 250 && main.isIdle(); i++)
            Thread.sleep(20);
        assertEquals(rows.getCount(), rows.getAdapter().getCount());
    }

    private void pages(Activity a, int list, int rowsOnPage2) throws Exception {
        // The walk is: on 1/2, previous gives the first-page toast; next leads to 2/2 with the
        // expected rows; next again gives the last-page toast; previous returns to 1/2.
        until(() -> page(a).equals("1/2"));
        a.findViewById(R.id.iv_previous).performClick();
        assertEquals(a.getString(R.string.kr_first_page), toast());
        a.findViewById(R.id.iv_next).performClick();
        inStep(a.findViewById(list));
        until(() -> page(a).equals("2/2"));
        assertEquals(rowsOnPage2, ((ListView) a.findViewById(list)).getCount());
        a.findViewById(R.id.iv_next).performClick();
        assertEquals(a.getString(R.string.kr_last_page), toast());
        a.findViewById(R.id.iv_previous).performClick();
        until(() -> page(a).equals("1/2"));
    }

    @Test
    public void callLogAndTradeLogPageAndRefresh() throws Exception {
        Activity settings = settings();
        settings.findViewById(R.id.tv_log_info).performClick();
        Activity calls = s.next();
        // Page 2 holds the rows past the first 50. For example, 62 call logs leave 12 rows there.
        pages(calls, R.id.lv_push, s.device(WD3).callLogs.size() - 50);
        // a new alarm call is logged on the device; a pull shows it
        CloudStore.Device wd3 = s.device(WD3);
        // The first number becomes 13700137000 and is marked to call, so the alarm event logs a
        // call to it. After the pull, the first row must show that number.
        wd3.numbers.get(0).put("phonenumber", "13700137000").put("iscall", 1);
        s.cloud.deviceEvent(WD3 + " alarm");
        pull(calls.findViewById(R.id.refreshLayout));
        until(() -> ((DoorSensorCallLog) calls.<ListView>findViewById(R.id.lv_push).getItemAtPosition(0)).getPhone()
                .equals("13700137000"));

        s.back();
        settings.findViewById(R.id.tv_balance_info).performClick();
        Activity trades = s.next();
        // the rows past the first 50, and the list's footer
        pages(trades, R.id.lv_trade, wd3.trades.size() - 50 + 1);
    }

    /* The amount chosen is ordered from the cloud, then the missing WeChat app is told; under 5 yuan is refused. */
    @Test
    public void rechargeOrdersTheAmountAndTellsThatWeChatIsMissing() throws Exception {
        WXBiz.PAY_SERVER = "http://127.0.0.1:" + s.cloud.httpPort();
        Field wx = WXBiz.class.getDeclaredField("sInstance");
        wx.setAccessible(true);
        wx.set(null, null);
        Activity settings = settings();
        settings.findViewById(R.id.tv_alarm_set).performClick();
        Activity info = s.next();
        info.findViewById(R.id.brn_recharge).performClick();
        WD3_ChargeActivity charge = s.next();
        charge.findViewById(R.id.rb_other).performClick();
        // 3 yuan is under the 5-yuan minimum and is refused with a toast; 8 then goes through.
        amount("3");
        assertEquals("充值金额不得低于5元", toast());
        charge.findViewById(R.id.rb_other).performClick();
        amount("8");
        charge.findViewById(R.id.btn_confirm).performClick();
        until(() -> !s.cloud.store.orders.isEmpty());
        // The order stores the amount times 100, so 8 yuan arrives as 800.
        assertEquals(800, s.cloud.store.orders.values().iterator().next().optInt("money"));
        until(() -> charge.getString(R.string.selui_wx_unavailable).equals(toast()));

        charge.findViewById(R.id.pay_tips).performClick();
        assertEquals(AgreementActivity.class, s.next().getClass());
    }

    private static void amount(String yuan) {
        // Enters the amount in the latest dialog's input, confirms it, and lets the main looper
        // run the result.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_input)).setText(yuan);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CloudScreens.idle();
    }
}
