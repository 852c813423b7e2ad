/*
 * Pins the order in which buildUser refuses bad input: each call has one bad value while the
 * earlier checks pass. A full call is then accepted, with its last number kept as the user's
 * secret.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UserTest {
    private final TestSupport.Results results = new TestSupport.Results();

    /**
     * Moves today back by whole years and then by days, so yearsAgo(0, 1) is tomorrow and
     * yearsAgo(20, -1) is a day more than twenty years ago.
     */
    private static Date yearsAgo(int years, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -years);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * A refusal returns null as well as reporting the status through the callback.
     */
    private void refused(QNUser user, CheckStatus status) {
        assertNull(user);
        assertEquals(status.getCode(), results.next());
    }

    @Test
    public void buildUserChecksWhatTheAppSaysInItsOrder() throws Exception {
        QNBleApi api = TestSupport.freshApi();
        Date born = yearsAgo(30, 0);
        // Valid input is still refused before initSdk has been passed.
        refused(api.buildUser("u", 170, "male", born, results), CheckStatus.ERROR_NOT_INIT_SDK);

        api = TestSupport.behindCheck();
        refused(api.buildUser("u", 170, "male", born, null, UserGoal.GOAL_NONE, results), CheckStatus.ERROR_ILLEGAL_ARGUMENT);
        refused(api.buildUser("u", 170, "male", born, UserShape.SHAPE_NONE, null, results), CheckStatus.ERROR_ILLEGAL_ARGUMENT);
        // Gender is matched case-sensitively, and a bad gender is reported before the null user
        // id.
        refused(api.buildUser(null, 170, "Male", born, results), CheckStatus.ERROR_USER_GENDER);
        refused(api.buildUser(null, 170, "female", born, results), CheckStatus.ERROR_USER_ID_EMPTY);
        refused(api.buildUser("u", 170, "female", null, results), CheckStatus.ERROR_USER_BIRTHDAY);
        // A birthday one day in the future is refused like a missing one.
        refused(api.buildUser("u", 170, "female", yearsAgo(0, 1), results), CheckStatus.ERROR_USER_BIRTHDAY);
        // 2 is refused, while the 0 and 1 in later calls are accepted.
        refused(api.buildUser("u", 170, "female", born, 2, results), CheckStatus.ERROR_USER_ATHLETE_TYPE);
        // SHAPE_STRONG is refused with GOAL_GAIN_MUSCLE but accepted with GOAL_LOSE_FAT below.
        refused(api.buildUser("u", 170, "female", born, UserShape.SHAPE_STRONG, UserGoal.GOAL_GAIN_MUSCLE, results), CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE);
        // Any of the three trailing numbers below zero is a bad argument, even -0.1.
        refused(api.buildUser("u", 170, "female", born, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, -0.1, results), CheckStatus.ERROR_ILLEGAL_ARGUMENT);
        refused(api.buildUser("u", 170, "female", born, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, -1, 0, results), CheckStatus.ERROR_ILLEGAL_ARGUMENT);
        refused(api.buildUser("u", 170, "female", born, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 0, -1, results), CheckStatus.ERROR_ILLEGAL_ARGUMENT);

        QNUser user = api.buildUser("u", 165, "female", yearsAgo(20, -1), 1, UserShape.SHAPE_STRONG, UserGoal.GOAL_LOSE_FAT, 0.8, 3, 42, results);
        assertEquals(CheckStatus.OK.getCode(), results.next());
        assertEquals(42, user.getSecret());
    }
}
