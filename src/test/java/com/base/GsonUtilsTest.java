/*
 * Checks GsonUtils with PushBean and RespBean: JSON fills the fields, the numeric code lands in a
 * string field, fields absent from the JSON keep their initial values, and success means a
 * non-null response with code 200.
 */
package com.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;

public class GsonUtilsTest {
    @Test
    public void fromJsonFillsABeanAndKeepsDefaults() {
        final PushBean bean = GsonUtils.fromJson("{\"code\":200,\"url\":\"u\",\"sound\":1,\"args\":{\"k\":\"v\"}}", PushBean.class);
        assertEquals("200", bean.code);
        assertEquals("u", bean.url);
        assertEquals(1, bean.sound);
        assertEquals("v", bean.args.get("k"));
        assertEquals(-1, bean.type);
    }

    @Test
    public void responseIsSuccessfulOnlyWithCode200() {
        assertFalse(GsonUtils.isResponseSuccessful(null));
        // The TypeToken keeps the generic argument, so data comes back as a String.
        final java.lang.reflect.Type type = new TypeToken<RespBean<String>>() {}.getType();
        assertFalse(GsonUtils.isResponseSuccessful(GsonUtils.fromJson("{\"code\":500,\"msg\":\"no\"}", type)));
        final RespBean<String> ok = GsonUtils.fromJson("{\"code\":200,\"data\":\"d\"}", type);
        assertTrue(GsonUtils.isResponseSuccessful(ok));
        assertEquals("d", ok.data);
    }
}
