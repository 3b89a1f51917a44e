package trading.exchange.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.core.ApiConfig;
import app.core.AppContext;
import app.core.RsaCipher;
import com.hy.trading.base.network.AbsBaseRequest;
import com.hy.trading.base.network.bean.ResponseBean;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;
import standin.TradingBackend;

@RunWith(RobolectricTestRunner.class)
public class ExchangeRequestsTest {

    private StandInServer server;
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        TradingBackend.install(server);
        TradingBackend.appKey = "key-2";
        AppContext.appKey = "key-2";
        AppContext.appId = "app-2";
        RsaCipher.setPublicKey(TradingBackend.publicKey());
        ApiConfig.getInstance().updateBaseUrl(server.url());
        ApiConfig.setDefaultHost(server.url());
        ApiConfig.setBackupHost(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object send(BaseExchangeRequest request, Runnable call) throws Exception {
        int n = answers.size();
        request.setCallBack(new AbsBaseRequest.CallBack() {
            @Override
            public void onRequestSuccess(Object data) {
                answers.add(((ResponseBean) data).getData());
            }

            @Override
            public void onRequestDefeat(ResponseBean data) {
                answers.add(data.getCode());
            }
        });
        call.run();
        long end = System.currentTimeMillis() + 10_000;
        while (answers.size() == n && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return answers.get(n);
    }

    private static Map<String, Object> params(String key, Object value) {
        Map<String, Object> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    @Test
    public void anEncryptedRequestIsSignedAndItsDataDecrypted() throws Exception {
        CommodityListRequest request = new CommodityListRequest();
        Map<?, ?> data = (Map<?, ?>) send(request, () -> request.sendPostRequest(params("page", 2)));
        assertEquals("/exchange/df/api/exchange/v1/commodityList", data.get("path"));
        assertEquals(2.0, ((Map<?, ?>) data.get("params")).get("page"));
        StandInServer.Request sent = server.last("/exchange/df/api/exchange/v1/commodityList");
        assertEquals("rsa_params", String.join(",", sent.params().keySet()));
        assertEquals("app-2", sent.header("X-AppId"));
        assertTrue(request.getLastResponse().contains("commodityList"));
    }

    @Test
    public void aPlainRequestSendsItsParametersAndSign() throws Exception {
        TrackEventRequest request = new TrackEventRequest();
        send(request, () -> request.sendPostJsonRequestWithoutRSA(params("event", "open")));
        JSONObject sent = new JSONObject(server.last("/exchange" + request.setUrl()).text());
        assertEquals("open", sent.getString("event"));
        assertEquals(32, sent.getString("sign").length());
    }

    @Test
    public void customAndDynamicUrls() throws Exception {
        CustomUrlRequest custom = new CustomUrlRequest();
        custom.setRequestUrl("/extract/df/api/extract/v1/anything");
        Map<?, ?> data = (Map<?, ?>) send(custom, () -> custom.sendGetRequest(params("id", "7")));
        assertEquals("/extract/df/api/extract/v1/anything", data.get("path"));

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        DynamicUrlRequest upload = new DynamicUrlRequest();
        upload.setRequestUrl(server.url() + "/oss/shot.jpg?Signature=abc");
        send(upload, () -> upload.sendAliYunFilePutRequest(file));
        assertArrayEquals(new byte[]{1, 2, 3}, TradingBackend.uploads.get("/oss/shot.jpg"));
        assertEquals("image/jpeg", server.last("/oss/shot.jpg").header("Content-Type"));
    }

    @Test
    public void aWrongSignReachesTheFailureCallback() throws Exception {
        AppContext.appKey = "other";
        OrderStatusRequest order = new OrderStatusRequest();
        assertEquals(403, send(order, () -> order.sendPostRequest(params("orderId", "o1"))));
    }
}
