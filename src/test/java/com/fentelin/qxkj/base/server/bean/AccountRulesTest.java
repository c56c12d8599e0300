/*
 * Checks the validity rules of the credential and member beans. A phone and password pair is legal
 * only with a non-empty password. The five-field form is legal for the first sample but not for
 * one with type 2 and an empty second field. EMPTY is never legal. A stored record read by Gson
 * gets its password from passwordEn through setPlaint. A member with uid 3 passes checkUserInfo
 * while EMPTY does not. attentionType gives 0 for a missing key, and getBaobaodata gives a record
 * with baobaouid 0 when the JSON has none.
 */
package com.fentelin.qxkj.base.server.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void credentialsAndStoredMemberRules() {
        assertTrue(new Authority("13800000000", "secret").isLegal());
        assertFalse(new Authority("13800000000", "").isLegal());
        assertTrue(new Authority(1, "openid", "nick", null, "token").isLegal());
        assertFalse(new Authority(2, "", "nick", null, "token").isLegal());
        assertFalse(Authority.EMPTY.isLegal());

        Authority stored = new Gson().fromJson("{\"username\":\"13800000000\",\"password\":\"\",\"passwordEn\":\"secret\"}", Authority.class);
        stored.setPlaint();
        assertEquals("secret", stored.password);

        UserInfo member = new Gson().fromJson("{\"uid\":3,\"username\":\"13800000000\",\"attentionType\":{\"12\":2}}", UserInfo.class);
        assertTrue(member.checkUserInfo());
        assertFalse(UserInfo.EMPTY.checkUserInfo());
        assertEquals(2, member.attentionType.get(12));
        assertEquals(0, member.attentionType.get(13));
        assertEquals(0, member.getBaobaodata().baobaouid);
    }
}
