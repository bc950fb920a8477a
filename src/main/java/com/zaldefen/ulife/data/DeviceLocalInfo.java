/*
 * Holds one device configuration record as fixed-width fields and converts it to and from a
 * 1088-byte binary layout. The ByteBuffer constructor reads the fields in a fixed order, and
 * toByteBuffer writes them back in exactly the same order and widths, so the two must always be
 * changed together. Text fields are kept as zero-padded byte arrays: the String getters and
 * setters convert through byteToString and StringToByte, while the byte[] accessors hand out and
 * accept the stored arrays themselves. equals compares two records by serializing both, and clone
 * copies every byte array so that a copy can be edited on its own.
 */
package com.zaldefen.ulife.data;

import com.zaldefen.ulife.gvap.Utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Field declaration order follows the wire order used by the ByteBuffer constructor and
 * toByteBuffer. Each int takes 4 bytes on the wire, each byte field 1, and each array takes
 * exactly the width passed to bb.get and bb.put.
 */
public class DeviceLocalInfo implements Cloneable {
    private int nCmd;
    /**
     * The initial array sizes also cap the String setters, because each setter passes the current
     * array length to StringToByte. A 25-byte name given to setDeviceName keeps only its first 20
     * bytes.
     */
    private byte[] szPacketFlag = new byte[24];;
    private byte[] szDeviceName = new byte[20];
    private byte[] szDeviceType = new byte[24];
    private int nMaxChannel;
    private byte[] szDeviceIP = new byte[16];
    private byte[] szDeviceMasK = new byte[16];
    private byte[] szDeviceGateWay = new byte[16];
    private byte[] szMultiAddr = new byte[16];
    private byte[] szMacAddr = new byte[32];
    private byte[] szDNS0 = new byte[16];
    private byte[] szDNS1 = new byte[16];
    private int nMultiPort;
    private int nDataPort;
    private int nWebServerPort;
    private byte[] szUserName = new byte[16];
    private byte[] szPwd = new byte[16];
    private byte[] szCameraVer = new byte[8];;
    private byte[] szWanServerIP = new byte[24];;
    private byte[] szServerPort = new byte[8];;
    private byte[] szCamSerial = new byte[64];
    private int nEnableWiFiDHCP;
    private int nEnableWiFi;
    private int nWiFiEncryMode;
    private byte[] szWiFiIP = new byte[20];;
    private byte[] szWiFiSSID = new byte[128];
    private byte[] szWiFiPwd = new byte[64];
    private int nEnableDeviceDHCP;
    private byte[] szWiFiMasK = new byte[16];
    private byte[] szWiFiGateWay = new byte[16];
    private byte[] szWiFiDNS0 = new byte[16];
    private byte[] szWiFiDNS1 = new byte[16];
    private int uOfferSize;
    private int uImageSize;
    private int uMirror;
    private int uFlip;
    private int uRequestStream;
    private int uBitrate1;
    private int uFramerate1;
    private int uBitrate2;
    private int uFramerate2;
    private int uImagesource;
    private int uChangePWD;
    private byte[] szNewPwd = new byte[16];;
    private int nDeviceNICType;
    private int uEnableAudio;
    /**
     * Read and written as an opaque 46-byte block, so whatever the buffer held here goes back out
     * unchanged.
     */
    private byte[] szRevsered1 = new byte[46];
    private byte nAlarmAudioPlay;
    private byte nAlarmDuration;
    private byte bAlarmUploadFTP;
    private byte bAlarmSaveToSD;
    private byte bSetFTPSMTP;
    /**
     * These arrays and the ones below have no initializer, so both constructors allocate them.
     * Their sizes (37, 16, 16, 48, 48, 64, 4) must match the widths toByteBuffer writes.
     */
    private byte[] servier_ip;
    private byte[] username;
    private byte[] password;
    private int uPort;
    private byte[] szBindAccont;
    private byte[] szDevSAddr;
    private int uDevSPort;
    private byte[] szSMTPReceiver;
    private byte motionenable;
    private byte motioncenable;

    private byte motionlevel;
    private byte motioncvalue;
    private byte motionblock[];
    private byte bDeviceRest;
    private byte bEnableEmailRcv;
    private byte bAttachmentType;
    /**
     * Holds the value with its high bit set by setNtp_timezone; getNtp_timezone strips that bit
     * again.
     */
    private byte ntp_timezone;

    private int nYear;
    private byte nMon;
    private byte nDay;
    private byte nHour;
    private byte nMin;
    private byte nSec;
    private byte nSdinsert;
    private byte bSchedulesUploadFTP;
    private byte bSchedulesSaveToSD;
    /**
     * Always eight entries; each one is 8 bytes on the wire, and toByteBuffer dereferences all
     * eight.
     */
    Schedule aSchedules[];

    /**
     * Builds an all-zero record that still serializes to the full 1088 bytes, since every array
     * the serializer reads is allocated here or in a field initializer.
     */
    public DeviceLocalInfo() {
        setServier_ip(new byte[37]);
        setUsername(new byte[16]);
        setPassword(new byte[16]);
        szBindAccont = new byte[48];
        szDevSAddr = new byte[48];
        setSzSMTPReceiver(new byte[64]);
        motionblock = new byte[4];

        // Each slot gets its own Schedule, so toByteBuffer never meets a null entry.
        aSchedules = new Schedule[8];
        for (int i = 0; i < 8; i++){
        	aSchedules[i] = new Schedule();
        }
        
    }

    /**
     * Reads 1088 bytes starting at the buffer's current position and leaves the position just past
     * them. If fewer bytes remain, ByteBuffer throws BufferUnderflowException partway through,
     * with no partially built object returned.
     */
    public DeviceLocalInfo(ByteBuffer bb) {
        // The arrays are allocated first because bb.get(array, 0, n) fills an existing array and
        // cannot create one.
        setServier_ip(new byte[37]);
        setUsername(new byte[16]);
        setPassword(new byte[16]);
        szBindAccont = new byte[48];
        szDevSAddr = new byte[48];
        setSzSMTPReceiver(new byte[64]);
        motionblock = new byte[4];
        // Every int is read with getInt and then passed through Utils.ntohi. toByteBuffer applies
        // Utils.htoni before putInt, so the two conversions must stay paired.
        nCmd = Utils.ntohi(bb.getInt());
        bb.get(szPacketFlag, 0, 24);
        bb.get(szDeviceName, 0, 20);
        bb.get(szDeviceType, 0, 24);
        nMaxChannel = Utils.ntohi(bb.getInt());
        bb.get(szDeviceIP, 0, 16);
        bb.get(szDeviceMasK, 0, 16);
        bb.get(szDeviceGateWay, 0, 16);
        bb.get(szMultiAddr, 0, 16);
        bb.get(szMacAddr, 0, 32);
        bb.get(szDNS0, 0, 16);
        bb.get(szDNS1, 0, 16);
        nMultiPort = Utils.ntohi(bb.getInt());
        nDataPort = Utils.ntohi(bb.getInt());
        nWebServerPort = Utils.ntohi(bb.getInt());
        bb.get(szUserName, 0, 16);
        bb.get(szPwd, 0, 16);
        bb.get(szCameraVer, 0, 8);
        bb.get(szWanServerIP, 0, 24);
        bb.get(szServerPort, 0, 8);
        bb.get(szCamSerial, 0, 64);
        nEnableWiFiDHCP = Utils.ntohi(bb.getInt());
        nEnableWiFi = Utils.ntohi(bb.getInt());
        nWiFiEncryMode = Utils.ntohi(bb.getInt());
        bb.get(szWiFiIP, 0, 20);
        bb.get(szWiFiSSID, 0, 128);
        bb.get(szWiFiPwd, 0, 64);
        nEnableDeviceDHCP = Utils.ntohi(bb.getInt());
        bb.get(szWiFiMasK, 0, 16);
        bb.get(szWiFiGateWay, 0, 16);
        bb.get(szWiFiDNS0, 0, 16);
        bb.get(szWiFiDNS1, 0, 16);
        uOfferSize = Utils.ntohi(bb.getInt());
        uImageSize = Utils.ntohi(bb.getInt());
        uMirror = Utils.ntohi(bb.getInt());
        uFlip = Utils.ntohi(bb.getInt());
        uRequestStream = Utils.ntohi(bb.getInt());

        uBitrate1 = Utils.ntohi(bb.getInt());
        uFramerate1 = Utils.ntohi(bb.getInt());
        uBitrate2 = Utils.ntohi(bb.getInt());
        uFramerate2 = Utils.ntohi(bb.getInt());

        uImagesource = Utils.ntohi(bb.getInt());
        uChangePWD = Utils.ntohi(bb.getInt());
        bb.get(szNewPwd, 0, 16);
        nDeviceNICType = Utils.ntohi(bb.getInt());
        uEnableAudio = Utils.ntohi(bb.getInt());
        bb.get(szRevsered1, 0, 46);
        // Single-byte fields are copied raw, with no conversion.
        setnAlarmAudioPlay(bb.get());
        nAlarmDuration = bb.get();
        setbAlarmUploadFTP(bb.get());
        setbAlarmSaveToSD(bb.get());
        setbSetFTPSMTP(bb.get());
        bb.get(getServier_ip(), 0, 37);
        bb.get(getUsername(), 0, 16);
        bb.get(getPassword(), 0, 16);
        setuPort(Utils.ntohi(bb.getInt()));
        bb.get(szBindAccont, 0, 48);
        bb.get(szDevSAddr, 0, 48);
        uDevSPort = Utils.ntohi(bb.getInt());
        bb.get(getSzSMTPReceiver(), 0, 64);
        setMotionenable(bb.get());
        motioncenable = bb.get();
        setMotionlevel(bb.get());
        motioncvalue = bb.get();
        bb.get(motionblock, 0, 4);
        setbDeviceRest(bb.get());
        setbEnableEmailRcv(bb.get());
        setbAttachmentType(bb.get());
        // Going through the setter sets the high bit, so a wire byte of 0x05 is stored as 0x85 and
        // reported by getNtp_timezone as 5.
        setNtp_timezone(bb.get());

        setnYear(Utils.ntohi(bb.getInt()));
        setnMon(bb.get());
        setnDay(bb.get());
        setnHour(bb.get());
        setnMin(bb.get());
        setnSec(bb.get());
        setnSdinsert(bb.get());
        setbSchedulesUploadFTP(bb.get());
        setbSchedulesSaveToSD(bb.get());
        // Each schedule is built from a freshly allocated 8-byte array, so no two Schedule
        // instances are given the same array.
        aSchedules = new Schedule[8];
        for (int i = 0; i < 8; i++){
        	byte[] bytes = new byte[8];
        	bb.get(bytes, 0, 8);
        	aSchedules[i] = new Schedule(bytes);
        }
    }

    /**
     * Copies the string's bytes into a new zero-filled array of exactly len bytes. A shorter
     * string leaves trailing zeros that act as a terminator, and a longer one is cut off at len
     * bytes.
     */
    protected byte[] StringToByte(String s, int len) {
        byte[] bytes = new byte[len];
        // getBytes uses the platform default charset, and the cut counts bytes, not characters.
        // "abc" with len 4 gives 'a','b','c',0, while "abcdef" with len 4 gives 'a','b','c','d'
        // with no zero, which byteToString then reads as the whole array. A null string throws
        // NullPointerException here.
        byte[] strbytes = s.getBytes();
        int strbyteslength = strbytes.length;
        for (int i = 0; i < strbyteslength && i < len; i++) {
            bytes[i] = strbytes[i];
        }
        return bytes;
    }

    /**
     * Reads bytes up to the first zero, with the platform default charset. A leading zero yields
     * "", and an array with no zero yields all of its bytes, so a completely filled 4-byte field
     * reads back as its four characters.
     */
    protected String byteToString(byte[] bytes) {
        int endposition = 0;
        for (endposition = 0; endposition < bytes.length; endposition++) {
            if (bytes[endposition] == 0) {
                break;
            }
        }
        String str = new String(bytes, 0, endposition);
        return str;
    }

    /**
     * Field-by-field copy from Object.clone, followed by replacing each byte array with its own
     * copy. Mutating an array handed out by getPassword, getUsername, getServier_ip or
     * getSzSMTPReceiver on one instance therefore leaves the other untouched.
     */
    @Override
    public Object clone() {
        DeviceLocalInfo info = null;
        try {
            info = (DeviceLocalInfo) super.clone();
            info.szPacketFlag = this.szPacketFlag.clone();
            info.szDeviceName = this.szDeviceName.clone();
            info.szDeviceType = this.szDeviceType.clone();
            info.szDeviceIP = this.szDeviceIP.clone();
            info.szDeviceMasK = this.szDeviceMasK.clone();
            info.szDeviceGateWay = this.szDeviceGateWay.clone();
            info.szMultiAddr = this.szMultiAddr.clone();
            info.szMacAddr = this.szMacAddr.clone();
            info.szDNS0 = this.szDNS0.clone();
            info.szDNS1 = this.szDNS1.clone();

            info.szUserName = this.szUserName.clone();
            info.szPwd = this.szPwd.clone();
            info.szCameraVer = this.szCameraVer.clone();
            info.szWanServerIP = this.szWanServerIP.clone();
            info.szServerPort = this.szServerPort.clone();
            info.szCamSerial = this.szCamSerial.clone();
            info.szWiFiIP = this.szWiFiIP.clone();
            info.szWiFiSSID = this.szWiFiSSID.clone();
            info.szWiFiPwd = this.szWiFiPwd.clone();
            info.szWiFiMasK = this.szWiFiMasK.clone();
            info.szWiFiGateWay = this.szWiFiGateWay.clone();
            info.szWiFiDNS0 = this.szWiFiDNS0.clone();
            info.szWiFiDNS1 = this.szWiFiDNS1.clone();
            info.szNewPwd = this.szNewPwd.clone();
            info.szRevsered1 = this.szRevsered1.clone();
            info.setServier_ip(this.getServier_ip().clone());
            info.setUsername(this.getUsername().clone());
            info.setPassword(this.getPassword().clone());
            info.szBindAccont = this.szBindAccont.clone();
            info.szDevSAddr = this.szDevSAddr.clone();
            info.setSzSMTPReceiver(this.getSzSMTPReceiver().clone());
            info.motionblock = this.motionblock.clone();
            // Only the array of references is copied here, so both instances point at the same
            // eight Schedule objects.
            info.aSchedules = this.aSchedules.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Two records are equal when their serialized bytes match with nCmd ignored. Because
     * serialization goes through getNtp_timezone, timezone values that differ only in the high bit
     * also compare equal. A null or non-DeviceLocalInfo argument returns false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DeviceLocalInfo) {
            DeviceLocalInfo sd = (DeviceLocalInfo) obj;
            if (this == sd) {
                return true;
            }
            else {
                // Assigns nCmd to itself, so this has no effect.
                this.setCmd(nCmd);
                int cmd = sd.getCmd();
                // Temporarily copies this record's nCmd into the other record so the command field
                // cannot cause a mismatch. The other object is therefore briefly modified while it
                // is serialized.
                sd.setCmd(nCmd);
                ByteBuffer bbSD = sd.toByteBuffer();
                // Restores the other record's own command value before the comparison, so the
                // caller's object ends up as it was.
                sd.setCmd(cmd);
                ByteBuffer bbThis = this.toByteBuffer();
                // ByteBuffer.equals compares the remaining bytes. Both buffers are flipped to
                // position 0 and limit 1088, so all 1088 bytes take part.
                if (bbSD.equals(bbThis)) {
                    return true;
                }
                else {
                    return false;
                }
            }
        }
        else {
            return false;
        }
    }

    public int getBitrate1() {
        return uBitrate1;
    }

    public int getBitrate2() {
        return uBitrate2;
    }

    /**
     * The String getters below decode their arrays with byteToString, so each returns at most the
     * field width and stops at the first zero byte.
     */
    public String getCamSerial() {
        return byteToString(szCamSerial);
    }

    public String getCameraVer() {
        return byteToString(szCameraVer);
    }

    public int getChangePWD() {
        return uChangePWD;
    }

    public int getCmd() {
        return nCmd;
    }

    public String getDNS0() {
        return byteToString(szDNS0);
    }

    public String getDNS1() {
        return byteToString(szDNS1);
    }

    public int getDataPort() {
        return nDataPort;
    }

    public String getDeviceGateWay() {
        return byteToString(szDeviceGateWay);
    }

    public String getDeviceIP() {
        return byteToString(szDeviceIP);
    }

    public String getDeviceMasK() {
        return byteToString(szDeviceMasK);
    }

    public int getDeviceNICType() {
        return nDeviceNICType;
    }

    public String getDeviceName() {
        return byteToString(szDeviceName);
    }

    public String getDeviceType() {
        return byteToString(szDeviceType);
    }

    public int getEnableAudio() {
        return uEnableAudio;
    }

    public int getEnableDeviceDHCP() {
        return nEnableDeviceDHCP;
    }

    public int getEnableWiFi() {
        return nEnableWiFi;
    }

    public int getEnableWiFiDHCP() {
        return nEnableWiFiDHCP;
    }

    public int getFlip() {
        return uFlip;
    }

    public int getFramerate1() {
        return uFramerate1;
    }

    public int getFramerate2() {
        return uFramerate2;
    }

    public int getImageSize() {
        return uImageSize;
    }

    public int getImagesource() {
        return uImagesource;
    }

    public String getMacAddr() {
        return byteToString(szMacAddr);
    }

    public int getMaxChannel() {
        return nMaxChannel;
    }

    public int getMirror() {
        return uMirror;
    }

    public byte getMotionenable() {
        return motionenable;
    }

    public byte getMotionlevel() {
        return motionlevel;
    }

    public String getMultiAddr() {
        return byteToString(szMultiAddr);
    }

    public int getMultiPort() {
        return nMultiPort;
    }

    public String getNewPwd() {
        return byteToString(szNewPwd);
    }

    /**
     * Masks off the high bit set by the setter, so the result lies in 0..127. Storing -1 (0xFF)
     * reads back as 127.
     */
    public byte getNtp_timezone() {
        return (byte) (ntp_timezone & 0x7f);
    }

    public int getOfferSize() {
        return uOfferSize;
    }

    public String getPacketFlag() {
        return byteToString(szPacketFlag);
    }

    /**
     * Returns the stored array itself. Writing into it changes what toByteBuffer emits without any
     * setter being called.
     */
    public byte[] getPassword() {
        return password;
    }

    public String getPwd() {
        return byteToString(szPwd);
    }

    public int getRequestStream() {
        return uRequestStream;
    }

    public String getServerPort() {
        return byteToString(szServerPort);
    }

    public byte[] getServier_ip() {
        return servier_ip;
    }

    public byte[] getSzSMTPReceiver() {
        return szSMTPReceiver;
    }

    public String getUserName() {
        return byteToString(szUserName);
    }

    public byte[] getUsername() {
        return username;
    }

    public String getWanServerIP() {
        return byteToString(szWanServerIP);
    }

    public int getWebServerPort() {
        return nWebServerPort;
    }

    public String getWiFiDNS0() {
        return byteToString(szWiFiDNS0);
    }

    public String getWiFiDNS1() {
        return byteToString(szWiFiDNS1);
    }

    public int getWiFiEncryMode() {
        return nWiFiEncryMode;
    }

    public String getWiFiGateWay() {
        return byteToString(szWiFiGateWay);
    }

    public String getWiFiIP() {
        return byteToString(szWiFiIP);
    }

    public String getWiFiMasK() {
        return byteToString(szWiFiMasK);
    }

    public String getWiFiPwd() {
        return byteToString(szWiFiPwd);
    }

    public String getWiFiSSID() {
        return byteToString(szWiFiSSID);
    }

    public byte getbAlarmSaveToSD() {
        return bAlarmSaveToSD;
    }

    public byte getbAlarmUploadFTP() {
        return bAlarmUploadFTP;
    }

    public byte getbAttachmentType() {
        return bAttachmentType;
    }

    public byte getbDeviceRest() {
        return bDeviceRest;
    }

    public byte getbEnableEmailRcv() {
        return bEnableEmailRcv;
    }

    public byte getbSchedulesSaveToSD() {
        return bSchedulesSaveToSD;
    }

    public byte getbSchedulesUploadFTP() {
        return bSchedulesUploadFTP;
    }

    public byte getbSetFTPSMTP() {
        return bSetFTPSMTP;
    }

    public byte getnAlarmAudioPlay() {
        return nAlarmAudioPlay;
    }

    public byte getnDay() {
        return nDay;
    }

    public byte getnHour() {
        return nHour;
    }

    public byte getnMin() {
        return nMin;
    }

    public byte getnMon() {
        return nMon;
    }

    public byte getnSdinsert() {
        return nSdinsert;
    }

    public byte getnSec() {
        return nSec;
    }

    public int getnYear() {
        return nYear;
    }

    public int getuPort() {
        return uPort;
    }

    /**
     * Replaces the array with a new 48-byte one built from the string. The same truncation and
     * zero-padding rules apply as for the other String setters.
     */
    public void setBindAccont(String bindAccont) {
        this.szBindAccont = StringToByte(bindAccont, szBindAccont.length);
    }

    public void setBitrate1(int bitrate) {
        uBitrate1 = bitrate;
    }

    public void setBitrate2(int bitrate) {
        uBitrate2 = bitrate;
    }

    /**
     * Like the other String setters, this swaps in a new array of the same length rather than
     * writing into the old one. Arrays previously obtained elsewhere therefore keep the old
     * contents.
     */
    public void setCamSerial(String serial) {
        szCamSerial = StringToByte(serial, szCamSerial.length);
    }

    public void setCameraVer(String cameraVer) {
        szCameraVer = StringToByte(cameraVer, szCameraVer.length);
    }

    public void setChangePWD(int modPwd) {
        uChangePWD = modPwd;
    }

    public void setCmd(int cmd) {
        this.nCmd = cmd;
    }

    public void setDNS0(String DNS0) {
        szDNS0 = StringToByte(DNS0, szDNS0.length);
    }

    public void setDNS1(String DNS1) {
        szDNS1 = StringToByte(DNS1, szDNS1.length);
    }

    public void setDataPort(int dataPort) {
        nDataPort = dataPort;
    }

    public void setDeviceGateWay(String deviceGateWay) {
        szDeviceGateWay = StringToByte(deviceGateWay, szDeviceGateWay.length);
    }

    public void setDeviceIP(String deviceIP) {
        szDeviceIP = StringToByte(deviceIP, szDeviceIP.length);
    }

    public void setDeviceMasK(String deviceMasK) {
        szDeviceMasK = StringToByte(deviceMasK, szDeviceMasK.length);
    }

    public void setDeviceNICType(int nicType) {
        nDeviceNICType = nicType;
    }

    public void setDeviceName(String deviceName) {
        this.szDeviceName = StringToByte(deviceName, szDeviceName.length);
    }

    public void setDeviceType(String deviceType) {
        szDeviceType = StringToByte(deviceType, szDeviceType.length);
    }

    public void setEnableAudio(int enable) {
        uEnableAudio = enable;
    }

    public void setEnableDeviceDHCP(int dHCP) {
        nEnableDeviceDHCP = dHCP;
    }

    public void setEnableWiFi(int enableWiFi) {
        nEnableWiFi = enableWiFi;
    }

    public void setEnableWiFiDHCP(int dHCP) {
        nEnableWiFiDHCP = dHCP;
    }

    public void setFlip(int flip) {
        uFlip = flip;
    }

    public void setFramerate1(int framerate) {
        uFramerate1 = framerate;
    }

    public void setFramerate2(int framerate) {
        uFramerate2 = framerate;
    }

    public void setImageSize(int imagesize) {
        uImageSize = imagesize;
    }

    public void setImagesource(int source) {
        uImagesource = source;
    }

    public void setMacAddr(String macAddr) {
        szMacAddr = StringToByte(macAddr, szMacAddr.length);
    }

    public void setMaxChannel(int channelNO) {
        nMaxChannel = channelNO;
    }

    public void setMirror(int mirror) {
        uMirror = mirror;
    }

    public void setMotionenable(byte motionenable) {
        this.motionenable = motionenable;
    }

    public void setMotionlevel(byte motionlevel) {
        this.motionlevel = motionlevel;
    }

    public void setMultiAddr(String multiAddr) {
        szMultiAddr = StringToByte(multiAddr, szMultiAddr.length);
    }

    public void setMultiPort(int port) {
        nMultiPort = port;
    }

    public void setNewPwd(String newPwd) {
        szNewPwd = StringToByte(newPwd, szNewPwd.length);
    }

    /**
     * ORs in 0x80 before storing, so setting 8 stores 0x88 and setting 0x88 also stores 0x88.
     * Either way the getter returns 8.
     */
    public void setNtp_timezone(byte ntp_timezone) {
        this.ntp_timezone = (byte) (ntp_timezone | 0x80);
    }

    public void setOfferSize(int offerSize) {
        uOfferSize = offerSize;
    }

    public void setPacketFlag(String packetFlag) {
        szPacketFlag = StringToByte(packetFlag, szPacketFlag.length);
    }

    /**
     * Keeps the caller's array by reference. toByteBuffer reads 16 bytes from it, so a shorter
     * array makes serialization throw IndexOutOfBoundsException, and bytes beyond 16 are ignored.
     */
    public void setPassword(byte[] password) {
        this.password = password;
    }

    public void setPwd(String Pwd) {
        szPwd = StringToByte(Pwd, szPwd.length);
    }

    public void setRequestStream(int requestStream) {
        uRequestStream = requestStream;
    }

    public void setServerPort(String serverPort) {
        szServerPort = StringToByte(serverPort, szServerPort.length);
    }

    /**
     * Stored by reference; it must hold at least 37 bytes, the width toByteBuffer and the
     * ByteBuffer constructor use.
     */
    public void setServier_ip(byte[] servier_ip) {
        this.servier_ip = servier_ip;
    }

    /**
     * Stored by reference; it must hold at least 64 bytes for serialization to succeed.
     */
    public void setSzSMTPReceiver(byte[] szSMTPReceiver) {
        this.szSMTPReceiver = szSMTPReceiver;
    }

    public void setUserName(String userName) {
        szUserName = StringToByte(userName, szUserName.length);
    }

    /**
     * Stored by reference; it must hold at least 16 bytes for serialization to succeed.
     */
    public void setUsername(byte[] username) {
        this.username = username;
    }

    public void setWanServerIP(String wanServerIP) {
        szWanServerIP = StringToByte(wanServerIP, szWanServerIP.length);
    }

    public void setWebServerPort(int port) {
        nWebServerPort = port;
    }

    public void setWiFiDNS0(String DNS0) {
        szWiFiDNS0 = StringToByte(DNS0, szWiFiDNS0.length);
    }

    public void setWiFiDNS1(String DNS1) {
        szWiFiDNS1 = StringToByte(DNS1, szWiFiDNS1.length);
    }

    public void setWiFiEncryMode(int wiFiEncryMode) {
        nWiFiEncryMode = wiFiEncryMode;
    }

    public void setWiFiGateWay(String wiFiGateWay) {
        szWiFiGateWay = StringToByte(wiFiGateWay, szWiFiGateWay.length);
    }

    public void setWiFiIP(String wiFiIP) {
        szWiFiIP = StringToByte(wiFiIP, szWiFiIP.length);
    }

    public void setWiFiMasK(String wiFiMasK) {
        szWiFiMasK = StringToByte(wiFiMasK, szWiFiMasK.length);
    }

    public void setWiFiPwd(String wiFiPwd) {
        szWiFiPwd = StringToByte(wiFiPwd, szWiFiPwd.length);
    }

    public void setWiFiSSID(String wiFiSSID) {
        szWiFiSSID = StringToByte(wiFiSSID, szWiFiSSID.length);
    }

    public void setbAlarmSaveToSD(byte bAlarmSaveToSD) {
        this.bAlarmSaveToSD = bAlarmSaveToSD;
    }

    public void setbAlarmUploadFTP(byte bAlarmUploadFTP) {
        this.bAlarmUploadFTP = bAlarmUploadFTP;
    }

    public void setbAttachmentType(byte bAttachmentType) {
        this.bAttachmentType = bAttachmentType;
    }

    public void setbDeviceRest(byte bDeviceRest) {
        this.bDeviceRest = bDeviceRest;
    }

    public void setbEnableEmailRcv(byte bEnableEmailRcv) {
        this.bEnableEmailRcv = bEnableEmailRcv;
    }

    public void setbSchedulesSaveToSD(byte bSchedulesSaveToSD) {
        this.bSchedulesSaveToSD = bSchedulesSaveToSD;
    }

    public void setbSchedulesUploadFTP(byte bSchedulesUploadFTP) {
        this.bSchedulesUploadFTP = bSchedulesUploadFTP;
    }

    public void setbSetFTPSMTP(byte bSetFTPSMTP) {
        this.bSetFTPSMTP = bSetFTPSMTP;
    }

    public void setnAlarmAudioPlay(byte nAlarmAudioPlay) {
        this.nAlarmAudioPlay = nAlarmAudioPlay;
    }

    public void setnDay(byte day) {
        this.nDay = day;
    }

    public void setnHour(byte nhour) {
        this.nHour = nhour;
    }

    public void setnMin(byte min) {
        this.nMin = min;
    }

    public void setnMon(byte mon) {
        this.nMon = mon;
    }

    public void setnSdinsert(byte sdinsert) {
        this.nSdinsert = sdinsert;
    }

    public void setnSec(byte sec) {
        this.nSec = sec;
    }

    public void setnYear(int year) {
        this.nYear = year;
    }

    public void setuPort(int uPort) {
        this.uPort = uPort;
    }

    /**
     * Writes every field in the same order and with the same widths the ByteBuffer constructor
     * reads. A record built from a buffer therefore serializes back to the same bytes, except for
     * nCmd if it was changed and the timezone byte's high bit.
     */
    public ByteBuffer toByteBuffer() {
        // The fields written below add up to exactly 1088 bytes: 1024 through the two schedule
        // flags, plus 8 schedules of 8 bytes each. Adding a field without raising this size makes
        // put throw BufferOverflowException.
        ByteBuffer bb = ByteBuffer.allocate(1088);
        // Ints go through Utils.htoni before putInt, mirroring Utils.ntohi on the read side.
        bb.putInt(Utils.htoni(nCmd));

        bb.put(szPacketFlag, 0, 24);
        bb.put(szDeviceName, 0, 20);
        bb.put(szDeviceType, 0, 24);
        bb.putInt(Utils.htoni(nMaxChannel));
        bb.put(szDeviceIP, 0, 16);
        bb.put(szDeviceMasK, 0, 16);
        bb.put(szDeviceGateWay, 0, 16);
        bb.put(szMultiAddr, 0, 16);
        bb.put(szMacAddr, 0, 32);
        bb.put(szDNS0, 0, 16);
        bb.put(szDNS1, 0, 16);
        bb.putInt(Utils.htoni(nMultiPort));
        bb.putInt(Utils.htoni(nDataPort));
        bb.putInt(Utils.htoni(nWebServerPort));
        bb.put(szUserName, 0, 16);
        bb.put(szPwd, 0, 16);
        bb.put(szCameraVer, 0, 8);
        bb.put(szWanServerIP, 0, 24);
        bb.put(szServerPort, 0, 8);
        bb.put(szCamSerial, 0, 64);
        bb.putInt(Utils.htoni(nEnableWiFiDHCP));
        bb.putInt(Utils.htoni(nEnableWiFi));
        bb.putInt(Utils.htoni(nWiFiEncryMode));
        bb.put(szWiFiIP, 0, 20);
        bb.put(szWiFiSSID, 0, 128);
        bb.put(szWiFiPwd, 0, 64);
        bb.putInt(Utils.htoni(nEnableDeviceDHCP));
        bb.put(szWiFiMasK, 0, 16);
        bb.put(szWiFiGateWay, 0, 16);
        bb.put(szWiFiDNS0, 0, 16);
        bb.put(szWiFiDNS1, 0, 16);
        bb.putInt(Utils.htoni(uOfferSize));
        bb.putInt(Utils.htoni(uImageSize));
        bb.putInt(Utils.htoni(uMirror));
        bb.putInt(Utils.htoni(uFlip));
        bb.putInt(Utils.htoni(uRequestStream));
        bb.putInt(Utils.htoni(uBitrate1));
        bb.putInt(Utils.htoni(uFramerate1));
        bb.putInt(Utils.htoni(uBitrate2));
        bb.putInt(Utils.htoni(uFramerate2));
        bb.putInt(Utils.htoni(uImagesource));
        bb.putInt(Utils.htoni(uChangePWD));
        bb.put(szNewPwd, 0, 16);
        bb.putInt(Utils.htoni(nDeviceNICType));
        bb.putInt(Utils.htoni(uEnableAudio));
        bb.put(szRevsered1, 0, 46);
        bb.put(getnAlarmAudioPlay());
        bb.put(nAlarmDuration);
        bb.put(getbAlarmUploadFTP());
        bb.put(getbAlarmSaveToSD());
        bb.put(getbSetFTPSMTP());
        bb.put(getServier_ip(), 0, 37);
        bb.put(getUsername(), 0, 16);
        bb.put(getPassword(), 0, 16);
        bb.putInt(Utils.htoni(getuPort()));
        bb.put(szBindAccont, 0, 48);
        bb.put(szDevSAddr, 0, 48);
        bb.putInt(Utils.htoni(uDevSPort));
        bb.put(getSzSMTPReceiver(), 0, 64);
        bb.put(getMotionenable());
        bb.put(motioncenable);
        bb.put(getMotionlevel());
        bb.put(motioncvalue);
        bb.put(motionblock, 0, 4);
        bb.put(getbDeviceRest());
        bb.put(getbEnableEmailRcv());
        bb.put(getbAttachmentType());
        // Writes the masked value, so the high bit added by the setter never reaches the output. A
        // wire byte of 0x85 read in by the constructor is therefore written back as 0x05.
        bb.put(getNtp_timezone());

        bb.putInt(Utils.htoni(getnYear()));
        bb.put(getnMon());
        bb.put(getnDay());
        bb.put(getnHour());
        bb.put(getnMin());
        bb.put(getnSec());
        bb.put(getnSdinsert());
        bb.put(getbSchedulesUploadFTP());
        bb.put(getbSchedulesSaveToSD());
        // Assumes all eight schedules are non-null and that each getScheduleBuffer result holds at
        // least 8 bytes. Only the first 8 bytes of each are written.
        for (int i = 0; i < 8; i++){
        	bb.put(aSchedules[i].getScheduleBuffer(), 0, 8);
        }
        ((Buffer) bb).flip();
        return bb;
    }
}
