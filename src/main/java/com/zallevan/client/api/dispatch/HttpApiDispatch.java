/*
 * Sends each client request either through the ApiManager clients or through the RequestHelper and
 * RequestRouter path. The static CloudAppClientInternal.Flags.IS_CPC_API flag picks the path on
 * each call, and reqUserPhoneIp also lets the bundle override it. Most methods report through
 * IRequestListener: onSuccess gets the body or a parsed part of it, and onError gets either a
 * status-and-error string or a JSON payload from createCallbackErrMessage with a numeric code and
 * a localized message. Several methods call the API synchronously by passing a null callback and
 * parsing the string it returns. The only mutable state here is mIsUserOnboardHttpApi:
 * setUseHttpApi writes it, and reqSdkInitConfig and renewalClientToken return early when it is
 * true.
 */
package com.zallevan.client.api.dispatch;

import com.zallevan.client.config.SdkInitConfig;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.CloudShareApiType;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.exception.ForceCloseException;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.player.ConfigHelper;
import com.zallevan.client.player.RebootHelper;
import com.zallevan.client.request.RequestRouter;
import com.zallevan.client.request.cpc.ApiManager;
import com.zallevan.client.request.cpc.HttpDomainHelper;
import com.zallevan.client.trace.TraceReporter;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.Log;
import com.sq.api.core.HttpResponse;
import com.sq.api.core.callbak.ResponseCallback;
import com.galravex.telribex.R;

import java.util.UUID;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HttpApiDispatch {

  public static final String TAG = "HttpApiDispatch";
  /**
   * Public static flag shared by all callers. When it is true, reqSdkInitConfig and
   * renewalClientToken do nothing; setUseHttpApi is its writer here.
   */
  public static boolean mIsUserOnboardHttpApi;

  /**
   * Builds the JSON error payload passed to onError. For AcsPlayerException and
   * ForceCloseException, the exception's own code and message win when they are non-zero and
   * non-empty, and returnCode and returnMsg fill the gaps. Any other exception type, including
   * null, always gets returnCode and returnMsg. Example: an AcsPlayerException with code 0 and
   * message "timeout", plus returnCode 5021316, yields {"code":5021316,"message":"timeout"}.
   */
  public static String createCallbackErrMessage(Exception e, int returnCode, String returnMsg) {
    JSONObject msgJson = new JSONObject();
    try {
      if (e instanceof AcsPlayerException) {
        msgJson.put("code", ((AcsPlayerException) e).getCode() != 0 ? ((AcsPlayerException) e).getCode() : returnCode);
        msgJson.put("message", !TextUtils.isEmpty(((AcsPlayerException) e).getMessage()) ? ((AcsPlayerException) e).getMessage() : returnMsg);
      } else if (e instanceof ForceCloseException) {
        msgJson.put("code", ((ForceCloseException) e).getErrCode() != 0 ? ((ForceCloseException) e).getErrCode() : returnCode);
        msgJson.put("message", !TextUtils.isEmpty(((ForceCloseException) e).getMessage()) ? ((ForceCloseException) e).getMessage() : returnMsg);
      } else {
        msgJson.put("code", returnCode);
        msgJson.put("message", returnMsg);
      }
    } catch (Exception ex) {
      // A JSONException while filling the object is only printed. Whatever keys were already put
      // are still returned, so the result can be "{}".
      ex.printStackTrace();
    }
    return msgJson.toString();
  }

  public  static boolean isUserOnboardHttpApi() {
    return mIsUserOnboardHttpApi;
  }

  /**
   * Looks up the user ID on the CPC path only; the other branch just logs. The work runs inside
   * the Runnable handed to StreamSdkO.StreamSdkQ().StreamSdkQ. Exceptions from starting the
   * request are caught there and reach the listener as the connect-failed string.
   */
  public static void reqGetUserIdByPhoneNumber(Bundle bundle, IRequestListener requestListener) {
    com.cylara.utils.StreamSdkO.StreamSdkQ().StreamSdkQ(() -> {
      if (CloudAppClientInternal.Flags.IS_CPC_API) {
        try {
          ApiManager.getInstance().getOpenApi().getUserIdByPhoneNumber(bundle,
              (response) -> {
                if (requestListener != null) {
                  if (response != null) {
                    if (response.getStatusCode() == 200) {
                      // success
                      requestListener.onSuccess(response.getBodyByteString());
                    } else {
                      // The status and the error text are joined with no separator. A 500 response
                      // without an error object yields "500" followed directly by the
                      // connect-failed resource string.
                      String errorCode = response.getStatusCode() + (response.getError() != null ? response.getError().toString() : com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                      requestListener.onError(errorCode);
                    }
                  } else {
                    // A null response is reported as a connection failure.
                    requestListener.onError(com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                  }
                }
              }
          );
        } catch (Exception ex) {
          if (requestListener != null) {
            requestListener.onError(com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
          }
        }
      } else {
        Log.info(TAG, "reqGetUserIdByPhoneNumber");
      }
    });
  }

  /**
   * Fetches a temporary token. On the CPC path, a 200 response is parsed by
   * OpenApiReqImpl.parseNewCak, and that parsed string, not the raw body, goes to onSuccess. On
   * the other path, RequestHelper.getAuthToken takes both the request and the listener.
   */
  public static void reqTempAuthToken(final Bundle bundle, IRequestListener requestListener) {
    try {
      if (CloudAppClientInternal.Flags.IS_CPC_API) {
        ApiManager.getInstance().getOpenApi().fetchClientToken(bundle, new ResponseCallback() {
          @Override
          public void onResponse(HttpResponse response) {
            String resultStr = "";
            if (response != null) {
              if (response.getStatusCode() == 200) {
                String msg = com.zallevan.client.request.cpc.openapi.OpenApiReqImpl.parseNewCak(response);

                if (requestListener != null) {
                  requestListener.onSuccess(msg);
                }
              } else {
                // Non-200 errors are formatted as "status : error". Without an error object,
                // resultStr stays empty, giving for example "401 : ".
                int statusCode = response.getStatusCode();
                resultStr = response.getError() != null ? response.getError().toString() : resultStr;
                if (requestListener != null) {
                  requestListener.onError(statusCode + " : " + resultStr);
                }
              }
            } else {
              if (requestListener != null) {
                // A null response reports an empty error string.
                requestListener.onError("");
              }
            }
          }
        });
      } else {
        com.zallevan.client.request.RequestHelper.getAuthToken(bundle, requestListener);
      }
    } catch (Exception ex) {
      // Exceptions thrown while starting either request are only printed, and the listener
      // receives no callback for them.
      ex.printStackTrace();
    }
  }

  /**
   * Fetches the system announcement and adjusts it before handing it on. labelType 2 adds warnType
   * 1 and labelType 5 adds warnType 2; any other or missing labelType leaves warnType absent. Only
   * the "data" object, not the whole response, is passed to onSuccess.
   */
  public static void reqSystemAnnocument(final Bundle bundle, final IRequestListener requestListener) {
    if (CloudAppClientInternal.Flags.IS_CPC_API) {
      Log.info(TAG, "  to reqSystemAnnocument ");
      try {
        ApiManager.getInstance().getClientApi().getSystemAnnouncement(bundle, new ResponseCallback() {
          @Override
          public void onResponse(HttpResponse response) {
            try {
              // checkResponse runs before the body is parsed, so any exception it raises,
              // ForceCloseException included, goes to the catch below.
              com.zallevan.client.request.cpc.BaseApiRequest.checkResponse(response);
              String jsonStr =  response.getBodyByteString();
              JSONObject respJson = new JSONObject(jsonStr);
              JSONObject dataJson = respJson.getJSONObject("data");
              if (dataJson != null) {
                if (dataJson.has("labelType")) {
                  if (dataJson.getInt("labelType") == 2) {
                    dataJson.put("warnType", 1);
                  } else if (dataJson.getInt("labelType") == 5) {
                    dataJson.put("warnType", 2);
                  }
                }
              }
              if (requestListener != null) {
                requestListener.onSuccess(dataJson.toString());
              }
            } catch (Exception ex) {
              // Only ForceCloseException produces a payload: a JSON object with isBlock true plus
              // its error code and message. Every other exception reaches the listener as an empty
              // string.
              String errorCode = "";
              if (ex instanceof ForceCloseException) {
                try {
                  JSONObject errorJson = new JSONObject();
                  errorJson.put("isBlock", true);
                  errorJson.put("code", ((ForceCloseException) ex).getErrCode());
                  errorJson.put("message", ((ForceCloseException) ex).getErrMsg());
                  errorCode = errorJson.toString();
                } catch (Exception jsonEx) {
                  errorCode = jsonEx.getMessage();
                }
              }
              if (requestListener != null) {
                requestListener.onError(errorCode);
              }
            }
          }
        });
      } catch (Exception ex) {
        ex.printStackTrace();
        // A failure while issuing the request reports the exception message, which may be null.
        if (requestListener != null) {
          requestListener.onError(ex.getMessage());
        }
      }
    } else {
      com.zallevan.client.request.RequestHelper.getServiceAlertInfo(bundle, requestListener);
    }
  }

  /**
   * Off the CPC path, the renewal goes to RequestHelper.deviceRenewal with the caller's listener.
   * The CPC branch only logs.
   */
  public static void reqDeviceRenewal(Bundle bundle, IRequestListener requestListener) {
    if (CloudAppClientInternal.Flags.IS_CPC_API) {
      Log.info(TAG, "pending  to reqDeviceRenewal ");
    }else {
      com.zallevan.client.request.RequestHelper.deviceRenewal(bundle, requestListener);
    }
  }

  /**
   * Calls recoverUserPhone on the open API under CPC, and RequestHelper.deviceRecycle otherwise. A
   * 200 passes the raw body to onSuccess, other statuses give "status : error", and a null
   * response gives an empty error string.
   */
  public static void reqDeviceRecycle(Bundle bundle, final IRequestListener requestListener) {
    if (CloudAppClientInternal.Flags.IS_CPC_API) {
      Log.info(TAG, " pending todo reqDeviceRecycle ");
      try {
        ApiManager.getInstance().getOpenApi().recoverUserPhone(bundle, new ResponseCallback() {
          @Override
          public void onResponse(HttpResponse response) {
            String resultStr = "";
            if (response != null) {
              if (response.getStatusCode() == 200) {
                // success
                if (requestListener != null) {
                  requestListener.onSuccess(response.getBodyByteString());
                }
              } else {
                int statusCode = response.getStatusCode();
                resultStr = response.getError() != null ? response.getError().toString() : resultStr;
                if (requestListener != null) {
                  requestListener.onError(statusCode + " : " + resultStr);
                }
              }
            } else {
              if (requestListener != null) {
                requestListener.onError(resultStr);
              }
            }
          }
        });
      } catch (Exception ex) {
        // Exceptions from starting the request are only printed, and the listener is not called.
        ex.printStackTrace();
      }
    } else {
      com.zallevan.client.request.RequestHelper.deviceRecycle(bundle, requestListener);
    }
  }

  /**
   * Handles the response the same way as reqDeviceRecycle, but calls createUserPhone under CPC and
   * RequestHelper.deviceDistribute otherwise.
   */
  public static void reqDeviceDistribute(Bundle bundle, final IRequestListener requestListener) {
    if (CloudAppClientInternal.Flags.IS_CPC_API) {
      try {
        ApiManager.getInstance().getOpenApi().createUserPhone(bundle, new ResponseCallback() {
          @Override
          public void onResponse(HttpResponse response) {
            String resultStr = "";
            if (response != null) {
              if (response.getStatusCode() == 200) {
                // success
                if (requestListener != null) {
                  requestListener.onSuccess(response.getBodyByteString());
                }
              } else {
                int statusCode = response.getStatusCode();
                resultStr = response.getError() != null ? response.getError().toString() : resultStr;
                if (requestListener != null) {
                  requestListener.onError(statusCode + " : " + resultStr);
                }
              }
            } else {
              if (requestListener != null) {
                requestListener.onError(resultStr);
              }
            }
          }
        });
      } catch (Exception ex) {
        // As in reqDeviceRecycle, a failure to start the request is printed and the listener gets
        // nothing.
        ex.printStackTrace();
      }
    } else {
      com.zallevan.client.request.RequestHelper.deviceDistribute(bundle, requestListener);
    }
  }

  /**
   * Fetches the classify data on the CPC path only, inside the Runnable handed to
   * StreamSdkO.StreamSdkQ().StreamSdkQ. The non-CPC branch only logs and never calls the listener.
   */
  public static void reqGetTelriBexClassify(Bundle bundle, final IRequestListener iRequestListener) {
    com.cylara.utils.StreamSdkO.StreamSdkQ().StreamSdkQ(new Runnable() {
      @Override
      public void run() {
        if (CloudAppClientInternal.Flags.IS_CPC_API) {
          try {
            ApiManager.getInstance().getClientApi().getTelriBexClassify(bundle, new ResponseCallback() {
              @Override
              public void onResponse(HttpResponse response) {
                try {
                  if (iRequestListener != null) {
                    // checkResponse and the body read happen only when a listener exists, so
                    // without one the response is not inspected at all.
                    com.zallevan.client.request.cpc.BaseApiRequest.checkResponse(response);
                    String resultContent = response.getBodyByteString();
                    iRequestListener.onSuccess(resultContent);
                  }
                } catch (Exception ex) {
                  Log.info(TAG, "reqGetTelriBexClassify error " + ex.getMessage());
                  if (iRequestListener != null) {
                    String defaultMsg = com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_connect_failed);
                    // The message is looked up by the code string "5021316", with the
                    // connect-failed resource as fallback. createCallbackErrMessage then wraps it
                    // and prefers the exception's own code and message when it has them.
                    String errMsg = Utils.getLocalizedString(String.valueOf(5021316), defaultMsg);
                    String createErrMsg = HttpApiDispatch.createCallbackErrMessage(ex, 5021316, errMsg);
                    iRequestListener.onError(createErrMsg);
                  }
                }
              }
            });
          } catch (Exception ex) {
            // A failure while starting the request produces the same 5021316 payload as a failed
            // response.
            if (iRequestListener != null) {
              String defaultMsg = com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_connect_failed);
              String errMsg = Utils.getLocalizedString(String.valueOf(5021316), defaultMsg);
              String createErrMsg = HttpApiDispatch.createCallbackErrMessage(ex, 5021316, errMsg);
              iRequestListener.onError(createErrMsg);
            }
          }
        } else {
          Log.info(TAG, "not cpc for reqGetTelriBexClassify ");
        }
      }
    });
  }

  /**
   * Off the CPC path, the request goes to RequestHelper.deviceFreeze with the caller's listener;
   * on CPC it only logs.
   */
  public static void reqDeviceFreeze(Bundle bundle, final IRequestListener requestListener) {
    if (CloudAppClientInternal.Flags.IS_CPC_API) {
      Log.info(TAG, " pending todo requestDeviceFreeze ");
    } else {
      com.zallevan.client.request.RequestHelper.deviceFreeze(bundle, requestListener);
    }
  }

  /**
   * Registers a user on the CPC path only. With the flag off, the method returns without any
   * request or callback.
   */
  public static void reqRegisterUserId(Bundle bundle, final IRequestListener requestListener) {
    if (CloudAppClientInternal.Flags.IS_CPC_API) {
      Log.info(TAG, "  to reqRegisterUserId ");
      try {
        ApiManager.getInstance().getOpenApi().registerUser(bundle, new ResponseCallback() {
          @Override
          public void onResponse(HttpResponse response) {
            // Handling is skipped when either the response or the listener is null, so a null
            // response produces no callback.
            if (response != null && requestListener != null) {
              if (response.getStatusCode() == 200) {
                // success
                String content = response.getBodyByteString();
                requestListener.onSuccess(content);
              } else {
                int statusCode = response.getStatusCode();
                String resultStr = response.getError() != null ? response.getError().toString() : com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_connect_failed);
                // The status and the error are joined with no separator, for example 403 followed
                // directly by the error text.
                requestListener.onError(statusCode + resultStr);
              }
            }
          }
        });
      } catch (Exception ex) {
        ex.printStackTrace();
        if (requestListener != null) {
          // Exceptions from starting the request reach the listener as their raw message, which
          // may be null.
          String msg = ex.getMessage();
          requestListener.onError(msg);
        }
      }
    }
  }

  /**
   * Calls queryUserPhonePage under CPC, and RequestHelper.deviceList otherwise. Responses are
   * handled as in reqDeviceRecycle, and a start failure is only printed.
   */
  public static void reqDeviceList(Bundle bundle, final IRequestListener requestListener) {
    if (CloudAppClientInternal.Flags.IS_CPC_API) {
      try {
        ApiManager.getInstance().getOpenApi().queryUserPhonePage(bundle, new ResponseCallback() {
          @Override
          public void onResponse(HttpResponse response) {
            String resultStr = "";
            if (response != null) {
              if (response.getStatusCode() == 200) {
                // success
                if (requestListener != null) {
                  requestListener.onSuccess(response.getBodyByteString());
                }
              } else {
                int statusCode = response.getStatusCode();
                resultStr = response.getError() != null ? response.getError().toString() : resultStr;
                if (requestListener != null) {
                  requestListener.onError(statusCode + " : " + resultStr);
                }
              }
            } else {
              if (requestListener != null) {
                requestListener.onError(resultStr);
              }
            }
          }
        });
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    } else {
      com.zallevan.client.request.RequestHelper.deviceList(bundle, requestListener);
    }
  }

  /**
   * Requests a temporary log-upload URL. The CPC branch passes the body to onSuccess without
   * checking the status code. Any exception while reading the body becomes a 5021321 error payload
   * with a localized fallback message.
   */
  public static void reqLogUploadObsUrl(Bundle bundle, final IRequestListener iRequestListener) {
    if (CloudAppClientInternal.Flags.IS_CPC_API) {
      // The request call itself is not inside a try, so an exception thrown while starting it
      // propagates to the caller.
      ApiManager.getInstance().getClientApi().requestUploadLogTempUrl(bundle, new ResponseCallback() {
        @Override
        public void onResponse(HttpResponse response) {
          try {
            String jsonStr =  response.getBodyByteString();
            if (iRequestListener != null) {
              iRequestListener.onSuccess(jsonStr);
            }
          } catch (Exception ex) {
            Log.info(TAG, "reqLogUploadObsUrl error " + ex.getMessage());
            if (iRequestListener != null) {
              String errMsg = Utils.getLocalizedString(String.valueOf(5021321), com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
              String createErrMsg = HttpApiDispatch.createCallbackErrMessage(ex, 5021321, errMsg);
              iRequestListener.onError(createErrMsg);
            }
          }
        }
      });
    } else {
      com.zallevan.client.request.RequestHelper.getLogUploadObsUrl(bundle, iRequestListener);
    }
  }

  /**
   * Off the CPC path, the call goes to RequestHelper.roomRightRefresh; on CPC it only logs.
   */
  public static void reqRoomRightRefresh(Bundle bundle, final IRequestListener requestListener) {
    if (CloudAppClientInternal.Flags.IS_CPC_API) {
      Log.info(TAG, "pending  to reqRoomRightRefresh ");
    } else {
      com.zallevan.client.request.RequestHelper.roomRightRefresh(bundle, requestListener);
    }
  }

  /**
   * Off the CPC path, the call goes to RequestHelper.roomRightGrant; on CPC it only logs.
   */
  public static void reqRoomRightGrant(Bundle bundle, final IRequestListener requestListener) {
    if (CloudAppClientInternal.Flags.IS_CPC_API) {
      Log.info(TAG, "pending  to reqRoomRightGrant ");
    } else {
      com.zallevan.client.request.RequestHelper.roomRightGrant(bundle, requestListener);
    }
  }

  /**
   * Reports a log record. A 200 gives the raw body; other statuses give the status and the error
   * text joined without a separator; a null response gives the connect-failed string. Nothing is
   * handled when the listener is null.
   */
  public  static void reqReortObsLogRecord(Bundle bundle, final IRequestListener listener) {
    if (CloudAppClientInternal.Flags.IS_CPC_API) {
      ApiManager.getInstance().getClientApi().reportObsLogRecord(bundle, new ResponseCallback() {
        @Override
        public void onResponse(HttpResponse response) {
          if (listener != null) {
            if (response != null) {
              if (response.getStatusCode() == 200) {
                // success
                String content = response.getBodyByteString();
                listener.onSuccess(content);
              }else {
                int statusCode = response.getStatusCode();
                String resultStr = response.getError() != null ? response.getError().toString() : com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_connect_failed);
                listener.onError(statusCode + resultStr);
              }
            } else {
              listener.onError(com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
            }
          }
        }
      });
    } else {
      com.zallevan.client.request.RequestHelper.reportObsLogRecord(bundle, listener);
    }
  }

  /**
   * Loads the install blacklist inside the Runnable handed to StreamSdkO.StreamSdkQ().StreamSdkQ.
   * The CPC branch forwards the caller's bundle as is, while the other branch builds a fresh
   * request bundle.
   */
  public static void reqInstallBlackList(Bundle bundle, final IRequestListener iRequestListener) {
    com.cylara.utils.StreamSdkO.StreamSdkQ().StreamSdkQ(new Runnable() {
      @Override
      public void run() {
        if (CloudAppClientInternal.Flags.IS_CPC_API) {
          Log.info(TAG, "pending to reqInstallBlackList ");
          try {
            ApiManager.getInstance().getClientApi().getInstallBlackList(bundle, new ResponseCallback() {
              @Override
              public void onResponse(HttpResponse response) {
                if (iRequestListener != null) {
                  if (response != null) {
                    if (response.getStatusCode() == 200) {
                      String content = response.getBodyByteString();
                      iRequestListener.onSuccess(content);
                    } else {
                      int statusCode = response.getStatusCode();
                      String resultStr = response.getError() != null ? response.getError().toString() : com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_connect_failed);
                      iRequestListener.onError(statusCode + resultStr);
                    }
                  } else {
                    iRequestListener.onError(com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                  }
                }
              }
            });
          } catch (Exception e) {
            // Any exception from issuing the request is reported as the connect-failed message.
            if (iRequestListener != null) {
              iRequestListener.onError(com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
            }
          }
        } else {
          // This request takes appGroupCode from the caller's clientGroupCode, fkMemberId from the
          // current RequestRouter request, and a fixed pageSize of the string "100". None of the
          // caller's other keys are forwarded.
          Bundle reqBundle = new Bundle();
          reqBundle.putString("appGroupCode", bundle.getString("clientGroupCode"));
          reqBundle.putString("fkMemberId", RequestRouter.getCurrentRequest().getMemId());
          reqBundle.putString("pageSize", "100");
          com.zallevan.client.request.RequestHelper.getInstallBlackList(reqBundle, iRequestListener);
        }
      }
    });
  }

  @SneakyThrows
  public static String reqGetUserWorkerDomainByBakTopDomainName(Bundle bundle) {
    // Calls getUserAccess synchronously with a null callback and walks data.domainInfoList in
    // order. It returns the first non-empty endpointDomain that HttpDomainHelper reports as
    // resolvable. Example: for entry a (not resolvable) and then entry b (resolvable), a is traced
    // and logged and b is returned.
    if (CloudAppClientInternal.Flags.IS_CPC_API) {
      String jsonStr = ApiManager.getInstance().getOpenApi().getUserAccess(bundle, null);
      if (!TextUtils.isEmpty(jsonStr)) {
        JSONObject json = new JSONObject(jsonStr);
        if (json.has("data")) {
          JSONObject dataJson = json.optJSONObject("data");
          if (dataJson != null) {
            JSONArray domainInfoListJson = dataJson.optJSONArray("domainInfoList");
            if (domainInfoListJson != null) {
              int len = domainInfoListJson.length();
              for (int i = 0; i < len; i++) {
                JSONObject domainInfoJson = domainInfoListJson.optJSONObject(i);
                if (domainInfoJson != null) {
                  if (domainInfoJson.has("endpointDomain")) {
                    String routeDomain = domainInfoJson.optString("endpointDomain");
                    if (!TextUtils.isEmpty(routeDomain)) {
                      if (HttpDomainHelper.getInstance().isDomainResolvable(routeDomain)) {
                        return routeDomain;
                      }else {
                        // Each domain that cannot be resolved is traced with code 1 and logged,
                        // and the loop moves on to the next entry.
                        TraceReporter.getInstance().report(bundle, "reqGetUserWorkerDomainByBakTopDomainName", 1L, "endpointDomain is not resolvable " + routeDomain);
                        Log.info(TAG, "reqGetUserWorkerDomainByBakTopDomainName, endpointDomain is not resolvable: " + routeDomain);
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // An empty string means no usable domain: the path is not CPC, the response is empty, data or
    // the list is missing, or no entry resolves.
    return "";
  }

  /**
   * Fetches device info for the phone. A boolean isPlatformCpc key in the bundle overrides the
   * global flag for this call only, so a caller can force either path.
   */
  public static void reqUserPhoneIp(Bundle bundle, final IRequestListener requestListener) {
    boolean isPlatformCpc = CloudAppClientInternal.Flags.IS_CPC_API;
    if (bundle != null) {
      if (bundle.containsKey("isPlatformCpc")) {
        isPlatformCpc = bundle.getBoolean("isPlatformCpc");
      }
    }
    Log.info(TAG, "  to reqUserPhoneIp isCpc " + isPlatformCpc);
    if (isPlatformCpc) {
      try {
        // The request uses a copy of the bundle. UserPhoneIpStore.save and TraceReporter later get
        // that same copy, so later changes to the caller's bundle do not reach them.
        final Bundle newBundle = new Bundle();
        newBundle.putAll(bundle);
        Log.info(TAG, " reqUserPhoneIp newBundle == " + newBundle);
        ApiManager.getInstance().getClientApi().getDeviceInfo(newBundle, new ResponseCallback() {
          @Override
          public void onResponse(HttpResponse response) {
            if (response != null) {
              try {
                if (response.getStatusCode() == 200) {
                  String content = response.getBodyByteString();
                  Log.info(TAG, "reqUserPhoneIp onResponse respContent == " + content);
                  JSONObject json = new JSONObject(content);
                  JSONObject dataJson = json.optJSONObject("data");
                  // The data object is saved before onSuccess is called. A JSON parse failure
                  // skips both steps and goes to the catch.
                  com.zallevan.client.request.cpc.UserPhoneIpStore.save(newBundle, dataJson);
                  if (requestListener != null) {
                    requestListener.onSuccess(content);
                  }
                } else {
                  int statusCode = response.getStatusCode();
                  String resultStr = response.getError() != null ? response.getError().toString() : com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_connect_failed);
                  if (requestListener != null) {
                    requestListener.onError(statusCode + resultStr);
                  }
                }
              } catch (Exception ex) {
                ex.printStackTrace();
                String errText = ex.getMessage();
                // The trace records the HTTP status and the response error text, falling back to
                // the exception message. The listener gets only the generic connect-failed string.
                int statusCode = response.getStatusCode();
                String resultStr = response.getError() != null ? response.getError().toString() : errText;
                TraceReporter.getInstance().report(newBundle, "reqUserPhoneIp", statusCode, resultStr);
                if (requestListener != null) {
                  requestListener.onError(com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                }
              }
            }
          }
        });
      } catch (Exception ex) {
        String errText = ex.getMessage();
        // Failures while starting the request are traced with status 0 and reported to the
        // listener as a connection failure.
        TraceReporter.getInstance().report(bundle, "reqUserPhoneIp", 0L, errText);
        if (requestListener != null) {
          requestListener.onError(com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
        }
      }
    } else {
      com.zallevan.client.request.RequestHelper.getUserPhoneIP(bundle, requestListener);
    }
  }

  /**
   * Skipped entirely after setUseHttpApi(true). ConfigHelper.requestSdkInitConfig runs on both
   * paths, and the non-CPC path also calls RequestHelper.getSdkConfigInit with no listener.
   */
  public static void reqSdkInitConfig() {
    if (mIsUserOnboardHttpApi) {
      return;
    }
    ConfigHelper.requestSdkInitConfig(new Bundle());
    if (!CloudAppClientInternal.Flags.IS_CPC_API) {
      com.zallevan.client.request.RequestHelper.getSdkConfigInit(new Bundle(), null);
    }
  }

  /**
   * Off the CPC path, the call goes to RequestHelper.captureScreenshot; on CPC it only logs.
   */
  public static void reqCaptureScreenshot(Bundle bundle, IRequestListener requestListener) {
    if (CloudAppClientInternal.Flags.IS_CPC_API) {
      Log.info(TAG, " pending todo reqCaptureScreenshot ");
    } else {
      com.zallevan.client.request.RequestHelper.captureScreenshot(bundle, requestListener);
    }
  }

  /**
   * Builds the polling request from the current RequestRouter session bundle by copying six keys.
   * The session's "token" value is sent under the key "roomPlayerSession". Only the non-CPC path
   * starts polling.
   */
  public static void reqPollingGetCaptureScreenshotUrl(IRequestListener requestListener) {
    Bundle srcBundle = RequestRouter.getCurrentRequest().getBundle();
    Bundle bundle = new Bundle();
    bundle.putString("traceCode", srcBundle.getString("traceCode"));
    bundle.putString("accessToken", srcBundle.getString("accessToken"));
    bundle.putString("secretKey", srcBundle.getString("secretKey"));
    bundle.putString("userId", srcBundle.getString("userId"));
    bundle.putString("userPhoneId", srcBundle.getString("userPhoneId"));
    bundle.putString("roomPlayerSession", srcBundle.getString("token"));
    if (CloudAppClientInternal.Flags.IS_CPC_API) {
      Log.info(TAG, " pending todo reqPollingGetCaptureScreenshotUrl ");
    } else {
      com.zallevan.client.request.RequestHelper.pollCaptureScreenshotUrl(bundle, requestListener, 10, 3000L);
    }
  }

  /**
   * Queries by share type. A 200 gives the raw body, a null response gives the connect-failed
   * string, and any other status gives the status and the error text joined without a separator.
   */
  public static void reqCloudShareApi(CloudShareApiType type, Bundle bundle, IRequestListener requestListener) {
    if (CloudAppClientInternal.Flags.IS_CPC_API) {
      Log.info(TAG, "pending  to reqCloudShareApi ");
      try {
        ApiManager.getInstance().getClientApi().queryByShareType(type, bundle, new ResponseCallback() {
          @Override
          public void onResponse(HttpResponse response) {
            if (response != null && response.getStatusCode() == 200) {
              // success
              if (requestListener != null) {
                requestListener.onSuccess(response.getBodyByteString());
              }
            } else if (response == null) {
              if (requestListener != null) {
                requestListener.onError(com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
              }
            } else {
              int statusCode = response.getStatusCode();
              String resultStr = response.getError() != null ? response.getError().toString() : com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_connect_failed);
              if (requestListener != null) {
                requestListener.onError(statusCode + resultStr);
              }
            }
          }
        });
      }catch (Exception ex) {
        // A failure to start the request is only logged, and the listener is not called.
        Log.info(TAG, "reqCloudShareApi error " + ex.getMessage());
      }
    }else {
      com.zallevan.client.request.RequestHelper.startShareRequest(type, bundle, requestListener);
    }
  }
  /**
   * Sets the flag that makes reqSdkInitConfig and renewalClientToken return right away.
   */
  public static void setUseHttpApi(boolean useHttpApi) {
    mIsUserOnboardHttpApi = useHttpApi;
  }

  /**
   * Sends the screenshot notification through the client API under CPC, and through
   * RequestHelper.notifyScreenshot otherwise. Non-200 errors use "status : error", with the
   * connect-failed string when there is no error object.
   */
  public static void reqNotifyScreenshot(Bundle bundle, final IRequestListener requestListener) {
    if (CloudAppClientInternal.Flags.IS_CPC_API) {
      Log.info(TAG, " todo reqNotifyScreenshot ");
      try {
        ApiManager.getInstance().getClientApi().notifyScreenshot(bundle, new ResponseCallback() {
          @Override
          public void onResponse(HttpResponse response) {
            String resultStr = "";
            // A null response leads to no callback on this path.
            if (response != null) {
              if (response.getStatusCode() == 200) {
                // success
                if (requestListener != null) {
                  requestListener.onSuccess(response.getBodyByteString());
                }
              } else {
                int statusCode = response.getStatusCode();
                resultStr = response.getError() != null ? response.getError().toString() : com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_connect_failed);
                if (requestListener != null) {
                  requestListener.onError(statusCode + " : " + resultStr);
                }
              }
            }
          }
        });
      } catch (Exception ex) {
        // A failure to start the request is printed and reported as the connect-failed string.
        ex.printStackTrace();
        if (requestListener != null) {
          requestListener.onError(com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
        }
      }
    } else {
      com.zallevan.client.request.RequestHelper.notifyScreenshot(bundle, requestListener);
    }
  }

  /**
   * Reports the SDK install result on the CPC path only, inside the Runnable handed to
   * StreamSdkO.StreamSdkQ().StreamSdkQ. The non-CPC branch only logs and never calls the listener.
   */
  public static void reqReportSdkInstallFixResult(Bundle bundle, IRequestListener requestListener) {
    com.cylara.utils.StreamSdkO.StreamSdkQ().StreamSdkQ(new Runnable() {
      @Override
      public void run() {
        if (CloudAppClientInternal.Flags.IS_CPC_API) {
          Log.info(TAG, "  to reqReportSDKInstallResult ");
          try {
            ApiManager.getInstance().getOpenApi().reportSdkInstallResult(bundle, new ResponseCallback() {
              @Override
              public void onResponse(HttpResponse response) {
                if (requestListener != null) {
                  if (response != null) {
                    if (response.getStatusCode() == 200) {
                      // success
                      String content = response.getBodyByteString();
                      requestListener.onSuccess(content);
                    } else {
                      // As elsewhere, the status and the error text are joined without a
                      // separator.
                      int statusCode = response.getStatusCode();
                      String resultStr = response.getError() != null ? response.getError().toString() : com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_connect_failed);
                      requestListener.onError(statusCode + resultStr);
                    }
                  }else {
                    requestListener.onError(com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                  }
                }
              }
            });
          } catch (Exception ex) {
            // An exception from starting the request becomes the connect-failed message.
            if (requestListener != null) {
              requestListener.onError(com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
            }
          }
        }else {
          Log.info(TAG, "reqReportSDKInstallResult");
        }
      }
    });
  }

  /**
   * Returns at once after setUseHttpApi(true). Otherwise the token is renewed on whichever path is
   * active, inside the Runnable handed to StreamSdkO.StreamSdkQ().StreamSdkQ.
   */
  public static void renewalClientToken(final Bundle bundle) {
    if (mIsUserOnboardHttpApi) {
      return;
    }
    com.cylara.utils.StreamSdkO.StreamSdkQ().StreamSdkQ(new Runnable() {
      @Override
      public void run() {
        if (CloudAppClientInternal.Flags.IS_CPC_API) {
          Log.info(TAG, "pending  to renewalClientToken ");
          try {
            ApiManager.getInstance().getClientApi().renewalClientToken(bundle, new ResponseCallback() {
              @Override
              public void onResponse(HttpResponse response) {
                // Only success is logged. The body is read but not kept, and a failure or a null
                // response produces no log or callback.
                if (response != null && response.getStatusCode() == 200) {
                  // success
                  response.getBodyByteString();
                  Log.info(TAG, "renewalClientToken success");
                }
              }
            });
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        } else {
          // The non-CPC path hands renewal to the current RequestRouter request.
          RequestRouter.getCurrentRequest().renewalToken(com.cylara.utils.StreamSdkQ.StreamSdkQ());
        }
      }
    });
  }

  /**
   * Requests version info from the open API on the CPC path only, with the same status handling as
   * the install-result report. The non-CPC branch just logs and leaves the listener uncalled.
   */
  public static void reqSdkLatestFixVersion(final Bundle bundle, IRequestListener requestListener) {
    com.cylara.utils.StreamSdkO.StreamSdkQ().StreamSdkQ(new Runnable() {
      @Override
      public void run() {
        if (CloudAppClientInternal.Flags.IS_CPC_API) {
          Log.info(TAG, "  to reqSdkLatestFixVersion ");
          try {
            ApiManager.getInstance().getOpenApi().getSdkFixVersionInfo(bundle, new ResponseCallback() {
              @Override
              public void onResponse(HttpResponse response) {
                if (requestListener != null) {
                  if (response != null) {
                    if (response.getStatusCode() == 200) {
                      // success
                      String content = response.getBodyByteString();
                      requestListener.onSuccess(content);
                    } else {
                      int statusCode = response.getStatusCode();
                      String resultStr = response.getError() != null ? response.getError().toString() : com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_connect_failed);
                      requestListener.onError(statusCode + resultStr);
                    }
                  }else {
                    requestListener.onError(com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                  }
                }
              }
            });
          } catch (Exception ex) {
            // An exception from starting the request becomes the connect-failed message.
            if (requestListener != null) {
              requestListener.onError(com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
            }
          }
        }else {
          Log.info(TAG, "reqSdkLatestFixVersion");
        }
      }
    });
  }

  /**
   * Runs the check in two modes. With a null listener the call is synchronous, and the method
   * returns data.result only when code is "1"; every other outcome returns false. With a listener
   * the request runs inside the Runnable handed to StreamSdkO.StreamSdkQ().StreamSdkQ, the method
   * returns false at once, and the result arrives as the string "true" or "false". Off the CPC
   * path nothing is sent and false is returned.
   */
  public static boolean reqSpeedShieldCheck(Bundle bundle, String fingerprint, IRequestListener requestListener) {
    try {
      Log.info(TAG, "reqSpeedShieldCheck start");
      String aid = bundle.getString("aid");
      String ak = bundle.getString("ak");
      String userToken = bundle.getString("userToken");
      String memberId = bundle.getString("memberId");
      String httpDomainName = bundle.getString("httpDomainName");
      String signKey = bundle.getString("signKey");
      // The request carries the device ID, a fresh random UUID for each call, memberId as
      // tenantId, and the caller's fingerprint as token. The credential values read above go to
      // getSpeedShieldApi instead.
      Bundle reqBundle = new Bundle();
      reqBundle.putString("deviceId", Utils.getDeviceId());
      reqBundle.putString("randomNumber", UUID.randomUUID().toString());
      reqBundle.putString("tenantId", memberId);
      reqBundle.putString("token", fingerprint);
      if (CloudAppClientInternal.Flags.IS_CPC_API) {
        if (requestListener == null) {
          // synchronous check
          String resultStr = ApiManager.getInstance().getSpeedShieldApi(httpDomainName, aid, ak, signKey, userToken, memberId).checkSpeedShield(reqBundle, null);
          JSONObject json = new JSONObject(resultStr);
          if ("1".equals(json.optString("code")) && json.has("data")) {
            JSONObject dataJson = json.optJSONObject("data");
            if (dataJson != null && dataJson.has("result")) {
              return dataJson.optBoolean("result");
            }
          }
        } else {
          com.cylara.utils.StreamSdkO.StreamSdkQ().StreamSdkQ(() -> {
            try {
              ApiManager.getInstance().getSpeedShieldApi(httpDomainName, aid, ak, signKey, userToken, memberId).checkSpeedShield(reqBundle, new ResponseCallback() {
                @Override
                public void onResponse(HttpResponse response) {
                  try {
                    // A missing data object throws here and is reported through onError, not
                    // treated as false.
                    boolean result = new JSONObject(response.getBodyByteString()).optJSONObject("data").optBoolean("result");
                    requestListener.onSuccess(Boolean.toString(result));
                    Log.info(TAG, "reqSpeedShieldCheck result " + result);
                  } catch (Exception ex) {
                    Log.info(TAG, "reqSpeedShieldCheck result failed" + ex.getMessage());
                    requestListener.onError("SpeedShieldCheck response failed ");
                  }
                }
              });
            } catch (Exception ex) {
              Log.info(TAG, "reqSpeedShieldCheck call failed " + ex.getMessage());
              requestListener.onError(ex.getMessage());
            }
          });
        }
      }
    } catch (Exception ex) {
      // Any exception before the hand-off, such as a null bundle, is logged and passed to the
      // listener if there is one, and the method returns false.
      Log.info(TAG, "reqSpeedShieldCheck error " + ex.getMessage());
      if (requestListener != null) {
        requestListener.onError(ex.getMessage());
      }
    }
    return false;
  }

  /**
   * Returns the downloaded language config text. Under CPC it passes locale, country and the
   * source bundle straight to the client API.
   */
  public static String reqDownloadI18LanguageConfig(String locale, String country, Bundle srcBundle) {
    if (CloudAppClientInternal.Flags.IS_CPC_API) {
      Log.info(TAG, " CPC to reqDownloadI18LanguageConfig ");
      return ApiManager.getInstance().getClientApi().downloadI18LanguageConfig(locale, country, srcBundle);
    } else {
      // Off the CPC path, an empty or null locale becomes "default" and is formatted into a
      // resource path pattern. Country "en" picks the config_i18n_en pattern, and any other
      // country picks config_i18n_cn. Example: locale "" with country "en" formats config_i18n_en
      // with "default".
      if (TextUtils.isEmpty(locale)) {
        locale = "default";
      }
      String request_path = String.format(com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.config_i18n_cn), locale);
      if ("en".equals(country)) {
        request_path = String.format(com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.config_i18n_en), locale);
      }
      Log.info(TAG, "SQC reqDownloadI18LanguageConfig request_path == " + request_path);
      return RequestRouter.getCurrentRequest().downloadDefaultI18Config(com.cylara.utils.StreamSdkQ.StreamSdkQ(), request_path);
    }
  }

  // Returns true when the flow type reported by the server differs from the bundle's cloud_type.
  @SneakyThrows
  public static boolean reqCheckPhoneInfo(Bundle bundle) {
    // Also changes the caller's bundle. The two guajiMode keys are removed before the copy is
    // made, so the request does not carry them. When the code is "1" they are written back from
    // the response, together with shareStatus and, when present, deviceId, instanceId and
    // bindStatus.
    boolean needGotoWar = false;
    if (CloudAppClientInternal.Flags.IS_CPC_API) {
      if (bundle.containsKey("guajiModeStatus")) {
        bundle.remove("guajiModeStatus");
      }
      if (bundle.containsKey("guajiModePkgName")) {
        bundle.remove("guajiModePkgName");
      }
      String cloudType = bundle.getString("cloud_type");
      Bundle newBundle = new Bundle();
      newBundle.putAll(bundle);
      // The device info call is synchronous because of the null callback. @SneakyThrows lets a
      // JSON parse failure escape unchecked.
      String resultStr = ApiManager.getInstance().getClientApi().getDeviceInfo(newBundle, null);
      if (!TextUtils.isEmpty(resultStr)) {
        JSONObject json = new JSONObject(resultStr);
        if ("1".equals(json.optString("code"))) {
          JSONObject dataJson = json.optJSONObject("data");
          int guajiModeStatus = dataJson.optInt("guajiModeStatus");
          int startFlowBizType = dataJson.optInt("startFlowBizType");
          String startFlowPkg = dataJson.optString("startFlowPkg");
          dataJson.optInt("startFlowType");
          int shareStatus = dataJson.optInt("shareStatus");
          try {
            if (dataJson.has("deviceId")) {
              bundle.putString("deviceId", dataJson.optString("deviceId"));
            }
            if (dataJson.has("instanceId")) {
              bundle.putString("instanceId", dataJson.optString("instanceId"));
            }
            if (dataJson.has("bindStatus")) {
              bundle.putInt("bindStatus", dataJson.optInt("bindStatus"));
            }
          }catch (Exception ex) {
            Log.error(TAG, "reqCheckPhoneInfo, jsonData.has(deviceId) error:" + ex.getMessage());
          }
          bundle.putInt("guajiModeStatus", guajiModeStatus);
          bundle.putString("guajiModePkgName", startFlowPkg);
          bundle.putInt("shareStatus", shareStatus);
          String clientAppPkg;
          // startFlowBizType maps 1 to "cloudapp", 2 to "cloudgame", and anything else, including
          // a missing value read as 0, to "telribex". Example: bizType 2 with cloud_type
          // "cloudapp" returns true. Once the code is "1", a null cloud_type also returns true.
          if(startFlowBizType == 1) {
            clientAppPkg = "cloudapp";
          } else if (startFlowBizType == 2) {
            clientAppPkg = "cloudgame";
          }else {
            clientAppPkg = "telribex";
          }
          Log.info(TAG, "AndyFlow phone/info result:" + dataJson.toString());
          if (!clientAppPkg.equals(cloudType)) {
            needGotoWar = true;
          }
        }
      }
    } else {
      Log.info(TAG, "checkPhoneInfo Not support in SQC");
    }
    // Stays false when the path is not CPC, the response is empty, or the code is not "1".
    return needGotoWar;
  }

  /**
   * Sets the root state inside the Runnable handed to StreamSdkO.StreamSdkQ().StreamSdkQ. Status 1
   * in the bundle asks to enable it; anything else, including a missing key read as 0, asks to
   * disable it.
   */
  public static void reqTelriBexRoot(Bundle bundle, final IRequestListener requestListener) {
    com.cylara.utils.StreamSdkO.StreamSdkQ().StreamSdkQ(new Runnable() {
      @Override
      public void run() {
        int root = 0;
        try {
          root = bundle.getInt("status");
          String jsonStr = null;
          if (CloudAppClientInternal.Flags.IS_CPC_API) {
            bundle.putBoolean("isRoot", root == 1);
            // The CPC request adds isRoot and the deviceId of the current RequestRouter session to
            // the caller's bundle, changing it in place.
            bundle.putString("deviceId", RequestRouter.getCurrentRequest().getBundle().getString("deviceId"));
            jsonStr = ApiManager.getInstance().getClientApi().setRoot(bundle, null);
          } else {
            jsonStr = RequestRouter.getCurrentRequest().root(com.cylara.utils.StreamSdkQ.StreamSdkQ(), root);
          }
          if (requestListener != null) {
            if (!TextUtils.isEmpty(jsonStr)) {
              requestListener.onSuccess(jsonStr);
            } else {
              // An empty result is pushed into the catch so the listener gets the same error
              // payload as for a thrown failure. With no listener, an empty result is not
              // reported.
              throw new ForceCloseException("");
            }
          }

        } catch (Exception e) {
          Log.info(TAG, "reqTelriBexRoot error " + e.getMessage());
          if (requestListener != null) {
            // The fallback message depends on the requested direction. The payload uses code
            // 5021309 unless the exception carries its own non-zero code. The failure is traced
            // whether or not a listener exists.
            String defaultMsg = com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(root == 1 ? R.string.streamsdk_dialog_msg_api_root_failed : R.string.streamsdk_dialog_msg_api_close_root_failed);
            String errMsg = Utils.getLocalizedString(String.valueOf(5021309), defaultMsg);
            String createErrMsg = HttpApiDispatch.createCallbackErrMessage(e, 5021309, errMsg);
            requestListener.onError(createErrMsg);
          }
          TraceReporter.getInstance().report(bundle, "root", 5021309L, e.getMessage());
        }
      }
    });
  }

  /**
   * Switches the classify through a synchronous call on the CPC path. Off CPC no request is made
   * and resultStr stays empty, so a listener always receives the 5021311 error payload.
   */
  public static void reqSwitchTelriBexClassify(Bundle bundle, final IRequestListener requestListener) {
    com.cylara.utils.StreamSdkO.StreamSdkQ().StreamSdkQ(new Runnable() {
      @Override
      public void run() {
        String resultStr = "";
        try {
          if (CloudAppClientInternal.Flags.IS_CPC_API) {
            resultStr = ApiManager.getInstance().getClientApi().switchTelriBexClassify(bundle, null);
          }
          if (requestListener != null) {
            if (!TextUtils.isEmpty(resultStr)) {
              requestListener.onSuccess(resultStr);
            } else {
              // An empty result takes the same error route as a thrown failure, so the listener
              // sees one payload shape for both.
              throw new ForceCloseException("");
            }
          }
        } catch (Exception ex) {
          Log.info(TAG, "req telriBexClassify error " + ex.getMessage());
          if (requestListener != null) {
            String defaultMsg = com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_msg_api_switch_cloud_phone_classify_failed);
            String errMsg = Utils.getLocalizedString(String.valueOf(5021311), defaultMsg);
            String createErrMsg = HttpApiDispatch.createCallbackErrMessage(ex, 5021311, errMsg);
            requestListener.onError(createErrMsg);
          }
          // The trace is sent even when no listener is registered.
          TraceReporter.getInstance().report(bundle, "telriBexClassify", 5021311L, ex.getMessage());
        }
      }
    });
  }
  /**
   * Records codec information on the active path as a task with no result. Exceptions are only
   * printed, and nothing reports back to the caller.
   */
  public static void reqRecordCodec(Bundle bundle) {
    com.cylara.utils.StreamSdkO.StreamSdkQ().StreamSdkQ(new Runnable() {
      @Override
      public void run() {
        try {
          if (CloudAppClientInternal.Flags.IS_CPC_API) {
            Log.info(TAG, " to reqRecordCodec ");
            ApiManager.getInstance().getClientApi().recordCodec(bundle);
          } else {
            RequestRouter.getCurrentRequest().recordNewCodec(com.cylara.utils.StreamSdkQ.StreamSdkQ());
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    });
  }

  public static void reqReboot(Bundle bundle) {
    // A null bundle falls back to the current RequestRouter session bundle.
    if (bundle == null) {
      bundle = RequestRouter.getCurrentRequest().getBundle();
    }
    // The bundle is copied before the Runnable is built. The task therefore works on a snapshot of
    // the keys, even if the caller's bundle or the session bundle changes later.
    Bundle finalBundle = new Bundle(bundle);
    com.cylara.utils.StreamSdkO.StreamSdkQ().StreamSdkQ(new Runnable() {
      @Override
      public void run() {
        try {
          String result = null;
          if (CloudAppClientInternal.Flags.IS_CPC_API) {
            result = ApiManager.getInstance().getClientApi().reboot(finalBundle, null);
          } else {
            Bundle sessionBundle = RequestRouter.getCurrentRequest().getBundle();
            if (sessionBundle != null) {
              // Off the CPC path, the request keys are merged into the live session bundle and its
              // secretKey is passed to Utils before the reboot. The session keeps these values
              // afterwards.
              sessionBundle.putAll(finalBundle);
              Utils.setSecretKey(sessionBundle.getString("secretKey"));
            }
            result = RequestRouter.getCurrentRequest().reboot(com.cylara.utils.StreamSdkQ.StreamSdkQ());
          }
          // The result, which may be null, is posted to the UI, passed to RebootHelper with the
          // session bundle, and traced with code 5021310. Failures are traced with the same code
          // and the exception message but never reach the UI.
          CloudAppClientInternal.postRebootToUi(result);
          RebootHelper.getInstance().onRebootResult(RequestRouter.getCurrentRequest().getBundle(), result);
          TraceReporter.getInstance().report(finalBundle, "reboot", 5021310L, result);
        } catch (Exception ex) {
          Log.info(TAG, "reqReboot error" + ex.getMessage());
          TraceReporter.getInstance().report(finalBundle, "reboot", 5021310L, ex.getMessage());
        }
      }
    });
  }

}
