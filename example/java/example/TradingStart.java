package example;

import app.config.network.UrlConfig;
import app.core.ApiConfig;
import app.core.RsaCipher;

import standin.StandInServer;
import standin.TradingBackend;

/**
 * The trading SDK's start: its backends on the stand-in server. The demo game inits trading, logs
 * its player in and opens the exchange window through GameFunction.startTrading.
 */
public class TradingStart {

    public static void install(StandInServer server) {
        TradingBackend.install(server);
        TradingBackend.appKey = DemoActivity.v("trading_app_key");
        RsaCipher.setPublicKey(TradingBackend.publicKey());
        ApiConfig.getInstance().updateBaseUrl(server.url());
        ApiConfig.setDefaultHost(server.url());
        ApiConfig.setBackupHost(server.url());
        UrlConfig.INSTANCE.setUserUrl(server.url());
    }
}
