/*
 * Keeps client connections to two servers, a user server and a registration server, and carries
 * request packages to them. init must run first: it opens the selector that both servers are
 * opened on, picks the address set and builds both GvapServer objects. start then runs this object
 * on its own thread. The run loop keeps checking the user server and, while that succeeds, the
 * registration server too, and routes each readable selector key to the GvapServer attached to it.
 * Each public request method builds a GvapPackage of a command and named parameters and hands it
 * to one of the two servers.
 */
package com.zaldefen.ulife.gvap;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.AppData;
import com.zaldefen.ulife.data.AccountInfo;
import com.zaldefen.ulife.data.Device;
import com.zaldefen.ulife.data.DeviceList;
import com.zaldefen.ulife.data.Group;
import com.zaldefen.ulife.ui.LoginFragment;

import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

public class GVAPService implements Runnable {
    private static final int CONNECT_TIMEOUT = 10;
    private static final String[] CNREG_SERVER_ADDR;
    private static final String[] CNUSER_SERVER_ADDR;
    private static final int REG_SERVER_PORT = 5560;
    private static final String[] REG_SERVER_ADDR;
    private static final int REQUEST_TIMEOUT = 15;
    private static final int USER_SERVER_PORT = 5590;
    private static final String[] USER_SERVER_ADDR;
    /**
     * Starts as true in the static block and is overwritten from the account in init. It decides
     * which address arrays init, startRegServer and sendToRegServer use.
     */
    public static boolean useChineseServer;
    private AppData appData;
    private boolean inited;
    /**
     * Created by startRegServer or lazily by sendToRegServer, and set back to null only by
     * restartRegServer.
     */
    private GvapServer regServer;
    private Thread runThread;
    /**
     * Set by run when the thread starts and cleared by stop. checkServer copies it into each
     * server on every pass.
     */
    private boolean running;
    /**
     * Opened in init and passed to each server's open, so one select call in run can serve both
     * servers.
     */
    private Selector selector;
    private GvapServer userServer;

    static {
        USER_SERVER_ADDR = new String[]{"user.alpha-cloud.example", "user.beta-cloud.example"};
        REG_SERVER_ADDR = new String[]{"register.alpha-cloud.example", "register.beta-cloud.example"};
        CNUSER_SERVER_ADDR = new String[]{"cnuser.alpha-cloud.example"};
        CNREG_SERVER_ADDR = new String[]{"cnreg.alpha-cloud.example"};
        useChineseServer = true;
    }

    public GVAPService() {
        this.inited = false;
    }

    /**
     * Returns true only for a non-null server that is already connected or opens on the shared
     * selector. In that case it then runs the server's send-list, heartbeat and timeout checks, in
     * that order. Any exception from these steps is logged and gives false.
     */
    private boolean checkServer(GvapServer server) {
        if (server != null) {
            server.setRunning(this.running);
            try {
                if (server == null || !(server.isConnect() || server.open(this.selector))) {
                    dbg.e(server.mSvrTag + ": checkServer failed");
                    return false;
                }
                server.checkSendList();
                server.checkHearBeat();
                server.checkTimeout();
                return true;
            } catch (Exception ex) {
                dbg.e(": err=" + ex);
            }
        }
        return false;
    }

    /**
     * Builds the registration server on first use, the same way startRegServer does, so the
     * account argument matters only then. Returns what sendPackage reports, and unlike
     * sendToUserServer it catches no exception here.
     */
    private boolean sendToRegServer(GvapPackage pkg, boolean wait, AppData account) {
        if (this.regServer == null) {
            dbg.i("RSVR: reest");
            if (useChineseServer) {
                this.regServer = new GvapServer(CNREG_SERVER_ADDR, REG_SERVER_PORT, "CNRSVR", account);
            } else {
                this.regServer = new GvapServer(REG_SERVER_ADDR, REG_SERVER_PORT, "RSVR", account);
            }
            this.regServer.setRequest_timeout(REQUEST_TIMEOUT);
        }
        dbg.i(this.regServer.mSvrTag, "send pkg to svr: " + pkg.getCommand());
        return this.regServer.sendPackage(pkg, wait);
    }

    /**
     * The listener reaches regServer only when userServer also exists, so before init nothing is
     * registered at all.
     */
    public void addGvapEventListener(GvapEvent.GvapEventListener listener) {
        if (this.userServer != null) {
            this.userServer.addGvapEventListener(listener);
            if (this.regServer != null) {
                this.regServer.addGvapEventListener(listener);
            }
        }
    }

    /**
     * bind, unbind, register, changePassword and changeDevName all go to the registration server
     * with wait set, carrying the account's username and password.
     */
    public void bind(AccountInfo acc, Device device) {
        GvapPackage pck = new GvapPackage(GvapCommand.CMD_BIND);
        pck.addParam("hid", device.getID());
        pck.addParam("username", acc.getUsername());
        pck.addParam("password", acc.getPassword());
        sendToRegServer(pck, true, this.appData);
    }

    /**
     * Sends the same request as the Device overload, for callers that hold only the device id.
     */
    public void bind(AccountInfo acc, String hid) {
        GvapPackage pck = new GvapPackage(GvapCommand.CMD_BIND);
        pck.addParam("hid", hid);
        pck.addParam("username", acc.getUsername());
        pck.addParam("password", acc.getPassword());
        sendToRegServer(pck, true, this.appData);
    }

    public void changeDevName(String devId, String devName, AccountInfo account) {
        GvapPackage pck = new GvapPackage(GvapCommand.CMD_UPDATE_DEVINFO);
        pck.addParam("hid", devId);
        pck.addParam("username", account.getUsername());
        pck.addParam("password", account.getPassword());
        pck.addParam("name", devName);
        sendToRegServer(pck, true, this.appData);
    }

    public void changeNickName(String nickName) {
    }

    public void changePassword(AccountInfo account, String newPassword) {
        GvapPackage pck = new GvapPackage(GvapCommand.CMD_CHANGE_PASSWORD);
        pck.addParam("username", account.getUsername());
        pck.addParam("password", account.getPassword());
        pck.addParam("password_new", newPassword);
        sendToRegServer(pck, true, this.appData);
    }

    /**
     * Adds one device-id parameter per device in list order, so the package repeats that key. When
     * the list has a parent group, its id is attached through setParentGroup.
     */
    public void getDeviceInfo(DeviceList devList) {
        GvapPackage pck = new GvapPackage(GvapCommand.CMD_GET_DEVINFO);
        Group group = devList.getParentGroup();
        if (group != null) {
            pck.setParentGroup(group.getGroupID());
        }
        Iterator<Device> iter = devList.iterator();
        while (iter.hasNext()) {
            pck.addParam("device-id", iter.next().getID());
        }
        sendToUserServer(pck, true);
    }

    /**
     * Sends the same request as the overload above, plus a cseq value chosen by the caller.
     */
    public void getDeviceInfo(DeviceList devList, String cseq) {
        GvapPackage pck = new GvapPackage(GvapCommand.CMD_GET_DEVINFO);
        pck.addParam("cseq", cseq);
        Group group = devList.getParentGroup();
        if (group != null) {
            pck.setParentGroup(group.getGroupID());
        }
        Iterator<Device> iter = devList.iterator();
        while (iter.hasNext()) {
            pck.addParam("device-id", iter.next().getID());
        }
        sendToUserServer(pck, true);
    }

    public void getDeviceInfo(String deviceId, String cseq) {
        GvapPackage pck = new GvapPackage(GvapCommand.CMD_GET_DEVINFO);
        pck.addParam("cseq", cseq);
        pck.addParam("device-id", deviceId);
        sendToUserServer(pck, true);
    }

    public void getDeviceList() {
        sendToUserServer(new GvapPackage(GvapCommand.CMD_GET_DEVLIST), true);
    }

    /**
     * The group id is both sent as the group-id parameter and attached as the parent group.
     */
    public void getDeviceList(String groupId) {
        GvapPackage pck = new GvapPackage(GvapCommand.CMD_GET_DEVLIST);
        pck.addParam("group-id", groupId);
        pck.setParentGroup(groupId);
        sendToUserServer(pck, true);
    }

    /**
     * Unlike getDeviceInfo, this walks the list while holding the devList lock, so other code that
     * synchronizes on the list cannot change it mid-walk.
     */
    public void getDeviceStatus(DeviceList devList) {
        GvapPackage pck = new GvapPackage(GvapCommand.CMD_GET_DEVSTATUS);
        Group group = devList.getParentGroup();
        if (group != null) {
            pck.setParentGroup(group.getGroupID());
        }
        synchronized (devList) {
            Iterator<Device> iter = devList.iterator();
            while (iter.hasNext()) {
                pck.addParam("device-id", iter.next().getID());
            }
        }
        sendToUserServer(pck, true);
    }

    public void getDeviceStatus(DeviceList devList, String cseq) {
        GvapPackage pck = new GvapPackage(GvapCommand.CMD_GET_DEVSTATUS);
        pck.addParam("cseq", cseq);
        Group group = devList.getParentGroup();
        if (group != null) {
            pck.setParentGroup(group.getGroupID());
        }
        synchronized (devList) {
            Iterator<Device> iter = devList.iterator();
            while (iter.hasNext()) {
                pck.addParam("device-id", iter.next().getID());
            }
        }
        sendToUserServer(pck, true);
    }

    public void getDeviceStatus(String deviceId) {
        GvapPackage pck = new GvapPackage(GvapCommand.CMD_GET_DEVSTATUS);
        pck.addParam("device-id", deviceId);
        sendToUserServer(pck, true);
    }

    public void getDeviceStatus(String deviceId, String cseq) {
        GvapPackage pck = new GvapPackage(GvapCommand.CMD_GET_DEVSTATUS);
        pck.addParam("cseq", cseq);
        pck.addParam("device-id", deviceId);
        sendToUserServer(pck, true);
    }

    /**
     * Sends the device-info command, but with one group-id parameter per group of the list instead
     * of device ids.
     */
    public void getGroupInfo(DeviceList devList) {
        GvapPackage pck = new GvapPackage(GvapCommand.CMD_GET_DEVINFO);
        Group group = devList.getParentGroup();
        if (group != null) {
            pck.setParentGroup(group.getGroupID());
        }
        Iterator<Group> iter = devList.getIteratorGroup();
        while (iter.hasNext()) {
            pck.addParam("group-id", iter.next().getGroupID());
        }
        sendToUserServer(pck, true);
    }

    public void getPublicList() {
        sendToUserServer(new GvapPackage(GvapCommand.CMD_GET_PUBLIST), true);
    }

    public void getSharedDevices() {
        GvapPackage pck = new GvapPackage(GvapCommand.CMD_GET_SHARED_DEVS);
        // The cseq value is the enum constant's name, so it is the same for every such request.
        pck.addParam("cseq", GvapCommand.CMD_GET_SHARED_DEVS.name());
        sendToUserServer(pck, true);
    }

    public void getSharedMessage() {
        dbg.i("get shared msg");
        sendToUserServer(new GvapPackage(GvapCommand.CMD_GET_MESSAGE), true);
    }

    public void getSharedUsersForDev(String deviceId) {
        GvapPackage pck = new GvapPackage(GvapCommand.CMD_GET_SHARED_USERS);
        pck.addParam("device-id", deviceId);
        sendToUserServer(pck, true);
    }

    public void getVersions() {
        sendToUserServer(new GvapPackage(GvapCommand.CMD_GET_VERSIONS), true);
    }

    /**
     * Returns false, leaving inited false, when an IOException is thrown, for example by
     * Selector.open. Each call opens a new selector and builds a new userServer. An existing
     * regServer is kept, because startRegServer only creates a missing one.
     */
    public boolean init(AppData account) {
        try {
            this.selector = Selector.open();
            // The choice is made before either server is built, so the registration server created
            // below uses the same address set.
            useChineseServer = LoginFragment.useChineseServer(account);
            if (useChineseServer) {
                dbg.i("CnUSVR, new instance");
                this.userServer = new GvapServer(CNUSER_SERVER_ADDR, USER_SERVER_PORT, "CnUSVR", account);
            } else {
                dbg.i("USVR, new instance");
                this.userServer = new GvapServer(USER_SERVER_ADDR, USER_SERVER_PORT, "USVR", account);
            }
            this.userServer.setRequest_timeout(REQUEST_TIMEOUT);
            dbg.i(this.userServer.mSvrTag, " setReqTimeout=15");
            // Stored before startRegServer so that lazily built and restarted registration servers
            // get the same account.
            this.appData = account;
            startRegServer(account);
            this.inited = true;
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isInit() {
        return this.inited;
    }

    public boolean isRunning() {
        return this.running;
    }

    /**
     * Returns false for a null account without sending anything; otherwise returns
     * sendToUserServer's result.
     */
    public boolean login(AccountInfo account) {
        dbg.i("login account=" + account);
        if (account != null) {
            GvapPackage pck = new GvapPackage(GvapCommand.CMD_LOGIN);
            pck.addParam("username", account.getUsername());
            pck.addParam("password", account.getPassword());
            return sendToUserServer(pck, true);
        }
        return false;
    }

    /**
     * Closes only the user connection; the registration server and the run loop are left as they
     * are.
     */
    public void logout() {
        this.userServer.close();
        dbg.e("logout, userServer.close");
    }

    public void register(AccountInfo acc) {
        GvapPackage pck = new GvapPackage(GvapCommand.CMD_REGISTER);
        pck.addParam("username", acc.getUsername());
        pck.addParam("password", acc.getPassword());
        pck.addParam("email", acc.getEmail());
        sendToRegServer(pck, true, this.appData);
    }

    /**
     * Clears running first, then closes the selector, so a thread still in run may meet
     * ClosedSelectorException, which run catches and logs before it sees running is false.
     */
    public void release() {
        stop();
        try {
            this.selector.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.userServer.close();
        if (this.regServer != null) {
            this.regServer.close();
        }
        // Cleared last so that start refuses to run until init is called again.
        this.inited = false;
    }

    public void removeGvapEventListener(GvapEvent.GvapEventListener listener) {
        if (this.userServer != null) {
            this.userServer.removeGvapEventListener(listener);
        }
        if (this.regServer != null) {
            this.regServer.removeGvapEventListener(listener);
        }
    }

    public void removeGvapEventListenerAll() {
        this.userServer.removeGvapEventListenerAll();
        if (this.regServer != null) {
            this.regServer.removeGvapEventListenerAll();
        }
    }

    /**
     * Does not wait for the reply. acpt is sent as 1 for accept and 0 for reject, for example
     * bAccept true gives acpt=1.
     */
    public void replySharedInfo(String deviceId, boolean bAccept) {
        dbg.i("reply share: " + deviceId, bAccept);
        GvapPackage pkg = new GvapPackage(GvapCommand.CMD_REPLY_SHARE);
        pkg.addParam("did", deviceId);
        pkg.addParam("acpt", String.valueOf(bAccept ? 1 : 0));
        sendToUserServer(pkg, false);
    }

    /**
     * Drops the current registration server and builds a fresh one from the stored account and the
     * current useChineseServer choice.
     */
    public void restartRegServer() {
        if (this.regServer != null) {
            this.regServer.close();
            this.regServer = null;
        }
        startRegServer(this.appData);
    }

    /**
     * Each pass re-checks the user server. When that check succeeds, the registration server is
     * checked and the selector is polled; otherwise the loop sleeps with a growing delay. The loop
     * ends only when running is cleared, and then closes both servers.
     */
    public void run() {
        dbg.d("GVAPService thread started");
        this.running = true;
        // Backoff counter with 5 as its reset value; every path that reaches select puts it back
        // to 5.
        int timeOutRes = 5;
        while (this.running) {
            if (checkServer(this.userServer)) {
                checkServer(this.regServer);
                try {
                    // select(256) waits at most 256 ms, so on this path stop takes effect within
                    // about that time.
                    if (this.selector.select(256) > 0) {
                        Iterator<SelectionKey> keyIter = this.selector.selectedKeys().iterator();
                        synchronized (keyIter) {
                            while (keyIter.hasNext()) {
                                try {
                                    SelectionKey key = keyIter.next();
                                    // The key must be removed from the selected set because the
                                    // selector does not clear it, and the same key would be
                                    // handled again after the next select.
                                    keyIter.remove();
                                    // The cast below needs every registered key to carry its
                                    // GvapServer as attachment. A wrong attachment throws, and the
                                    // inner Exception handler catches it.
                                    if (key.isReadable()) {
                                        try {
                                            ((GvapServer) key.attachment()).receiveGvapFrame((SocketChannel) key.channel());
                                        } catch (IOException e) {
                                            dbg.e("found Err: " + e);
                                            // Logs the class and line of the second stack frame,
                                            // which is the caller of the method that threw.
                                            dbg.e(e.getStackTrace()[1].getClassName() + e.getStackTrace()[1].getLineNumber());
                                            e.printStackTrace();
                                        } catch (Exception ex) {
                                            dbg.e("found Err: " + ex);
                                            dbg.e(ex.getStackTrace()[1].getClassName() + ex.getStackTrace()[1].getLineNumber());
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                            timeOutRes = 5;
                        }
                    } else {
                        timeOutRes = 5;
                    }
                } catch (IOException e) {
                    dbg.e("Exception: " + e);
                    e.printStackTrace();
                    timeOutRes = 5;
                } catch (ClosedSelectorException e) {
                    dbg.e(e);
                    e.printStackTrace();
                    timeOutRes = 5;
                } catch (CancelledKeyException e) {
                    dbg.e(e);
                    timeOutRes = 5;
                }
            } else {
                checkServer(this.regServer); // its waiting requests (register, password) learn it can't connect
                // back off longer on each failed connection check, up to a limit
                if (timeOutRes < 250) {
                    // Example: the first failure raises 5 to 10 and sleeps 200 ms, and the next
                    // sleeps 300 ms. After 49 failures the counter stays at 250, which is a 5000
                    // ms sleep.
                    timeOutRes += 5;
                }
                try {
                    Thread.sleep((timeOutRes / 5) * 100);
                } catch (InterruptedException e) {
                    dbg.e(e);
                    e.printStackTrace();
                }
            }
        }
        // Both connections are closed once the loop ends, so after a later start, checkServer has
        // to open them again.
        if (this.userServer != null) {
            this.userServer.close();
        }
        if (this.regServer != null) {
            this.regServer.close();
        }
        dbg.d("thread exit");
        this.running = false;
    }

    /**
     * Any exception is logged and gives false, including the one thrown while userServer is still
     * null before init. Otherwise returns what sendPackage reports.
     */
    public boolean sendToUserServer(GvapPackage pkg, boolean wait) {
        boolean bRes = false;
        try {
            dbg.d(this.userServer.mSvrTag, "sendToUserServer: " + pkg.getCommandId());
            bRes = this.userServer.sendPackage(pkg, wait);
        } catch (Exception ex) {
            dbg.e("err: " + ex);
        }
        return bRes;
    }

    /**
     * Needs init to have run, because userServer is used without a null check.
     */
    public void setHeartBeat_expire(int hbExpire) {
        this.userServer.setHbEXpire(hbExpire);
    }

    /**
     * Waits for the reply, unlike replySharedInfo.
     */
    public void shareDevices(String deviceId, String userName, int level) {
        dbg.i("shave dev: " + deviceId, userName, level);
        GvapPackage pkg = new GvapPackage(GvapCommand.CMD_SHARE_DEVS);
        // The user name is lowercased before sending, and level goes as decimal text.
        pkg.addParam("user", userName.toLowerCase());
        pkg.addParam("level", String.valueOf(level));
        pkg.addParam("did", deviceId);
        sendToUserServer(pkg, true);
    }

    /**
     * Refuses before init. Each successful call starts a new thread that runs this object's run
     * method.
     */
    public boolean start() {
        if (!this.inited) {
            return false;
        }
        this.runThread = new Thread(this);
        this.runThread.start();
        return true;
    }

    /**
     * Does nothing when a registration server already exists. Otherwise builds one for the current
     * useChineseServer choice with REQUEST_TIMEOUT (15) as its request timeout.
     */
    public void startRegServer(AppData account) {
        if (this.regServer == null) {
            dbg.i("RSVR: start, setReqTimeout=15");
            if (useChineseServer) {
                this.regServer = new GvapServer(CNREG_SERVER_ADDR, REG_SERVER_PORT, "CNRSVR", account);
            } else {
                this.regServer = new GvapServer(REG_SERVER_ADDR, REG_SERVER_PORT, "RSVR", account);
            }
            this.regServer.setRequest_timeout(REQUEST_TIMEOUT);
        }
    }

    /**
     * Only clears flags, and the loop notices on its next pass. That may be one select wait or one
     * backoff sleep later, and run then closes both servers.
     */
    public void stop() {
        this.running = false;
        if (this.userServer != null) {
            this.userServer.setRunning(this.running);
        }
        if (this.regServer != null) {
            this.regServer.setRunning(this.running);
        }
    }

    public void unbind(AccountInfo acc, Device device) {
        GvapPackage pck = new GvapPackage(GvapCommand.CMD_UNBIND);
        pck.addParam("hid", device.getID());
        pck.addParam("username", acc.getUsername());
        pck.addParam("password", acc.getPassword());
        sendToRegServer(pck, true, this.appData);
    }
}
