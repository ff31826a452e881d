/*
 * Gathers device and account details for upload. sendReport performs every step in order on the
 * calling thread: it reads build, device, network and location data, and SIM data when
 * READ_PHONE_STATE is granted. It saves getprop and ps output as text files in the log cache
 * directory and uploads each. It zips fixed log files with recent mmap log files, uploads the zip,
 * and then posts everything as one FeedbackData through MessageWebApi.uploadDeviceInfo. The
 * isReporting flag is set true by sendReport and changed otherwise only through setReporting.
 * buildReportInfo fills a ProfileData from the master user's honor data and level tables.
 */
package message.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.debug.DebugConfig;
import cn.velmeria.lmkit.device.PackageHelper;
import cn.velmeria.lmkit.device.PhoneHelper;
import cn.velmeria.lmkit.utils.CarrierUtils;
import cn.velmeria.lmkit.utils.CommandUtils;
import cn.velmeria.lmkit.utils.StorageUtil;

import api.request.MessageWebApi;
import common.access.ChannelInfo;
import common.config.LevelConfig;
import common.config.WealthLevelConfig;
import common.config.table.ConfigTableManager;
import common.model2.MediaResource;
import common.model2.UserLevel;
import common.util.StoragePaths;
import common.util.UserHonorCache;
import common.util.VersionManager;
import message.data.FeedbackData;
import message.data.ProfileData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 设备信息的收集与上报
 */
public class MessageReporter {
    /**收集的数据放进文件夹*/
    private static String logDirectory = StoragePaths.getLogCachePath();
    /**是否上报*/
    private static boolean isReporting = false;//上报标识 true为正在上报 ，false 为没上报
    /**上报设备信息*/
    public static void sendReport(Context context){
        // The flag is set first and not cleared anywhere in this method, so isReporting stays true
        // after the report is sent.
        setReporting(true);//正在上报
        int originId;
        originId = MasterManager.getMasterId();
        int channelId = ChannelInfo.getChannelId();
        int buildId = PackageHelper.getVersionCode(context);
        String model = Build.MODEL;
        String version = Build.VERSION.RELEASE;
        long memSize = StorageUtil.getTotalMemorySize(context);
        String resolution = ChannelInfo.getWidth() + "x" + ChannelInfo.getHeight();
        String mac = PhoneHelper.getMacAddress(AppUtils.getContext());

        String keychainPart1 = "";
        String simMcc = "";
        String simMnc = "";

        String networkType = PhoneHelper.checkNetworkType(context);
        String location = MasterManager.getMaster().getLocation();//位置

        // SIM MCC and MNC are read only with READ_PHONE_STATE. Otherwise both stay empty;
        // keychainPart1 is always empty.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            simMcc = CarrierUtils.getSimMcc(context);

            simMnc = CarrierUtils.getSimMnc(context);
        }

        //设备
        long createTime1 = System.currentTimeMillis() + originId + 1;
        String rootCmdOutput1 = String.valueOf(createTime1);
        String cmd1 = "getprop";
        String cmdOutput1 = CommandUtils.execCmd(cmd1);
        // The name returned by saveTxtFiles is what uploadFileById uploads from the same
        // directory; its return value becomes the attachment name in the feedback.
        String zipName1 = StorageUtil.saveTxtFiles(logDirectory, rootCmdOutput1, cmdOutput1);
        String attachPropsFIlename = MessageWebApi.uploadFileById(zipName1, logDirectory);
        //进程
        long createTime4 = System.currentTimeMillis() + originId + 4;
        String rootCmdOutput4 = String.valueOf(createTime4);
        String cmd4 = "ps";
        String cmdOutput4 = CommandUtils.execCmd(cmd4);
        String zipName4 = StorageUtil.saveTxtFiles(logDirectory, rootCmdOutput4, cmdOutput4);
        String attachProcstatFilename = MessageWebApi.uploadFileById(zipName4, logDirectory);
        //上传zip文件
        long createTime = System.currentTimeMillis() + originId + 5;
        String zipName = String.valueOf(createTime);
        String attachOtherFilename;
        List<String> list = new ArrayList<>();
        // Three fixed log files, whose location depends on whether debug config is enabled.
        list.add(StoragePaths.getLogsPath(DebugConfig.isEnabled()) + "/device.log");
        list.add(StoragePaths.getLogsPath(DebugConfig.isEnabled()) + "/runtime.log");
        list.add(StoragePaths.getLogsPath(DebugConfig.isEnabled()) + "/network.log");

        // The mmap printer is suspended while its files are listed and zipped, and resumed on both
        // branches before any upload.
        AppLogger.getMMapPrinter().suspend();
        list.addAll(Arrays.asList(AppLogger.getMMapPrinter().getLogFiles(System.currentTimeMillis(), 1, 3)));
        // A failed zip leaves attachOtherFilename empty instead of uploading.
        if (StorageUtil.zip(list, logDirectory + "/" + zipName)) {
            AppLogger.getMMapPrinter().resume();
            attachOtherFilename = MessageWebApi.uploadFileById(zipName, logDirectory);
        } else {
            AppLogger.getMMapPrinter().resume();
            attachOtherFilename = "";
        }
        FeedbackData feedbackData = new FeedbackData();
        feedbackData.setClientBuild(buildId);
        feedbackData.setChannelId(channelId);
        feedbackData.setDeviceModel(model);
        feedbackData.setDeviceOsVersion(version);
        feedbackData.setDeviceMemSize(memSize);
        feedbackData.setDeviceResolution(resolution);
        feedbackData.setDeviceMac(mac);
        feedbackData.setDeviceKeychain(keychainPart1);
        feedbackData.setSimMcc(simMcc);
        feedbackData.setSimMnc(simMnc);
        feedbackData.setRuntimeNetworkType(networkType);
        feedbackData.setRuntimeLocation(location);

        feedbackData.setAttachPropsFilename(attachPropsFIlename);
        // The two meminfo attachments are sent as empty names.
        feedbackData.setAttachMeminfoFilename("");
        feedbackData.setAttachPkgMeminfoFilename("");
        feedbackData.setAttachProcstatFilename(attachProcstatFilename);
        feedbackData.setAttachOtherFilename(attachOtherFilename);
        //上报设备信息
        MessageWebApi.uploadDeviceInfo(feedbackData, logDirectory);
    }

    public static boolean isReporting() {
        return isReporting;
    }

    public static void setReporting(boolean reporting) {
        isReporting = reporting;
    }

    /**创建用户信息*/
    public static ProfileData buildReportInfo() {
        ProfileData profileData= new ProfileData();
        UserHonor userHonor;
        userHonor = UserHonorCache.getHonor(MasterManager.getMasterId());
        profileData.setUserName(MasterManager.getMasterName());
        // setLastLoginTime is called again below with the wealth value, which replaces this 1.
        profileData.setLastLoginTime(1);
        String phoneNum;
        // The literal-first equals tolerates a null phone, and the second check maps null to an
        // empty string too.
        if ("".equals(MasterManager.getMaster().getBindPhone()) || MasterManager.getMaster().getBindPhone() == null) {  //获取绑定手机号为空
            phoneNum = "";
        } else {
            phoneNum = MasterManager.getMaster().getBindPhone();
        }

        // Fields are filled from unrelated sources as written: the bound phone goes into the
        // avatar URL, OS release into bio, device model into region and minimum version code into
        // gender.
        profileData.setAvatarUrl(phoneNum);
        profileData.setBio(Build.VERSION.RELEASE);
        profileData.setRegion(Build.MODEL);
        profileData.setGender(VersionManager.getMinVersionCode());
        profileData.setLastLoginTime(userHonor.getWealth());
        String wealthName;
        // The wealth value is looked up in the WealthLevelConfig table; when getLevel returns null
        // the name falls back to 暂无等级.
        MediaResource wealthLevel = ConfigTableManager.getTable(WealthLevelConfig.class).getLevel(userHonor.getWealth());
        if (wealthLevel != null) {
            wealthName = wealthLevel.getName();
        } else {
            wealthName = "暂无等级";
        }
        profileData.setNickname(wealthName);
        profileData.setUpdateTime((long) userHonor.getOnlineMinutes());
        UserLevel userLevel;
        // Online minutes serve as the experience value for LevelConfig; a null level uses the same
        // fallback name.
        userLevel = new LevelConfig().getLevelByExp(userHonor.getOnlineMinutes());
        String badgeLevel;
        if (userLevel != null) {
            badgeLevel = userLevel.getName();
        } else {
            badgeLevel = "暂无等级";
        }
        profileData.setBadge(badgeLevel);
        // Charm goes into score and contribution into rank.
        profileData.setScore(userHonor.getCharm());
        profileData.setRank(userHonor.getContribute());
        return profileData;
    }
}
