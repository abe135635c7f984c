/*
 * Process-wide singleton that keeps one DZQuotationManager connection per URL in registry.managers
 * and routes binds, sends and disconnects to it. bindListener and send both create the connection
 * lazily on first use of a URL. Every map access in this class holds the lock on
 * registry.managers, so creation, lookup and removal do not interleave. registry.options and
 * registry.stateCallback are read only when a connection is created, and send re-applies
 * registry.globalListener on each call.
 */
package dz.app.quote;

import app.quote.handler.QuotationManagerRegistry;
import app.quote.handler.SendOnOpenCallback;

import android.text.TextUtils;
import android.util.Log;

import dz.app.quote.model.DZResultResp;
import dz.app.quote.network.DZNetWorkOptions;
import dz.app.quote.network.DZQuotationManager;
import dz.app.quote.network.DZQuotationManagerFactory;
import dz.app.quote.network.DZSimpleStateCallback;
import dz.app.quote.network.DZStateCallback;

public class DZQuotationReceiverManager implements QuotationReceiverHandler {

  /**
   * Shared state: the URL-keyed managers map plus globalListener, options and stateCallback; the
   * methods here lock the managers map itself.
   */
  public final QuotationManagerRegistry registry = new QuotationManagerRegistry();

  public static DZQuotationReceiverManager get() {
    return Instance.instance;
  }

  /**
   * Holder class: the JVM builds the instance once, on the first get().
   */
  public static class Instance {
    public static final DZQuotationReceiverManager instance = new DZQuotationReceiverManager();
  }

  /** 设置默认回调 */
  @Override
  public void bindGlobalListener(DZResponseListener listener) {
    // Only stored here. bindListener does not rebind it on existing connections; send re-applies
    // it the next time it touches a connection.
    registry.globalListener = listener;
  }

  /**
   * 设置回调，如果有对应的url的连接采用原有连接，如果没有，新建一个连接。
   * 连接的同时会指定全局回调为默认回调。
   */
  @Override
  public void bindListener(String url, DZResponseListener listener) {
    QuotationManagerRegistry registry = this.registry;
    // An empty or null url does nothing, and the listener is bound nowhere.
    if (!TextUtils.isEmpty(url)) {
      synchronized (registry.managers) {
        DZQuotationManager manager = registry.managers.get(url);
        if (manager == null) {
          DZStateCallback stateCallback = registry.stateCallback;
          // The fallback callback is used only for this connection; registry.stateCallback stays
          // null.
          if (stateCallback == null) {
            stateCallback = new DZSimpleStateCallback();
          }
          DZQuotationManagerFactory factory = new DZQuotationManagerFactory();
          DZNetWorkOptions options = registry.options;
          manager = factory.createQuotationManager(options == null ? DZNetWorkOptions.DEFAULT_OPTIONS : options);
          DZResponseListener globalListener = registry.globalListener;
          // The global listener is bound as an ordinary listener before connect and also set as
          // the global listener after it. A null global listener is skipped here but still passed
          // to bindGlobalListener below.
          if (globalListener != null) {
            manager.bindListener(globalListener);
          }
          manager.connect(url, stateCallback);
          manager.bindGlobalListener(registry.globalListener);
          registry.managers.put(url, manager);
        }
        // Runs for both new and existing connections.
        manager.bindListener(listener);
      }
    }
  }

  /**
   * 获取现有的连接，如果找不到,返回NULL
   */
  @Override
  public DZQuotationManager getQuotationManager(String url) {
    QuotationManagerRegistry registry = this.registry;
    synchronized (registry.managers) {
      return registry.managers.get(url);
    }
  }

  @Override
  public boolean isConnecting(String url) {
    return registry.isConnecting(url);
  }

  @Override
  public void disconnect(String url) {
    QuotationManagerRegistry registry = this.registry;
    synchronized (registry.managers) {
      DZQuotationManager manager = registry.managers.get(url);
      if (manager != null) {
        // Disconnect and removal happen under the same lock as send, so send cannot pick up a
        // manager between the two steps.
        manager.disconnect();
        registry.managers.remove(url);
      }
    }
  }

  @Override
  public void disconnectAll() {
    QuotationManagerRegistry registry = this.registry;
    synchronized (registry.managers) {
      // Keys are only read during the loop and the map is cleared afterwards, so iteration never
      // sees a structural change. Unlike disconnect(url), listeners are unbound before each
      // disconnect.
      for (String url : registry.managers.keySet()) {
        DZQuotationManager manager = registry.managers.get(url);
        if (manager != null) {
          manager.unbindAllListeners();
          manager.disconnect();
          if (DZUtils.isDebug()) {
            Log.e("行情库", "数据>连接实例 url=" + url + ", obj=" + manager);
          }
        }
      }
      registry.managers.clear();
    }
  }

  @Override
  public boolean isConnected(String url) {
    return registry.isConnected(url);
  }

  @Override
  public void logExistedConnection(String tag, String logSmb) {
    QuotationManagerRegistry registry = this.registry;
    synchronized (registry.managers) {
      for (String url : registry.managers.keySet()) {
        DZQuotationManager manager = registry.managers.get(url);
        // Prints only in debug mode, but the map is still walked under the lock either way.
        if (manager != null && DZUtils.isDebug()) {
          Log.e(tag, logSmb + " url=" + url + ", obj=" + manager);
        }
      }
    }
  }

  @Override
  public boolean removeQuotationManager(String url) {
    return registry.removeQuotationManager(url);
  }

  @Override
  public void send(DZRequest request, DZResponseListener listener) {
    QuotationManagerRegistry registry = this.registry;
    String targetUrl = request.getTargetUrl();
    boolean validUrl;
    // 没有主机部分的socket地址视同空地址
    if (!TextUtils.isEmpty(targetUrl) && !targetUrl.startsWith("ws:///socket")
        && !targetUrl.startsWith("wss:///socket")) {
      validUrl = true;
    } else {
      if (listener != null) {
        DZResultResp resp = new DZResultResp(202204, "url is empty!");
        resp.reqid = request.reqid;
        listener.onDataReceived(resp);
      }
      validUrl = false;
    }
    if (validUrl) {
      synchronized (registry.managers) {
        DZQuotationManager manager = registry.managers.get(targetUrl);
        if (manager == null) {
          DZQuotationManagerFactory factory = new DZQuotationManagerFactory();
          DZNetWorkOptions options = registry.options;
          DZQuotationManager newManager = factory.createQuotationManager(options == null
              ? DZNetWorkOptions.DEFAULT_OPTIONS : options);
          // On a new connection the request is not sent here. It is handed, with its listener, to
          // SendOnOpenCallback, which is the connection's state callback, so
          // registry.stateCallback is not used for connections created by send.
          newManager.connect(targetUrl, new SendOnOpenCallback(registry, newManager, request, listener));
          newManager.bindGlobalListener(registry.globalListener);
          // The entry is stored before the connection opens, so a second send to the same URL
          // takes the else branch and calls manager.send on it.
          registry.managers.put(targetUrl, newManager);
        } else {
          // Re-applied on every send, so a global listener changed after the connection was
          // created takes effect here.
          manager.bindGlobalListener(registry.globalListener);
          manager.send(request, listener);
        }
      }
    }
  }

  /** 设置连接参数，连接前进行设置。 */
  @Override
  public void setNetworkOptions(DZNetWorkOptions options) {
    // Read only when a connection is created, and null falls back to DEFAULT_OPTIONS; existing
    // connections keep the options they were created with.
    registry.options = options;
  }

  @Override
  public void setStateCallback(DZStateCallback stateCallback) {
    // Used only for connections that bindListener creates.
    registry.stateCallback = stateCallback;
  }

  /**
   * 解绑该url连接已有的所有监听器
   */
  @Override
  public void unbindAllListener(String url) {
    QuotationManagerRegistry registry = this.registry;
    synchronized (registry.managers) {
      // An unknown URL is a no-op. Either way the connection stays open and stays in the map.
      DZQuotationManager manager = registry.managers.get(url);
      if (manager != null) {
        manager.unbindAllListeners();
      }
    }
  }

  @Override
  public void unbindAllListeners() {
    QuotationManagerRegistry registry = this.registry;
    synchronized (registry.managers) {
      for (String url : registry.managers.keySet()) {
        DZQuotationManager manager = registry.managers.get(url);
        if (manager != null) {
          manager.unbindAllListeners();
        }
      }
    }
  }

  @Override
  public void unbindListener(String url, DZResponseListener listener) {
    QuotationManagerRegistry registry = this.registry;
    synchronized (registry.managers) {
      DZQuotationManager manager = registry.managers.get(url);
      if (manager != null) {
        manager.unbindListener(listener);
      }
    }
  }
}
