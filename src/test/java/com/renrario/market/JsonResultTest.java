/*
 * Checks that JsonResult.parse turns a missing reply, non-JSON text, and JSON whose result has the
 * wrong shape into a failed result instead of throwing. The first two cases carry error messages
 * from string resources, which Robolectric resolves through the test application.
 */
package com.renrario.market;

import com.google.gson.reflect.TypeToken;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.VersionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Every screen reads replies through JsonResult.parse: it never fails on what the network gives. */
@RunWith(RobolectricTestRunner.class)
public class JsonResultTest {
    /**
     * Gson needs the full generic type JsonResult<VersionInfo>, which a class literal loses; the
     * anonymous TypeToken subclass keeps it.
     */
    private final Type type = new TypeToken<JsonResult<VersionInfo>>() {
    }.getType();

    @Test
    public void parseGivesAFailureWithAMessageForNoReplyOrBadText() {
        JsonResult<VersionInfo> none = JsonResult.parse(null, type);
        assertFalse(none.isSuccess());
        assertNull(none.getResult());
        // A null reply is treated as a network failure, so the message is the error_network
        // string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_network), none.getMsg());

        JsonResult<VersionInfo> bad = JsonResult.parse("<html>502</html>", type);
        assertFalse(bad.isSuccess());
        // Text that is not JSON at all, such as an HTML error page, gives the error_json message.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_json), bad.getMsg());

        // The JSON is valid but result is an array where a VersionInfo object is expected; only
        // the failure flag is checked here.
        JsonResult<VersionInfo> wrongType = JsonResult.parse("{\"success\":true,\"result\":[1]}", type);
        assertFalse(wrongType.isSuccess());
    }
}
