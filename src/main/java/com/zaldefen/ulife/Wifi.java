/*
 * Detects whether the phone is joined to a camera's own Wi-Fi access point by matching the
 * connected SSID against a prefix-plus-digits pattern, and reacts by scanning for the camera and
 * opening the player for it. The single enum constant holds the shared state: the app context, the
 * active scanner and the SSID seen at start-up. init must run first, because most instance methods
 * reach the system through mApp. A receiver registered in init calls checkIfApCam on each
 * configured-network change; that starts a scan, and the scanner's listener calls displayApCam,
 * which stops scanning and launches the player. Static helpers build WifiConfiguration objects and
 * classify security from scan results or saved configurations.
 */
package com.zaldefen.ulife;

import android.content.Context;
import android.content.Intent;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.data.Device;
import com.zaldefen.ulife.ui.ApCamScaner;
import com.zaldefen.ulife.ui.MainActivity;
import com.zaldefen.ulife.ui.PlayerActivity;

import java.util.List;

/**
 * Wifi 选项模块
 *
 */
public enum Wifi {
	
	/**
	 * Opt is the only instance; callers go through Wifi.Opt, so the fields below are process-wide.
	 */
	Opt;
	
	 /**
	  * Set by init; instance methods that call getManager, sendBroadcast or startActivity need it
	  * non-null.
	  */
	 private AppData mApp;
	 public  static final String SSID_HEAD_IDVR  = "VRPro";//wifi ssid 开头 VRPro
	 /**
	  * An empty prefix sends matchApCamSSID to its second branch, where the whole SSID must be
	  * digits of the serial length.
	  */
	 public  static final String SSID_HEAD_IBABY = "";//ibaby ssid 无前缀
	 /**
	  * Captured once in init from getConnectedSSID, so it is already unquoted or null.
	  */
	 private String  lastWifiConnected;//上次连接的SSID
	 /**
	  * At most one scanner is referenced; startApCamScan releases the previous one before
	  * replacing it.
	  */
	 private ApCamScaner mApCamScaner;
	

	
	 /**
	  * Read only through isWifiChanged; volatile makes a write visible to reads on any thread.
	  */
	 private volatile boolean wifiChanged = false;

	
   /**
    * Number of digits a camera SSID carries after its prefix, and the shortest SSID isApCamId will
    * test.
    */
   public static final int DEFAULT_SERIAL_LEN = 16;

     /**
      * Marks a configuration that has no system network id yet.
      */
     public static final int INVALID_NETWORK_ID = -1;
     /**
      * Security codes returned by getSecurity, accepted by getConfig and named by
      * getSecurityString.
      */
     public static final int SECURITY_NONE = 0;
     public static final int SECURITY_WEP = 1;
     public static final int SECURITY_PSK = 2;
     public static final int SECURITY_EAP = 3;
     
     /**
      * First-character test isIbabySSID applies after the 16-digit match, so "7000000000000001"
      * qualifies and "1000000000000001" does not.
      */
     public static final String IBABY_HEAD = "7";
   
     /**
      * 封装SSID格式
      * @param s
      * @return
      */
     public static String convertToQuotedString(String s) {
         // WifiConfiguration expects ASCII SSIDs wrapped in quotes, e.g. MyCam becomes "MyCam"; a
         // null argument becomes the quoted text null.
         return '"' + s + '"';
     }

     
     /**
      * 配置wifi 热点
      * @param ssid 热点名称 
      * @param pwd  热点密码
      * @param sec  加密类型
      * @return
      */
     public static WifiConfiguration getConfig(String ssid, String pwd, int sec) {
         // A null password is treated as empty, so the length checks below cannot throw and no key
         // is set.
         if (pwd == null)
        	 pwd = "";

         WifiConfiguration config = new WifiConfiguration();
         config.SSID = Wifi.convertToQuotedString(ssid);
         config.networkId = INVALID_NETWORK_ID;

         switch (sec) {
         case Wifi.SECURITY_NONE:
             config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
             break;

         // WEP allows both open and shared-key authentication so either kind of access point
         // accepts the configuration.
         case Wifi.SECURITY_WEP:
             config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
             config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
             config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
             if (pwd.length() != 0) {
                 int length = pwd.length();

                 // 10, 26 or 58 hex digits are taken as a raw WEP key and stored unquoted;
                 // anything else, such as the 5-character key abcde, is quoted and so read as
                 // ASCII.
                 if ((length == 10 || length == 26 || length == 58)
                         && pwd.matches("[0-9A-Fa-f]*")) {
                     config.wepKeys[0] = pwd;
                 } else {
                     config.wepKeys[0] = '"' + pwd + '"';
                 }
             }
             break;

         case Wifi.SECURITY_PSK:
             config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
             if (pwd.length() != 0) {
                 // Exactly 64 hex digits is a raw pre-shared key; any other text, e.g. secret123,
                 // is quoted and treated as a passphrase.
                 if (pwd.matches("[0-9A-Fa-f]{64}")) {
                     config.preSharedKey = pwd;
                 } else {
                     config.preSharedKey = '"' + pwd + '"';
                 }
             }
             break;

         // EAP and unknown codes give null, so callers must check the result before use.
         default:
             return null;

         }

         return config;
     }
     

     /**
      * Reads flags such as "[WPA-PSK-CCMP][WPA2-PSK-CCMP]", which gives WPA_WPA2; "WPA2-PSK" does
      * not contain "WPA-PSK", so a WPA2-only network gives WPA2.
      */
     public static PskType getPskType(ScanResult result) {
         boolean wpa = result.capabilities.contains("WPA-PSK");
         boolean wpa2 = result.capabilities.contains("WPA2-PSK");
         if (wpa2 && wpa) {
             return PskType.WPA_WPA2;
         } else if (wpa2) {
             return PskType.WPA2;
         } else if (wpa) {
             return PskType.WPA;
         } else {
             dbg.d("Received abnormal flag string: " + result.capabilities);
             return PskType.UNKNOWN;
         }
     }
     
     
     
     
     
     
  
     /**
      * 获取热点加密方式
      * @param result
      * @return security
      */
      public static int getSecurity(ScanResult result) {
          // Order decides the result: WEP is tested before PSK and EAP, so "[WPA2-EAP-CCMP]" gives
          // EAP and "[ESS]" gives NONE.
          if (result.capabilities.contains("WEP")) {
              return SECURITY_WEP;
          } else if (result.capabilities.contains("PSK")) {
              return SECURITY_PSK;
          } else if (result.capabilities.contains("EAP")) {
              return SECURITY_EAP;
          }
          return SECURITY_NONE;
      }
  
      /**
       * 获取当前热点加密方式
       * @param config
       * @return
       */
      public static int getSecurity(WifiConfiguration config) {
          // PSK wins over EAP when both key managements are set; with neither, a non-null first
          // WEP key is the only sign of WEP.
          if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
              return SECURITY_PSK;
          }
          if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
              config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
              return SECURITY_EAP;
          }
          return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
      }
  


      
      /**
       * 获取加密描述
       * @param security
       * @return
       */
      public static String getSecurityString(int security) {
         // Codes outside the four constants fall through to default and are described as OPEN.
         String desc;
         switch(security) {
          case SECURITY_EAP:{desc =  "EAP";}break;
          case SECURITY_PSK:{desc = "PSK";}break;
          case SECURITY_WEP:{desc =  "WEP";}
              break;
          case SECURITY_NONE:
          default:
              desc = "OPEN";
          }
          return desc;
      }
      
     
      /**
        * 字符是否为数字 
        */
       public static boolean isNumberic(String str) {
       	    // Logs at error level on every call, including those made from the SSID matchers.
       	    dbg.e("check is numberic: " + str);
           if (str != null && !str.isEmpty()) {
               // Scans from the last character back; "0012" is true, "12a4" is false, and null or
               // "" is false.
               for (int i = str.length(); --i >= 0;) {
                   if (!Character.isDigit(str.charAt(i))) {
                       return false;
                   }
               }
              return true;
           }
           return false;
       }
      

      

       /**
       * 匹配设备SSID。
       * 匹配算法：是否以 head 开头，总长度等于 head.length+lenMin，并且其余部分为数字
       */
      private boolean matchApCamSSID(String ssid, String head, int lenMin) {
          // With head VRPro and lenMin 16, "VRPro0000000000000001" (5+16=21 characters, digits
          // after the prefix) matches, while "VRPro123" fails the length test.
          boolean result = false;
          if(ssid != null){
          	dbg.i("check apcam id: slen=" + ssid.length());
         
              if(head != null && !head.isEmpty()){
              	dbg.i("check apcam id: hlen=" + head.length());
                  if (ssid.startsWith(head)) {
                      if (ssid.length() == (head.length() + lenMin)) {
                      	result = isNumberic(ssid.substring(head.length(), ssid.length()));
                      }
                  }
              }else if(ssid.length() == lenMin){
              	result = isNumberic(ssid);
              }
              
          }
          return result;
      }
      
      
      
      
      /**
       * 测试Wifi是否是 IDVR AP名称
       * @param rawName
       * @return
       */
      public boolean isIdvrSSID(String rawName) {
      	boolean result = false;
      	if(rawName != null){
      		  // The match is computed on the original name; the stripped copy only feeds the log
      		  // line, and replace removes every occurrence of the prefix.
      		  result = matchApCamSSID(rawName, SSID_HEAD_IDVR, DEFAULT_SERIAL_LEN);
      		if(rawName.startsWith(SSID_HEAD_IDVR)){
      			rawName = rawName.replace(SSID_HEAD_IDVR, "");
      		}
              dbg.e("check if is idvr: " + rawName, result );
      	}
          
          return result;
      }
      
      public boolean isIbabySSID(String rawName) {
      	// A null name makes matchApCamSSID return false, so startsWith is never reached with null.
      	boolean result   = matchApCamSSID(rawName, SSID_HEAD_IBABY, DEFAULT_SERIAL_LEN);
      	if(result){
      		// Any 16-digit SSID not starting with 7 is rejected here.
      		result = rawName.startsWith(IBABY_HEAD);
      	}
          dbg.e("check if is ibaby: " + rawName,  result);
          return result;
      }
      
      
      /**
       * 根据ssid测试，是否是APcam 设备
       * @param ssid
       * @return 
       */
      public boolean isApCamId(String ssid) {
      	// The length guard turns away null and short names before either matcher runs.
      	if(ssid != null && ssid.length() >= DEFAULT_SERIAL_LEN){
      		if(isIdvrSSID(ssid) || isIbabySSID(ssid)){
      			return true;
      		}
      	}
          return false;
      }

      
      
      public boolean isWifiChanged() {
          return wifiChanged;
      }
      


    /**
     * 根据当前SSID，返回SSID ID
     * @return
     */
    public String getApCamId() {
    	// Uses the non-null form, so when not connected the matchers see "" and the method returns
    	// null.
    	String ssid = getConnectedSSIDNotNull();
    	String id = null;
    	if (isIbabySSID(ssid)) {
			dbg.i("is ibaby");
			id = ssid;
		} else if (isIdvrSSID(ssid)) {
			dbg.i("is idv");
			// E.g. "VRPro0000000000000001" yields "0000000000000001"; an iBaby id is the whole
			// SSID.
			id = ssid.replace(SSID_HEAD_IDVR, "");
		} else {
			dbg.e("not ap zaldefen...");
		}
    	return id;
    }
    
    
    public boolean isConnectedToApCam() {
        // May be null when there is no connection info; isApCamId returns false for it.
        String ssid = getConnectedSSID();
        return isApCamId(ssid);
    }

  
      
  /**
   * Routes each camera discovery from any scanner into the Opt singleton.
   */
  private static final ApCamScaner.OnApCameraFoundListener APCAM_DISCOVER_LTN = new ApCamScaner.OnApCameraFoundListener() {
		
		@Override
		public void onApCameraFound(final Device dev) {
			Opt.displayApCam(dev);
		}
	};	

   /**
    * 显示 找到AP输出设备
    * @param dev
    */
   public void displayApCam(final Device dev) {
   	{
   		// Scanning stops first; broadcasts then reset the main screen and close any open player
   		// before a new player is started for the found device.
   		Opt.stopApCamScanning();
   		Gui.Opt.toast(R.string.scan_wifi_zaldefen);
   		mApp.sendBroadcast(new Intent("com.zaldefen.ulife.ACTION.reset_main"));
   		mApp.sendBroadcast(new Intent("com.zaldefen.player.ACTION.close_player"));
   		Intent playerIntent = new Intent(mApp, PlayerActivity.class);
   		playerIntent.setAction("com.zaldefen.ulife.ui.PlayerActvity.ACTION.view");
   		// NEW_TASK lets the start succeed from a context that is not an Activity.
   		playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   		playerIntent.putExtra("is_shared", true);
   		playerIntent.putExtra("viewtype_h", 1);
   		// These extras are keyed by string, so PlayerActivity must read the same names.
   		playerIntent.putExtra("id", dev.getID());
   		playerIntent.putExtra("url", dev.getPlayURL());
   		playerIntent.putExtra("title", dev.getLocalInfo().getDeviceName());
   		playerIntent.putExtra("version", dev.getLocalInfo().getCameraVer());
   		playerIntent.putExtra("name", dev.getLocalInfo().getDeviceName());
   		playerIntent.putExtra("state", true);
   		mApp.startActivity(playerIntent);
   	}
   	
   }
   

   
    /**
     * 启动APCAM 扫描
     */
    public void startApCamScan() {
   	 // Releasing the old scanner first keeps a single scanner running.
   	 if(mApCamScaner != null){
   		 mApCamScaner.release();
   	 }
   	 final   String    dev = getApCamId();
   	 // No new scanner is made when the current SSID is not a camera's.
   	 if(dev != null){
   		 mApCamScaner = new ApCamScaner(mApp, dev, APCAM_DISCOVER_LTN);
   		 mApCamScaner.startToScan();
   	 }
    }
    
   /**
    * 停止AP设备扫描
    */
   public void stopApCamScanning() {
   	// Does nothing before the first scan; the scanner is stopped but kept referenced.
   	if(mApCamScaner != null){
       	mApCamScaner.stopScanning();
       } 
   }
    
   
   /**
    * Called by the receiver on each configured-network change; the toast and the scan happen only
    * while on a camera access point.
    */
   public void checkIfApCam() {
   	if (isConnectedToApCam()) {
			Gui.Opt.toast("您现在已切换到ApCam");
			startApCamScan();
   	}
   }
      
   public void checkIfNeedLogin() {
   	// Empty when getConnectedSSID gave null.
   	if (getConnectedSSIDNotNull().isEmpty()) {
   		gotoLoginPage();
		}
   }
   /**
    * 返回登录页面
    */
   public void gotoLoginPage(){
   	// Same reset broadcasts as displayApCam, followed by a fresh start of the main activity.
   	Opt.stopApCamScanning();
   	Gui.Opt.toast("重启到登录页面");
   	mApp.sendBroadcast(new Intent("com.zaldefen.ulife.ACTION.reset_main"));
   	mApp.sendBroadcast(new Intent("com.zaldefen.player.ACTION.close_player"));
   	Intent mainIntent = new Intent(mApp, MainActivity.class);
   	mainIntent.setAction("com.zaldefen.ulife.ui.MainActivity.ACTION.start");
   	mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   	mApp.startActivity(mainIntent);
   }
      
   	 /**
   	  * 初始化
   	  * @param app
   	  */
     public void init(AppData app) { 
   	 // mApp must be set before getConnectedSSID, which reaches the system service through it.
   	 mApp = app;
   	 // The receiver registers itself in its constructor; each call to init registers one more
   	 // receiver.
   	 new WifiStateMachine(app);/*注册Wifi配置变化广播*/
   	 lastWifiConnected  = getConnectedSSID();
     }
      
     /**
      * 返回当前WifiManger 管理器
      * @return
      */
  	public WifiManager getManager(){
  		return (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
  	}
  	
  	
  
    
    /**
     * 去掉SSID前后的双引号，用于显示
     * @param ssid
     * @return
     */
     public String getPrintableSsid(String ssid) {
         // Requires more than two characters, so a bare pair of quotes is returned unchanged,
         // whereas removeDoubleQuotes turns it into "".
         if (ssid == null) {
             return "";
         }
         final int len = ssid.length();
         if (len > 2 && ssid.charAt(0) == '"' && ssid.charAt(len - 1) == '"') {
             return ssid.substring(1, len - 1);
         }
         return ssid;
     }
  	
     
     /**
      * 返回当前连接的wifi热点信息
      * @return
      */
  	public WifiInfo getWifiInfo() {
  	    return getManager().getConnectionInfo();
  	}
  	
  	/**
  	 * 字符串去掉包含双引号
  	 * @param rawSsid
  	 * @return
  	 */
  	public static String removeDoubleQuotes(String rawSsid) {
        // A null SSID stays null.
        String result = null;
        if (rawSsid == null) {
        }else{
        	 int length = rawSsid.length();
       	     if ((length > 1)&& (rawSsid.charAt(0) == '"') && (rawSsid.charAt(length - 1) == '"')) {
                 result = rawSsid.substring(1, length - 1);
             }else{
            	  result = rawSsid;
             } 
        }
       
        return result;
    }
  	
  	
  	/**
  	 * 返回当前连接的热点名称
  	 * @return
  	 */
  	public String getConnectedSSID(){
  		 WifiInfo winfo = getWifiInfo();
  		 String ssid = null;
  		 if(winfo != null){
  			// getSSID returns UTF-8 names wrapped in quotes, which are stripped for comparison
  			// with the prefixes.
  			ssid = removeDoubleQuotes(winfo.getSSID());
  		 } 
      	 return ssid;
  	}
  	
  	  public String getConnectedSSIDNotNull(){
  		  String ssid = getConnectedSSID();
  		  if(ssid == null){
  			  ssid = "";
  		  }
 		return ssid;
 	  }
  	
  	/**
  	 * 删除指定ssid的wifi配置信息
  	 * @param ssid
  	 * @return
  	 */
    public static boolean removeWifiConfig(WifiManager pWifiManager, String ssid) {
    	
    	boolean result = false;
    	// A null or empty SSID, or a null manager, returns false without reading any
    	// configurations.
    	if((ssid !=  null && !ssid.isEmpty()) && pWifiManager != null){
    		List<WifiConfiguration> wifiConfigs = pWifiManager.getConfiguredNetworks();
       	    if (wifiConfigs != null) {
       	        for (WifiConfiguration cfg : wifiConfigs) {
       	        	
       	            /*wifi cfg 的 ssid 前后带引号，去掉后再比较*/
           		    String rawSsid = removeDoubleQuotes(cfg.SSID);
       	            if (ssid.equals(rawSsid)) {
       	            	// Only the first saved network with this SSID is removed; the method
       	            	// returns removeNetwork's result at once.
       	            	result = pWifiManager.removeNetwork(cfg.networkId);
       	            	dbg.i("try rm cfg: " + result);
       	            	return result;
       	            }
       	        }
       	        dbg.e("no matched cfg found!!");
       	    }else{
       	    	// No saved networks at all counts as success, since nothing with that SSID is
       	    	// left.
       	    	result = true;
       	    	dbg.e("not any wifi cfgs!!!");
       	    }
       	 }else{
       		dbg.e("ssid or wifimanger null");
       	 }
    	
    	// False when saved networks exist but none matched.
    	return result;
    }
    
    public enum ProxySettings {
        NONE,
        STATIC,
        UNASSIGNED,
    }

    /**
     * Returned by getPskType from a scan result's capability flags.
     */
    public enum PskType {
        UNKNOWN,
        WPA,
        WPA2,
        WPA_WPA2
    }

    public enum Security {
        NONE, WEP, PSK, EAP
    }

    /**
     * Wifi高层状态机 
     *
     */
    static class WifiStateMachine extends BroadcastReceiver {
    	/**
    	 * WifiManager.CONFIGURED_NETWORKS_CHANGED_ACTION
    	 * wifi配置信息更新广播。
    	 */
    	 private static final String ACTION_WIFI_CHANGED = "android.net.wifi.CONFIGURED_NETWORKS_CHANGE";
    	 

    	
    	 /**
    	  * Constructed from init with the application data as the context it registers on.
    	  */
    	 WifiStateMachine(Context context) {
    		 context.registerReceiver(this, getIntentFilter());
    	 }
    	
    	
    	
    	 @Override
    	 public void onReceive(Context context, Intent intent) {
    		 
    		String action = intent.getAction();
    	
    		// Any configured-network change, whatever network it touched, triggers a fresh camera
    		// check.
    		if (ACTION_WIFI_CHANGED.equals(action)) {
    	       Wifi.Opt.checkIfApCam();
    		}
    		
    		
    	 }
    	 
    	 public IntentFilter getIntentFilter() {
    	     IntentFilter filter = new IntentFilter();
    	     filter.addAction(ACTION_WIFI_CHANGED);
    	     return filter;
    	 }
    	 
    }
      
}
