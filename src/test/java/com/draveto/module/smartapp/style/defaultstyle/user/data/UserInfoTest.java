package com.draveto.module.smartapp.style.defaultstyle.user.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.draveto.module.smartapp.style.defaultstyle.user.api.PayHistory;
import com.draveto.module.smartapp.style.defaultstyle.user.api.QueryUserInfoResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

/** UserInfo's VIP rules: expiry from the pay history, judged against the server-time anchor. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
    private static final long DAY = 86400L;
    private final Context app = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() {
        UserInfo.clearAllInfo(app);
    }

    /** A query answer: server time, then pairs of (buy time in s, days). */
    private void query(long nowTs, long... buys) {
        QueryUserInfoResult r = new QueryUserInfoResult();
        r.now_ts = nowTs;
        r.pay_history_list = buys == null ? null : new ArrayList<>();
        for (int i = 0; buys != null && i < buys.length; i += 2) {
            PayHistory h = new PayHistory();
            h.buy_ts = buys[i];
            h.recharge_days = (int) buys[i + 1];
            r.pay_history_list.add(h);
        }
        UserInfo.updateInfoFromQueryUserInfoResult(app, r);
    }

    @Test
    public void expiryStacksWhileValidAndRestartsAfterAGap() {
        query(0, 0, 30, 10 * DAY, 30);
        assertEquals(60 * DAY * 1000, UserInfo.getExpireTime(app));
        query(0, 0, 30, 100 * DAY, 30);
        assertEquals(130 * DAY * 1000, UserInfo.getExpireTime(app));
        // no history in the answer keeps what is known; an empty one means never bought
        query(5, (long[]) null);
        assertEquals(130 * DAY * 1000, UserInfo.getExpireTime(app));
        query(5);
        assertEquals(0, UserInfo.getExpireTime(app));
        assertFalse(UserInfo.isVip(app));
        assertFalse(UserInfo.needFetchNewServerTime(app));
    }

    @Test
    public void vipIsJudgedByServerTimePlusUptimeNotTheDeviceClock() {
        long device = System.currentTimeMillis() / 1000;
        // the server says it is a year after the device clock: 30 days bought "now" by the device are over
        query(device + 365 * DAY, device, 30);
        assertFalse(UserInfo.isVip(app));
        // the server says it is a year before the device clock: 30 days bought then are still running
        query(device - 365 * DAY, device - 365 * DAY, 30);
        assertTrue(UserInfo.isVip(app));
        // ... until 30 days of uptime have passed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(31));
        assertFalse(UserInfo.isVip(app));
    }

    @Test
    public void freshServerTimeIsNeededWhenTheWallClockDrifts() {
        assertFalse(UserInfo.needFetchNewServerTime(app));
        long device = System.currentTimeMillis() / 1000;
        query(device, device, 30);
        assertFalse(UserInfo.needFetchNewServerTime(app));
        // the wall clock moved two minutes against uptime since the anchor was taken
        UserInfo.setLong(app, UserInfo.KEY_CURRENT_TIME, UserInfo.getLong(app, UserInfo.KEY_CURRENT_TIME, 0) - 120_000);
        assertTrue(UserInfo.needFetchNewServerTime(app));
    }
}
