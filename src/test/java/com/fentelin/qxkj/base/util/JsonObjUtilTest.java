/*
 * getInstance starts a JSON body with no fields. addParam stores numbers as strings (1 becomes
 * "1", 10L becomes "10"), and a body built after an earlier one holds only its own fields.
 */
package com.fentelin.qxkj.base.util;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonObjUtilTest {

    @Test
    public void bodyQuotesNumbersAndTheNextBodyStartsEmpty() throws Exception {
        JSONObject first = new JSONObject(JsonObjUtil.getInstance().addParam("page", 1).addParam("title", "a").toJsonString());
        assertEquals("1", first.get("page"));
        assertEquals("a", first.getString("title"));

        JSONObject second = new JSONObject(JsonObjUtil.getInstance().addParam("getcount", 10L).toJsonString());
        assertEquals(1, second.length());
        assertEquals("10", second.get("getcount"));
    }
}
