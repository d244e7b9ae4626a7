/*
 * Drives a Bluetooth-linked measuring instrument with text commands sent through BluetoothEngine
 * and reports each outcome to callbacks supplied by the caller. getInstance gives one shared
 * object. Each operation stores its callback, sets interfaceIndex and posts the shared
 * timeoutRunable, which reports a timeout to whichever operation interfaceIndex names when it
 * fires. An OTDR test runs as a chain: "otdr set reg", then on "ok" startOtdr, then on "finish"
 * getOtdrResult, then resultRunnable joins the chunks. ByteManager2 splits binary replies into
 * packets, and these collect in tempData, which .sor downloads also use.
 */
package com.dalrevex.sdk;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.bluetooth.ByteManager2;
import com.dalrevex.sdk.command.CWDMCommands;
import com.dalrevex.sdk.command.OTDRCommands;
import com.dalrevex.sdk.operation.cwdm.CWDMOperation;
import com.dalrevex.sdk.service.replys.blue.BlueReplyBase;
import com.dalrevex.sdk.service.replys.blue.FailReply;
import com.dalrevex.sdk.service.replys.otdr.GetOtdrResultRawDataReply;
import com.dalrevex.sdk.util.LogcatUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述：SDK核心类
 *
 */
public class ControllerEngine {



    /**
     * Holds the single instance. getInstance creates it on first use and returns that same object
     * afterwards, so every field below is shared by all callers.
     */
    private static ControllerEngine controllerEngine;

    /**
     * 单例模式：获取ControllerEngine对象
     * @return ControllerEngine 对象
     */
    public static ControllerEngine getInstance(){
        // The Handler field is built when this object is constructed, so the first call must come
        // from a thread that has a Looper. The no-argument Handler constructor throws otherwise.
        if(controllerEngine == null){
            controllerEngine=new ControllerEngine();
        }
        return controllerEngine;
    }




    /**
     * Filled only by doGetDeviceInfo when a version reply is recognised. It is an inner class, so
     * creating one needs an enclosing ControllerEngine.
     */
    public class DeviceInfo{
        public String deviceType;
        /**
         * Holds the last space-separated token of the reply, or the whole trimmed reply when it
         * has no space.
         */
        public String softwareVersion;
    }

    /**
     *功能描述：获取设备信息回调
     */
    public interface GetDeviceInfoCallBack{
        void bluetoothDisconnect();
        void onResult(DeviceInfo deviceInfo);
        /**
         * Receives "设备响应超时" on the 2000 ms timeout, the busy message when the reply contains
         * "start wrong", or "蓝牙写入指令失败" when the write fails.
         */
        void onFail(String msg);
    }




    /**
     * Runs power polling on its own background thread. startGetPower replaces it with a fresh
     * Timer because a cancelled Timer cannot schedule again.
     */
    private Timer timer;

    /**
     * Eighteen labels matched to the power values by position. Value 0 gets "1270", value 1 gets
     * "1290", and so on in steps of 20 up to "1610".
     */
    private static final String[] waveLengthArray={"1270","1290","1310","1330","1350","1370","1390","1410","1430",
            "1450","1470","1490","1510","1530","1550","1570","1590","1610"};

    /**
     * getPower builds one of these per wavelength. The power is the float's String.valueOf text.
     */
    public class OpticalPower{
        public String waveLength;     //波段
        public String opticalPower;   //光功率值
    }

    /**
     *功能描述：获取光功率回调
     */
    public interface GetPowerCallBack{
        void bluetoothDisconnect();
        void onResult(List<OpticalPower> opticalPowers);
        /**
         * Called when the power listener reports failure. timeoutRunable also calls it when no
         * power reply arrives within 2000 ms of startGetPower.
         */
        void onFail();
    }
    /**
     * Set only through setGetPowerCallBack, because startGetPower takes no callback. Without it,
     * power results are built but reach no one.
     */
    private GetPowerCallBack getPowerCallBack;

    /**
    *功能描述：OTDR测试结果回调
    */
    public interface OTDRTestCallBack{
        void bluetoothDisconnect();
        void onTestStart();      //功能描述：OTDR测试已经开启
        /**
         * An integer percent, (index + 1) * 100 / total, sent for each received chunk, so it
         * reaches 100 on the last chunk.
         */
        void onFileProgress(int progress); //功能描述：测试文件接收进度
        /**
         * State codes used in this class: 1 timeout or no response, 2 Bluetooth write failure, 3
         * model not supported, 4 device busy, 5 failure packet during data transfer, 6 no SD card.
         */
        void onFail(int state,String msg); //功能描述：测试失败
        /**
         * Receives all received chunks joined into one array, in arrival order, by resultRunnable.
         */
        void onResult(byte[] data);//功能描述：测试结果数据
    }




    /**
     *功能描述：获取设备文件回调
     */
    public interface GetFileCallBack{
        void bluetoothDisconnect();
        void onResult(List<String> fileList);
        /**
         * Carries no message. It is raised on a write failure or when no reply comes within 2000
         * ms.
         */
        void onFail();
    }
    /**
     * Replaced on every getDeviceFile call, so only the latest caller hears about the list or its
     * timeout.
     */
    private GetFileCallBack getFileCallBack;

    /**
     *功能描述：获取设备Sor文件回调
     */
    public interface GetFileSorCallBack{
        void bluetoothDisconnect();
        void onResult(byte[] data);
        /**
         * Receives "文件不能为空" for a null name, the text of a failure packet, "指令发送失败" on a write
         * failure, or "设备响应超时" on the 2000 ms timeout.
         */
        void onFail(String msg);
        void onFileProgress(int progress);
    }
    /**
     * Replaced on every getDeviceFileSor call. sorRunnable and timeoutRunable report to whichever
     * callback is stored when they run.
     */
    private GetFileSorCallBack getFileSorCallBack;


    /**
     * Bundles chart points, events and a list of float arrays. It is an inner class, so creating
     * one needs an enclosing ControllerEngine.
     */
    public class OTDRTestResult{
       public List<ChartData> chartDataList; //测试数据
        public List<ChartEvent> evenDataList;//测试事件
        public  List<Float[]> eventArray;
    }



    /**
     * Runs on the Timer thread once per second. Each run registers a fresh listener on
     * CWDMOperation and then asks for the power values, so the listener from the latest tick
     * handles the reply.
     */
    private void getPower(){
        CWDMOperation.getInstance().setPowerValueListener(new CWDMOperation.GetPowerValueListener() {
            @Override
            public void getPowerValue(List<Float> floatList, float modalL1, float modalH1) {
                // A power reply cancels the single 2000 ms timeout posted by startGetPower. Later
                // ticks post no new timeout.
                handler.removeCallbacks(timeoutRunable);
                List<OpticalPower> lists=new ArrayList<>();
                try{
                    // Pairs value i with waveLengthArray[i]. For example, [-3.5, -10.2] gives 1270
                    // with "-3.5" and 1290 with "-10.2". More than 18 values throw inside the try;
                    // the exception is caught and printed, and no result goes out for that tick.
                    for (int i = 0; i <floatList.size() ; i++) {
                        OpticalPower opticalPower=new OpticalPower();
                        opticalPower.waveLength=waveLengthArray[i];
                        opticalPower.opticalPower=String.valueOf(floatList.get(i).floatValue());
                        lists.add(opticalPower);
                    }

                    if(getPowerCallBack!=null){
                        getPowerCallBack.onResult(lists);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail() {
                if(getPowerCallBack!=null){
                    getPowerCallBack.onFail();
                }
            }

            @Override
            public void bluetoothDisconnect() {
                if(getPowerCallBack!=null){
                    getPowerCallBack.bluetoothDisconnect();
                }
            }
        });
        CWDMOperation.getInstance().getPowerValue();

    }



    /**
     * Built on the thread that first calls getInstance. Every timeout and quiet-period runnable
     * below runs on that thread's Looper.
     */
    private Handler handler=new Handler();
    /**
     * Values: 1 device info, 2 power, 3 OTDR test and result, 4 file list, 5 .sor download.
     * timeoutRunable reads it when it fires, so starting another operation before an earlier
     * timeout fires sends that timeout to the newer callback.
     */
    private int interfaceIndex = 0;//接口编号
    /**
     * Written by doGetDeviceInfo, and set to 0 by otdrAutoTest when no answer came within 3000 ms.
     * clearModel puts it back to -1 so the next otdrAutoTest asks the device again.
     */
    private int deviceFlag = -1; //设备标记： -1 未知 0 未识别 1 CWDM 2 FHO3000 3 8000 4 1000 -99 测试中

    /**
     * 功能描述：获取设备信息
     */
    public void getDeviceInfo(GetDeviceInfoCallBack getDeviceInfoCallBack) {
        // Sends "otdr version" and allows 2000 ms for a reply. A reply with a known model sets
        // deviceFlag and reaches onResult. If no reply arrives, timeoutRunable reports 设备响应超时;
        // without a link only bluetoothDisconnect is reported.
        this.getDeviceInfoCallBack = getDeviceInfoCallBack;
        // Set before the timeout is posted, so timeoutRunable reports to getDeviceInfoCallBack.
        interfaceIndex = 1;
        doGetDeviceInfo();
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            handler.postDelayed(timeoutRunable,2000);
        }
    }

    /**
     * Forgets the cached model, so the next otdrAutoTest sends "otdr version" again before
     * deciding.
     */
    public void clearModel(){
        deviceFlag = -1;
    }

    /**
     * Shared by getDeviceInfo and otdrAutoTest. Its reply handler always reports to the stored
     * getDeviceInfoCallBack, so a callback left by an earlier getDeviceInfo call also hears
     * replies triggered by otdrAutoTest.
     */
    private void doGetDeviceInfo(){
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            BluetoothEngine.getBluetoothEngine().sendData(new CWDMCommands("otdr version"), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice bluetoothDevice, byte[] data) {
                    LogcatUtil.e(">>>>>>"+new String(data));
                    // Any reply cancels the pending timeout, whether or not it is recognised.
                    handler.removeCallbacks(timeoutRunable);
                    String msg = new String(data);
                    // Removes every "\n", not only a trailing one. A "\r" stays until the trim
                    // used for the version.
                    if (msg.contains("\n")){
                        msg = msg.replace("\n","");
                    }
                    if (msg != null){
                        String deviceType = null;
                        // The first matching substring wins, so a reply containing both "1000" and
                        // "8000" is taken as model 1000 (flag 4). A reply that matches none calls
                        // no callback and leaves deviceFlag unchanged.
                        if (msg.contains("CWDM")){
                            deviceFlag = 1;
                            deviceType = "CWDM";
                        }else if (msg.contains("FHO3000")) {
                            deviceFlag = 2;
                            deviceType = "FHO3000";
                        }else if (msg.contains("1000")) {
                            deviceFlag = 4;
                            deviceType = "1000";
                        }else if (msg.contains("8000")){
                            deviceFlag = 3;
                            deviceType = "8000";
                        }else if (msg.contains("start wrong")){
                            deviceFlag = -99;
                            if (getDeviceInfoCallBack != null){
                                getDeviceInfoCallBack.onFail("设备正处于测试中，请测试完成后再试");
                            }
                        }
                        if (deviceType != null && getDeviceInfoCallBack != null){
                            DeviceInfo deviceInfo = new DeviceInfo();
                            deviceInfo.deviceType = deviceType;
                            // Takes the text after the last space. Example: "FHO3000 V1.2.3\r\n"
                            // becomes "FHO3000 V1.2.3\r", trims to "FHO3000 V1.2.3", and the
                            // version is "V1.2.3". With no space, lastIndexOf gives -1, so the
                            // whole trimmed reply is used.
                            deviceInfo.softwareVersion = msg.trim().substring(msg.trim().lastIndexOf(" ") + 1);
                            getDeviceInfoCallBack.onResult(deviceInfo);
                        }
                    }else {
                        deviceFlag = 0;
                    }


                }

                @Override
                public void disConnect() {
                    if(getDeviceInfoCallBack != null){
                        getDeviceInfoCallBack.bluetoothDisconnect();
                    }
                }

                @Override
                public void onWriteFailed() {
                    if(getDeviceInfoCallBack != null){
                        getDeviceInfoCallBack.onFail("蓝牙写入指令失败");
                    }
                }
            });
        }else {
            if(getDeviceInfoCallBack != null){
                getDeviceInfoCallBack.bluetoothDisconnect();
            }
        }
    }





    /**
     * 功能描述：开始获取光功率
     */
    public void startGetPower() {
        // Marks power as the current operation, so the 2000 ms timeout calls
        // getPowerCallBack.onFail.
        interfaceIndex = 2;
        // Cancelling the old Timer first keeps only one polling loop alive when startGetPower is
        // called twice.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first run is immediate (delay 0). After that, one request goes out every 1000 ms
        // until stopGetPower.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getPower();
            }
        }, 0, 1000);
        // Posted once. If the first reply comes later than 2000 ms, the caller gets onFail while
        // polling goes on.
        handler.postDelayed(timeoutRunable,2000);
    }

    /**
     * 功能描述：停止获取光功率
     */
    public void stopGetPower() {
        // The field keeps the cancelled Timer. Cancelling it again on the next start has no
        // effect.
        if(timer != null){
            timer.cancel();
        }
        // Also drops a pending timeout, so a stopped poll does not report failure afterwards.
        handler.removeCallbacks(timeoutRunable);
    }

    /**
     * 功能描述：OTDR测试
     * <p>
     * 参数按顺序以空格分隔，通过 "otdr set reg" 指令发送给设备。
     */
    public void otdrTest(int pulseWidth, int index, int distance,
                         int acquisitionTime, int threshold, int refractiveIndex , int endAttenuation,
                         int returnLoss, int fanQiePt, int fanQiePtMax,int ditinct,int interval,OTDRTestCallBack otdrTestCallBack){
        // Stored before the link check, so disConnect and the timeouts reach this callback.
        this.otdrTestCallBack = otdrTestCallBack;
        interfaceIndex = 3;
        if(!BluetoothEngine.getBluetoothEngine().getConnectStatus()){
            otdrTestCallBack.bluetoothDisconnect();
            return;
        }
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            BluetoothEngine.getBluetoothEngine().sendData(new OTDRCommands("otdr set reg", pulseWidth + " " + index + " " + distance + " " + acquisitionTime + " " + threshold +
                    " " + refractiveIndex + " " + endAttenuation + " " + returnLoss + " " + fanQiePt + " " + fanQiePtMax + " " + ditinct + " " + interval), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice bluetoothDevice, byte[] data) {
                    String msg = new String(data);
                    // "wrong" is tested first, so a reply containing both "wrong" and "ok" counts
                    // as busy. A reply matching none of the three leaves the timeout running, and
                    // it later reports code 1.
                    if(msg.contains("wrong")){
                        handler.removeCallbacks(timeoutRunable);
                        otdrTestCallBack.onFail(4, "设备正处于测试中，请测试完成后再试");
                    }else if(msg.contains("error no sd")){
                        handler.removeCallbacks(timeoutRunable);
                        if(otdrTestCallBack!=null){
                            otdrTestCallBack.onFail(6,"没有SD卡");
                        }
                    }
                    else if(msg.contains("ok")){
                        handler.removeCallbacks(timeoutRunable);
                        // "ok" means the parameters were accepted. startOtdr then sends "otdr
                        // start" and posts its own 120 s timeout.
                        startOtdr();
                    }
                }

                @Override
                public void disConnect() {
                    if(otdrTestCallBack != null){
                        otdrTestCallBack.bluetoothDisconnect();
                    }
                }

                @Override
                public void onWriteFailed() {
                    otdrTestCallBack.onFail(2,"蓝牙写入指令失败");
                }
            },true);
            // Allows ten seconds for the parameter reply. It is posted after sendData and
            // cancelled by any of the three recognised replies.
            handler.postDelayed(timeoutRunable,10000);
        } else {
            if(otdrTestCallBack != null){
                otdrTestCallBack.bluetoothDisconnect();
            }
        }
    }

    /**
     * 功能描述：OTDR测试（使用默认参数）
     */

    public void otdrAutoTest(OTDRTestCallBack otdrTestCallBack){
        // Uses the same result chain as otdrTest, but sends a fixed parameter string and first
        // checks the cached model in deviceFlag.
        this.otdrTestCallBack = otdrTestCallBack;
        interfaceIndex = 3;
        if(!BluetoothEngine.getBluetoothEngine().getConnectStatus()){
            otdrTestCallBack.bluetoothDisconnect();
            return;
        }
        // If the model is unknown, asks the device, waits 3000 ms, marks it unrecognised (0) if
        // still unknown, then calls this method again. The second pass never takes this branch
        // unless clearModel runs in between.
        if (deviceFlag == -1){
            doGetDeviceInfo();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (deviceFlag == -1){
                        deviceFlag = 0;
                    }
                    otdrAutoTest(otdrTestCallBack);
                }
            },3000);
            return;
        }else if (deviceFlag == 0 || deviceFlag == 1){
            otdrTestCallBack.onFail(3,"该设备不支持此功能");
            return;
        }else if (deviceFlag == -99) {
            otdrTestCallBack.onFail(4, "设备正处于测试中，请测试完成后再试");
            return;
        }
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
        //以下是调用默认的参数
        BluetoothEngine.getBluetoothEngine().sendData(new OTDRCommands("otdr set reg", "0 1310 500000 50000 30 14685 3 4444"), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice bluetoothDevice, byte[] data) {
                    // Any reply cancels the 10 s timeout before it is examined, so a reply with
                    // neither "ok" nor "wrong" ends the wait without a callback.
                    handler.removeCallbacks(timeoutRunable);
                    String msg = new String(data);
                    if (msg.contains("ok")) {
                        startOtdr();
                    } else if (msg.contains("wrong")) {
                        handler.removeCallbacks(timeoutRunable);
                        otdrTestCallBack.onFail(4, "设备正处于测试中，请测试完成后再试");
                    }
                }

                @Override
                public void disConnect() {
                    if(otdrTestCallBack != null){
                        otdrTestCallBack.bluetoothDisconnect();
                    }
                }

                @Override
                public void onWriteFailed() {
                    otdrTestCallBack.onFail(2,"蓝牙写入指令失败");
                }
            },true);
        } else {
            if(otdrTestCallBack != null){
                otdrTestCallBack.bluetoothDisconnect();
            }
        }
        // Posted after the command, and only on this path. The model-query path returned earlier
        // and relies on its 3000 ms retry instead.
        handler.postDelayed(timeoutRunable,10000);
    }

    /**
     * 功能描述：OTDR测试停止
     */
    public void otdrTestStop(){
        // Uses the sendData overload without a result callback, so no reply to the stop command is
        // examined here.
        if(BluetoothEngine.getBluetoothEngine().getConnectStatus()){
            BluetoothEngine.getBluetoothEngine().sendData(new OTDRCommands("otdr test stop"),true);
        }else {
            if(otdrTestCallBack != null){
                otdrTestCallBack.bluetoothDisconnect();
            }
        }
    }


    /**
     * Watches the measurement itself. It is posted for 200 s once the device reports "start" and
     * removed when "finish" arrives; if it fires, code 1 "设备无响应" is reported.
     */
    Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            if(otdrTestCallBack!=null){
                otdrTestCallBack.onFail(1,"设备无响应");
            }
        }
    };


    /**
     * Clears chunks left from an earlier transfer before the new test, so results do not mix.
     */
    private void startOtdr() {
        tempData.clear();
        if(BluetoothEngine.getBluetoothEngine().getConnectStatus()){
            BluetoothEngine.getBluetoothEngine().sendData(new OTDRCommands("otdr start"),new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice bluetoothDevice, byte[] data) {
                    LogcatUtil.e(">>>>>>"+new String(data));
                    String msg = new String(data);
                    // The plain acknowledgement "ok\r\n" must match exactly and is skipped. The
                    // 120 s timeout keeps waiting for the start or finish report.
                    if (msg.equals("ok\r\n")) {
                        return;
                    }
                    handler.removeCallbacks(timeoutRunable);
                    // These checks are independent, not else-if. A reply holding both "start" and
                    // "finish" reports the start, then cancels the watchdog and fetches the data.
                    // The busy reply "start wrong" reports only the failure.
                    if(msg.contains("start") && !msg.contains("wrong")){
                        if(otdrTestCallBack != null){
                            otdrTestCallBack.onTestStart();
                        }
                        handler.postDelayed(startRunnable,200000);
                    }
                    if(msg.contains("wrong")){
                        if(otdrTestCallBack != null){
                            otdrTestCallBack.onFail(4, "设备正处于测试中，请测试完成后再试");
                        }
                    }
                    if(msg.contains("error no sd")){
                        if(otdrTestCallBack != null){
                            otdrTestCallBack.onFail(6, "没有SD卡");
                        }
                    }
                    if(msg.contains("finish")){
                        getOtdrResult();
                        handler.removeCallbacks(startRunnable);
                    }
                }

                @Override
                public void disConnect() {
                    if(otdrTestCallBack != null){
                        otdrTestCallBack.bluetoothDisconnect();
                    }
                }

                @Override
                public void onWriteFailed() {
                    otdrTestCallBack.onFail(2,"蓝牙写入指令失败");
                }
            },true);
            // Covers the wait for the first report after the acknowledgement. Once "start"
            // arrives, this timeout is cancelled and startRunnable takes over.
            handler.postDelayed(timeoutRunable,120000);
        }else {
            if(otdrTestCallBack != null){
                otdrTestCallBack.bluetoothDisconnect();
            }
        }
    }

    /**
     * Collects a comma-separated file list. A null name is sent as an empty argument rather than
     * rejected.
     */
    public void getDeviceFile(String name,GetFileCallBack getFileCallBack){
        interfaceIndex = 4;
        this.getFileCallBack = getFileCallBack;
        if(name == null){
            name = "";
        }
        if(BluetoothEngine.getBluetoothEngine().getConnectStatus()){
            // Each call gets a fresh buffer, so text from an earlier list is not reused.
            stringBuffer = new StringBuffer();
            BluetoothEngine.getBluetoothEngine().sendData(new OTDRCommands("otdr get file",name), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice bluetoothDevice, byte[] data) {
                    // Each fragment cancels the first-reply timeout and restarts a 500 ms quiet
                    // timer. Example: fragments at 0 ms and 200 ms make fileRunnable run at 700 ms
                    // on the joined text.
                    handler.removeCallbacks(timeoutRunable);
                    handler.removeCallbacks(fileRunnable);
                    stringBuffer.append(new String(data));
                    handler.postDelayed(fileRunnable,500);
                }

                @Override
                public void disConnect() {
                    if(getFileCallBack != null){
                        getFileCallBack.bluetoothDisconnect();
                    }
                }

                @Override
                public void onWriteFailed() {
                    getFileCallBack.onFail();
                }
            },true);
            // Applies only until the first fragment arrives. After that, gaps are judged by the
            // 500 ms quiet timer.
            handler.postDelayed(timeoutRunable,2000);
        }else {
            if(getFileCallBack != null){
                getFileCallBack.bluetoothDisconnect();
            }
        }
    }



    /**
     * Downloads a stored .sor file as packets and delivers the joined bytes once no packet has
     * arrived for 2000 ms.
     */
    public void getDeviceFileSor(String name,GetFileSorCallBack getFileSorCallBack){
        interfaceIndex = 5;
        // Cleared before the null check, so even a rejected call discards chunks kept from an
        // earlier download or test.
        tempData.clear();
        this.getFileSorCallBack = getFileSorCallBack;
        if(name == null){
            getFileSorCallBack.onFail("文件不能为空");
            return;
        }
        if(BluetoothEngine.getBluetoothEngine().getConnectStatus()){
            BluetoothEngine.getBluetoothEngine().sendData(new OTDRCommands("otdr get sor",name), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice bluetoothDevice, byte[] data) {
                    handler.removeCallbacks(timeoutRunable);
                    handler.removeCallbacks(sorRunnable);
                    // Bytes go to ByteManager2 first. The loop then takes every packet it can
                    // parse from that buffer until paseData returns null.
                    ByteManager2.getByteManager().putData(data);
                    while(true){
                        BlueReplyBase baseReply = ByteManager2.getByteManager().paseData();
                        if(baseReply == null){
                            break;
                        }
                        if(baseReply instanceof GetOtdrResultRawDataReply){
                            GetOtdrResultRawDataReply reply = (GetOtdrResultRawDataReply)baseReply;
                            if(getFileSorCallBack!=null){
                                // Example: index 4 of total 10 gives 5 * 100 / 10 = 50. Integer
                                // division makes index 0 of 3 give 33.
                                getFileSorCallBack.onFileProgress((reply.index + 1) * 100 / reply.total);
                            }
                            tempData.add(reply.data);
                            continue;
                        }
                        // A failure packet is reported but does not stop the loop or the quiet
                        // timer, so parsed chunks can still be delivered afterwards.
                        if(baseReply instanceof FailReply){
                            FailReply reply = (FailReply)baseReply;
                            getFileSorCallBack.onFail(reply.msg);
                        }
                    }
                    // Restarted after every fragment. The file counts as complete only after 2000
                    // ms without data, unlike getOtdrResult, which stops at the packet with index
                    // total - 1.
                    handler.postDelayed(sorRunnable,2000);
                }

                @Override
                public void disConnect() {
                    if(getFileSorCallBack != null){
                        getFileSorCallBack.bluetoothDisconnect();
                    }
                }

                @Override
                public void onWriteFailed() {
                    getFileSorCallBack.onFail("指令发送失败");
                }
            },true);
            // Covers only the wait for the first reply; every reply cancels it.
            handler.postDelayed(timeoutRunable,2000);
        }else {
            if(getFileSorCallBack != null){
                getFileSorCallBack.bluetoothDisconnect();
            }
        }
    }

    /**
     * Joins the chunks in arrival order; for example, chunks of 3 and 2 bytes give one 5-byte
     * array. With no chunks it returns without a callback, and it leaves tempData as it is.
     */
    Runnable sorRunnable = new Runnable() {
        @Override
        public void run() {
            if(getFileSorCallBack != null){
                if(tempData.size() == 0){
                    return;
                }
                int totalLenght = 0;
                for(int i = 0; i < tempData.size(); i ++){
                    totalLenght += tempData.get(i).length;
                }
                byte[] data = new byte[totalLenght];
                int j = 0;
                for (byte[] datas:tempData) {
                    for (int i = 0; i < datas.length; i ++){
                        data[j] = datas[i];
                        j += 1;
                    }
                }
                getFileSorCallBack.onResult(data);
            }
        }
    };


    /**
     * 功能描述：OTDR测试结果数据
     */
    private void getOtdrResult(){
        // Sets interfaceIndex back to 3, so timeouts during the transfer reach the OTDR callback.
        interfaceIndex = 3;
        tempData.clear();
        // Resets both the chunk list and the parser buffer, so bytes from an earlier transfer
        // cannot join the first new packet.
        ByteManager2.getByteManager().clearData();
        if(BluetoothEngine.getBluetoothEngine().getConnectStatus()){
            BluetoothEngine.getBluetoothEngine().sendData(new OTDRCommands("otdr get data"), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice bluetoothDevice, byte[] data) {
                    handler.removeCallbacks(timeoutRunable);
                    handler.postDelayed(timeoutRunable,30000);
                    ByteManager2.getByteManager().putData(data);
                    while(true){
                        BlueReplyBase baseReply = ByteManager2.getByteManager().paseData();
                        if(baseReply == null){
                            return;
                        }
                        if(baseReply instanceof GetOtdrResultRawDataReply){
                            GetOtdrResultRawDataReply reply = (GetOtdrResultRawDataReply)baseReply;
                            System.out.println(">>>>>>"+reply.index+",,,"+reply.total);
                            if(otdrTestCallBack != null){
                                otdrTestCallBack.onFileProgress((reply.index + 1) * 100 / reply.total);
                            }
                            // Chunks are stored in arrival order. reply.index is used only for
                            // progress and to spot the last chunk.
                            tempData.add(reply.data);
                            // Example with total 4: indices 0 to 3 report 25, 50, 75 and 100.
                            // Index 3 cancels the timeout and schedules resultRunnable 100 ms
                            // later.
                            if(reply.index == reply.total - 1){
                                handler.removeCallbacks(timeoutRunable);
                                handler.postDelayed(resultRunnable,100);
                            }
                            continue;
                        }
                        // Code 5 carries the device's failure text. The loop goes on parsing any
                        // further packets.
                        if(baseReply instanceof FailReply){
                            FailReply reply = (FailReply)baseReply;
                            handler.removeCallbacks(timeoutRunable);
                            otdrTestCallBack.onFail(5,reply.msg);
                        }
                    }
                }

                @Override
                public void disConnect() {
                    if(otdrTestCallBack != null){
                        otdrTestCallBack.bluetoothDisconnect();
                    }
                }

                @Override
                public void onWriteFailed() {
                    otdrTestCallBack.onFail(2,"蓝牙写入指令失败");
                }
            },true);
        }else {
            if(otdrTestCallBack != null){
                otdrTestCallBack.bluetoothDisconnect();
            }
        }
        // Each packet restarts this 30 s timeout until the last chunk or a fail packet arrives, so
        // a stalled transfer fails too.
        handler.postDelayed(timeoutRunable,30000);
    }

    private GetDeviceInfoCallBack getDeviceInfoCallBack;
    private OTDRTestCallBack otdrTestCallBack;
    /**
     * Holds the file-list text of the current getDeviceFile call; fileRunnable reads it.
     */
    StringBuffer stringBuffer=new StringBuffer();

    /**
     * One Runnable is shared by every operation. handler.removeCallbacks(timeoutRunable) in any
     * reply therefore cancels whatever timeout is pending, and the value of interfaceIndex at
     * firing time picks the callback.
     */
    Runnable timeoutRunable = new Runnable() {
        @Override
        public void run() {
            if(interfaceIndex == 1){
                if(getDeviceInfoCallBack != null){
                    getDeviceInfoCallBack.onFail("设备响应超时");
                }
            }else if(interfaceIndex == 2){
                if(getPowerCallBack != null){
                    getPowerCallBack.onFail();
                }
            }else if(interfaceIndex == 3){
                if(otdrTestCallBack != null){
                    otdrTestCallBack.onFail(1,"设备响应超时");
                }
            }else if(interfaceIndex == 4){
                if(getFileCallBack != null){
                    getFileCallBack.onFail();
                }
            }else if(interfaceIndex == 5){
                if(getFileSorCallBack!=null){
                    getFileSorCallBack.onFail("设备响应超时");
                }
            }
        }
    };


    Runnable fileRunnable = new Runnable() {
        @Override
        public void run() {
            String msg = stringBuffer.toString();
            String[] fileName = null;
            List<String> nameList=new ArrayList<>();
            // For example, "a.sor,b.sor,end" gives [a.sor, b.sor]. Only the terminator entry "end"
            // is dropped.
            fileName = msg.split(",");
            for(String str:fileName){
                // Only the "end" test trims, so kept names keep their spaces and line breaks.
                // Example: "a.sor,end\r\n" gives [a.sor], because "end\r\n" trims to "end".
                if(!str.trim().equals("end")){
                    nameList.add(str);
                }
            }
           if(getFileCallBack!=null){
               getFileCallBack.onResult(nameList);
           }
        }
    };

    /**
     * Runs 100 ms after the last chunk, joins the chunks in arrival order and empties tempData
     * after delivery. With no OTDR callback stored, it does nothing and keeps the chunks.
     */
    Runnable resultRunnable = new Runnable() {
        @Override
        public void run() {
            if(otdrTestCallBack!=null){
                int totalLenght = 0;
                for(int i = 0; i < tempData.size(); i ++){
                    totalLenght += tempData.get(i).length;
                }
                byte[] data = new byte[totalLenght];
                int j = 0;
                for (byte[] datas:tempData) {
                    for (int i = 0; i < datas.length; i ++){
                        data[j] = datas[i];
                        j += 1;
                    }
                }
                otdrTestCallBack.onResult(data);
                tempData.clear();
            }
        }
    };
    /**
     * Shared by startOtdr, getOtdrResult and getDeviceFileSor, and each clears it on start. A
     * download and a test result running at once would therefore mix in this one list.
     */
    List<byte[]> tempData = new ArrayList<>();



    /**
     * Needed before startGetPower, which takes no callback of its own.
     */
    public void setGetPowerCallBack(GetPowerCallBack getPowerCallBack) {
        this.getPowerCallBack = getPowerCallBack;
    }

    /**
     * Always two decimals, e.g. 3.14159 gives "3.14". A bare leading dot gets a zero, so 0.5 gives
     * "0.50", and -0.5 gives "-0.50".
     */
    public String formatFloat(float f) {
        // The pattern requires no integer digit, so values between -1 and 1 lose their leading
        // zero here. DecimalFormat rounds half-even and uses the default locale's symbols, so the
        // dot checks below match only where the decimal separator is a dot.
        DecimalFormat df = new DecimalFormat(".00");
        String format = df.format(f);
        if (format.indexOf(".") == 0) {
            format = "0" + format;
        } else if (format.startsWith("-.")) {
            format = "-0" + format.substring(1);
        }
        return format;
    }

    /**
     * Holds one chart point as two floats. Nothing is done with them here beyond the constructor's
     * copying.
     */
    public class ChartData{
        public float x;
        public float y;
        public ChartData(float x,float y){
            this.x=x;
            this.y=y;
        }
    }
    /**
     * Holds one event row: a position index plus text fields for type, distance and losses, all
     * set only by the constructor.
     */
    public class ChartEvent{
        public int index;
        public String eventType;
        public String distance;
        public String loss;
        public String returnLoss;
        public String totalLoss;
        public ChartEvent(int index,String eventType,String distance,String loss,String returnLoss,String totalLoss){
            this.index = index;
            this.eventType = eventType;
            this.distance = distance;
            this.loss = loss;
            this.returnLoss = returnLoss;
            this.totalLoss = totalLoss;
        }
    }




}
