package cn.veldera.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import cn.veldera.lib.POCO.DpsActionRequest;
import cn.veldera.lib.ctrlCore.MYOUController;

import com.garnelor.application.GarneLorUtil;

/**
 * The URL parameters and JSON bodies the SDK reads: QR codes (ScanQRCode), dps:// actions.
 */
@RunWith(RobolectricTestRunner.class)
public class DpsUrlParamsTest {

    @Test
    public void scanQrCodeReadsTheReceiverFromShareAndRemotev2Urls() {
        MYOUController.of(RuntimeEnvironment.getApplication()).getDpsAuther()
                .ScanQRCode("http://conn.screencast.example/dmshare?url=http://127.0.0.1:49160&token=T0k&name=DMS");
        assertEquals("127.0.0.1", GarneLorUtil.remoteDMRIp);
        assertEquals(49160, GarneLorUtil.remoteDMRPort);

        // token: characters 24-27 the port, 28-35 the IPv4 address, in hex
        MYOUController.of(RuntimeEnvironment.getApplication()).getDpsAuther()
                .ScanQRCode("https://conn.screencast.example/remotev2?token=0123456789abcdef01234567C0057F000002&v=2");
        assertEquals("127.0.0.2", GarneLorUtil.remoteDMRIp);
        assertEquals(49157, GarneLorUtil.remoteDMRPort);
    }

    @Test
    public void dpsActionRequestSplitsActionAndParameters() {
        DpsActionRequest request = new DpsActionRequest("dps://ijkPlayer_setOption_setSpeed?from=tv",
                "speed=1.5&title=%E7%94%B5%E5%BD%B1&empty=");
        assertEquals("ijkPlayer_setOption_setSpeed", request.getAction());

        Map<String, String> params = DpsActionRequest.parseParameter(request.getParameter());
        assertEquals("1.5", params.get("speed"));
        assertEquals("电影", params.get("title"));
        assertEquals("", params.get("empty"));
        assertEquals(3, params.size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void parseBodyKeepsNestedJsonAndGivesEmptyMapForBadJson() {
        Map<String, Object> body = DpsActionRequest.parseBody(
                "{\"action\":\"play\",\"item\":{\"id\":\"video-12\",\"tracks\":[1,{\"lang\":\"zh\"}]},\"none\":null}");
        assertEquals("play", body.get("action"));
        Map<String, Object> item = (Map<String, Object>) body.get("item");
        assertEquals("video-12", item.get("id"));
        List<Object> tracks = (List<Object>) item.get("tracks");
        assertEquals(1, tracks.get(0));
        assertEquals("zh", ((Map<String, Object>) tracks.get(1)).get("lang"));
        assertTrue(body.containsKey("none"));

        assertTrue(DpsActionRequest.parseBody("[1,2]").isEmpty());
    }
}
