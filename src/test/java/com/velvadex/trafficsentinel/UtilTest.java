package com.velvadex.trafficsentinel;

import static org.junit.Assert.assertEquals;

import com.velvadex.trafficsentinel.Utility.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void formatDateFromTimeStampRewritesADateOrGivesEmptyText() {
        // The report's date and 12-hour time, joined as callSendDetailAsync joins them.
        assertEquals("2026-12-17 14:05", Util.formatDateFromTimeStamp("dd/MM/yyyyhh:mm a", "yyyy-MM-dd HH:mm", "17/12/202602:05 PM"));
        assertEquals("", Util.formatDateFromTimeStamp("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy", "not a date"));
    }
}
