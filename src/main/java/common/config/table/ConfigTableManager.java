/*
 * Keeps the registry of config tables and fills them from a configtables XML: a local file whose
 * MD5 matches the stored config value, or else a bundled raw resource. loadTables rebuilds the
 * table list from the provider plus the extra tables and parses the local or bundled XML. Unless
 * the requested token is not newer than the parsed one and the local file was used, it then
 * downloads a fresh copy on the HTTP thread. Parsing sets the shared localToken from the root
 * tables element and hands hyphenated elements to matching type 2 tables. init must run first
 * because it sets the provider that rebuildTables reads.
 */
package common.config.table;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Xml;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.R;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.utils.MD5Util;

import common.ApiUrls;
import common.config2.ConfigKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 配置表管理类
 */
public class ConfigTableManager {

    /**
     * Path of the downloaded file; a ".bak" sibling holds the previous copy while a download is in
     * flight.
     */
    private static String configFilePath = AppUtils.getConfigTableFile();//保存下载在本地的文件路径

    /**
     * 所有管理表
     */
    private static final List<ConfigTable> tables = new ArrayList<>();
    /**
     * 映射所有表
     */
    private static final Map<Class, ConfigTable> tablesByClass = new HashMap<>();
    /**
     * table对外提供的Provider
     */
    private static ConfigTableProvider provider;

    /**
     * Guards tables and tablesByClass; loadTables also takes the class monitor, so two whole loads
     * never overlap.
     */
    private static final Object lock = new Object();

    /**
     * 外部配置的表
     */
    private static List<ConfigTable> extraTables;

    /**
     * Token read from the tables root of the last parsed XML; parseTokens resets it to 0 first,
     * and download tokens are compared against it.
     */
    private static int localToken = 0;

    /**
     * 初始化配置表
     * @param extra 外部配置的表
     */
    public static void init(List<ConfigTable> extra) {

        // Stored before loading because rebuildTables appends these after the provider's tables.
        extraTables = extra;
        provider = new DefaultTableProvider();

        // Token 0 asks for no newer version, so a download happens only if the bundled XML had to
        // be used or the parsed token is negative.
        loadTables(0);
    }

    /**
     * 当token不大于本地token且本地文件有效时不下载，否则从网络下载
     * @param updateXmlToken 配置xml文件更新token
     */
    public static void loadTables(int updateXmlToken) {

        // The class monitor serializes whole loads; the download callback runs later on the HTTP
        // thread, outside this block.
        synchronized (ConfigTableManager.class) {

            boolean isDefault = false;
            synchronized (lock) {

                // Starts each load from the provider's freshly built tables plus the same extra
                // table instances.
                rebuildTables();

                //parse token-tables for default
                for (ConfigTable table : tables) {
                    if (table.getType() == 1) {
                        // Type 1 tables get a Boolean instead of a parser: true only when a
                        // positive token was requested.
                        table.parse(updateXmlToken > 0);
                    }
                }
            }
            //若文件不存在获取数据失败，重新获取
            File ifFile = new File(configFilePath);
            // An empty file counts as missing.
            boolean isNotExist = !ifFile.exists()||ifFile.length()<=0;
            if (isNotExist){
                // isDefault forces a download below, since only the bundled data is available.
                parseRawXml(R.xml.configtables);
                isDefault = true;
            }else {
                //MD5验证比较
                String fileMd5 = MD5Util.getFileMD5String(ifFile);
                // The local file is parsed only when its MD5 matches the value stored under
                // CONFIG_TABLES_XML_MD5, compared ignoring case.
                String md5 = ConfigKey.getString(ConfigKey.CONFIG_TABLES_XML_MD5, "");
                if (md5.equalsIgnoreCase(fileMd5)){
                    parseConfigFile(ifFile);
                }else {//错误时候重置
                    // A file with a mismatched hash is deleted and the bundled XML parsed in its
                    // place.
                    ifFile.delete();
                    parseRawXml(R.xml.configtables);
                    isDefault = true;
                }
            }

            // Example: a valid local file parsed with token 5 and a request for 5 skips the
            // download; a request for 6 downloads.
            if (updateXmlToken <= localToken && !isDefault) {
                AppLogger.e("Do not need download configtables.xml updateXmlToken=" + updateXmlToken);
            } else {
                //下载配置XML文件
                final File backupFile = new File(configFilePath + ".bak");

                // Moves the current file aside so the download can write to the original path and
                // the old copy can be put back.
                if (ifFile.exists() && ifFile.length() > 0) {
                    ifFile.renameTo(backupFile);
                }

                downloadConfigXml(configFilePath, new DownloadCallback() {
                    @Override
                    public void onResult(boolean success, int token, File file) {
                        if (success) {
                            // Re-reads the token from the downloaded file itself; the token
                            // argument from downloadConfigXml is not used here.
                            int realToken = readTokenFromFile(file);
                            // The download is kept only if its token is not older than the
                            // requested one or the token parsed locally.
                            if (realToken >= updateXmlToken && realToken >= localToken) {
                                if (file != null && file.exists() && file.length() > 0) {
                                    // An accepted download is parsed into the existing tables and
                                    // the backup dropped; return skips the restore below.
                                    parseConfigFile(file);
                                    backupFile.delete();
                                    return;
                                } else {
                                    // ifFile and file name the same path, so this removes an empty
                                    // download before the backup is restored.
                                    ifFile.delete();
                                }
                            } else if (file != null && file.exists()) {
                                file.delete();
                            }
                        } else if (file != null && file.exists()) {
                            file.delete();
                        }

                        // Every rejected or failed download ends here, putting the previous file
                        // back at configFilePath; with no backup the rename does nothing.
                        backupFile.renameTo(new File(configFilePath));
                    }
                });
            }
        }
    }

    /**
     * Tables are keyed by runtime class so getTable finds them by concrete class; a later table of
     * the same class replaces the map entry, yet both stay in the list.
     */
    private static void rebuildTables() {
        synchronized (lock) {

            tables.clear();
            tablesByClass.clear();

            for (ConfigTable tbl : provider.getTables()) {

                tables.add(tbl);

                tablesByClass.put(tbl.getClass(), tbl);
            }

            //Add extra tables
            if (extraTables != null) {

                for (ConfigTable tbl : extraTables) {

                    tables.add(tbl);

                    tablesByClass.put(tbl.getClass(), tbl);
                }
            }
        }
    }

    /**
     * 获取ConfigTable实例
     * @param clazz 表的实例类型，必须是ConfigTable子类型
     * @param <E> 泛型
     * @return 返回table实例，不存在返回null
     */
    @SuppressWarnings("unchecked")
    public static <E> E getTable(Class<E> clazz) {
        synchronized (lock) {

            // Lookup is by exact class, so a superclass of a registered table yields null; a class
            // not extending ConfigTable throws.
            if (ConfigTable.class.isAssignableFrom(clazz)) {

                return (E) tablesByClass.get(clazz);

            } else {
                throw new IllegalArgumentException("only support class extends ConfigTable.");
            }
        }
    }

    public static List<ConfigTable> getAllTables() {

        // Returns the shared list itself, which rebuildTables clears and refills on every load.
        return tables;
    }

    private static void downloadConfigXml(final String path, final DownloadCallback callback) {

        // Without a callback nothing is downloaded at all.
        if (callback == null) {
            return;
        }

        // Work runs on the HTTP thread, and each outcome is reported through the callback, with
        // success false and token 0 on any failure.
        Dispatcher.runOnHttpThread(new Runnable() {
            @Override
            public void run() {
                final File destFile = new File(path);
                try {
                    // Appends five slash-separated integers to the CDN base URL; Locale.US keeps
                    // the digits ASCII.
                    String url = String.format( Locale.US,
                            ApiUrls.getCdnBaseUrl() + "%d/%d/%d/%d/%d",
                            7029,
                            0, 1, 0, 0);

                    boolean isDownloaded = Http.getFile(url, path, null);
                    if (isDownloaded) {

                        HttpCounter.increaseFile(7029, destFile.length());

                        AppLogger.e("download configtables.xml success.");

                        String fileMd5 = MD5Util.getFileMD5String(destFile);

                        String dataMd5 = ConfigKey.getString(ConfigKey.CONFIG_TABLES_XML_MD5, "");
                        // With no stored MD5 the download cannot be checked, so it is reported as
                        // failed and the caller deletes it.
                        if (TextUtils.isEmpty(dataMd5)) {
                            callback.onResult(false, 0, destFile);
                        } else if (dataMd5.equalsIgnoreCase(fileMd5)) {

                            AppLogger.e("check configtables.xml success.");

                            int token = readTokenFromFile(destFile);

                            callback.onResult(true, token, destFile);

                        } else {

                            AppLogger.e("check configtables.xml md5 failed.");

                            callback.onResult(false, 0, destFile);
                        }


                    } else {
                        AppLogger.e("download configtables.xml failed.");

                        callback.onResult(false, 0, destFile);
                    }
                } catch (Exception e) {
                    // Any exception from the request, hashing or token read is reported as a
                    // failure, so the caller restores the backup.
                    callback.onResult(false, 0, destFile);
                }

            }
        });
    }

    /**
     * Returns the token attribute of the first tables element, or 0 if the file cannot be read,
     * has no such element, or the attribute is missing or not an integer, since the parse
     * exception is caught.
     */
    private static int readTokenFromFile(File xmlFile) {
        int token = 0;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(xmlFile);
            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setInput(fis, "UTF-8");
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                switch (event) {
                    case XmlPullParser.START_TAG: {
                        String tag = parser.getName();
                        if (tag.equalsIgnoreCase("tables")) {
                            String tokenStr = parser.getAttributeValue(null, "token");
                            token = Integer.parseInt(tokenStr);
                            return token;
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return token;
    }

    /**
     * Walks the bundled compiled XML resource through the same token and table dispatch as a
     * downloaded file.
     */
    private static void parseRawXml(int fileResID) {
        Resources res = AppUtils.getContext().getResources();
        XmlPullParser parser = res.getXml(fileResID);
        parseTokens(parser);
    }

    /**
     * Reads the file as UTF-8 and walks it with parseTokens; errors are printed, and tables keep
     * whatever was parsed before the failure.
     */
    private static void parseConfigFile(File xmlFile) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(xmlFile);
            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setInput(fis, "UTF-8");
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

            parseTokens(parser);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Walks the whole document: the tables element sets localToken, and any other element whose
     * name has a hyphen, such as ip-proxies, goes to dispatchToTable. A table's parse advances
     * this same parser, so the walk resumes from where the table stopped.
     */
    private static void parseTokens(XmlPullParser parser) {
        try {
            // Reset so a document without a tables element leaves the token at 0.
            localToken = 0;
            int event = parser.getEventType();
            loop:
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG: {
                        String tag = parser.getName();
                        if (tag.equalsIgnoreCase("tables")) {
                            String tokenStr = parser.getAttributeValue(null, "token");
                            localToken = Integer.parseInt(tokenStr);
                        }else {
                            if (tag.contains("-")) {
                                dispatchToTable(parser);
                            }
                        }
                        break;
                    }
                }
                event = parser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only type 2 tables whose tag name matches, ignoring case, receive the parser; once one table
     * has advanced it, a later match sees a different current element name.
     */
    private static void dispatchToTable(XmlPullParser parser) {
        synchronized (lock) {
            for (ConfigTable tbl : tables) {
                if (tbl.getType() == 2 && parser.getName().equalsIgnoreCase(tbl.getTagName())) {

                    tbl.parse(parser);

                }
            }
        }
    }


    /**
     * Called once per loadTables to supply the built-in tables placed ahead of the extra ones.
     */
    public interface ConfigTableProvider {

        List<ConfigTable> getTables();
    }

    public interface CompletionListener<T> {
        void onCompleted(List<T> tables);
    }

    /**
     * success means the downloaded file's MD5 matched the stored value; token is read from the
     * file, or 0 on failure.
     */
    public interface DownloadCallback {
        void onResult(boolean success, int token, File configFile);
    }
}
