package com.nordano.cardata;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

    @Test
    public void userLogsInAndHomeShowsCounts() throws Exception {
        final MainActivity main = login("admin", "123456");
        await(() -> shown(main, R.id.main_contentLinearLayout));
        assertEquals("车辆：7", text(main, R.id.gridview_headview_carCount));
    }
}
