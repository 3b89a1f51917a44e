/* Stand-in, not the product: the 9game (UC) SDK's call parameters. */
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
